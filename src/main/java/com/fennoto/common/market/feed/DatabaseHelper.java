/*
 * SQLiteOpenHelper for the market database, which DatabaseHelperUtil opens once for writing.
 */
package com.fennoto.common.market.feed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Uses MarketConfig.defaultKey as the file name and MarketConfig.pageLimitL as the schema
     * version; raising that version runs the empty onUpgrade.
     */
    DatabaseHelper(Context context) {
        super(context, MarketConfig.defaultKey, null, MarketConfig.pageLimitL);
    }

    /**
     * Empty, so a newly created database starts with no tables.
     */
    @Override
    public final void onCreate(SQLiteDatabase sqlitedatabase) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j) {
    }
}
