// Stand-in for the push SDK's result receiver (cn.jpush.android.service.JPushMessageReceiver). The
// app declares its subclass in the manifest with the action "cn.jpush.android.intent.RECEIVER_MESSAGE";
// JPushInterface finds it there and calls these methods directly.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /** Results do not come as broadcasts here, so a broadcast to this receiver carries nothing. */
    @Override
    public final void onReceive(Context context, Intent intent) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
