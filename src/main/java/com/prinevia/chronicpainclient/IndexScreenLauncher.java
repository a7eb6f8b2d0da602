/*
 * Loads an index of knowledge base pages, either from saved files or from the server, on a
 * background thread behind a progress dialog, then opens MainActivity with the index passed as a
 * string. If no index comes back, the user is warned and, unless the caller is MainActivity
 * itself, the saved pages are loaded instead.
 */
package com.prinevia.chronicpainclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class IndexScreenLauncher {
	
	/**
	 * Launches MainActivity which opens the main screen for the application
	 * @param activity: the caller Activity
	 * @param readLocation: 0 for saved pages, 1 for online
	 */
	public static void launchIndex(final Activity activity, final int readLocation) {
		AsyncTask<Void, Void, JSONArray> task = new AsyncTask<Void, Void, JSONArray>() 
		{
			ProgressDialog dialog;
			JSONAccess jsonAccess = new JSONAccess(new WebRequests(activity));
			
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread, so the dialog is created and shown here and dismissed in
				// onPostExecute.
				dialog = new ProgressDialog(activity);
				super.onPreExecute();
				dialog.setMessage("Loading...");
				dialog.show();
			}

			@Override
			protected JSONArray doInBackground(Void... params) {
				try {
					// A readLocation other than DEVICE or WEB, or any JSON or I/O failure, ends in
					// the null return below, which onPostExecute reports as a connection problem.
					if (readLocation == MainActivity.DEVICE)
						return jsonAccess.getListOfSavedFiles(activity.getFilesDir());
					else if (readLocation == MainActivity.WEB)
						return jsonAccess.getParsedWebIndex();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(JSONArray result) {
				super.onPostExecute(result);
				dialog.dismiss();
				if (result == null) {
					//Let the user know, then fall back to the saved pages
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("There is a problem with the internet connection, you can not " +
							"launch the online knowledge base at this time, you will be shown your saved pages");
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The fallback calls launchIndex again with DEVICE; when the caller is
							// MainActivity, nothing is relaunched and the dialog just closes.
							if (!(activity instanceof MainActivity)) {
								launchIndex(activity, MainActivity.DEVICE);
							}
						}
					});
					builder.show();
				} else {
					final Intent intent = new Intent(activity, MainActivity.class);
					intent.putExtra("readLocation", readLocation);
					// The index travels as its JSON text in the array extra, alongside the
					// readLocation it came from.
					intent.putExtra("array", result.toString());
					activity.startActivity(intent);
				}
			}										
		};
		task.execute();
	}
}
