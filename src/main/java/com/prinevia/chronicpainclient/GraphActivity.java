/*
 * Shows a graph of pain scores for one month, chosen through the month and year intent extras.
 * onCreate sets cal to the first day of that month and titles the screen, then getRecords loads
 * every record on a background thread. Back on the UI thread, records whose date string matches a
 * day of that month are collected into recordsForCurrentMonth and handed to PainGraph, whose view
 * is added to the chart layout.
 */
package com.prinevia.chronicpainclient;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.prinevia.graph.PainGraph;
import com.prinevia.sqlite.PainDiaryDatabase;
import com.prinevia.sqlite.PainRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class GraphActivity extends DiaryBaseActivity {

	private List<PainRecord> recordsForCurrentMonth = new ArrayList<PainRecord>();
	/**
	 * Starts at the current time; onCreate overwrites day, month and year before getRecords reads
	 * it.
	 */
	private Calendar cal = GregorianCalendar.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graph);
		final Intent i = getIntent();
		// month is zero-based as Calendar uses it, so 0, also the default, is January; the year
		// falls back to a fixed value when the extra is missing.
		final int month = i.getIntExtra("month", 0);
		final int year = i.getIntExtra("year", 2013);
		
		// Avoid rolling into the next month when today's day does not exist in the chosen month
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
			
		final TextView txt = (TextView) findViewById(R.id.graph_title);
		txt.setText("Pain scores for " + DiaryActivity.getMonth(month));
		
		getRecords();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		//Inflate the menu. This adds items to the action bar if it is present
		getSupportMenuInflater().inflate(R.menu.activity_graph, menu);
		return true;
	}
	  
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent upIntent = new Intent(this, DiaryActivity.class);
				// Same Up handling as the export screen: rebuild LauncherScreen then DiaryActivity
				// when outside the app's task, otherwise clear back to the existing DiaryActivity.
				if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
				    TaskStackBuilder.create(this)
				    		.addNextIntent(new Intent(this, LauncherScreen.class))
				            .addNextIntent(upIntent)
				            .startActivities();
				    finish();
				} else {
					upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(upIntent);
				    finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void getRecords() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			List<PainRecord> painRecords = new ArrayList<PainRecord>();

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				final PainDiaryDatabase db = new PainDiaryDatabase(GraphActivity.this);
				db.open();
				painRecords = db.getAllRecords();
				db.close();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				//Set up a list of records for this month
				final int daysInMonth = cal.getActualMaximum(Calendar.DATE);
				final String month = Integer.toString(cal.get(Calendar.MONTH)+1);
				final String year = Integer.toString(cal.get(Calendar.YEAR));
				
				for (int i=0; i < daysInMonth; i++) {
					// Dates are built without zero padding, so the fifth of March becomes 5/3
					// followed by the year, and only records stored in exactly that form match.
					final String date = (i+1) + "/" + month + "/" + year;
					for (PainRecord pr: painRecords) {
						// The contains check stops a record from being added twice; every record
						// is compared against every day, so the work grows with days times
						// records.
						if (pr.getDate().equalsIgnoreCase(date) && !recordsForCurrentMonth.contains(pr)) {
							recordsForCurrentMonth.add(pr);
							Log.d("Added record for ", pr.getDate());
						}
					}
				}
				
				final PainGraph pg = new PainGraph(recordsForCurrentMonth, cal.get(Calendar.MONTH), cal.get(Calendar.YEAR));
				final View v = pg.getView(GraphActivity.this);
				final LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
				layout.addView(v);
			}
		};
		task.execute();
	}
	
}
