// Stand-in for OkServer's download task (com.lzy.okserver.download.DownloadTask): downloads its
// request with a plain HTTP GET into folder/fileName (resuming with a Range request when part of
// the file is there) and reports its Progress to the registered listeners on the main thread.
package com.lzy.okserver.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    /** Shortest time between two onProgress reports while loading. */
    private static final long REFRESH_TIME = 300;

    public Progress progress;
    // 按注册顺序回调；同一 tag 的监听器替换旧的
    private final Map<String, DownloadListener> mListeners = Collections.synchronizedMap(new LinkedHashMap<>());
    private Future<?> mFuture;

    public DownloadTask(String tag, GetRequest<File> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = OkDownload.getInstance().getFolder();
        progress.request = request;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    /** Saves the record in DownloadManager. */
    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            mListeners.put(listener.tag.toString(), listener);
        }
        return this;
    }

    /**
     * Queues the download. A task already waiting or loading is left alone; a finished task
     * reports its file again when it is still whole.
     */
    public void start() {
        // No check that save() came first, so an unsaved task starts too; OkServer throws an
        // IllegalStateException when start() is called before save().
        int status = progress.status;
        if (status == Progress.WAITING || status == Progress.LOADING) {
            return;
        }
        if (status == Progress.FINISH) {
            File file = progress.filePath == null ? null : new File(progress.filePath);
            if (file != null && file.exists() && file.length() == progress.totalSize) {
                postOnFinish(file);
            } else {
                postOnError(new IOException("the file of the task " + progress.tag + " is missing or damaged"));
            }
            return;
        }
        progress.speed = 0;
        progress.exception = null;
        progress.status = Progress.WAITING;
        post(() -> {
            for (DownloadListener listener : snapshot()) {
                listener.onStart(progress);
                listener.onProgress(progress);
            }
        });
        mFuture = OkDownload.getInstance().getThreadPool().submit(this);
    }

    /** Stops the task, drops it and its record, deletes its file when isDeleteFile, calls onRemove. */
    public DownloadTask remove(boolean isDeleteFile) {
        synchronized (this) {
            progress.status = Progress.NONE;
        }
        progress.speed = 0;
        if (mFuture != null) {
            mFuture.cancel(false);
        }
        if (isDeleteFile && progress.filePath != null) {
            new File(progress.filePath).delete();
        }
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().removeTask(progress.tag);
        post(() -> {
            for (DownloadListener listener : snapshot()) {
                listener.onRemove(progress);
            }
            mListeners.clear();
        });
        return this;
    }

    @Override
    public void run() {
        synchronized (this) {
            // Removed while waiting in the queue.
            if (progress.status != Progress.WAITING) {
                return;
            }
            progress.status = Progress.LOADING;
        }
        String fileName = progress.fileName;
        // Here the file is named only by the last path segment of the URL, while OkServer first
        // looks for a file name in the response headers.
        if (TextUtils.isEmpty(fileName)) {
            fileName = Uri.parse(progress.url).getLastPathSegment();
            progress.fileName = fileName;
        }
        String folder = TextUtils.isEmpty(progress.folder) ? OkDownload.getInstance().getFolder() : progress.folder;
        File file = new File(folder, fileName);
        progress.filePath = file.getAbsolutePath();
        long start = progress.currentSize;
        // Only a part file of exactly the recorded length can be continued.
        if (start > 0 && (!file.exists() || file.length() != start)) {
            // A missing or shortened part file makes this stub download again from byte 0, while
            // OkServer reports an error when the part file is missing.
            start = 0;
        }
        Response response = null;
        try {
            // Another download may make the same folder at the same time, so mkdirs may fail on a folder that is there.
            if (!file.getParentFile().mkdirs() && !file.getParentFile().isDirectory()) {
                throw new IOException("cannot create the folder " + folder);
            }
            GetRequest<?> request = progress.request;
            request.headers("Range", "bytes=" + start + "-");
            response = request.getRawCall().execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + progress.url);
            }
            // A server that ignores the Range header sends the whole file again.
            boolean append = start > 0 && response.code() == 206;
            if (!append) {
                start = 0;
            }
            long length = body.contentLength();
            progress.totalSize = length < 0 ? -1 : start + length;
            progress.currentSize = start;
            progress.fraction = progress.totalSize > 0 ? (float) start / progress.totalSize : 0;
            download(body.byteStream(), new FileOutputStream(file, append));
        } catch (IOException e) {
            if (progress.status == Progress.LOADING) {
                postOnError(e);
            }
            return;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        // Removed while loading.
        if (progress.status != Progress.LOADING) {
            return;
        }
        if (progress.totalSize < 0) {
            progress.totalSize = progress.currentSize;
        }
        if (file.length() == progress.totalSize) {
            postOnFinish(file);
        } else {
            postOnError(new IOException("the download of " + progress.url + " ended at " + file.length()
                    + " of " + progress.totalSize + " bytes"));
        }
    }

    private void download(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long lastTime = System.nanoTime();
            long lastSize = progress.currentSize;
            int count;
            while (progress.status == Progress.LOADING && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                progress.currentSize += count;
                long now = System.nanoTime();
                long elapsedMs = (now - lastTime) / 1000000;
                if (elapsedMs >= REFRESH_TIME || progress.currentSize == progress.totalSize) {
                    progress.speed = (progress.currentSize - lastSize) * 1000 / Math.max(1, elapsedMs);
                    progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                    lastTime = now;
                    lastSize = progress.currentSize;
                    post(() -> {
                        for (DownloadListener listener : snapshot()) {
                            listener.onProgress(progress);
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void postOnFinish(File file) {
        progress.speed = 0;
        progress.fraction = 1.0f;
        progress.status = Progress.FINISH;
        post(() -> {
            for (DownloadListener listener : snapshot()) {
                listener.onProgress(progress);
                listener.onFinish(file, progress);
            }
        });
    }

    private void postOnError(Throwable throwable) {
        progress.speed = 0;
        progress.status = Progress.ERROR;
        progress.exception = throwable;
        post(() -> {
            for (DownloadListener listener : snapshot()) {
                listener.onProgress(progress);
                listener.onError(progress);
            }
        });
    }

    private List<DownloadListener> snapshot() {
        synchronized (mListeners) {
            return new ArrayList<>(mListeners.values());
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
