/*
 * Shows in-progress uploads held as UploadTaskHolder entries and keeps the rows updated while
 * uploads run. Each bind creates a TaskProgressObserver for the row, stores it on the holder and
 * registers it with the running UploadManager task that UploadManager2 finds by task id. The
 * task's start, pause and finish callbacks repaint the row through updateProgressItem, but only
 * while that row still shows the task. On finish the observer also broadcasts a refresh of the
 * uploaded list, removes the holder from dataList and refreshes the whole adapter.
 */
package com.dalteto.zhdc_mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.center.UploadingListFragment2;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.upload.UploadManager;
import com.dalteto.zhdc_mobile.upload.UploadManager2;
import com.dalteto.zhdc_mobile.upload.UploadStateAdapter;
import com.dalteto.zhdc_mobile.upload.UploadTaskHolder;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerAdapter;
import com.dalteto.zhdc_mobile.widget.xrecyclerview.BaseRecyclerViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class UploadingListAdapter2 extends BaseRecyclerAdapter<UploadTaskHolder> {

    /**
     * The three listeners come from UploadingListFragment2 and are called without null checks, so
     * each must be set for its button to work.
     */
    private UploadingListFragment2.OnUploadingDeleteListener deleteListener;
    private UploadingListFragment2.OnUploadingPauseListener pauseListener;
    private UploadingListFragment2.OnUploadingStartListener startListener;

    public UploadingListAdapter2(Context context, List<UploadTaskHolder> dataList,
                                 UploadingListFragment2.OnUploadingDeleteListener deleteListener,
                                 UploadingListFragment2.OnUploadingPauseListener pauseListener,
                                 UploadingListFragment2.OnUploadingStartListener startListener) {
        super(context, dataList);
        this.deleteListener = deleteListener;
        this.pauseListener = pauseListener;
        this.startListener = startListener;


    }

    @Override
    protected void bindItem(final BaseRecyclerViewHolder viewHolder, final UploadTaskHolder taskHolder, final int position) {
        // A new observer is created on every bind, so the holder's callback always refers to the
        // observer tied to the row holder from its latest bind.
        taskHolder.callback = new TaskProgressObserver(taskHolder, viewHolder);

        // Attach the observer to a running task
        UploadManager task = UploadManager2.getInstance(context).getTask(taskHolder.taskInfo.taskId);
        // It replaces an observer from an earlier bind, whose row holder may now show another task.
        if (task != null) {
            // When no running task matches the taskId, the observer is still stored on the holder,
            // but nothing here registers it with anything.
            task.setUploadListener(taskHolder.callback);
        }

        // The row tag holds the position from this bind.
        viewHolder.convertView.setTag(position);
        // The delete button's tag carries the position that its click handler reads back.
        viewHolder.setTag(R.id.btn_uploading_task_delete, position);
        viewHolder.setText(R.id.tv_uploading_task_name, taskHolder.taskInfo.title);
        viewHolder.setText(R.id.tv_uploading_file_size, FileUtils.formatFileSize(taskHolder.taskInfo.fileSize));

        DecimalFormat df = new DecimalFormat("0.0");

        // Uses the same float ratio as updateProgressItem; for example, finished 300 of fileSize
        // 1200 gives 25.0%.
        final float percent = ((float) taskHolder.taskInfo.finished / (float) taskHolder.taskInfo.fileSize) * 100;


        viewHolder.setOnClickListener(R.id.btn_uploading_task_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from the button tag set at the last bind, not from
                // getAdapterPosition, and is passed together with the holder captured at that
                // bind.
                int position = (int) v.getTag();
                deleteListener.onDelete(taskHolder, position);
            }
        });

        viewHolder.setOnClickListener(R.id.btn_uploading_task_pause, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseListener.onPause(taskHolder);
            }
        });

        viewHolder.setOnClickListener(R.id.btn_uploading_task_start, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startListener.onStart(taskHolder);
            }
        });

        viewHolder.setText(R.id.tv_uploading_file_percent, df.format(percent) + "%");


        // Only these three values change the label. Under "Error", an empty or null message hides
        // the error text; otherwise the error text shows the message.
        if (taskHolder.taskInfo.status.equals("Uploading")) {
            viewHolder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.grey_text_color));
            viewHolder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_uploading));
        } else if (taskHolder.taskInfo.status.equals("Pause")) {
            viewHolder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.red_text_color));
            viewHolder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_pause));
        } else if (taskHolder.taskInfo.status.equals("Error")) {
            viewHolder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.red_text_color));
            viewHolder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_error));
            if (!TextUtils.isEmpty(taskHolder.taskInfo.message)) {
                viewHolder.setText(R.id.tv_uploaded_error_info, taskHolder.taskInfo.message);
                viewHolder.setVisible(R.id.tv_uploaded_error_info, true);
            } else {
                viewHolder.setVisible(R.id.tv_uploaded_error_info, false);
            }
        }

        ProgressBar pb = (ProgressBar) viewHolder.getView(R.id.progress_bar_uploading);
        pb.setProgress((int) percent);
    }

    /**
     * Repaints the percent text, status label and progress bar of the given row from taskInfo,
     * repeating the progress-dependent part of bindItem, and leaves name, size, tags and listeners
     * alone. Observers call it only after showsTask has confirmed the row.
     */
    private void updateProgressItem(UploadTaskInfo taskInfo, BaseRecyclerViewHolder viewHolder) {
        DecimalFormat df = new DecimalFormat("0.0");
        final float percent = ((float) taskInfo.finished / (float) taskInfo.fileSize) * 100;
        viewHolder.setText(R.id.tv_uploading_file_percent, df.format(percent) + "%");


        if (taskInfo.status.equals("Uploading")) {
            viewHolder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.grey_text_color));
            viewHolder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_uploading));
        } else if (taskInfo.status.equals("Pause")) {
            viewHolder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.red_text_color));
            viewHolder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_pause));
        } else if (taskInfo.status.equals("Error")) {
            viewHolder.setTextColor(R.id.tv_uploading_file_status, context.getResources().getColor(R.color.red_text_color));
            viewHolder.setText(R.id.tv_uploading_file_status, context.getString(R.string.upload_state_error));
            if (!TextUtils.isEmpty(taskInfo.message)) {
                viewHolder.setText(R.id.tv_uploaded_error_info, taskInfo.message);
                viewHolder.setVisible(R.id.tv_uploaded_error_info, true);
            } else {
                viewHolder.setVisible(R.id.tv_uploaded_error_info, false);
            }
        }

        ProgressBar pb = (ProgressBar) viewHolder.getView(R.id.progress_bar_uploading);
        pb.setProgress((int) percent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_uploading;
    }

    /**
     * Keeps the row holder it was created for; showsTask compares the entry at that row's current
     * position with data by reference, so a reused row is never repainted with another task's
     * progress.
     */
    private class TaskProgressObserver extends UploadStateAdapter {

        private BaseRecyclerViewHolder holder;

        public TaskProgressObserver(Object tag, BaseRecyclerViewHolder holder) {
            // The task holder passed in from bindItem serves as the tag.
            super(tag);
            this.holder = holder;
        }

        /**
         * True while the row holder still shows this task; once recycled for another task it is
         * left alone.
         */
        private boolean showsTask() {
            int position = holder.getAdapterPosition();
            // Three checks in order: the row has an adapter position, that position lies inside
            // dataList, and the entry there is the same object; a holder reused at position 3 for
            // a different task fails the last check.
            return position != RecyclerView.NO_POSITION && position < dataList.size() && dataList.get(position) == data;
        }

        @Override
        public void onUploadStart(UploadTaskInfo task) {

            LogUtils.info("OnProgress:", task.taskId);


            // Start, pause and finish all use the same repaint; which label appears depends on
            // task.status at the moment of the callback.
            if (showsTask()) updateProgressItem(task, holder);
        }

        @Override
        public void onUploadPause(UploadTaskInfo task) {
            LogUtils.info("OnError:", task.taskId);
            if (showsTask()) updateProgressItem(task, holder);
        }

        @Override
        public void onUploadFinish(UploadTaskInfo task) {

            LogUtils.info("OnFinish:", task.taskId);

            if (showsTask()) updateProgressItem(task, holder);

            //上传完成通知底部的已上传文件刷新列表
            Intent intent = new Intent("refresh_uploaded_list");
            // The broadcast is sent whether or not this row still shows the task, so the uploaded
            // list refreshes regardless of what is on screen.
            LocalBroadcastManager.getInstance(UploadingListAdapter2.this.context).sendBroadcast(intent);

            //移除条目
            if (UploadingListAdapter2.this.dataList != null && UploadingListAdapter2.this.dataList.size() > 0) {
                // Removes this task's own entry; a row position may be stale by now.
                UploadingListAdapter2.this.dataList.remove(data);
            }
            // Rebinds every visible row, which creates new observers and registers them with any
            // running tasks; it runs even when nothing was removed.
            notifyDataSetChanged();
        }

    }
}
