/*
 * Three callbacks, each given the UploadTaskInfo, for upload start, pause and finish.
 */
package com.dalteto.zhdc_mobile.upload;

import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;

public interface UploadStateListener {
    void onUploadStart(UploadTaskInfo taskInfo);

    void onUploadPause(UploadTaskInfo taskInfo);

    void onUploadFinish(UploadTaskInfo taskInfo);
}
