/*
 * Downloads full-size images into a private cache folder and returns the local file path. Only
 * files that some caller still holds are kept in that folder. downloadImageObservable hashes the
 * URI into a file name. If that file already exists, its path comes back at once; otherwise a
 * deferred fetch runs on the io scheduler and delivers on the main thread. Each returned path
 * counts as one entry in the shared lockedFiles list, guarded by synchronizing on that list, and
 * callers pass the path to unlock when done. Each successful fetch first deletes every unlocked
 * file in the folder, so an unlocked image lasts only until the next download.
 */
package io.github.veltavik.wikimediagallery.zoomed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * One shared instance keeps a single lockedFiles list for all callers, so cleanup sees every
 * caller's locks.
 */
@Singleton
public class FullSizeImageDownloader {
    private final File cacheDir;
    private final OkHttpClient okHttpClient;
    // Locked file names, once for each caller that holds the file
    private final List<String> lockedFiles = new ArrayList<>();

    @Inject
    FullSizeImageDownloader(final Context context, final OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        // The folder is only named here; downloadImageObservable creates it when needed.
        cacheDir = new File(context.getCacheDir(), "fullSize");
    }

    private Request requestForFullUri(final String fullImageUri) {
        // FORCE_NETWORK bypasses OkHttp's own response cache; the file in cacheDir acts as the
        // cache instead.
        return new Request.Builder()
                .url(fullImageUri)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
    }

    /**
     * Emits one absolute path, and the caller holds a lock on that file until it passes the path
     * to unlock.
     */
    public Observable<String> downloadImageObservable(final String fullImageUri) {
        final String cacheFileName = getCacheFileName(fullImageUri);

        // mkdirs returns false when the folder already exists, so this logs only when the folder
        // is actually created.
        if (cacheDir.mkdirs()) {
            Timber.v("Created %s", cacheDir.getAbsolutePath());
        }

        final File cachedFile = new File(cacheDir, cacheFileName);

        // On a cache hit the path comes back at once on the caller's thread, but the name is still
        // locked like a fresh download. The check and the lock share cleanup's lock, so cleanup
        // can't delete the file in between.
        synchronized (lockedFiles) {
            if (cachedFile.exists()) {
                Timber.v("Cache hit %s", cacheFileName);
                lockedFiles.add(cacheFileName);
                return Observable.just(cachedFile.getAbsolutePath());
            } else {
                // Because of defer, nothing is fetched and nothing is locked until subscription,
                // and each new subscription fetches again.
                return Observable.defer(createFetchObservable(fullImageUri, cacheFileName, cachedFile))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        }

    }

    @NonNull
    private Func0<Observable<String>> createFetchObservable(final String fullImageUri, final String cacheFileName, final File cachedFile) {
        return new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                try {
                    Request request = requestForFullUri(fullImageUri);
                    // execute blocks the thread until the response arrives, which is why the
                    // deferred fetch is subscribed on the io scheduler.
                    Response rawResponse = okHttpClient.newCall(request).execute();
                    if (!rawResponse.isSuccessful()) {
                        // An error status carries an error page, not the image: nothing is cached.
                        rawResponse.close();
                        return Observable.error(new IOException("HTTP " + rawResponse.code() + " for " + fullImageUri));
                    }

                    synchronized (lockedFiles) {
                        // Deletes each file whose name is not in lockedFiles; a name locked twice
                        // stays protected until both holders unlock it.
                        for (File possibleUnlockedFile : cacheDir.listFiles()) {
                            if (!lockedFiles.contains(possibleUnlockedFile.getName())) {
                                if (possibleUnlockedFile.delete()) {
                                    Timber.v("Removed %s", possibleUnlockedFile.getName());
                                }
                            }
                        }
                        // Locked before writing starts, so cleanup run by a concurrent download
                        // leaves this name alone.
                        lockedFiles.add(cacheFileName);
                        Timber.v("Added to cache %s", cacheFileName);
                    }

                    // Written to a temporary file beside the cache folder and moved in once
                    // complete, so neither a cache hit nor cleanup ever sees a partial file.
                    File partFile = File.createTempFile(cacheFileName, null, cacheDir.getParentFile());
                    try (BufferedSource source = rawResponse.body().source()) {

                        try(BufferedSink bufferedSink = Okio.buffer(Okio.sink(partFile))) {
                            Timber.v("Writing to file %s", cacheFileName);
                            bufferedSink.writeAll(source);
                            Timber.v("Wrote to file %s", cacheFileName);
                        }
                        // The temporary file sits in the cache folder's parent; if the move fails,
                        // the IOException reaches the catch below, which also unlocks the name.
                        if (!partFile.renameTo(cachedFile)) {
                            throw new IOException("Could not move " + partFile + " to " + cachedFile);
                        }

                        Timber.v("Cached %s", cacheFileName);
                        return Observable.just(cachedFile.getAbsolutePath());
                    } catch (IOException e) {
                        // Removes the partial file and releases this download's lock, as no caller
                        // receives the path to unlock.
                        boolean deleteOk = partFile.delete();
                        String message = deleteOk ? "succeeded" : "failed";
                        Timber.e(e, "Error writing cache to disk, deletion of %s %s", partFile, message);
                        // unlock uses only the last path segment, so passing the bare cache file
                        // name works the same as passing the full path.
                        unlock(cacheFileName);
                        return Observable.error(e);
                    }
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        };
    }

    /**
     * Removes one occurrence of the name: a file locked by two callers stays protected until both
     * unlock, and unlocking a name that is not held changes nothing.
     */
    public void unlock(final String imageCachePath) {
        String cacheFileName = new File(imageCachePath).getName();

        synchronized (lockedFiles) {
            lockedFiles.remove(cacheFileName);
        }

        Timber.v("Unlocked file %s", imageCachePath);
    }

    private String getCacheFileName(final String fullImageUriString) {
        // getBytes uses the platform default charset; the MD5 hex is always 32 characters, so the
        // same URI always maps to the same file name.
        ByteString hashBytes = ByteString.of(fullImageUriString.getBytes());
        return hashBytes.md5().hex();
    }
}
