/*
 * Lists ProjectDataInfo entries by menu name, each with a switch; turning a switch on or off
 * reports the entry and its list index to the ProjectDataListener given at construction.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.callback.ProjectDataListener;
import com.dalteto.zhdc_mobile.entity.ProjectDataInfo;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;
import com.sevenheaven.iosswitch.ShSwitchView;

import java.util.List;

public class WorkOfflineProjectDataAdapter extends BaseRecyclerAdapter<ProjectDataInfo> {

    private ProjectDataListener projectDataListener;

    protected WorkOfflineProjectDataAdapter(Context context, List<ProjectDataInfo> dataList, ProjectDataListener projectDataListener) {
        super(context, dataList);
        this.projectDataListener = projectDataListener;
    }

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, final ProjectDataInfo projectDataInfo, int position) {

        final ShSwitchView shSwitchView = (ShSwitchView) viewHolder.getView(R.id.sbtn_offline_app_download);

        viewHolder.setText(R.id.tv_offline_app_name, projectDataInfo.menuName);

        // The index is looked up with indexOf when the switch changes, not taken from the
        // bind-time position, so it matches where the entry is at that moment.
        shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean on) {
                if (on) {
                    projectDataListener.onProjectSelected(dataList.indexOf(projectDataInfo), projectDataInfo);
                } else {
                    projectDataListener.onProjectUnselected(dataList.indexOf(projectDataInfo), projectDataInfo);
                }
            }
        });

        // Only isDownloaded equal to 2 shows the switch off; any other value, including 0, shows
        // it on. Setting it on every bind keeps a recycled row from holding the previous entry's
        // switch state.
        if (projectDataInfo.isDownloaded != 2) {
            shSwitchView.setOn(true);
        } else {
            shSwitchView.setOn(false);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_offline_project_data;
    }
}
