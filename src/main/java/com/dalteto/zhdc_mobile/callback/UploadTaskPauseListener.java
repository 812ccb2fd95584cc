/*
 * Single callback handed the UploadTaskInfo entry to pause.
 */
package com.dalteto.zhdc_mobile.callback;

import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;

public interface UploadTaskPauseListener {
    void onPause(UploadTaskInfo data);
}
