/*
 * Staggered grid layout manager that only passes the span count and orientation through to
 * StaggeredGridLayoutManager and adds no behavior.
 */
package io.github.veltavik.wikimediagallery.thumbs;

import android.support.v7.widget.StaggeredGridLayoutManager;

public class ThumbsStaggeredLayoutManager extends StaggeredGridLayoutManager {

    public ThumbsStaggeredLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
