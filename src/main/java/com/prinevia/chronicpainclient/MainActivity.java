/*
 * Lists pages from one of three sources fixed in onCreate: saved files on the device, the web
 * index, or a search query. DownloadIndexTask fetches a JSONArray off the UI thread through
 * JSONAccess and stores it in arrayOfJSONDocuments. populateFilteredArray then filters it by
 * language (except on the device) and by the chosen category, sorts it, fills the list and
 * rebuilds the category spinner. filteredArray holds the same documents in the same order as the
 * list rows, which is how the click listener maps a row to a document. A page opens in
 * ContentScreen for a result, and a returned id removes that document from the list.
 */
package com.prinevia.chronicpainclient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ClientBaseActivity {
	
	/**
	 * Location modes, passed between screens in the "readLocation" extra.
	 */
	public static final int DEVICE = 0;
	public static final int WEB = 1;
	public static final int SEARCH = 2;
	
	/**
	 * Stays -1 when the intent has no "readLocation" extra; -1 matches no case, so the title stays
	 * empty and the download returns null.
	 */
	private int location = -1;
	private JSONAccess jsonAccess;
	private ArrayAdapter<String> adapter;
	private JSONArray arrayOfJSONDocuments;
	private static final int REQUEST_CODE = 24;
	/**
	 * Language the list was last filtered with; onResume compares it with the current preference.
	 */
	private String language;
	/**
	 * Documents behind the visible rows, index for index, so a row position can be used directly.
	 */
	private List<JSONObject> filteredArray;
	/**
	 * "" means no category filter ("View All").
	 */
	String category = "";
	private ArrayAdapter<String> spinnerAdapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            
            Intent intent = getIntent();
            
            // System search intents carry the query; saving it here feeds the recent-suggestions
            // list shown in later searches.
            if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            	location = SEARCH;
            	
            	String query = intent.getStringExtra(SearchManager.QUERY);
            	SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
            			MySuggestionsProvider.AUTHORITY, MySuggestionsProvider.MODE);
            	suggestions.saveRecentQuery(query, null);
            }
            else 
            	location = intent.getIntExtra("readLocation", -1);
            
            // Must follow setContentView because it looks up the list and empty-text views.
            setTextFields(location);
            
            language = getLanguage();
            
            // Based on the location of where to get the pages from build up the 
            // algorithm to be used by Async Task after construction.
            WebRequests webRequests = new WebRequests(this);
			jsonAccess = new JSONAccess(webRequests);
			
			// Creates a simple Array to array adapter for the listview.
        	adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
			final ListView listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(adapter);
			
			// Only the web index keeps the category spinner visible, although populateSpinner
			// still fills it in every mode.
			if (location == SEARCH || location == DEVICE)
				findViewById(R.id.spinner1).setVisibility(View.GONE);
			
			DownloadIndexTask indexAsyncTask = new DownloadIndexTask();
			filteredArray = new ArrayList<JSONObject>();
			// The list is created before the listener and the download, and the task later fills
			// this same instance.
			attachListClickListener(filteredArray);
			// The spinner adapter must exist before the task finishes, because
			// populateFilteredArray calls populateSpinner.
			setUpSpinner();
			indexAsyncTask.execute();
	    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
    	MenuInflater mi = getSupportMenuInflater();
    	mi.inflate(R.menu.activity_main, menu);
    	
    	// Saved pages hide search and the saved-pages item; the web index hides the index item and
    	// gains a Refresh action; search results keep every inflated item.
    	if (location == DEVICE) {
            MenuItem search = menu.findItem(R.id.search);
            search.setVisible(false);
    	}
    	if (location == WEB) {
	    	MenuItem itemToHide = menu.findItem(R.id.indexMenuButton);
	    	itemToHide.setVisible(false);
	    		    	
    		// Group 0, id 0, order 0; the click listener handles it, so onOptionsItemSelected
    		// never needs this id.
    		MenuItem item = menu.add(0, 0, 0, "Refresh");
    		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    		item.setIcon(R.drawable.ic_menu_refresh);
    		item.setOnMenuItemClickListener (new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                	DownloadIndexTask index = new DownloadIndexTask();
                	index.execute();
                	return true;
    			}
            });
    	}
    	if (location == DEVICE) {
    		MenuItem savedPages = menu.findItem(R.id.savedPagesMenuButton);
    		savedPages.setVisible(false);
    	}
    	return true;
    }
    
    /**
     * Keeps a document when the mode is DEVICE or its "language" equals the preference, and when
     * no category is chosen or its "category" matches. Documents without a category are logged and
     * skipped. Outside DEVICE, a missing language leaves objLanguage null, so the document is
     * dropped. Example: with the preference "en" and category "", {category:"Back",language:"en"}
     * is kept and {category:"Back",language:"fr"} is dropped; with the category "Neck", both are
     * dropped.
     */
    public void populateFilteredArray (JSONArray arrayOfJSONDocuments) {
    	String languagePref = getLanguage();
    	
    	
    	filteredArray.clear();
    	ArrayList<String> titles = new ArrayList<String>();
    	
    	for (int i = 0; i < arrayOfJSONDocuments.length(); i++) {
    		String objLanguage = null;
    		JSONObject obj;
    		String objCategory;
    		try {
				obj = arrayOfJSONDocuments.getJSONObject(i);
				objCategory = obj.getString("category");
			} 
    		catch (JSONException e1) {
    			e1.printStackTrace();
				continue;
			}
    		try {
				if (location != DEVICE)
					objLanguage = obj.getString("language");
			} catch (JSONException e) { }
    		
    		if ( (location == DEVICE || languagePref.equals(objLanguage) ) // if current language or on device.
    				&& 
    				(category.equals("") || objCategory.equals(category)) ) { // only get category we want if selected.
				filteredArray.add(obj);
			}
    	}
    	
    	// Sorting happens before the titles are built, so the adapter rows and filteredArray stay
    	// in the same order for the click listener.
    	Collections.sort(filteredArray, new JSONComparable());
    	for (JSONObject object : filteredArray) {
			try {
				// A missing title still adds an empty row, so positions stay aligned with
				// filteredArray.
				titles.add(object.getString("title"));
			} 
			catch (JSONException e) { titles.add(""); }
		}
    	addDataToArrayAdapter(titles);
    	// The spinner is rebuilt from the full unfiltered array, so every category stays
    	// selectable whatever is chosen.
    	populateSpinner(arrayOfJSONDocuments);
    }
    
    // using activity life cycle method to re perform work in case the
    // language has changed.
    @Override
    public void onResume() {
    	super.onResume();
    	// Null until the first download succeeds, so there is nothing to re-filter yet.
    	if (arrayOfJSONDocuments != null) {
	    	// Compares against the language the list was last filtered by and re-filters only
	    	// when the preference differs, keeping that language in step.
	    	if (!language.equals(getLanguage())) {
	    		language = getLanguage();
				populateFilteredArray(arrayOfJSONDocuments);
	    	}
    	}
    }
    
    private void setUpSpinner () {
    	final Spinner spinner = (Spinner) findViewById(R.id.spinner1);
    	List<String> categories = new ArrayList<String>();
    	spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
    	
    	spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	spinner.setAdapter(spinnerAdapter);
    	// Position 0 is always the "View All" entry that populateSpinner adds first, so it maps to
    	// an empty category. Any other position uses its label as the filter.
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    			filteredArray.clear();
    			if (pos == 0) 
    				category = "";
    			else
    				category = (String) spinnerAdapter.getItem(pos);
    					
    			populateFilteredArray(arrayOfJSONDocuments);
    		}
    		
    		@Override
    		public void onNothingSelected(AdapterView<?> arg0) {  }
    	});
    }
    
    
    /**
     * Collects each distinct category across all documents, whatever their language; the HashSet
     * removes duplicates and the sort orders them. Example: Back, Neck, Back gives View All, Back,
     * Neck. Entries without a category are skipped.
     */
    private void populateSpinner (JSONArray arrayOFJSONDocuments) {
    	Set<String> set = new HashSet<String>();
    	for (int i = 0; i < arrayOFJSONDocuments.length(); i++)	{
    		try {
				// not checking for language/device here just the possible categories.
    			JSONObject obj = arrayOFJSONDocuments.getJSONObject(i);
				String category = obj.getString("category");
				set.add(category);
			} catch (JSONException e) { 	}
    	}
    	
    	spinnerAdapter.clear();
    	spinnerAdapter.add("View All");
    	
    	ArrayList<String> list = new ArrayList<String>();
    	list.addAll(set);
    	Collections.sort(list);
    	for (String s : list) {
    		spinnerAdapter.add(s);
    	}
    	
    	spinnerAdapter.notifyDataSetChanged();
    }
    
    /**
     * The listener reads the filteredArray field when the row is tapped, so it always indexes the
     * current sorted list.
     */
    private void attachListClickListener(final List<JSONObject> arrayOfJSONDocuments) {
    	final ListView listView = (ListView) findViewById(R.id.listView1);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = filteredArray.get(position);
				loadPageIntoContentScreen(obj);
			}
    	});
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			int id = data.getIntExtra("id", -1);
			if (id != -1) {
			   JSONArray newArrayOfJSONDocuments = new JSONArray();
			   for (int i = 0; i < arrayOfJSONDocuments.length(); i++) {
				   try {
					   if (arrayOfJSONDocuments.getJSONObject(i).getInt("id") != id)
						   newArrayOfJSONDocuments.put(arrayOfJSONDocuments.get(i));
				   } 
				   catch (JSONException e) {
					   DownloadIndexTask indexTask = new DownloadIndexTask();
						indexTask.execute();
				   }
			   }

			   arrayOfJSONDocuments = newArrayOfJSONDocuments;
			   populateFilteredArray(arrayOfJSONDocuments);
			}
		}
	}
    
    private void loadPageIntoContentScreen(JSONObject jsonObj) {
    	// Saved pages open without a network; the web and search modes need a connection first.
    	if (location == DEVICE || NetworkChecker.isOnline(this)) {
			try {
				int id = jsonObj.getInt("id");
				String last_modified = jsonObj.getString ("last_modified");
				
				Intent intent = new Intent (this, ContentScreen.class);
				intent.putExtra("id", id);
				intent.putExtra("location", location);
				intent.putExtra("last_modified", last_modified);

				if (location == SEARCH) {
					// SearchManager.QUERY is the key "query", so this reads the search term that
					// came with the intent.
					intent.putExtra("query", getIntent().getStringExtra("query"));
				}
				
				startActivityForResult(intent, REQUEST_CODE);
			} 
			catch (JSONException e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.page_load_error);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
				e.printStackTrace();
			}
		}
    	else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("An Internet connection is required to view this page");
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
		}
    }
	
	private void addDataToArrayAdapter(ArrayList<String> array) {
    	adapter.clear();
    	 	
        for (String s : array)
        	adapter.add(s);
        
        adapter.notifyDataSetChanged();
	}
    
    /**
     * This method builds up the initial intent that the screen has started
     * on creation when there is no previous activity to navigate back to.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    	switch (item.getItemId()) {
    		case (android.R.id.home) :
    			 // If we are using the search we build the up activity as the MainActivity index.
    			if (location == SEARCH) {
    				Intent upIntent = new Intent(this, MainActivity.class);
    		    	upIntent.putExtra("readLocation", WEB);
    		    	
    		    	if (NavUtils.shouldUpRecreateTask(this, upIntent)) { // we use the stack builder to build the up task.
    		    		TaskStackBuilder.create(this)
    		    			.addNextIntent(new Intent(this, LauncherScreen.class))
    		    			.addNextIntent(upIntent)
    		    			.startActivities();
    		    		finish();
    		    	}
    		    	else {	
    		    		upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		    		startActivity(upIntent);
    		    		finish();
    		    	}
				}
    			else {
    				Intent upIntent = new Intent(this, LauncherScreen.class);
			    	upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	startActivity(upIntent);
			    	finish();
    			}
    			return true;
    			
    		case (R.id.search) :
    			// Opens the system search UI, whose result comes back as an ACTION_SEARCH intent
    			// for a new list.
    			onSearchRequested();
    			return true;
    			
    		default :
    			return super.onOptionsItemSelected(item);
    	}
    }
	
	/**
	 * Sets the title and the list's empty-view text for the mode. Example: a search for "knee"
	 * shows no_search_part1 + "knee" + no_search_part2. An unknown location leaves both empty.
	 */
	private void setTextFields(int location) {
		String title = "";
		String emptyText = "";	
		switch(location) {
			case DEVICE :
				title = "Saved Pages";
				emptyText = getResources().getString(R.string.no_saved_pages);
				break;
				
			case WEB :   
				title = "Index";
				emptyText = getResources().getString(R.string.no_pages);
				break;
				
			case SEARCH : 
				title = "Search Results";
				emptyText = getResources().getString(R.string.no_search_part1) + getIntent().getStringExtra("query") + getResources().getString(R.string.no_search_part2);
				break;
		}

		
		ListView listView = (ListView) findViewById(R.id.listView1);
		TextView textView = (TextView) findViewById(R.id.textViewEmpty);
		textView.setText(emptyText);
		listView.setEmptyView(textView);
		
		setTitle(title);
	}
	
	
	private String getLanguage() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Reads the default preferences that LauncherScreen seeds; "" is returned when no language
		// is set.
		String languagePref = prefs.getString("language", "");
		return languagePref;
	}
	
	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground picks the source by
	 * location, and onPostExecute dismisses the dialog and either shows the list or offers retry,
	 * saved pages or cancel. A null result comes from an exception or an unknown location.
	 */
	private class DownloadIndexTask extends AsyncTask<Void, Void, JSONArray> {
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(MainActivity.this);
			dialog.setMessage("Loading...");
			dialog.show();
		}
		
		@Override
	    protected void onPostExecute(JSONArray page) {
			dialog.dismiss();
			if (page == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(R.string.problem_retrieving_index);
				builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DownloadIndexTask downloadTask = new DownloadIndexTask();
						downloadTask.execute();
					}
				});
				builder.setNeutralButton(R.string.saved_pages, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LaunchSavedPages();
						// The saved-pages list opens as a new MainActivity, so this failed one is
						// closed.
						finish();
					}
				});
				
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
				builder.show();
	        }
			else {
				// The list container is made visible only once a download has succeeded.
				findViewById(R.id.listcontents).setVisibility(View.VISIBLE);
	        	arrayOfJSONDocuments = page;
	        	populateFilteredArray(arrayOfJSONDocuments);
	        }
	    }
		
		@Override
		protected JSONArray doInBackground(Void... params) {
			JSONArray page = null;
			try {
				switch (location) {
					// Saved pages are read from the app's internal files directory.
					case DEVICE : page = jsonAccess.getListOfSavedFiles(getFilesDir()); 
					break;
					
					case WEB : page =  jsonAccess.getParsedWebIndex(); 
					break;
					
					case SEARCH : page = jsonAccess.searchForPage(getIntent().getStringExtra("query"));
					break;
				
				}
			} 
			catch (JSONException e) { e.printStackTrace(); } 
			catch (IOException e) { e.printStackTrace(); }
	      
			return page;
		}
	}
}
