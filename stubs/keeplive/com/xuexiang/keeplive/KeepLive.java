// Stand-in for the KeepLive keep-alive library (com.xuexiang.keeplive.KeepLive). Its foreground and
// guard services are not rebuilt: startWork posts the ongoing notification (on its own channel from
// API 26) and calls KeepLiveService.onWorking(). A tap on the notification sends the broadcast
// ACTION_CLICK_NOTIFICATION, whose receiver, registered here, calls the notification's click listener.
// Nothing stops the work, so onStop() is not called.
package com.xuexiang.keeplive;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.xuexiang.keeplive.config.ForegroundNotification;
import com.xuexiang.keeplive.config.KeepLiveService;

public final class KeepLive {

    public enum RunMode {
        /** saves power */
        ENERGY,
        /** keeps working at any cost */
        ROGUE
    }

    public static final String ACTION_CLICK_NOTIFICATION = "com.xuexiang.keeplive.CLICK_NOTIFICATION";
    public static final int NOTIFICATION_ID = 13691;
    private static final String CHANNEL_ID = "keep_live";

    public static ForegroundNotification foregroundNotification;
    public static KeepLiveService keepLiveService;
    public static RunMode runMode;
    /** The application the click receiver is registered with. */
    private static Application sReceiverApp;

    public static void startWork(Application application, RunMode mode, ForegroundNotification notification,
                                 KeepLiveService service) {
        foregroundNotification = notification;
        keepLiveService = service;
        runMode = mode;
        if (notification != null && notification.isShow()) {
            postNotification(application, notification);
        }
        if (service != null) {
            service.onWorking();
        }
    }

    private static void postNotification(Application app, ForegroundNotification notification) {
        if (sReceiverApp != app) {
            sReceiverApp = app;
            IntentFilter filter = new IntentFilter(ACTION_CLICK_NOTIFICATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(new NotificationClickReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(new NotificationClickReceiver(), filter);
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, notification.getTitle(),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        Intent click = new Intent(ACTION_CLICK_NOTIFICATION);
        click.setPackage(app.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        builder.setSmallIcon(notification.getIconRes())
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getDescription())
                .setOngoing(true)
                .setContentIntent(PendingIntent.getBroadcast(app, 0, click, flags));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** Hands a tap on the notification to its click listener. */
    static class NotificationClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ForegroundNotification notification = foregroundNotification;
            if (notification != null && notification.getForegroundNotificationClickListener() != null) {
                notification.getForegroundNotificationClickListener().onNotificationClick(context, intent);
            }
        }
    }
}
