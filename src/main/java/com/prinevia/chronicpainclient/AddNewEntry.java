/*
 * Records one pain diary entry for the date passed in through the launching Intent's "day",
 * "month" and "year" extras, and stores it through PainDiaryDatabase. onCreate binds the form
 * views, fills the four spinners from array resources, and wires the time picker, the 0–10 score
 * slider and the submit button. submit runs on an AsyncTask: it builds a PainRecord from the form,
 * either creates it or replaces the record named by the "id" extra, then finishes the activity.
 * fillFields loads a stored record the same way and pushes its values back into the form.
 */
package com.prinevia.chronicpainclient;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.prinevia.sqlite.PainDiaryDatabase;
import com.prinevia.sqlite.PainRecord;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddNewEntry extends DiaryBaseActivity{
	private Spinner painLocation;
	private Spinner painType;
	private Spinner painFreq;
	private SeekBar seekBar;
	private TextView painScore;
	private EditText painActivity;
	private Button painTime;
	private EditText painNotes;
	private TextView painDate;
	private EditText painSymptoms;
	private EditText better;
	private EditText worse;
	private Spinner changes;
	private PainDiaryDatabase database;
	private ArrayAdapter<CharSequence> where_adapter;
	private ArrayAdapter<CharSequence> freq_adapter;
	private ArrayAdapter<CharSequence> types_adapter;
	private ArrayAdapter<CharSequence> treatment_adapter;
	/**
	 * Kept as the strings received from the Intent so they can be shown in painDate and passed
	 * back on Up navigation without reformatting.
	 */
	private String day, month, year;
	/**
	 * Built once in onCreate and reused, so fillFields can move its starting time to a loaded
	 * record's time.
	 */
	private TimePickerDialog timePicker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_entry);
		database = new PainDiaryDatabase(this);

		painLocation = (Spinner) findViewById(R.id.where_is_pain_spinner);
		painFreq = (Spinner) findViewById(R.id.frequency_spinner);
		painType = (Spinner) findViewById(R.id.type_of_pain_spinner);
		painScore = (TextView) findViewById(R.id.pain_score_number);
		painActivity = (EditText) findViewById(R.id.what_were_you_doing_text);
		painTime = (Button) findViewById(R.id.time_text);
		painDate = (TextView) findViewById(R.id.date_text);
		painNotes = (EditText) findViewById(R.id.notes_text);
		painSymptoms = (EditText) findViewById (R.id.other_symptoms_text);
		changes = (Spinner) findViewById(R.id.treatment_spinner);
		better = (EditText) findViewById(R.id.what_made_it_better_text);
		worse = (EditText) findViewById(R.id.what_made_it_worse_text);
		
		Intent i = getIntent();
		// The three extras may be absent, in which case the date label reads "null/null/null".
		this.day = i.getStringExtra("day");
		this.month = i.getStringExtra("month");
		this.year = i.getStringExtra("year");
		
        // Get the current local time
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        int minutes = cal.get(Calendar.MINUTE);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        setTime(hours, minutes);
        // Displayed as day/month/year; submit later saves this exact label text as the record's
        // date.
        painDate.setText(day + "/" + month + "/" + year);
        
        where_adapter = ArrayAdapter.createFromResource(this, R.array.pain_locations,
                android.R.layout.simple_spinner_item);
        where_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        painLocation.setAdapter(where_adapter);
                     
        freq_adapter = ArrayAdapter.createFromResource(this, R.array.pain_frequencies,
                android.R.layout.simple_spinner_item);
        freq_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        painFreq.setAdapter(freq_adapter);

        types_adapter = ArrayAdapter.createFromResource(this, R.array.pain_types,
                android.R.layout.simple_spinner_item);
        types_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        painType.setAdapter(types_adapter);
        
        treatment_adapter = ArrayAdapter.createFromResource(this, R.array.changes,
                android.R.layout.simple_spinner_item);
        treatment_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        changes.setAdapter(treatment_adapter);
          
		Button submit = (Button) findViewById(R.id.submitButton);
		seekBar = (SeekBar) findViewById(R.id.pain_slider);
		
		// The listener routes through setTime so times picked in the dialog get the same
		// zero-padded "HH:MM" label as the initial time.
		TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
			// when the time is set update the textview
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				setTime(hourOfDay, minute);
			}
		};
		timePicker = new TimePickerDialog(this,
				timeListener, hours, minutes, true);
		painTime.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				timePicker.show();
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps slider progress to a whole-number score: progress 50 gives 51/10 = 5,
				// progress 9 gives 10/10 = 1 and progress 8 gives 0.
				progress = progress + 1;
				progress /= 10;
				painScore.setText("" + progress);
			}
		});	
		// Moving from the default progress fires onProgressChanged, so the score label starts at 5
		// instead of being empty.
		seekBar.setProgress(50);
		
		submit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				submit();
			}
		});
	}
	
	/**
	 * Zero-pads both parts to two digits, so (9, 5) becomes "09:05" and (14, 30) stays "14:30".
	 */
	private void setTime(int hour, int minute){	
		String hourS = hour + "";
		String minS = minute + "";
		if(hourS.length() < 2)
			hourS = "0" + hourS;
		if(minS.length() < 2)
			minS = "0" + minS;
		painTime.setText(hourS + ":" + minS);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_add_new_entry, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean didIt;
		
		// Both the submit menu item and Up return true, telling the framework the item was
		// handled; anything else goes to the base class.
		switch(item.getItemId()){
		case R.id.submit_entry_menu:
			didIt = true;
			submit();
			break;
		case android.R.id.home:
			didIt = true;
			// The date extras go back to DiaryEntries so it reopens on the same day this entry
			// belongs to.
			Intent upIntent = new Intent(this, DiaryEntries.class);
			upIntent.putExtra("day", day);
			upIntent.putExtra("month", month);
			upIntent.putExtra("year", year);
	        if(NavUtils.shouldUpRecreateTask(this, upIntent)) {
	            // This activity is NOT part of this app's task, so create a new task
	            // when navigating up, with a synthesized back stack.   
	        	TaskStackBuilder.create(this)
	                .addNextIntent(new Intent(this, LauncherScreen.class))
	                .addNextIntent(new Intent(this, DiaryActivity.class))
	                .addNextIntent(upIntent)
	                .startActivities();
	        	this.finish();
	        } else {
	            // This activity is part of this app's task, so simply
	            // navigate up to the logical parent activity.
	            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(upIntent);
	            this.finish();
	        }
			break;
		default:
			didIt = super.onOptionsItemSelected(item);
		}
		return didIt;
	}
	
	/**
	 * The form is read and the database written inside doInBackground; the activity only finishes
	 * in onPostExecute, after the write completes.
	 */
	private void submit(){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected void onPostExecute(Void result){
				super.onPostExecute(result);
				AddNewEntry.this.finish();
				}

			@Override
			protected Void doInBackground(Void... arg0) {
				Intent i = getIntent();
				// An "id" extra of -1, or none at all, means a new entry; any other value names
				// the record being edited.
				int id = i.getIntExtra("id", -1);
				PainRecord painRecord = new PainRecord();
				// The score label always holds the integer set by the slider listener or
				// fillFields, so it parses directly.
				int painScoreValue = Integer.parseInt((String) painScore.getText());
				painRecord.setPainScore(painScoreValue);
				painRecord.setPainLocation(painLocation.getSelectedItem().toString());
				painRecord.setTypeOfPain(painType.getSelectedItem().toString());
				painRecord.setPainFrequency(painFreq.getSelectedItem().toString());
				painRecord.setActivity(painActivity.getText().toString());
				painRecord.setOtherSymptoms(painSymptoms.getText().toString());
				painRecord.setNotes(painNotes.getText().toString());
				painRecord.setDate(painDate.getText().toString());
				painRecord.setTime(painTime.getText().toString());
				painRecord.setChanges(changes.getSelectedItem().toString());
				painRecord.setBetter(better.getText().toString());
				painRecord.setWorse(worse.getText().toString());
				database.open();
				if (id == -1)
					database.createPainRecord(painRecord);
				else{
					// An edit is stored as delete-then-create, so the saved record is a new row
					// rather than an update of the old one.
					database.deletePainRecord(database.getRecord(id));
					database.createPainRecord(painRecord);
				}
				database.close();
				return null;
			}
		};
		task.execute();
	}
	
	/**
	 * Loads the record named by the "id" extra in the background, then copies every field into the
	 * form on the UI thread.
	 */
	protected void fillFields(){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			PainRecord record = null;
			@Override
			protected void onPreExecute(){
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				Intent i = getIntent();
				// Unlike submit, the default here is 0.
				int id = i.getIntExtra("id", 0);
				database.open();
				record = database.getRecord(id); 
				database.close();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result){
				super.onPostExecute(result);
				painScore.setText(record.getPainScore() + "");
				// Multiplying by 10 lets the listener map back to the same score: 5 becomes
				// progress 50, then 51/10 = 5.
				seekBar.setProgress(record.getPainScore() * 10);

				// getPosition finds the stored string among the adapter's resource items, so a
				// selection only matches text that is still in the array.
				painFreq.setSelection(freq_adapter.getPosition(record.getPainFrequency()));
				painLocation.setSelection(where_adapter.getPosition(record.getPainLocation()));
				painType.setSelection(types_adapter.getPosition(record.getTypeOfPain()));
				painActivity.setText(record.getActivity() + "");
				painNotes.setText(record.getNotes() + "");
				painTime.setText(record.getTime() + "");
				painDate.setText(record.getDate() + "");
				painSymptoms.setText(record.getOtherSymptoms() + "");
				changes.setSelection(treatment_adapter.getPosition(record.getChanges()));
				better.setText(record.getBetter());
				worse.setText(record.getWorse());
				// Keeps the dialog in step with the loaded time, so reopening it starts at the
				// record's time, not the current clock.
				timePicker.updateTime(getHoursFromRecord(record), getMinutesFromRecord(record));
			}
		};
		task.execute();
	}
	
	/**
	 * Reads the hour from an "HH:MM" time string: "08:30" gives 8.
	 */
	private int getHoursFromRecord(PainRecord record){
		String token[] = record.getTime().split(":");
		return (token.length >= 1) ? Integer.parseInt(token[0]) : 0;
		
	}
	
	/**
	 * Reads the minute part of the same string: "08:30" gives 30; a string without a colon gives
	 * 0.
	 */
	private int getMinutesFromRecord(PainRecord record){
		String token[] = record.getTime().split(":");
		return (token.length >= 2) ? Integer.parseInt(token[1]) : 0;
		
	}
	
}
