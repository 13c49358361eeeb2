/*
 * Adapts providePicasso() to a Provider and rejects a null result with NullPointerException; the
 * asserts check the constructor arguments only when assertions are enabled.
 */
package io.github.veltavik.wikimediagallery;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GalleryModule_ProvidePicassoFactory implements Factory<Picasso> {
  private final GalleryModule module;
  private final Provider<Context> contextProvider;

  public GalleryModule_ProvidePicassoFactory(GalleryModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Picasso get() {
    // The context is drawn from its provider on each call, and then the module builds a new
    // Picasso; the component's ScopedProvider wrapper makes this happen once.
    Picasso provided = module.providePicasso(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Picasso> create(GalleryModule module, Provider<Context> contextProvider) {
    return new GalleryModule_ProvidePicassoFactory(module, contextProvider);
  }
}
