package com.dalteto.zhdc_mobile.adapter;

import android.os.Handler;
import android.view.View;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.callback.ItemClickListener;
import com.dalteto.zhdc_mobile.entity.TodoMessage;
import com.dalteto.zhdc_mobile.utils.CommonUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

public class TodoAdapter extends BaseRecyclerAdapter<TodoMessage> {


    /**
     * May stay null; clicks then still get the two-second block but are not reported.
     */
    private ItemClickListener contentClickListener;

    protected TodoAdapter() {
        super(null, null);
    }

    @Override
    public int getItemCount() {
        // The row count is dataList.size(), so a list must be in place before the view asks for
        // items, because the constructor hands null to the base class.
        return dataList.size();
    }



    @Override
    protected void bindItem(final BaseRecyclerViewHolder viewHolder, final TodoMessage todoMessage, int position) {
        viewHolder.setText(R.id.tv_new_content_title, todoMessage.Title);
        viewHolder.setText(R.id.tv_new_content_content, todoMessage.Desc);
        viewHolder.setText(R.id.tv_new_content_promoter, todoMessage.Subscript);
        // The relative time is computed twice; the literal result "yesterday" is replaced by the
        // localized string resource, and any other result is shown unchanged.
        if (CommonUtils.formatRelativeTime(todoMessage.Senddatetime).equals("yesterday")) {
            viewHolder.setText(R.id.tv_new_content_date, context.getString(R.string.yesterday));
        } else {
            viewHolder.setText(R.id.tv_new_content_date, CommonUtils.formatRelativeTime(todoMessage.Senddatetime));
        }

        if (todoMessage.Status.equals("1")) {
            viewHolder.setText(R.id.tv_new_content_state, context.getResources().getString(R.string.watting_todo_message_state));
        } else if (todoMessage.Status.equals("4")) {
            viewHolder.setText(R.id.tv_new_content_state, context.getResources().getString(R.string.watting_read_message_state));
        } else {
            viewHolder.setText(R.id.tv_new_content_state, context.getResources().getString(R.string.watting_todo_message_state));
        }

        viewHolder.setOnClickListener(R.id.ray_todomessage_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handler() uses the looper of the clicking thread, so re-enabling runs there
                // after 2000 ms.
                // Block repeated clicks for two seconds
                v.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setClickable(true);
                    }
                }, 2000);
                if (contentClickListener != null) {
                    // The position is looked up with indexOf at click time, so it follows the
                    // message if rows have moved since the bind.
                    contentClickListener.onItemClick(v, dataList.indexOf(todoMessage), todoMessage);
                }
            }
        });
    }

    /**
     * Later calls replace the listener, and rows bound earlier use the new one because they read
     * the field when clicked.
     */
    public void setContentClicklistener(ItemClickListener<TodoMessage> contentClicklistener) {
        this.contentClickListener = contentClicklistener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_todo;
    }

}
