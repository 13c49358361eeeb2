/*
 * Builds FullSizeImageDownloader instances for dependency injection, taking a Context and an
 * OkHttpClient from their providers.
 */
package io.github.veltavik.wikimediagallery.zoomed;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class FullSizeImageDownloader_Factory implements Factory<FullSizeImageDownloader> {
  private final Provider<Context> contextProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public FullSizeImageDownloader_Factory(
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null provider fails
    // later, inside get.
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public FullSizeImageDownloader get() {
    // Each call reads both providers and constructs a new downloader; this factory keeps no
    // instance of its own.
    return new FullSizeImageDownloader(
        contextProvider.get(), okHttpClientProvider.get());
  }

  public static Factory<FullSizeImageDownloader> create(
      Provider<Context> contextProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new FullSizeImageDownloader_Factory(contextProvider, okHttpClientProvider);
  }
}
