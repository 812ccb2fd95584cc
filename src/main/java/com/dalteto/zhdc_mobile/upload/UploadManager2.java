package com.dalteto.zhdc_mobile.upload;

import android.content.Context;

import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps one UploadManager per task id, so a paused task is resumed on the same object rather than
 * restarted from a new one.
 */
public class UploadManager2 {
    /**
     * 保存上传任务
     */
    private Map<String,UploadManager> tasks = new HashMap<>();

    private Context context;

    public UploadManager2(Context context) {
        this.context = context;
    }

    private static UploadManager2 instance;

    /**
     * The Context from the first call is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static UploadManager2 getInstance(Context context) {
        if (instance == null){
            instance = new UploadManager2(context);
        }
        return instance;
    }

    /**
     * Keys are task ids as stored by startTask; returns null when no task was started for that id.
     */
    public UploadManager getTask(String taskId) {
        return tasks.get(taskId);
    }

    /**
     * Reusing the stored manager means repeated starts for one id never create a second uploader.
     */
    public void startTask(UploadTaskHolder holder) {

        if (getTask(holder.taskInfo.taskId) != null) {
            getTask(holder.taskInfo.taskId).start();
        } else {
            UploadManager task = new UploadManager(context, holder);
            task.start();
            tasks.put(holder.taskInfo.taskId, task);
        }

    }

    public void pauseTask(UploadTaskHolder holder) {
        if (getTask(holder.taskInfo.taskId)!= null) {
            getTask(holder.taskInfo.taskId).pause();
        }
    }

    /**
     * 暂停正在执行的任务，
     */
    public void pauseAll(){

        Iterator iterator = tasks.keySet().iterator();

        while (iterator.hasNext()){
            Object key = iterator.next();
            tasks.get(key).pause();
        }

    }

    /**
     * The task is dropped from the map and paused, so a running upload ends after its current
     * request, and its file is deleted before the database row; if the row delete fails it is only
     * logged, and the file is already gone.
     */
    public void cancelTask(UploadTaskHolder holder) {
        UploadManager task = tasks.remove(holder.taskInfo.taskId);
        if (task != null) {
            task.pause();
        }
        FileUtils.deleteFile(holder.taskInfo.filePath);
        try {
            UploadTaskTableOperation.deleteTaskInfo(holder.taskInfo.taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
