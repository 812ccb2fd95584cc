/*
 * Shows in-progress upload tasks with name, size, percent text, progress bar and a status label,
 * and routes each row's delete, pause and start buttons to three listeners given at construction;
 * each listener receives the row's UploadTaskInfo. Progress is computed from finished and fileSize
 * only at bind time, so a row changes only when the adapter rebinds it.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.callback.UploadTaskDeleteListener;
import com.dalteto.zhdc_mobile.callback.UploadTaskPauseListener;
import com.dalteto.zhdc_mobile.callback.UploadTaskStartListener;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class UploadingListAdapter extends BaseRecyclerAdapter<UploadTaskInfo> {

    /**
     * All three listeners are called without null checks, so each must be non-null when its button
     * is pressed.
     */
    private UploadTaskDeleteListener deleteListener;
    private UploadTaskPauseListener pauseListener;
    private UploadTaskStartListener startListener;

    public UploadingListAdapter(Context context, List<UploadTaskInfo> dataList,
                                UploadTaskDeleteListener deleteListener,
                                UploadTaskPauseListener pauseListener,
                                UploadTaskStartListener startListener) {
        super(context, dataList);
        this.deleteListener = deleteListener;
        this.pauseListener = pauseListener;
        this.startListener = startListener;


    }

    @Override
    protected void bindItem(BaseRecyclerViewHolder viewHolder, final UploadTaskInfo taskInfo, int position) {

        // Pattern keeps one decimal place; a ratio of one third is shown as 33.3.
        DecimalFormat df = new DecimalFormat("0.0");

        // Both values are cast to float before dividing, so the ratio is not cut off by integer
        // division; for example, finished 512 of fileSize 2048 gives 0.25, times 100 is 25.0.
        final float percent = ((float) taskInfo.finished / (float) taskInfo.fileSize) * 100;

        viewHolder.setText(R.id.tv_uploading_task_name, taskInfo.title);
        viewHolder.setText(R.id.tv_uploading_file_size, FileUtils.formatFileSize(taskInfo.fileSize));

        viewHolder.setOnClickListener(R.id.btn_uploading_task_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(taskInfo);
            }
        });

        viewHolder.setOnClickListener(R.id.btn_uploading_task_pause, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseListener.onPause(taskInfo);
            }
        });

        viewHolder.setOnClickListener(R.id.btn_uploading_task_start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startListener.onStart(taskInfo);
            }
        });

        viewHolder.setText(R.id.tv_uploading_file_percent, df.format(percent) + "%");


        // Only "Uploading", "Pause" and "Error" set the status; any other value leaves the text
        // and color from the layout or the row's previous bind. "Uploading" is grey and the other
        // two are red.
        if(taskInfo.status.equals("Uploading")){
            viewHolder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.grey_text_color));
            viewHolder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_uploading));
        }
        else if(taskInfo.status.equals("Pause")){
            viewHolder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.red_text_color));
            viewHolder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_pause));
        }
        else if(taskInfo.status.equals("Error")){
            viewHolder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.red_text_color));
            viewHolder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_error));
        }

        ProgressBar pb = (ProgressBar)viewHolder.getView(R.id.progress_bar_uploading);
        // The cast drops the fraction, so at 33.3 percent the bar gets 33 while the text reads
        // 33.3%.
        pb.setProgress((int)percent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_uploading;
    }

}
