package com.dalteto.zhdc_mobile.callback;

import org.json.JSONArray;

/**
 * Result of BitmapAsyc: the processed images as a JSON array, or an error message.
 */
public interface BitmapListener {

    void onSuccess(JSONArray imgArray);

    void onError(String message);
}
