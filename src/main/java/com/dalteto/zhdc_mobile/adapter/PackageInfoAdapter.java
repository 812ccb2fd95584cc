/*
 * Shows a list of AppMenuInfo entries, one row per entry, with the app's name and its
 * PackageOldVersion text; the base adapter creates the rows and calls bindItem for each one.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class PackageInfoAdapter extends BaseRecyclerAdapter<AppMenuInfo> {

    public PackageInfoAdapter(Context context, List<AppMenuInfo> dataList) {
        super(context, dataList);
    }

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, AppMenuInfo appMenuInfo, int position) {
        // Both fields are written exactly as stored, with no formatting, and the version shown is
        // the entry's old-version field.
        viewHolder.setText(R.id.tv_package_name, appMenuInfo.appName);
        viewHolder.setText(R.id.tv_package_version, appMenuInfo.PackageOldVersion);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_package_info;
    }
}
