/*
 * Fills the four injectable fields of a GalleryThumbsPresenter from providers stored at
 * construction: resources, the Wikimedia API, remote config and an integer cache expiry. The
 * constructor and create only store the providers. Nothing is resolved until injectMembers runs,
 * and it calls each provider's get once per call, so whether instances are shared depends on how
 * the providers are scoped.
 */
package io.github.veltavik.wikimediagallery.landing;

import android.content.res.Resources;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.MembersInjector;

import io.github.veltavik.wikimediagallery.api.WikimediaApi;

import javax.inject.Provider;

public final class GalleryThumbsPresenter_MembersInjector implements MembersInjector<GalleryThumbsPresenter> {
  private final Provider<Resources> resourcesProvider;
  private final Provider<WikimediaApi> wikimediaApiProvider;
  private final Provider<FirebaseRemoteConfig> firebaseRemoteConfigProvider;
  private final Provider<Integer> firebaseCacheExpiryProvider;

  public GalleryThumbsPresenter_MembersInjector(Provider<Resources> resourcesProvider,
      Provider<WikimediaApi> wikimediaApiProvider,
      Provider<FirebaseRemoteConfig> firebaseRemoteConfigProvider,
      Provider<Integer> firebaseCacheExpiryProvider) {  
    // These asserts check for null providers only when Java assertions are enabled; with
    // assertions off, a null provider is stored and fails later with a NullPointerException inside
    // injectMembers.
    assert resourcesProvider != null;
    this.resourcesProvider = resourcesProvider;
    assert wikimediaApiProvider != null;
    this.wikimediaApiProvider = wikimediaApiProvider;
    assert firebaseRemoteConfigProvider != null;
    this.firebaseRemoteConfigProvider = firebaseRemoteConfigProvider;
    assert firebaseCacheExpiryProvider != null;
    this.firebaseCacheExpiryProvider = firebaseCacheExpiryProvider;
  }

  public static MembersInjector<GalleryThumbsPresenter> create(
      Provider<Resources> resourcesProvider,
      Provider<WikimediaApi> wikimediaApiProvider,
      Provider<FirebaseRemoteConfig> firebaseRemoteConfigProvider,
      Provider<Integer> firebaseCacheExpiryProvider) {  
      return new GalleryThumbsPresenter_MembersInjector(
          resourcesProvider, wikimediaApiProvider, firebaseRemoteConfigProvider, firebaseCacheExpiryProvider);
  }

  @Override
  public void injectMembers(GalleryThumbsPresenter instance) {
    // A null target is rejected up front with a descriptive message, before any provider is asked
    // for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order, so a provider that throws leaves every later field
    // unset.
    instance.resources = resourcesProvider.get();
    instance.wikimediaApi = wikimediaApiProvider.get();
    instance.firebaseRemoteConfig = firebaseRemoteConfigProvider.get();
    instance.firebaseCacheExpiry = firebaseCacheExpiryProvider.get();
  }
}
