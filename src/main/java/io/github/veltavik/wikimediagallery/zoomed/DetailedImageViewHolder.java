/*
 * Builds and runs one zoomable image page of the detail screen. The constructor inflates the
 * layout, binds views, fills the toolbar and starts a Picasso thumbnail load into a subsampling
 * scale view. Zooming into or double-tapping the thumbnail starts a single full-size download
 * through FullSizeImageDownloader. The cached file it returns then replaces the thumbnail, keeping
 * the visible zoom and centre. After each finger lift the info toolbar fades in or out depending
 * on zoom. Callers get instances from Builder, call onShowingAsPrimary when the page becomes
 * current, and call destroy when done.
 */
package io.github.veltavik.wikimediagallery.zoomed;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.github.veltavik.wikimediagallery.R;
import io.github.veltavik.wikimediagallery.api.ImageListResult;

import javax.inject.Inject;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

public class DetailedImageViewHolder {

    private final Callbacks callbacks;
    private final Picasso picasso;
    private final FullSizeImageDownloader fullSizeImageDownloader;

    private ImageListResult.Page page;
    private ViewGroup viewGroup;
    private GestureDetector gestureDetector;
    /**
     * Starts already unsubscribed, so loadFullSizeImage accepts the first request and destroy can
     * unsubscribe without a null check.
     */
    private Subscription fullSizeSubscription = Subscriptions.unsubscribed();
    /**
     * Set once the full-size image is ready; after that the delayed 2x clamp no longer applies.
     */
    private boolean fullImageLoaded;
    /**
     * The most recently posted clamp, kept so it can be removed from the view's queue.
     */
    private Runnable unZoomRunnable;
    /**
     * Kept so destroy can cancel the same Picasso request that loadThumb started.
     */
    private Target imageTarget;
    /**
     * Emits true when the thumbnail loads and false when it fails; being a BehaviorRelay, it
     * replays the last value to a subscriber that arrives after the load finished.
     */
    private BehaviorRelay<Boolean> imageLoadRelay = BehaviorRelay.create();

    @Bind(R.id.full_page_image)
    SubsamplingScaleImageView fullPageImage;
    @Bind(R.id.image_progress)
    View progressBar;
    @Bind(R.id.info_bar)
    Toolbar titleBar;

    /**
     * The thumbnail source is reused as the preview while the full-size file decodes.
     */
    private ImageSource thumbImageSource;

    private DetailedImageViewHolder(
            Callbacks callbacks,
            Picasso picasso, FullSizeImageDownloader fullSizeImageDownloader,
            ViewGroup parent,
            ImageListResult.Page page) {

        this.callbacks = callbacks;
        this.picasso = picasso;
        this.fullSizeImageDownloader = fullSizeImageDownloader;
        this.page = page;

        // Inflated without attaching; the caller adds the view from getView to its container.
        viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_group_detail_image,
                parent,
                false);
        // Binding has to precede setupTitleBar and loadThumb, which both use the bound views.
        ButterKnife.bind(this, viewGroup);

        setupTitleBar();
        loadThumb();

        // This detector is only fed events by ThumbViewOnTouchListener, so double taps matter only
        // at the thumbnail stage.
        gestureDetector = new GestureDetector(parent.getContext(), new GestureListener());
    }

    public View getView() {
        return viewGroup;
    }

    /**
     * Cancels pending work and listeners before recycling the image and unbinding, so no late
     * callback touches a recycled or null view. Afterwards getView returns null.
     */
    public void destroy() {
        Timber.v("Destroy");
        cancelUnzoomRunnable();
        fullPageImage.setOnImageEventListener(null);
        picasso.cancelRequest(imageTarget);

        fullSizeSubscription.unsubscribe();
        fullPageImage.recycle();
        ButterKnife.unbind(this);
        viewGroup = null;
    }

    public boolean onBackPressed() {
        boolean animatedZoomOut = false;
        // The image counts as zoomed at 1% or more above minimum scale, e.g. min 0.5 gives a 0.505
        // threshold. Slight float drift at minimum scale therefore does not swallow back.
        if(fullPageImage.getScale() >= fullPageImage.getMinScale() * 1.01f) {
            fullPageImage.animateScale(fullPageImage.getMinScale()).withDuration(150).start();
            animatedZoomOut = true;
        }
        // true tells the caller that this back press was used up by the zoom-out.
        return animatedZoomOut;
    }

    /**
     * setTransitionName exists only from API 21. The returned relay lets a shared-element
     * transition wait for the thumbnail result.
     */
    @TargetApi(21)
    public BehaviorRelay<Boolean> waitForImageObservable(String transitionName) {
        fullPageImage.setTransitionName(transitionName);
        return imageLoadRelay;
    }

    private void onInfoButtonClick() {
        callbacks.onInfoButtonClick(page.getDescriptionUrl());
    }

    private void setupTitleBar() {
        titleBar.inflateMenu(R.menu.menu_details);
        // Only info_item is handled here; any other item returns false.
        titleBar.setOnMenuItemClickListener(item -> {
            boolean handled;
            switch (item.getItemId()) {
                case R.id.info_item:
                    onInfoButtonClick();
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        });
        titleBar.setTitle(page.getTitle());
    }

    /**
     * Relies on setupTitleBar having inflated menu_details, and casts the share item's action
     * provider to ShareActionProvider.
     */
    void onShowingAsPrimary() {
        final MenuItem shareItem = titleBar.getMenu().findItem(R.id.menu_item_share);
        final ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        shareActionProvider.setShareIntent(createShareIntent());
    }

    /**
     * Shares the page title as subject and its URL as plain text.
     */
    private Intent createShareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, page.getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, page.getUrl());
        sendIntent.setType("text/plain");
        return sendIntent;
    }

    private void loadThumb() {
        fullPageImage.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        fullPageImage.setOnImageEventListener(new LoggingImageEventListener());

        final String imageUrl = page.getThumbUrl();
        // Picasso calls onPrepareLoad first, then onBitmapLoaded or onBitmapFailed.
        imageTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                hideProgress();
                imageLoadRelay.call(true);
                // cachedBitmap tells the view it does not own this bitmap, so the view will not
                // recycle it.
                thumbImageSource = ImageSource.cachedBitmap(bitmap);
                fullPageImage.setImage(thumbImageSource);
                fullPageImage.setDoubleTapZoomDpi(240);
                // The touch listener is installed only after a successful thumbnail load. A failed
                // thumbnail therefore leaves no path that starts the full-size download.
                fullPageImage.setOnTouchListener(new ThumbViewOnTouchListener());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Timber.e("Could not load %s", imageUrl);
                imageLoadRelay.call(false);
                hideProgress();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                showProgress();
            }
        };
        picasso.load(imageUrl).into(imageTarget);
    }

    /**
     * removeCallbacks on a runnable that already ran or was removed does nothing, so calling this
     * repeatedly is fine.
     */
    private void cancelUnzoomRunnable() {
        if (unZoomRunnable != null) {
            fullPageImage.removeCallbacks(unZoomRunnable);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            loadFullSizeImage();
            return false;
        }
    }

    private void loadFullSizeImage() {
        // A download starts only when none is active, so repeated taps do not start parallel
        // downloads. Rx unsubscribes a subscriber after completion or error, which allows a later
        // retry.
        if (fullSizeSubscription.isUnsubscribed()) {
            fullSizeSubscription = fullSizeImageDownloader.downloadImageObservable(page.getUrl())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Timber.e(e, "onFailure");
                            hideProgress();
                        }

                        @Override
                        public void onNext(String imageCachePath) {
                            setFullSizedBitmap(imageCachePath);
                        }

                        @Override
                        public void onStart() {
                            // onStart runs at subscription time, before any download work, so
                            // progress shows immediately.
                            showProgress();
                        }
                    });
        }
    }

    private void setFullSizedBitmap(String imageCachePath) {
        // The downloader emits a local file path, which is turned into a file URI.
        final ImageSource imageSource = ImageSource.uri("file://" + imageCachePath);
        // Zoom and centre are captured in thumbnail coordinates before the source changes;
        // updateScaleForFullSize converts them once the full image is ready.
        final float thumbScale = fullPageImage.getScale();
        final PointF thumbCenter = fullPageImage.getCenter();

        int imageWidth = page.getWidth();
        int imageHeight = page.getHeight();
        // The full dimensions let the view use the thumbnail as a preview in the setImage call
        // below.
        imageSource.dimensions(imageWidth, imageHeight);
        fullPageImage.setOnImageEventListener(new LoggingImageEventListener() {
            @Override
            public void onImageLoadError(Exception e) {
                super.onImageLoadError(e);
                Toast.makeText(viewGroup.getContext(), "Error loading full size image", Toast.LENGTH_LONG)
                        .show();
                hideProgress();
            }

            @Override
            public void onReady() {
                super.onReady();
                fullImageLoaded = true;
                hideProgress();
                updateScaleForFullSize(thumbScale, thumbCenter);
            }
        });

        // When the image view leaves the window, the cached file is unlocked in the downloader.
        fullPageImage.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Timber.v("Full page image attached");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                fullSizeImageDownloader.unlock(imageCachePath);
                Timber.v("Full page image detached");
            }
        });

        // Replacing the thumbnail listener stops the gesture detector and the 2x clamp from acting
        // on the full image.
        fullPageImage.setOnTouchListener(new ImageInfoHidingTouchListener());

        fullPageImage.setImage(imageSource, thumbImageSource);
        // Drops any pending clamp so it cannot shrink the full-size zoom.
        cancelUnzoomRunnable();
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Maps the thumbnail zoom onto the full image. For example, with a thumbnail 800 px wide and
     * an image 3200 px wide the ratio is 4. A thumb scale of 2.0 then becomes 0.5, and a centre of
     * (100, 50) becomes (400, 200), so the same region stays on screen.
     */
    private void updateScaleForFullSize(float thumbScale, PointF thumbCenter) {
        fullPageImage.setMinimumDpi(120);
        int thumbWidth = page.getThumbWidth();
        int imageWidth = page.getWidth();
        float widthToThumbRatio = (float)imageWidth / (float)thumbWidth;
        PointF newCenter = fullPageImage.getCenter();
        // getCenter can return null before the view is ready; in that case the view's current
        // centre is kept.
        if(thumbCenter != null) {
            newCenter = new PointF(
                    widthToThumbRatio * thumbCenter.x,
                    widthToThumbRatio * thumbCenter.y);
        }
        fullPageImage.setScaleAndCenter(thumbScale / widthToThumbRatio, newCenter);
    }

    /**
     * Logs every image event; subclasses override only the events they act on and call super to
     * keep the log line.
     */
    private static class LoggingImageEventListener implements SubsamplingScaleImageView.OnImageEventListener {
        @Override
        public void onReady() {
            Timber.v("onReady");
        }

        @Override
        public void onImageLoaded() {
            Timber.v("onImageLoaded");
        }

        @Override
        public void onPreviewLoadError(Exception e) {
            Timber.v("onPreviewLoadError");
        }

        @Override
        public void onImageLoadError(Exception e) {
            Timber.v("onImageLoadError");
        }

        @Override
        public void onTileLoadError(Exception e) {
            Timber.v("onTileLoadError");
        }
    }

    private class ImageInfoHidingTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on finger lift. A scale at most 10% above minimum, e.g. 0.55 for a minimum
            // of 0.5, shows the toolbar; anything higher hides it. Returning false lets the view
            // still handle the event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (fullPageImage.getScale() <= 1.1f * fullPageImage.getMinScale()) {
                    showInfo();
                } else {
                    hideInfo();
                }
            }
            return false;
        }
    }

    class ThumbViewOnTouchListener extends ImageInfoHidingTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = true;
            // super always returns false, so the gesture detector always sees the event. This
            // branch runs unless the detector reports it consumed.
            if (!super.onTouch(v, event) && !gestureDetector.onTouchEvent(event)) {
                // Uses an absolute 1.1 scale, not one relative to the minimum; a lift past it
                // requests the full-size image.
                if (fullPageImage.getScale() > 1.1f && event.getAction() == MotionEvent.ACTION_UP) {
                    loadFullSizeImage();
                }
                // Each event past 2x reposts the clamp, so it fires 75 ms after the last such
                // event.
                if (fullPageImage.getScale() > 2) {
                    cancelUnzoomRunnable();
                    // Until the full size image is loaded, the thumbnail is not zoomed in past 2x
                    unZoomRunnable = () -> {
                        if (!fullImageLoaded && fullPageImage.getScale() > 2) {
                            fullPageImage.animateScale(2).withDuration(150).start();
                        }
                    };
                    fullPageImage.postDelayed(unZoomRunnable, 75);
                }
                // false passes the touch on to the image view's own pan and zoom handling.
                handled = false;
            }

            return handled;
        }
    }

    /**
     * Records the target of the last fade, so repeated touches in the same zoom state do not
     * restart the animation.
     */
    private enum InfoBarState {
        HIDING,
        SHOWING
    }

    private InfoBarState infoBarState = InfoBarState.SHOWING;

    private void hideInfo() {
        if (infoBarState != InfoBarState.HIDING) {
            infoBarState = InfoBarState.HIDING;

            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            // fillAfter keeps the toolbar at the final alpha once the animation ends.
            animation.setFillAfter(true);

            // Clearing first replaces any fade still running with the new one.
            titleBar.clearAnimation();
            titleBar.setAnimation(animation);
            titleBar.animate();
        }
    }

    private void showInfo() {
        if (infoBarState != InfoBarState.SHOWING) {
            infoBarState = InfoBarState.SHOWING;
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            animation.setFillAfter(true);

            titleBar.clearAnimation();
            titleBar.setAnimation(animation);
            titleBar.animate();
        }
    }

    /**
     * Holds the injected Picasso and downloader. build creates one holder per page, and each
     * holder inflates its own view using the given parent's context.
     */
    public static class Builder {

        private final Picasso picasso;
        private final FullSizeImageDownloader fullSizeImageDownloader;

        @Inject
        public Builder(Picasso picasso, FullSizeImageDownloader fullSizeImageDownloader) {
            this.picasso = picasso;
            this.fullSizeImageDownloader = fullSizeImageDownloader;
        }

        public DetailedImageViewHolder build(ImageListResult.Page imagePage, ViewGroup parent, Callbacks callbacks) {
            return new DetailedImageViewHolder(
                    callbacks,
                    picasso,
                    fullSizeImageDownloader,
                    parent,
                    imagePage);
        }
    }


    /**
     * Receives the page's description URL when the toolbar's info item is tapped.
     */
    public interface Callbacks {
        void onInfoButtonClick(String pageDescriptionUrl);
    }
}
