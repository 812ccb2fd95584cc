/*
 * Walks the user through mLevels nested choices. Each level's list comes from OnLoadDataListener,
 * which is asked with the previous level's chosen item, and the answer refills mCurrentList for
 * the adapter. Tapping a row records it at the current level, drops deeper choices, loads the next
 * level if there is one and reports the whole chain. Tabs above the list show each chosen name
 * plus one open slot, and tapping a tab reloads that level.
 */
package com.dalteto.zhdc_mobile.widget.bottomdialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级选择器（如 公司 -> 项目）：上方一排页签显示每级已选项，下方列出当前级的数据；
 * 每级数据由OnLoadDataListener按上一级的选择加载，每选一项回调一次OnItemSelectedListener
 */
public class BottomDialogPicker {

    private final Context mContext;
    private final int mLevels;
    private final View mView;
    private final LinearLayout mTabLayout;
    private final ItemAdapter mAdapter;
    /**
     * Index i holds the choice at level i; entries past the current level remain until a row is
     * tapped.
     */
    private final List<BottomDialogItem> mSelected = new ArrayList<>();//每级已选项
    /**
     * Passed to the adapter at construction and refilled in place on each load.
     */
    private final List<BottomDialogItem> mCurrentList = new ArrayList<>();
    /**
     * Changes only when a load's callback runs, so tabs and highlights switch once the data is in.
     */
    private int mCurrentLevel;
    private OnLoadDataListener mLoadDataListener;
    private OnItemSelectedListener mItemSelectedListener;

    public BottomDialogPicker(Context context, int levels) {
        mContext = context;
        mLevels = levels;
        mView = LayoutInflater.from(context).inflate(R.layout.view_bottom_dialog, null);
        mTabLayout = mView.findViewById(R.id.ll_bottom_dialog_tabs);
        RecyclerView recyclerView = mView.findViewById(R.id.rv_bottom_dialog);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new ItemAdapter(context, mCurrentList);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<BottomDialogItem>() {
            @Override
            public void onItemClick(View view, int position, BottomDialogItem data) {
                onSelect(data);
            }

            @Override
            public void onItemLongClick(View view, int position, BottomDialogItem data) {
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Before any load this shows a single placeholder tab.
        refreshTabs();
    }

    /**
     * 设置后立即加载第一级数据
     */
    public void setOnLoadDataListener(OnLoadDataListener listener) {
        mLoadDataListener = listener;
        // A loader that answers synchronously fills the list during this call.
        loadLevel(0);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    View getView() {
        return mView;
    }

    private void loadLevel(final int level) {
        if (mLoadDataListener == null) {
            return;
        }
        // Level 0 gets null parents; level n uses the choice made at level n-1.
        BottomDialogItem parent = level > 0 ? mSelected.get(level - 1) : null;
        // 选项没有单独的编码字段，编码放在guid里（见调用处），所以parentCode与parentGuid相同
        String parentId = parent == null ? null : parent.getId();
        String parentGuid = parent == null ? null : parent.getGuid();
        // The callback may run now or later; only then does it switch mCurrentLevel to this level
        // and replace the list, with null counting as empty.
        mLoadDataListener.onLoadData(level, parentId, parentGuid, parentGuid, list -> {
            mCurrentLevel = level;
            mCurrentList.clear();
            if (list != null) {
                mCurrentList.addAll(list);
            }
            mAdapter.notifyDataSetChanged();
            refreshTabs();
        });
    }

    private void onSelect(BottomDialogItem item) {
        // 重新选择某一级时，丢掉它后面各级的选择
        while (mSelected.size() > mCurrentLevel) {
            mSelected.remove(mSelected.size() - 1);
        }
        // Example: with three levels and [A, B], reopening level 0 and tapping C leaves [C] and
        // loads level 1 for C.
        mSelected.add(item);
        // At the last level nothing more loads; rows and tabs refresh to show the new highlight
        // and name.
        if (mCurrentLevel + 1 < mLevels) {
            loadLevel(mCurrentLevel + 1);
        } else {
            mAdapter.notifyDataSetChanged();
            refreshTabs();
        }
        if (mItemSelectedListener != null) {
            // The listener gets a copy, so later changes here do not alter the list it holds.
            mItemSelectedListener.onItemSelected(new ArrayList<>(mSelected));
        }
    }

    private void refreshTabs() {
        mTabLayout.removeAllViews();
        // One tab per choice plus one open slot, capped at mLevels; with two levels, one choice
        // gives two tabs and two choices still give two.
        int count = mSelected.size() < mLevels ? mSelected.size() + 1 : mLevels;
        for (int i = 0; i < count; i++) {
            final int level = i;
            TextView tab = new TextView(mContext);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setText(i < mSelected.size() ? mSelected.get(i).getName() : mContext.getString(R.string.please_select));
            tab.setTextColor(mContext.getResources().getColor(i == mCurrentLevel ? R.color.accent : R.color.text_primary));
            tab.setOnClickListener(v -> {
                // Tapping the shown level does nothing; any other level reloads from its parent
                // choice.
                if (level != mCurrentLevel) {
                    loadLevel(level);
                }
            });
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private class ItemAdapter extends BaseRecyclerAdapter<BottomDialogItem> {

        ItemAdapter(Context context, List<BottomDialogItem> dataList) {
            super(context, dataList);
        }

        @Override
        protected void bindItem(BaseRecyclerViewHolder viewHolder, BottomDialogItem item, int position) {
            viewHolder.setText(R.id.tv_bottom_dialog_name, item.getName());
            // 当前级已选中的项高亮
            boolean selected = mCurrentLevel < mSelected.size() && mSelected.get(mCurrentLevel) == item;
            // The match uses ==, so a reloaded level highlights its choice only if the loader
            // returns the same item object.
            viewHolder.setTextColor(R.id.tv_bottom_dialog_name,
                    context.getResources().getColor(selected ? R.color.accent : R.color.text_primary));
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_bottom_dialog;
        }
    }

    public interface OnLoadDataListener {
        /**
         * parentCode and parentGuid receive the same value; the callback must be called for the
         * level to appear.
         */
        void onLoadData(int level, String parentId, String parentCode, String parentGuid, OnDataLoadedCallback callback);
    }

    public interface OnDataLoadedCallback {
        void onDataLoaded(List<BottomDialogItem> list);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(List<BottomDialogItem> items);
    }
}
