/*
 * Grid adapter for application menu entries. Each cell shows the entry's appName and an icon
 * chosen at every bind: a bundled mipmap, else a downloaded PNG under the app directory, else a
 * placeholder. BaseRecyclerAdapter inflates item_application_menu and calls bindItem for each
 * position.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.io.File;
import java.util.List;

/**
 * 应用菜单宫格：图标和名称
 */
public class ApplicationMenuAdapter extends BaseRecyclerAdapter<AppMenuInfo> {

    public ApplicationMenuAdapter(Context context, List<AppMenuInfo> dataList) {
        super(context, dataList);
    }

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, AppMenuInfo appMenuInfo, int position) {
        viewHolder.setText(R.id.tv_app_menu_name, appMenuInfo.appName);
        // 先用内置的 icon_<appId> 图标，没有时读下载到 MenuIcon 下的 <appId>.png，都没有时显示占位图
        int id = context.getResources().getIdentifier("icon_" + appMenuInfo.appId, "mipmap", context.getPackageName());
        // getIdentifier returns 0 when no mipmap with that name exists. For example, appId a1
        // looks up icon_a1.
        if (id != 0) {
            viewHolder.setImageResource(R.id.iv_app_menu_icon, id);
            return;
        }
        File iconFile = new File(FileUtils.getAppDir() + "/MenuIcon/" + appMenuInfo.appId + ".png");
        // createFromPath can still return null for a file it cannot decode, and that case falls
        // through to the placeholder.
        Drawable drawable = iconFile.exists() ? Drawable.createFromPath(iconFile.getAbsolutePath()) : null;
        if (drawable != null) {
            viewHolder.setImageDrawable(R.id.iv_app_menu_icon, drawable);
        } else {
            viewHolder.setImageResource(R.id.iv_app_menu_icon, R.drawable.icon_placeholder);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_application_menu;
    }
}
