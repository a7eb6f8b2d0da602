package com.prinevia.chronicpainclient;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base for every screen after the launcher: the action bar's Up, the Settings item and the
 * launches shared by the knowledge base and the diary.
 */
public abstract class BaseActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses handle android.R.id.home; where one leaves it, Up returns to the launcher.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_base, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.settingsMenuButton:
				LaunchSettings();
				return true;
			case android.R.id.home:
				Intent upIntent = new Intent(this, LauncherScreen.class);
				upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(upIntent);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	protected void LaunchContent() {
		IndexScreenLauncher.launchIndex(this, MainActivity.WEB);
	}

	protected void LaunchPainDiary() {
		startActivity(new Intent(this, DiaryActivity.class));
	}

	protected void LaunchSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
	}
}
