/*
 * SQLiteOpenHelper creates paindiary.db on first open, and onCreate then runs DATABASE_CREATE
 * once.
 */
package com.prinevia.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the diary database and creates its "records" table, whose columns are those of
 * PainDiaryDatabase.allColumns.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "paindiary.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for databases created at the older
	 * version.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Column names must match those PainDiaryDatabase reads. Date and time are text, so the
	 * calendar and the day list find records by comparing strings.
	 */
	private static final String DATABASE_CREATE = "create table records ("
			+ "id integer primary key autoincrement, "
			+ "painScore integer, "
			+ "painLocation text, "
			+ "typeOfPain text, "
			+ "painFrequency text, "
			+ "activity text, "
			+ "otherSymptoms text, "
			+ "changes text, "
			+ "date text, "
			+ "time text, "
			+ "notes text, "
			+ "better text, "
			+ "worse text);";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
