/*
 * Supplies DetailedImageViewHolder.Builder instances for injection. It keeps one provider for
 * Picasso and one for FullSizeImageDownloader. Each get() asks both providers afresh and passes
 * the results to the Builder constructor. create() is the static entry point that wraps the two
 * providers.
 */
package io.github.veltavik.wikimediagallery.zoomed;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;

import io.github.veltavik.wikimediagallery.zoomed.DetailedImageViewHolder.Builder;

import javax.inject.Provider;

public final class DetailedImageViewHolder$Builder_Factory implements Factory<Builder> {
  private final Provider<Picasso> picassoProvider;
  private final Provider<FullSizeImageDownloader> fullSizeImageDownloaderProvider;
  public DetailedImageViewHolder$Builder_Factory(Provider<Picasso> picassoProvider, Provider<FullSizeImageDownloader> fullSizeImageDownloaderProvider){
      // These asserts only run when assertions are enabled; otherwise a null provider is stored
      // and fails at the first get().
      assert picassoProvider != null;
      this.picassoProvider = picassoProvider;
      assert fullSizeImageDownloaderProvider != null;
      this.fullSizeImageDownloaderProvider = fullSizeImageDownloaderProvider;
  }

  @Override
  public Builder get() {
    // Every call makes a new Builder; whether the Picasso and downloader objects are shared
    // depends on how the providers scope them.
    return new Builder(picassoProvider.get(), fullSizeImageDownloaderProvider.get());
  }

  public static Factory<Builder> create(Provider<Picasso> picassoProvider, Provider<FullSizeImageDownloader> fullSizeImageDownloaderProvider){
    return new DetailedImageViewHolder$Builder_Factory(picassoProvider, fullSizeImageDownloaderProvider);
  }
}
