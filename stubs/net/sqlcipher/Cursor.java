// Stand-in for SQLCipher's net.sqlcipher.Cursor (SQLCipher's native library is built for Android
// devices only and cannot load here): the cursor type of the stand-in's SQLiteDatabase.rawQuery,
// a plain android.database.Cursor.
package net.sqlcipher;

/**
 * Rows of a query.
 */
public interface Cursor extends android.database.Cursor {
}
