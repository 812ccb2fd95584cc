/*
 * Shows completed upload records with name, formatted size, date and a colored status label, plus
 * a delete button that passes the record to the UploadCompleteDeleteListener given at
 * construction. Rows with status "-2" also show a checkbox that toggles an error tip text.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.callback.UploadCompleteDeleteListener;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.util.List;

public class UploadedListAdapter extends BaseRecyclerAdapter<UploadCompleteTaskInfo> {

    /**
     * Each row's delete button calls this directly, so it must be non-null by the time a button is
     * pressed.
     */
    private UploadCompleteDeleteListener deleteListener;

    public UploadedListAdapter(Context context, List<UploadCompleteTaskInfo> dataList, UploadCompleteDeleteListener deleteListener) {
        super(context, dataList);
        this.deleteListener = deleteListener;
    }

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, final UploadCompleteTaskInfo taskInfo, int position) {

        viewHolder.setText(R.id.tv_uploaded_file_name, taskInfo.title);
        viewHolder.setText(R.id.tv_uploaded_file_size, FileUtils.formatFileSize(taskInfo.fileSize));
        viewHolder.setText(R.id.tv_uploaded_file_date, taskInfo.UploadDate);

        CheckBox cb_uploaded = (CheckBox)viewHolder.getView(R.id.cb_uploaded_info_show);
        final TextView tv_uploaded = (TextView)viewHolder.getView(R.id.tv_uploaded_error_info);
        // A recycled row starts unchecked; the previous listener hides the previous task's tip.
        cb_uploaded.setChecked(false);
        // The new listener captures this bind's taskInfo, so a checked box shows the tip of the
        // task now in the row. It is attached after setChecked(false), so that reset reaches only
        // the old listener.
        cb_uploaded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    tv_uploaded.setText(taskInfo.strTip);
                    tv_uploaded.setVisibility(View.VISIBLE);
                } else {
                    tv_uploaded.setVisibility(View.GONE);
                }
            }
        });
        // The checkbox is hidden by default and shown again only for status "-2" below, so a
        // recycled row does not keep it from an earlier error row.
        cb_uploaded.setVisibility(View.GONE);

        // Status codes map to labels: "0" processing and "1" complete, both green; "-2" error in
        // red with the checkbox; "-1" invalid in grey. Any other code leaves the status text and
        // color from the layout or from the row's previous bind.
        if (taskInfo.status.equals("0")) {
            viewHolder.setText(R.id.tv_uploaded_file_status, this.context.getString(R.string.uploaded_list_state_processing));
            viewHolder.setTextColor(R.id.tv_uploaded_file_status, this.context.getResources().getColor(R.color.green_point_color));
        } else if (taskInfo.status.equals("1")) {
            viewHolder.setText(R.id.tv_uploaded_file_status, this.context.getString(R.string.uploaded_list_state_complete));
            viewHolder.setTextColor(R.id.tv_uploaded_file_status, this.context.getResources().getColor(R.color.green_point_color));
        }  else if (taskInfo.status.equals("-2")) {
            viewHolder.setText(R.id.tv_uploaded_file_status, this.context.getString(R.string.upload_state_error));
            viewHolder.setTextColor(R.id.tv_uploaded_file_status, this.context.getResources().getColor(R.color.red_text_color));
            cb_uploaded.setVisibility(View.VISIBLE);
        } else if (taskInfo.status.equals("-1")) {
            viewHolder.setText(R.id.tv_uploaded_file_status, this.context.getString(R.string.uploaded_list_state_invalid));
            viewHolder.setTextColor(R.id.tv_uploaded_file_status, this.context.getResources().getColor(R.color.grey_text_color));
        }


        viewHolder.setOnClickListener(R.id.btn_uploaded_task_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the record captured at the most recent bind of this row, not a position.
                deleteListener.onDelete(taskInfo);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_uploaded;
    }
}
