/*
 * Reports one result as a success flag plus a JSONObject payload.
 */
package com.dalteto.zhdc_mobile.callback;

import org.json.JSONObject;

public interface JsonResultListener {
    void onResult(boolean success, JSONObject data);
}
