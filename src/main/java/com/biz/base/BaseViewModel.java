/*
 * Runs Rx requests for a view model and keeps each subscription in one CompositeDisposable.
 * onDestroy clears it, and onCleared does the same when the view model is dropped.
 */
package com.biz.base;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.biz.util.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BaseViewModel extends AndroidViewModel {
    protected final CompositeDisposable mDisposables = new CompositeDisposable();

    public BaseViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Errors are only logged.
     */
    public <T> void submitRequest(Observable<T> observable, Consumer<T> onNext) {
        // The default error handler passes the throwable to LogUtil.print, and the completion
        // action does nothing.
        submitRequest(observable, onNext, LogUtil::print, () -> {
        });
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread until onDestroy.
     */
    public <T> void submitRequest(Observable<T> observable, Consumer<T> onNext, Consumer<Throwable> onError, Action onComplete) {
        // Subscription starts now; the work runs on the io scheduler and the callbacks on the main
        // thread.
        mDisposables.add(observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, onError, onComplete));
    }

    /**
     * Cancels the running requests; later requests still run.
     */
    public void onDestroy() {
        // clear disposes the current subscriptions but leaves the container open, unlike dispose.
        mDisposables.clear();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        onDestroy();
    }
}
