/*
 * Receives upload progress messages on the main thread and turns each one into callbacks,
 * broadcasts and task bookkeeping. The what code picks the branch. STOP and BLOCK_SUCCESS both
 * call onUploadStart. FINISHED calls onUploadFinish, broadcasts success and then cancels the task
 * through UploadManager2. IO_ERROR zeroes the task's progress, stores it as "Error", calls
 * onUploadPause and broadcasts failure. Callbacks are posted back to this handler, so they run
 * after handleMessage returns.
 */
package com.dalteto.zhdc_mobile.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import org.apache.cordova.uploadpicture.TaskHandler;

public class UploadHandler extends Handler {

    /**
     * Used on each message to reach LocalBroadcastManager and UploadManager2.
     */
    private Context context;

    public UploadHandler(Context context) {
        // 在线程池中创建，回调要更新界面：绑定主线程的 Looper
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {

        // The cast comes before the switch, so any message whose obj is not an UploadTaskHolder
        // throws, even when its what value is unhandled.
        final UploadTaskHolder holder = (UploadTaskHolder) msg.obj;

        UploadManager2 uploadManager = UploadManager2.getInstance(context);
        switch(msg.what) {
            // 上传停止（暂停或出错）
            case TaskHandler.STOP:

                if (holder.callback!=null) {
                    // post queues the callback behind the current message, so it runs only after
                    // this whole branch has finished.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            holder.callback.onUploadStart(holder.taskInfo);
                        }
                    });
                }

                break;
            // 上传完成
            case TaskHandler.FINISHED:

                BaseRequestDataThreadPool.getInstance().writeLog("上传任务完成: "+holder.taskInfo.taskId);
                LogUtils.log("FINISHED");

                if (holder.callback!=null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            holder.callback.onUploadFinish(holder.taskInfo);
                        }
                    });
                }

                //上传完成，发广播
                Intent uploadingCompleteIntent = new Intent("uploading_complete");
                uploadingCompleteIntent.putExtra("isSuccess",true);
                // The file name is built from the task id, so task id 42 is reported as "42.zip".
                uploadingCompleteIntent.putExtra("fileName",holder.taskInfo.taskId+".zip");
                LocalBroadcastManager.getInstance(context).sendBroadcast(uploadingCompleteIntent);


                // This removes and pauses the task and deletes its file and database row. The
                // callback posted above runs later, but it still gets the same taskInfo object.
                uploadManager.cancelTask(holder);
                break;
            // IO错误
            case TaskHandler.IO_ERROR:

                BaseRequestDataThreadPool.getInstance().writeLog("上传任务 IO_ERROR: "+holder.taskInfo.taskId);

                LogUtils.log("ERROR");

                    // The file and the row are kept here, unlike in FINISHED; only the progress is
                    // reset and the status is saved.
                    holder.taskInfo.finished = 0;
                    holder.taskInfo.speed = 0;
                    holder.taskInfo.blockSize = 0;
                    holder.taskInfo.status = "Error";
                    UploadTaskTableOperation.updateTaskInfo(holder.taskInfo);

                    if (holder.callback!=null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                holder.callback.onUploadPause(holder.taskInfo);
                            }
                        });
                    }

                    //上传失败，发广播
                    Intent uploadingFailedIntent = new Intent("uploading_complete");
                    uploadingFailedIntent.putExtra("isSuccess",false);
                    // Only isSuccess=false is sent; no fileName extra is added.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(uploadingFailedIntent);

                break;
            // 分块上传成功
            case TaskHandler.BLOCK_SUCCESS:LogUtils.log("Block_success");
                if (holder.callback!=null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A finished block is reported through onUploadStart, the same call
                            // used for STOP.
                            holder.callback.onUploadStart(holder.taskInfo);
                        }
                    });
                }
                break;
            default:
                break;
        }
        // The base Handler method is called for every message, handled or not.
        super.handleMessage(msg);
    }
}
