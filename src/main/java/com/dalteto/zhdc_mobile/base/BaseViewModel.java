/*
 * Creates its repository through setRepository in the constructor, before subclass field
 * initializers have run, and disposes the repository's subscriptions when the ViewModel is
 * cleared.
 */
package com.dalteto.zhdc_mobile.base;

import android.arch.lifecycle.ViewModel;

public abstract class BaseViewModel<T extends BaseRespository> extends ViewModel {

    protected T mRepository;

    public BaseViewModel() {
        mRepository = setRepository();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        mRepository.unSubscribe();
    }

    protected abstract T setRepository();
}
