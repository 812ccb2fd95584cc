/*
 * A started, unbound service that keeps one Uploadloader per task id and drives the loaders from
 * the action strings sent by launchService. START and STOP act on a single task. The ALL actions
 * act only on loaders already in the map. REMOVE stops a task and deletes its file and database
 * row, and ERROR marks its loader as failed and drops it. The map lives only as long as this
 * service instance.
 */
package com.dalteto.zhdc_mobile.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.uploadpicture.Uploadloader;

public class UploadService extends Service {

    /**
     * The extra key under which launchService stores the serialized UploadTaskInfo that
     * onStartCommand reads back.
     */
    private static final String UPLOAD_INFO_TAG = "UploadInfo";

    public static final String ACTION_START     = "ACTION_START";
    public static final String ACTION_STOP      = "ACTION_STOP";
    public static final String ACTION_ALL_START = "ACTION_ALL_START";
    public static final String ACTION_ALL_STOP  = "ACTION_ALL_STOP";
    public static final String ACTION_REMOVE    = "ACTION_REMOVE";
    public static final String ACTION_ERROR     = "ACTION_ERROR";

    /**
     * Sends the action as the intent action to this service. taskInfo may be null for the ALL
     * actions, which do not read it.
     */
    public static void launchService(String action, UploadTaskInfo taskInfo) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(
                BaseApplication.getInstance().getContext(),
                UploadService.class));
        intent.putExtra(UPLOAD_INFO_TAG, taskInfo);
        BaseApplication.getInstance().getContext().startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can reach this method when the system restarts the service. It is passed
        // to the default handling with no action taken.
        if (intent == null || intent.getAction() == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if ((ACTION_START.equals(intent.getAction()))) {
            if (intent.getSerializableExtra(UPLOAD_INFO_TAG) != null) {
                startUploader((UploadTaskInfo) intent.getSerializableExtra(UPLOAD_INFO_TAG));
            }
        } else if ((ACTION_STOP.equals(intent.getAction()))) {
            if (intent.getSerializableExtra(UPLOAD_INFO_TAG) != null) {
                stopUploader((UploadTaskInfo) intent.getSerializableExtra(UPLOAD_INFO_TAG));
            }
        } else if ((ACTION_ALL_START.equals(intent.getAction()))) {
            // Only loaders already created by an earlier START are resumed. Stored tasks without a
            // loader are not started here.
            for (String key : uploadloaders.keySet()) {
                uploadloaders.get(key).start();
            }
        } else if ((ACTION_ALL_STOP.equals(intent.getAction()))) {
            for (String key : uploadloaders.keySet()) {
                uploadloaders.get(key).stop();
            }
        } else if ((ACTION_REMOVE.equals(intent.getAction()))) {
            if (intent.getSerializableExtra(UPLOAD_INFO_TAG) != null) {
                UploadTaskInfo taskInfo = (UploadTaskInfo) intent.getSerializableExtra(UPLOAD_INFO_TAG);
                if (!TextUtils.isEmpty(taskInfo.taskId)) {
                    // A running loader is stopped too, so it does not go on with a deleted file.
                    Uploadloader uploadloader = uploadloaders.remove(taskInfo.taskId);
                    if (uploadloader != null) {
                        uploadloader.stop();
                    }
                }
                // The file and the database row are deleted even when no loader existed or the
                // task id is empty.
                FileUtils.deleteFile(taskInfo.filePath);
                try {
                    UploadTaskTableOperation.deleteTaskInfo(taskInfo.taskId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ((ACTION_ERROR.equals(intent.getAction()))) {
            if (intent.getSerializableExtra(UPLOAD_INFO_TAG) != null) {
                // Unlike REMOVE, this keeps the task's file and database row and only drops the
                // in-memory loader.
                UploadTaskInfo taskInfo = (UploadTaskInfo) intent.getSerializableExtra(UPLOAD_INFO_TAG);
                if (getUploader(taskInfo.taskId) != null) {
                    getUploader(taskInfo.taskId).error();
                }
                if (!TextUtils.isEmpty(taskInfo.taskId)) {
                    uploadloaders.remove(taskInfo.taskId);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Keyed by taskId. A task started with a null id is stored under the null key, which HashMap
     * allows.
     */
    private Map<String, Uploadloader> uploadloaders = new HashMap<>();

    private Uploadloader getUploader(String taskId) {
        return uploadloaders.get(taskId);
    }

    /**
     * A task that already has a loader reuses it. A new loader is put in the map only after
     * start() has been called on it.
     */
    private void startUploader(UploadTaskInfo uploadInfo) {
        if (getUploader(uploadInfo.taskId) != null) {
            getUploader(uploadInfo.taskId).start();
            return;
        }
        Uploadloader uploadloader = new Uploadloader(this, uploadInfo);
        uploadloader.start();
        uploadloaders.put(uploadInfo.taskId, uploadloader);
    }

    /**
     * The loader stays in the map after stopping, so a later START resumes the same object.
     */
    private void stopUploader(UploadTaskInfo uploadInfo) {
        if (getUploader(uploadInfo.taskId) != null) {
            getUploader(uploadInfo.taskId).stop();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}
