/*
 * Picks which Wikimedia category is shown and loads its image list for the attached
 * GalleryThumbsView. refreshMenus fetches Firebase Remote Config and hands the category list read
 * from it to the drawer, loading the first category when none is current yet. Each category chosen
 * through setCategory is pushed on a back stack that popBackStack unwinds. Being @Singleton, the
 * presenter keeps currentCategory and the back stack across view attachments, while detachView
 * cancels a pending config wait.
 */
package io.github.veltavik.wikimediagallery.landing;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.jakewharton.rxrelay.PublishRelay;

import io.github.veltavik.wikimediagallery.api.ImageListResult;
import io.github.veltavik.wikimediagallery.api.WikimediaApi;
import io.github.veltavik.wikimediagallery.mvp.MvpLceRxPresenter;

import java.util.Stack;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

@Singleton
public class GalleryThumbsPresenter extends MvpLceRxPresenter<GalleryThumbsView, ImageListResult> {

    /**
     * Every category entered through setCategory, newest on top; after any change the top equals
     * currentCategory.
     */
    private Stack<String> categoryBackstack = new Stack<>();
    /**
     * Null until the first category is chosen; setCategory ignores a category equal to this one.
     */
    private String currentCategory;
    @Inject
    WikimediaApi wikimediaApi;
    @Inject
    Resources resources;
    /**
     * Carries whether the latest config fetch succeeded. A PublishRelay replays nothing, so each
     * refresh waits for its own fetch.
     */
    private PublishRelay<Boolean> categoriesReadyRelay = PublishRelay.create();
    /**
     * Starts out unsubscribed so detachView can unsubscribe even before the first refreshMenus.
     */
    private Subscription categoriesReadySubscription = Subscriptions.unsubscribed();
    /**
     * Passed to Remote Config's fetch as the cache expiration in seconds.
     */
    @Inject
    int firebaseCacheExpiry;
    @Inject
    FirebaseRemoteConfig firebaseRemoteConfig;

    @Inject
    public GalleryThumbsPresenter() {
    }

    @Override
    public void attachView(GalleryThumbsView view) {
        super.attachView(view);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        Timber.v("Firebase unsubscribing %x", categoriesReadySubscription.hashCode());
        // Ends a pending wait so a late fetch result or timeout does not call getView after the
        // view has gone.
        categoriesReadySubscription.unsubscribe();
    }

    public void refreshMenus() {
        Task<Void> firebaseTask = firebaseRemoteConfig.fetch(firebaseCacheExpiry);
        // The subscription is made before the completion listener is attached, because the relay
        // replays nothing and an earlier result would be lost. first takes a single result, and if
        // none arrives within one second FALSE is emitted on the main thread instead. Either way
        // the categories are read from whatever values Remote Config holds at that moment.
        categoriesReadySubscription = categoriesReadyRelay.first().timeout(1, TimeUnit.SECONDS, Observable.just(Boolean.FALSE), AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean firebaseTaskSuccessful) {
                Timber.v("Firebase timeout: %s (%x, %x)", firebaseTaskSuccessful ? "false" : "true", categoriesReadySubscription.hashCode(), GalleryThumbsPresenter.this.hashCode());
                setViewCategoriesFromFirebase();
            }
        });
        firebaseTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values only reach getString after they are activated.
                    firebaseRemoteConfig.activateFetched();
                } else {
                    Timber.e(task.getException(), "Firebase result");
                }
                Timber.v("Firebase completed %x", categoriesReadySubscription.hashCode());
                // Only a subscriber still waiting from refreshMenus receives this value.
                categoriesReadyRelay.call(task.isSuccessful());
            }
        });
    }

    private void setViewCategoriesFromFirebase() {
        // Expects num_categories to hold a decimal integer; Integer.parseInt throws
        // NumberFormatException otherwise.
        String numCategoriesString = firebaseRemoteConfig.getString("num_categories");
        int numCategories = Integer.parseInt(numCategoriesString);
        String[] categories = new String[numCategories];
        for (int i = 0; i < categories.length; i++) {
            // Keys are numbered from 1, so num_categories "3" reads category_1 to category_3 into
            // indices 0 to 2.
            String category = firebaseRemoteConfig.getString("category_" + (i + 1));
            categories[i] = category;
        }
        getView().setCategories(categories);
        // The first category is loaded only when none has been shown yet, so later refreshes keep
        // the current one.
        if (TextUtils.isEmpty(currentCategory)) {
            setCategory(categories[0]);
        }
    }

    public void setCategory(String category) {
        // TextUtils.equals treats two nulls as equal and a null against a string as different.
        if (!TextUtils.equals(category, currentCategory)) {
            currentCategory = category;
            categoryBackstack.push(category);
            int width = getThumbWidth();
            getView().setTitle(category);
            // The name gets the "Category:" prefix, and 50 and the thumbnail width are passed to
            // getImageList as they stand.
            Observable<ImageListResult> observable = wikimediaApi.getImageList("Category:" + category, 50, width);
            // false is passed as pullToRefresh.
            subscribe(observable, false);
        }
    }

    /**
     * With stack [A, B], B is popped, then A is popped and setCategory(A) pushes and loads it
     * again, leaving [A] and returning true. With only [A] the stack empties and false is
     * returned, so the activity handles back itself.
     */
    public boolean popBackStack() {
        boolean consumed = false;
        if (!categoryBackstack.isEmpty()) {
            categoryBackstack.pop();
            if (!categoryBackstack.isEmpty()) {
                // setCategory pushes the category back onto the stack
                String previousCategory = categoryBackstack.pop();
                setCategory(previousCategory);
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Used to request the largest thumbnails possible based on screen orientation and size
     */
    private int getThumbWidth() {
        // Portrait 1080x1920 gives max(1080, 960) = 1080; landscape with width 1920 and height
        // 1080 gives max(1080, 960) = 1080.
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Timber.v(displayMetrics.toString());
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels / 2);
        } else {
            return Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels / 2);
        }
    }

    public void onImageClick(int position, View tappedThumbView) {
        // Passes the tap to the view unchanged.
        getView().showZoomedImage(position, tappedThumbView);
    }
}
