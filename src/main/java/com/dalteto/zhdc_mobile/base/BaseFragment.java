/*
 * Base fragment that inflates its layout once and keeps the root view, then binds it with
 * ButterKnife and calls initView on each onCreateView. initData runs later, from
 * onActivityCreated. Rx subscriptions passed to addSubscribe are collected in one
 * CompositeSubscription, which onDestroy unsubscribes.
 */
package com.dalteto.zhdc_mobile.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 公共fragment
 */
public abstract class BaseFragment extends Fragment {
    protected CompositeSubscription mCompositeSubscription;
    public View mRootView;
    public Context mContext;

    protected abstract void initView(View rootView);

    protected abstract void initData();

    protected abstract int setLayout();

    /**
     * Once unsubscribed, the composite stays that way and is not recreated, so any subscription
     * added afterwards is unsubscribed at once.
     */
    protected void unSubscribe() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    protected void addSubscribe(Subscription subscription) {
        if (subscription == null) return;
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing mRootView keeps the same views when the view is recreated, yet bind and initView
        // still run each time. container must be non-null, because its context is used to inflate.
        if (mRootView == null) {
            mRootView = LayoutInflater.from(container.getContext()).inflate(setLayout(), null);
        }
        ButterKnife.bind(this, mRootView);
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        unSubscribe();
        super.onDestroy();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " :";
    }
}
