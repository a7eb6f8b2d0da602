package com.prinevia.chronicpainclient;

import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

/**
 * Base for the diary screens, adding View all, Graph and Export to the inherited menu.
 */
public abstract class DiaryBaseActivity extends BaseActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.activity_diary_base, menu);
		return true;
	}

	/**
	 * The month, 0-based, and year that the Graph item opens; DiaryActivity gives the month it shows.
	 */
	protected Calendar getGraphMonth() {
		return Calendar.getInstance();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.viewAllMenuButton:
				startActivity(new Intent(this, ViewAllActivity.class));
				return true;
			case R.id.graphMenuButton:
				Calendar month = getGraphMonth();
				Intent graphIntent = new Intent(this, GraphActivity.class);
				graphIntent.putExtra("month", month.get(Calendar.MONTH));
				graphIntent.putExtra("year", month.get(Calendar.YEAR));
				startActivity(graphIntent);
				return true;
			case R.id.exportMenuButton:
				startActivity(new Intent(this, ExportActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
