/*
 * Handles JPush broadcasts: it stores the registration ID, logs messages, notifications and
 * connection changes, and routes the user when a notification is opened. Routing reads AppUrl from
 * the notification's extra JSON. A URL containing "http" opens in CordovaWebActivity as a remote
 * page. Otherwise the URL is treated as a path under FileUtils.getWebPath() and opened only if its
 * .html file exists on disk. In every other case HomeActivity opens with the original extras. All
 * of onReceive runs inside a catch-all, so a malformed broadcast is dropped instead of crashing
 * the process.
 */
package com.dalteto.zhdc_mobile.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalteto.zhdc_mobile.activity.CordovaWebActivity;
import com.dalteto.zhdc_mobile.activity.main.HomeActivity;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.utils.FileUtils;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including a null extras bundle (bundleToString calls bundle.toString()
        // first), is swallowed here without logging.
        try{
        Bundle bundle = intent.getExtras();
        LogUtils.debug("JIGUANG-Example", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            if(UserBaseInfo.getInstance().getJPushId().equals("none")){
                UserBaseInfo.getInstance().saveJPushId(regId);
            }else {
                UserBaseInfo.getInstance().saveJPushId(regId);
            }
            LogUtils.debug("JIGUANG-Example", "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            LogUtils.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogUtils.debug("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtils.debug("JIGUANG-Example", "[MyReceiver] 用户点击打开了通知");

            // Only an opened notification leads to navigation; a notification that is merely
            // received is just logged.
            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            LogUtils.debug("JIGUANG-Example", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // A missing extra reads as false.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            LogUtils.info("JIGUANG-Example", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            LogUtils.debug("JIGUANG-Example", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }}catch (Exception e){
            //保护app进程不挂
        }
    }

    // 打印所有的 intent extra 数据
    private static String bundleToString(Bundle bundle) {
        Log.d("NeneLog", "printBundle: "+bundle.toString());
        StringBuilder sb = new StringBuilder();
        // The notification ID and the connection flag are read with their own typed getters,
        // because Bundle.getString returns null for values that are not Strings.
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An absent or empty extra is skipped with a warning. Otherwise each top-level
                // JSON key is listed on its own, for example {"AppUrl":"a.html"} gives
                // "key:cn.jpush.android.EXTRA, value: [AppUrl - a.html]".
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.warn("JIGUANG-Example", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Invalid JSON is logged, and the loop goes on with the remaining keys.
                    LogUtils.error("JIGUANG-Example", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle){
        Log.d("JIGUANG-Example", "processCustomMessage()");
        String extraString = bundle.getString("cn.jpush.android.EXTRA");
        String webUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(extraString);
            // getString throws JSONException when AppUrl is missing, which drops through to
            // opening HomeActivity.
            webUrl = jsonObject.getString("AppUrl");
            // This is a substring test, so "https" links and any value containing "http" anywhere
            // count as remote.
            if (webUrl.contains("http")){
                CordovaWebActivity.launchCordovaWebFromMyReceiver(context, webUrl, false);
                return;
            }else {
                // For example, "pages/notice.html?id=5" gives index 12 and fileUrl
                // "pages/notice.html". The existence check ignores the query string, but the
                // launch passes the full URL with the query. A URL with no ".html" gives -1, so
                // substring(0, -1) throws StringIndexOutOfBoundsException and control falls
                // through to HomeActivity.
                int htmlIndex = webUrl.indexOf(".html");
                String fileUrl = webUrl.substring(0, htmlIndex) + ".html";
                if (new File(FileUtils.getWebPath() + fileUrl).exists()){
                    CordovaWebActivity.launchCordovaWebFromMyReceiver(context, FileUtils.getWebPath() + webUrl, true);
                    return;
                }
            }
        } catch (JSONException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        //无链接或本地页面不存在时打开首页
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver context has no activity task.
        // CLEAR_TOP brings an existing HomeActivity forward and finishes any activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
