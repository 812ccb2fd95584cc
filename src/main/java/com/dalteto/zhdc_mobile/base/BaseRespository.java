/*
 * Holds the view model it serves and a CompositeDisposable that collects every subscription it
 * starts. addSubcribe wraps a source in an Observable, runs the source on an io thread, delivers
 * results on the main thread and registers the Disposable, so unSubscribe can cancel all of them
 * at once.
 */
package com.dalteto.zhdc_mobile.base;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseRespository<T extends BaseViewModel> {

    protected T mViewModel;

    public BaseRespository(T viewModel) {
        this.mViewModel = viewModel;
    }

    private CompositeDisposable mDisposable = new CompositeDisposable();

    protected void addSubscribe(Disposable disposable) {
        mDisposable.add(disposable);
    }

    /**
     * rxjava 解绑
     */
    protected void unSubscribe() {
        // A disposed CompositeDisposable stays disposed and disposes anything added later, so the
        // repository cannot subscribe again after this.
        mDisposable.dispose();
    }

    protected void addSubcribe(ObservableOnSubscribe source, Consumer onNext, Consumer onError) {
        // subscribeOn takes effect wherever it is placed, so the source runs on io while the
        // consumers run on main.
        Disposable subscribe = Observable.create(source)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onNext,onError);
        addSubscribe(subscribe);
    }

    /**
     * With no onError consumer, an error from the source goes to RxJavaPlugins' global error
     * handler.
     */
    protected void addSubcribe(ObservableOnSubscribe source, Consumer onNext) {
        Disposable subscribe = Observable.create(source)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(onNext);
        addSubscribe(subscribe);
    }
}
