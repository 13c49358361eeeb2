/*
 * Declares the injection graph over GalleryModule for the two activities; @Singleton lets the
 * module's singleton bindings exist once per component instance.
 */
package io.github.veltavik.wikimediagallery;

import dagger.Component;

import io.github.veltavik.wikimediagallery.landing.GalleryMainActivity;
import io.github.veltavik.wikimediagallery.zoomed.DetailedImageActivity;

import javax.inject.Singleton;

@Singleton
@Component(modules = GalleryModule.class)
public interface GalleryComponent {

    void inject(GalleryMainActivity galleryMainActivity);

    void inject(DetailedImageActivity detailedImageActivity);
}
