/*
 * Vertical list layout manager that lays out content one extra screen height beyond the default,
 * so off-screen thumbnails are bound ahead of scrolling.
 */
package io.github.veltavik.wikimediagallery.thumbs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ThumbsLinearLayoutManager extends LinearLayoutManager {

    private final Context context;

    public ThumbsLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getExtraLayoutSpace(RecyclerView.State state) {
        int space = super.getExtraLayoutSpace(state);

        // For example, on a display 1920 pixels tall with a default extra space of 0, the method
        // returns 1920.
        int height = context.getResources().getDisplayMetrics().heightPixels;

        return height + space;
    }
}
