/*
 * Empties table_offline_message through DBCipherManager. Any exception is printed and logged
 * through BaseRequestDataThreadPool rather than thrown, so callers get no sign that the clear
 * failed.
 */
package com.dalteto.zhdc_mobile.database;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

/**
 * 离线消息表
 */

public class OfflineMessageTableOperation {

    /**
     * 清除table_offline_message表所有数据
     */
    public static void deleteOfflineMessageTable() {
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).clearTable("table_offline_message");
        }catch (Exception e){
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflineMessageTableOperation deleteTableInfo:" + e.getMessage());
        }
    }

}
