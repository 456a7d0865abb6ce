/*
 * Stores tag/value string pairs in one SQLite table managed by SQLiteOpenHelper, where each row
 * gets an autoincrement id. Each method opens the database through getWritableDatabase or
 * getReadableDatabase, and on first use that runs onCreate to build the table. The schema puts no
 * unique constraint on the tag, so insert can create duplicate tags. readParam returns only the
 * first match, while update by tag rewrites every row that has the tag. Raising DATABASE_VERSION
 * drops all stored rows through onUpgrade.
 */
package com.daldelin.ypos.usdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldelin.ypos.usdk.log.Z32Log;

public class ParamsDatabase extends SQLiteOpenHelper {
	public static final String PARAM_ID = "param_id";
	public static final String PARAM_TAG = "param_tag";
	public static final String PARAM_VULUE = "param_value";
	private static final String DATABASE_NAME = "paramsodo.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "param_table";
	public final static String TAG_LOG = "DBPARAM";

	public ParamsDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Removes the row whose autoincrement id equals id and returns the count removed, which is 0
	 * when no row has that id.
	 */
	public int delete(int id) {

		SQLiteDatabase db = getWritableDatabase();
		return db.delete(TABLE_NAME, PARAM_ID + " = ?",
				new String[] { Integer.toString(id) });
	}

	/**
	 * Removes every row with this tag.
	 */
	public int deleteTag(String tag) {

		SQLiteDatabase db = getWritableDatabase();
		return db.delete(TABLE_NAME, PARAM_TAG + " = ?",
				new String[] { tag });
	}
	/**
	 * Always adds a new row, even when the tag already exists, and returns the new row id, or -1
	 * when SQLiteDatabase.insert fails.
	 */
	public long insert(String tag, String value) {
		Z32Log.d(TAG_LOG,"insert");
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(PARAM_TAG, tag);
		values.put(PARAM_VULUE, value);

		return db.insert(TABLE_NAME, null, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names come from the public constants, so callers of select() can look up columns
		// with the same names.
		db.execSQL("CREATE TABLE "
				+ TABLE_NAME
				+ " ("
				+ PARAM_ID
				+ " INTEGER primary key autoincrement, "
				+ PARAM_TAG
				+ " text, "
				+ PARAM_VULUE
				+ " text"
				+ ");");
		Z32Log.i(TAG_LOG, TABLE_NAME + " database create");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards stored parameters instead of migrating them, then rebuilds
		// the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Returns the value of the first row with this tag, or null when no row matches; with
	 * duplicate tags, which row comes first is not fixed, since the query has no ORDER BY.
	 */
	public String readParam(String tag) {
		Z32Log.d(TAG_LOG,"database readParam 1");
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where +"
				+ PARAM_TAG + "=?", new String[] { tag });
		Z32Log.d(TAG_LOG,"database readParam 2");
		if(cursor.getColumnCount()==0) {
			cursor.close();
			return null;
		}
		Z32Log.d(TAG_LOG,"database readParam 3");
		
		String value = null;
		if (cursor.moveToFirst()) {
			Z32Log.v(TAG_LOG,"database readParam 3");
			value = cursor.getString(cursor.getColumnIndex(PARAM_VULUE));

			
		}
		cursor.close();
		return value;
	}

	/**
	 * Returns a cursor over every row; the caller owns it and must close it.
	 */
	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();

		return db.query(TABLE_NAME, null, null, null, null, null, null);
	}

	/**
	 * Overwrites both the tag and the value of the row with this id.
	 */
	public int update(int id, String tag, String value) {

		SQLiteDatabase db = getWritableDatabase();
		String[] args = { Integer.toString(id) };

		ContentValues values = new ContentValues();
		values.put(PARAM_TAG, tag);
		values.put(PARAM_VULUE, value);
		return db.update(TABLE_NAME, values, PARAM_ID + " = ?", args);
	}
	/**
	 * Sets the value on every row carrying the tag and returns how many rows changed; when the tag
	 * was never inserted it returns 0 and creates nothing.
	 */
	public int update( String tag, String value) {

		SQLiteDatabase db = getWritableDatabase();
		String[] args = { tag };

		ContentValues values = new ContentValues();
		values.put(PARAM_VULUE, value);
		return db.update(TABLE_NAME, values, PARAM_TAG + " = ?", args);
	}
}
