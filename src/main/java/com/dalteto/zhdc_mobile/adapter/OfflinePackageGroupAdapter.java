/*
 * Adapter for offline packages grouped by GroupId. Each item is a group header whose container is
 * filled at bind time with one inflated row per package, taken from a map keyed by group id. The
 * group list comes from BaseRecyclerAdapter and the package lists from the SparseArray.
 * refreshGroup replaces one list and redraws only the matching group, and a group with no entry in
 * the map shows its name and no rows.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

/**
 * 离线包列表：每个分组一行标题，下面是该组的离线包（名称、大小、下载状态）
 */
public class OfflinePackageGroupAdapter extends BaseRecyclerAdapter<OfflinePackageGroupInfo> {

    private final SparseArray<List<OfflinePackageInfo>> mPackages;//key为GroupId

    public OfflinePackageGroupAdapter(Context context, List<OfflinePackageGroupInfo> dataList,
                                      SparseArray<List<OfflinePackageInfo>> packages) {
        super(context, dataList);
        // A null map is replaced by an empty one, so later get and put calls need no null check.
        mPackages = packages == null ? new SparseArray<>() : packages;
    }

    /**
     * 用新的离线包列表替换指定分组并刷新该组
     */
    public void refreshGroup(List<OfflinePackageInfo> list, int groupId) {
        mPackages.put(groupId, list);
        // Only the first group with this id is redrawn. If none matches, the new list is still
        // stored and appears on the next full bind.
        for (int i = 0; i < getItemCount(); i++) {
            if (dataList.get(i).GroupId == groupId) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, OfflinePackageGroupInfo group, int position) {
        viewHolder.setText(R.id.tv_offline_group_name, group.GroupName);
        LinearLayout container = (LinearLayout) viewHolder.getView(R.id.ll_offline_group_packages);
        // Rows are rebuilt on every bind because a recycled header still holds the previous
        // group's rows.
        container.removeAllViews();
        List<OfflinePackageInfo> packages = mPackages.get(group.GroupId);
        if (packages == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        for (OfflinePackageInfo info : packages) {
            View row = inflater.inflate(R.layout.item_offline_package, container, false);
            ((TextView) row.findViewById(R.id.tv_offline_package_name)).setText(info.AppName);
            ((TextView) row.findViewById(R.id.tv_offline_package_size)).setText(info.PackageSize);
            // Any value other than 1 or 2, including 0, gets the not-downloaded text in the
            // secondary colour.
            TextView state = row.findViewById(R.id.tv_offline_package_state);
            // 0 未下载, 1 已下载, 2 有更新
            if (info.IsDownloaded == 1) {
                state.setText(R.string.package_state_downloaded);
                state.setTextColor(context.getResources().getColor(R.color.state_downloaded));
            } else if (info.IsDownloaded == 2) {
                state.setText(R.string.package_state_update);
                state.setTextColor(context.getResources().getColor(R.color.state_update));
            } else {
                state.setText(R.string.package_state_not_downloaded);
                state.setTextColor(context.getResources().getColor(R.color.text_secondary));
            }
            container.addView(row);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_offline_package_group;
    }
}
