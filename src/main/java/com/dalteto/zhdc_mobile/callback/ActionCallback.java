/*
 * Two no-argument callbacks: one for confirm, one for cancel.
 */
package com.dalteto.zhdc_mobile.callback;

public interface ActionCallback {
    void onConfirm();

    void onCancel();
}
