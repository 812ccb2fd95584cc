/*
 * Uploads one file to the server in chunks of up to 100 KB, resuming from the saved offset.
 * start() builds a TaskThread with a new TaskHandler and submits it to a single-thread executor.
 * The worker reads each chunk, posts it as JSON with a bearer token, reads the server's message,
 * persists progress and posts one result code to the handler per request. stop() and error() set
 * the volatile flags that the loop checks between requests, so a request already in flight still
 * completes and is reported.
 */
package org.apache.cordova.uploadpicture;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.database.UploadCompleteTableOperation;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.ResultResponse;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.utils.CommonUtils;
import com.dalteto.zhdc_mobile.utils.CryptoUtils;
import com.dalteto.zhdc_mobile.utils.EncodeUtils;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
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

import org.json.JSONObject;

public class Uploadloader {

    private static final int START = 1;
    private static final int STOP = 2;

    /**
     * Written both by the caller's thread and by the worker. The loop keeps going only while this
     * is START and stopped is false.
     */
    private volatile int state = START;
    /**
     * Set by stop() and error(), cleared by start(); TaskThread only reads it, so a stop made while
     * a request is in flight is not undone when the thread sets START again.
     */
    private volatile boolean stopped;
    private Context context;
    private UploadTaskInfo taskInfo;
    private TaskThread taskThread;

    private BlockingQueue<Runnable> linkBlockQueue = new LinkedBlockingQueue<>();
    /**
     * One worker with an unbounded queue, so a second start() before the first upload ends queues
     * its TaskThread behind the running one instead of running both at once.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, linkBlockQueue);

    public Uploadloader(Context context, UploadTaskInfo taskInfo) {
        this.context = context;
        this.taskInfo = taskInfo;
    }

    /**
     * Ends the loop like stop() but leaves the status and the stored row unchanged.
     */
    public void error() {
        stopped = true;
        state = STOP;
    }

    /**
     * The flags take effect at the loop's next check. If the file is not complete, the worker then
     * also saves Pause and posts STOP.
     */
    public void stop() {
        stopped = true;
        state = STOP;
        taskInfo.status = "Pause";
        UploadTaskTableOperation.updateTaskInfo(taskInfo);
    }

    /**
     * The status Uploading is set in memory only and reaches the database with the worker's next
     * save. The TaskHandler is created on the calling thread, which must have a Looper.
     */
    public void start() {
        stopped = false;
        state = START;
        if (taskInfo != null) {
            taskInfo.status = "Uploading";
            taskThread = new TaskThread(new TaskHandler(context), taskInfo);
            if(null == executorService){
                executorService = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, linkBlockQueue);
            }

            if (executorService != null) {
                executorService.submit(taskThread);
            }
        }
    }

    public static String getRequestSignatureBase64String(String httpMethod, String
            url, byte[] data, String timeStamp) {
        String hashContentBase64 = "";
        if (httpMethod.toUpperCase().equals("POST") || httpMethod.toUpperCase().equals("PUT")) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(data);
                hashContentBase64 = EncodeUtils.toHexString(md.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        String fullUrl = null;
        try {
            fullUrl = URLEncoder.encode(url, "utf-8");
            fullUrl = fullUrl.toLowerCase(Locale.ENGLISH);
        } catch (
                UnsupportedEncodingException e)

        {
            e.printStackTrace();
        }
        String data2sign = UserBaseInfo.getInstance().getAppID() + httpMethod + fullUrl + timeStamp + hashContentBase64;
        return CryptoUtils.hashToBase64(data2sign);
    }

    /**
     * Submitted to the executor as a Runnable, so run() executes on the pool thread and this
     * Thread is never started itself.
     */
    private class TaskThread extends Thread {
        private static final int BLOCK_COUNT = 100;

        int BUFFER_SIZE = 1024;

        /**
         * block is the index of the chunk's first 1024-byte block and is sent as BlockIndex. Each
         * accepted request of up to BLOCK_COUNT blocks (102400 bytes) advances it by 100.
         */
        private int blockSize;  // 总块数
        private int block;   //当前块数
        private long fileSize;
        private long currentPos;
        private long speed = 0;
        private int currentBlockSize = BUFFER_SIZE;   //当前块大小

        private UploadTaskInfo taskInfo;
        private TaskHandler mHandler;


        /**
         * Resumes from taskInfo.finished. A stored blockSize of 0 is recomputed as fileSize / 1024
         * rounded up: fileSize 250000 gives 245 blocks, and finished 204800 gives block 200.
         */
        public TaskThread(TaskHandler mHandler, UploadTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
            this.fileSize = taskInfo.fileSize;
            this.speed = taskInfo.speed;

            this.currentPos = taskInfo.finished;
            this.blockSize = taskInfo.blockSize;

            if (blockSize == 0) {
                blockSize = fileSize % BUFFER_SIZE == 0 ? (int) (fileSize / BUFFER_SIZE) : (int) (fileSize / BUFFER_SIZE) + 1;
            }
            block = (int) (currentPos / BUFFER_SIZE);   //当前块数
            this.mHandler = mHandler;
        }

        /**
         * If the file cannot be opened, IO_ERROR is posted and run returns at once, skipping the
         * pause bookkeeping at the end.
         */
        @Override
        public void run() {
            // 每次循环重新设置结果码，失败时按 IO_ERROR 上报
            int what = TaskHandler.IO_ERROR;
            RandomAccessFile raf = null;
            File zip = null;
            try {
                zip = new File(taskInfo.filePath);
                // 只读打开，用户文件原样上传，不改变其长度
                raf = new RandomAccessFile(zip, "r");

            } catch (Exception e) {
                what = TaskHandler.IO_ERROR;
                state = STOP;
                mHandler.obtainMessage(what, taskInfo).sendToTarget();
                return;
            }

            while (state == START && !stopped) {
                what = TaskHandler.IO_ERROR;
                try {
                    long time = System.currentTimeMillis();
                    raf.seek(currentPos);
                    // The chunk length is the bytes left, capped at 102400: fileSize 250000 at
                    // offset 204800 gives 45200. When the offset equals fileSize, as for an empty
                    // file, the buffer is empty, read returns 0 and the pass ends with IO_ERROR.
                    currentBlockSize = (int) (fileSize - currentPos);

                    if (currentBlockSize > BUFFER_SIZE * BLOCK_COUNT)
                        currentBlockSize = BUFFER_SIZE * BLOCK_COUNT;
                    byte[] buffer = new byte[currentBlockSize];
                    int length = raf.read(buffer);
                    Log.e("Start:", "upload");

                    if (length > 0) {
                        // 参数块处理（json）
                        JSONObject entity = new JSONObject();
                        entity.put("Name", zip.getName());
                        entity.put("BlockIndex", block);
                        entity.put("ContentOfBase64", Base64.encode(buffer));
                        entity.put("APPID", taskInfo.AgentId);

                        // The chunk that holds the last block carries the whole file's MD5 and its
                        // title. With 245 blocks, the chunks at block 0 and block 100 send an
                        // empty MD5 and the chunk at block 200 is final. A file of 100 blocks or
                        // fewer is final on its first request.
                        if (block >= blockSize - BLOCK_COUNT) {
                            Log.e("MD5,", FileUtils.getFileMd5(taskInfo.filePath));
                            entity.put("MD5", FileUtils.getFileMd5(taskInfo.filePath));
                            entity.put("Title", taskInfo.title);
                        } else {
                            entity.put("MD5", "");
                            Log.e("FileName", zip.getName());
                        }
                        LogUtils.info("entity:"+entity.toString());
                        MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
                        RequestBody body = RequestBody.create(mediaType, entity.toString());
                        BaseApplication app = BaseApplication.getInstance();
                        String url = app.getAddress() + "Api/File/UploadFileTask";
                        String timeStamp = System.currentTimeMillis() / 1000 + "";
                        String nonceStr = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ENGLISH);
                        String methodName = "POST";
                        String requestMessageBase64 = CryptoUtils.generateSignature(methodName, url, timeStamp, nonceStr);
                        String token = "Bearer " + UserBaseInfo.getInstance().getToken();
                        Request request = new Request.Builder().url(url).header("Content-Type", "application/json;charset=UTF-8").header("Authorization", token).post(body).build();
                        // A new client is built for each request, with 60-second connect and read
                        // timeouts. execute() blocks the worker until the response arrives, so
                        // stop() cannot cut a request short.
                        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
                        Response response = client.newCall(request).execute();
                        // A non-2xx status is only logged here; the body is still parsed, and the
                        // switch below decides the result.
                        if (!response.isSuccessful()) {
                            LogUtils.error(response.code() + ";   " + response.message());
                        }
                        // Bytes per millisecond for this chunk, in integer math: 102400 bytes in
                        // 800 ms gives 128.
                        speed = currentBlockSize / (int) (System.currentTimeMillis() - time);
                        String responseJson = response.body().string();
                        Gson gson = new Gson();
                        ResultResponse rsp = gson.fromJson(responseJson, ResultResponse.class);
                        // The server's message is read from the data field, which is parsed again
                        // as JSON. Uppercasing it lets ok or Ok match OK.
                        JSONObject data = new JSONObject(rsp.getData());
                        String resultMessage = data.getString("message").toUpperCase();
                        // An unknown message ends the loop (a parse exception does so in the
                        // catch). Only OK or SUCCEED with blocks still left sets START again,
                        // unless stop() was called meanwhile.
                        state = STOP;
                        // Status codes other than 200 and 500 leave what as IO_ERROR.
                        switch (response.code()) {
                            case 200: {
                                // OK and SUCCEED are handled alike. With 245 blocks, block 100 is
                                // below 145, so it advances to 200 and reports BLOCK_SUCCESS;
                                // block 200 reports FINISHED.
                                if (resultMessage.equals("OK")) {
                                    if (block < blockSize - BLOCK_COUNT) {
                                        state = stopped ? STOP : START;
                                        if (block + BLOCK_COUNT > blockSize - 1) { // 最后一个数据块
                                            block = blockSize - 1;
                                        } else {
                                            block += BLOCK_COUNT;
                                        }
                                        what = TaskHandler.BLOCK_SUCCESS;
                                    } else {
                                        state = STOP;
                                        what = TaskHandler.FINISHED;
                                    }
                                    currentPos += currentBlockSize;

                                } else if (resultMessage.equals("SUCCEED")) {
                                    // 上传成功后的处理
                                    if (block < blockSize - BLOCK_COUNT) {
                                        state = stopped ? STOP : START;
                                        if (block + BLOCK_COUNT > blockSize - 1) { // 最后一个数据块
                                            block = blockSize - 1;
                                        } else {
                                            block += BLOCK_COUNT;
                                        }
                                        what = TaskHandler.BLOCK_SUCCESS;
                                    } else {
                                        state = STOP;
                                        what = TaskHandler.FINISHED;
                                    }
                                    currentPos += currentBlockSize;
                                } else if (resultMessage.equals("BLOCKERROR")) {
                                    state = STOP;
                                    what = TaskHandler.BLOCK_RELOAD_BLOCK;
                                } else {
                                    state = STOP;
                                }
                                break;
                            }
                            // MD5FAIL asks for a whole-file resend and SAMEFILE maps to
                            // PACKAGE_PARSE_SUCCESS. Any other message reports IO_ERROR.
                            case 500: {
                                state = STOP;
                                if (resultMessage.equals("MD5FAIL")) {
                                    // 合并MD5不一致, 请重新提交整个文件
                                    what = TaskHandler.BLOCK_RELOAD_TASK;
                                }
                                if (resultMessage.equals("SAMEFILE")) {
                                    what = TaskHandler.PACKAGE_PARSE_SUCCESS;
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network, parsing and any other failure end the loop with what still
                    // IO_ERROR.
                    state = STOP;
                } finally {
                    // 处理断点
                    if (what != TaskHandler.BLOCK_SUCCESS && what != TaskHandler.FINISHED) {
                        // Only BLOCK_SUCCESS and FINISHED save progress. Every other result stops
                        // the loop without touching taskInfo.finished, so a retry resumes after
                        // the last accepted chunk.
                        state = STOP;
                    } else {
                        taskInfo.finished = currentPos;
                        if (what == TaskHandler.FINISHED) { /** 任务完成 **/
                            state = STOP;
                            // On FINISHED the task row is deleted, and a completed record with the
                            // current date and user name is inserted in its place.
                            UploadTaskTableOperation.deleteTaskInfo(taskInfo.taskId);
                            taskInfo.speed = 0;
                            taskInfo.status = "Compete"; //已完成
                            // 上传完成的处理
                            UploadCompleteTaskInfo uploadCompleteTaskInfo = new UploadCompleteTaskInfo();
                            uploadCompleteTaskInfo.AgentId = taskInfo.AgentId;
                            uploadCompleteTaskInfo.filePath = taskInfo.filePath;
                            uploadCompleteTaskInfo.fileSize = taskInfo.fileSize;
                            uploadCompleteTaskInfo.taskId = taskInfo.taskId;
                            uploadCompleteTaskInfo.title = taskInfo.title;
                            uploadCompleteTaskInfo.UploadDate = CommonUtils.currentDateTime();
                            uploadCompleteTaskInfo.status = "0";
                            uploadCompleteTaskInfo.strTip = "";
                            uploadCompleteTaskInfo.userName = UserBaseInfo.getInstance().getUserName();
                            UploadCompleteTableOperation.insertData(uploadCompleteTaskInfo);
                        } else if (what == TaskHandler.BLOCK_SUCCESS) {
                            // After an accepted chunk, the new offset and speed are saved so that
                            // a restart resumes here.
                            taskInfo.speed = speed;
                            UploadTaskTableOperation.updateTaskInfo(taskInfo);
                        }
                    }
                    if (mHandler != null)
                        mHandler.obtainMessage(what, taskInfo).sendToTarget();
                }
            }
            // 上传暂停，更新记录
            if (taskInfo.finished != taskInfo.fileSize) {
                // After a stop or a failure, the task is saved as Pause and STOP is posted after
                // the last result message. A completed upload, where finished equals fileSize,
                // skips this step.
                taskInfo.status = "Pause"; //暂停
                UploadTaskTableOperation.updateTaskInfo(taskInfo);
                if (mHandler != null)
                    mHandler.obtainMessage(TaskHandler.STOP, taskInfo).sendToTarget();
            }

            // A failure while closing the file is ignored.
            if (raf != null)
                try {
                    raf.close();
                } catch (IOException e) {

                }
        }
    }

}
