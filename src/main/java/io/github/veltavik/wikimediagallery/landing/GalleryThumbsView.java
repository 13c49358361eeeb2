/*
 * Contract for the thumbnail screen: loading, content and error states for an ImageListResult,
 * plus showing categories, a title and a zoomed view of a tapped thumbnail.
 */
package io.github.veltavik.wikimediagallery.landing;

import android.view.View;

import com.hannesdorfmann.mosby.mvp.lce.MvpLceView;

import io.github.veltavik.wikimediagallery.api.ImageListResult;

public interface GalleryThumbsView extends MvpLceView<ImageListResult> {

    void setCategories(String[] categories);

    void setTitle(CharSequence charSequence);

    void showZoomedImage(int position, View thumbView);
}
