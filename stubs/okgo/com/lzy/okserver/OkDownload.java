// Stand-in for OkServer's download manager (com.lzy.okserver.OkDownload): the registry of
// download tasks by tag, their default folder and the thread pool they run on.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.download.DownloadThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private String mFolder;
    private final DownloadThreadPool mThreadPool = new DownloadThreadPool();
    private final Map<String, DownloadTask> mTaskMap = new LinkedHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task with this tag, made for the request when there is none yet. */
    public static DownloadTask request(String tag, GetRequest<java.io.File> request) {
        synchronized (INSTANCE) {
            DownloadTask task = INSTANCE.mTaskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                INSTANCE.mTaskMap.put(tag, task);
            }
            return task;
        }
    }

    /** The tasks of saved records: the registered task for a tag, else one made from the record. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        synchronized (INSTANCE) {
            for (Progress progress : progressList) {
                DownloadTask task = INSTANCE.mTaskMap.get(progress.tag);
                if (task == null) {
                    task = new DownloadTask(progress);
                    INSTANCE.mTaskMap.put(progress.tag, task);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    public OkDownload setFolder(String folder) {
        mFolder = folder;
        return this;
    }

    /** The folder set, else "download/" on the external storage. */
    public String getFolder() {
        if (mFolder == null) {
            return Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;
        }
        return mFolder;
    }

    public DownloadThreadPool getThreadPool() {
        return mThreadPool;
    }

    public synchronized DownloadTask getTask(String tag) {
        return mTaskMap.get(tag);
    }

    /** Only drops the task from the registry; a running download goes on. */
    public synchronized DownloadTask removeTask(String tag) {
        return mTaskMap.remove(tag);
    }

    /** Stops and removes every task with its record, and its file when isDeleteFile. */
    public void removeAll(boolean isDeleteFile) {
        List<DownloadTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<>(mTaskMap.values());
        }
        for (DownloadTask task : tasks) {
            task.remove(isDeleteFile);
        }
    }
}
