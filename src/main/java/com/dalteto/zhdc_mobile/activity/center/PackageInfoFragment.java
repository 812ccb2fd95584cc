/*
 * Lists the menus recorded as downloaded in the local database in a vertical RecyclerView, one
 * PackageInfoAdapter row per menu.
 */
package com.dalteto.zhdc_mobile.activity.center;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.adapter.PackageInfoAdapter;
import com.dalteto.zhdc_mobile.base.BaseFragment;
import com.dalteto.zhdc_mobile.database.AppMenuInfoTableOperation;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;

import java.util.List;

/**
 * 软件包信息
 */

public class PackageInfoFragment extends BaseFragment {

    /**
     * Filled only in initData; initView leaves it untouched.
     */
    @BindView(R.id.rv_package_info)
    RecyclerView recyclerView;

    public static PackageInfoFragment getInstance() {
        return new PackageInfoFragment();
    }

    @Override
    protected int setLayout() {
        return R.layout.fg_package_info;
    }

    @Override
    protected void initView(View view) {

    }

    @Override
    protected void initData() {
        List<AppMenuInfo> appmenuInfo = AppMenuInfoTableOperation.getDownloadedMenus();
        // With a null or empty list, no adapter or layout manager is set, so the RecyclerView
        // stays blank and nothing else is shown in its place.
        if (appmenuInfo != null && appmenuInfo.size() > 0) {
            PackageInfoAdapter packageInfoAdapter = new PackageInfoAdapter(mContext, appmenuInfo);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(packageInfoAdapter);
        }
    }
}
