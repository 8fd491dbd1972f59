/*
 * Keeps payment receipt log rows in a local SQLite table with an integer id and text columns for
 * order id, receipt and time. SQLiteOpenHelper creates the table on first open. When the version
 * constant rises, the table is dropped and recreated, so every stored row is lost on upgrade.
 * Reads look rows up by order id or list all rows sorted by time. Writes insert, update by order
 * id, or delete by order id or by row id. The schema does not make order id unique, so the same id
 * can be inserted twice, and a lookup by order id then reads only the first matching row.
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
	
	// Database Version
	private static final int DATABASE_VERSION = 6;
	// Database Name
	private static final String DATABASE_NAME = "com.gamota.sdk.v5"; 
	// Table Name
	private static final String TABLE = "db_log_receipt";
	
	// Name column
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_ORDER_ID = "order_id";
	private static final String COLUMN_RECEIPT = "receipt";
	private static final String COLUMN_TIME = "time";
	
	public LogReceiptHelper (Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is an INTEGER PRIMARY KEY, so SQLite assigns it a rowid when an insert leaves it out,
		// as createLogReceipt does.
		String script = "CREATE TABLE " + TABLE + " ("
				+ COLUMN_ID + " INTEGER PRIMARY KEY,"
				+ COLUMN_ORDER_ID + " TEXT,"
				+ COLUMN_RECEIPT + " TEXT,"
				+ COLUMN_TIME + " TEXT" + ")";

		// Create table
		db.execSQL(script);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop old table
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);

		// Recreate table
		this.onCreate(db);
	}
	
	/**
	 * Always returns a LogReceipt. When no row has the order id, its fields keep whatever the
	 * constructor gives them, so a miss looks like an empty row; isExistsReceiptLocal tells the
	 * two apart. The id column is selected but not copied into the result.
	 */
	public LogReceipt getLogReceipt(String orderId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE, new String[] { COLUMN_ID, COLUMN_ORDER_ID, COLUMN_RECEIPT, COLUMN_TIME }, COLUMN_ORDER_ID + "=?", new String[] {orderId}, null, null, null, null);

        LogReceipt logReceipt = new LogReceipt();
        if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToFirst();

			logReceipt.setOrderId((cursor.getString(1)));
            logReceipt.setReceipt((cursor.getString(2)));
			logReceipt.setTime((cursor.getString(3)));
		}

        cursor.close();
        return logReceipt;
    }

	/**
	 * Returns true when at least one row has the given order id, and closes the cursor on both
	 * paths.
	 */
	public Boolean isExistsReceiptLocal(String orderId) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE, new String[] { COLUMN_ID, COLUMN_ORDER_ID, COLUMN_RECEIPT, COLUMN_TIME }, COLUMN_ORDER_ID + "=?", new String[] {orderId}, null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToFirst();

			cursor.close();

			return true;
		}

		cursor.close();

		return false;
	}
	
	/**
	 * Inserts a new row even when the order id already exists. The insert's return value, which is
	 * -1 on failure, is ignored.
	 */
	public void createLogReceipt (LogReceipt logReceipt) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_ORDER_ID, logReceipt.getOrderId());
		values.put(COLUMN_RECEIPT, logReceipt.getReceipt());
		values.put(COLUMN_TIME, logReceipt.getTime());
		
		// Insert Row
		db.insert(TABLE, null, values);
		db.close(); // Close
	}
	
	public void updateLogReceipt (LogReceipt logReceipt) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put(COLUMN_ORDER_ID, logReceipt.getOrderId());
		values.put(COLUMN_RECEIPT, logReceipt.getReceipt());
		values.put(COLUMN_TIME, logReceipt.getTime());
		
		// Update row
		db.update(TABLE, values, COLUMN_ORDER_ID + "=?", new String[] { logReceipt.getOrderId() });
		db.close(); // Close
	}
	
	public ArrayList<LogReceipt> getLogReceipts() {
		ArrayList<LogReceipt> logReceipts = new ArrayList<LogReceipt>();

		// The sort compares time as text, so newest first holds only if times are written in a
		// sortable form. For example, "10:05" sorts above "09:59", but it sorts below "9:59".
		String selectQuery = "SELECT  * FROM " + TABLE + " ORDER BY time DESC";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				LogReceipt logs = new LogReceipt();
				// Column indexes follow the creation order (id, order_id, receipt, time), because
				// SELECT * returns columns in that order.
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
		// Removes every row that carries this order id.
		db.delete(TABLE, " " + COLUMN_ORDER_ID + " = ?", new String[] { String.valueOf(orderId) });
	}
	
	public void deleteItem(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// id is an int, so concatenating it gives a where clause such as " id = 7".
		db.delete(TABLE, " " + COLUMN_ID +" = " + id, null);
	}
	
	public void deleteItems(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// id is placed into the IN list exactly as given, so it must already be a comma-separated
		// list: "3,5,8" deletes rows 3, 5 and 8.
		db.delete(TABLE, " " + COLUMN_ID +" IN (" + id + ") ", null);
	}
}
