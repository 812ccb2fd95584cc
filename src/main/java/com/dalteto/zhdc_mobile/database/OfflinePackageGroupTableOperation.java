/*
 * Stores offline package group records (id, name, order) in table_offline_group. The query opens
 * its own readable database, turns each row from DBCipherManager.queryAll into an
 * OfflinePackageGroupInfo, then closes the cursor and the database. The insert turns a list into
 * ContentValues and passes them all to one transactional insert call, and the delete empties the
 * table. Each method prints and logs errors through BaseRequestDataThreadPool instead of throwing
 * them.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.entity.OfflinePackageGroupInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 离线包组信息表
 */

public class OfflinePackageGroupTableOperation {

    /**
     * 获取所有离线包组信息
     * @return 离线包组信息集合
     */
    public static List<OfflinePackageGroupInfo> queryAllPackageGroups(){
        // Created before the try so a list is returned in every case: empty for an empty table,
        // and partial if reading a row fails midway.
        List<OfflinePackageGroupInfo> infolist = new ArrayList<>();
        //数据库查询操作
        SQLiteDatabase sqliteDb = null;
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        Cursor cursor = null;
        try {
            sqliteDb = databaseHelper.getReadableDatabase("DB_PASSWORD_PLACEHOLDER");
            // A handle that is not open gets onOpen before it is queried.
            if (!sqliteDb.isOpen()) {
                databaseHelper.onOpen(sqliteDb);
            }
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAll(sqliteDb,"table_offline_group");
            // Rows are appended in cursor order; nothing here sorts them by GROUP_ORDER.
            while (cursor.moveToNext()) {
                OfflinePackageGroupInfo groupInfo = new OfflinePackageGroupInfo();
                //根据字段获取值
                groupInfo.GroupId = cursor.getInt(cursor.getColumnIndex("GROUP_ID"));
                groupInfo.GroupName = cursor.getString(cursor.getColumnIndex("GROUP_NAME"));
                groupInfo.GroupOrder = cursor.getInt(cursor.getColumnIndex("GROUP_ORDER"));
                infolist.add(groupInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageGroupTableOperation queryAllPackageGroupInfo:" + e.getMessage());
        }
        finally {
            // Closed in finally so both handles are released even when the query throws.
            if (cursor != null){
                cursor.close();
            }
            if (sqliteDb != null) {
                if (sqliteDb.isOpen())
                    sqliteDb.close();
            }
        }
        return infolist;
    }

    /**
     * 保存(插入)组信息集合
     * @param list 组信息集合
     */
    public static void insertPackageGroups(List<OfflinePackageGroupInfo> list){
        //数据库保存操作
        if(null == list){
            // A null list is skipped, while an empty list still reaches the insert call with no
            // values.
            return;
        }
        try {
            // All rows are built first and passed together, so the insert is one transactional
            // call rather than one call per group.
            List<ContentValues> listContentValues = new ArrayList<>();
            for(OfflinePackageGroupInfo offlinePackageGroupInfo : list) {
                ContentValues values = new ContentValues();
                // A null element throws here; the catch below logs it, and no row is written
                // because the insert call is never reached.
                values.put("GROUP_ORDER", offlinePackageGroupInfo.GroupOrder);
                values.put("GROUP_ID", offlinePackageGroupInfo.GroupId);
                values.put("GROUP_NAME", offlinePackageGroupInfo.GroupName);
                listContentValues.add(values);
            }
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertDatasByTransaction("table_offline_group",listContentValues);
        }
        catch (Exception exception){
            exception.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageGroupTableOperation insertList:" + exception.getMessage());
        }
    }

    /**
     * 删除所有组信息
     */
    public static void deletePackageGroups(){
        try {
            // Removes every group row; a failure is only logged, so old groups may still be
            // present afterwards.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).clearTable("table_offline_group");
        } catch (Exception e){
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageGroupTableOperation deleteAllPackageInfo:" + e.getMessage());
        }
    }

}
