/*
 * Converts rows of table_downloaded_app to DownloadedAppInfo objects and back, using
 * DBCipherManager for the insert and both deletes. The read path opens its own readable handle,
 * walks the cursor from queryAll, and closes the cursor and then the handle in finally. Every
 * method catches all exceptions, printing and logging them through BaseRequestDataThreadPool, so
 * callers never see a failure.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.entity.DownloadedAppInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DownloadAppInfoTableOperation {


	/**
	 * 查询下载APP表全部数据
	 */
	public static List<DownloadedAppInfo> queryAllDownloadedAppInfo() {
		// Created before the try so an empty table or a failed read still returns a list, never
		// null; a failure midway returns the rows parsed so far.
		List<DownloadedAppInfo> downloadedAppList = new ArrayList<DownloadedAppInfo>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = DatabaseHelper.create();
		DownloadedAppInfo downloadedAppInfo;
		try {
			db = databaseHelper.getReadableDatabase("YOUR_DB_PASSWORD");
			// 以下代码判断数据库是否已打开，如果未打开就调用onOpen方法
			if (!db.isOpen()) {
				databaseHelper.onOpen(db);
			}
			// queryAll only uses the db passed in, so the cursor must be consumed here while db is
			// still open.
			cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAll(db, "table_downloaded_app");// 查询
			while (cursor.moveToNext()) {
				downloadedAppInfo = new DownloadedAppInfo();
				downloadedAppInfo.fileName = cursor.getString(cursor.getColumnIndex("FILE_NAME"));
				// TOTAL_LENGTH is stored as text and parsed back; a null or non-numeric value
				// throws, ending the loop with the earlier rows kept.
				downloadedAppInfo.totalLenght = Long.parseLong(cursor.getString(cursor.getColumnIndex("TOTAL_LENGTH")));
				downloadedAppInfo.urlPath = cursor.getString(cursor.getColumnIndex("URL_PATH"));
				downloadedAppInfo.filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
				downloadedAppInfo.packageETag = cursor.getString(cursor.getColumnIndex("PACKAGE_ETAG"));
				downloadedAppInfo.strFileSize = cursor.getString(cursor.getColumnIndex("STR_FILE_SIZE"));
				downloadedAppList.add(downloadedAppInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DownloadAppInfoTableOperation queryAllDownloadedAppTable:"+e.getMessage());
		} finally {
			// The cursor is closed before the database it reads from.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return downloadedAppList;
	}
	

	/**
	 * 插入一条appInfo
	 * 
	 * @param downloadedAppInfo
	 *            待插入对象
	 */
	public static void insertDownloadedAppInfo(DownloadedAppInfo downloadedAppInfo) {
		try {
			ContentValues values = new ContentValues();
			values.put("FILE_NAME", downloadedAppInfo.fileName);
			values.put("URL_PATH", downloadedAppInfo.urlPath);
			values.put("FILE_PATH", downloadedAppInfo.filePath);
			values.put("PACKAGE_ETAG", downloadedAppInfo.packageETag);
			// The length is saved as its decimal string, e.g. 1048576L becomes "1048576", which
			// the read path parses back with Long.parseLong.
			values.put("TOTAL_LENGTH", String.valueOf(downloadedAppInfo.totalLenght));
			values.put("STR_FILE_SIZE", downloadedAppInfo.strFileSize);
			DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_downloaded_app", values);
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DownloadAppInfoTableOperation insertData:"+e.getMessage());
		}
	}


	/**
	 * 根据URL路径 删除DownloadedApp表的某个APP的信息
	 */
	public static void deleteDownloadedAppInfo(String urlPath) {
		try {
			// Removes every row whose URL_PATH equals urlPath, so all duplicate entries for one
			// URL go together.
			DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).
					deleteWhereClauseData("table_downloaded_app", "URL_PATH", urlPath);
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DownloadAppInfoTableOperation deleteAppInfo:"+e.getMessage());
		}
	}
	

	/**
	 * 删除DownloadedApp表的全部信息
	 */
	public static void deleteAllDownloadedAppInfo() {
		try {
			// clearTable can throw any exception other than SQLException from execSql; this catch
			// keeps it from reaching the caller.
			DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).clearTable("table_downloaded_app");
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DownloadAppInfoTableOperation deleteAllInfo:"+e.getMessage());
		}
	}
	

}
