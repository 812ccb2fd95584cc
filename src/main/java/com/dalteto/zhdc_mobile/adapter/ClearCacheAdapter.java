/*
 * Adapter for the clear-cache list that also tracks which rows the user has ticked. bindItem shows
 * name and size and, in edit mode, a checkbox whose changes add or remove the row's model in a
 * shared selection set. setEditable, selectAll and getSelectedModels reset or read that set. None
 * of them notifies the adapter, so callers must refresh the list themselves afterwards.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.entity.ClearCacheListModel;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 缓存列表：名称和大小；编辑状态下每行显示勾选框
 */
public class ClearCacheAdapter extends BaseRecyclerAdapter<ClearCacheListModel> {

    private boolean mEditable;
    /**
     * ClearCacheListModel does not override equals, so membership is by object identity. After a
     * reload, new model objects match nothing stored here.
     */
    private final Set<ClearCacheListModel> mSelected = new HashSet<>();

    public ClearCacheAdapter(Context context, List<ClearCacheListModel> dataList) {
        super(context, dataList);
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
        // Leaving edit mode drops every selection, so entering it again starts with nothing
        // ticked.
        if (!editable) {
            mSelected.clear();
        }
    }

    /**
     * 全选或全不选
     */
    public void selectAll(boolean select) {
        mSelected.clear();
        if (select && dataList != null) {
            mSelected.addAll(dataList);
        }
    }

    /**
     * 当前列表中被勾选的行，按列表顺序
     */
    public List<ClearCacheListModel> getSelectedModels() {
        // Walking dataList rather than the set keeps list order and skips selected models that are
        // no longer in the list.
        List<ClearCacheListModel> list = new ArrayList<>();
        if (dataList != null) {
            for (ClearCacheListModel model : dataList) {
                if (mSelected.contains(model)) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, final ClearCacheListModel model, int position) {
        viewHolder.setText(R.id.tv_clear_cache_name, model.appName);
        viewHolder.setText(R.id.tv_clear_cache_size, model.dataSize);
        CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.cb_clear_cache_select);
        checkBox.setVisibility(mEditable ? View.VISIBLE : View.GONE);
        // 先去掉监听再赋值，避免复用的行把状态写到别的数据上
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(mSelected.contains(model));
        // The lambda captures this bind's model, so a tick changes the model currently shown in
        // the row.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mSelected.add(model);
            } else {
                mSelected.remove(model);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_clear_cache;
    }
}
