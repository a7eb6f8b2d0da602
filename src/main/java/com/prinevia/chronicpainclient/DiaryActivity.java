package com.prinevia.chronicpainclient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.prinevia.sqlite.PainDiaryDatabase;
import com.prinevia.sqlite.PainRecord;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The diary's month calendar. Each day is coloured by the highest score recorded on it and opens
 * that day's entries.
 */
public class DiaryActivity extends DiaryBaseActivity {

	/**
	 * The first day of the month shown.
	 */
	private final Calendar shown = Calendar.getInstance();

	/**
	 * The name of a 0-based month, e.g. 0 gives "January".
	 */
	public static String getMonth(int month) {
		return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary);
		shown.set(Calendar.DAY_OF_MONTH, 1);

		Button previous = (Button) findViewById(R.id.previous_month);
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shown.add(Calendar.MONTH, -1);
				loadMonth();
			}
		});
		Button next = (Button) findViewById(R.id.next_month);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shown.add(Calendar.MONTH, 1);
				loadMonth();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMonth();
	}

	@Override
	protected Calendar getGraphMonth() {
		return shown;
	}

	/**
	 * Reads the records off the UI thread, then fills the grid: blank cells up to the weekday of
	 * the 1st (weeks start on Sunday), then one cell per day.
	 */
	private void loadMonth() {
		final int month = shown.get(Calendar.MONTH);
		final int year = shown.get(Calendar.YEAR);
		((TextView) findViewById(R.id.month_title)).setText(getMonth(month) + " " + year);

		new AsyncTask<Void, Void, List<PainRecord>>() {
			@Override
			protected List<PainRecord> doInBackground(Void... params) {
				PainDiaryDatabase db = new PainDiaryDatabase(DiaryActivity.this);
				db.open();
				List<PainRecord> records = db.getAllRecords();
				db.close();
				return records;
			}

			@Override
			protected void onPostExecute(List<PainRecord> records) {
				Calendar first = new GregorianCalendar(year, month, 1);
				int blanks = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
				int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
				CalendarDay[] cells = new CalendarDay[blanks + days];
				for (int day = 1; day <= days; day++) {
					// Stored dates are "d/m/yyyy", unpadded, with a 1-based month.
					String date = day + "/" + (month + 1) + "/" + year;
					int score = -1;
					for (PainRecord record : records) {
						if (date.equals(record.getDate()))
							score = Math.max(score, record.getPainScore());
					}
					cells[blanks + day - 1] = new CalendarDay(day, month + 1, year, score);
				}
				GridView grid = (GridView) findViewById(R.id.calendar_grid);
				grid.setAdapter(new CalendarAdapter(DiaryActivity.this, R.layout.calendar_day, cells));
			}
		}.execute();
	}
}
