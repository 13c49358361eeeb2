/*
 * Adapts provideFirebaseRemoteConfig() to a Provider: get() calls the module each time and throws
 * NullPointerException on a null result. The component wraps this factory in ScopedProvider, so
 * the module, and with it FirebaseRemoteConfig.getInstance() and setDefaults, runs once per
 * component.
 */
package io.github.veltavik.wikimediagallery;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Factory;

public final class GalleryModule_ProvideFirebaseRemoteConfigFactory implements Factory<FirebaseRemoteConfig> {
  private final GalleryModule module;

  public GalleryModule_ProvideFirebaseRemoteConfigFactory(GalleryModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public FirebaseRemoteConfig get() {
    FirebaseRemoteConfig provided = module.provideFirebaseRemoteConfig();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FirebaseRemoteConfig> create(GalleryModule module) {
    return new GalleryModule_ProvideFirebaseRemoteConfigFactory(module);
  }
}
