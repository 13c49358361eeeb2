/*
 * Sets a ThumbsAdapter's Picasso and Context fields from two providers stored at construction.
 * Each injectMembers call asks both providers for fresh values, resolving Picasso before the
 * context. A null adapter is refused with a NullPointerException, while null providers are caught
 * only when Java assertions are enabled.
 */
package io.github.veltavik.wikimediagallery.thumbs;

import android.content.Context;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThumbsAdapter_MembersInjector implements MembersInjector<ThumbsAdapter> {
  private final Provider<Picasso> picassoProvider;
  private final Provider<Context> contextProvider;

  public ThumbsAdapter_MembersInjector(
      Provider<Picasso> picassoProvider,
      Provider<Context> contextProvider) {  
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<ThumbsAdapter> create(
      Provider<Picasso> picassoProvider,
      Provider<Context> contextProvider) {  
      return new ThumbsAdapter_MembersInjector(picassoProvider, contextProvider);
  }

  @Override
  public void injectMembers(ThumbsAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.picasso = picassoProvider.get();
    instance.context = contextProvider.get();
  }
}
