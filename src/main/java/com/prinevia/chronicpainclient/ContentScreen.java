package com.prinevia.chronicpainclient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentScreen extends ClientBaseActivity {
	
	private WebRequests webRequests;
	private JSONAccess jsonAccess;
	private JSONObject jsonObj;
	private MediaPlayer mp;
	
	mp3PlayerSeeker seekerTask = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_screen);
		
		webRequests = new WebRequests(this);
		jsonAccess = new JSONAccess(webRequests);
		
		PageLoaderTask task = new PageLoaderTask();
		WebView webView=(WebView)findViewById(R.id.webView1);
		
		//Set font size to be user setting and reset the web view to value
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String fontSize = prefs.getString("text_size", "100");
		
		// The preference is stored as a string. Only 50, 75, 100, 150 and 200 change the size; any
		// other number leaves the WebView default. A non-numeric value makes parseInt throw
		// NumberFormatException.
		switch(Integer.parseInt(fontSize))
		{
		case 50:
			webView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 75:
			webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 100:
			webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 150:
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 200:
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			break;	
		}
		
		task.execute();
	}
	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        
            case android.R.id.home:
            	
            	//Up should take the user back to where they came from.
            	
            	//Find out where the user read the content from
            	int location = getIntent().getIntExtra("location", 0);
            	
            	// Note here that the up button is different from the back button.
                // The back button moves backwards through the back stack,
                // whereas the up button moves within the application structure

                // Start MainActivity, telling it where the page was read from
                Intent upIntent = new Intent(this, MainActivity.class);
                
                upIntent.putExtra("readLocation", location);
                
                //If the user selected a search result set the intent action and let MainActivity know the query to use
                if (location == MainActivity.SEARCH)
                {
                	// MainActivity needs ACTION_SEARCH and the original query so it can show the
                	// same result list again.
                	upIntent.setAction(Intent.ACTION_SEARCH);
                	upIntent.putExtra(SearchManager.QUERY,
            	            getIntent().getStringExtra(SearchManager.QUERY));
                }

                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntent(new Intent(this, LauncherScreen.class))
                            .addNextIntent(upIntent)
                            // Navigate up to the closest parent
                            .startActivities();
                    finish();
                } else {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                	upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                    finish();
                }
                return true;
            
            default:
                return super.onOptionsItemSelected(item);
        }
       
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
    	
    	// A missing location extra gives -1 here, so that case gets the Delete item.
    	int location = this.getIntent().getIntExtra("location", -1);
    	
    	//Pages opened from the content list or from search results can be saved to the phone.
    	//Any other page is treated as saved content and can be deleted.
    	if(location == MainActivity.WEB || location == MainActivity.SEARCH)
    	{
    		MenuItem save = menu.add(Menu.NONE, 0, Menu.NONE, "Save");
    		save.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
    		save.setIcon(R.drawable.ic_menu_save);
    		save.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
    			boolean status = false;
    			@Override
    			public boolean onMenuItemClick(
    					com.actionbarsherlock.view.MenuItem item) {
    				status = save(jsonObj);
    				
    				AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
    	    		
    	    		int message;
    	    		
    	    		if(status == true)
    	    		{
    	    			message = R.string.file_saved;
    	    		}
    	    		else
    	    		{
    	    			message = R.string.json_save_problem;
    	    		}
    	    		
    	    		// 2. Chain together various setter methods to set the dialog characteristics
    	    		builder.setMessage(message)
    	    			   .setPositiveButton(R.string.ok, null);

    	    		// 3. Get the AlertDialog from create()
    	    		AlertDialog dialog = builder.create();
    	    		
    	    		dialog.show();
    				return true;
    			}
    		});
    	
    	}
    	//If we're looking at our saved content then allow them to delete the content from the phone
    	else
    	{
    		MenuItem delete = menu.add(Menu.NONE, 0, Menu.NONE, "Delete");
    		delete.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
    		delete.setIcon(R.drawable.ic_menu_delete);
    		delete.setOnMenuItemClickListener(new com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener() {
    			
    			@Override
    			public boolean onMenuItemClick(
    					com.actionbarsherlock.view.MenuItem item) {
    				delete(jsonObj);
    				return true;
    			}
    		});
    	}
        
    	//Need to return 'true' for onCreateOptionsMenu to be displayed
        return true;
	}





	private class PageLoaderTask extends AsyncTask<Void, Void, JSONObject> {

		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			//Create a dialog to be shown whilst the JSON is loaded
			dialog = new ProgressDialog(ContentScreen.this);
			dialog.setMessage("Loading...");	
			dialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject page) {
			
			// The dialog is dismissed before the null check, so it closes even when the page
			// failed to load.
			dialog.dismiss();
			
			if(page != null)
			{
				// jsonObj must be set before the calls below, because addPlayListener,
				// addYoutubeLink and attachPDFButton all read it.
				jsonObj = page;
				//Set the page content
				fillWebView(page);
				//Add the onClick method for the audio button
				addPlayListener();
				//Try to add the Youtube / PDF attachment buttons
				addYoutubeLink();
				attachPDFButton();
				
				try {
					// A page without a title keeps the activity's current title.
					setTitle(page.getString("title"));
				} catch (JSONException e) {
				}
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
				builder.setMessage(R.string.page_load_error)
					   .setPositiveButton(R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			
			//Determine requested page from the integer parameter embedded in the intent
			int location =  getIntent().getIntExtra("location", -1);
            int page = getIntent().getIntExtra("id", -1);
            String lastModified = getIntent().getStringExtra("last_modified");
			
			//Saved pages are read from local storage, content and search results through the cache
			JSONObject json = null;
            try {
            	if(location == MainActivity.DEVICE)
            		json = jsonAccess.openSavedJSONPage(page, getFilesDir());
            	
            	if(location == MainActivity.WEB || location == MainActivity.SEARCH)
            		json = jsonAccess.getPage(page, getCacheDir(), lastModified);
            	
            	
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            return json;
		}	
	}
	
	//Handler for loading the html into the relevant web view
	private void fillWebView(JSONObject page)
	{
		if(page != null)
		{
			String html = PageBuilder.buildPage(page);
			
			WebView webView=(WebView)findViewById(R.id.webView1);
			// The HTML is passed as a string with no base URL, encoded as UTF-8.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			
		}
	}
	
	

	private boolean save(JSONObject jsonObj) {
		
		boolean status = false;
		
		if(jsonObj != null)
		{
			try {
				// The page is saved under its own "id" field. A page without an id throws
				// JSONException, and the save reports false.
				jsonAccess.saveJSONPage(jsonObj,jsonObj.getInt("id"), getFilesDir());
				status = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return status;
	}
	
	
	private void delete(final JSONObject jsonObj) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.delete_message)
		   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int id) {
				
				  try{
					  if(jsonObj != null)
					  {
						  jsonAccess.deleteJSONPage(jsonObj,jsonObj.getInt("id"), getFilesDir());
						  Intent returnIntent = new Intent();
						  // The deleted id is returned so the calling screen can drop that entry.
						  // The screen finishes only when the delete did not throw.
						  returnIntent.putExtra("id", jsonObj.getInt("id"));
						  setResult(RESULT_OK, returnIntent);  
						  finish();
					  }
			   } catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			   }})
		   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int id) {
				   
			   }});

		AlertDialog dialog = builder.create();
		dialog.show();
	
	}

	private void addYoutubeLink() {
		
		Button b = (Button)findViewById(R.id.youtubeButton);
		
		String link = null;
		try {
			link = jsonObj.getString("link_video");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The button is only made visible when the page has a non-empty video link.
		if(link != null && !link.equals("") )
		{
			b.setVisibility(View.VISIBLE);
			
			//Copy into a final variable so that the listener can use it
			final String link2 = link;
			
			b.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW,
			                   Uri.parse(link2)));
				}
				
			});
		}
		
	}
	
	private boolean checkSDCardReadWrite()
	{
		boolean success = false;
		
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    success = true;
		} 
		else 
		{
			// Called from a download task's background thread, so the dialog is shown on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
				    // 2. Chain together various setter methods to set the dialog characteristics
				    builder.setMessage(R.string.sd_card_problem)
				           .setPositiveButton(R.string.ok, null);
				    // 3. Get the AlertDialog from create()
				    AlertDialog dialog = builder.create();
				    dialog.show();
				}
			});
		}
		
		return success;
	}
	
	private boolean checkSDCardRead()
	{
		boolean success = false;
		
		String state = Environment.getExternalStorageState();
		
		// Reading also works on a read-only mount, while checkSDCardReadWrite accepts only
		// MEDIA_MOUNTED.
		if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ||
		    Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read
			success = true;
		} 
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
		    // 2. Chain together various setter methods to set the dialog characteristics
		    builder.setMessage(R.string.sd_card_problem)
		           .setPositiveButton(R.string.ok, null);
		    // 3. Get the AlertDialog from create()
		    AlertDialog dialog = builder.create();
		    dialog.show();
		}
		
		return success;
	}

	public class ConcreteDownloadTask extends AsyncTask<Void, Integer, Boolean>implements DownloadTask{

		protected String path;
		protected String title;
		
		public ConcreteDownloadTask(String path, String title)
		{
			this.path = path;
			this.title = title;
		}

		private ProgressDialog dialog;
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			dialog.dismiss();
			
		}
		
		@Override
		protected void onPreExecute() {

			// Prepare the dialog box
			dialog = new ProgressDialog(ContentScreen.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgress(0);
			dialog.setMessage("Loading");
			dialog.setMax(100);
			dialog.show();

		}
		
		@Override
		public void onProgressUpdate(Integer... progress) {
			dialog.setProgress(progress[0]);
		}
		
		@Override
		public void updateProgress(int progress)
		{
			// Bridges the DownloadTask callback to the UI thread. Values are percentages, since
			// the dialog max is 100, so 50 fills half the bar.
			publishProgress(progress);
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			boolean success = false;
			
			try {
				// Without writable external storage nothing is downloaded and the task reports
				// false.
				if(checkSDCardReadWrite())
				{
					webRequests.downloadFile(path, title, getFileLocation(), this);
					success = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return success;
		}
	}
	
	public class DownloadMP3Task extends ConcreteDownloadTask  {

		public DownloadMP3Task(String path, String title) {
			super(path, title);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(result == false)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
				builder.setMessage(R.string.file_download_error)
					   .setPositiveButton(R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			else
			{
				//If the download happened OK then play the file
				playMP3(path);
				
			}
			
		}
	}
	
	public class PDFDownloadTask extends ConcreteDownloadTask  {

		public PDFDownloadTask(String path, String title) {
			super(path, title);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if(result == false)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
				builder.setMessage(R.string.file_download_error)
					   .setPositiveButton(R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
				return;
			}
			
			File file = new File(getFileLocation(), title);
			Uri path = Uri.fromFile(file);
			showPDF(path);
		}
	}
	
	
	private void playMP3(final String path) {
		
		// A non-null player means the file was already prepared, so this resumes from the paused
		// position instead of loading again.
		if(mp == null)
		{
			//Parse out the filename. This will be used both to identify an existing copy of the file on the SDcard
			//or to save this file to the SDcard should we need to download it
			int cIndex = path.lastIndexOf('/');
    		// Takes the text after the last '/', so "audio/track1.mp3" gives "track1.mp3". A path
    		// with no '/' is used whole, since lastIndexOf returns -1.
    		final String title = path.substring(cIndex + 1);
			
			//Before we do anything let's make sure that we can read external storage
    		if(!checkSDCardRead())
    			return;
    		
			//Try to access the file from the local cache
			final File file = new File(getFileLocation(), title);
		
			//If the file isn't in the cache then ask the user before downloading it
			if(!file.exists())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
	    		// 2. Chain together various setter methods to set the dialog characteristics
	    		builder.setMessage(R.string.mp3_download_confirm)
	    		   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    			   @Override
	    			   public void onClick(DialogInterface dialog, int id) {
	    		
	    				   // When the download succeeds, DownloadMP3Task calls playMP3 again. The
	    				   // file then exists, so that second call goes on to playback.
	    				   DownloadMP3Task task = new DownloadMP3Task(path, title);
	    				   task.execute();
	    	    		
	    			   }})
	    		   .setNegativeButton(R.string.cancel, null);
	    		// 3. Get the AlertDialog from create()
	    		AlertDialog dialog = builder.create();
	    		dialog.show();
	    		return;
			}

			//The file is in the cache, so prepare it for playback
			mp = new MediaPlayer();

			try
			{
				mp.setDataSource(file.getAbsolutePath());
				mp.prepare();
				// Reaching the end of the track goes through stopMp3, so the button switches back
				// to play.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopMp3();
						
					}
					
				});
			}
			catch(Exception e)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
				builder.setMessage(R.string.mp3_load_problem)
					   .setPositiveButton(R.string.ok, null);
				AlertDialog dialog = builder.create();
				dialog.show();
				// The broken player is dropped, so the next press loads the file again.
				mp.release();
				mp = null;
				return;
			}
		}
    
		final ImageButton b = (ImageButton)findViewById(R.id.playButton);
		b.setImageResource(R.drawable.ic_media_pause);
		
		if(seekerTask != null)
			seekerTask.cancel(true);
		// An AsyncTask instance can run only once, so every resume cancels the old seeker and
		// builds a fresh one.
		seekerTask = new mp3PlayerSeeker();
		
		mp.start();
		SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
        	@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mp.start();
				
				seekerTask.cancel(true);
				// A new seeker is needed after the pause in onStartTrackingTouch. Playback
				// restarts from the dragged position, because onProgressChanged has already sought
				// there.
				seekerTask = new mp3PlayerSeeker();
				
				b.setImageResource(R.drawable.ic_media_pause);
				
				b.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						stopMp3();
					}
					
				});
				
				seekerTask.execute();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Playback pauses while the thumb is dragged, so the seeker does not move the bar
				// under the user's finger.
				seekerTask.cancel(true);
				stopMp3();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user seek. The seeker's own setProgress calls also land here,
				// and seeking on those would fight playback.
				if(fromUser == true)
					mp.seekTo(progress);
			}
		});
		
        seekerTask.execute();
        
		b.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					stopMp3();
				}
				
			});

	}
	
	private void attachPDFButton()
	{
		String apath = null;
		
		try {
			apath = this.jsonObj.getString("link_pdf");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		//Make it final so that the onClickListener can use it
		final String path = apath;
		
		if(path != null && !path.equals(""))
		{
			//Parse out the filename
			int cIndex = path.lastIndexOf('/');
			//Make this final of course so that we can use it within the clickListener
    		final String title = path.substring(cIndex + 1);
			
			//Check to see if the file already exists in our download cache
			final File file = new File(getFileLocation(), title);
			
			Button b = (Button)findViewById(R.id.pdfButton);
			
			b.setVisibility(View.VISIBLE);
			
			b.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					
					//Check for a valid read location otherwise we won't be able to load the pdf regardless
					if(checkSDCardRead())
					{
						// An existing copy in the download folder opens directly. Otherwise the
						// user is asked before downloading.
						if(!file.exists())
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
				    		// 2. Chain together various setter methods to set the dialog characteristics
				    		builder.setMessage(R.string.pdf_download_confirm)
				    		   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				    			   @Override
				    			   public void onClick(DialogInterface dialog, int id) {
				    		
				    				   PDFDownloadTask task = new PDFDownloadTask(path, title);
				    				   task.execute();
				    	    		
				    			   }})
				    		   .setNegativeButton(R.string.cancel, null);
				    		// 3. Get the AlertDialog from create()
				    		AlertDialog dialog = builder.create();
				    		dialog.show();
						}
						else
						{
							Uri upath = Uri.fromFile(file);
							showPDF(upath);
						}
					}
				}
				
			});
		}
	}
		
	
	private void showPDF(Uri path) {
		Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
    	pdfIntent.setDataAndType(path, "application/pdf");
    	pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    	try 
    	{
    		// With no PDF viewer installed, startActivity throws ActivityNotFoundException, which
    		// is shown as a message instead.
    		ContentScreen.this.startActivity(pdfIntent);
    	}
    	catch (ActivityNotFoundException e) 
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(ContentScreen.this);
    		// 2. Chain together various setter methods to set the dialog characteristics
    		builder.setMessage(R.string.no_pdf)
    		   .setPositiveButton(R.string.ok, null);
    		// 3. Get the AlertDialog from create()
    		AlertDialog dialog = builder.create();
    		dialog.show();
    	}
		
	}

	

	private void stopMp3() {
		if (mp.isPlaying())
		{
			// pause keeps the position, so the play listener re-added below resumes from the same
			// point through playMP3.
			mp.pause();
		}
		
		// Also cancelled when the track has played to its end, or the seeker would poll on.
		seekerTask.cancel(true);
		
		addPlayListener();
		
	}

	private void addPlayListener() {
		final ImageButton b = (ImageButton)findViewById(R.id.playButton);
		b.setImageResource(R.drawable.ic_media_play);
		
		//Load the audio URL from the page
		final String audio;
		try {
			// getString throws if "link_audio" is missing. The play button then gets no listener,
			// and the audio controls stay as the layout left them.
			audio = jsonObj.getString("link_audio");
		
			//Check to see if we actually have a URL to play at this point
			if(audio != null && !audio.equals(""))
			{
				//We have so show the seekbar and button
				RelativeLayout seekBarRelLayout = (RelativeLayout)findViewById(R.id.buttons);
				seekBarRelLayout.setVisibility(View.VISIBLE);
				
				//And add the listener for the URL
				b.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							playMP3(audio);
						}
						
					});
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
	}
	
	private File getFileLocation()
	{
		File file = null;

		// Downloaded MP3 and PDF files share this folder under the external cache. The file name
		// alone identifies an existing copy.
		file = new File(this.getExternalCacheDir(), "cDownloads");
		
		if(!file.exists())
		{
			file.mkdirs();
		}
		
		return file;
		
	}
	
	@Override
    public void onDestroy()
    {
    	killTheMusic();
        super.onDestroy();
    }
	
	@Override
	public void finish()
	{
		// Stopping the music here and in onDestroy means leaving the screen by finish or by
		// teardown both end playback and the seeker.
		killTheMusic();
		super.finish();
	}
	
	//Ensure that music gets turned off and background threads end
	//when the user changes page
	@Override
	protected void LaunchContent()
	{
		// Each navigation override stops audio before the base class opens the other page.
		killTheMusic();
		super.LaunchContent();
	}
	
	@Override
	protected void LaunchSavedPages()
	{
		killTheMusic();
		super.LaunchSavedPages();
	}
	
	@Override
	protected void LaunchPainDiary()
	{
		killTheMusic();
		super.LaunchPainDiary();
	}
	
	@Override
	protected void LaunchSettings()
	{
		killTheMusic();
		super.LaunchSettings();
	}
	
	//Common handler to stop the music and the seeker thread when the activity
	//finishes, is destroyed or the user changes page
	public void killTheMusic()
	{
		// This first block only covers a playing track. The second block also cancels a seeker
		// left running while paused, because that seeker does not stop on its own.
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			seekerTask.cancel(true);
		}
		
		if(seekerTask != null && (seekerTask.getStatus() == AsyncTask.Status.PENDING || seekerTask.getStatus() == AsyncTask.Status.RUNNING))
		{
			// The seeker keeps looping until it is cancelled
			seekerTask.cancel(true);
		}
	}

	private class mp3PlayerSeeker extends AsyncTask<Void, Void, Void> {
        
		SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar1);
		
        @Override 
        public void onPreExecute() {
        	// Duration and current position are both in milliseconds, so the seek bar's max and
        	// progress are in milliseconds. A 3 minute track gives a max of 180000.
        	seekBar.setMax(mp.getDuration());
        }

        @Override
        public void onProgressUpdate(Void... values) {
        	seekBar.setProgress(mp.getCurrentPosition());
        }

        
        @Override
        protected Void doInBackground(Void... params) {
            // The loop ends only once the task is cancelled and playback has stopped, or when
            // cancel(true) interrupts the sleep. A paused player therefore keeps this task polling
            // until someone cancels it. The 100 ms sleep gives about ten seek bar updates per
            // second.
            while (mp.isPlaying() || !isCancelled()) {
            	publishProgress();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return null;
        }
    }
}
