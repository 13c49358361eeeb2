/*
 * Adapts provideResources() to a Provider and rejects a null result with NullPointerException; the
 * asserts check the constructor arguments only when assertions are enabled.
 */
package io.github.veltavik.wikimediagallery;

import android.content.Context;
import android.content.res.Resources;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GalleryModule_ProvideResourcesFactory implements Factory<Resources> {
  private final GalleryModule module;
  private final Provider<Context> contextProvider;

  public GalleryModule_ProvideResourcesFactory(GalleryModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Resources get() {
    // This binding is unscoped in the component, so each get() asks the context provider anew and
    // returns the application context's current Resources rather than one cached at first use.
    Resources provided = module.provideResources(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Resources> create(GalleryModule module, Provider<Context> contextProvider) {
    return new GalleryModule_ProvideResourcesFactory(module, contextProvider);
  }
}
