/*
 * Writes a header row, then one row per record given to setRecordsToDump, to a new timestamped
 * file in the public Downloads folder. Every field passes through quote. The chosen file is kept
 * in fileLocation for getFileLocation. If setRecordsToDump was never called, the file holds only
 * the header.
 */
package com.prinevia.chronicpainclient;

import android.os.Environment;

import com.prinevia.sqlite.PainRecord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Writes pain records as a CSV file in the public Downloads folder.
 */
public class DumperCSV {

	/**
	 * The column order must match the fields array built for each row below.
	 */
	private static final String HEADER = "Date,Time,Pain score,Location,Type,Frequency,Activity,"
			+ "Other symptoms,Changes,Better,Worse,Notes";

	private List<PainRecord> records = new ArrayList<PainRecord>();
	private File fileLocation;

	public void setRecordsToDump(List<PainRecord> records) {
		this.records = records;
	}

	/**
	 * @return true when the file was written, false when it could not be.
	 */
	public boolean exportToDownloads() {
		// The result of mkdirs is not checked. If the folder cannot be made, opening the
		// FileWriter throws and the method returns false.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		// The stamp has one-second resolution. Two exports in the same second share a name, and
		// FileWriter then replaces the earlier file.
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		// Set before writing, so getFileLocation returns this path even when the write failed.
		fileLocation = new File(dir, "pain_diary_" + stamp + ".csv");
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(fileLocation));
			writer.write(HEADER + "\n");
			for (PainRecord r : records) {
				String[] fields = { r.getDate(), r.getTime(), Integer.toString(r.getPainScore()),
						r.getPainLocation(), r.getTypeOfPain(), r.getPainFrequency(), r.getActivity(),
						r.getOtherSymptoms(), r.getChanges(), r.getBetter(), r.getWorse(), r.getNotes() };
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < fields.length; i++) {
					if (i > 0)
						row.append(',');
					row.append(quote(fields[i]));
				}
				writer.write(row.append('\n').toString());
			}
			writer.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Null until exportToDownloads has run once.
	 */
	public File getFileLocation() {
		return fileLocation;
	}

	/**
	 * Quotes a field holding a comma, quote or line break, doubling its quotes.
	 */
	private static String quote(String field) {
		// A null field is written as an empty cell.
		if (field == null)
			return "";
		// For example, the field a,"b becomes "a,""b": it is wrapped in quotes, with the inner
		// quote doubled.
		if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r"))
			return "\"" + field.replace("\"", "\"\"") + "\"";
		return field;
	}
}
