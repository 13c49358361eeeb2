/*
 * Binds the three views the detail holder needs and clears them again. bind looks up each id in
 * the source view, casts it where the field type requires, and stores it on the target. unbind
 * nulls the same three fields so the holder keeps no view references.
 */
package io.github.veltavik.wikimediagallery.zoomed;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import io.github.veltavik.wikimediagallery.R;

public class DetailedImageViewHolder$$ViewBinder<T extends DetailedImageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when this required id is missing
    // from the layout.
    view = finder.findRequiredView(source, R.id.full_page_image, "field 'fullPageImage'");
    target.fullPageImage = finder.castView(view, R.id.full_page_image, "field 'fullPageImage'");
    view = finder.findRequiredView(source, R.id.image_progress, "field 'progressBar'");
    // progressBar is declared as a plain View, so it needs no cast.
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.info_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.info_bar, "field 'titleBar'");
  }

  @Override public void unbind(T target) {
    target.fullPageImage = null;
    target.progressBar = null;
    target.titleBar = null;
  }
}
