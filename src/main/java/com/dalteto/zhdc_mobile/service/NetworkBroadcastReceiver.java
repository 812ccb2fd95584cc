/*
 * Listens for connectivity broadcasts, forwards the network type to the registered
 * NetStateListener, and then resumes or pauses the upload tasks stored in the database. The
 * decision depends on the current network type and on the user's setting that allows uploads over
 * mobile data.
 */
package com.dalteto.zhdc_mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalteto.zhdc_mobile.base.Constant;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.callback.NetStateListener;
import com.dalteto.zhdc_mobile.database.UploadTaskTableOperation;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.upload.UploadManager2;
import com.dalteto.zhdc_mobile.upload.UploadTaskHolder;
import com.dalteto.zhdc_mobile.utils.NetworkUtils;

import java.util.List;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    /**
     * Must be set through setNetEvent before a connectivity broadcast arrives, or onReceive throws
     * NullPointerException when it reports the state.
     */
    private NetStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            //获取联网状态（-1 无网络，1 WiFi）
            int status = NetworkUtils.getNetworkType(context);
            listener.onNetStateChange(status);

            List<UploadTaskInfo> tasks = null;
            try {
                // A failed query leaves tasks null, and that case is handled the same way as
                // having no stored tasks.
                tasks = UploadTaskTableOperation.queryAllTaskInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tasks != null && tasks.size() > 0) {
                // The checks run in order: no network pauses all tasks, mobile upload allowed
                // starts every task on any connection, Wi-Fi starts every task, and any other
                // network type pauses all tasks.
                if (status == Constant.NETWORK_NONE) {
                    UploadManager2.getInstance(context).pauseAll();
                } else if (UserBaseInfo.getInstance().getUploadNetworkForMobile()) {
                    for (UploadTaskInfo task : tasks) {
                        // Each task gets a new holder with only taskInfo filled in.
                        UploadTaskHolder taskHolder = new UploadTaskHolder();
                        taskHolder.taskInfo = task;
                        UploadManager2.getInstance(context).startTask(taskHolder);
                    }
                } else if (status == Constant.NETWORK_WIFI) {
                    for (UploadTaskInfo task : tasks) {
                        UploadTaskHolder taskHolder = new UploadTaskHolder();
                        taskHolder.taskInfo = task;
                        UploadManager2.getInstance(context).startTask(taskHolder);
                    }
                } else {
                    // 移动网络且不允许移动网络上传
                    UploadManager2.getInstance(context).pauseAll();
                }
            }
        }
    }

    //网络发生变化回调
    public void setNetEvent(NetStateListener listener) {
        this.listener = listener;
    }


}
