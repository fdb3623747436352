package lordario.security.utils;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lordario.utils.CommonUtilities;

/**
 * Moves data from the app's old plain SQLite databases into their encrypted SQLCipher
 * successors.
 */
public class SQLCipherUtils {

    private static final String TAG = SQLCipherUtils.class.getSimpleName();

    /**
     * Schema name under which the plain database is attached during the conversion.
     */
    private static final String PLAIN_SCHEMA = "plaintext";

    /**
     * Copies the plain database plainDbName into a new encrypted database encryptedDbName, keyed
     * with password, then deletes the plain one. Tables with their rows, indexes, triggers, views,
     * AUTOINCREMENT counters and the schema version are carried over, so SQLiteOpenHelper sees
     * the old version and upgrades from it.
     * <p>
     * Nothing happens when there is no plain database, or when the encrypted one already exists
     * (the plain file is then left alone). The copy is built under a temporary name and renamed
     * only once complete, so a failed conversion leaves no partial encrypted database and the
     * plain one untouched.
     *
     * @throws IOException when the finished copy cannot be put in place
     */
    public static void convertPlainTextToSQLCipheredDB(Context context, String plainDbName,
                                                       String encryptedDbName, String password) throws IOException {
        File plainFile = context.getDatabasePath(plainDbName);
        if (!plainFile.exists()) {
            CommonUtilities.log_i(TAG, "convertPlainTextToSQLCipheredDB(): no plain database " + plainDbName);
            return;
        }
        File encryptedFile = context.getDatabasePath(encryptedDbName);
        if (encryptedFile.exists()) {
            CommonUtilities.log_i(TAG, "convertPlainTextToSQLCipheredDB(): " + encryptedDbName + " already exists");
            return;
        }

        String tempDbName = encryptedDbName + "-converting";
        File tempFile = context.getDatabasePath(tempDbName);
        // Leftovers of an earlier attempt that did not finish.
        context.deleteDatabase(tempDbName);

        boolean converted = false;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tempFile, password, null);
        try {
            copyPlainDatabase(db, plainFile);
            converted = true;
        } catch (RuntimeException e) {
            CommonUtilities.log_e(TAG, "convertPlainTextToSQLCipheredDB(): " + e.getMessage());
            throw e;
        } finally {
            db.close();
            if (!converted) {
                context.deleteDatabase(tempDbName);
            }
        }

        if (!tempFile.renameTo(encryptedFile)) {
            context.deleteDatabase(tempDbName);
            throw new IOException("Cannot rename " + tempFile + " to " + encryptedFile);
        }
        // Removes the temporary journal files; the database file itself has been renamed.
        context.deleteDatabase(tempDbName);
        context.deleteDatabase(plainDbName);
        CommonUtilities.log_i(TAG, "convertPlainTextToSQLCipheredDB(): " + plainDbName + " converted to " + encryptedDbName);
    }

    /**
     * Attaches the plain file to db (an empty key marks it as not encrypted), recreates its
     * schema in db and copies every row in one transaction, then detaches it.
     */
    private static void copyPlainDatabase(SQLiteDatabase db, File plainFile) {
        db.execSQL("ATTACH DATABASE ? AS " + PLAIN_SCHEMA + " KEY ?", new Object[]{plainFile.getAbsolutePath(), ""});
        try {
            List<String> tableNames = new ArrayList<>();
            List<String> tableSqls = new ArrayList<>();
            List<String> otherSqls = new ArrayList<>();
            boolean hasSequence = false;

            // android_metadata is created by the database classes themselves on every open.
            Cursor cursor = db.rawQuery("SELECT type, name, sql FROM " + PLAIN_SCHEMA + ".sqlite_master"
                    + " WHERE sql IS NOT NULL AND name <> ?", new String[]{"android_metadata"});
            try {
                while (cursor.moveToNext()) {
                    String type = cursor.getString(0);
                    String name = cursor.getString(1);
                    String sql = cursor.getString(2);
                    if ("sqlite_sequence".equals(name)) {
                        hasSequence = true;
                    } else if (name.startsWith("sqlite_")) {
                        continue;
                    } else if ("table".equals(type)) {
                        tableNames.add(name);
                        tableSqls.add(sql);
                    } else {
                        otherSqls.add(sql);
                    }
                }
            } finally {
                cursor.close();
            }

            int version = 0;
            Cursor versionCursor = db.rawQuery("PRAGMA " + PLAIN_SCHEMA + ".user_version", null);
            try {
                if (versionCursor.moveToFirst()) {
                    version = versionCursor.getInt(0);
                }
            } finally {
                versionCursor.close();
            }

            db.beginTransaction();
            try {
                // Unqualified CREATE statements make the objects in main, the encrypted file.
                for (int i = 0; i < tableNames.size(); i++) {
                    db.execSQL(tableSqls.get(i));
                    String table = quoteIdentifier(tableNames.get(i));
                    db.execSQL("INSERT INTO main." + table + " SELECT * FROM " + PLAIN_SCHEMA + "." + table);
                }
                // Indexes, triggers and views come after the tables they refer to.
                for (String sql : otherSqls) {
                    db.execSQL(sql);
                }
                // Copying rows moves each counter only up to the highest id kept; the plain
                // database's own counters also remember deleted rows.
                if (hasSequence) {
                    db.execSQL("DELETE FROM main.sqlite_sequence");
                    db.execSQL("INSERT INTO main.sqlite_sequence (name, seq) SELECT name, seq FROM "
                            + PLAIN_SCHEMA + ".sqlite_sequence");
                }
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            CommonUtilities.log_i(TAG, "copyPlainDatabase(): copied " + tableNames.size() + " tables, version " + version);
        } finally {
            db.execSQL("DETACH DATABASE " + PLAIN_SCHEMA);
        }
    }

    /**
     * Quotes a table name for use in SQL, doubling any quote inside it.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
