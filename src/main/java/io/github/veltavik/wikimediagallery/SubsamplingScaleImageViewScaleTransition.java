/*
 * Adds a scale animation for SubsamplingScaleImageView to a shared-element transition. The
 * framework calls both capture methods on each participating view, and each stores the view's
 * current scale under one key. createAnimator then turns a start and end pair into a ValueAnimator
 * that sets the scale on every frame.
 */
package io.github.veltavik.wikimediagallery;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.view.ViewGroup;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Animates a SubsamplingScaleImageView's scale from its value at the start of a shared-element
 * transition to its value at the end, so the image follows the bounds that ChangeBounds animates.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SubsamplingScaleImageViewScaleTransition extends Transition {
    private static final String PROPNAME_SCALE = "wikimediagallery:subsampling:scale";

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureScale(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureScale(transitionValues);
    }

    private void captureScale(TransitionValues transitionValues) {
        if (transitionValues.view instanceof SubsamplingScaleImageView) {
            SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) transitionValues.view;
            // Nothing is stored until the image is ready, and createAnimator then skips the view.
            if (imageView.isReady()) {
                transitionValues.values.put(PROPNAME_SCALE, imageView.getScale());
            }
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // Null means no animation for this view; that is the case for any other view type, or when
        // either side was not ready.
        if (startValues == null || endValues == null
                || !startValues.values.containsKey(PROPNAME_SCALE) || !endValues.values.containsKey(PROPNAME_SCALE)) {
            return null;
        }
        final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) endValues.view;
        float startScale = (float) startValues.values.get(PROPNAME_SCALE);
        float endScale = (float) endValues.values.get(PROPNAME_SCALE);

        ValueAnimator animator = ValueAnimator.ofFloat(startScale, endScale);
        // Reading getCenter() on each frame keeps the current center, so only the zoom moves, for
        // example from 0.5 to 1.0.
        animator.addUpdateListener(animation ->
                imageView.setScaleAndCenter((float) animation.getAnimatedValue(), imageView.getCenter()));
        return animator;
    }
}
