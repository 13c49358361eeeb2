/*
 * Initializes Firebase, then builds the single GalleryComponent for the process from a
 * GalleryModule over this application; getGalleryComponent() returns null until onCreate has run.
 */
package io.github.veltavik.wikimediagallery;

import android.app.Application;

import com.google.firebase.FirebaseApp;

public class GalleryApplication extends Application {

    private GalleryComponent galleryComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        galleryComponent = DaggerGalleryComponent.builder()
                .galleryModule(new GalleryModule(this))
                .build();
    }

    public GalleryComponent getGalleryComponent() {
        return galleryComponent;
    }
}
