/*
 * Entry screen that loads the default preferences, wires two buttons and shows a disclaimer read
 * from a bundled asset until the user accepts it. The first button opens MainActivity on the web
 * index if NetworkChecker reports a connection. Otherwise it explains the problem and, after OK,
 * opens MainActivity on the saved pages. The second button opens DiaryActivity. Acceptance is
 * stored in the "disclaimer_pref" preferences, which both displayDisclaimer and its Accept
 * listener use, and every launch goes through the overridden startActivity to get the slide
 * transition.
 */
package com.prinevia.chronicpainclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LauncherScreen extends Activity {
   
    @Override
    public void onStart() {
            super.onStart();
    }

    @Override
    public void onStop() {
            super.onStop();
    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	            super.onCreate(savedInstanceState);
	            // With readAgain set to false, the XML defaults are only applied once, so values
	            // the user has changed are not reset on later launches.
	            PreferenceManager.setDefaultValues (this, R.xml.preferences, false);
	            setContentView(R.layout.activity_launcher_screen);
	            addButtonListeners();
	            // Runs after the layout and listeners are in place, so the dialog appears over a
	            // working screen.
	            displayDisclaimer();
	    }
	    
	    private void displayDisclaimer() {
	    	// Mode 0 is private to this app; the reference is final so the Accept listener can
	    	// write the flag back to the same store.
	    	final SharedPreferences settings = getSharedPreferences ("disclaimer_pref", 0);
	    	boolean disclaimerAccepted = settings.getBoolean ("disclaimerAccepted", false);

	    	// Only the Accept button ever writes true, so later launches skip the dialog once it
	    	// has been accepted.
	    	if (!disclaimerAccepted) {
	    		// Show disclaimer.
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("Disclaimer");
		        // get message from file.
		        String disclaimer = readDisclaimerFromFile();
		        if (disclaimer != null) {
		        	builder.setMessage(disclaimer);
		        	// Only a positive button is set; closing the dialog any other way leaves the
		        	// flag false, and the disclaimer shows again the next time this screen is
		        	// created.
		        	builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean ("disclaimerAccepted", true);
						editor.commit();
						
					}
		        	});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
	    	}
	    }
	    
	    /**
	     * Joins the asset's lines with readLine, which drops line endings, so the lines "A" and
	     * "B" become "AB". If opening or reading fails, the error is logged and whatever was read
	     * so far is returned, which may be "".
	     */
	    private String readDisclaimerFromFile() {
	    	String disclaimer = "";
	    	AssetManager assetManager = getAssets();
	    	BufferedReader reader= null;
	    	try {
	    		InputStream is = assetManager.open("files/nhs_disclaimer.txt");
	    		reader = new BufferedReader(new InputStreamReader(is));
	    		String text;

	    		while((text = reader.readLine()) != null)
	    			disclaimer += text;
	    	} 
	    	catch (FileNotFoundException e) {
				e.printStackTrace();
			} 
	    	catch (IOException e) {
				e.printStackTrace();
			} 
	    	finally { 
	    		// reader stays null when the asset could not be opened; closing the BufferedReader
	    		// also closes the wrapped asset stream.
	    		if (reader != null)
	    			try {
	    				reader.close();
	    			} 
	    			catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    	}
	    	return disclaimer;
	    }
	    
	    /**
	     * Every launch from this screen, including the content, saved-pages and diary launches,
	     * passes through here; overridePendingTransition must follow startActivity directly to
	     * replace the default animation.
	     */
	    @Override
	    public void startActivity(Intent intent) {
	            super.startActivity(intent);
	            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left); 
	    }

	    private void addButtonListeners() {
	            Button viewall = (Button) findViewById (R.id.button1);
	            viewall.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                            LaunchContent();
	                    }
	            });
	            Button painDiary = (Button) findViewById (R.id.button3);
	            painDiary.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                            LaunchPainDiary();
	                    }
	            });
	    }
	    
	    private void LaunchContent() {
	    	// Online goes straight to the web index; offline falls back to the device copy only
	    	// after the user taps OK.
	    	if (NetworkChecker.isOnline(this)) {
	    		Intent intent = new Intent (this, MainActivity.class);
	    		intent.putExtra("readLocation", MainActivity.WEB);
	    		startActivity(intent);
	    	}
	    	else {
	    		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 	         builder.setMessage("There is a problem with the internet connection, you can not launch the online knowledge base at this time, you will be shown your saved pages");
	 	         builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LaunchSavedPages();
					}
	 	         });
	 	         builder.show();
	    	}
	    }
	    
	    private void LaunchSavedPages() {
	    	Intent intent = new Intent (this, MainActivity.class);
	    	intent.putExtra("readLocation", MainActivity.DEVICE);
	    	startActivity(intent);
	    }

	    private void LaunchPainDiary() {
	            Intent diaryIntent = new Intent(this, DiaryActivity.class);
	            startActivity(diaryIntent);
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	            getMenuInflater().inflate(R.menu.activity_launcher_screen, menu);
	            return true;
	    }

    }
