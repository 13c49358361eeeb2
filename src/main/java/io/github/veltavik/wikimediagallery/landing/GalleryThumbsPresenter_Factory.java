/*
 * Builds GalleryThumbsPresenter instances for injection. get creates a new presenter with the
 * no-argument constructor and runs the members injector on it, which fills the @Inject fields.
 * Each call to get yields a fresh object; any single shared instance comes from whatever wraps
 * this factory.
 */
package io.github.veltavik.wikimediagallery.landing;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class GalleryThumbsPresenter_Factory implements Factory<GalleryThumbsPresenter> {
  private final MembersInjector<GalleryThumbsPresenter> galleryThumbsPresenterMembersInjector;

  public GalleryThumbsPresenter_Factory(MembersInjector<GalleryThumbsPresenter> galleryThumbsPresenterMembersInjector) {  
    assert galleryThumbsPresenterMembersInjector != null;
    this.galleryThumbsPresenterMembersInjector = galleryThumbsPresenterMembersInjector;
  }

  @Override
  public GalleryThumbsPresenter get() {  
    // injectMembers applies the injector to the new instance and returns that same instance.
    return MembersInjectors.injectMembers(galleryThumbsPresenterMembersInjector, new GalleryThumbsPresenter());
  }

  public static Factory<GalleryThumbsPresenter> create(MembersInjector<GalleryThumbsPresenter> galleryThumbsPresenterMembersInjector) {  
      return new GalleryThumbsPresenter_Factory(galleryThumbsPresenterMembersInjector);
  }
}
