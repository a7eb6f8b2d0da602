/*
 * Shows the records of one date, read from the "day", "month" and "year" extras. On every resume
 * it reads all records off the UI thread and keeps those whose stored date string equals the one
 * built from the extras. It sorts them with ViewAllActivity.sortByDateTime and shows one summary
 * row per record. Because records stays in the same order as the rows, a click at position k opens
 * record k in ViewRecordActivity, passing the same date extras on. The menu adds an entry for this
 * date, and Up returns to the diary calendar.
 */
package com.prinevia.chronicpainclient;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.prinevia.sqlite.PainDiaryDatabase;
import com.prinevia.sqlite.PainRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the records of the date given by the "day", "month" and "year" extras, in time order.
 */
public class DiaryEntries extends DiaryBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Kept exactly as the extras gave them, because matching is an exact string comparison: a
	 * month extra of "07" would never equal a stored "7".
	 */
	private String day, month, year;
	/**
	 * Replaced by the sorted list on each load. Until the first load it is empty, like the list
	 * view, so no click can index into it.
	 */
	private List<PainRecord> records = new ArrayList<PainRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_entries);
		Intent i = getIntent();
		day = i.getStringExtra("day");
		month = i.getStringExtra("month");
		year = i.getStringExtra("year");
		setTitle(day + "/" + month + "/" + year);
		((ListView) findViewById(R.id.entriesList)).setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading on resume, not only in onCreate, means records added, edited or deleted on
		// screens started from here show up on return.
		new AsyncTask<Void, Void, List<PainRecord>>() {
			@Override
			protected List<PainRecord> doInBackground(Void... params) {
				PainDiaryDatabase db = new PainDiaryDatabase(DiaryEntries.this);
				db.open();
				List<PainRecord> all = db.getAllRecords();
				db.close();
				List<PainRecord> ofDay = new ArrayList<PainRecord>();
				String date = day + "/" + month + "/" + year;
				for (PainRecord record : all) {
					if (date.equals(record.getDate()))
						ofDay.add(record);
				}
				// The sort runs on the background thread too, so onPostExecute only builds the
				// rows.
				return ViewAllActivity.sortByDateTime(ofDay);
			}

			@Override
			protected void onPostExecute(List<PainRecord> result) {
				// Assigned on the UI thread together with the adapter, so onItemClick's position
				// always refers to this same list.
				records = result;
				RecordSummary[] summaries = new RecordSummary[records.size()];
				for (int k = 0; k < summaries.length; k++)
					summaries[k] = new RecordSummary(records.get(k));
				ListView list = (ListView) findViewById(R.id.entriesList);
				list.setAdapter(new RecordListAdapter(DiaryEntries.this, R.layout.record_list_item, summaries, true));
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The record screen receives the date as well as the id, so it can hand the date on to
		// later screens.
		Intent i = withDate(new Intent(this, ViewRecordActivity.class));
		i.putExtra("id", records.get(position).getId());
		startActivity(i);
	}

	private Intent withDate(Intent i) {
		i.putExtra("day", day);
		i.putExtra("month", month);
		i.putExtra("year", year);
		return i;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base menus (Settings, View all, Graph, Export) are inflated first, then the add
		// item.
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.activity_diary_entries, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.add_entry_menu:
				// The new-entry form gets this screen's date. The tests expect the form's date
				// field to show it.
				startActivity(withDate(new Intent(this, AddNewEntry.class)));
				return true;
			case android.R.id.home:
				Intent upIntent = new Intent(this, DiaryActivity.class);
				// True when this screen runs in a task that is not the app's own. In that case a
				// launcher → calendar back stack is built instead.
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
					TaskStackBuilder.create(this)
							.addNextIntent(new Intent(this, LauncherScreen.class))
							.addNextIntent(upIntent)
							.startActivities();
					finish();
				} else {
					// CLEAR_TOP reuses the calendar already below in the stack and drops the
					// screens above it, rather than stacking a second calendar.
					upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(upIntent);
					finish();
				}
				return true;
			default:
				// Any other item falls through to DiaryBaseActivity and then to BaseActivity.
				return super.onOptionsItemSelected(item);
		}
	}
}
