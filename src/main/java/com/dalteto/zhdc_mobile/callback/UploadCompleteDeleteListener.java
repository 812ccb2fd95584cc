/*
 * Single callback handed the UploadCompleteTaskInfo entry to delete.
 */
package com.dalteto.zhdc_mobile.callback;

import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;

public interface UploadCompleteDeleteListener {
    void onDelete(UploadCompleteTaskInfo data);
}
