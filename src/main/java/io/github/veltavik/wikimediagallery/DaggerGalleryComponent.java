/*
 * Holds the object graph of GalleryComponent: initialize() wires one provider per binding from
 * GalleryModule, and the two inject() methods pass an existing activity to a members injector that
 * fills its fields from those providers. Nothing is built up front; each provider creates its
 * object on its first get(). Bindings wrapped in ScopedProvider create their object once and
 * return that same instance to every later caller. So the OkHttpClient, Picasso, WikimediaApi,
 * FirebaseRemoteConfig, GalleryThumbsPresenter and FullSizeImageDownloader exist once per
 * component, while Context, Resources, the cache expiry, ThumbsAdapter and
 * DetailedImageViewHolder.Builder are made anew on each request. A component is only obtained
 * through Builder, which insists on a GalleryModule.
 */
package io.github.veltavik.wikimediagallery;

import android.content.Context;
import android.content.res.Resources;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.ScopedProvider;

import io.github.veltavik.wikimediagallery.api.WikimediaApi;
import io.github.veltavik.wikimediagallery.landing.GalleryMainActivity;
import io.github.veltavik.wikimediagallery.landing.GalleryMainActivity_MembersInjector;
import io.github.veltavik.wikimediagallery.landing.GalleryThumbsPresenter;
import io.github.veltavik.wikimediagallery.landing.GalleryThumbsPresenter_Factory;
import io.github.veltavik.wikimediagallery.landing.GalleryThumbsPresenter_MembersInjector;
import io.github.veltavik.wikimediagallery.thumbs.ThumbsAdapter;
import io.github.veltavik.wikimediagallery.thumbs.ThumbsAdapter_Factory;
import io.github.veltavik.wikimediagallery.thumbs.ThumbsAdapter_MembersInjector;
import io.github.veltavik.wikimediagallery.zoomed.DetailedImageActivity;
import io.github.veltavik.wikimediagallery.zoomed.DetailedImageActivity_MembersInjector;
import io.github.veltavik.wikimediagallery.zoomed.DetailedImageViewHolder;
import io.github.veltavik.wikimediagallery.zoomed.DetailedImageViewHolder$Builder_Factory;
import io.github.veltavik.wikimediagallery.zoomed.FullSizeImageDownloader;
import io.github.veltavik.wikimediagallery.zoomed.FullSizeImageDownloader_Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerGalleryComponent implements GalleryComponent {
  private Provider<Context> provideContextProvider;
  private Provider<Picasso> providePicassoProvider;
  private MembersInjector<ThumbsAdapter> thumbsAdapterMembersInjector;
  private Provider<ThumbsAdapter> thumbsAdapterProvider;
  private Provider<Resources> provideResourcesProvider;
  private Provider<OkHttpClient> provideOkHttpClientProvider;
  private Provider<WikimediaApi> provideWikimediaApiProvider;
  private Provider<FirebaseRemoteConfig> provideFirebaseRemoteConfigProvider;
  private Provider<Integer> provideFirebaseCacheExpiryProvider;
  private MembersInjector<GalleryThumbsPresenter> galleryThumbsPresenterMembersInjector;
  private Provider<GalleryThumbsPresenter> galleryThumbsPresenterProvider;
  private MembersInjector<GalleryMainActivity> galleryMainActivityMembersInjector;
  private Provider<FullSizeImageDownloader> fullSizeImageDownloaderProvider;
  private Provider<DetailedImageViewHolder.Builder> builderProvider;
  private MembersInjector<DetailedImageActivity> detailedImageActivityMembersInjector;

  /**
   * Only Builder.build() calls this, after it has checked the module; the assert runs only when
   * assertions are enabled.
   */
  private DaggerGalleryComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each provider is passed by reference into the ones that depend on it, so
   * it must be assigned first or the dependent would capture null. For example,
   * provideContextProvider comes before the Picasso and Resources providers, and
   * provideOkHttpClientProvider before both the WikimediaApi and the FullSizeImageDownloader
   * providers, which then share one client.
   */
  private void initialize(final Builder builder) {
    this.provideContextProvider = GalleryModule_ProvideContextFactory.create(builder.galleryModule);
    this.providePicassoProvider = ScopedProvider.create(GalleryModule_ProvidePicassoFactory.create(builder.galleryModule, provideContextProvider));
    this.thumbsAdapterMembersInjector = ThumbsAdapter_MembersInjector.create(providePicassoProvider, provideContextProvider);
    this.thumbsAdapterProvider = ThumbsAdapter_Factory.create(thumbsAdapterMembersInjector);
    this.provideResourcesProvider = GalleryModule_ProvideResourcesFactory.create(builder.galleryModule, provideContextProvider);
    this.provideOkHttpClientProvider = ScopedProvider.create(GalleryModule_ProvideOkHttpClientFactory.create(builder.galleryModule));
    this.provideWikimediaApiProvider = ScopedProvider.create(GalleryModule_ProvideWikimediaApiFactory.create(builder.galleryModule, provideOkHttpClientProvider));
    this.provideFirebaseRemoteConfigProvider = ScopedProvider.create(GalleryModule_ProvideFirebaseRemoteConfigFactory.create(builder.galleryModule));
    this.provideFirebaseCacheExpiryProvider = GalleryModule_ProvideFirebaseCacheExpiryFactory.create(builder.galleryModule);
    this.galleryThumbsPresenterMembersInjector = GalleryThumbsPresenter_MembersInjector.create(provideResourcesProvider, provideWikimediaApiProvider, provideFirebaseRemoteConfigProvider, provideFirebaseCacheExpiryProvider);
    // Scoped, so the presenter is created once and the same instance is returned on every later
    // get() for the life of the component.
    this.galleryThumbsPresenterProvider = ScopedProvider.create(GalleryThumbsPresenter_Factory.create(galleryThumbsPresenterMembersInjector));
    this.galleryMainActivityMembersInjector = GalleryMainActivity_MembersInjector.create(thumbsAdapterProvider, galleryThumbsPresenterProvider);
    this.fullSizeImageDownloaderProvider = ScopedProvider.create(FullSizeImageDownloader_Factory.create(provideContextProvider, provideOkHttpClientProvider));
    // Unscoped, so each get() builds a new Builder, made from the shared Picasso and
    // FullSizeImageDownloader providers.
    this.builderProvider = DetailedImageViewHolder$Builder_Factory.create(providePicassoProvider, fullSizeImageDownloaderProvider);
    this.detailedImageActivityMembersInjector = DetailedImageActivity_MembersInjector.create(builderProvider);
  }

  @Override
  public void inject(GalleryMainActivity galleryMainActivity) {
    galleryMainActivityMembersInjector.injectMembers(galleryMainActivity);
  }

  @Override
  public void inject(DetailedImageActivity detailedImageActivity) {
    detailedImageActivityMembersInjector.injectMembers(detailedImageActivity);
  }

  public static final class Builder {
    private GalleryModule galleryModule;

    private Builder() {
    }

    /**
     * Fails with IllegalStateException when galleryModule(...) was never called, since every
     * binding reads from the module.
     */
    public GalleryComponent build() {
      if (galleryModule == null) {
        throw new IllegalStateException("galleryModule must be set");
      }
      return new DaggerGalleryComponent(this);
    }

    /**
     * Rejects null at once with NullPointerException, so a null shows up where it is passed rather
     * than as the "must be set" error from build().
     */
    public Builder galleryModule(GalleryModule galleryModule) {
      if (galleryModule == null) {
        throw new NullPointerException("galleryModule");
      }
      this.galleryModule = galleryModule;
      return this;
    }
  }
}
