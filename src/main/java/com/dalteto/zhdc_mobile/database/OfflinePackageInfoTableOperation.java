/*
 * Reads and writes rows of the tab_offline_package_info table through DBCipherManager, converting
 * between cursor rows and OfflinePackageInfo objects. Each query method opens its own encrypted
 * database handle from a fresh DatabaseHelper, walks the cursor into a new list, then closes the
 * cursor and the handle in a finally block, so no handle is kept between calls. The update, insert
 * and clear methods hand the table name and values straight to DBCipherManager and open no handle
 * here. Every method catches exceptions from its try block, prints them and sends them to the
 * thread pool's log without rethrowing, so queries return whatever list was built and writes just
 * return. Among the filters below, only an IS_DOWNLOADED value of 1 is treated as downloaded.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.entity.OfflinePackageInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 类描述:Offline Package表的增删改查
 */

public class OfflinePackageInfoTableOperation {

    /**
     * 获取所有离线包信息
     */
    public static List<OfflinePackageInfo> queryAllDownloadedAppTable() {
        // The list is created before the try, so the method returns an empty list, not null, when
        // opening or querying fails.
        List<OfflinePackageInfo> packageInfos = new ArrayList<>();
        DatabaseHelper dbHelper = DatabaseHelper.create();
        SQLiteDatabase db=null;
        Cursor cursor = null;
        try {
            // Unlike the other queries, this one asks for a readable handle; every method passes
            // the same key literal, which has to match the one the encrypted file was created with
            // or opening throws.
            db = dbHelper.getReadableDatabase("YOUR_DATABASE_KEY");
            if(!db.isOpen()){
                dbHelper.onOpen(db);
            }
            // Returns every row of the table with no filter or sort, so list order is whatever
            // order the cursor yields.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAll(db,"tab_offline_package_info");
            // moveToNext starts before the first row, so an empty table skips the loop and an
            // empty list is returned.
            while (cursor.moveToNext()) {
                OfflinePackageInfo packageInfo = new OfflinePackageInfo();
                // getColumnIndex gives -1 for a column name that is not in the result, which makes
                // the read throw; the catch then leaves only the rows already added in the
                // returned list.
                packageInfo.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                packageInfo.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                packageInfo.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                packageInfo.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                packageInfo.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                packageInfo.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                packageInfo.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                packageInfo.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                packageInfos.add(packageInfo);
            }
        } catch (Exception e) {
            // Failures are printed and logged but not rethrown, so a caller cannot tell an empty
            // table from a failed read.
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryAllDownloadedAppTable:" + e.getMessage());
        } finally {
            // The cursor is closed before the database it reads from; the null checks cover the
            // case where opening or querying failed and the variables were never set.
            if (cursor != null) {
                cursor.close();
            }
            if(db!=null&&db.isOpen()){
                db.close();
            }
        }
        return packageInfos;
    }

    /**
     * 根据appGroupId获取离线信息
     */
    public static List<OfflinePackageInfo> queryPackageInfoListByGroupId(int appGroupId) {
        List<OfflinePackageInfo> packageInfos = new ArrayList<>();
        DatabaseHelper dbHelper = DatabaseHelper.create();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase("YOUR_DATABASE_KEY");
            if (!db.isOpen()) {
                dbHelper.onOpen(db);
            }
            // Filters on APP_GROUP_ID equal to appGroupId and passes "APP_ORDER desc" as the sort,
            // so higher APP_ORDER values come first: orders 1, 3 and 2 in one group come back as
            // 3, 2, 1.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByIntValueSorted(db,"tab_offline_package_info","APP_GROUP_ID", appGroupId,"APP_ORDER desc");
            while (cursor.moveToNext()) {
                OfflinePackageInfo packageInfo = new OfflinePackageInfo();
                // Same column-to-field mapping as the full-table query, only in a different field
                // order; renaming a column means changing it in every query and in insertList.
                packageInfo.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                packageInfo.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                packageInfo.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                packageInfo.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                packageInfo.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                packageInfo.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                packageInfo.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                packageInfo.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                packageInfos.add(packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryPackageInfoListByGroupId:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return packageInfos;
    }

    /**
     * 根据下载状态获取应用信息
     */
    public static List<OfflinePackageInfo> queryPackageInfoListByDownloadStatus(int status) {
        List<OfflinePackageInfo> packageInfos = new ArrayList<>();
        DatabaseHelper dbHelper = DatabaseHelper.create();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase("YOUR_DATABASE_KEY");
            if (!db.isOpen()) {
                dbHelper.onOpen(db);
            }
            // Matches rows whose IS_DOWNLOADED equals status exactly, with no sort; passing 1
            // returns downloaded rows, while the two "need download" queries below instead take
            // everything not equal to 1.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByIntValue(db,"tab_offline_package_info","IS_DOWNLOADED", status);
            while (cursor.moveToNext()) {
                OfflinePackageInfo pack = new OfflinePackageInfo();
                pack.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                pack.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                pack.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                pack.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                pack.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                pack.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                pack.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                pack.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                packageInfos.add(pack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryPackageInfoListByDownloadStatu:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return packageInfos;
    }

    /**
     * 根据appID更新下载状态
     */
    public static void updateIsDownloadedType(String appId, int downloadType) {
        try {
            // Sets IS_DOWNLOADED to downloadType on the rows whose APP_ID equals appId; no handle
            // is opened here, so DBCipherManager does the database access itself.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateIntData("tab_offline_package_info","APP_ID",appId,"IS_DOWNLOADED", downloadType);
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation updateIsDownloadedType:" + e.getMessage());
        }
    }

    /**
     * 根据appGroupId获取需要下载的信息
     */
    public static List<OfflinePackageInfo> queryNeedDownloadPackageInfoByGroupId(int appGroupId) {
        List<OfflinePackageInfo> packageInfos = new ArrayList<>();
        DatabaseHelper dbHelper = DatabaseHelper.create();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase("YOUR_DATABASE_KEY");
            if (!db.isOpen()) {
                dbHelper.onOpen(db);
            }
            // Built from an int and constants, so for appGroupId 5 the text is "APP_GROUP_ID =5
            // and IS_DOWNLOADED !=1"; any status other than 1, such as 0 or 2, counts as still
            // needing download, while a NULL IS_DOWNLOADED does not match because NULL != 1 is not
            // true in SQL.
            StringBuffer whereClause = new StringBuffer().append("APP_GROUP_ID").append(" =").append(appGroupId).append(" and ").append("IS_DOWNLOADED").append(" !=").append(1);
            // No sort string is passed here, unlike queryPackageInfoListByGroupId, so callers
            // cannot rely on the list being in APP_ORDER order.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhereClause(db,"tab_offline_package_info",whereClause.toString());
            while (cursor.moveToNext()) {
                OfflinePackageInfo packageInfo = new OfflinePackageInfo();
                packageInfo.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                packageInfo.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                packageInfo.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                packageInfo.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                packageInfo.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                packageInfo.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                packageInfo.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                packageInfo.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                packageInfos.add(packageInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryNeedDownloadPackageInfoByGroupId:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return packageInfos;
    }

    /**
     * 获取所有未下载的应用信息
     */
    public static List<OfflinePackageInfo> queryNeedDownloadPackageInfo() {
        List<OfflinePackageInfo> packageInfos = new ArrayList<>();
        DatabaseHelper dbHelper = DatabaseHelper.create();
        SQLiteDatabase db= null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase("YOUR_DATABASE_KEY");
            if (!db.isOpen()) {
                dbHelper.onOpen(db);
            }
            // Same filter as the group query without the group condition, giving "IS_DOWNLOADED
            // !=1" across all groups.
            StringBuffer whereClause = new StringBuffer().append("IS_DOWNLOADED").append(" !=").append(1);
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhereClause(db,"tab_offline_package_info",whereClause.toString());
            while (cursor.moveToNext()) {
                OfflinePackageInfo pack = new OfflinePackageInfo();
                pack.PackageId = cursor.getString(cursor.getColumnIndex("PACKAGE_ID"));
                pack.PackageSize = cursor.getString(cursor.getColumnIndex("PACKAGE_SIZE"));
                pack.PackageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
                pack.AppOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                pack.AppGroupId = cursor.getInt(cursor.getColumnIndex("APP_GROUP_ID"));
                pack.AppID = cursor.getString(cursor.getColumnIndex("APP_ID"));
                pack.AppName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                pack.IsDownloaded = cursor.getInt(cursor.getColumnIndex("IS_DOWNLOADED"));
                packageInfos.add(pack);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation queryNeedDownloadPackageInfo:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return packageInfos;
    }

    /**
     * 批量插入list
     */
    public static void insertList(List<OfflinePackageInfo> packageInfos) {
        // A null list is ignored; an empty list still reaches DBCipherManager with no rows.
        if (packageInfos == null) return;
        try {
            // All rows are converted first so that a single insert call with the whole batch
            // follows; a failure while converting, such as a null element, stops before anything
            // is inserted.
            List<ContentValues> datas = new ArrayList<>();
            for (OfflinePackageInfo pack : packageInfos) {
                ContentValues cv = new ContentValues();
                // These keys are the same column names the queries read back, so a renamed key
                // here makes those reads fail for the new rows.
                cv.put("APP_GROUP_ID", pack.AppGroupId);
                cv.put("APP_ID", pack.AppID);
                cv.put("APP_NAME", pack.AppName);
                cv.put("APP_ORDER", pack.AppOrder);
                cv.put("PACKAGE_SIZE", pack.PackageSize);
                cv.put("PACKAGE_ETAG", pack.PackageETag);
                cv.put("PACKAGE_ID", pack.PackageId);
                cv.put("IS_DOWNLOADED", pack.IsDownloaded);
                datas.add(cv);
            }
            // Hands the whole batch over in one call; nothing here removes existing rows, so
            // deleteAllInfo has to run first if the table is to hold only this list.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertDatasByTransaction("tab_offline_package_info",datas);
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation insertList:" + e.getMessage());
        }
    }

    /**
     * 删除所有的列表
     */
    public static void deleteAllInfo() {
        try {
            // Removes every row of the table through clearTable; like the other writes, a failure
            // is only logged and the caller is not told.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).clearTable("tab_offline_package_info");
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("OfflinePackageInfoTableOperation deleteAllInfo:" + e.getMessage());
        }
    }

}
