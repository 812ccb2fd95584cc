/*
 * Lists the offline packages that are marked downloaded and lets the user delete selected ones.
 * init wires the buttons and toolbar, then builds the list from the offline-package table through
 * ClearCacheAdapter. The toolbar's right text switches the adapter into edit mode, select-all
 * marks every row, and delete removes each selected package's folder and marks it not downloaded.
 * After a delete the list is rebuilt from the table so removed packages disappear.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.database.OfflinePackageInfoTableOperation;
import com.dalteto.zhdc_mobile.adapter.ClearCacheAdapter;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.entity.ClearCacheListModel;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;
import com.dalteto.zhdc_mobile.utils.ActivityStack;
import com.dalteto.zhdc_mobile.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClearCacheDetailActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.rv_clear_cache_list)
    RecyclerView rvList;
    @BindView(R.id.btn_all_select)
    Button btnSelectAll;
    @BindView(R.id.btn_clear_data_delete)
    Button btnDelete;

    private ClearCacheAdapter clearCacheAdapter;
    /**
     * The list handed to the adapter. Refreshes clear and refill this same instance before
     * notifying the adapter, rather than assigning a new list.
     */
    private List<ClearCacheListModel> listCacheData = new ArrayList<>();

    @Override
    protected int setLayout() {
        return R.layout.ac_clear_cache_detail;
    }

    @Override
    protected void init() {
        // These listeners use the @BindView fields, so view binding must already have filled them
        // before init runs.
        btnDelete.setOnClickListener(this);
        btnSelectAll.setOnClickListener(this);
        initToolabr();
        initRecyclerView();
    }

    /**
     * 初始化Toolabr
     */
    private void initToolabr() {
        TextView tv_toolbar_titile = findViewById(R.id.tv_toolbar_titile);
        tv_toolbar_titile.setText(getString(R.string.clear_cache_data));

        ImageView iv_toolbar_back = findViewById(R.id.iv_toolbar_back);
        iv_toolbar_back.setOnClickListener(this);
        TextView tv_toolbar_right_test = findViewById(R.id.tv_toolbar_right_text);
        tv_toolbar_right_test.setVisibility(View.VISIBLE);
        tv_toolbar_right_test.setText(getString(R.string.edit));
        tv_toolbar_right_test.setOnClickListener(this);
    }

    /**
     * 初始化缓存列表
     */
    private void initRecyclerView() {
        // Filled before the adapter is created, so the first layout already shows the downloaded
        // packages.
        listCacheData.addAll(getListData());

        clearCacheAdapter = new ClearCacheAdapter(mContext, listCacheData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(clearCacheAdapter);
    }

    /**
     * Maps each downloaded package to an id/name/size row. A null or empty query result gives an
     * empty list, never null.
     */
    private List<ClearCacheListModel> getListData() {
        List<OfflinePackageInfo> listData = OfflinePackageInfoTableOperation.queryAllDownloadedAppTable();
        List<ClearCacheListModel> list = new ArrayList<>();
        if (listData != null && listData.size() > 0) {
            for (OfflinePackageInfo offline : listData) {
                //只列出已下载的离线包
                if (offline.IsDownloaded == 0) {
                    continue;
                }
                ClearCacheListModel model = new ClearCacheListModel();
                model.appId = offline.AppID;
                model.appName = offline.AppName;
                model.dataSize = offline.PackageSize;
                list.add(model);
            }

        }
        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only turns edit mode on. Nothing here turns it back off.
            case R.id.tv_toolbar_right_text:
                //进入编辑状态
                if (clearCacheAdapter != null) {
                    clearCacheAdapter.setEditable(true);
                    clearCacheAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.iv_toolbar_back:
                //关闭页面
                ActivityStack.getInstance().finishActivity(ClearCacheDetailActivity.this);
                break;
            case R.id.btn_clear_data_delete:
                //清除选中的列表
                List<ClearCacheListModel> clearCacheListModels = null;
                if (clearCacheAdapter != null) {
                    // Selection state lives in the adapter. With nothing selected the loop simply
                    // does no work and the list is still refreshed.
                    clearCacheListModels = clearCacheAdapter.getSelectedModels();
                    for (ClearCacheListModel clear :
                            clearCacheListModels) {
                        //删除离线包文件，并标记为未下载
                        FileUtils.deleteDirectory(new File(FileUtils.getOfflinePackagePath() + clear.appId));
                        OfflinePackageInfoTableOperation.updateIsDownloadedType(clear.appId, 0);
                    }
                }

                //刷新删除后的缓存列表
                listCacheData.clear();
                listCacheData.addAll(getListData());
                if (clearCacheAdapter != null) {
                    clearCacheAdapter.notifyDataSetChanged();
                }

                break;
            case R.id.btn_all_select:
                //全选
                if (clearCacheAdapter != null) {
                    // Marks all rows selected, and notifyDataSetChanged redraws them so the
                    // selection is visible.
                    clearCacheAdapter.selectAll(true);
                    clearCacheAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
