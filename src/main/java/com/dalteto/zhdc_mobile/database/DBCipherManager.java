/*
 * Provides insert, update and delete helpers and cursor-returning queries over a SQLCipher
 * database. Each write method gets its own helper from DatabaseHelper.create() and opens a
 * writable handle. It then runs one statement, or one transaction for inserts, and closes the
 * handle in finally. Most writers print and log failures through BaseRequestDataThreadPool instead
 * of throwing; clearTable, through execSql, catches only SQLException. The query methods open
 * nothing: the caller passes an open SQLiteDatabase and must close both the returned Cursor and
 * that handle after reading.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;
import android.content.Context;

import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class DBCipherManager {
	
	
	/**
	 * Shared instance created on first request; the class has no other fields, so all callers
	 * share one stateless object.
	 */
	private static DBCipherManager instance;
	
	/**
	 * The context is not stored; every method reaches the database through DatabaseHelper.create()
	 * instead.
	 */
	public DBCipherManager(Context context) {
	}

	/**
	 * Builds the instance on the first call and returns the same one afterwards, ignoring the
	 * context passed on later calls.
	 */
	public static DBCipherManager getInstance(Context context) {
		if (instance == null) {
			instance = new DBCipherManager(context);
		}
		return instance;
	}


	/**
	 * 添加数据
	 * 
	 * @param tableName 表名
	 * @param values 值对象
	 */
	public void insertData(String tableName, ContentValues values) {
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = DatabaseHelper.create();
		try {
			// A new writable handle is opened per call; if it reports closed, the helper's onOpen
			// is run on it before use.
			db = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
			if (!db.isOpen()) {
				databaseHelper.onOpen(db);
			}
			// The insert is kept only if setTransactionSuccessful is reached; if insert throws,
			// that line is skipped and endTransaction in finally rolls back.
			db.beginTransaction();
			db.insert(tableName, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DBCipherManager insertData:"+e.getMessage());
		} finally {
			// endTransaction has to run before close; the null check covers getWritableDatabase
			// throwing before db was assigned.
			if (db != null) {
				db.endTransaction();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * 批量添加数据
	 * 
	 * @param tableName
	 *            表名
	 * @param dataList
	 *            需要添加的值对象
	 */
	public void insertDatasByTransaction(String tableName, List<ContentValues> dataList) {
		// An empty list returns before any database is opened; a null list throws here, outside
		// the try, and reaches the caller.
		if (dataList.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = DatabaseHelper.create();
		try {
			db = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
			if (!db.isOpen()) {
				databaseHelper.onOpen(db);
			}
			// All rows are committed together in one transaction.
			db.beginTransaction();
			// All inserts share the one transaction, so an exception from any of them discards the
			// rows inserted before it.
			for (ContentValues values : dataList) {
			    db.insert(tableName, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			BaseRequestDataThreadPool.getInstance().writeLog("DBCipherManager insertDatasByTransaction:"+e.getMessage());
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	
	
	/**
	 * 根据字段值 删除某个表的数据
	 * @param tableName 表名
	 * @param whereField 字段
	 * @param whereValue 值
	 */
	public void deleteWhereClauseData(String tableName, String whereField, String whereValue) {
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = DatabaseHelper.create();
		try {
			db = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
			if (!db.isOpen()) {
				databaseHelper.onOpen(db);
			}
			StringBuffer whereClause = new StringBuffer();
			// Builds "field =?" so the value is bound, e.g. whereField "URL_PATH" gives "URL_PATH
			// =?" with whereValue as the single argument.
			whereClause.append(whereField).append(" =").append("?");
			// Deletes every matching row with no transaction, so it commits on its own; a null
			// whereValue becomes the text "null" through String.valueOf and matches only that
			// text.
			db.delete(tableName, whereClause.toString(), new String[]{String.valueOf(whereValue)});
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DBCipherManager deleteWhereClauseData:"+e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 清除表所有数据
	 * 
	 * @param tableName
	 *            表名
	 */
	public void clearTable(String tableName) throws Exception {
		// Removes all rows but keeps the table; the name is concatenated into the SQL, not bound.
		execSql("delete from " + tableName);
	}

	/**
	 * 根据where条件更新数据
	 * 
	 * @param tableName
	 * @param whereField
	 *            id
	 * @param whereValue
	 *            值
	 * @param keyName
	 *            字段
	 * @param keyValue
	 *            值
	 */
	public void updateData(String tableName, String whereField, String whereValue, String keyName, String keyValue) {
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = DatabaseHelper.create();
		try {
			db = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
			if (!db.isOpen()) {
				databaseHelper.onOpen(db);
			}
			StringBuffer whereClause = new StringBuffer();
			whereClause.append(whereField).append(" =").append("?");
			ContentValues values = new ContentValues();
			// Only the keyName column is changed, to keyValue, on each row where whereField equals
			// whereValue.
			values.put(keyName, keyValue);
			db.update(tableName, values, whereClause.toString(), new String[]{String.valueOf(whereValue)});
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DBCipherManager updateData:"+e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
	
	/**
	 * Same flow as updateData, but stores an int value; its log entry carries the updateData
	 * label.
	 */
	public void updateIntData(String tableName, String sqlKeyField, String sqlKeyValue, String sqlTargetField, int sqlTargetValue) {
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = DatabaseHelper.create();
		try {
			db = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
			if (!db.isOpen()) {
				databaseHelper.onOpen(db);
			}
			StringBuffer whereClause = new StringBuffer();
			whereClause.append(sqlKeyField).append(" =").append("?");
			ContentValues values = new ContentValues();
			values.put(sqlTargetField, sqlTargetValue);
			db.update(tableName, values, whereClause.toString(), new String[]{String.valueOf(sqlKeyValue)});
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DBCipherManager updateData:"+e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 根据where条件更新数据
	 * 
	 * @param tableName
	 * @param whereField
	 *            id
	 * @param whereValue
	 *            值
	 * @param values
	 *            更新的值
	 */
	public void updateSingleData(String tableName, String whereField, String whereValue, ContentValues values) {
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = DatabaseHelper.create();
		try {
			db = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
			StringBuffer whereClause = new StringBuffer();
			whereClause.append(whereField).append(" =").append("?");
			if (!db.isOpen()) {
				databaseHelper.onOpen(db);
			}
			// Writes every column present in values to each row matching whereField = whereValue.
			db.update(tableName, values, whereClause.toString(), new String[]{String.valueOf(whereValue)});
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DBCipherManager updateSingleData:"+e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * 根据where条件更新数据
	 * 
	 * @param tableName
	 * @param whereClause
	 *            where条件
	 * @param values
	 *            更新的值
	 */
	public void updateByWhereClause(String tableName, String whereClause, ContentValues values) {
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = DatabaseHelper.create();
		try {
			db = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
			if (!db.isOpen()) {
				databaseHelper.onOpen(db);
			}
			// whereClause is raw SQL with no bound arguments, so values must already be written
			// into it; a null clause throws at toString and is caught and logged.
			db.update(tableName, values, whereClause.toString(), null);
		} catch (Exception e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DBCipherManager updateData:"+e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}


	/**
	 * Returns every column of rows matching the raw clause; a null clause throws instead of
	 * selecting everything. The cursor reads through db, so db must stay open until the cursor is
	 * closed.
	 */
	public Cursor queryByWhereClause(SQLiteDatabase db, String tableName, String whereClause) throws Exception{
		return db.query(tableName, null, whereClause.toString(), null, null, null, null);
	}



	
	/**
	 * 根据表中String字段查询数据
	 * @param db
	 * @param tableName
	 * @param sqlFieldName
	 * @param sqlFieldValue
	 * @return
	 * @throws Exception
	 */
	public  Cursor queryByStringValue(SQLiteDatabase db, String tableName, String sqlFieldName, String sqlFieldValue) throws Exception{
		StringBuffer whereClause = new StringBuffer();
		// The field value is bound as a parameter rather than written into the SQL text.
		whereClause.append(sqlFieldName).append(" =").append("?");
		return db.query(tableName, null, whereClause.toString(), new String[]{String.valueOf(sqlFieldValue)}, null, null, null);
	}




	
	/**
	 * 根据表中Int字段值以及排序查询
	 * @param db
	 * @param tableName
	 * @param sqlFieldName
	 * @param sqlFieldValue
	 * @param sqlOrderBy
	 * @return
	 * @throws Exception
	 */
	public  Cursor queryByIntValueSorted(SQLiteDatabase db, String tableName, String sqlFieldName, int sqlFieldValue, String sqlOrderBy) throws Exception{
		StringBuffer whereClause = new StringBuffer();
		// Here the int is written into the SQL text, e.g. field "ID" and value 5 give "ID =5", so
		// no selection arguments are passed.
		whereClause.append(sqlFieldName).append(" =").append(sqlFieldValue);
		return db.query(tableName, null, whereClause.toString(), null, null, null, sqlOrderBy);
	}


	/**
	 * 根据表字段 可去重的进行查询
	 * @param db
	 * @param sqlFields
	 * @param tableName
	 * @param whereClause
	 * @param sqlOrderBy
	 * @return
	 * @throws Exception
	 */
	public  Cursor queryDistinct(SQLiteDatabase db, String[] sqlFields, String tableName, StringBuffer whereClause, String sqlOrderBy) throws Exception{
		// The leading true requests DISTINCT rows over sqlFields; the final null sets no row
		// limit. A null whereClause buffer throws.
		return db.query(true, tableName, sqlFields, whereClause.toString(), null,
				null, null, sqlOrderBy, null);
	}
	
	
	
	public  Cursor queryByIntValue(SQLiteDatabase db, String tableName, String sqlFieldName, int sqlFieldValue) throws Exception{
		StringBuffer whereClause = new StringBuffer();
		// Same clause building as queryByIntValueSorted, without an ORDER BY.
		whereClause.append(sqlFieldName).append(" =").append(sqlFieldValue);
		return db.query(tableName, null, whereClause.toString(), null, null, null, null);
	}
	

	public  Cursor queryAll(SQLiteDatabase db, String tableName) throws Exception{
		// Null columns and selection return every column of every row.
		return db.query(tableName, null, null, null, null, null, null);
	}

	/**
	 * 查询所有, 排序
	 * 
	 * @param db
	 * @param tableName
	 * @param orderBy
	 *            排序字段
	 * @return
	 */
	public  Cursor queryOrdered(SQLiteDatabase db, String tableName, String orderBy) throws Exception{
		// orderBy is the ORDER BY body, e.g. "ID DESC".
		return db.query(tableName, null, null, null, null, null, orderBy);
	}
	

	/**
	 * 执行不带查询功能的执行sql
	 * 
	 * @param sql
	 *            sql语句
	 */
	private void execSql(String sql) throws Exception{
		SQLiteDatabase db = null;
		DatabaseHelper databaseHelper = DatabaseHelper.create();
		try {
			db = databaseHelper.getWritableDatabase("YOUR_DB_PASSWORD");
			if (!db.isOpen()) {
				databaseHelper.onOpen(db);
			}
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
			BaseRequestDataThreadPool.getInstance().writeLog("DBCipherManager execSQL:"+e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		
	}

}
