/*
 * Single callback that passes a network state as a plain int.
 */
package com.dalteto.zhdc_mobile.callback;

public interface NetStateListener {
    void onNetStateChange(int netState);
}
