package com.dalteto.zhdc_mobile.upload;

import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;

public interface UploadStateListener {
    void onUploadStart(UploadTaskInfo progress);

    void onUploadPause(UploadTaskInfo progress);

    void onUploadFinish(UploadTaskInfo progress);
}
