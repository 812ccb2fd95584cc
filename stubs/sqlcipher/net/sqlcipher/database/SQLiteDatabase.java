// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabase). The served library
// holds only native code for Android devices, so every call is handed on to the platform's
// android.database.sqlite.SQLiteDatabase; the file is not encrypted (the password is not used).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {

    /** Not used: the platform's own cursors are returned. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /** Nothing to load: the platform SQLite does the work. */
    public static void loadLibs(Context context) {
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public void close() {
        mDb.close();
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return call(() -> mDb.update(table, values, whereClause, whereArgs));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return call(() -> mDb.delete(table, whereClause, whereArgs));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return call(() -> new CipherCursor(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)));
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return call(() -> new CipherCursor(mDb.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit)));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return call(() -> new CipherCursor(mDb.rawQuery(sql, selectionArgs)));
    }

    public void execSQL(String sql) throws SQLException {
        call(() -> {
            mDb.execSQL(sql);
            return null;
        });
    }

    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        call(() -> {
            mDb.execSQL(sql, bindArgs);
            return null;
        });
    }

    /** Runs a platform call and reports its failure as this library's SQLException. */
    static <T> T call(Work<T> work) {
        try {
            return work.run();
        } catch (SQLException e) {
            throw e;
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    interface Work<T> {
        T run();
    }

    private static class CipherCursor extends CursorWrapper implements Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
