/*
 * Reads and writes rows of the encrypted table table_application_menu, turning each row into an
 * AppMenuInfo and back. Each reader opens a database handle with a fixed passphrase, builds a
 * where clause and passes it to DBCipherManager. It then copies the same fifteen columns out of
 * every row and closes the cursor and the handle; on error it logs and returns an empty list or
 * null. The writers hand ContentValues to DBCipherManager, and the two per-row flags UPDATE_ICON
 * and IS_PACKAGE_UPDATE decide which menus each reader returns. A static flag set by deleteTable
 * makes insertAppMenuList do nothing after a failed clear, so the table must be cleared
 * successfully before it is refilled.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.entity.AppMenuInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;
import com.dalteto.zhdc_mobile.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * App数据表的操作类
 * Table: table_application_menu
 */
public class AppMenuInfoTableOperation {
    /**
     * Set to true only when deleteTable catches an exception and back to false when a later clear
     * succeeds; while true, insertAppMenuList returns at once, so new rows are never appended on
     * top of rows that failed to be removed.
     */
    private static boolean clearFailed = false;


    /**
     * 查询图标或压缩包已更新的菜单
     */
    public static List<AppMenuInfo> getUpdatableMenus(){
        // Returns every menu whose icon flag or package flag is 1, in the order given by
        // APP_ORDER; the list is created first so that callers get an empty list, never null, when
        // the query throws.
        List<AppMenuInfo> list = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The database is encrypted, so the same passphrase used by every reader in this class
            // is needed to open it; a wrong passphrase ends in the catch block and an empty
            // result.
            db = databaseHelper.getWritableDatabase("IfCa_zhdcCRC@rex");
            // If the handle comes back reporting closed, the helper's onOpen is invoked on it
            // before any query is run.
            if (!db.isOpen()) {
                databaseHelper.onOpen(db);
            }

            // Builds the clause UPDATE_ICON =1 or IS_PACKAGE_UPDATE =1, so a row with UPDATE_ICON
            // 0 and IS_PACKAGE_UPDATE 1 is still returned; only rows where both flags differ from
            // 1 are left out.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("UPDATE_ICON");
            stringBuffer.append(" =");
            stringBuffer.append(1);

            stringBuffer.append(" or ");

            stringBuffer.append("IS_PACKAGE_UPDATE");
            stringBuffer.append(" =");
            stringBuffer.append(1);
            // The where clause is passed as the StringBuffer itself, with APP_ORDER ASC as the
            // ordering, so rows come back ordered by APP_ORDER, ascending.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryDistinct(db,null, "table_application_menu",
                    stringBuffer,"APP_ORDER ASC");

            // Each row becomes a new AppMenuInfo; the three numeric columns APP_ORDER, APP_TYPE
            // and the two flags are read with getInt, all other columns as strings, and this same
            // column mapping is repeated in every reader below.
            while (cursor.moveToNext()){
                AppMenuInfo menuInfo = new AppMenuInfo();
                menuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                menuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                menuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                menuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                menuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                menuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));
                menuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                menuInfo.offlineUrl= cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                menuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                menuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                menuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                menuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                menuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                menuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                menuInfo.isPackageUpdate = cursor.getInt(cursor.getColumnIndex("IS_PACKAGE_UPDATE"));
                list.add(menuInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:" +e.getMessage());
        }finally {
            // The cursor is closed in finally so it is released whether the loop ends normally or
            // by an exception.
            if(null!=cursor){
                cursor.close();
            }
        }
        // Closing the handle after the try block still runs when an exception was thrown, because
        // the catch block logs and does not rethrow.
        if (db != null && db.isOpen()) {
            db.close();
        }
        return list;
    }

    /**
     * 根据类型获取菜单
     */
    public static List<AppMenuInfo> getMenusByType(int menuType){
        // Returns the menus whose APP_TYPE equals menuType, sorted by APP_ORDER; a type with no
        // rows, or a failed query, gives an empty list.
        List<AppMenuInfo> list = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase db = null;
        Cursor cursor =null;
        try {
            db = databaseHelper.getWritableDatabase("IfCa_zhdcCRC@rex");
            if (!db.isOpen()) {
                databaseHelper.onOpen(db);
            }

            // Unlike the other list readers, this one passes the column name and an int value
            // rather than a built where clause, with APP_ORDER as the sort column.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByIntValueSorted(db,"table_application_menu",
                    "APP_TYPE",menuType,"APP_ORDER");

            while (cursor.moveToNext()){
                AppMenuInfo menuInfo = new AppMenuInfo();
                menuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                menuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                menuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                menuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                menuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                menuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));
                menuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                menuInfo.offlineUrl= cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                menuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                menuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                menuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                menuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                menuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                menuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                menuInfo.isPackageUpdate = cursor.getInt(cursor.getColumnIndex("IS_PACKAGE_UPDATE"));
                list.add(menuInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:" +e.getMessage());
        }finally {
            if(null!=cursor){
                cursor.close();
            }
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return list;
    }

    /**
     * 获取已下载压缩包的菜单(旧版本号和离线地址不为空)
     */
    public static List<AppMenuInfo> getDownloadedMenus(){
        // Returns the menus that have both an old package version and an offline address recorded,
        // in APP_ORDER order, or an empty list on failure.
        List<AppMenuInfo> list = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getWritableDatabase("IfCa_zhdcCRC@rex");
            if (!db.isOpen()) {
                databaseHelper.onOpen(db);
            }

            // The clause is PACKAGE_OLD_VERSION !='' and OFFLINE_URL !=''; under SQL rules a NULL
            // in either column makes the comparison unknown, so rows with NULL there are excluded
            // just like rows holding an empty string.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("PACKAGE_OLD_VERSION");
            stringBuffer.append(" !='' and ");
            stringBuffer.append("OFFLINE_URL"+" !=''");

            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryDistinct(db,null, "table_application_menu",
                    stringBuffer,"APP_ORDER ASC");

            while (cursor.moveToNext()){
                AppMenuInfo menuInfo = new AppMenuInfo();
                menuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                menuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                menuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                menuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                menuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                menuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));
                menuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                menuInfo.offlineUrl= cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                menuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                menuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                menuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                menuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                menuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                menuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                menuInfo.isPackageUpdate = cursor.getInt(cursor.getColumnIndex("IS_PACKAGE_UPDATE"));
                list.add(menuInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:" +e.getMessage());
        }finally {
            if(null!=cursor){
                cursor.close();
            }
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return list;
    }

    /**
     * 获取未更新的信息:isUpdateICon ? 获取是否是图标更新的 : 获取应用更新的信息
     * @param isUpdateICon 是否获取图标未更新的信息
     * @param isOffline    为true时查询APP_TYPE为0的应用，否则为1(isUpdateICon=true的时候，这个字段可以忽略)
     */
    public static List<AppMenuInfo> getPendingUpdateMenus(boolean isUpdateICon,boolean isOffline){
        // Returns menus whose selected flag is 0, meaning not yet updated; which flag is tested,
        // and whether APP_TYPE is also filtered, depends on the two arguments.
        List<AppMenuInfo> list = new ArrayList<>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getWritableDatabase("IfCa_zhdcCRC@rex");
            if (!db.isOpen()) {
                databaseHelper.onOpen(db);
            }
            StringBuffer stringBuffer = new StringBuffer();
            // With isUpdateICon true the clause is only UPDATE_ICON =0 and isOffline is ignored;
            // for example isUpdateICon false with isOffline true gives IS_PACKAGE_UPDATE =0 and
            // APP_TYPE =0.
            if(isUpdateICon){
                stringBuffer.append("UPDATE_ICON");
                stringBuffer.append(" =");
                stringBuffer.append(0);
            }else{
                stringBuffer.append("IS_PACKAGE_UPDATE");
                stringBuffer.append(" =");
                stringBuffer.append(0);

                // Package lookups always add an APP_TYPE filter, 0 for isOffline true and 1 for
                // false, so rows of any other APP_TYPE are never returned by this branch.
                if(isOffline){
                    stringBuffer.append(" and ");
                    stringBuffer.append("APP_TYPE");
                    stringBuffer.append(" =");
                    stringBuffer.append(0);
                }else{
                    stringBuffer.append(" and ");
                    stringBuffer.append("APP_TYPE");
                    stringBuffer.append(" =");
                    stringBuffer.append(1);
                }
            }
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryDistinct(db,null, "table_application_menu",
                    stringBuffer,"APP_ORDER ASC");
            while (cursor.moveToNext()){
                AppMenuInfo menuInfo = new AppMenuInfo();
                menuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                menuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                menuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                menuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                menuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                menuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));
                menuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                menuInfo.offlineUrl= cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                menuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                menuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                menuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                menuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                menuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                menuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                menuInfo.isPackageUpdate = cursor.getInt(cursor.getColumnIndex("IS_PACKAGE_UPDATE"));
                list.add(menuInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:" +e.getMessage());
        }finally {
            if(null!=cursor){
                cursor.close();
            }
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return list;
    }

    /**
     * 根据 appId 获取压缩包未更新的菜单信息
     */
    public static AppMenuInfo getPackageMenuById(String appId){
        // Looks up the menu with the given appId whose package flag is still 0; returns null when
        // there is no such row, when the row's flag is not 0, or when the query throws.
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase db = null;
        AppMenuInfo menuInfo = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getWritableDatabase("IfCa_zhdcCRC@rex");
            if (!db.isOpen()) {
                databaseHelper.onOpen(db);
            }
            // appId is spliced into the clause inside single quotes, so it goes through escapeSql
            // first to keep a quote in the id from ending the string literal.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).
                    queryByWhereClause(db,"table_application_menu","APP_ID = '"+escapeSql(appId)+"' and IS_PACKAGE_UPDATE = 0");

            // Each row replaces menuInfo, so if several rows share the appId, only the last one
            // read is returned.
            while (cursor.moveToNext()){
                menuInfo = new AppMenuInfo();
                menuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                menuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                menuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                menuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                menuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                menuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));
                menuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                menuInfo.offlineUrl= cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                menuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                menuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                menuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                menuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                menuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                menuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                menuInfo.isPackageUpdate = cursor.getInt(cursor.getColumnIndex("IS_PACKAGE_UPDATE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:" +e.getMessage());
        }finally {
            if(null!=cursor){
                cursor.close();
            }
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return menuInfo;
    }
    /**
     * 根据 appId 获取 菜单信息
     */
    public static AppMenuInfo getMenuById(String appId){
        // Same lookup as getPackageMenuById but without the package-flag condition, so any row
        // with this appId matches; null means no row or a failed query.
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase db = null;
        AppMenuInfo menuInfo = null;
        Cursor cursor = null;
        try {
            db = databaseHelper.getWritableDatabase("IfCa_zhdcCRC@rex");
            if (!db.isOpen()) {
                databaseHelper.onOpen(db);
            }
            // As above, the id is escaped before being placed between quotes in the clause.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).
                    queryByWhereClause(db,"table_application_menu","APP_ID = '"+escapeSql(appId)+"'");

            while (cursor.moveToNext()){
                menuInfo = new AppMenuInfo();
                menuInfo.appId = cursor.getString(cursor.getColumnIndex("APP_ID"));
                menuInfo.appLogo = cursor.getString(cursor.getColumnIndex("APP_LOGO"));
                menuInfo.appName = cursor.getString(cursor.getColumnIndex("APP_NAME"));
                menuInfo.appOrder = cursor.getInt(cursor.getColumnIndex("APP_ORDER"));
                menuInfo.appType = cursor.getInt(cursor.getColumnIndex("APP_TYPE"));
                menuInfo.isShowNav = cursor.getString(cursor.getColumnIndex("IS_SHOW_NAV"));
                menuInfo.onlineUrl = cursor.getString(cursor.getColumnIndex("ONLINE_URL"));
                menuInfo.offlineUrl= cursor.getString(cursor.getColumnIndex("OFFLINE_URL"));
                menuInfo.iconEtag = cursor.getString(cursor.getColumnIndex("ICON_ETAG"));
                menuInfo.isIconUpdate = cursor.getInt(cursor.getColumnIndex("UPDATE_ICON"));
                menuInfo.PackageName = cursor.getString(cursor.getColumnIndex("PACKAGE_NAME"));
                menuInfo.PackageVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_VERSION"));
                menuInfo.PackageOldVersion = cursor.getString(cursor.getColumnIndex("PACKAGE_OLD_VERSION"));
                menuInfo.Id = cursor.getString(cursor.getColumnIndex("Id"));
                menuInfo.isPackageUpdate = cursor.getInt(cursor.getColumnIndex("IS_PACKAGE_UPDATE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation getDownloadedIconOrPackage:" +e.getMessage());
        }finally {
            if(null!=cursor){
                cursor.close();
            }
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
        return menuInfo;
    }

    /**
     * 批量插入菜单信息
     */
    public static void insertAppMenuList(List<AppMenuInfo> list) {
        // Skips the whole insert after a failed deleteTable; the flag stays set until a later
        // deleteTable succeeds.
        if(clearFailed){
            return;
        }
        // A null list is ignored; an empty list still reaches the transactional insert with no
        // rows.
        if(list==null){
            return;
        }
        try {
            List<ContentValues> contentValuesList = new ArrayList<>();

            // Builds one ContentValues per menu with the same fifteen columns the readers copy
            // out, so a column added to one side has to be added to the other to round-trip.
            for(AppMenuInfo appInfo : list){
                ContentValues contentValues = new ContentValues();
                contentValues.put("APP_ID",appInfo.appId);
                contentValues.put("APP_LOGO",appInfo.appLogo);
                contentValues.put("APP_NAME",appInfo.appName);
                contentValues.put("APP_ORDER",appInfo.appOrder);
                contentValues.put("APP_TYPE",appInfo.appType);
                contentValues.put("ICON_ETAG",appInfo.iconEtag);
                contentValues.put("UPDATE_ICON",appInfo.isIconUpdate);
                contentValues.put("IS_SHOW_NAV",appInfo.isShowNav);
                contentValues.put("OFFLINE_URL",appInfo.offlineUrl);
                contentValues.put("ONLINE_URL",appInfo.onlineUrl);
                contentValues.put("Id",appInfo.Id);
                contentValues.put("PACKAGE_NAME",appInfo.PackageName);
                contentValues.put("PACKAGE_VERSION",appInfo.PackageVersion);
                contentValues.put("PACKAGE_OLD_VERSION",appInfo.PackageOldVersion);
                contentValues.put("IS_PACKAGE_UPDATE",appInfo.isPackageUpdate);
                contentValuesList.add(contentValues);
            }
            // All rows are handed over together to be inserted in a transaction; any exception
            // here is logged and swallowed, so the caller gets no signal that the insert failed.
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).
                    insertDatasByTransaction("table_application_menu", contentValuesList);
        } catch (Exception e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation insertAppIconList:" +e.getMessage());
        }
    }


    /**
     * 更新图标或压缩包的更新状态
     */
    public static void updateMenuStatus(String appId,boolean isUpdatingICon,int status,String oldPackageVersion){
        // Sets one flag for the row with this appId: the icon flag alone when isUpdatingICon is
        // true, in which case oldPackageVersion is not written, or else the package flag together
        // with PACKAGE_OLD_VERSION.
        ContentValues values = new ContentValues();
        if(isUpdatingICon){
            values.put("UPDATE_ICON",status);
        }else{
            values.put("IS_PACKAGE_UPDATE", status);
            values.put("PACKAGE_OLD_VERSION",oldPackageVersion);
        }
        // There is no try block here, so an exception from the update reaches the caller, unlike
        // the readers and insertAppMenuList.
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateByWhereClause("table_application_menu",
                "APP_ID ='"+escapeSql(appId)+"'", values);
    }

    /**
     * 将 UPDATE_ICON 为0的记录全部置为1
     */
    public static void resetIconUpdateFlags(){
        // Turns every UPDATE_ICON 0 into 1, so those rows leave the results of
        // getPendingUpdateMenus with isUpdateICon true and join the results of getUpdatableMenus.
        ContentValues contentValues = new ContentValues();
        contentValues.put("UPDATE_ICON",1);

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("UPDATE_ICON");
        whereClause.append(" =");
        whereClause.append(0);
        // Rows whose UPDATE_ICON is already 1, or any value other than 0, are left untouched by
        // this clause.
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateByWhereClause("table_application_menu", whereClause.toString(), contentValues);
    }

    /**
     * 清空菜单表，失败时不再插入
     */
    public static void deleteTable(){
        // Removes all rows from the menu table and records in clearFailed whether that worked,
        // which insertAppMenuList checks before inserting.
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).clearTable("table_application_menu");
            // Resetting the flag on success lets inserts resume after an earlier failed clear.
            clearFailed = false;
        }catch (Exception e){
            // The exception is logged and not rethrown; the only sign of failure to other code is
            // this flag.
            clearFailed = true;
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("ApplicationMenuInfoTableOperation deleteTable:" +e.getMessage());
        }
    }

    /**
     * 下载或者更新完毕后，更新数据库里面的未更新状态
     */
    public static synchronized void updatePackageStatus(AppMenuInfo menuInfo){
        // synchronized on the class, so two calls of this method never run at once; the other
        // methods here are not synchronized and are not held back by it.
        LogUtils.log("执行开始："+"updateAllIconDownloadStatus");
        ContentValues values = new ContentValues();
        // Only PACKAGE_VERSION and IS_PACKAGE_UPDATE are written from menuInfo; the other fields
        // of the object are ignored, and menuInfo must not be null.
        values.put("PACKAGE_VERSION", menuInfo.PackageVersion);
        values.put("IS_PACKAGE_UPDATE", menuInfo.isPackageUpdate);

        String appId = menuInfo.appId;
        // The row is matched by appId alone, so every row with that appId receives the new version
        // and flag.
        DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateByWhereClause("table_application_menu",
                "APP_ID ='"+escapeSql(appId)+"'", values);
        LogUtils.log("执行结束："+"updateAllIconDownloadStatus");
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value){
        // Doubles each single quote so the value can sit inside a quoted SQL literal, for example
        // a'b becomes a''b and the clause reads APP_ID = 'a''b'; String.valueOf turns a null value
        // into the text null.
        return String.valueOf(value).replace("'", "''");
    }

}
