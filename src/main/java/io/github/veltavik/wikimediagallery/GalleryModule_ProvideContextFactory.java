/*
 * Adapts GalleryModule.provideContext() to a Provider. get() calls the module on every request,
 * because the component leaves this binding unscoped, and throws NullPointerException if the
 * module returns null. The module always hands back the same application context, so repeated
 * calls are cheap.
 */
package io.github.veltavik.wikimediagallery;

import android.content.Context;

import dagger.internal.Factory;

public final class GalleryModule_ProvideContextFactory implements Factory<Context> {
  private final GalleryModule module;

  public GalleryModule_ProvideContextFactory(GalleryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    Context provided = module.provideContext();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(GalleryModule module) {
    return new GalleryModule_ProvideContextFactory(module);
  }
}
