package com.dalteto.zhdc_mobile.callback;

/**
 * What a model asks of its screen: loading and error display, and string resources.
 */
public interface BaseViewListener {

    void onShowloading(String msg);

    void onShowError(String msg);

    String getStringRes(int id);
}
