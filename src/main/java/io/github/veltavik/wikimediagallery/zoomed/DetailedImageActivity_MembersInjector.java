/*
 * Sets the imageHolderBuilder field of a DetailedImageActivity, taking a new value from the
 * provider on each injectMembers call. The static create method builds the same injector as the
 * constructor.
 */
package io.github.veltavik.wikimediagallery.zoomed;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DetailedImageActivity_MembersInjector
    implements MembersInjector<DetailedImageActivity> {
  private final Provider<DetailedImageViewHolder.Builder> imageHolderBuilderProvider;

  public DetailedImageActivity_MembersInjector(
      Provider<DetailedImageViewHolder.Builder> imageHolderBuilderProvider) {
    // This null check runs only when Java assertions are enabled.
    assert imageHolderBuilderProvider != null;
    this.imageHolderBuilderProvider = imageHolderBuilderProvider;
  }

  public static MembersInjector<DetailedImageActivity> create(
      Provider<DetailedImageViewHolder.Builder> imageHolderBuilderProvider) {
    return new DetailedImageActivity_MembersInjector(imageHolderBuilderProvider);
  }

  @Override
  public void injectMembers(DetailedImageActivity instance) {
    // A null activity is rejected with an explicit NullPointerException before any field is
    // written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.imageHolderBuilder = imageHolderBuilderProvider.get();
  }
}
