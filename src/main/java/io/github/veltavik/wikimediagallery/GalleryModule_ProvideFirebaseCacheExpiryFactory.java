/*
 * Adapts provideFirebaseCacheExpiry() to a Provider<Integer>: get() boxes the module's int, 3600,
 * on each call, and needs no null check because a primitive is never null.
 */
package io.github.veltavik.wikimediagallery;

import dagger.internal.Factory;

public final class GalleryModule_ProvideFirebaseCacheExpiryFactory implements Factory<Integer> {
  private final GalleryModule module;

  public GalleryModule_ProvideFirebaseCacheExpiryFactory(GalleryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Integer get() {
    return module.provideFirebaseCacheExpiry();
  }

  public static Factory<Integer> create(GalleryModule module) {
    return new GalleryModule_ProvideFirebaseCacheExpiryFactory(module);
  }
}
