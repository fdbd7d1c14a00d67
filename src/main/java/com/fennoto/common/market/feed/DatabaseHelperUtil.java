/*
 * Static wrapper over one shared writable SQLite database; constructing an instance opens it once,
 * and the static methods run SQL against that handle.
 */
package com.fennoto.common.market.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseHelperUtil {

    private static SQLiteDatabase database = null;

    /**
     * Must run before any static method, which would otherwise dereference a null database; later
     * constructions reuse the first handle.
     */
    public DatabaseHelperUtil(Context context) {
        if (database == null) {
            database = (new DatabaseHelper(context)).getWritableDatabase();
        }
    }

    public static void execSql(String s, Object[] obj) {
        database.execSQL(s, obj);
    }

    public static boolean tableExists(String s) {
        boolean b        = false;
        // Counts sqlite_master rows of type table with that name; for example, an existing table
        // gives a count of 1 and returns true.
        Cursor  cursor   = database.rawQuery("select count(*) xcount  from sqlite_master where type ='table' and name =? ", new String[] { String.valueOf(s) });
        if (cursor.moveToNext() && cursor.getInt(0) > 0) {
            b = true;
        }
        cursor.close();

        return b;
    }

    public static void execSql(String s) {
        database.execSQL(s);
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public static Cursor rawQuery(String s) {
        return database.rawQuery(s, null);
    }
}
