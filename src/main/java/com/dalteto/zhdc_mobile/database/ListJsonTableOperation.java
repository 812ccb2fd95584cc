/*
 * Static helpers over table_list_info, which pairs a LIST_CLASS key with a stored JSON string. The
 * query opens its own database through DatabaseHelper, reads rows through a cursor from
 * DBCipherManager, and closes both afterwards. The save, insert and clear calls go straight to
 * DBCipherManager. All methods except saveListJsonStr catch any exception, print it and log it
 * through BaseRequestDataThreadPool, so callers get null or nothing instead of an error.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.entity.ListJson;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ListJsonTableOperation {
    /**根据list_class查询，返回最后一条匹配记录*/
    public static ListJson queryListJson(String list_class) {
        //数据库查询操作
        SQLiteDatabase sqliteDb = null;
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        Cursor cursor = null;
        // Stays null when no row matches or the query throws, and that null is what the caller
        // receives.
        ListJson listJson = null;
        try {
            sqliteDb = databaseHelper.getWritableDatabase("DB_PASSWORD_PLACEHOLDER");
            // If the returned handle is not open, onOpen is run on it before the query.
            if (!sqliteDb.isOpen()) {
                databaseHelper.onOpen(sqliteDb);
            }
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByStringValue(sqliteDb,"table_list_info","LIST_CLASS", list_class);
            // Each row replaces listJson, so with duplicate LIST_CLASS rows only the last one the
            // cursor yields is kept; rows A then B for one class return B.
            while (cursor.moveToNext()) {
                listJson = new ListJson();
                //根据字段获取值
                listJson.listJson = cursor.getString(cursor.getColumnIndex("LIST_JSONSTR_INFO"));
                listJson.listClass = cursor.getString(cursor.getColumnIndex("LIST_CLASS"));
            }
        }
        catch (Exception exception){
            exception.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ListJsonStrTableOperation querySingle:" + exception.getMessage());
        }
        finally {
            // The cursor is closed before the database, each only if it was obtained, because an
            // exception can leave either one null.
            if (cursor != null){
                cursor.close();
            }
            if (sqliteDb != null) {
                if (sqliteDb.isOpen())
                    sqliteDb.close();
            }
        }
        return listJson;
    }

    /**修改json数据*/
    public static void saveListJsonStr(String listClass,String listJsonStr) {
        //数据库更新操作
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateData("table_list_info","LIST_CLASS",listClass,"LIST_JSONSTR_INFO",listJsonStr);
    }

    /**保存数据*/
    public static void insertListJson(ListJson listJson) {
        //数据库保存操作
        try {
            // Column names must match the ones queryListJson reads back; no existing key is
            // checked, so inserting a class twice may leave two rows and the query returns the
            // last.
            ContentValues values = new ContentValues();
            values.put("LIST_JSONSTR_INFO",listJson.listJson);
            values.put("LIST_CLASS",listJson.listClass);
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_list_info",values);
        }
        catch (Exception exception){
            exception.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ListJsonStrTableOperation insertData:" + exception.getMessage());
        }
    }

    /**删除*/
    public static void deleteListJsonTable(){
        // Removes every row of table_list_info; a failure is only logged, so old rows may remain.
        try {
            //清空表数据
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).clearTable("table_list_info");
        }catch (Exception exception){
            exception.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ListJsonStrTableOperation deleteTable:" + exception.getMessage());
        }
    }
}
