/*
 * Base presenter that ties an RxJava Observable to a Mosby LCE view, holding one subscription at a
 * time in the subscriber field. subscribe() replaces that subscription, and onCompleted, onError
 * and detachView release it. Every callback checks isViewAttached(), so results that arrive while
 * no view is attached are dropped, not shown later.
 */
package io.github.veltavik.wikimediagallery.mvp;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.lce.MvpLceView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs one observable at a time off the main thread and shows its result in the LCE view:
 * loading first, then each item through setData, then content, or the error when it fails.
 */
public class MvpLceRxPresenter<V extends MvpLceView<M>, M> extends MvpBasePresenter<V> {

    protected Subscriber<M> subscriber;

    protected void unsubscribe() {
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        subscriber = null;
    }

    public void subscribe(Observable<M> observable, final boolean pullToRefresh) {
        if (isViewAttached()) {
            getView().showLoading(pullToRefresh);
        }
        // Cancelling the previous subscription first means its onNext, onCompleted or onError
        // never reach the view once the new request has started.
        unsubscribe();

        subscriber = new Subscriber<M>() {
            @Override
            public void onCompleted() {
                MvpLceRxPresenter.this.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                MvpLceRxPresenter.this.onError(e, pullToRefresh);
            }

            @Override
            public void onNext(M data) {
                MvpLceRxPresenter.this.onNext(data);
            }
        };

        // The work runs on the io scheduler, while every callback arrives on the Android main
        // thread, where the view can be touched.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    protected void onCompleted() {
        if (isViewAttached()) {
            getView().showContent();
        }
        // Clears the field once the stream ends, so a later subscribe() or detachView() has
        // nothing left to cancel.
        unsubscribe();
    }

    protected void onError(Throwable e, boolean pullToRefresh) {
        if (isViewAttached()) {
            getView().showError(e, pullToRefresh);
        }
        unsubscribe();
    }

    protected void onNext(M data) {
        if (isViewAttached()) {
            getView().setData(data);
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // A retained presenter keeps its request running across the detach, but its callbacks only
        // reach a view that is attached when they arrive.
        if (!retainInstance) {
            unsubscribe();
        }
    }
}
