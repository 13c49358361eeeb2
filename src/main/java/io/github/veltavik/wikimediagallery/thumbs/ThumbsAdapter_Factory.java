/*
 * Builds ThumbsAdapter instances. Each get call constructs a new adapter, runs the stored members
 * injector on it to set its Picasso and context fields, and returns the injected instance. The
 * static create method is shorthand for the constructor.
 */
package io.github.veltavik.wikimediagallery.thumbs;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class ThumbsAdapter_Factory implements Factory<ThumbsAdapter> {
  private final MembersInjector<ThumbsAdapter> thumbsAdapterMembersInjector;

  public ThumbsAdapter_Factory(MembersInjector<ThumbsAdapter> thumbsAdapterMembersInjector) {  
    assert thumbsAdapterMembersInjector != null;
    this.thumbsAdapterMembersInjector = thumbsAdapterMembersInjector;
  }

  @Override
  public ThumbsAdapter get() {  
    return MembersInjectors.injectMembers(
        thumbsAdapterMembersInjector, new ThumbsAdapter());
  }

  public static Factory<ThumbsAdapter> create(
      MembersInjector<ThumbsAdapter> thumbsAdapterMembersInjector) {
    return new ThumbsAdapter_Factory(thumbsAdapterMembersInjector);
  }
}
