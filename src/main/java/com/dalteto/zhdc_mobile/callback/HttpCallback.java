package com.dalteto.zhdc_mobile.callback;

import okhttp3.Response;

/**
 * Both outcomes receive the raw OkHttp Response, so callers read the body themselves; onError
 * receives null when no response came (no network, a timeout or an unknown request type).
 */
public interface HttpCallback {
    void onNext(Response response);

    void onError(Response response);
}
