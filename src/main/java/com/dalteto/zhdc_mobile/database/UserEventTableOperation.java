/*
 * Records user events in table_user_event and reads them back. insertEvent stamps each row with
 * the current time through TimeUtils, and queryAllEvents returns every row sorted by that
 * create_date text. deleteTable clears the table, and all three go through DBCipherManager. The
 * query opens and closes its own readable handle from DatabaseHelper, and a failure leaves the
 * returned list empty or partial rather than throwing.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.entity.UserEvent;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UserEventTableOperation {
    /**
     * create_date is always the time of insertion, and any createDate on event is ignored. A
     * failure here is only printed, not written through writeLog as elsewhere.
     */
    public static void insertEvent(UserEvent event) {
        try {
            ContentValues values = new ContentValues();
            values.put("event_alias", event.eventAlias);
            values.put("event_module", event.eventModule);
            values.put("create_date", TimeUtils.formatDate(new Date()));
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_user_event", values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static List<UserEvent> queryAllEvents() {
        List<UserEvent> list = new ArrayList<UserEvent>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = databaseHelper.getReadableDatabase("YOUR_DB_PASSWORD");
            if (!database.isOpen()) {
                databaseHelper.onOpen(database);
            }
            // Rows come back ascending by create_date as SQL compares the stored text. The order
            // therefore follows whatever format TimeUtils.formatDate produced at insert time.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext())
                    .queryOrdered(database, "table_user_event",
                            "create_date ASC");
            UserEvent event;
            while (cursor.moveToNext()) {
                event = new UserEvent();
                // createDate is filled from the stored column, so it carries the insertion time,
                // not any value the caller set before insertEvent.
                event.createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                event.eventAlias = cursor.getString(cursor.getColumnIndex("event_alias"));
                event.eventModule = cursor.getString(cursor.getColumnIndex("event_module"));
                list.add(event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UserEventTableOperation queryAllTaskTable:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return list;
    }

    /**
     * Removes every event row with no filter, so any event inserted after a queryAllEvents call
     * and before this one is lost along with the rows already read.
     */
    public static void deleteTable() {
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext())
                    .clearTable("table_user_event");
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UserEventTableOperation deleteTable:" + ex.getMessage());
        }
    }

}
