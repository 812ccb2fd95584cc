// Stand-in for KeepLive's work callbacks (com.xuexiang.keeplive.config.KeepLiveService).
package com.xuexiang.keeplive.config;

public interface KeepLiveService {

    /** The keep-alive work has started. */
    void onWorking();

    /** The keep-alive work has stopped. */
    void onStop();
}
