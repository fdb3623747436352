// Stand-in for SQLCipher's SQLiteDatabase (SQLCipher's native library is built for Android devices
// only and cannot load here): hands every call on to the platform's
// android.database.sqlite.SQLiteDatabase. Passwords are accepted and not used, so the file is
// plain, unencrypted SQLite; SQLCipher's own SQL functions (such as sqlcipher_export) do not
// exist.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.DatabaseUtils;

import net.sqlcipher.Cursor;

import java.io.File;

/**
 * Open database.
 */
public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase mDatabase;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * Loads SQLCipher's native library. The platform's SQLite needs none, so there is nothing to
     * load.
     */
    public static void loadLibs(Context context) {
    }

    /**
     * Opens the database file, creating it when missing. The password is not used.
     */
    public static SQLiteDatabase openOrCreateDatabase(File file, String password, CursorFactory factory) {
        return openOrCreateDatabase(file.getPath(), password, factory);
    }

    /**
     * Opens the database file, creating it when missing. The password is not used.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    android.database.sqlite.SQLiteDatabase unwrap() {
        return mDatabase;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return new CursorAdapter(mDatabase.rawQuery(sql, selectionArgs));
    }

    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        mDatabase.execSQL(sql, bindArgs);
    }

    /**
     * Runs any one statement, including those that return rows (SELECT, PRAGMA), whose rows are
     * read and dropped.
     */
    public void rawExecSQL(String sql) {
        int type = DatabaseUtils.getSqlStatementType(sql);
        if (type == DatabaseUtils.STATEMENT_SELECT || type == DatabaseUtils.STATEMENT_PRAGMA) {
            android.database.Cursor cursor = mDatabase.rawQuery(sql, null);
            try {
                cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        } else {
            mDatabase.execSQL(sql);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDatabase.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDatabase.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        mDatabase.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDatabase.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDatabase.endTransaction();
    }

    public boolean inTransaction() {
        return mDatabase.inTransaction();
    }

    public int getVersion() {
        return mDatabase.getVersion();
    }

    public void setVersion(int version) {
        mDatabase.setVersion(version);
    }

    public boolean isOpen() {
        return mDatabase.isOpen();
    }

    public boolean isReadOnly() {
        return mDatabase.isReadOnly();
    }

    public String getPath() {
        return mDatabase.getPath();
    }

    public void close() {
        mDatabase.close();
    }

    /**
     * Makes the cursors of queries. Accepted for the callers' signatures; the platform's cursors
     * are always used.
     */
    public interface CursorFactory {
    }

    /**
     * A platform cursor as a net.sqlcipher.Cursor.
     */
    private static final class CursorAdapter extends CursorWrapper implements Cursor {

        CursorAdapter(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
