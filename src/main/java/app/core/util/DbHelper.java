/*
 * Keeps one static SQLiteDatabase for the whole app and reopens it on demand. The query and count
 * methods call open() themselves, but code that uses the static db directly must call open()
 * first. Queries run a create-table statement before the select, so a screen can safely read a
 * table it may be the first to touch. The cursors returned stay open, and the caller must close
 * them.
 */
package app.core.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/** The app's one SQLite file under AppConfig.appDir, shared through the static db. */
public class DbHelper {
    /**
     * This schema is shared by the home grid, the program chooser, the phone screen and the
     * notification counter. Passing it to queryWithArgs or execSQL does nothing when the table
     * already exists.
     */
    public static final String PROGRAMLIST = "create table if not exists programlist(" +
            "ID integer primary key," +
            "appName text," +
            "packageName text," +
            "versionName text," +
            "versionCode integer," +
            "appIconfile text," +
            "sort integer," +
            "fixed integer," +
            "canhide integer," +
            "checked integer," +
            "numsNew integer" +
            ")";
    /**
     * Shared by every DbHelper instance. It is null until the first open and again after close.
     */
    public static SQLiteDatabase db;

    /** Opens the file, or opens it again when it was closed or appDir has moved. */
    public void open() {
        String path = new File(AppConfig.appDir, "oldmanphone.db").getPath();
        if (db == null || !db.isOpen() || !db.getPath().equals(path))
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    public void close() {
        if (db != null) db.close();
        // Clearing the field makes the next open() build a fresh handle.
        db = null;
    }

    public Cursor query(String createSql, String sql) {
        return queryWithArgs(createSql, sql, null);
    }

    /** Runs createSql, then sql; the cursor comes back already on its first row. */
    public Cursor queryWithArgs(String createSql, String sql, String[] args) {
        open();
        db.execSQL(createSql);
        Cursor cursor = db.rawQuery(sql, args);
        // On an empty result the cursor is already past its last row. Loops that test
        // isAfterLast() then run zero times, and getCount() is 0.
        cursor.moveToFirst();
        return cursor;
    }

    public boolean tableExists(String name) {
        // The table name is bound as a parameter, so it needs no quoting.
        return count("select count(*) from sqlite_master where type='table' and name=?", name) > 0;
    }

    /** False for a missing table too. */
    public boolean columnExists(String table, String column) {
        return count("select count(*) from pragma_table_info(?) where name=?", table, column) > 0;
    }

    /**
     * count(*) always returns exactly one row, so reading column 0 after moveToFirst is valid.
     * This cursor is closed here, unlike the ones from queryWithArgs.
     */
    private int count(String sql, String... args) {
        open();
        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
