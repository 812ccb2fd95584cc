/*
 * Turns upload results into UI updates and follow-up service calls. Uploadloader's worker posts
 * one Message per request, with an UploadTaskInfo in obj and a result code in what. The handler
 * answers with the local broadcasts refresh_uploading_list and uploading_complete, saves error
 * state through UploadTaskTableOperation, and relaunches UploadService to retry or remove a task.
 * The no-argument Handler constructor binds it to the looper of the thread that creates it.
 */
package org.apache.cordova.uploadpicture;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.service.UploadService;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import java.io.File;

public class TaskHandler extends Handler {
    /**
     * Codes for Message.what. handleMessage has cases for six of them, so START, JSON_ERROR,
     * TOKEN_INVAIL, PACKAGE_PARSE_SUCCESS and PARSE_ERROR reach only super.handleMessage.
     */
    public static final int START = 1;

    public static final int STOP = 2;

    public static final int FINISHED = 3;

    public static final int JSON_ERROR = 4;

    public static final int TOKEN_INVAIL = 5;

    public static final int IO_ERROR = 6;

    public static final int BLOCK_SUCCESS = 7;

    public static final int BLOCK_RELOAD_BLOCK = 8;

    public static final int BLOCK_RELOAD_TASK = 9;

    public static final int PACKAGE_PARSE_SUCCESS = 10;

    public static final int PARSE_ERROR = 11;

    private Context context;

    public TaskHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // For every code, obj must be an UploadTaskInfo or null, or this cast throws
        // ClassCastException before the switch runs.
        UploadTaskInfo info = (UploadTaskInfo) msg.obj;
        switch (msg.what) {
            /**
             * 终止
             **/
            case STOP:
                // Only refreshes the row, because the worker saved status Pause before posting
                // STOP.
                LogUtils.info("STOP");
                //更新界面
                Intent intent = new Intent("refresh_uploading_list");
                intent.putExtra("taskInfo", info);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;

            /** 上传完成 **/
            case FINISHED:
                // Sends the row refresh, then uploading_complete with isSuccess true and a
                // fileName built from the task id (task a1 gives a1.zip). It then asks
                // UploadService to remove the task.
                BaseRequestDataThreadPool.getInstance().writeLog("上传任务完成: " + info.taskId);
                LogUtils.info("FINISHED");
                //更新界面

                intent = new Intent("refresh_uploading_list");
                intent.putExtra("taskInfo", info);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                Intent intentUploading = new Intent("uploading_complete");
                intentUploading.putExtra("isSuccess", true);
                intentUploading.putExtra("fileName", info.taskId + ".zip");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentUploading);
                UploadService.launchService(UploadService.ACTION_REMOVE, info);
                break;
            case IO_ERROR:
                // Zeroing finished and blockSize makes a later start resend from byte 0 and lets
                // TaskThread recompute the block count. The failure broadcast has no fileName
                // extra.
                BaseRequestDataThreadPool.getInstance().writeLog("上传任务 IO_ERROR: " + info.taskId);
                LogUtils.info("ERROR");
                info.finished = 0;
                info.speed = 0;
                info.blockSize = 0;
                info.status = "Error";
                UploadTaskTableOperation.updateTaskInfo(info);
                //更新界面
                intent = new Intent("refresh_uploading_list");
                intent.putExtra("taskInfo", info);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                Intent intentUC = new Intent("uploading_complete");
                intentUC.putExtra("isSuccess", false);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentUC);
                break;
            case BLOCK_SUCCESS:
                LogUtils.info("Block_success");
                //更新界面
                intent = new Intent("refresh_uploading_list");
                intent.putExtra("taskInfo", info);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                break;
            case BLOCK_RELOAD_BLOCK:
                // Progress is left as it is, so the restart resends from taskInfo.finished, the
                // offset after the last accepted chunk.
                startServer(info);
                break;
            case BLOCK_RELOAD_TASK:
                // Zeroing finished restarts the whole file from byte 0. blockSize is kept because
                // it depends only on the file size.
                info.finished = 0;
                info.speed = 0;
                startServer(info);
                break;
        }
        super.handleMessage(msg);
    }

    /**
     * 任务删除zip
     */
    private synchronized void deleteZip(String fileName) {

        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 发送到任务管理更新ui界面，并且删除zip文件
     */
    private void sendToTaskManagerAndDeleteZipAndCallback(String intentFilter, UploadTaskInfo taskInfo, boolean isSuccess) {
        //更新界面
        Intent intent = new Intent(intentFilter);
        // Uses the global context.sendBroadcast and the key TaskInfo, unlike handleMessage, which
        // uses LocalBroadcastManager and the key taskInfo.
        intent.putExtra("TaskInfo", taskInfo);
        context.sendBroadcast(intent);
        deleteZip(taskInfo.filePath);
    }


    private void updateListRefresh(UploadTaskInfo info) {
    }

    // 启动服务
    private void startServer(UploadTaskInfo taskInfo) {
        Log.e("startServer", "start");
        UploadService.launchService(UploadService.ACTION_START, taskInfo);
    }
}
