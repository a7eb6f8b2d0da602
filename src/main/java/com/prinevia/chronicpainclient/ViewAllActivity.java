/*
 * Shows every pain diary entry in a list, lets the user reorder it from a dialog, and opens an
 * entry when it is tapped. Each resume reloads all records from the database on a background
 * thread and sorts them by date and time. Back on the UI thread, it turns them into RecordSummary
 * rows behind a fresh RecordListAdapter. The records list and the summaries array share one order,
 * so a row position is also an index into records. The ready flag stays false until the first load
 * finishes, and sort choices are ignored until then.
 */
package com.prinevia.chronicpainclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.prinevia.sqlite.PainDiaryDatabase;
import com.prinevia.sqlite.PainRecord;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ViewAllActivity extends DiaryBaseActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Labels shown in the sort dialog; the index of the chosen label is the value switched on in
	 * getDialog, so reordering this array changes which sort each label runs.
	 */
	public static String[] sortOptions = new String[] {"Date and time", "Pain score (highest first)", "Pain score (lowest first)", "Pain location", "Type of pain", "Treatment changes"};

	/**
	 * Set true once the first background load has filled records; guards the sort dialog and the
	 * sort menu item so they never touch a null records list.
	 */
	private boolean ready = false;
	private RecordListAdapter adapter;
	private ListView list;
	private List<PainRecord> records;
	private RecordSummary[] summaries;
	private AlertDialog dialog;
	
	
	/**
	 * Reloads from the database on every resume, so a sort the user picked is replaced by
	 * date-and-time order when the screen comes back.
	 */
	public void onResume(){
		super.onResume();
		setup();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_all);
		
		// dialog for choosing the sort order
		dialog = getDialog(this);

	}

	private void setup() {

		// The database read runs in doInBackground off the UI thread; onPostExecute runs on the UI
		// thread, so the list view and adapter are only touched there.
		new AsyncTask<Void, Void, Void>() {

	         @Override
	         protected void onPreExecute() {
	         }

	         @Override
	         protected Void doInBackground(Void... params) {
	            findRecords();
	            return null;
	         }

	         @Override
	         protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            updateRecordSummaries();

	            // On the first load list is still null when updateRecordSummaries runs, so its own
	            // setAdapter is skipped and the binding happens here.
	            list = (ListView) findViewById(R.id.recordsListAll);
				// updateRecordSummaries has built the adapter on this load's summaries.
				list.setAdapter(adapter);
				list.setOnItemClickListener(ViewAllActivity.this);	
				ready = true;
	         }
	      }.execute((Void[])null); 
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getSupportMenuInflater().inflate(R.menu.activity_view_all, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		Intent i = new Intent(this, ViewRecordActivity.class);
		// position indexes records directly because the summaries and the adapter were built from
		// records in the same order.
		PainRecord rec = records.get(position);

		int rid = rec.getId();

		// Dates are stored as day/month/year, so the three tokens become the day, month and year
		// string extras that ViewRecordActivity passes on to its up and edit screens.
		String[] tokens = rec.getDate().split("/");
		String day = tokens[0];
		String month = tokens[1];
		String year = tokens[2];

		i.putExtra("day", day);
		i.putExtra("month", month);
		i.putExtra("year", year);
		i.putExtra("id", rid);

		startActivity(i);
	}

	private void findRecords() {
		// The helper is opened, read and closed before sorting, so the connection is not held
		// during the sort.
		PainDiaryDatabase db = new PainDiaryDatabase(this);
		db.open();
		List<PainRecord> allRecords = db.getAllRecords();
		db.close();

		// sortByDateTime sorts in place, so records refers to the same list the database call
		// returned.
		records = sortByDateTime(allRecords);
	}
	
	private void updateRecordSummaries(){
		// A new array sized to the records each time, and a new adapter on it.
		summaries = new RecordSummary[records.size()];

		for (int k = 0; k < records.size(); k++) {
			PainRecord rec = records.get(k);
			summaries[k] = new RecordSummary(rec);
			Log.d("record", rec.getDate() + " " + rec.getTime());
		}
		adapter = new RecordListAdapter(this, R.layout.record_list_item, summaries, false);
		// list is null until the first onPostExecute looks it up; after that, a rebuild from a
		// sort replaces the adapter straight away.
		if (list != null) {
			list.setAdapter(adapter);
		}
	}
	
	
	/**
	 * Sorts the given list in place by parsing each record's day/month/year date and hour:minute
	 * time into one Calendar and comparing the resulting Dates. Month strings are 1-based, so "3"
	 * becomes Calendar index 2. Seconds and milliseconds keep the values from
	 * Calendar.getInstance() and are equal on both sides, so they never change the result. A date
	 * or time that does not split into numeric parts throws from Integer.parseInt or an array
	 * index and aborts the sort.
	 */
	public static List<PainRecord> sortByDateTime(
			List<PainRecord> recordsToSort) {
		// One Calendar serves both sides of every comparison; each side overwrites all five fields
		// before getTime, so no values carry over between records.
		final Calendar cal = Calendar.getInstance();
		
		Collections.sort(recordsToSort, new Comparator<PainRecord>() {
		    public int compare(PainRecord lhs, PainRecord rhs) {
		    	String d1 = lhs.getDate();
		    	String d2 = rhs.getDate();
		    	String t1 = lhs.getTime();
		    	String t2 = rhs.getTime();
		        
		        // first date
		        String[] d1s = d1.split("/");
		        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d1s[0]));
		        cal.set(Calendar.MONTH, Integer.parseInt(d1s[1]) - 1);
		        cal.set(Calendar.YEAR, Integer.parseInt(d1s[2]));
		        
		        // first time
		        String[] t1s = t1.split(":");
		        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t1s[0]));
		        cal.set(Calendar.MINUTE, Integer.parseInt(t1s[1]));
		        
		        Date date1 = cal.getTime();
		        
		        // second date
		        String[] d2s = d2.split("/");
		        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d2s[0]));
		        cal.set(Calendar.MONTH, Integer.parseInt(d2s[1]) - 1);
		        cal.set(Calendar.YEAR, Integer.parseInt(d2s[2]));
		        
		        // second time
		        String[] t2s = t2.split(":");
		        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t2s[0]));
		        cal.set(Calendar.MINUTE, Integer.parseInt(t2s[1]));
		        
		        Date date2 = cal.getTime();

		        // Earlier date and time sort first; records with the same minute compare as 0, and
		        // Collections.sort keeps their existing order.
		        return date1.compareTo(date2);
		    }
		});

		return recordsToSort;
	}
	
	
	/**
	 * Reverses the ascending result, so records with equal scores end up in the reverse of their
	 * input order.
	 */
	public static List<PainRecord> sortByScoreHighestFirst(
			List<PainRecord> recordsToSort) {
		List<PainRecord> result = sortByScoreLowestFirst(recordsToSort);
		Collections.reverse(result);
		return result;
	}

	/**
	 * Builds a new list and leaves the input unchanged. The scores are sorted, then for each score
	 * the first input record with that score that is not yet in the result is appended. For scores
	 * 5, 2, 5 the sorted scores are 2, 5, 5, giving the second record, then the first, then the
	 * third.
	 */
	public static List<PainRecord> sortByScoreLowestFirst(
			List<PainRecord> recordsToSort) {
		List<Integer> scoresToSort = new ArrayList<Integer>();
		for (PainRecord pr : recordsToSort) {
			scoresToSort.add(pr.getPainScore());
		}
		Collections.sort(scoresToSort);

		ArrayList<PainRecord> sorted = new ArrayList<PainRecord>();

		for (int dex = 0; dex < scoresToSort.size(); dex++) {
			Integer s = scoresToSort.get(dex);
			for (PainRecord pr : recordsToSort) {
				// s unboxes to int for ==, so this compares score values rather than Integer
				// object identity.
				if (s == pr.getPainScore() && !sorted.contains(pr)) {
					sorted.add(pr);
					break;
				}
			}
		}

		return sorted;
	}

	/**
	 * Uses the same pick-by-sorted-value approach as the score sort, keyed on location. The
	 * default locale's Collator orders the text by locale rules rather than by raw character
	 * codes. Records with equal locations keep their input order.
	 */
	public static List<PainRecord> sortByLocation(List<PainRecord> recordsToSort) {
		ArrayList<String> stringsToSort = new ArrayList<String>();
		for (PainRecord pr : recordsToSort) {
			stringsToSort.add(pr.getPainLocation());
		}
		Collections.sort(stringsToSort, Collator.getInstance());

		ArrayList<PainRecord> sorted = new ArrayList<PainRecord>();

		for (int dex = 0; dex < stringsToSort.size(); dex++) {
			String s = stringsToSort.get(dex);
			for (PainRecord pr : recordsToSort) {
				if (s.equals(pr.getPainLocation()) && !sorted.contains(pr)) {
					sorted.add(pr);
					break;
				}
			}
		}

		return sorted;
	}

	/**
	 * Same approach as sortByLocation, keyed on the type of pain.
	 */
	public static List<PainRecord> sortByType(List<PainRecord> recordsToSort) {
		ArrayList<String> stringsToSort = new ArrayList<String>();
		for (PainRecord pr : recordsToSort) {
			stringsToSort.add(pr.getTypeOfPain());
		}
		Collections.sort(stringsToSort, Collator.getInstance());

		ArrayList<PainRecord> sorted = new ArrayList<PainRecord>();

		for (int dex = 0; dex < stringsToSort.size(); dex++) {
			String s = stringsToSort.get(dex);
			for (PainRecord pr : recordsToSort) {
				if (s.equals(pr.getTypeOfPain()) && !sorted.contains(pr)) {
					sorted.add(pr);
					break;
				}
			}
		}

		return sorted;
	}

	/**
	 * Same approach, keyed on pain frequency.
	 */
	public static List<PainRecord> sortByFrequency(
			List<PainRecord> recordsToSort) {
		ArrayList<String> stringsToSort = new ArrayList<String>();
		for (PainRecord pr : recordsToSort) {
			stringsToSort.add(pr.getPainFrequency());
		}
		Collections.sort(stringsToSort, Collator.getInstance());

		ArrayList<PainRecord> sorted = new ArrayList<PainRecord>();

		for (int dex = 0; dex < stringsToSort.size(); dex++) {
			String s = stringsToSort.get(dex);
			for (PainRecord pr : recordsToSort) {
				if (s.equals(pr.getPainFrequency()) && !sorted.contains(pr)) {
					sorted.add(pr);
					break;
				}
			}
		}

		return sorted;
	}

	/**
	 * Same approach, keyed on the treatment changes text; case 5 of the sort dialog calls it.
	 */
	public static List<PainRecord> sortByChanges(List<PainRecord> recordsToSort) {
		ArrayList<String> stringsToSort = new ArrayList<String>();
		for (PainRecord pr : recordsToSort) {
			stringsToSort.add(pr.getChanges());
		}
		Collections.sort(stringsToSort, Collator.getInstance());

		ArrayList<PainRecord> sorted = new ArrayList<PainRecord>();

		for (int dex = 0; dex < stringsToSort.size(); dex++) {
			String s = stringsToSort.get(dex);
			for (PainRecord pr : recordsToSort) {
				if (s.equals(pr.getChanges()) && !sorted.contains(pr)) {
					sorted.add(pr);
					break;
				}
			}
		}

		return sorted;
	}

	
	/**
	 * Handles the menu items in the action bar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Create a new intent to send users back to the Diary screen
			Intent upIntent = new Intent(this, DiaryActivity.class);

			// True when going up should start a new task rather than return within the current
			// one.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

				// Rebuild the back stack so that up leads to the DiaryActivity
				// with the LauncherScreen below it.
				TaskStackBuilder.create(this)
						.addNextIntent(new Intent(this, LauncherScreen.class))
						.addNextIntent(upIntent).startActivities();
				finish();
			} else {
				// Return to the existing DiaryActivity instead of creating a
				// new one.
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(upIntent);
				finish();
			}
			break;

		case R.id.sort_records_menu:
			// show() returns at once without waiting for a choice, so the rebuild below uses the
			// current order; the chosen sort is applied later by the dialog's click handler.
			dialog.show();
			if (ready)
				updateRecordSummaries();
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Built once in onCreate. Its click handler reassigns records with the chosen sort, rebuilds
	 * the summaries and adapter so the list shows the new order, and confirms with a toast.
	 */
	private AlertDialog getDialog(final Context context){
		AlertDialog sortDialog = new AlertDialog.Builder(context)
				.setTitle("Sort entries by")
				.setItems(sortOptions,
				     new DialogInterface.OnClickListener() {
				         @Override
				         public void onClick(DialogInterface dialog, int which) {
				        	 if(ready){
					        	 switch(which){

					        	 case(0)://sort by date and time
					     			// sortByDateTime returns the same list it sorted; the other
					     			// sorts return new lists, which replace records.
					     			records = sortByDateTime(records);
					        		break;
					        	 case(1)://pain score highest first
					            	records = sortByScoreHighestFirst(records);
					            	break;
					        	 case(2)://pain score lowest first
					            	records = sortByScoreLowestFirst(records);
					            	break;
					        	 case(3)://pain location
					             	records = sortByLocation(records);
					             	break;
					        	 case(4)://type of pain
					             	records = sortByType(records);
					             	break;
					        	 case(5)://treatment changes
					            	records = sortByChanges(records);
					            	break;
					        	 default:
					        		break;
					        	 }
					        	 
					        	 //notify adapter
					     		updateRecordSummaries();
					     		Toast.makeText(context, "Entries have been sorted.", Toast.LENGTH_LONG).show();
				        	 }
				            
				         }
				     }).create();
		
		return sortDialog;
	}
}
