/*
 * Stores upload task rows in the task_info table of an SQLCipher database opened through
 * DBOpenHelper. Every method is synchronized on the DAO, opens the writable database with the same
 * passphrase, runs one statement and closes it again, so no connection is held between calls. Rows
 * are keyed by _id, and comparing finished with filesize separates completed tasks from pending
 * ones.
 */
package org.apache.cordova.uploadpicture;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class UploadDao {

    private DBOpenHelper helper = null;

    public UploadDao(Context context) {
        helper = new DBOpenHelper(context);
    }

    /**
     * Returns true when any row has this _id. The int is bound as text, so 42 is looked up as
     * "42"; the other lookups take the id as a String.
     */
    public synchronized boolean IfExits(int pic_Id) {
        SQLiteDatabase db = helper
                .getWritableDatabase("IfCa_zhdcCRC@rex");
        Cursor cursor = db.rawQuery(
                "SELECT filepath FROM task_info WHERE _id=?",
                new String[]{pic_Id + ""});
        int count = cursor.getCount();
        boolean state = count > 0 ? true : false;
        cursor.close();
        db.close();
        return state;
    }

    /**
     * A plain INSERT of all nine columns in the order listed, which adds a row rather than
     * replacing an existing one.
     */
    public synchronized void insertTask(TaskInfo taskInfo) {
        SQLiteDatabase db = helper.getWritableDatabase("IfCa_zhdcCRC@rex");
        db.execSQL(
                "INSERT INTO task_info(_id,title,filesize,finished,speed,blocksize,filepath,systemcode,businesstype) VALUES(?,?,?,?,?,?,?,?,?)",
                new Object[]{taskInfo.getId(), taskInfo.getTitle(),
                        taskInfo.getFileSize(), taskInfo.getFinished(),
                        taskInfo.getSpeed(), taskInfo.getBlockSize(),
                        taskInfo.getFilePath(), taskInfo.getSystemcode(), taskInfo.getBusinesstype()});
        db.close();
    }

    /**
     * Writes only finished and speed, so the other columns keep their stored values. An id with no
     * row changes nothing.
     */
    public synchronized void update(TaskInfo taskInfo) {
        SQLiteDatabase db = helper.getWritableDatabase("IfCa_zhdcCRC@rex");
        db.execSQL("UPDATE task_info SET finished=?,speed=? WHERE _id=?",
                new Object[]{taskInfo.getFinished(), taskInfo.getSpeed(),
                        taskInfo.getId()});
        db.close();
    }

    /**
     * Returns null when no row matches, and otherwise reads only the first row. The id passed in
     * is reused rather than read back from the cursor.
     */
    public synchronized TaskInfo queryTaskInfo(String pic_Id) {
        SQLiteDatabase db = helper
                .getWritableDatabase("IfCa_zhdcCRC@rex");
        Cursor cursor = db
                .rawQuery(
                        "SELECT title,filesize,finished,speed,blocksize,filepath,systemcode,businesstype FROM task_info WHERE _id=?",
                        new String[]{pic_Id});
        TaskInfo taskInfo = null;
        if (cursor.moveToNext()) {
            taskInfo = new TaskInfo(pic_Id, cursor.getString(0),
                    cursor.getInt(1), cursor.getInt(2), cursor.getInt(3),
                    cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7));
        }
        cursor.close();
        db.close();
        return taskInfo;
    }

    /**
     * type 1 returns completed rows, where finished equals filesize; any other value returns
     * pending rows. For example, a row with filesize 2048 and finished 1024 appears only in the
     * second list. A row with finished above filesize matches neither query, and no matching rows
     * gives an empty list.
     */
    public synchronized List<TaskInfo> queryAllTaskInfo(int type) {
        SQLiteDatabase db = helper
                .getWritableDatabase("IfCa_zhdcCRC@rex");
        Cursor cursor = null;
        if (type == 1) {
            cursor = db
                    .rawQuery(
                            "SELECT _id,title,filesize,finished,speed,blocksize,filepath,systemcode,businesstype FROM task_info WHERE finished==filesize",
                            null);
        } else {
            cursor = db
                    .rawQuery(
                            "SELECT _id,title,filesize,finished,speed,blocksize,filepath,systemcode,businesstype FROM task_info WHERE finished<filesize",
                            null);
        }

        List<TaskInfo> taskList = new ArrayList<TaskInfo>();
        while (cursor.moveToNext()) {
            TaskInfo taskInfo = new TaskInfo(cursor.getString(0),
                    cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                    cursor.getInt(4), cursor.getInt(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8));
            taskList.add(taskInfo);
        }
        cursor.close();
        db.close();
        return taskList;
    }

    /**
     * Deleting an id that has no row is not an error and changes nothing.
     */
    public synchronized void deleteTask(String taskid) {
        SQLiteDatabase db = helper
                .getWritableDatabase("IfCa_zhdcCRC@rex");
        db.execSQL("DELETE FROM task_info WHERE _id=?",
                new String[]{taskid});
        db.close();
    }

    /**
     * Removes every task row, completed or pending.
     */
    public synchronized void deleteAllTask() {
        SQLiteDatabase db = helper.getWritableDatabase("IfCa_zhdcCRC@rex");
        db.execSQL("DELETE FROM task_info");
        db.close();
    }
}
