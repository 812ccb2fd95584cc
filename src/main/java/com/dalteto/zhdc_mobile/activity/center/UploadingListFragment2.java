/*
 * Shows the same in-progress upload list without broadcasts. Each row is an UploadTaskHolder
 * wrapping an UploadTaskInfo loaded for appId, and start and pause go straight to UploadManager2.
 * Start and pause requests, for one row or for all rows, are submitted to a private thread pool so
 * they run off the UI thread. Delete pauses the task on the calling thread before removing its
 * table row, local file and list item. The three nested interfaces are the row callbacks handed to
 * UploadingListAdapter2, and onDestroy shuts the pool down.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.adapter.UploadingListAdapter2;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.upload.UploadManager2;
import com.dalteto.zhdc_mobile.upload.UploadTaskHolder;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 正在上传列表 使用非广播形式
 */

public class UploadingListFragment2 extends BaseFragment implements View.OnClickListener {

    private RecyclerView rvUploadingList;
    private UploadingListAdapter2 uploadingAdapter;
    private String appId;
    /**
     * Set in initData; the submitted lambdas and deleteListener dereference it when they run.
     */
    private UploadManager2 uploadManager;
    /**
     * initData appends to this list rather than replacing it, adding one holder per queried row on
     * each call.
     */
    private List<UploadTaskHolder> listUploadTask = new ArrayList<>();

    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    /**
     * Core size 2, maximum 3, 30-second idle timeout. Because the LinkedBlockingQueue is
     * unbounded, the pool never grows past its 2 core threads, and further requests wait in
     * submission order.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(2,3,30, TimeUnit.SECONDS,workQueue);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_uploading_list");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        appId = bundle.getString("appId");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static UploadingListFragment2 getInstance() {
        return new UploadingListFragment2();
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_uploading_list;
    }

    @Override
    protected void initView(View view) {
        // Looked up by id here instead of through a field binding.
        rvUploadingList = view.findViewById(R.id.rv_uploading_list);

        //按钮初始化
        Button btnContinue = (Button) view.findViewById(R.id.btn_upload_all_continue);
        Button btnPause = (Button) view.findViewById(R.id.btn_upload_all_pause);
        btnContinue.setOnClickListener(this);
        btnPause.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(OrientationHelper.VERTICAL);

        rvUploadingList.setLayoutManager(manager);
    }

    @Override
    protected void initData() {
        uploadManager = UploadManager2.getInstance(mContext);
        // Starts as an empty list, so a failed query leaves nothing to wrap.
        List<UploadTaskInfo> taskInfoList = new ArrayList<>();
        try {
            // 获取 正在上传的数据库任务
            taskInfoList = UploadTaskTableOperation.queryTaskInfoByAgentId(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Guards against the query returning null.
        if (taskInfoList != null){
            for (UploadTaskInfo taskInfo : taskInfoList){
                // Only taskInfo is set; the holder's other state stays as constructed.
                UploadTaskHolder taskHolder = new UploadTaskHolder();
                taskHolder.taskInfo = taskInfo;
                listUploadTask.add(taskHolder);
            }
        }

        // Creates the adapter once with the three callbacks; later calls only notify it.
        if (uploadingAdapter != null) {
            uploadingAdapter.notifyDataSetChanged();
        } else {
            uploadingAdapter = new UploadingListAdapter2(mContext, listUploadTask, deleteListener, pauseListener, startListener);
            rvUploadingList.setAdapter(uploadingAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //全部继续
            case R.id.btn_upload_all_continue:
                // Each holder gets its own submission, so with two pool threads at most two start
                // calls run together and the rest wait in the queue.
                for (UploadTaskHolder taskHolder : listUploadTask) {
                    // After onDestroy calls shutdown, submit throws RejectedExecutionException,
                    // which this null check does not cover.
                    if (executorService != null){
                        executorService.submit(() -> uploadManager.startTask(taskHolder));
                    }
                }
                break;

            //全部暂停
            case R.id.btn_upload_all_pause:
                for (UploadTaskHolder taskHolder : listUploadTask) {
                    if (executorService != null){
                        executorService.submit(() -> uploadManager.pauseTask(taskHolder));
                    }
                }
                break;
        }
    }

    //列表开始按钮事件处理
    private OnUploadingStartListener startListener = new OnUploadingStartListener() {
        @Override
        public void onStart(UploadTaskHolder taskHolder) {
            if (executorService != null){
                // Runs startTask on a pool thread so the UI thread does not wait on it.
                executorService.submit(() -> uploadManager.startTask(taskHolder));
            }
        }
    };

    //列表暂停按钮事件处理
    private OnUploadingPauseListener pauseListener = new OnUploadingPauseListener() {
        @Override
        public void onPause(UploadTaskHolder taskHolder) {
            if (executorService != null) {
                // Runs pauseTask on a pool thread, in order behind any queued requests.
                executorService.submit(() -> uploadManager.pauseTask(taskHolder));
            }
        }
    };

    //列表删除按钮事件处理
    private OnUploadingDeleteListener deleteListener = new OnUploadingDeleteListener() {
        @Override
        public void onDelete(UploadTaskHolder taskHolder , int position) {
            //删除前先暂停该任务
            uploadManager.pauseTask(taskHolder);
            //删除上传任务表对应数据
            UploadTaskTableOperation.deleteTaskInfo(taskHolder.taskInfo.taskId);
            //删除本地对应文件
            FileUtils.deleteFile(taskHolder.taskInfo.filePath);

            //删除列表对应数据
            uploadingAdapter.getDataList().remove(position);
            // Removes by the position the adapter passed in, so that index must still point at
            // this holder in the adapter's list.
            uploadingAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        // shutdown lets requests already queued finish but accepts no new ones.
        executorService.shutdown();
        super.onDestroy();
    }

    /**
     * Implemented by startListener and given to UploadingListAdapter2 for a row's start action.
     */
    public interface OnUploadingStartListener {
        void onStart(UploadTaskHolder taskHolder);
    }

    /**
     * Implemented by pauseListener and given to UploadingListAdapter2 for a row's pause action.
     */
    public interface OnUploadingPauseListener {
        void onPause(UploadTaskHolder taskHolder);
    }

    /**
     * position is the row index used to remove the holder from the adapter's data list.
     */
    public interface OnUploadingDeleteListener {
        void onDelete(UploadTaskHolder taskHolder , int position);
    }
}
