/*
 * Uploads one task's file to the server as Base64 JSON chunks of up to 300 × 1024 bytes, running
 * on a thread pool. start() builds an UploadThread over the shared UploadTaskHolder and submits
 * it. The thread loops while the manager's volatile state is 1 and paused is false, posting one
 * chunk per pass. After each pass it saves progress to the task table and sends a TaskHandler
 * message code to an UploadHandler. pause() and the thread's own outcomes both write state, and
 * the loop reads it to decide when to stop. The offset kept in taskInfo.finished lets a later
 * start() resume from the last accepted chunk.
 */
package com.dalteto.zhdc_mobile.upload;

import android.content.Context;
import android.util.Log;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.UploadCompleteTableOperation;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.utils.CommonUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.cordova.uploadpicture.Base64;
import org.apache.cordova.uploadpicture.TaskHandler;
import org.json.JSONObject;

public class UploadManager {
    /**
     * Used only to build a fresh UploadHandler on each start().
     */
    private Context context;
    /**
     * Shared with every UploadThread this manager creates: its taskInfo carries progress, status
     * and message, and its callback holds the listener.
     */
    private UploadTaskHolder holder;
    private ExecutorService executor;
    private BlockingQueue<Runnable> queue;
    private UploadThread uploadThread;
    /**
     * Run state read by the upload loop. A value of 1 keeps sending chunks; 2 stops, and an
     * unfinished upload is then saved as Pause; 3 stops, and it is then saved as Error.
     */
    private volatile int state = 1;
    /**
     * Set by pause() and cleared by start(); UploadThread only reads it, so a pause made while a
     * request is in flight is not undone when the thread sets state 1 again.
     */
    private volatile boolean paused;

    public UploadManager(Context context, UploadTaskHolder holder) {
        queue = new LinkedBlockingQueue();
        // With an unbounded LinkedBlockingQueue a ThreadPoolExecutor never grows past its core
        // size, so at most two submitted uploads run at once and the rest wait in the queue.
        executor = new ThreadPoolExecutor(2, 3, 30, TimeUnit.SECONDS, queue);
        this.context = context;
        this.holder = holder;
    }

    /**
     * Stores only a non-null listener, and only when a holder exists. The thread's own setter
     * fills the callback only when it is empty.
     */
    public void setUploadListener(UploadStateAdapter listener) {
        if (holder != null && listener != null) {
            holder.callback = listener;
            if (uploadThread != null) {
                uploadThread.setUploadListener(listener);
            }
        }
    }

    public boolean hasNoListener() {
        return (holder == null || holder.callback == null);
    }

    /**
     * Does not interrupt a request in flight: the loop sees paused at its next check. The Pause
     * status set here is written to the table at once. Assumes a holder is present.
     */
    public void pause() {
        paused = true;
        state = 2;
        holder.taskInfo.status = "Pause";
        UploadTaskTableOperation.updateTaskInfo(holder.taskInfo);
    }

    /**
     * Both flags are reset before the thread is built, so the new loop's first check passes. Each
     * call makes a new UploadThread and UploadHandler, and the thread resumes from
     * holder.taskInfo.finished. The Uploading status is set only in memory here.
     */
    public void start() {
        paused = false;
        state = 1;
        if (holder != null) {
            holder.taskInfo.status = "Uploading";
            uploadThread = new UploadThread(holder, new UploadHandler(context));
            if (executor == null) {
                queue = new LinkedBlockingQueue();
                executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, queue);
            }
            if (executor != null) {
                // The Thread is submitted as a plain Runnable, so run() executes on a pool thread,
                // not on a thread of its own.
                executor.submit(uploadThread);
            }
        }
    }

    public class UploadThread extends Thread {
        int chunkSize = 1024; // 分块计算的单位大小
        private long totalSize; // 文件总大小
        private UploadHandler handler;
        private UploadTaskHolder task;
        private long uploaded; // 已上传的总长度
        private int blockIndex;// 分段上传的当前索引
        private long speed = 0; // 上传速度
        private int blockCount;
        private int chunkLength = chunkSize;

        public UploadThread(UploadTaskHolder task, UploadHandler handler) {
            this.task = task;
            this.totalSize = task.taskInfo.fileSize;
            this.speed = task.taskInfo.speed;
            this.uploaded = task.taskInfo.finished;
            this.blockCount = task.taskInfo.blockSize;
            // A stored blockSize of 0 means the count is computed as the ceiling of totalSize /
            // chunkSize. For example, 2500 bytes give 2 full blocks plus 1 partial block, so 3.
            if (this.blockCount == 0) {
                this.blockCount = this.totalSize % this.chunkSize == 0 ? (int) (this.totalSize / this.chunkSize) : (int) (this.totalSize / this.chunkSize) + 1;
            }
            // The resume offset fixes the starting block: uploaded 307200 gives blockIndex 300,
            // exactly one full pass in.
            this.blockIndex = (int) (uploaded / chunkSize);
            this.handler = handler;
        }

        @Override
        public void run() {
            int what = TaskHandler.IO_ERROR;
            File file;
            RandomAccessFile rand;
            try {
                file = new File(task.taskInfo.filePath);
                // Opened read-only: the user's file is sent as it is and never resized.
                rand = new RandomAccessFile(file, "r");
            } catch (Exception e) {
                // If the file cannot be opened, a single IO_ERROR message is sent and the thread
                // returns. It sends no STOP message and does not write the Error status to the
                // table.
                state = 3;
                what = TaskHandler.IO_ERROR;
                task.taskInfo.status = "Error";
                handler.obtainMessage(what, task).sendToTarget();
                return;
            }
            while (state == 1 && !paused) {
                // Each pass reports its own outcome, so a failure after an accepted chunk is not
                // taken for another BLOCK_SUCCESS.
                what = TaskHandler.IO_ERROR;
                try {
                    // 块
                    long startTime = 0, endTime = 0;
                    startTime = System.currentTimeMillis();
                    rand.seek(uploaded); // 跳过已上传的字节
                    // Each pass sends the rest of the file, capped at 300 blocks (307200 bytes),
                    // so BlockIndex advances by 300 for each accepted pass. Example with totalSize
                    // 700000 (684 blocks): the passes send 307200, 307200 and 85600 bytes at block
                    // indexes 0, 300 and 600.
                    chunkLength = (int) (totalSize - uploaded);
                    if (chunkLength > chunkSize * 300) {
                        chunkLength = chunkSize * 300;
                    }
                    byte[] buffer = new byte[chunkLength];

                    int len = rand.read(buffer);     // 每次循环读取的长度
                    Log.e("Start:", "upload");
                    // When nothing is read, for instance because no bytes remain, no request is
                    // sent. The pass ends as IO_ERROR, which finally turns into state 3.
                    if (len > 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("Name", file.getName());
                        jsonObject.put("BlockIndex", blockIndex);
                        jsonObject.put("ContentOfBase64", Base64.encode(buffer));
                        jsonObject.put("APPID", task.taskInfo.AgentId);
                        // A pass counts as final once blockIndex is within 300 of blockCount, and
                        // only then are the whole-file MD5 and the title sent. In the 684-block
                        // example, index 600 >= 384, so the third pass is final.
                        if (blockIndex >= blockCount - 300) {
                            Log.e("MD5,", FileUtils.getFileMD5(task.taskInfo.filePath));
                            jsonObject.put("MD5", FileUtils.getFileMD5(task.taskInfo.filePath));
                            jsonObject.put("Title", task.taskInfo.title);
                        } else {
                            jsonObject.put("MD5", "");
                            Log.e("FileName", file.getName());
                        }
                        LogUtils.log("entity:" + jsonObject.toString());

                        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                        String authorization = "Bearer " + UserBaseInfo.getInstance().getToken();
                        // The bearer token is read again on every pass.
                        Request request = new Request.Builder()
                                .url(BaseApplication.getAddress() + "UploadFileTask")
                                .header("Content-Type", "application/json;charset=UTF-8")
                                .header("Authorization", authorization)
                                .post(body)
                                .build();
                        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                                .connectTimeout(60, TimeUnit.SECONDS)
                                .build();

                        // execute() blocks this pool thread until a response arrives. A network
                        // failure throws, and the catch below turns it into state 3 with a fixed
                        // message.
                        final Response response = okHttpClient.newCall(request).execute();
                        // A failed HTTP status is only logged: the body is still parsed, and the
                        // status code decides the outcome below.
                        if (!response.isSuccessful()) {
                            LogUtils.logError(response.code() + ";   " + response.message());
                        }
                        endTime = System.currentTimeMillis();
                        // Speed is bytes per millisecond by integer division: 307200 bytes in 1200
                        // ms give 256.
                        speed = chunkLength / (int) (endTime - startTime);
                        String msg = response.body().string();

                        // The body must be JSON with a message field; otherwise this throws into
                        // the catch, which ends with state 3. Upper-casing makes the message
                        // matches below ignore case.
                        String message = new JSONObject(msg).getString("message").toUpperCase();
                        task.taskInfo.message = message;
                        // Stops by default; only a non-final OK or SUCCEED sets the state back to
                        // 1 so the next chunk is sent, unless pause() was called meanwhile.
                        state = 2;

                        switch (response.code()) {
                            case 200:
                                // Under 200, any message other than OK, BLOCKERROR or SUCCEED
                                // leaves what at IO_ERROR, so the pass ends with state 3.
                                switch (message) {
                                    case "OK":
                                        // When the final pass is accepted, the loop stops and
                                        // finally records completion.
                                        if (blockIndex >= blockCount - 300) {
                                            what = TaskHandler.FINISHED;
                                            state = 2;
                                            uploaded += chunkLength;
                                        } else {
                                            // When a non-final pass is accepted, the loop
                                            // continues unless paused, and moves to the next
                                            // 300-block index.
                                            state = paused ? 2 : 1;
                                            if (blockIndex + 300 > blockCount - 1) {
                                                blockIndex = blockCount - 1;
                                            } else {
                                                blockIndex += 300;
                                            }
                                            what = TaskHandler.BLOCK_SUCCESS;
                                            uploaded += chunkLength;
                                        }
                                        break;
                                    // BLOCKERROR sets BLOCK_RELOAD_BLOCK; finally then turns state 2
                                    // into state 3.
                                    case "BLOCKERROR":
                                        what = TaskHandler.BLOCK_RELOAD_BLOCK;
                                        break;
                                    // SUCCEED is handled exactly like OK.
                                    case "SUCCEED":
                                        if (blockIndex >= blockCount - 300) {
                                            what = TaskHandler.FINISHED;
                                            state = 2;
                                            uploaded += chunkLength;
                                        } else {
                                            state = paused ? 2 : 1;
                                            if (blockIndex + 300 > blockCount - 1) {
                                                blockIndex = blockCount - 1;
                                            } else {
                                                blockIndex += 300;
                                            }
                                            what = TaskHandler.BLOCK_SUCCESS;
                                            uploaded += chunkLength;
                                        }
                                        break;
                                }
                                break;
                            // A 400, like any unlisted code, reaches finally without FINISHED or
                            // BLOCK_SUCCESS and so also ends with state 3.
                            case 400:
                                state = 2;
                                break;
                            // For a 500, SAMEFILE gives PACKAGE_PARSE_SUCCESS; MD5FAIL and any
                            // other message give BLOCK_RELOAD_TASK.
                            case 500:
                                state = 3;
                                switch (message) {
                                    case "SAMEFILE":
                                        what = TaskHandler.PACKAGE_PARSE_SUCCESS;
                                        break;
                                    case "MD5FAIL":
                                    default:
                                        what = TaskHandler.BLOCK_RELOAD_TASK;
                                        break;
                                }
                                break;
                            default:
                                state = 3;
                                break;
                        }

                    }
                } catch (Exception e) {
                    // I/O, network and JSON parsing failures all land here. Since what is still
                    // IO_ERROR, finally reports IO_ERROR and keeps state 3.
                    state = 3;
                    task.taskInfo.message = "网络连接失败";
                } finally {
                    // Only FINISHED and BLOCK_SUCCESS (chunk accepted) save progress; every
                    // other outcome forces state 3.
                    if (what == TaskHandler.BLOCK_SUCCESS || what == TaskHandler.FINISHED) {
                        // Writing finished back is what lets a later UploadThread resume, because
                        // its constructor takes finished as the starting offset.
                        task.taskInfo.finished = uploaded;
                        switch (what) {
                            case TaskHandler.FINISHED:
                                state = 2;
                                // The pending task row is removed and a completion row is inserted
                                // in its place, built from the same taskInfo plus the current time
                                // and user name.
                                UploadTaskTableOperation.deleteTaskInfo(task.taskInfo.taskId);
                                task.taskInfo.speed = 0;
                                task.taskInfo.status = "Compete";
                                UploadCompleteTaskInfo completeTaskInfo = new UploadCompleteTaskInfo();
                                completeTaskInfo.AgentId = task.taskInfo.AgentId;
                                completeTaskInfo.filePath = task.taskInfo.filePath;
                                completeTaskInfo.fileSize = task.taskInfo.fileSize;
                                completeTaskInfo.taskId = task.taskInfo.taskId;
                                completeTaskInfo.title = task.taskInfo.title;
                                completeTaskInfo.UploadDate = CommonUtils.currentDateTime();
                                completeTaskInfo.status = "0";
                                completeTaskInfo.strTip = "";
                                completeTaskInfo.userName = UserBaseInfo.getInstance().getUserName();
                                UploadCompleteTableOperation.insertData(completeTaskInfo);
                                break;
                            case TaskHandler.BLOCK_SUCCESS:
                                task.taskInfo.speed = speed;
                                // Saves the new offset and speed after each accepted non-final
                                // chunk, so a resumed upload restarts at the first chunk not yet
                                // accepted.
                                UploadTaskTableOperation.updateTaskInfo(task.taskInfo);
                        }
                    } else {
                        state = 3;
                    }
                    if (handler != null) {
                        // One message per pass: FINISHED, BLOCK_SUCCESS, one of the three
                        // server rejections, or IO_ERROR otherwise.
                        handler.obtainMessage(what, task).sendToTarget();
                    }
                }
            }
            // After the loop, an unfinished upload is saved as Pause (state 2) or Error (state 3),
            // and STOP is sent.
            if (task.taskInfo.finished != task.taskInfo.fileSize) {
                // State can still be 1 when pause() lands just after an accepted chunk set it back
                // to 1. The loop then exits on paused, neither branch runs, and the Pause status
                // that pause() wrote is what gets saved.
                if (state == 2) {
                    task.taskInfo.status = "Pause";
                } else if (state == 3) {
                    task.taskInfo.status = "Error";
                }
                UploadTaskTableOperation.updateTaskInfo(task.taskInfo);
                if (handler != null) {
                    handler.obtainMessage(TaskHandler.STOP, task).sendToTarget();
                }
            }
            if (rand != null) {
                try {
                    rand.close();
                } catch (IOException e) {
                }
            }

        }

        /**
         * Fills only an empty callback, so it never replaces a listener already on the holder.
         */
        public void setUploadListener(UploadStateAdapter listener) {
            if (task.callback == null) {
                task.callback = listener;
            }
        }

    }
}
