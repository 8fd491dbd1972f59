/*
 * Stores payment receipts in a local SQLite table, one row per receipt with an order id, receipt
 * text and a time string. createLogReceipt and updateLogReceipt write; getLogReceipt,
 * isExistsReceiptLocal and getLogReceipts read. Rows are removed by order id or by row id.
 * order_id has no unique constraint, so the caller must choose between inserting and updating.
 */
package com.selrifen.v5.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LogReceiptHelper extends SQLiteOpenHelper {

    private static final String TAG = "SQLite";
    /**
     * Raising this number makes onUpgrade drop the table, losing every stored receipt.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "com.gamota.sdk.v5";
    private static final String TABLE = "db_log_receipt";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ORDER_ID = "order_id";
    private static final String COLUMN_RECEIPT = "receipt";
    private static final String COLUMN_TIME = "time";

    public LogReceiptHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY aliases SQLite's rowid, so id is assigned automatically when an
        // insert omits it, as createLogReceipt does. time is TEXT, so getLogReceipts sorts it as a
        // string.
        String script = "CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY," + COLUMN_ORDER_ID
                + " TEXT,"
                + COLUMN_RECEIPT + " TEXT,"
                + COLUMN_TIME + " TEXT)";
        db.execSQL(script);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * With no match, this returns an empty LogReceipt, not null. If several rows share the order
     * id, only the first SQLite returns is read. Indexes 1 to 3 follow the projection order, and
     * the id is not copied.
     */
    public LogReceipt getLogReceipt(String orderId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE, new String[]{COLUMN_ID, COLUMN_ORDER_ID, COLUMN_RECEIPT, COLUMN_TIME}, COLUMN_ORDER_ID + "=?",
                new String[]{orderId}, null, null, null, null);

        LogReceipt logReceipt = new LogReceipt();
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            logReceipt.setOrderId(cursor.getString(1));
            logReceipt.setReceipt(cursor.getString(2));
            logReceipt.setTime(cursor.getString(3));
        }
        cursor.close();

        return logReceipt;
    }

    // kiem tra xem order_id truyen vao co ton tai hay khong
    public Boolean isExistsReceiptLocal(String orderId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE, new String[]{COLUMN_ID, COLUMN_ORDER_ID, COLUMN_RECEIPT, COLUMN_TIME}, COLUMN_ORDER_ID + "=?",
                new String[]{orderId}, null, null, null, null);

        // moveToFirst is false on an empty result, so any matching row, duplicates included, gives
        // true.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * There is no existence check, so calling this twice for one order stores two rows. The new
     * row id that insert returns is not used.
     */
    public void createLogReceipt(LogReceipt logReceipt) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ORDER_ID, logReceipt.getOrderId());
        values.put(COLUMN_RECEIPT, logReceipt.getReceipt());
        values.put(COLUMN_TIME, logReceipt.getTime());

        db.insert(TABLE, null, values);
        db.close();
    }

    /**
     * Every row carrying this order id is rewritten. If none exists, nothing is written and no row
     * is inserted.
     */
    public void updateLogReceipt(LogReceipt logReceipt) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_ORDER_ID, logReceipt.getOrderId());
        values.put(COLUMN_RECEIPT, logReceipt.getReceipt());
        values.put(COLUMN_TIME, logReceipt.getTime());

        db.update(TABLE, values, COLUMN_ORDER_ID + "=?", new String[]{logReceipt.getOrderId()});
        db.close();
    }

    public ArrayList<LogReceipt> getLogReceipts() {
        ArrayList<LogReceipt> logReceipts = new ArrayList<LogReceipt>();

        // Newest first holds only if the time strings sort in time order as text, such as
        // zero-padded year-first stamps.
        String selectQuery = "SELECT  * FROM " + TABLE + " ORDER BY time DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                LogReceipt logs = new LogReceipt();
                logs.setId(Integer.parseInt(cursor.getString(0)));
                logs.setOrderId(cursor.getString(1));
                logs.setReceipt(cursor.getString(2));
                logs.setTime(cursor.getString(3));

                logReceipts.add(logs);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return logReceipts;
    }

    public void deleteOrderId(String orderId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with this order id, passed as a bound argument.
        db.delete(TABLE, " " + COLUMN_ORDER_ID + " = ?", new String[]{String.valueOf(orderId)});
    }

    public void deleteItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // id is the primary key, so at most one row is removed.
        db.delete(TABLE, " " + COLUMN_ID + " = " + id, null);
    }

    public void deleteItems(String ids) {
        SQLiteDatabase db = this.getWritableDatabase();
        // ids goes into the SQL text as given, so it must be a comma-separated list of integers
        // such as "3,7,9".
        db.delete(TABLE, " " + COLUMN_ID + " IN " + "(" + ids + ") ", null);
    }
}
