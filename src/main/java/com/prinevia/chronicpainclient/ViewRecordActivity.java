/*
 * Shows the full details of one pain diary entry and lets the user edit or delete it. onCreate
 * binds the views and builds a delete-confirmation dialog. It then loads the record named by the
 * id extra on a background thread and fills the views on the UI thread. The ready flag turns true
 * only after that load, and the delete task does nothing until then. Up navigation and the edit
 * screen both receive the day, month and year extras this screen was started with, plus the record
 * id.
 */
package com.prinevia.chronicpainclient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.prinevia.sqlite.PainDiaryDatabase;
import com.prinevia.sqlite.PainRecord;

public class ViewRecordActivity extends DiaryBaseActivity {
	private TextView painDate;
	private TextView painLocation;
	private TextView painType;
	private TextView painFreq;
	private TextView painNotes;
	private TextView painScore;
	private Button severity;
	private TextView painTime;
	private TextView painActivity;
	private TextView worse;
	private TextView changes;
	private TextView better;
	private TextView painSymptoms;
	private PainDiaryDatabase database;
	private PainRecord record;
	/**
	 * Replaced by the id extra once the background load runs; passed on to the edit screen and to
	 * up navigation.
	 */
	private int id = 1;
	private AlertDialog dialog;
	/**
	 * False until record has been loaded; the delete task checks it in both its background and UI
	 * steps.
	 */
	private boolean ready = false;

	
	@Override
	public void onRestart(){
		super.onRestart();
		fillFields();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_record);

		// Used only for the initial load in getRecords; the delete task opens its own separate
		// instance.
		database = new PainDiaryDatabase(this);
		
		//get UI widgets
		painDate = (TextView) findViewById(R.id.date_text);
		painTime = (TextView) findViewById(R.id.time_text);
		painScore = (TextView) findViewById(R.id.pain_score_number);	
		severity = (Button) findViewById(R.id.severity_button);
		painLocation = (TextView) findViewById(R.id.where_is_pain_text);
		painType = (TextView) findViewById(R.id.type_of_pain_text);
		painFreq = (TextView) findViewById(R.id.frequency_of_pain_text);
		painActivity = (TextView) findViewById(R.id.what_were_you_doing_text);
		worse = (TextView) findViewById(R.id.what_made_it_worse_text);
		better = (TextView) findViewById(R.id.what_made_it_better_text);
		painSymptoms = (TextView) findViewById(R.id.other_symptoms_text);
		changes = (TextView) findViewById(R.id.changes_text);
		painNotes = (TextView) findViewById(R.id.notes_text);

		// Create an AlertDialog for deleting a record entry.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Confirming starts a background task that deletes the loaded record and then closes this
		// screen; the id parameter here is the clicked button, not the record id field.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int id) {
						 
						 //starts up a worker thread
				            new AsyncTask<Void, Void, Void>() {
				                @Override
				                protected void onPreExecute() {
				                }

				                @Override
				                protected Void doInBackground(Void... params) {
				                	// Before the initial load finishes, record is null, so the
				                	// delete is skipped and the screen stays open.
				                	if(ready){
				                		PainDiaryDatabase db = new PainDiaryDatabase(ViewRecordActivity.this);
				                		 db.open();
				                		 db.deletePainRecord(record);
				                		 db.close();
				                	}
				                    return null;
				                }

				                @Override
				                protected void onPostExecute(Void result) {
				                    super.onPostExecute(result);
				                    if(ready){
				                    	//finish the activity
				                    	finish();
				                    }
				                }}.execute((Void[])null);
						 
		            }});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();
					}
				});
		builder.setMessage("Are you sure you want to delete this record? This action cannot be undone.");
		dialog = builder.create();
		
		// Loading runs off the UI thread; fillFields has to wait for onPostExecute because it
		// touches views and reads record.
		new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {
            	getRecords();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                fillFields();
                ready = true;
            }}.execute((Void[])null);
	}

	private void getRecords() {
		// A missing id extra gives 0, and getRecord is then asked for record 0.
		id = getIntent().getIntExtra("id", 0);

		database.open();
		record = database.getRecord(id);
		database.close();
	}

	private void fillFields() {
		// Appending "" makes a String, so setText shows the number instead of treating the int as
		// a string resource id.
		painScore.setText(record.getPainScore()+"");
		painActivity.setText(record.getActivity());
		painTime.setText(record.getTime()+"");
		painDate.setText(record.getDate()+"");
		painNotes.setText(record.getNotes()+"");
		painSymptoms.setText(record.getOtherSymptoms()+"");
		painFreq.setText(record.getPainFrequency()+"");
		painType.setText(record.getTypeOfPain()+"");
		painLocation.setText(record.getPainLocation()+"");
		better.setText(record.getBetter()+"");
		worse.setText(record.getWorse()+"");
		changes.setText(record.getChanges()+"");
		// Scores above 7 are severe, 4 to 7 moderate, and 3 or below slight; a score of 7 shows
		// moderate and 8 shows severe.
		if (record.getPainScore() > 7) {
			severity.setBackgroundResource(R.drawable.button_red);
			severity.setText(R.string.severe);
		} else if (record.getPainScore() > 3) {
			severity.setBackgroundResource(R.drawable.button_orange);
			severity.setText(R.string.moderate);
		} else {
			severity.setBackgroundResource(R.drawable.button_green);
			severity.setText(R.string.slight);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getSupportMenuInflater().inflate(R.menu.activity_view_record, menu);
		return true;
	}

	/**
	 * Handles the menu items in the action bar.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent i;
		switch (item.getItemId()) {
		// If the ID of the item matches R.id.edit_entry_menu, run the
		// following block.
		case R.id.edit_entry_menu:
			launchEditScreen();
			break;
		case R.id.delete_entry_menu:
			// This only shows the confirmation; deletion happens in the dialog's positive button
			// if the user confirms.
			dialog.show();
			break;
		case android.R.id.home:
			//Create a new intent for the list of entries of the record's date
			i = new Intent(ViewRecordActivity.this, DiaryEntries.class);
			// The date parts come from the intent that started this screen, so DiaryEntries
			// reopens on the same day.
			Intent ti= getIntent(); 

			String day = ti.getStringExtra("day");
			String month = ti.getStringExtra("month"); 
			String year = ti.getStringExtra("year"); 

			i.putExtra("day", day);
			i.putExtra("month", month);
			i.putExtra("year", year);
			i.putExtra("id",id);
			
			Log.d("day view record", day);
			Log.d("month view record", month);
			Log.d("year view record", year);
			
			
			
			// When up needs a new task, the stack is rebuilt so that back from DiaryEntries leads
			// through DiaryActivity to LauncherScreen.
			if (NavUtils.shouldUpRecreateTask(this, i)) {

				// Rebuild the back stack: LauncherScreen, DiaryActivity, then
				// the DiaryEntries screen.
				TaskStackBuilder.create(this).addNextIntent(new Intent(this, LauncherScreen.class)).addNextIntent(new Intent(this, DiaryActivity.class)).addNextIntent(i).startActivities();
				finish(); 
			} else { 
				// Return to the existing DiaryEntries screen instead of creating a new one.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i); 
				finish(); 
			}
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	// Opens Edit screen to update the information of an existing record.
	private void launchEditScreen() {
		// Create a new intent to start up the Edit screen.
		Intent i = new Intent(this, EditRecord.class);
		Intent ti= getIntent(); 

		String day = ti.getStringExtra("day");
		String month = ti.getStringExtra("month"); 
		String year = ti.getStringExtra("year"); 

		i.putExtra("day", day);
		i.putExtra("month", month);
		i.putExtra("year", year);

		// Load the id of the record to later pass in the new intent.
		i.putExtra("id", id);
		// Start up the Edit screen.
		startActivity(i);
		// Finishing here means going back from the edit screen does not return to this view of the
		// record.
		finish();
	}
}
