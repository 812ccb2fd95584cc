/*
 * Pairs an upload task's state with an optional callback for its progress.
 */
package com.dalteto.zhdc_mobile.upload;

import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;

public class UploadTaskHolder {
    public UploadTaskInfo taskInfo;
    public UploadStateAdapter callback;
}
