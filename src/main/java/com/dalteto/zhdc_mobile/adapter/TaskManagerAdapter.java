/*
 * Shows one row per TaskManagerListData with an icon, the app name and its uploading count. The
 * icon comes from a bundled mipmap named after the app id if one exists, otherwise from a PNG
 * under the app's root folder, otherwise from a default drawable.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.entity.TaskManagerListData;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.io.File;
import java.util.List;

public class TaskManagerAdapter extends BaseRecyclerAdapter<TaskManagerListData> {


    public TaskManagerAdapter(Context context, List<TaskManagerListData> dataList) {
        super(context, dataList);
    }

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, TaskManagerListData taskData, int position) {
        // Prefer a bundled mipmap icon, otherwise fall back to a downloaded icon file
        int id = context.getResources().getIdentifier("icon_" + taskData.getAppid(),"mipmap",context.getPackageName());
        // getIdentifier returns 0 when no mipmap named icon_<appid> exists; for example, appid 12
        // looks up icon_12.
        if(-1 != id && 0 != id){
            viewHolder.setImageResource(R.id.iv_task_list_icon,id);
        }else {
            // No separator is inserted between the root path and "MenuIcon/", so any separator
            // must come from FileUtils.getRootPath().
            File iconPath = new File(FileUtils.getRootPath() + "MenuIcon/" + taskData.getAppid() + ".png");
            // When neither icon exists, the layout's default icon is shown.
            if(FileUtils.isFileExist(iconPath)){
                Drawable drawable = Drawable.createFromPath(iconPath.getAbsolutePath());
                viewHolder.setImageDrawable(R.id.iv_task_list_icon,drawable);
            }else {
                // Setting the default icon explicitly keeps a recycled row from showing the icon
                // of the task it held before.
                viewHolder.setImageResource(R.id.iv_task_list_icon,R.drawable.ic_app_default);
            }
        }
        viewHolder.setText(R.id.tv_task_name, taskData.getAppName());
        viewHolder.setText(R.id.tv_item_task_manager_count, taskData.getUploadingCount() + "");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_task_manager;
    }

}
