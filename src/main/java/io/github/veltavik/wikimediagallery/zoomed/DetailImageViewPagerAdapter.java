/*
 * Pages a ViewPager through an ImageListResult, building one DetailedImageViewHolder per page with
 * the supplied builder and callbacks. Live holders are kept by position, added in instantiateItem
 * and removed in destroyItem, so getItem returns null for pages that are not currently
 * instantiated. setPrimaryItem records the shown position and notifies its holder. Each
 * finishUpdate pushes a signal through a relay that waitForImageObservable listens to, so a caller
 * can wait for a page to become primary before waiting on its image.
 */
package io.github.veltavik.wikimediagallery.zoomed;

import android.annotation.TargetApi;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.jakewharton.rxrelay.PublishRelay;

import io.github.veltavik.wikimediagallery.api.ImageListResult;

import rx.Observable;

import timber.log.Timber;

public class DetailImageViewPagerAdapter extends PagerAdapter {
    private final ImageListResult imageListResult;
    private final DetailedImageViewHolder.Builder imageHolderBuilder;
    private final DetailedImageViewHolder.Callbacks callbacks;


    /**
     * Keyed by adapter position and holds only the holders that exist between instantiateItem and
     * destroyItem.
     */
    private SparseArray<DetailedImageViewHolder> activeImageHolders = new SparseArray<>();
    /**
     * The last position passed to setPrimaryItem; it is 0 before the first call.
     */
    private int primaryItemPosition;

    /**
     * A PublishRelay emits only to current subscribers, so a waiter that subscribes after a
     * finishUpdate misses that signal and waits for the next one.
     */
    private PublishRelay<Boolean> finishUpdateRelay = PublishRelay.create();

    public DetailImageViewPagerAdapter(ImageListResult imageListResult, DetailedImageViewHolder.Builder imageHolderBuilder, DetailedImageViewHolder.Callbacks callbacks) {
        this.imageListResult = imageListResult;
        this.imageHolderBuilder = imageHolderBuilder;
        this.callbacks = callbacks;
    }

    @Override
    public int getCount() {
        return imageListResult.numPages();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The holder adds its own view to the container, and the holder itself is the key object
        // that ViewPager later passes to isViewFromObject and destroyItem.
        DetailedImageViewHolder imageHolder = imageHolderBuilder.build(imageListResult.getPage(position), container, callbacks);
        container.addView(imageHolder.getView());

        activeImageHolders.put(position, imageHolder);
        Timber.v("Map size: %d", activeImageHolders.size());

        return imageHolder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        DetailedImageViewHolder holder = (DetailedImageViewHolder) object;

        container.removeView(holder.getView());
        // The view leaves the container before the holder is destroyed, and the map entry is then
        // dropped so getItem stops returning this holder.
        holder.destroy();

        activeImageHolders.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((DetailedImageViewHolder) object).getView() == view;
    }

    public DetailedImageViewHolder getItem(int position) {
        return activeImageHolders.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        primaryItemPosition = position;

        // The lookup expects instantiateItem to have stored a holder for this position; if none
        // exists, getItem returns null and the next call fails.
        DetailedImageViewHolder primaryViewHolder = getItem(primaryItemPosition);
        primaryViewHolder.onShowingAsPrimary();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);

        finishUpdateRelay.call(Boolean.TRUE);
    }

    @TargetApi(21)
    public Observable<Boolean> waitForImageObservable(int position, String transitionName) {

        // Each finishUpdate signal is checked against the requested position. If that position is
        // currently primary, the result switches to the holder's own image wait for the transition
        // name; otherwise it emits false. Because first() takes the first value overall, waiting
        // on position 3 while the next update leaves page 2 primary yields false rather than a
        // later match.
        return finishUpdateRelay.flatMap(finishedUpdate -> {
            if (finishedUpdate && primaryItemPosition == position) {
                DetailedImageViewHolder detailedImageViewHolder = getItem(position);

                return detailedImageViewHolder.waitForImageObservable(transitionName);
            }

            return Observable.just(false);
        }).first();

    }
}
