/*
 * Single callback handed the UploadTaskInfo entry to delete.
 */
package com.dalteto.zhdc_mobile.callback;

import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;

public interface UploadTaskDeleteListener {
    void onDelete(UploadTaskInfo data);
}
