/*
 * Shows the upload-complete tasks stored for one appId in a pull-to-refresh list, and lets the
 * user delete them one at a time or all at once. initData registers a local broadcast receiver and
 * loads rows through UploadCompleteTableOperation. refreshListView reloads the rows and installs a
 * fresh adapter. It runs on pull-to-refresh and whenever a "refresh_uploaded_list" broadcast
 * arrives, which UploadingListFragment sends when an upload finishes. onDestroy unregisters the
 * receiver that initData registered.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.adapter.UploadedListAdapter;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.callback.UploadCompleteDeleteListener;
import com.dalteto.zhdc_mobile.database.UploadCompleteTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class UploadedListFragment extends BaseFragment implements XRecyclerView.LoadingListener {

    @BindView(R.id.rv_refresh_commond)
    XRecyclerView rvUploadedView;

    /**
     * Replaced on every refresh; deleteListener always works on whichever adapter is current.
     */
    private UploadedListAdapter listAdapter;
    /**
     * getUploadCompleteTaskInfo replaces this list as a whole rather than filling it in place, so
     * each new adapter is built after the reload.
     */
    private List<UploadCompleteTaskInfo> listCompleteTask = new ArrayList<>();
    /**
     * File names of tasks whose status is "0" or "-2", rebuilt on each onRefresh; only whether it
     * is empty is read here.
     */
    private List<String> listStatus = new ArrayList<>();
    /**
     * Key for the table queries and deletes, taken from the "appId" argument in onCreateView.
     */
    private String appId;

    /**
     * Returns a fragment with no arguments, so the caller must attach a Bundle holding "appId"
     * before the view is created.
     */
    public static UploadedListFragment getInstance() {
        return new UploadedListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() is null when no Bundle was set, and the getString call below would then
        // throw NullPointerException.
        Bundle bundle = getArguments();
        appId = bundle.getString("appId");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_uploaded_list;
    }

    @Override
    protected void initView(View view) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(OrientationHelper.VERTICAL);

        rvUploadedView.setLayoutManager(manager);
        // Routes pull-to-refresh to onRefresh; onLoadMore has nothing to do because pull-up
        // loading is switched off below.
        rvUploadedView.setLoadingListener(this);
        rvUploadedView.setLoadingMoreEnabled(false);    //取消上拉加载
        rvUploadedView.setPullRefreshEnabled(true);     //启用下拉刷新
    }

    @Override
    protected void initData() {
        // Listens for the same action that onReceive checks; it stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter("refresh_uploaded_list");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
        // Loads the rows before the adapter is built, so the adapter receives the list the query
        // just returned.
        getUploadCompleteTaskInfo();
        listAdapter = new UploadedListAdapter(mContext, listCompleteTask, deleteListener);
        rvUploadedView.setAdapter(listAdapter);
    }

    /**
     * 重新获取数据并刷新列表控件
     */
    private void refreshListView() {
        getUploadCompleteTaskInfo();

        // Builds a new adapter around the list object the reload just assigned.
        listAdapter = new UploadedListAdapter(mContext, listCompleteTask, deleteListener);
        rvUploadedView.setAdapter(listAdapter);
    }

    /**
     * 清空列表
     */
    public void clearList() {
        // Empties the in-memory list first so the view updates at once, then deletes each stored
        // row for appId in turn; if the query or any delete throws, the loop stops and later rows
        // stay in the table.
        listCompleteTask.clear();
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        try {
            for (UploadCompleteTaskInfo info : UploadCompleteTableOperation.queryTaskInfoByAgentId(appId)) {
                UploadCompleteTableOperation.deleteTaskInfo(info.taskId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据appId获取已上传完成任务
     */
    public void getUploadCompleteTaskInfo() {
        // If the query throws, the error is printed and written through BaseRequestDataThreadPool,
        // and listCompleteTask keeps its previous contents.
        try {
            this.listCompleteTask = UploadCompleteTableOperation.queryTaskInfoByAgentId(appId);
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog(e.toString());
        }
    }

    // XRecyclerView加载Listener
    @Override
    public void onRefresh() {
        // Reloads first, so the status scan below runs over the fresh rows.
        refreshListView();
        listStatus.clear();
        // Walks from the last index down to 0, so three rows are visited as 2, 1, 0; with an empty
        // list the start index is -1 and the body never runs.
        for (int position = listCompleteTask.size() - 1; position != -1; position--) {
            UploadCompleteTaskInfo listBean = listCompleteTask.get(position);

            String status = listBean.status;
            if (status.equals("0") || status.equals("-2")) {
                // Keeps the part after the last slash: "/sd/up/a.jpg" has lastIndexOf 6 and gives
                // "a.jpg"; a path with no slash gives -1 + 1 = 0, the whole path.
                String fileName = listBean.filePath.substring(listBean.filePath.lastIndexOf("/") + 1);
                listStatus.add(fileName);
            }
        }

        // With no matching rows the spinner is stopped only if it is showing; otherwise
        // refreshComplete is called every time.
        if (listStatus.size() == 0) {
            if (rvUploadedView.isRefreshing()) {
                rvUploadedView.refreshComplete();
            }
        } else {
            rvUploadedView.refreshComplete();
        }
    }

    @Override
    public void onLoadMore() {
    }

    //接收广播
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the table instead of reading extras, so the broadcast needs no payload.
            if (intent.getAction().equals("refresh_uploaded_list")) {
                refreshListView();
            }
        }
    };

    /*
    删除按钮事件处理
     */
    private UploadCompleteDeleteListener deleteListener = new UploadCompleteDeleteListener() {
        @Override
        public void onDelete(UploadCompleteTaskInfo taskInfo) {
            //删除已完成任务表对应数据
            UploadCompleteTableOperation.deleteTaskInfo(taskInfo.taskId);
            //删除列表数据
            listAdapter.getDataList().remove(taskInfo);
            // remove(Object) matches by equals, so the row removed from the view is the one equal
            // to taskInfo; the table row was already deleted by taskId.
            listAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDestroy() {
        // Undoes the registration made in initData.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
