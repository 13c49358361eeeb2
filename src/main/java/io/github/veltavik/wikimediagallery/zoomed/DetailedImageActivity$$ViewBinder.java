/*
 * Binds the activity's contentView and viewPager fields to the views with ids contentView and
 * view_pager, found through the Finder in source, and fails if either view is absent; unbind
 * clears both fields again.
 */
package io.github.veltavik.wikimediagallery.zoomed;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import io.github.veltavik.wikimediagallery.R;

public class DetailedImageActivity$$ViewBinder<T extends io.github.veltavik.wikimediagallery.zoomed.DetailedImageActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.contentView, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
  }

  /**
   * After unbind neither field refers to a view, so the target must not touch them until bind runs
   * again.
   */
  @Override
  public void unbind(T target) {
    target.contentView = null;
    target.viewPager = null;
  }
}
