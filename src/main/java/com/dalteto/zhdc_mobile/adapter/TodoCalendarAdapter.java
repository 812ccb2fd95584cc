package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class TodoCalendarAdapter extends BaseRecyclerAdapter<String> {
    public TodoCalendarAdapter(Context context, List<String> dataList) {
        super(context, dataList);
    }

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, String text, int position) {
        viewHolder.setText(R.id.tv_new_content_title, text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_todo;
    }
}
