/*
 * Lists the upload tasks still in progress for one appId, and lets the user start, pause or delete
 * them one at a time or all at once; each command goes to UploadService as ACTION_START or
 * ACTION_STOP. Rows come from UploadTaskTableOperation in initData. Progress arrives as
 * "refresh_uploading_list" local broadcasts carrying a "taskInfo" extra, which update or remove
 * the matching row. When a row reaches its full size it is dropped, and a "refresh_uploaded_list"
 * broadcast tells UploadedListFragment to reload. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.adapter.UploadingListAdapter;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.callback.UploadTaskDeleteListener;
import com.dalteto.zhdc_mobile.callback.UploadTaskPauseListener;
import com.dalteto.zhdc_mobile.callback.UploadTaskStartListener;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.service.UploadService;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadingListFragment extends BaseFragment implements View.OnClickListener {
    @BindView(R.id.rv_uploading_list)
    RecyclerView rvUploadingList;

    /**
     * Built once in initData, where the three row callbacks are wired in; later calls only notify
     * it.
     */
    private UploadingListAdapter uploadingAdapter;

    /**
     * The list the all-continue and all-pause buttons walk; each initData query reassigns it.
     */
    private List<UploadTaskInfo> listUploadTaskInfo = new ArrayList<>();

    /**
     * Filter for the task table query, read from the "appId" argument.
     */
    private String appId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, so broadcasts can arrive while
        // uploadingAdapter is still null; the receiver checks for that.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_uploading_list");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiverRefresh, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments, getArguments() is null and getString throws NullPointerException.
        Bundle bundle = getArguments();
        appId = bundle.getString("appId");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The caller must add an "appId" argument before the view is created.
     */
    public static UploadingListFragment getInstance() {
        return new UploadingListFragment();
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_uploading_list;
    }

    @Override
    protected void initView(View view) {
        //按钮初始化
        Button btnContinue = view.findViewById(R.id.btn_upload_all_continue);
        Button btnPause = view.findViewById(R.id.btn_upload_all_pause);

        btnContinue.setOnClickListener(this);
        btnPause.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(OrientationHelper.VERTICAL);

        rvUploadingList.setLayoutManager(manager);
    }

    @Override
    protected void initData() {
        try {
            // On failure the exception is printed and the previous list is kept, which is empty on
            // first use.
            listUploadTaskInfo = UploadTaskTableOperation.queryTaskInfoByAgentId(appId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (uploadingAdapter != null) {
            uploadingAdapter.notifyDataSetChanged();
        } else {
            uploadingAdapter = new UploadingListAdapter(mContext, listUploadTaskInfo, deleteListener, pauseListener, startListener);
            rvUploadingList.setAdapter(uploadingAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //全部继续
            case R.id.btn_upload_all_continue:
                // Sends one start command per loaded task with no filtering, including tasks
                // already running; UploadService decides what each command does.
                for (UploadTaskInfo taskInfo : listUploadTaskInfo) {
                    UploadService.launchService(UploadService.ACTION_START, taskInfo);
                }
                break;

            //全部暂停
            case R.id.btn_upload_all_pause:
                for (UploadTaskInfo taskInfo : listUploadTaskInfo) {
                    UploadService.launchService(UploadService.ACTION_STOP, taskInfo);
                }
                break;
        }
    }

    //接受广播刷新列表
    private BroadcastReceiver receiverRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refresh_uploading_list")) {
                // 获取Extra信息
                UploadTaskInfo itemStatus = (UploadTaskInfo) intent.getSerializableExtra("taskInfo");
                // A broadcast that arrives before initData finds no adapter and is ignored.
                if (uploadingAdapter != null) {
                    int count = uploadingAdapter.getDataList().size();
                    for (int i = 0; i < count; i++) {
                        UploadTaskInfo itemData = uploadingAdapter.getDataList().get(i);
                        // Rows are matched by taskId rather than by position, and the loop stops
                        // at the first match, so removing inside the loop never skips or revisits
                        // an item.
                        if (itemData.taskId.equals(itemStatus.taskId)) {
                            // Completion means finished equals the row's fileSize. With fileSize
                            // 1000, finished 1000 removes the row; finished 400 replaces the row
                            // with the broadcast object and redraws only index i.
                            if (itemStatus.finished == itemData.fileSize) {
                                //如果上传完成，则删除列表相应数据
                                uploadingAdapter.getDataList().remove(i);
                                uploadingAdapter.notifyDataSetChanged(); // 更新列表

                                //进行广播，刷新已上传完成列表
                                Intent intentRefresh = new Intent("refresh_uploaded_list");
                                // UploadedListFragment reloads its table on this action, so the
                                // finished task appears there.
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentRefresh);
                            } else {
                                //更新该条记录为当前传递过来的数据内容
                                uploadingAdapter.getDataList().set(i, itemStatus);
                                //更新列表中该条item，下标为i
                                uploadingAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    //列表开始按钮事件处理
    private UploadTaskStartListener startListener = new UploadTaskStartListener() {
        @Override
        public void onStart(UploadTaskInfo taskInfo) {
            UploadService.launchService(UploadService.ACTION_START, taskInfo);
        }
    };

    //列表暂停按钮事件处理
    private UploadTaskPauseListener pauseListener = new UploadTaskPauseListener() {
        @Override
        public void onPause(UploadTaskInfo taskInfo) {
            UploadService.launchService(UploadService.ACTION_STOP, taskInfo);
        }
    };

    //列表删除按钮事件处理
    private UploadTaskDeleteListener deleteListener = new UploadTaskDeleteListener() {
        @Override
        public void onDelete(UploadTaskInfo taskInfo) {
            //删除前先暂停该任务
            UploadService.launchService(UploadService.ACTION_STOP, taskInfo);
            //删除上传任务表对应数据
            UploadTaskTableOperation.deleteTaskInfo(taskInfo.taskId);
            //删除本地对应文件
            FileUtils.deleteFile(taskInfo.filePath);
            //删除列表对应数据
            uploadingAdapter.getDataList().remove(taskInfo);
            // The removed index is not known here, so the whole list is redrawn.
            uploadingAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate.
        if (receiverRefresh != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiverRefresh);
        }
        super.onDestroy();
    }
}
