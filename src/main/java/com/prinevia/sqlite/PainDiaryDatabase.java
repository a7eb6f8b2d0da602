/*
 * Stores and reads pain diary entries in the SQLite table "records", turning each PainRecord into
 * a row and each row back into a PainRecord. Callers must call open() before any insert, query or
 * delete, because the database field stays null until then. close() then closes the helper's
 * connection. Every read goes through cursorToPainRecord, which reads columns by position, so the
 * order in allColumns fixes the mapping.
 */
package com.prinevia.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PainDiaryDatabase {
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    /**
     * The order here must match the indexes in cursorToPainRecord: id is read at 0, painScore at 1
     * and worse at 12. Reordering this array shifts every field without any error.
     */
    String[] allColumns = { "id",
                            "painScore",
                            "painLocation",
                            "typeOfPain",
                            "painFrequency",
                            "activity",
                            "otherSymptoms",
                            "changes",
                            "date",
                            "time",
                            "notes",
                            "better",
                            "worse"};

    public PainDiaryDatabase (Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The id field of the passed record is not written, so the database assigns the row id.
     */
    public PainRecord createPainRecord(PainRecord painRecord) {
        ContentValues values = new ContentValues();
        values.put("painScore", painRecord.getPainScore());
        values.put("painLocation", painRecord.getPainLocation());
        values.put("typeOfPain", painRecord.getTypeOfPain());
        values.put("painFrequency", painRecord.getPainFrequency());
        values.put("activity", painRecord.getActivity());
        values.put("otherSymptoms", painRecord.getOtherSymptoms());
        values.put("changes", painRecord.getChanges());
        values.put("date", painRecord.getDate());
        values.put("time", painRecord.getTime());
        values.put("notes", painRecord.getNotes());
        values.put("better", painRecord.getBetter());
        values.put("worse", painRecord.getWorse());

        // insert returns the new row's id, or -1 on failure. The row is then read back by that id
        // so the returned record carries the assigned id.
        long insertId = database.insert("records", null, values);
        Cursor cursor = database.query("records", allColumns, "id"
                + " = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        PainRecord newlyMadeRecord = cursorToPainRecord(cursor);
        cursor.close();
        return newlyMadeRecord;
    }

    /**
     * Only the record's id chooses the row; its other fields are ignored.
     */
    public void deletePainRecord(PainRecord painRecord) {
        long id = painRecord.getId();
        System.out.println("Comment deleted with id: " + id);
        database.delete("records", "id"
                + " = " + id, null);
    }

    public List<PainRecord> getAllRecords() {
        Log.d("checkup","getAllRecords called");
        List<PainRecord> recordsList = new ArrayList<PainRecord>();
        Cursor cursor = database.query("records", allColumns, null, null, null, null, null);
        Log.d("checkup", "moving cursor to first");
        // On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
        // is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PainRecord painRecord = cursorToPainRecord(cursor);
            recordsList.add(painRecord);
            cursor.moveToNext();
        }
        Log.d("checkup", "closing cursor");
        cursor.close();
        return recordsList;
    }

    public PainRecord getRecord(int id) {

        Cursor cursor = database.query("records", allColumns, "id" +
                " = \'" + id + "\'", null, null, null, null);
        Log.d("checkup","moving cursor to position " + id);
        // Position 0 is the first matching row, not a row number; the logged "position" is really
        // the id being looked up.
        cursor.moveToPosition(0);
        PainRecord record = cursorToPainRecord(cursor);
        cursor.close();
        return record;
    }

    /**
     * The cursor must already sit on a row. id and painScore are read as ints, and every other
     * column as a string.
     */
    private PainRecord cursorToPainRecord(Cursor cursor) {
        PainRecord painRecord = new PainRecord();
        painRecord.setId(cursor.getInt(0));
        painRecord.setPainScore(cursor.getInt(1));
        painRecord.setPainLocation(cursor.getString(2));
        painRecord.setTypeOfPain(cursor.getString(3));
        painRecord.setPainFrequency(cursor.getString(4));
        painRecord.setActivity(cursor.getString(5));
        painRecord.setOtherSymptoms(cursor.getString(6));
        painRecord.setChanges(cursor.getString(7));
        painRecord.setDate(cursor.getString(8));
        painRecord.setTime(cursor.getString(9));
        painRecord.setNotes(cursor.getString(10));
        painRecord.setBetter(cursor.getString(11));
        painRecord.setWorse(cursor.getString(12));
        return painRecord;
    }
}
