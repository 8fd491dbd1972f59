/*
 * Keeps a local SQLite table of purchase receipts and reads them back by signature. The
 * constructor only names the database; Android calls onCreate the first time a database is opened,
 * and onUpgrade when DATABASE_VERSION is higher than the stored one. createLogReceipt writes one
 * row from a LogReceipt's getters. getLogReceipt returns the first row whose signature column
 * equals the argument. If nothing matches, it returns a placeholder object instead of null.
 */
package com.selrifen.v5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryReceiptHelper extends SQLiteOpenHelper {
    private static final String TAG = "SQLite";
    /**
     * Raising this number makes onUpgrade run on existing installs, and that drops the table with
     * every stored receipt.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "com.gamota.sdk.v5.1";
    private static final String TABLE = "db_history_receipt";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_RECEIPT = "receipt";
    private static final String COLUMN_STATE = "state";
    private static final String COLUMN_TARGET = "target";
    private static final String COLUMN_SIGNATURE = "signature";
    private static final String COLUMN_TIME = "time";

    public HistoryReceiptHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declaring id as INTEGER PRIMARY KEY makes it an alias for SQLite's rowid, so inserts
        // that leave id out get the next number automatically. Every other column, time included,
        // is stored as text.
        String script = "CREATE TABLE " + TABLE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY,"
                + COLUMN_RECEIPT + " TEXT,"
                + COLUMN_STATE + " TEXT,"
                + COLUMN_TARGET + " TEXT,"
                + COLUMN_SIGNATURE + " TEXT,"
                + COLUMN_TIME + " TEXT"
                + ")";
        db.execSQL(script);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped first because onCreate issues a plain CREATE TABLE, which would
        // fail if the table still existed; old rows are not migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public LogReceipt getLogReceipt(String signature) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(
                TABLE, new String[]{
                        COLUMN_ID,
                        COLUMN_RECEIPT,
                        COLUMN_STATE,
                        COLUMN_TARGET,
                        COLUMN_SIGNATURE,
                        COLUMN_TIME
                },
                COLUMN_SIGNATURE + "=?", new String[]{signature},
                null, null, null, null
        );
        // This is what callers receive on no match: id 0 and five empty strings. Since SQLite
        // assigns ids from 1 upward, an id of 0 marks the not-found case.
        LogReceipt log_receipt = new LogReceipt(0, "", "", "", "", "");
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            // Column indexes follow the projection order above. The id is read as a string and
            // parsed back to int. If several rows share a signature, only the first one returned
            // is used.
            log_receipt = new LogReceipt(
                    Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5)
            );
        }
        cursor.close();
        return log_receipt;
    }

    public void createLogReceipt(LogReceipt logReceipt) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECEIPT, logReceipt.getReceipt());
        values.put(COLUMN_STATE, logReceipt.getState());
        values.put(COLUMN_TARGET, logReceipt.getTarget());
        values.put(COLUMN_SIGNATURE, logReceipt.getSignature());
        values.put(COLUMN_TIME, logReceipt.getTime());
        // No id is put, so SQLite assigns one. The row id or -1 that insert returns is not passed
        // back to the caller.
        db.insert(TABLE, null, values);
        db.close();
    }
}
