/*
 * Logs the results of push tag and alias operations through one shared instance. Each public
 * callback builds an action label and the relevant tag, alias or check-state details. The private
 * log method then adds the sequence number and picks debug or error level.
 */
package com.dalteto.zhdc_mobile.jpush;

import android.content.Context;

import com.dalteto.zhdc_mobile.utils.LogUtils;

import cn.jpush.android.api.JPushMessage;

/**
 * 处理极光推送标签/别名操作的结果（记录日志）
 */
public class JPushOperatorHelper {

    private static final String TAG = "JPushOperatorHelper";
    private static final JPushOperatorHelper INSTANCE = new JPushOperatorHelper();

    private JPushOperatorHelper() {
    }

    public static JPushOperatorHelper getInstance() {
        return INSTANCE;
    }

    /**设置/增加/删除/获取标签的结果*/
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("tag operator", jPushMessage, "tags:" + jPushMessage.getTags());
    }

    /**查询某个标签是否已绑定的结果*/
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        log("check tag", jPushMessage, "tag:" + jPushMessage.getCheckTag()
                + " bound:" + jPushMessage.getTagCheckStateResult());
    }

    /**设置/删除/获取别名的结果*/
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        log("alias operator", jPushMessage, "alias:" + jPushMessage.getAlias());
    }

    private void log(String action, JPushMessage message, String detail) {
        String text = action + " sequence:" + message.getSequence() + " " + detail;
        // Error code 0 counts as success; any other value is logged at error level with the code.
        // For example, sequence 3, alias a and code 5 log "alias operator sequence:3 alias:a
        // failed, errorCode:5".
        if (message.getErrorCode() == 0) {
            LogUtils.debug(TAG, text + " success");
        } else {
            LogUtils.error(TAG, text + " failed, errorCode:" + message.getErrorCode());
        }
    }
}
