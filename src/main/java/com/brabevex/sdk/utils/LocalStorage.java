/*
 * Opens one SQLite database holding a single text key-value table and hands out one shared helper
 * for it. Raising DATABASE_VERSION past the version on the device runs onUpgrade, which drops the
 * table and recreates it empty, so every stored row is lost.
 */
package com.brabevex.sdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalStorage extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "local_storage.db";
    private static final int DATABASE_VERSION = 2;
    public static final String LOCALSTORAGE_TABLE_NAME = "local_storage_table";
    public static final String LOCALSTORAGE_ID = "_id";
    public static final String LOCALSTORAGE_VALUE = "value";

    /**
     * _id as TEXT PRIMARY KEY allows one row per key, and value may not be null.
     */
    private static final String DICTIONARY_TABLE_CREATE =
            "CREATE TABLE " + LOCALSTORAGE_TABLE_NAME + " (" +
                    LOCALSTORAGE_ID + " TEXT PRIMARY KEY, " +
                    LOCALSTORAGE_VALUE + " TEXT NOT NULL" +
                    ");";

    private static LocalStorage mInstance;
    public static LocalStorage getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            // Later calls return this same instance whatever context they pass.
            mInstance = new LocalStorage(ctx.getApplicationContext());
        }
        return mInstance;
    }

    private LocalStorage(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DICTIONARY_TABLE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.log(LocalStorage.class.getName(), "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // IF EXISTS keeps the drop from failing when the table is absent, and onCreate must follow
        // so the table exists again.
        db.execSQL("DROP TABLE IF EXISTS " + LOCALSTORAGE_TABLE_NAME);
        onCreate(db);
    }
}
