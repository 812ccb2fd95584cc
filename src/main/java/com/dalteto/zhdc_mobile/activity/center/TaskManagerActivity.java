/*
 * Lists one row per agent id found in the pending-upload table or the completed-upload table. Each
 * row shows a name from the menu table and the number of that id's pending uploads. Tapping a row
 * opens TaskUploadListActivity for it, and the toolbar's right icon opens network settings. The
 * data is read from the database once, when init() calls refreshListView().
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.offlinepackage.NetworkSetActivity;
import com.dalteto.zhdc_mobile.adapter.TaskManagerAdapter;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.database.UploadCompleteTableOperation;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.entity.TaskManagerListData;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskManagerActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener<TaskManagerListData> {

    @BindView(R.id.rv_task_manager)
    RecyclerView rvTaskManager;
    private List<TaskManagerListData> listTaskManager;
    /**
     * Distinct agent ids in first-seen order: pending tasks come first, then ids that appear only
     * among completed tasks.
     */
    private List<String> listAgenId = new ArrayList<>();

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, TaskManagerActivity.class));
    }

    @Override
    protected void init() {
        initToolbar();
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvTaskManager.setLayoutManager(manager);
        refreshListView();
    }

    /**
     * Rebuilds listTaskManager from the database, then wraps it in a new adapter, so the list
     * reflects the tables at the moment of the call.
     */
    private void refreshListView() {
        getUploadTaskData();
        TaskManagerAdapter adapter = new TaskManagerAdapter(mContext, listTaskManager);
        rvTaskManager.setAdapter(adapter);
        adapter.setOnItemClickListener(TaskManagerActivity.this);
    }

    private void getUploadTaskData() {
        // The row list is replaced on every call, but listAgenId is a field and keeps the ids it
        // already holds.
        listTaskManager = new ArrayList<>();
        List<UploadTaskInfo> uploadTasks = new ArrayList<>();
        try {
            // If the query throws, uploadTasks keeps its empty initial list, so no pending ids are
            // collected.
            uploadTasks = UploadTaskTableOperation.queryAllTaskInfo();
        } catch (Exception e){
            e.printStackTrace();
        }
        int size = uploadTasks.size();
        for(int i = 0 ; i < size; i++){
            String agenId = uploadTasks.get(i).AgentId;
            // The contains check removes duplicates and keeps first-seen order. Example: pending
            // tasks with ids A, A, B followed by completed ids B, C give [A, B, C].
            if(!listAgenId.contains(agenId)){
                listAgenId.add(agenId);
            }
        }

        List<UploadCompleteTaskInfo> completeTasks = new ArrayList<>();
        try {
            completeTasks = UploadCompleteTableOperation.queryAllTaskInfo();
        } catch (Exception e){
            e.printStackTrace();
        }
        int completeSize = completeTasks.size();
        for(int i = 0 ; i < completeSize; i++){
            String agenId = completeTasks.get(i).AgentId;
            if(!listAgenId.contains(agenId)){
                listAgenId.add(agenId);
            }
        }

        // One row per collected id. Continuing the example, pending counts are A=2, B=1, C=0,
        // because the count comes only from the pending-upload table.
        for (String id : listAgenId) {
            AppMenuInfo info = AppMenuInfoTableOperation.getMenuById(id);
            // Ids with no menu entry still get a row, labelled with the generic upload-task
            // string.
            if(info != null){
                String name = info.appName;
                List<UploadTaskInfo> list = UploadTaskTableOperation.queryTaskInfoByAgentId(id);
                TaskManagerListData task = new TaskManagerListData(id, name, list.size());
                listTaskManager.add(task);
            } else {
                String name = getString(R.string.upload_task);
                List<UploadTaskInfo> list = UploadTaskTableOperation.queryTaskInfoByAgentId(id);
                TaskManagerListData task = new TaskManagerListData(id, name, list.size());
                listTaskManager.add(task);
            }
        }
    }

    private void initToolbar() {
        ((TextView) findViewById(R.id.tv_toolbar_titile)).setText(mContext.getString(R.string.task_manager_list));
        findViewById(R.id.iv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityStack.getInstance().finishActivity(TaskManagerActivity.this);
            }
        });
        ImageView rightView = findViewById(R.id.iv_toolbar_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setImageResource(R.mipmap.icon_set);
        // Opens NetworkSetActivity with false as its second argument.
        rightView.setOnClickListener(v -> NetworkSetActivity.launch(mContext, false));
    }

    @Override
    public void onItemClick(View view, int position, TaskManagerListData taskManagerListData) {
        // Opens the two-tab upload list, keyed by the tapped row's getAppid value.
        TaskUploadListActivity.launch(this, taskManagerListData.getAppid());
    }

    @Override
    public void onItemLongClick(View view, int position, TaskManagerListData taskManagerListData) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int setLayout() {
        return R.layout.ac_task_manager;
    }
}
