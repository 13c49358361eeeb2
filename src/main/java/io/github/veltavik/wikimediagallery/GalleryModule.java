/*
 * Supplies the app's shared services to the component: an application Context and its Resources,
 * one OkHttpClient, and one Picasso. It also supplies a Retrofit-backed WikimediaApi that sends
 * its requests through that client, a FirebaseRemoteConfig preset with XML defaults, and the
 * remote-config cache expiry.
 */
package io.github.veltavik.wikimediagallery;

import android.content.Context;
import android.content.res.Resources;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import dagger.Module;
import dagger.Provides;

import io.github.veltavik.wikimediagallery.api.WikimediaApi;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class GalleryModule {

    private final Context context;

    public GalleryModule(Context context) {
        // Keeps the application context, not the one passed in, so the singletons built from it
        // never hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    Resources provideResources(Context context) {
        return context.getResources();
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient();
    }

    @Provides
    @Singleton
    Picasso providePicasso(Context context) {
        return new Picasso.Builder(context).build();
    }

    /**
     * The system property wikimedia.url points the app at another MediaWiki server.
     */
    @Provides
    @Singleton
    WikimediaApi provideWikimediaApi(OkHttpClient okHttpClient) {
        // The property is read when the API is first provided, not when the module is made, so it
        // must be set before then; when it is unset, the public Commons server is used.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("wikimedia.url", "https://commons.wikimedia.org/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(WikimediaApi.class);
    }

    @Provides
    @Singleton
    FirebaseRemoteConfig provideFirebaseRemoteConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Values from the XML resource are returned for every key until a fetched config is
        // activated.
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        return firebaseRemoteConfig;
    }

    /**
     * Seconds for which a fetched config is reused before the next fetch asks the server again.
     */
    @Provides
    int provideFirebaseCacheExpiry() {
        // 3600 seconds is one hour.
        return 3600;
    }
}
