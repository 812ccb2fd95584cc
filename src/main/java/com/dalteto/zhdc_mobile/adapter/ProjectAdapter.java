/*
 * Lists ProjectMenu entries by name and shows a select marker only on the row whose list index
 * equals selectedPosition.
 */
package com.dalteto.zhdc_mobile.adapter;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.entity.ProjectMenu;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

public class ProjectAdapter extends BaseRecyclerAdapter<ProjectMenu> {

    /**
     * Index in dataList of the marked row; as an int field it starts at 0, so the first project is
     * marked until the value changes.
     */
    int selectedPosition;

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, ProjectMenu projectMenu, int position) {
        viewHolder.setText(R.id.tv_projectName, projectMenu.ProjectName);
        // Both branches set the marker's visibility, so a recycled row never keeps the marker from
        // the project it showed before.
        if (this.dataList.indexOf(projectMenu) == selectedPosition) {
            viewHolder.setVisible(R.id.iv_project_select, true);
        } else {
            viewHolder.setVisible(R.id.iv_project_select, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_project_select;
    }

    protected ProjectAdapter() {
        super(null, null);
    }
}
