/*
 * Downloads a list of files one at a time with OkDownload, sending the user's bearer token, and
 * unpacks any zip archive into the folder it was saved in. pendingUrls holds the URLs still in
 * flight, and each finished or failed download removes its own. When the list empties, the Handler
 * gets message what 1 with the names that succeeded. Each failure also posts what -1 with no
 * payload, and an optional ProgressListener receives download speed and a signal whenever a file
 * ends.
 */
package com.dalteto.zhdc_mobile.download;

import android.os.Handler;
import android.os.Message;

import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.entity.DownLoadFileModel;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.ZipUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 多文件下载器
 */

public class PackageDownloader {
    //监听下载速度
    public interface ProgressListener {
        /**
         * Called when a file finishes or fails, from the download callbacks.
         */
        void onStateChanged();

        /**
         * Receives the current download speed reported by OkDownload progress updates.
         */
        void onSpeedChanged(long value);
    }

    /**
     * Optional; every use checks it for null, so leaving it unset is allowed.
     */
    private ProgressListener progressListener;

    public void setDownloadProgressListener(ProgressListener displayProgress) {
        progressListener = displayProgress;
    }

    /**
     * Each model supplies URL, target folder and file name; held by reference from the caller.
     */
    private List<DownLoadFileModel> models;
    //保存所有添加的URL
    private List<String> pendingUrls = new ArrayList<String>();
    /**
     * Names of files that downloaded (and, for zips, unpacked) successfully; sent as the payload
     * of the finished message.
     */
    private List<String> completedNames;

    /**
     * Receives what 1 on finish and what -1 per error, on the handler's looper thread.
     */
    private Handler handler;

    public PackageDownloader(Handler handler, List<DownLoadFileModel> models) {
        this.handler = handler;
        this.models = models;
        completedNames = new ArrayList<String>();
    }

    /**
     * 下载列表中的所有文件
     * 需要一个 handler 来监听
     */
    public void downloadFiles() {
        //设置任务线程数
        OkDownload.getInstance().getThreadPool().setCorePoolSize(1);

        // A new list is made per run, so a list sent earlier is not changed by later downloads.
        completedNames = new ArrayList<String>();
        // With nothing to download, finished is sent at once with an empty list.
        if (models == null || models.size() == 0) {
            sendFinished();
            return;
        }
        for (int i = 0; i < models.size(); i++) {
            DownLoadFileModel model = models.get(i);
            String url = model.fileUrl;
            // The URL is added before its download starts, so a fast completion cannot empty the
            // list early.
            pendingUrls.add(url);

            // 用于下载的文件名
            String fileName = model.fileName;
            // The path is plain concatenation, so writeToPath must end with a separator; e.g.
            // "/docs/" + "a.zip" gives /docs/a.zip.
            File file = new File(model.writeToPath + fileName);

            if (FileUtils.prepareFile(file)) {
                downloadFile(url, file, fileName);
            } else {
                // A file whose target cannot be prepared is dropped from the pending set and
                // counted as one error.
                pendingUrls.remove(url);
                sendError();
            }
        }
    }

    /**
     * 下载单文件
     */
    private void downloadFile(final String url, final File file, final String fileName) {
        // The token is read once per file when its download is queued.
        String token = "Bearer " + UserBaseInfo.getInstance().getToken();
        // The task is tagged by URL; the same tag is used below to remove it from OkDownload and
        // its database.
        OkDownload.request(url, OkGo.<File>get(url)
                .headers("Authorization", token))
                .fileName(fileName)       //文件名
                .folder(file.getParent()) //保存在文件夹
                .save()
                .register(new DownloadListener(url) {
                    @Override
                    public void onStart(Progress progress) {
                    }

                    @Override
                    public void onProgress(Progress progress) {
                        // Progress is forwarded only as speed; size and fraction are not passed
                        // on.
                        if (progressListener != null) {
                            progressListener.onSpeedChanged(progress.speed);
                        }
                    }

                    @Override
                    public void onError(Progress progress) {

                        LogUtils.logWithTag("file Faile", progress.fileName);

                        // The failure reason is logged only when OkDownload attached an exception.
                        Throwable throwable = progress.exception;
                        if (throwable != null) {
                            BaseRequestDataThreadPool.getInstance().writeLog("DownloadFiles file 失败: " + progress.fileName + "文件大小：" + progress.totalSize + ",throwable:" + throwable.getMessage());
                        }

                        if (progressListener != null) {
                            progressListener.onStateChanged();
                        }

                        // The partial file is deleted so a later run starts from an empty target.
                        file.delete();

                        // The error is posted before the finished check, so the receiver sees this
                        // file's -1 before any final what 1.
                        sendError();
                        pendingUrls.remove(url);
                        if (pendingUrls.size() == 0) {
                            sendFinished();
                        }
                        // Removing the task and its saved record stops OkDownload from resuming
                        // this URL, so a retry starts a new download.
                        OkDownload.getInstance().removeTask(url);
                        DownloadManager.getInstance().delete(url);
                    }

                    @Override
                    public void onFinish(File downloadedFile, Progress progress) {

                        if (progressListener != null) {
                            progressListener.onStateChanged();
                        }

                        LogUtils.logWithTag("SuccessFile", fileName);

                        BaseRequestDataThreadPool.getInstance().writeLog("DownloadFiles file 成功： " + fileName);

                        boolean isOk = false;
                        String filePath = downloadedFile.getPath();
                        // Any name containing ".zip" is treated as an archive and unpacked next to
                        // itself.
                        if (downloadedFile.getName().contains(".zip")) {
                            try {
                                // An IOException leaves isOk false, so the file goes down the
                                // unzip-failure path.
                                isOk = ZipUtils.unzipFile(filePath, downloadedFile.getParent());
                            } catch (IOException e) {
                                LogUtils.log(e.toString());
                                e.printStackTrace();
                            }
                            if (isOk) {
                                LogUtils.log("UnzipSuccess");

                                BaseRequestDataThreadPool.getInstance().writeLog("file 解压成功 " + fileName);

                                // Only after a successful unzip does the file count as completed;
                                // the archive is then deleted and only its contents remain.
                                pendingUrls.remove(url);
                                completedNames.add(fileName);

                                FileUtils.deleteFile(downloadedFile);
                                if (pendingUrls.size() == 0) {
                                    sendFinished();
                                }

                            } else {
                                LogUtils.log("UnzipFaile");
                                BaseRequestDataThreadPool.getInstance().writeLog("file 解压失败 " + fileName);

                                // A failed unzip deletes the archive and reports an error; the
                                // name is not added to completedNames.
                                downloadedFile.delete();

                                sendError();
                                pendingUrls.remove(url);
                                if (pendingUrls.size() == 0) {
                                    sendFinished();
                                }
                            }

                        } else {
                            // Non-archive files count as completed as soon as the download ends.
                            pendingUrls.remove(url);
                            completedNames.add(fileName);
                            if (pendingUrls.size() == 0) {
                                sendFinished();
                            }
                        }
                        // Cleanup runs for every finished file, unzipped or not, so the same URL
                        // can be downloaded again later.
                        OkDownload.getInstance().removeTask(url);
                        DownloadManager.getInstance().delete(url);
                    }

                    @Override
                    public void onRemove(Progress progress) {

                    }
                }).start();

    }

    /**
     * Sends the completedNames list itself as the message payload, not a copy.
     */
    private void sendFinished() {
        Message message = Message.obtain();
        message.what = 1;
        message.obj = completedNames;
        handler.sendMessage(message);
    }

    /**
     * Carries no file details; the receiver learns only that one more file failed.
     */
    private void sendError() {

        Message message = Message.obtain();
        message.what = -1;
        handler.sendMessage(message);
    }


}
