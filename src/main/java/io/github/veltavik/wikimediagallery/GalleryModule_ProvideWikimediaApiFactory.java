/*
 * Adapts provideWikimediaApi() to a Provider and rejects a null result with NullPointerException;
 * the asserts on the arguments run only when assertions are enabled.
 */
package io.github.veltavik.wikimediagallery;

import dagger.internal.Factory;

import io.github.veltavik.wikimediagallery.api.WikimediaApi;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class GalleryModule_ProvideWikimediaApiFactory implements Factory<WikimediaApi> {
  private final GalleryModule module;
  private final Provider<OkHttpClient> okHttpClientProvider;

  public GalleryModule_ProvideWikimediaApiFactory(GalleryModule module, Provider<OkHttpClient> okHttpClientProvider) {
    assert module != null;
    this.module = module;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public WikimediaApi get() {
    // Pulls the client from the scoped OkHttpClient provider that the component passes in, so the
    // API sends its requests through the same client as FullSizeImageDownloader. The component's
    // ScopedProvider wrapper makes this Retrofit build happen once.
    WikimediaApi provided = module.provideWikimediaApi(okHttpClientProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<WikimediaApi> create(GalleryModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new GalleryModule_ProvideWikimediaApiFactory(module, okHttpClientProvider);
  }
}
