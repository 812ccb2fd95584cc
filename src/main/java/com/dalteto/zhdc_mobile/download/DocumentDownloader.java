/*
 * Downloads each listed document to its own target path through the shared request thread pool and
 * reports every file separately to a Handler. For each model it prepares the target file, then
 * either starts the download or reports failure at once. Success posts message what 2 and failure
 * what -2, both with the file path as obj. No message marks the end of the whole batch, so the
 * receiver has to count results itself.
 */
package com.dalteto.zhdc_mobile.download;

import android.os.Handler;
import android.os.Message;

import com.dalteto.zhdc_mobile.callback.JsonResultListener;
import com.dalteto.zhdc_mobile.entity.DownLoadFileModel;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Desc: 单文件下载器
 */

public class DocumentDownloader {

    private List<DownLoadFileModel> models;
    private List<String> pendingFiles;
    //保存所有添加的URL
    private List<String> addedUrls = new ArrayList<String>();

    /**
     * Receives one message per file; messages run on the thread of this handler's looper.
     */
    private Handler handler;
    private Thread workerThread = null;

    /**
     * The model list is held by reference, so changes the caller makes before downloadFiles are
     * seen.
     */
    public DocumentDownloader(Handler handler, List<DownLoadFileModel> models) {
        this.handler = handler;
        this.models = models;
        pendingFiles = new ArrayList<String>();
    }

    /**
     * Each model gets exactly one outcome message, success or failure, unless the download
     * callback never fires.
     */
    public void downloadFiles() {
        pendingFiles = new ArrayList<String>();

        for (int i = 0; i < models.size(); i++) {
            DownLoadFileModel model = models.get(i);
            addedUrls.add(model.fileUrl);

            String url = model.fileUrl;

            String fileName = model.fileName;

            // writeToPath is the full file path here, file name included.
            File file = new File(model.writeToPath);
            // When preparing the target fails, no request is made and failure is reported right
            // away with that path.
            if (FileUtils.prepareFile(file)) {
                downloadFile(url, file);
            } else {
                sendFailure(model.writeToPath);
            }
        }
    }

    private void downloadFile(final String url, File file) {
        LogUtils.log(url);
        // The result callback may run on a pool thread; posting through the handler moves the
        // outcome to the handler's thread.
        BaseRequestDataThreadPool.getInstance().downloadDocumentFunc(url, file, new JsonResultListener() {
            @Override
            public void onResult(boolean isSuccess, JSONObject resultObj) {

                if (isSuccess) {
                    sendSuccess(file.getPath());
                } else {
                    sendFailure(file.getPath());
                }
            }
        });
    }


    /**
     * Posts what 2 with the saved file's path; Message.obtain reuses pooled message objects.
     */
    private void sendSuccess(String filePath) {
        Message message = Message.obtain();
        message.what = 2;
        message.obj = filePath;
        handler.sendMessage(message);

        // Stops and clears a worker thread if one was set, after the message has been posted.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
    }

    /**
     * Posts what -2 with the target path so the receiver can tell which file failed.
     */
    private void sendFailure(String filePath) {
        Message message = Message.obtain();
        message.what = -2;
        message.obj = filePath;
        handler.sendMessage(message);

        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
    }



}
