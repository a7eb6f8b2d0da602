/*
 * Checks the knowledge-base screens: the index list and its category filter, search with
 * remembered queries, page display with caching and text size, saved pages and deleting them, and
 * media and PDF downloads with their failures. Before each test, setUp runs the launcher so
 * settings defaults exist, calls server() and sets the device online. The helpers are used
 * together: loaded waits for a list to finish, open clicks a title in the index, shown returns the
 * HTML last given to the WebView, and savePage saves page 2 through its first menu item.
 */
package com.prinevia.chronicpainclient;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

public class KnowledgeBaseTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// The launcher sets the settings' defaults, language "en" among them.
		start(LauncherScreen.class, new Intent());
		server();
		online(true);
	}

	/**
	 * readLocation chooses between the server's index (MainActivity.WEB) and pages saved on the
	 * device (MainActivity.DEVICE).
	 */
	private static Intent at(int location) {
		return new Intent().putExtra("readLocation", location);
	}

	private List<String> titles(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		List<String> titles = new ArrayList<String>();
		// Each adapter item is read as a title string.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add((String) list.getAdapter().getItem(i));
		return titles;
	}

	/** Waits for the list to load, then returns its titles. */
	private List<String> loaded(final Activity screen) throws Exception {
		// The listcontents view becoming visible is taken as the sign that loading has ended.
		waitUntil(() -> screen.findViewById(R.id.listcontents).getVisibility() == View.VISIBLE);
		return titles(screen);
	}

	private ContentScreen open(MainActivity main, String title) throws Exception {
		// The title must be in the loaded list, because its index is used as the clicked position
		// and id.
		int position = loaded(main).indexOf(title);
		((ListView) main.findViewById(R.id.listView1)).performItemClick(null, position, position);
		return follow(main, ContentScreen.class);
	}

	private String shown(final ContentScreen content) throws Exception {
		final ShadowWebView web = shadowOf((WebView) content.findViewById(R.id.webView1));
		// The page arrives asynchronously through loadDataWithBaseURL, so the test waits until
		// that call has been recorded.
		waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		return web.getLastLoadDataWithBaseURL().data;
	}

	private Intent page(int id, int location, String lastModified) {
		// last_modified is compared with the cached copy: a matching value shows the cache, while
		// a different one refetches, as the page test shows.
		return new Intent().putExtra("id", id).putExtra("location", location).putExtra("last_modified", lastModified);
	}

	private void savePage() throws Exception {
		// Page 2 is "Sleep and pain", the title the saved-page tests look for.
		ContentScreen content = start(ContentScreen.class, page(2, MainActivity.WEB, "2024-02-03 14:05:00"));
		shown(content);
		// On a page read from the web, menu item 0 saves it; on a saved page, the same item
		// deletes it.
		assertTrue(clickMenu(content, 0));
		assertEquals(content.getString(R.string.file_saved), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void indexListsChosenLanguageByTitleAndFiltersByCategory() throws Exception {
		LauncherScreen launcher = start(LauncherScreen.class, new Intent());
		// button1 opens the web index.
		launcher.findViewById(R.id.button1).performClick();
		MainActivity main = follow(launcher, MainActivity.class);
		List<String> english = asList("Breathing to relax", "Gentle stretching", "Pacing your day", "Sleep and pain");
		assertEquals(english, loaded(main));

		Spinner spinner = (Spinner) main.findViewById(R.id.spinner1);
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("Exercise", spinner.getAdapter().getItem(1));
		spinner.setSelection(1);
		// Idling the main looper runs the work the selection posts, after which only the two
		// Exercise titles remain.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(asList("Breathing to relax", "Gentle stretching"), titles(main));

		((ArrayAdapter<?>) ((ListView) main.findViewById(R.id.listView1)).getAdapter()).clear();
		assertTrue(clickMenu(main, 0));
		waitUntil(() -> titles(main).size() == 2);

		// From the saved-pages list, the index menu button must open the web index again with the
		// full English list.
		MainActivity saved = start(MainActivity.class, at(MainActivity.DEVICE));
		assertTrue(clickMenu(saved, R.id.indexMenuButton));
		waitUntil(() -> shadowOf(saved).peekNextStartedActivity() != null);
		assertEquals(english, loaded(follow(saved, MainActivity.class)));
	}

	@Test
	public void serverDownOffersRetrySavedPagesOrCancel() throws Exception {
		// Points the client at an address where retrieving the index is expected to fail.
		System.setProperty("chronicpainclient.address", "http://127.0.0.1:9/app/");
		MainActivity main = start(MainActivity.class, at(MainActivity.WEB));
		waitUntil(() -> dialog() != null);
		assertEquals(main.getString(R.string.problem_retrieving_index), shadowOf(dialog()).getMessage().toString());
		assertEquals("Retry", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Cancel", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The neutral button opens the saved pages: the next screen gets readLocation DEVICE and
		// this one finishes.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(MainActivity.DEVICE, shadowOf(main).getNextStartedActivity().getIntExtra("readLocation", -1));
		assertTrue(main.isFinishing());
	}

	@Test
	public void searchListsMatchesAndRemembersQuery() throws Exception {
		// The upper-case query still finds "Sleep and pain", so matching ignores case.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "SLEEP");
		assertEquals(asList("Sleep and pain"), loaded(start(SearchActivity.class, search)));
		final Uri recent = Uri.parse("content://" + MySuggestionsProvider.AUTHORITY + "/suggestions");
		// The query is stored through MySuggestionsProvider's suggestions table in its typed case;
		// the wait allows the store to happen after the list loads.
		waitUntil(() -> {
			Cursor c = app().getContentResolver().query(recent, null, null, null, null);
			return c.moveToFirst() && c.getString(c.getColumnIndex("query")).equals("SLEEP");
		});

		SearchActivity none = start(SearchActivity.class, new Intent(search).putExtra(SearchManager.QUERY, "zzz"));
		assertEquals(0, loaded(none).size());
		// The empty-list message is built from two strings with the query between them.
		assertEquals(none.getString(R.string.no_search_part1) + "zzz" + none.getString(R.string.no_search_part2),
				((android.widget.TextView) none.findViewById(R.id.textViewEmpty)).getText().toString());
	}

	@Test
	public void pageIsBuiltCachedAndSizedBySetting() throws Exception {
		// A text_size of "150" must become a WebView text zoom of 150 percent.
		setPref("text_size", "150");
		ContentScreen content = open(start(MainActivity.class, at(MainActivity.WEB)), "Gentle stretching");
		// The page is fetched directly and built with PageBuilder, so the shown HTML must match it
		// exactly.
		JSONObject page = new JSONObject(new WebRequests(app()).readPage(3));
		assertEquals(PageBuilder.buildPage(page), shown(content));
		assertEquals(150, ((WebView) content.findViewById(R.id.webView1)).getSettings().getTextZoom());

		// Overwriting cachedJSON/3 with a retitled copy shows which source is displayed. The same
		// last_modified gives the cached title, while a different one gives the server's title.
		File cached = new File(app().getCacheDir(), "cachedJSON/3");
		FileWriter w = new FileWriter(cached);
		w.write(page.put("title", "Cached copy").toString());
		w.close();
		String lastModified = page.getString("last_modified");
		assertTrue(shown(start(ContentScreen.class, page(3, MainActivity.WEB, lastModified))).contains("<h2>Cached copy</h2>"));
		assertTrue(shown(start(ContentScreen.class, page(3, MainActivity.WEB, "2030-01-01 00:00:00"))).contains("<h2>Gentle stretching</h2>"));
	}

	@Test
	public void savedPageIsListedAndOpensOffline() throws Exception {
		savePage();
		// With the device offline, the saved page must still open from the device list.
		online(false);
		ContentScreen content = open(start(MainActivity.class, at(MainActivity.DEVICE)), "Sleep and pain");
		assertTrue(shown(content).contains("<h2>Sleep and pain</h2>"));
	}

	@Test
	public void deletedSavedPageLeavesListAtOnce() throws Exception {
		savePage();
		MainActivity main = start(MainActivity.class, at(MainActivity.DEVICE));
		loaded(main);
		ListView list = (ListView) main.findViewById(R.id.listView1);
		list.performItemClick(null, 0, 0);
		// The pending start-for-result is peeked, not taken, so its intent is still at hand when
		// the result is delivered later.
		ShadowActivity.IntentForResult opened = shadowOf(main).peekNextStartedActivityForResult();
		ContentScreen content = follow(main, ContentScreen.class);
		shown(content);
		assertTrue(clickMenu(content, 0));
		assertEquals(content.getString(R.string.delete_message), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(content.isFinishing());
		// The result is handed back to the list by hand. The list must then be empty without a
		// reload, and a fresh device list must be empty too.
		shadowOf(main).receiveResult(opened.intent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		assertEquals(0, titles(main).size());
		assertEquals(0, loaded(start(MainActivity.class, at(MainActivity.DEVICE))).size());
	}

	@Test
	public void videoPdfAndAudioOpenDownloadAndPlay() throws Exception {
		// Mounted external storage lets downloads land under the external cache's cDownloads
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final ContentScreen content = start(ContentScreen.class, page(3, MainActivity.WEB, "2024-03-21 11:45:00"));
		shown(content);
		content.findViewById(R.id.youtubeButton).performClick();
		Intent video = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The video button opens an ACTION_VIEW for the page's video link.
		assertEquals("https://video.example/watch?v=stretch", video.getDataString());

		File audio = new File(content.getExternalCacheDir(), "cDownloads/relaxation.wav");
		// Registering media info lets the shadow player prepare this path. MediaInfo(500, 0) means
		// a 500 ms track with no preparation delay, so the one-second idle below plays it to the
		// end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		final ImageButton play = (ImageButton) content.findViewById(R.id.playButton);
		assertEquals(View.VISIBLE, content.findViewById(R.id.buttons).getVisibility());
		// With no local file, the first press asks to download it. Confirming downloads the track
		// and starts playback, which turns the icon to pause.
		play.performClick();
		assertEquals(content.getString(R.string.mp3_download_confirm), shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_media_pause);
		assertEquals(4044, audio.length());
		// A second press while playing pauses playback and restores the play icon.
		play.performClick();
		assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		// Played on to its end, the track gives the button back and later downloads still run.
		play.performClick();
		shadowOf(content.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());

		content.findViewById(R.id.pdfButton).performClick();
		// Confirming the PDF download ends with a view intent typed application/pdf, pointing at
		// the file in cDownloads.
		press(DialogInterface.BUTTON_POSITIVE);
		final Intent[] pdf = new Intent[1];
		waitUntil(() -> (pdf[0] = shadowOf(content).getNextStartedActivity()) != null);
		assertEquals("application/pdf", pdf[0].getType());
		File leaflet = new File(pdf[0].getData().getPath());
		assertEquals(new File(content.getExternalCacheDir(), "cDownloads/leaflet.pdf"), leaflet);
		assertEquals(586, leaflet.length());
	}

	/**
	 * Clicks the PDF button, confirms and waits for the download-error dialog, then checks that no
	 * screen was started.
	 */
	private void downloadFails(final ContentScreen content) throws Exception {
		content.findViewById(R.id.pdfButton).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		final String error = content.getString(R.string.file_download_error);
		waitUntil(() -> error.equals(shadowOf(dialog()).getMessage().toString()));
		assertNull(shadowOf(content).getNextStartedActivity());
	}

	@Test
	public void failedDownloadOrAudioShowsMessageAndOpensNothing() throws Exception {
		// Read-only storage makes the first PDF download fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		ContentScreen content = start(ContentScreen.class, page(3, MainActivity.WEB, "2024-03-21 11:45:00"));
		shown(content);
		downloadFails(content);

		// A saved page whose PDF the server does not have.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject saved = new JSONObject(new WebRequests(app()).readPage(3)).put("link_pdf", server() + "files/missing.pdf");
		// The edited page is saved to the device and opened from there with no last_modified, so
		// its PDF link is the missing one.
		new JSONAccess(new WebRequests(app())).saveJSONPage(saved, 3, app().getFilesDir());
		content = start(ContentScreen.class, page(3, MainActivity.DEVICE, null));
		shown(content);
		downloadFails(content);
		// A failed download must leave no file behind.
		assertFalse(new File(content.getExternalCacheDir(), "cDownloads/missing.pdf").exists());

		File audio = new File(content.getExternalCacheDir(), "cDownloads/relaxation.wav");
		// The one-byte file is already there, so play skips the download dialog. The player is set
		// to throw on that file, which must show the load-problem message and leave the play icon.
		Files.write(audio.toPath(), new byte[] { 1 });
		ShadowMediaPlayer.addException(DataSource.toDataSource(audio.getAbsolutePath()), new IOException("corrupt"));
		ImageButton play = (ImageButton) content.findViewById(R.id.playButton);
		play.performClick();
		assertEquals(content.getString(R.string.mp3_load_problem), shadowOf(dialog()).getMessage().toString());
		assertEquals(R.drawable.ic_media_play, shadowOf(play.getDrawable()).getCreatedFromResId());
	}
}
