/*
 * Checks the launcher: its disclaimer dialog returns until accepted, and its buttons open the
 * diary, the web index, or, when offline and after a confirming dialog, the saved pages. It also
 * checks that the language setting changes which titles the web index lists, once the index screen
 * is paused and resumed.
 */
package com.prinevia.chronicpainclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LauncherTest extends AppTest {

	private LauncherScreen launch() {
		return start(LauncherScreen.class, new Intent());
	}

	@Test
	public void disclaimerShowsUntilAccepted() throws Exception {
		launch();
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("This app gives general information"));
		press(DialogInterface.BUTTON_POSITIVE);
		// Clearing the recorded dialogs means dialog() can only find one shown by the second
		// launch.
		ShadowAlertDialog.reset();
		launch();
		assertNull(dialog());
	}

	@Test
	public void buttonsOpenDiaryIndexOrSavedPages() throws Exception {
		LauncherScreen launcher = launch();
		launcher.findViewById(R.id.button3).performClick();
		follow(launcher, DiaryActivity.class);

		online(true);
		launcher.findViewById(R.id.button1).performClick();
		Intent index = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), index.getComponent().getClassName());
		assertEquals(MainActivity.WEB, index.getIntExtra("readLocation", -1));

		online(false);
		launcher.findViewById(R.id.button1).performClick();
		// Offline, no screen starts at once; a dialog appears, and its positive button opens the
		// saved pages.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.DEVICE, shadowOf(launcher).getNextStartedActivity().getIntExtra("readLocation", -1));
	}

	@Test
	public void settingsHoldLanguageThatTheIndexFiltersBy() throws Exception {
		launch();
		server();
		online(true);
		Intent web = new Intent().putExtra("readLocation", MainActivity.WEB);
		// The controller is kept so that the index can be paused and resumed after the setting
		// changes.
		ActivityController<MainActivity> index = Robolectric.buildActivity(MainActivity.class, web).setup();
		MainActivity main = index.get();
		final ListView list = (ListView) main.findViewById(R.id.listView1);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(clickMenu(main, R.id.settingsMenuButton));
		PreferenceActivity settings = follow(main, SettingsActivity.class);
		assertNotNull(settings.findPreference("language"));
		assertNotNull(settings.findPreference("text_size"));

		setPref("language", "cy");
		// After resuming, the index is expected to follow the new language, so "cy" leaves a
		// single title.
		index.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Rheoli poen", list.getAdapter().getItem(0));

		setPref("language", "en");
		index.pause().resume();
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Breathing to relax", list.getAdapter().getItem(0));
	}
}
