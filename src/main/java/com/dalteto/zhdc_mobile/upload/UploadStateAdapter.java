/*
 * Abstract UploadStateListener base holding one final data object fixed at construction.
 */
package com.dalteto.zhdc_mobile.upload;

public abstract class UploadStateAdapter implements UploadStateListener {
    /**
     * 回调要携带的参数
     */
    public final Object data;

    public UploadStateAdapter(Object data) {
        this.data = data;
    }
}
