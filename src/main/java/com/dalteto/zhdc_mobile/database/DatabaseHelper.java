/*
 * Defines the SQLCipher database file PJCD_cmms_live_Database at schema version 6 and the tables
 * that the app's database classes read and write. create() builds a new helper from the
 * application context, and building one loads the SQLCipher native libraries. A later open makes
 * SQLiteOpenHelper call onCreate for a new file, or onUpgrade when the stored version is below 6.
 * All table statements use create table if not exists, so running them against tables that already
 * exist changes nothing, and every table has an autoincrement _id key and no unique constraint.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.Context;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // The native libraries must be loaded before any database is opened or keyed, and loading
        // them in the constructor means every helper, including those from create(), is ready
        // before getReadableDatabase is called.
        SQLiteDatabase.loadLibs(context);
    }

    /**
     * 创建一个 DatabaseHelper 实例
     */
    public static DatabaseHelper create() {
        // Returns a new instance on every call and caches nothing, so the caller owns the database
        // it opens and must close it, as CompanyProjectCache.findByParentId does.
        return new DatabaseHelper(BaseApplication.getInstance().getContext());
    }

    public DatabaseHelper(Context context) {
        // Raising this version is what makes onUpgrade run on devices that hold an older file, so
        // a new table has to go into both onCreate and onUpgrade to reach both fresh and upgraded
        // installs.
        this(context, "PJCD_cmms_live_Database", null, 6);
    }

    /**
     * Adds no behaviour beyond the superclass call.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All eleven statements share one try block. If one fails, the tables after it are not
        // created and the error is only logged. The helper still records the file at version 6, so
        // onCreate will not run again for that file.
        try {
            db.execSQL("create table if not exists table_list_info " +
                    "(_id integer primary key autoincrement, " +
                    "LIST_JSONSTR_INFO text, " +
                    "LIST_CLASS text);");
            db.execSQL("create table if not exists table_downloaded_app " +
                    "(_id integer primary key autoincrement, " +
                    "FILE_NAME text, " +//文件名
                    "TOTAL_LENGTH text, " +//文件总长度
                    "URL_PATH text, " +//下载路径
                    "FILE_PATH text, " +//文件存放路径
                    "STR_FILE_SIZE text, " +//文件长度字符串
                    "PACKAGE_ETAG text);");
            db.execSQL("create table if not exists table_offline_message " +
                    "(_id integer primary key autoincrement, " +
                    "MESSAGE_ID text, " +
                    "TITLE text, " +
                    "DESC text, " +//消息内容
                    "SUBSCRIPT text, " +//消息补充内容
                    "URL text, " +//消息连接地址
                    "DATA_URL text, " +//离线消息包连接地址
                    "FILE_URL text, " +//消息附件地址
                    "APP_ID text, " +
                    "SEEDDATE_TIME text, " +//发送时间
                    "STATUS text, " +
                    "MESSAGE_TYPE text, " +//消息类型
                    "THIRD_PARTY_KEY text);");//第三方消息key
            db.execSQL("create table if not exists table_need_down_todo " +
                    "(_id integer primary key autoincrement, " +
                    "MESSAGE_ID text, " +//消息id
                    "MSG_TYPE text, " +//消息类型
                    "DOWNLOAD_DATA text);");
            db.execSQL("create table if not exists table_upload_task_info " +
                    "(_id integer primary key autoincrement, " +
                    "TASK_ID text, " +
                    "TITLE text, " +
                    "FILE_PATH text, " +//路径
                    "FILE_SIZE text, " +//文件大小信息
                    "FILE_SPEED text, " +//网速
                    "FINISHED text, " +//完成百分比
                    "BLOCK_SIZE text, " +//块大小
                    "AGENT_ID text, " +//AGENT_ID
                    "LOGIN_NAME text, " +//登陆名
                    "MESSAGE text, " +//信息
                    "STATUS text);");//状态
            db.execSQL("create table if not exists table_complete_upload_task_info " +
                    "(_id integer primary key autoincrement, " +
                    "TASK_ID text, " +
                    "TITLE text, " +
                    "FILE_PATH text, " +//路径
                    "FILE_SIZE text, " +//文件大小信息
                    "AGENT_ID text, " +//AGENT_ID
                    "STR_TIP text, " +//文件信息
                    "STATUS text, " +//状态
                    "USER_NAME text, " +//用户名
                    "UPLOAD_DATE text);");//文件上传日期
            db.execSQL("create table if not exists table_offline_group " +
                    "(_id integer primary key autoincrement, " +
                    "GROUP_ID integer, " +
                    "GROUP_NAME text, " +
                    "GROUP_ORDER integer);");
            db.execSQL("create table if not exists tab_offline_package_info " +
                    "(_id integer primary key autoincrement, " +
                    "PACKAGE_ID text, " +
                    "PACKAGE_ETAG text, " +
                    "PACKAGE_SIZE text, " +
                    "APP_NAME text, " +
                    "APP_ID text, " +
                    "APP_ORDER integer, " +
                    "IS_DOWNLOADED integer, " +
                    "APP_GROUP_ID integer);");
            db.execSQL("create table if not exists table_application_menu " +
                    "(_id integer primary key autoincrement, " +
                    "APP_ID text, " +
                    "APP_LOGO text, " +
                    "APP_NAME text, " +
                    "APP_ORDER integer, " +
                    "IS_SHOW_NAV text, " +
                    "APP_TYPE integer, " +
                    "ONLINE_URL text, " +
                    "OFFLINE_URL text, " +
                    "ICON_ETAG text, " +
                    "PACKAGE_NAME text, " +
                    "PACKAGE_VERSION text, " +
                    "PACKAGE_OLD_VERSION text, " +
                    "Id text, " +
                    "IS_PACKAGE_UPDATE integer, " +
                    "UPDATE_ICON integer);");
            // These column names are the ones CompanyProjectCache writes and reads, so renaming
            // one here means renaming it there as well.
            db.execSQL("create table if not exists table_company_project_info "
                    + "(_id integer primary key autoincrement, "
                    + "COMPANY_PROJECT_PARENTID text, "
                    + "COMPANY_PROJECT_NAME text, "
                    + "COMPANY_PROJECT_CODE text, "
                    + "COMPANY_PROJECT_ID text);");
            db.execSQL("create table if not exists table_user_event "
                    + "(_id integer primary key autoincrement, "
                    + "device_id text, "//设备id
                    + "create_date text, "//创建日期
                    + "event_module text,"//事件模块
                    + "event_alias text);");//事件模块别名
        } catch (SQLException e) {
            e.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("BaseDbOpenHelper onCreate:"+e.getMessage());
        }
    }

    /**
     * Runs the same statements whatever oldVersion and newVersion are, and only creates tables
     * that are missing. An existing table keeps its old columns because nothing here alters or
     * drops it. Unlike onCreate there is no catch, so a failing statement propagates out of the
     * open call and the new version is not recorded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 更新新版本新建的数据库表
        BaseRequestDataThreadPool.getInstance().writeLog("更新数据库");
        // Needed for a file whose schema lacks this table; on a file that already has it, the
        // statement does nothing.
        db.execSQL("create table if not exists table_company_project_info "
                + "(_id integer primary key autoincrement, "
                + "COMPANY_PROJECT_PARENTID text, "
                + "COMPANY_PROJECT_NAME text, "
                + "COMPANY_PROJECT_CODE text, "
                + "COMPANY_PROJECT_ID text);");
        // 清空断点续传任务
        UploadTaskTableOperation.deleteAllInfo();
        // Same definition as in onCreate. If the two copies drift apart, fresh and upgraded
        // installs end up with different upload-task columns.
        db.execSQL("create table if not exists table_upload_task_info " +
                "(_id integer primary key autoincrement, " +
                "TASK_ID text, " +
                "TITLE text, " +
                "FILE_PATH text, " +//路径
                "FILE_SIZE text, " +//文件大小信息
                "FILE_SPEED text, " +//网速
                "FINISHED text, " +//完成百分比
                "BLOCK_SIZE text, " +//块大小
                "AGENT_ID text, " +//AGENT_ID
                "LOGIN_NAME text, " +//登陆名
                "MESSAGE text, " +//信息
                "STATUS text);");//状态
        // Must stay identical to the table_user_event statement in onCreate so that fresh and
        // upgraded installs share one column set.
        db.execSQL("create table if not exists table_user_event "
                + "(_id integer primary key autoincrement, "
                + "device_id text, "//设备id
                + "create_date text, "//创建日期
                + "event_module text,"//事件模块
                + "event_alias text);");//事件模块别名
    }
}
