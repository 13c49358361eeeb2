/*
 * Fills the two @Inject fields of GalleryMainActivity from providers given at construction. Each
 * injectMembers call asks each provider for a value, so whether the activity receives a shared or
 * new ThumbsAdapter and presenter is decided by the providers. The asserts reject null providers
 * only when assertions are enabled, while a null activity is always rejected with
 * NullPointerException.
 */
package io.github.veltavik.wikimediagallery.landing;

import dagger.MembersInjector;

import io.github.veltavik.wikimediagallery.thumbs.ThumbsAdapter;

import javax.inject.Provider;

public final class GalleryMainActivity_MembersInjector implements MembersInjector<GalleryMainActivity> {
  private final Provider<ThumbsAdapter> thumbsAdapterProvider;
  private final Provider<GalleryThumbsPresenter> galleryThumbsPresenterProvider;

  public GalleryMainActivity_MembersInjector(
      Provider<ThumbsAdapter> thumbsAdapterProvider,
      Provider<GalleryThumbsPresenter> galleryThumbsPresenterProvider) {  
    assert thumbsAdapterProvider != null;
    this.thumbsAdapterProvider = thumbsAdapterProvider;
    assert galleryThumbsPresenterProvider != null;
    this.galleryThumbsPresenterProvider = galleryThumbsPresenterProvider;
  }

  public static MembersInjector<GalleryMainActivity> create(
      Provider<ThumbsAdapter> thumbsAdapterProvider,
      Provider<GalleryThumbsPresenter> galleryThumbsPresenterProvider) {  
      return new GalleryMainActivity_MembersInjector(thumbsAdapterProvider, galleryThumbsPresenterProvider);
  }

  @Override
  public void injectMembers(GalleryMainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The activity fields are package-visible, so this class in the same package assigns them
    // directly.
    instance.thumbsAdapter = thumbsAdapterProvider.get();
    instance.galleryThumbsPresenter = galleryThumbsPresenterProvider.get();
  }
}
