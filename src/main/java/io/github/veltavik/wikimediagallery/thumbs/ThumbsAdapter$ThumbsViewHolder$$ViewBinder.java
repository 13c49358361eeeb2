/*
 * Binds a ThumbsViewHolder to its layout. It finds the required thumb_image view, stores it in
 * thumbImage and sends clicks on it to onImageClick through a debouncing listener. unbind only
 * clears the field and leaves the listener attached to the view.
 */
package io.github.veltavik.wikimediagallery.thumbs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import io.github.veltavik.wikimediagallery.R;

public class ThumbsAdapter$ThumbsViewHolder$$ViewBinder<T extends ThumbsAdapter.ThumbsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names both the field and the click method that depend on this view,
    // for use in the lookup's error message.
    view = finder.findRequiredView(source, R.id.thumb_image, "field 'thumbImage' and method 'onImageClick'");
    target.thumbImage = finder.castView(view, R.id.thumb_image, "field 'thumbImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onImageClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.thumbImage = null;
  }
}
