/*
 * Keeps transaction records (number, batch, date, time, amount and an extra value column) as text
 * in one SQLite table behind SQLiteOpenHelper. Most lookups, updates and deletes take a column
 * name that is concatenated into the SQL and a value that is bound as a ? argument, so callers are
 * expected to pass the COL_ constants as column names. Read methods build ConsumeResult objects or
 * plain string lists from a cursor and close it before returning. Any version change drops the
 * table and all records through onUpgrade.
 */
package com.daldelin.ypos.usdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelin.ypos.usdk.log.Z32Log;
import com.daldelin.ypos.usdk.status.ConsumeResult;

import java.util.ArrayList;
import java.util.List;

public class TransDatabase extends SQLiteOpenHelper {
	public static final String COL_ID = "trans_id";
	public static final String COL_TRANSNO = "trans_no";
	public static final String COL_BATCHNO = "trans_batch";
	public static final String COL_TRANSDATE = "trans_date";
	public static final String COL_TRANSTIME = "trans_time";
	public static final String COL_TRANSAMT = "trans_amt";
	public static final String COL_TRANSVALUE = "trans_value";

	private static final String DATABASE_NAME = "trans.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "trans_table";

	public final static String TAG_LOG = "DBTRANS";

	public TransDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	public int delete(int id) {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(TABLE_NAME, COL_ID + " = ?",
				new String[] { Integer.toString(id) });
	}
	/**
	 * A null where clause makes SQLiteDatabase.delete remove every row; the return value is the
	 * number deleted.
	 */
	public int deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(TABLE_NAME, null, null);
	}
	/**
	 * tag names the column to match and value is bound. For example, deleteTag(COL_BATCHNO,
	 * "000001") removes every record of that batch.
	 */
	public int deleteTag(String tag, String value) {

		SQLiteDatabase db = getWritableDatabase();
		return db.delete(TABLE_NAME, tag + " = ?", new String[] { value });
	}

	/**
	 * With a null or empty tag, every record is returned. With a tag and a non-empty value, only
	 * rows where that column equals the value are returned. trans_value is not copied into
	 * ConsumeResult. The result is null only when the cursor reports no columns; otherwise it is a
	 * list that may be empty.
	 */
	public List<ConsumeResult> getConsumeRecords(String tag, String value) {

		Z32Log.v(TAG_LOG,"database getConsumeRecords 1");
		ArrayList<ConsumeResult> results = new ArrayList<ConsumeResult>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor;
		String sql;
		if (tag != null && !tag.isEmpty())
			sql = "select * from " + TABLE_NAME + " where +" + tag + "=?";
		else
			sql = "select * from " + TABLE_NAME;
		String[] selectionArgs;

		if (tag != null && !tag.isEmpty() && value != null && !value.isEmpty())
			selectionArgs = new String[] { value };
		else
			selectionArgs = new String[] {};

		cursor = db.rawQuery(sql, selectionArgs);
		Z32Log.v(TAG_LOG,"database getConsumeRecords 2");
		if (cursor.getColumnCount() == 0) {
			cursor.close();
			return null;
		}

		// moveToNext starts before the first row, so the loop visits each row once and skips the
		// body when nothing matched.
		while (cursor.moveToNext()) {
			String trannNO = cursor.getString(cursor.getColumnIndex(COL_TRANSNO));
			String transbatch = cursor.getString(cursor.getColumnIndex(COL_BATCHNO));
			String transdate = cursor.getString(cursor.getColumnIndex(COL_TRANSDATE));
			String transtime = cursor.getString(cursor.getColumnIndex(COL_TRANSTIME));
			String transamt = cursor.getString(cursor.getColumnIndex(COL_TRANSAMT));

			ConsumeResult result = new ConsumeResult(trannNO, transbatch, transdate,
					transtime, transamt);
			results.add(result);
		}

		cursor.close();
		Z32Log.v(TAG_LOG,"database getConsumeRecords 3");
		return results;
	}

	/**
	 * Collects the single column filed from every row where column tag equals value, in cursor
	 * order.
	 */
	public List<String> getRecord(String filed, String tag, String value) {
		Z32Log.v(TAG_LOG,"database getRecord 1");
		ArrayList<String> results = new ArrayList<String>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + filed + " from " + TABLE_NAME
				+ " where +" + tag + "=?", new String[] { value });
		Z32Log.v(TAG_LOG,"database getRecord 2");
		if (cursor.getColumnCount() == 0) {
			cursor.close();
			return null;
		}

		// The index is looked up once, because every row of the cursor has the same columns.
		int columnIndex = cursor.getColumnIndex(filed);
		while (cursor.moveToNext()) {
			String result = cursor.getString(columnIndex);

			results.add(result);
		}

		cursor.close();
		Z32Log.v(TAG_LOG,"database getRecord 3");
		return results;
	}

	/**
	 * Every field, the amount included, is stored as text exactly as given, so no numeric
	 * conversion or validation happens here.
	 */
	public long insert(String transno, String batch, String transdate,
			String transtime, String transamt, String transvalue) {
		Z32Log.v(TAG_LOG,"insert");
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_TRANSNO, transno);
		values.put(COL_BATCHNO, batch);
		values.put(COL_TRANSDATE, transdate);
		values.put(COL_TRANSTIME, transtime);
		values.put(COL_TRANSAMT, transamt);
		values.put(COL_TRANSVALUE, transvalue);

		return db.insert(TABLE_NAME, null, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE "
				+ TABLE_NAME
				+ " ("
				+ COL_ID
				+ " INTEGER primary key autoincrement, "
				+ COL_TRANSNO
				+ " text, "
				+ COL_BATCHNO
				+ " text, "
				+ COL_TRANSDATE
				+ " text, "
				+ COL_TRANSTIME
				+ " text, "
				+ COL_TRANSAMT
				+ " text, "
				+ COL_TRANSVALUE
				+ " text"
				+ ");");
		Z32Log.i(TAG_LOG, TABLE_NAME + " database create");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Old transaction records are not migrated; upgrading the version loses them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Like getRecord, but returns only the first matching row's value, or null when none matches.
	 */
	public String readParam(String filed, String tag, String value) {
		Z32Log.v(TAG_LOG,"database readParam 1");
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + filed + " from " + TABLE_NAME
				+ " where +" + tag + "=?", new String[] { value });
		Z32Log.v(TAG_LOG,"database readParam 2");
		if (cursor.getColumnCount() == 0) {
			cursor.close();
			return null;
		}
		Z32Log.v(TAG_LOG,"database readParam 3");
		String result = null;
		if (cursor.moveToFirst()) {
			Z32Log.v(TAG_LOG,"database readParam 3");
			result = cursor.getString(cursor.getColumnIndex(filed));

		}
		cursor.close();
		return result;
	}

	/**
	 * The caller receives an open cursor over all records and must close it.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();

		return db.query(TABLE_NAME, null, null, null, null, null, null);
	}

	/**
	 * Sets one column, named by tag, on the row with this id; the other columns are untouched.
	 */
	public int update(int id, String tag, String value) {

		SQLiteDatabase db = getWritableDatabase();
		String[] args = { Integer.toString(id) };

		ContentValues values = new ContentValues();
		values.put(tag, value);

		return db.update(TABLE_NAME, values, COL_ID + " = ?", args);
	}

	/**
	 * Sets column tag to value on every row where column wTag equals wValue. For example,
	 * update(COL_TRANSVALUE, "x", COL_TRANSNO, "000123") changes all records with that transaction
	 * number.
	 */
	public int update(String tag, String value, String wTag, String wValue) {

		SQLiteDatabase db = getWritableDatabase();

		String whereClause = wTag + " = ?";

		String[] args = { wValue };

		ContentValues values = new ContentValues();
		values.put(tag, value);

		return db.update(TABLE_NAME, values, whereClause, args);
	}
}
