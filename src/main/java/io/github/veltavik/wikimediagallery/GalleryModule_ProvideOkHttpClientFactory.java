/*
 * Adapts provideOkHttpClient() to a Provider and rejects a null result with NullPointerException.
 * Every get() here builds a new client; the component's ScopedProvider wrapper keeps it to one,
 * which WikimediaApi and FullSizeImageDownloader share.
 */
package io.github.veltavik.wikimediagallery;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

public final class GalleryModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final GalleryModule module;

  public GalleryModule_ProvideOkHttpClientFactory(GalleryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    OkHttpClient provided = module.provideOkHttpClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(GalleryModule module) {
    return new GalleryModule_ProvideOkHttpClientFactory(module);
  }
}
