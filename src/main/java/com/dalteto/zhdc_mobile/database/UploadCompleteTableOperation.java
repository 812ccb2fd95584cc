/*
 * Reads and writes rows of table_complete_upload_task_info, mapping each row to an
 * UploadCompleteTaskInfo whose fields follow the column names. The two queries take their own
 * readable handle from DatabaseHelper, walk a cursor built by DBCipherManager, and close the
 * cursor and then the handle in finally. Insert and the deletes go straight through
 * DBCipherManager without a handle. Both queries keep only rows whose USER_NAME is the user name
 * UserBaseInfo holds at call time. Every method catches any exception, prints it and passes its
 * message to BaseRequestDataThreadPool.writeLog, so a caller sees an empty or partial list, or an
 * unchanged table, rather than an error.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.UserBaseInfo;
import com.dalteto.zhdc_mobile.entity.UploadCompleteTaskInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UploadCompleteTableOperation
{
    /**
     * Despite the name, this returns only the rows whose USER_NAME equals the current UserBaseInfo
     * user name, in the order the cursor yields them.
     */
    public static List<UploadCompleteTaskInfo> queryAllTaskInfo() {
        List<UploadCompleteTaskInfo> taskList = new ArrayList<UploadCompleteTaskInfo>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = databaseHelper.getReadableDatabase("YOUR_DB_PASSWORD");
            if (!database.isOpen())
            {
                databaseHelper.onOpen(database);
            }
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByStringValue(database, "table_complete_upload_task_info", "USER_NAME", UserBaseInfo.getInstance().getUserName());
            while (cursor.moveToNext()) {
                UploadCompleteTaskInfo task = new UploadCompleteTaskInfo();
                task.taskId = cursor.getString(cursor.getColumnIndex("TASK_ID"));
                task.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                task.filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
                // FILE_SIZE is stored as text by insertData and parsed back here. A null or
                // non-numeric value throws and ends the loop, and the rows added before it are
                // still returned.
                task.fileSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("FILE_SIZE")));
                task.AgentId = cursor.getString(cursor.getColumnIndex("AGENT_ID"));
                task.UploadDate = cursor.getString(cursor.getColumnIndex("UPLOAD_DATE"));
                task.strTip = cursor.getString(cursor.getColumnIndex("STR_TIP"));
                task.userName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
                task.status = cursor.getString(cursor.getColumnIndex("STATUS"));
                taskList.add(task);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadCompleteTableOperation queryAllTaskTable:"+ex.getMessage());
        }finally {
            // This runs on success and failure alike, so no call leaves a cursor or handle open.
            // The cursor is closed before the database it reads from.
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null && database.isOpen())
            {
                database.close();
            }
        }
        return taskList;
    }

    /**
     * Returns rows that match both the given agent id and the current user name. A null AgentId
     * becomes the text "null" through String.valueOf, so it only matches rows that hold that
     * literal text.
     */
    public static List<UploadCompleteTaskInfo> queryTaskInfoByAgentId(String AgentId) {
        List<UploadCompleteTaskInfo> taskList = new ArrayList<UploadCompleteTaskInfo>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = databaseHelper.getReadableDatabase("YOUR_DB_PASSWORD");
            if (!database.isOpen())
            {
                databaseHelper.onOpen(database);
            }
            // Single quotes are doubled so the values stay inside their SQL string literals.
            StringBuffer where = new StringBuffer()
                    .append("AGENT_ID").append(" =")
                    .append("'").append(String.valueOf(AgentId).replace("'", "''")).append("'")
                    .append(" and ").append("USER_NAME")
                    .append(" =").append("'").append(String.valueOf(UserBaseInfo.getInstance().getUserName()).replace("'", "''"))
                    .append("'");
            // For example, AgentId a'b and user u give the clause AGENT_ID ='a''b' and USER_NAME
            // ='u'.
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByWhereClause(database, "table_complete_upload_task_info", where.toString());
            while (cursor.moveToNext()) {
                UploadCompleteTaskInfo task = new UploadCompleteTaskInfo();
                task.taskId = cursor.getString(cursor.getColumnIndex("TASK_ID"));
                task.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                task.filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
                // The parse failure rule from queryAllTaskInfo holds here too: rows read before a
                // bad FILE_SIZE are returned.
                task.fileSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("FILE_SIZE")));
                task.AgentId = cursor.getString(cursor.getColumnIndex("AGENT_ID"));
                task.UploadDate = cursor.getString(cursor.getColumnIndex("UPLOAD_DATE"));
                task.status = cursor.getString(cursor.getColumnIndex("STATUS"));
                task.strTip = cursor.getString(cursor.getColumnIndex("STR_TIP"));
                task.userName = cursor.getString(cursor.getColumnIndex("USER_NAME"));
                taskList.add(task);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadCompleteTableOperation queryTaskInfoAgenId:"+ex.getMessage());
        }finally {
            if (cursor != null)
            {
                cursor.close();
            }
            if (database != null && database.isOpen())
            {
                database.close();
            }
        }
        return taskList;
    }

    /**
     * Stores fileSize as its decimal text, so 2048 becomes "2048", which the queries parse back
     * with Long.parseLong. USER_NAME is taken from mInfo, not from UserBaseInfo, so the queries in
     * this class return the row only while that name is the current user.
     */
    public static void insertData(UploadCompleteTaskInfo mInfo)
    {
        try {
            ContentValues values = new ContentValues();
            values.put("TASK_ID",mInfo.taskId);
            values.put("TITLE",mInfo.title);
            values.put("FILE_PATH",mInfo.filePath);
            values.put("FILE_SIZE",String.valueOf(mInfo.fileSize));
            values.put("AGENT_ID",mInfo.AgentId);
            values.put("UPLOAD_DATE",mInfo.UploadDate);
            values.put("STATUS",mInfo.status);
            values.put("USER_NAME",mInfo.userName);
            values.put("STR_TIP",mInfo.strTip);
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_complete_upload_task_info", values);
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadCompleteTableOperation insertData:"+ex.getMessage());
        }
    }

    /**
     * Deletes by TASK_ID alone with no user filter, so it can remove a row stored under a
     * different user name.
     */
    public static void deleteTaskInfo(String taskId) {
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteWhereClauseData(
                    "table_complete_upload_task_info", "TASK_ID", taskId);
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadCompleteTableOperation deleteTaskInfo:"+ex.getMessage());
        }
    }

    /**
     * Clears the table for every user, while both queries only ever see the current user's rows.
     */
    public static void deleteAllInfo()
    {
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).clearTable(
                    "table_complete_upload_task_info");
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadCompleteTableOperation deleteAllInfo:"+ex.getMessage());
        }
    }
}
