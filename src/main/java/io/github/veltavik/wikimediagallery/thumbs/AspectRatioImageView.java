/*
 * Image view whose height is derived from its measured width and a ratio set through
 * setAspectRatio.
 */
package io.github.veltavik.wikimediagallery.thumbs;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Takes the width it is given and sets its height from the image's aspect ratio, so a row has its
 * final size before the image arrives.
 */
public class AspectRatioImageView extends AppCompatImageView {

    private float heightToWidth;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(int width, int height) {
        // The ratio is height over width, e.g. 200 by 100 gives 0.5. A width of 0 or less gives 0,
        // which leaves measuring untouched. requestLayout makes a view that is already laid out
        // measure again.
        heightToWidth = width > 0 ? (float) height / width : 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (heightToWidth > 0) {
            int width = getMeasuredWidth();
            // A ratio of 0.5 at a measured width of 400 gives a height of 200.
            setMeasuredDimension(width, Math.round(width * heightToWidth));
        }
    }
}
