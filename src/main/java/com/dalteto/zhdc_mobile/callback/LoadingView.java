/*
 * Two no-argument calls: one shows a loading indicator, one closes it.
 */
package com.dalteto.zhdc_mobile.callback;

public interface LoadingView {
    void showLoading();

    void closeLoading();
}
