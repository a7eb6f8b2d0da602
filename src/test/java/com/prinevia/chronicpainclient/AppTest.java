package com.prinevia.chronicpainclient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.prinevia.sqlite.PainDiaryDatabase;
import com.prinevia.sqlite.PainRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Shared steps for the app's Robolectric tests: starting screens as the app does, waiting for
 * background work, menus, the network and the knowledge-base server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static String serverAddress;

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that the given activity asked for last, started as the system would. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName()))
			fail("expected " + type.getSimpleName() + " but got " + next);
		return start(type, next);
	}

	/** Chooses a menu item through the screen's own ABS menu: its listener, else onOptionsItemSelected. */
	protected boolean clickMenu(SherlockActivity activity, int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItemImpl item = (MenuItemImpl) menu.findItem(id);
		if (item == null || !item.isVisible())
			return false;
		return item.invoke() || activity.onOptionsItemSelected(item);
	}

	protected AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog and lets its click run. */
	protected void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	protected void setPref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
	}

	/** Starts the knowledge-base stand-in once and points WebRequests at it. */
	protected static synchronized String server() throws Exception {
		if (serverAddress == null) {
			final Process p = new ProcessBuilder("python3", new File("stubs/knowledge-base/server.py").getAbsolutePath(), "0")
					.redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			String port = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
			serverAddress = "http://127.0.0.1:" + port.trim() + "/app/index.php/";
		}
		System.setProperty("chronicpainclient.address", serverAddress);
		return serverAddress;
	}

	protected PainRecord addRecord(String date, String time, int score, String location, String type, String changes) {
		PainRecord r = new PainRecord();
		r.setDate(date);
		r.setTime(time);
		r.setPainScore(score);
		r.setPainLocation(location);
		r.setTypeOfPain(type);
		r.setChanges(changes);
		r.setPainFrequency("Constant");
		r.setNotes("Notes");
		r.setActivity("Walking");
		r.setOtherSymptoms("Tired");
		r.setBetter("Rest");
		r.setWorse("Stairs");
		PainDiaryDatabase db = new PainDiaryDatabase(app());
		db.open();
		PainRecord made = db.createPainRecord(r);
		db.close();
		return made;
	}
}
