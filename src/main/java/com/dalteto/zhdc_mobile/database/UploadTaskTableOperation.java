/*
 * Persists upload tasks in table_upload_task_info, mapping each row to an UploadTaskInfo. The
 * queries take a readable handle from DatabaseHelper, read through a cursor from DBCipherManager
 * and close both in finally. Insert, update and delete call DBCipherManager directly. Size, speed,
 * finished and block size are written as decimal text and parsed back on read, so the write and
 * read sides must keep the same columns. The user name lives in LOGIN_NAME here, not USER_NAME,
 * and no method filters by the current user. Every exception is caught, printed and logged through
 * writeLog, so a failure shows only as an empty or shorter list or an unchanged table.
 */
package com.dalteto.zhdc_mobile.database;

import android.content.ContentValues;

import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.entity.UploadTaskInfo;
import com.dalteto.zhdc_mobile.service.BaseRequestDataThreadPool;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class UploadTaskTableOperation
{
    /**
     * Returns every row regardless of user, in the reverse of the order the cursor yields them.
     */
    public static List<UploadTaskInfo> queryAllTaskInfo() {
        List<UploadTaskInfo> list = new ArrayList<UploadTaskInfo>();
        List<UploadTaskInfo> returnList = new ArrayList<UploadTaskInfo>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = databaseHelper.getReadableDatabase("YOUR_DB_PASSWORD");
            if (!database.isOpen())
            {
                databaseHelper.onOpen(database);
            }
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryAll(database, "table_upload_task_info");
            UploadTaskInfo task = null;
            while (cursor.moveToNext()) {
                task = new UploadTaskInfo();
                task.taskId = cursor.getString(cursor.getColumnIndex("TASK_ID"));
                task.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                task.filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
                task.fileSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("FILE_SIZE")));
                // FILE_SPEED, FINISHED and BLOCK_SIZE are parsed like FILE_SIZE, and BLOCK_SIZE
                // also throws when its text is outside int range. Any throw here ends the loop
                // before the reversal below runs, so the method returns an empty returnList even
                // if earlier rows were read.
                task.speed = Long.parseLong(cursor.getString(cursor.getColumnIndex("FILE_SPEED")));
                task.finished = Long.parseLong(cursor.getString(cursor.getColumnIndex("FINISHED")));
                task.blockSize = Integer.parseInt(cursor.getString(cursor.getColumnIndex("BLOCK_SIZE")));
                task.AgentId = cursor.getString(cursor.getColumnIndex("AGENT_ID"));
                task.status = cursor.getString(cursor.getColumnIndex("STATUS"));
                task.userName = cursor.getString(cursor.getColumnIndex("LOGIN_NAME"));
                task.message = cursor.getString(cursor.getColumnIndex("MESSAGE"));
                list.add(task);
            }

            // Return the rows in reverse query order.
            if (list.size() > 0)
            {
                // Walks from the last index down to 0, so rows A, B, C read in that order come
                // back as C, B, A. The size check only skips the loop for an empty table, where
                // the result is empty either way.
                for (int i = list.size() - 1; i != -1; i--)
                {
                    returnList.add(list.get(i));
                }
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadTaskTableOperation queryAllTaskTable:"+ex.getMessage());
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
        return returnList;
    }

    /**
     * Filters by AGENT_ID only and keeps cursor order without the reversal that queryAllTaskInfo
     * applies.
     */
    public static List<UploadTaskInfo> queryTaskInfoByAgentId(String AgentId) {
        List<UploadTaskInfo> taskList = new ArrayList<UploadTaskInfo>();
        DatabaseHelper databaseHelper = DatabaseHelper.create();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = databaseHelper.getReadableDatabase("YOUR_DB_PASSWORD");
            if (!database.isOpen())
            {
                databaseHelper.onOpen(database);
            }
            cursor = DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).queryByStringValue(database,"table_upload_task_info","AGENT_ID",AgentId);
            UploadTaskInfo task = null;
            while (cursor.moveToNext()) {
                task = new UploadTaskInfo();
                task.taskId = cursor.getString(cursor.getColumnIndex("TASK_ID"));
                task.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                task.filePath = cursor.getString(cursor.getColumnIndex("FILE_PATH"));
                // Here a parse failure leaves the rows read so far in taskList, and that partial
                // list is returned.
                task.fileSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("FILE_SIZE")));
                task.speed = Long.parseLong(cursor.getString(cursor.getColumnIndex("FILE_SPEED")));
                task.finished = Long.parseLong(cursor.getString(cursor.getColumnIndex("FINISHED")));
                task.blockSize = Integer.parseInt(cursor.getString(cursor.getColumnIndex("BLOCK_SIZE")));
                task.AgentId = cursor.getString(cursor.getColumnIndex("AGENT_ID"));
                task.status = cursor.getString(cursor.getColumnIndex("STATUS"));
                task.userName = cursor.getString(cursor.getColumnIndex("LOGIN_NAME"));
                task.message = cursor.getString(cursor.getColumnIndex("MESSAGE"));
                taskList.add(task);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadTaskTableOperation queryTaskInfoAgenId:"+ex.getMessage());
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
     * Writes the same eleven columns that the queries read. For example, blockSize 4096 is stored
     * as "4096" and read back with Integer.parseInt, and userName goes to LOGIN_NAME.
     */
    public static void insertData(UploadTaskInfo mInfo)
    {
        try {
            ContentValues values = new ContentValues();
            values.put("TASK_ID",mInfo.taskId);
            values.put("TITLE",mInfo.title);
            values.put("FILE_PATH",mInfo.filePath);
            values.put("FILE_SIZE",String.valueOf(mInfo.fileSize));
            values.put("FILE_SPEED",String.valueOf(mInfo.speed));
            values.put("FINISHED",String.valueOf(mInfo.finished));
            values.put("AGENT_ID",mInfo.AgentId);
            values.put("BLOCK_SIZE",String.valueOf(mInfo.blockSize));
            values.put("STATUS",mInfo.status);
            values.put("LOGIN_NAME",mInfo.userName);
            values.put("MESSAGE",mInfo.message);
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).insertData("table_upload_task_info", values);
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadTaskTableOperation insertData:"+ex.getMessage());
        }
    }

    /**
     * Passes TASK_ID and info.taskId as the match column and value, along with a full set of
     * values rebuilt from info. Every field of info should therefore hold its current state, not
     * only the fields that changed.
     */
    public static void updateTaskInfo(UploadTaskInfo info) {
        try {
            ContentValues values = new ContentValues();
            values.put("TASK_ID",info.taskId);
            values.put("TITLE",info.title);
            values.put("FILE_PATH",info.filePath);
            values.put("FILE_SIZE",String.valueOf(info.fileSize));
            values.put("FILE_SPEED",String.valueOf(info.speed));
            values.put("FINISHED",String.valueOf(info.finished));
            values.put("AGENT_ID",info.AgentId);
            values.put("BLOCK_SIZE",String.valueOf(info.blockSize));
            values.put("STATUS",info.status);
            values.put("LOGIN_NAME",info.userName);
            values.put("MESSAGE",info.message);
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).updateSingleData("table_upload_task_info",
                    "TASK_ID", info.taskId, values);
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadTaskTableOperation updateTaskInfo:"+ex.getMessage());
        }
    }

    /**
     * Removes rows by TASK_ID through DBCipherManager, and the caller is not told whether any row
     * matched.
     */
    public static void deleteTaskInfo(String taskId) {
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).deleteWhereClauseData(
                    "table_upload_task_info", "TASK_ID", taskId);
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadTaskTableOperation deleteTaskInfo:"+ex.getMessage());
        }
    }

    /**
     * Clears table_upload_task_info for all users, whether or not their uploads are finished.
     */
    public static void deleteAllInfo()
    {
        try {
            DBCipherManager.getInstance(BaseApplication.getInstance().getContext()).clearTable(
                    "table_upload_task_info");
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseRequestDataThreadPool.getInstance().writeLog("UploadTaskTableOperation deleteAllInfo:"+ex.getMessage());
        }
    }
}
