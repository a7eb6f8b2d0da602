/*
 * Lets the user export pain diary records to a CSV file, either saved to downloads or attached to
 * an email. onCreate loads every record into painRecords on a background thread. The six range
 * radio buttons and the two export buttons are wired up only after that load finishes, so no
 * export can read painRecords before it is set. Each export click builds a new DumperCSV from the
 * records that getRecordstoExport picks for the checked button, using filterRecordsBy to keep
 * those dated after a cutoff counted back from now.
 */
package com.prinevia.chronicpainclient;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.prinevia.sqlite.PainDiaryDatabase;
import com.prinevia.sqlite.PainRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ExportActivity extends DiaryBaseActivity {
	
	private RadioButton radioAllData;
	private RadioButton radioSixMonths;
	private RadioButton radioThisMonth;
	private RadioButton radioDays30;
	private RadioButton radioDays14;
	private RadioButton radioDays7;
	/**
	 * The order of this list is the index that getRecordstoExport switches on; it stays null until
	 * the records have loaded.
	 */
	private List<RadioButton> radioGroup;
	/**
	 * Assigned on the background thread by populateRecords and read on the UI thread afterwards.
	 */
	private List<PainRecord> painRecords;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
				
		//Setup records
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				populateRecords();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				//Configure radio buttons
				radioGroup = new ArrayList<RadioButton>();
				radioAllData = (RadioButton) findViewById(R.id.radio_allData);
				radioSixMonths = (RadioButton) findViewById(R.id.radio_6months);
				radioThisMonth = (RadioButton) findViewById(R.id.radio_thisMonth);
				radioDays30 = (RadioButton) findViewById(R.id.radio_30days);
				radioDays14 = (RadioButton) findViewById(R.id.radio_2weeks);
				radioDays7 = (RadioButton) findViewById(R.id.radio_7days);
				
				// The add order must match the cases in getRecordstoExport: 0 all data, 1 six
				// months, 2 this month, 3 thirty days, 4 two weeks, 5 seven days.
				radioGroup.add(radioAllData);
				radioGroup.add(radioSixMonths);
				radioGroup.add(radioThisMonth);
				radioGroup.add(radioDays30);
				radioGroup.add(radioDays14);
				radioGroup.add(radioDays7);
				
				OnClickListener listener = new ExportRadioOnClickListener(radioGroup);
				radioAllData.setOnClickListener(listener);
				radioSixMonths.setOnClickListener(listener);
				radioThisMonth.setOnClickListener(listener);
				radioDays30.setOnClickListener(listener);
				radioDays14.setOnClickListener(listener);
				radioDays7.setOnClickListener(listener);
				// Checking all data as the default means getRecordstoExport finds a checked button
				// even if the user never picks one.
				radioAllData.setChecked(true);
				
				//Configure button listeners
				Button exportButton = (Button) findViewById(R.id.button_exportPhone);
				exportButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DumperCSV dumper = new DumperCSV();
						dumper.setRecordsToDump(getRecordstoExport());
						// The toast is shown only when the write reports success; a failed export
						// shows no message.
						final boolean exported = dumper.exportToDownloads();
						if (exported) {
							final String text = "Data exported to \n" + dumper.getFileLocation();
							final Toast toast = Toast.makeText(ExportActivity.this, text, Toast.LENGTH_LONG);
							toast.show();
						}
					}
				});
				
				Button exportEmail = (Button) findViewById(R.id.button_exportEmail);
				exportEmail.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DumperCSV dumper = new DumperCSV();
						dumper.setRecordsToDump(getRecordstoExport());
						// The same file is written to downloads first and attached only if that
						// write succeeded.
						final boolean exported = dumper.exportToDownloads();
						if (exported) {
							try {
								Intent emailIntent = new Intent(Intent.ACTION_SEND);
								emailIntent.setType("message/rfc822");
								emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Pain Diary data");
								emailIntent.putExtra(Intent.EXTRA_TEXT, "Please see attached the exported data for my pain diary.");
								emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(dumper.getFileLocation()));
								emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The chooser lets the user pick a mail app; any exception from
								// starting it is caught below and reported in a toast.
								ExportActivity.this.startActivity(Intent.createChooser(emailIntent, "Send email using..."));
							} catch (Exception e) {
								// No email client installed, or the attachment was refused
								Toast.makeText(ExportActivity.this, "The email could not be started.", Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}
		};
		task.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.activity_export, menu);
		return true;
	}
	
	/**
	 * Opens the database, copies all records into painRecords and closes it; called only from
	 * doInBackground.
	 */
	private void populateRecords() {
		final PainDiaryDatabase db = new PainDiaryDatabase(this);
		db.open();
		painRecords = db.getAllRecords();
		db.close();
	}
	
	@SuppressLint("SimpleDateFormat")
	private List<PainRecord> filterRecordsBy(int field, int value) {
		final GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
		cal.add(field, -value);
		
		final List<PainRecord> filtered = new ArrayList<PainRecord>();
		for (PainRecord pr: painRecords) {
			final String prDate = pr.getDate();
				
			try {
				final Date date = (new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault())).parse(prDate);
				final Calendar cal2 = Calendar.getInstance();
				cal2.setTime(date);
				if (cal2.after(cal)) {
					filtered.add(pr);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return filtered;
	}
	
	private List<PainRecord> getRecordstoExport() {
        // Maps the index of the first checked button to a range; if none is checked, an empty list
        // is returned.
        for (int i=0;i<6;i++) {
            final RadioButton b = radioGroup.get(i);
            if (b.isChecked())
                switch (i) {
                case 0:
                    // Returns the shared list itself rather than a filtered copy.
                    return painRecords;
                case 1:
                    return filterRecordsBy(Calendar.MONTH, 6);
                case 2:
                    final Calendar calM = Calendar.getInstance();
                    // Going back by today's day-of-month lands on the previous month's last day;
                    // on the 15th it goes back 15 days, so records from the 1st onward are kept.
                    return filterRecordsBy(Calendar.DATE, calM.get(Calendar.DAY_OF_MONTH));
                case 3:
                    return filterRecordsBy(Calendar.DAY_OF_YEAR, 30);
                case 4:
                    return filterRecordsBy(Calendar.DAY_OF_YEAR, 14);
                case 5:
                    return filterRecordsBy(Calendar.DAY_OF_YEAR, 7);  
    			}   
        }
        return new ArrayList<PainRecord>();
	}
	
	 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // If this activity is outside the app's own task, a new stack of LauncherScreen
                // then DiaryActivity is started; otherwise CLEAR_TOP returns to the existing
                // DiaryActivity. Either way this activity finishes.
                Intent upIntent = new Intent(this, DiaryActivity.class);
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
	
}
