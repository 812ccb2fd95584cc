// Stand-in for the push SDK's entry point (cn.jpush.android.api.JPushInterface). There is no push
// server to reach: init gives the device a random registration id, kept in the app's private
// preferences, and announces it with the SDK's REGISTRATION broadcast to the app's own receivers;
// setAlias answers at once, successfully, through the app's JPushMessageReceiver from the manifest;
// the badge number is recorded in badgeNumber. Nothing happens while JCollectionAuth is off.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    private static final String PREFS_NAME = "cn.jpush.android.prefs";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String TAG = "JPushInterface";

    /** The last number given to setBadgeNumber, -1 before any call (not in the real SDK). */
    public static volatile int badgeNumber = -1;
    private static volatile boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        if (!JCollectionAuth.getAuth(app)) {
            log("init skipped: no consent");
            return;
        }
        String registrationId = getRegistrationID(app);
        if (registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_REGISTRATION_ID, registrationId).apply();
        }
        log("registered: " + registrationId);
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(app.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        app.sendBroadcast(intent);
    }

    /** The id given by init, "" before the first init. */
    public static String getRegistrationID(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, "");
    }

    /** The real SDK counts the page for its statistics; there are none here. */
    public static void onResume(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Context app = context.getApplicationContext();
        if (!JCollectionAuth.getAuth(app)) {
            log("setAlias skipped: no consent");
            return;
        }
        JPushMessage message = new JPushMessage();
        message.alias = alias;
        message.sequence = sequence;
        message.errorCode = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent query = new Intent(ACTION_RECEIVER_MESSAGE);
            query.setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(query, 0)) {
                try {
                    Object receiver = app.getClassLoader().loadClass(info.activityInfo.name).newInstance();
                    if (receiver instanceof JPushMessageReceiver) {
                        ((JPushMessageReceiver) receiver).onAliasOperatorResult(app, message);
                    }
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG, "cannot create " + info.activityInfo.name, e);
                }
            }
        });
    }

    public static void setBadgeNumber(Context context, int num) {
        badgeNumber = num;
        log("badge: " + num);
    }

    private static void log(String message) {
        if (sDebugMode) {
            Log.d(TAG, message);
        }
    }
}
