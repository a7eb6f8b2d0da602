/*
 * Base activity for client screens that adds a shared options menu with three navigation items.
 * onOptionsItemSelected maps each item to a launch method; LaunchContent and LaunchPainDiary are
 * inherited, while LaunchSavedPages opens MainActivity reading from the device. Unhandled items go
 * to the superclass.
 */
package com.prinevia.chronicpainclient;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public abstract class ClientBaseActivity extends BaseActivity {
	
	@Override	 
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.activity_client_base, menu);
		return true;
	}
	
	 protected void LaunchSavedPages() {
	        Intent mainActivityIntent = new Intent (this, MainActivity.class);
	        // The "readLocation" extra set to MainActivity.DEVICE tells MainActivity to show pages
	        // stored on the device.
	        mainActivityIntent.putExtra("readLocation", MainActivity.DEVICE);
	        startActivity(mainActivityIntent);
	    }
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean didIt = false;
			switch (item.getItemId()) {
				case R.id.indexMenuButton:
					didIt = true;
					LaunchContent();
					break;
				case R.id.painDiaryMenuButton:
					didIt = true;
					LaunchPainDiary();
					break;
				case R.id.savedPagesMenuButton:
					didIt = true;
					LaunchSavedPages();
					break;
				default:
					didIt = super.onOptionsItemSelected(item);
					break;
			}
			return didIt;
		}

}
