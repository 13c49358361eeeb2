/*
 * Shows a full-screen, swipeable pager of the images passed in the intent, starting at a given
 * position, and opens links from a page in a Custom Tab tinted with the theme's primary color. On
 * Lollipop and later, the shared-element enter transition is held back until the adapter reports
 * the current image ready or 100 ms pass. When it ends, the background fades from mid grey to very
 * dark. A back press goes to the current page first, and only an unconsumed press finishes the
 * activity with RESULT_OK.
 */
package io.github.veltavik.wikimediagallery.zoomed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.github.veltavik.wikimediagallery.GalleryApplication;
import io.github.veltavik.wikimediagallery.R;
import io.github.veltavik.wikimediagallery.SubsamplingScaleImageViewScaleTransition;
import io.github.veltavik.wikimediagallery.api.ImageListResult;
import io.github.veltavik.wikimediagallery.utils.ThemeColorUtils;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class DetailedImageActivity extends AppCompatActivity {
    @Bind(R.id.view_pager) ViewPager viewPager;
    @Bind(R.id.contentView) ViewGroup contentView;

    private DetailImageViewPagerAdapter viewPagerAdapter;
    @Inject DetailedImageViewHolder.Builder imageHolderBuilder;

    /**
     * Page index the activity opened on; finishWithOk compares it with the current page to choose
     * between a plain finish and a reverse shared-element transition.
     */
    private int startedWithItem;

    @Override protected void
    onCreate(Bundle savedInstanceState) {
        ((GalleryApplication) getApplication()).getGalleryComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoomed_image);
        // Binding must follow setContentView, because viewPager and contentView are looked up in
        // the inflated layout.
        ButterKnife.bind(this);

        // The list arrives serialized in the "item_list" extra; the lambda is the adapter's URL
        // callback.
        ImageListResult imageListResult = (ImageListResult) getIntent().getSerializableExtra("item_list");
        viewPagerAdapter = new DetailImageViewPagerAdapter(imageListResult, imageHolderBuilder, (String url) ->
            new CustomTabsIntent.Builder()
                .setToolbarColor(ThemeColorUtils.getPrimaryColor(this))
                .build()
                .launchUrl(this, Uri.parse(url)));

        // With no "image_position" extra the pager opens on page 0.
        startedWithItem = getIntent().getIntExtra("image_position", 0);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(startedWithItem);

        // Window shared-element transitions exist only from Lollipop on, so older devices show the
        // pager without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setupSharedElementTransitions();
        }
    }

    /**
     * Combines a bounds change and an image scale change into one 500 ms ease-in-out enter
     * transition, then holds it until the current page's image is ready.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupSharedElementTransitions() {
        ChangeBounds changePosition = new ChangeBounds();

        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(changePosition);
        transitionSet.addTransition(new SubsamplingScaleImageViewScaleTransition());
        transitionSet.setInterpolator(new AccelerateDecelerateInterpolator());
        transitionSet.setDuration(500);

        getWindow().setSharedElementEnterTransition(transitionSet);
        getWindow().getSharedElementEnterTransition().addListener(new EnterTransitionListener());

        // Postponing must come before the wait below, and the subscriber's
        // supportStartPostponedEnterTransition call is what lets the enter transition run.
        supportPostponeEnterTransition();
        int currentItem = viewPager.getCurrentItem();
        // The name joins a fixed prefix with the page index, so page 3 gives
        // "transition_image_view3"; it is passed to the adapter together with that index.
        String imageTransitionViewName = "transition_image_view" + currentItem;

        // Start the postponed transition once the image is ready, or after a short timeout
        long timeoutMillis = 100;
        // A one-element array lets doOnSubscribe store the start time in a value the lambdas can
        // still write, since captured locals must be effectively final.
        final long[] startTime = new long[1];
        // If nothing arrives within 100 ms, the timeout switches to Observable.just(false) on the
        // main thread, so the subscriber runs and starts the transition even when the image is
        // slow.
        viewPagerAdapter.waitForImageObservable(currentItem, imageTransitionViewName)
            .timeout(timeoutMillis, TimeUnit.MILLISECONDS, Observable.just(false), AndroidSchedulers.mainThread())
            .doOnSubscribe(() -> startTime[0] = System.currentTimeMillis())
            .subscribe((success) -> {
                Timber.v("Resuming postponed animation after %s, took %dms", success ? "success" : "failure",
                    System.currentTimeMillis() - startTime[0]);
                supportStartPostponedEnterTransition();
            });

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class EnterTransitionListener implements Transition.TransitionListener {
        /**
         * Flips at the end of every run, so the background effects apply on the first run and then
         * on every other run.
         */
        private boolean enteringDetails = true;

        @Override public void
        onTransitionStart(Transition transition) {
            Timber.w("Details enter transition start");
            if (enteringDetails) {
                // Mid grey is shown while the image moves into place.
                int lightGreyBackground = ContextCompat.getColor(DetailedImageActivity.this, R.color.midGrey);
                contentView.setBackgroundColor(lightGreyBackground);
            }
        }

        @Override public void
        onTransitionEnd(Transition transition) {
            Timber.w("Details enter transition end");
            if (enteringDetails) {
                int targetColor = ContextCompat.getColor(DetailedImageActivity.this, R.color.veryDark);
                ColorDrawable newColor = new ColorDrawable(targetColor);
                // Crossfades from the current background (the mid grey set at start) to very dark
                // over 300 ms.
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { contentView.getBackground(), newColor });
                contentView.setBackground(transitionDrawable);
                transitionDrawable.startTransition(300);
            }
            enteringDetails = !enteringDetails;
        }

        @Override public void onTransitionCancel(Transition transition) { }

        @Override public void onTransitionPause(Transition transition) { }

        @Override public void onTransitionResume(Transition transition) { }
    }

    @SuppressLint("InlinedApi") @Override public void
    onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Immersive sticky mode is applied again each time the window gains focus.
        if (hasFocus) {
            // Immersive full-screen mode, laid out behind the system bars
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override public void
    onBackPressed() {
        // The current page's holder sees the back press first; if it returns true, the activity
        // stays open.
        boolean backPressConsumed = viewPagerAdapter.getItem(viewPager.getCurrentItem()).onBackPressed();
        if (!backPressConsumed) {
            finishWithOk();
        }
    }

    private void
    finishWithOk() {
        // The launch intent itself goes back as the result data.
        setResult(Activity.RESULT_OK, getIntent());
        // Only the page it opened on gets the reverse shared-element animation; for example,
        // opened on page 2 and now on page 5 gives a plain finish.
        if (viewPager.getCurrentItem() != startedWithItem) {
            finish();
        } else {
            supportFinishAfterTransition();
        }
    }
}
