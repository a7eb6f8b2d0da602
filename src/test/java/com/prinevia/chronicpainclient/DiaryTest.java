/*
 * Robolectric tests of the diary, driving the calendar, the day list, the entry form, the record
 * view, editing, deleting and View all's sort choices. Records are seeded through
 * AppTest.addRecord and read back from PainDiaryDatabase. Because each screen loads on a
 * background AsyncTask, every check first waits, through waitUntil, for an adapter or text to
 * change. Screens are chained the way the app starts them: follow takes the intent the previous
 * screen asked for and starts it.
 */
package com.prinevia.chronicpainclient;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinevia.sqlite.PainDiaryDatabase;
import com.prinevia.sqlite.PainRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DiaryTest extends AppTest {

	private static final Calendar NOW = Calendar.getInstance();
	/**
	 * Built in the same unpadded d/m/yyyy form the app stores, so seeded records match the app's
	 * own date strings.
	 */
	private static final String TODAY = NOW.get(Calendar.DAY_OF_MONTH) + "/" + (NOW.get(Calendar.MONTH) + 1) + "/" + NOW.get(Calendar.YEAR);

	private Intent today() {
		// Splits TODAY back into the three string extras DiaryEntries and the entry form read.
		String[] parts = TODAY.split("/");
		return new Intent().putExtra("day", parts[0]).putExtra("month", parts[1]).putExtra("year", parts[2]);
	}

	private List<PainRecord> stored() {
		PainDiaryDatabase db = new PainDiaryDatabase(app());
		db.open();
		List<PainRecord> all = db.getAllRecords();
		db.close();
		return all;
	}

	private String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows the given number of rows, then returns its adapter. */
	private Adapter rows(Activity screen, int listId, final int count) throws Exception {
		final ListView list = (ListView) screen.findViewById(listId);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list.getAdapter();
	}

	private int background(View view) {
		// Gives the drawable resource the view's background was created from, so colours are
		// compared by resource id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void calendarColoursDaysAndOpensPastOnes() throws Exception {
		// The first day of last month, the month whose calendar the test inspects.
		Calendar previous = Calendar.getInstance();
		previous.set(Calendar.DAY_OF_MONTH, 1);
		previous.add(Calendar.MONTH, -1);
		String month = (previous.get(Calendar.MONTH) + 1) + "/" + previous.get(Calendar.YEAR);
		addRecord("1/" + month, "09:00", 9, "Back", "Sharp", "No change");
		// Day 1 holds scores 9 and 2. The calendar keeps the highest, 9, so the test expects red.
		addRecord("1/" + month, "10:00", 2, "Back", "Sharp", "No change");
		addRecord("2/" + month, "10:00", 5, "Back", "Sharp", "No change");
		addRecord("3/" + month, "10:00", 3, "Back", "Sharp", "No change");

		DiaryActivity diary = start(DiaryActivity.class, new Intent());
		final GridView grid = (GridView) diary.findViewById(R.id.calendar_grid);
		assertEquals(DiaryActivity.getMonth(NOW.get(Calendar.MONTH)) + " " + NOW.get(Calendar.YEAR), text(diary, R.id.month_title));
		waitUntil(() -> grid.getAdapter() != null);
		final Adapter shown = grid.getAdapter();
		diary.findViewById(R.id.previous_month).performClick();
		// Each load installs a new adapter, so a change of adapter identity marks the reload as
		// finished.
		waitUntil(() -> grid.getAdapter() != shown);
		assertEquals(DiaryActivity.getMonth(previous.get(Calendar.MONTH)) + " " + previous.get(Calendar.YEAR), text(diary, R.id.month_title));

		// For example, if the 1st falls on a Wednesday, DAY_OF_WEEK is 4 and there are 3 blank
		// cells before it.
		int blanks = previous.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		assertEquals(blanks + previous.getActualMaximum(Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
		// When the 1st is a Sunday there are no blank cells to check.
		if (blanks > 0)
			assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).getVisibility());
		View first = grid.getAdapter().getView(blanks, null, grid);
		assertEquals("1", ((TextView) first).getText().toString());
		assertEquals(R.drawable.button_red, background(first));
		assertEquals(R.drawable.button_orange, background(grid.getAdapter().getView(blanks + 1, null, grid)));
		assertEquals(R.drawable.button_green, background(grid.getAdapter().getView(blanks + 2, null, grid)));
		// Clicking a past day with records must open DiaryEntries with that day's date as unpadded
		// strings.
		first.performClick();
		Intent entries = shadowOf(diary).getNextStartedActivity();
		assertEquals(DiaryEntries.class.getName(), entries.getComponent().getClassName());
		assertEquals(asList("1", "" + (previous.get(Calendar.MONTH) + 1), "" + previous.get(Calendar.YEAR)),
				asList(entries.getStringExtra("day"), entries.getStringExtra("month"), entries.getStringExtra("year")));

		final Adapter before = grid.getAdapter();
		diary.findViewById(R.id.next_month).performClick();
		diary.findViewById(R.id.next_month).performClick();
		// Two clicks load two months, so the wait also checks the title. This skips the
		// intermediate load. The % 12 wraps from December (11) to January (0).
		waitUntil(() -> grid.getAdapter() != before && text(diary, R.id.month_title).startsWith(DiaryActivity.getMonth((NOW.get(Calendar.MONTH) + 1) % 12)));
		View future = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
		// The last day of next month lies in the future, so it is expected to look disabled and to
		// start nothing when clicked.
		assertEquals(R.drawable.button_disabled, background(future));
		future.performClick();
		assertNull(shadowOf(diary).getNextStartedActivity());
	}

	@Test
	public void addedEntryIsStoredAndListedForItsDay() throws Exception {
		DiaryEntries entries = start(DiaryEntries.class, today());
		// clickMenu inflates the screen's own menu, so this also checks that the add item is
		// visible.
		assertTrue(clickMenu(entries, R.id.add_entry_menu));
		AddNewEntry form = follow(entries, AddNewEntry.class);
		assertEquals(TODAY, text(form, R.id.date_text));
		((Spinner) form.findViewById(R.id.where_is_pain_spinner)).setSelection(4);
		((Spinner) form.findViewById(R.id.type_of_pain_spinner)).setSelection(3);
		((SeekBar) form.findViewById(R.id.pain_slider)).setProgress(73);
		// The test expects slider progress 73 to read as score 7.
		assertEquals("7", text(form, R.id.pain_score_number));
		((EditText) form.findViewById(R.id.notes_text)).setText("After gardening");
		form.findViewById(R.id.submitButton).performClick();
		waitUntil(() -> form.isFinishing());

		// The test takes the first stored record as the one the form just saved.
		PainRecord saved = stored().get(0);
		assertEquals(TODAY, saved.getDate());
		assertTrue(saved.getTime().matches("\\d\\d:\\d\\d"));
		assertEquals(7, saved.getPainScore());
		assertEquals(asList("Back", "Sharp", "After gardening"), asList(saved.getPainLocation(), saved.getTypeOfPain(), saved.getNotes()));
		// A freshly started day list must find the new record and show its location in the row
		// summary.
		RecordSummary row = (RecordSummary) rows(start(DiaryEntries.class, today()), R.id.entriesList, 1).getItem(0);
		assertEquals("Back", row.location);
	}

	@Test
	public void recordShowsEveryFieldAndSeverity() throws Exception {
		addRecord(TODAY, "08:30", 8, "Neck", "Aching", "No change");
		DiaryEntries entries = start(DiaryEntries.class, today());
		rows(entries, R.id.entriesList, 1);
		((ListView) entries.findViewById(R.id.entriesList)).performItemClick(null, 0, 0);
		ViewRecordActivity view = follow(entries, ViewRecordActivity.class);
		waitUntil(() -> text(view, R.id.date_text).length() > 0);
		// The order of these ids matches the expected list below. Frequency, activity, symptoms,
		// better, worse and notes come from addRecord's fixed values.
		int[] ids = { R.id.date_text, R.id.time_text, R.id.pain_score_number, R.id.where_is_pain_text, R.id.type_of_pain_text,
				R.id.frequency_of_pain_text, R.id.changes_text, R.id.what_were_you_doing_text, R.id.other_symptoms_text,
				R.id.what_made_it_better_text, R.id.what_made_it_worse_text, R.id.notes_text, R.id.severity_button };
		List<String> shown = new ArrayList<String>();
		for (int id : ids)
			shown.add(text(view, id));
		assertEquals(asList(TODAY, "08:30", "8", "Neck", "Aching", "Constant", "No change", "Walking", "Tired", "Rest", "Stairs",
				"Notes", "Severe"), shown);
		assertEquals(R.drawable.button_red, background(view.findViewById(R.id.severity_button)));
	}

	@Test
	public void editFillsFormAndReplacesRecord() throws Exception {
		PainRecord old = addRecord(TODAY, "08:30", 2, "Neck", "Aching", "No change");
		Intent opened = today().putExtra("id", old.getId());
		ViewRecordActivity view = start(ViewRecordActivity.class, opened);
		waitUntil(() -> text(view, R.id.date_text).length() > 0);
		assertTrue(clickMenu(view, R.id.edit_entry_menu));
		EditRecord edit = follow(view, EditRecord.class);
		// The form fills asynchronously, so the wait is on the stored notes "Notes" appearing.
		waitUntil(() -> text(edit, R.id.notes_text).equals("Notes"));
		assertEquals(asList("2", "08:30", "Neck"), asList(text(edit, R.id.pain_score_number), text(edit, R.id.time_text),
				((Spinner) edit.findViewById(R.id.where_is_pain_spinner)).getSelectedItem().toString()));
		((EditText) edit.findViewById(R.id.notes_text)).setText("Changed");
		edit.findViewById(R.id.submitButton).performClick();
		waitUntil(() -> edit.isFinishing());
		List<PainRecord> all = stored();
		// Submitting an edit must replace the record, not add one. The count stays at 1 and the
		// untouched time and location survive.
		assertEquals(1, all.size());
		assertEquals(asList("Changed", "08:30", "Neck"), asList(all.get(0).getNotes(), all.get(0).getTime(), all.get(0).getPainLocation()));
	}

	@Test
	public void deletedRecordLeavesDayAndViewAll() throws Exception {
		addRecord(TODAY, "08:00", 4, "Neck", "Aching", "No change");
		// A record dated before today, so in date-time order it comes first and today's record is
		// at position 1.
		addRecord("1/1/2020", "08:00", 6, "Back", "Aching", "No change");
		ActivityController<ViewAllActivity> all = Robolectric.buildActivity(ViewAllActivity.class).setup();
		ListView list = (ListView) all.get().findViewById(R.id.recordsListAll);
		rows(all.get(), R.id.recordsListAll, 2);
		list.performItemClick(null, 1, 1);
		ViewRecordActivity view = follow(all.get(), ViewRecordActivity.class);
		waitUntil(() -> text(view, R.id.date_text).equals(TODAY));
		assertTrue(clickMenu(view, R.id.delete_entry_menu));
		// Deleting asks for confirmation. The positive button carries it out.
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil(() -> view.isFinishing());

		assertEquals(1, stored().size());
		rows(start(DiaryEntries.class, today()), R.id.entriesList, 0);
		// The list screen stays open throughout. Cycling it through stop and resume is what the
		// test expects to make it show only the remaining record.
		all.pause().stop().restart().start().resume();
		assertEquals("1/1/2020", ((RecordSummary) rows(all.get(), R.id.recordsListAll, 1).getItem(0)).date);
		list.performItemClick(null, 0, 0);
		// The remaining row must still open a record screen after the list has changed under it.
		assertEquals(ViewRecordActivity.class.getName(), shadowOf(all.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void viewAllOrdersByDateTimeAndEachSortChoice() throws Exception {
		addRecord("31/1/2025", "10:00", 5, "Neck", "Sharp", "No change");
		addRecord("2/2/2025", "09:00", 9, "Back", "Aching", "Physiotherapy");
		addRecord("2/2/2025", "08:00", 1, "Legs", "Burning", "Changed dose");
		addRecord("15/12/2024", "23:00", 7, "Arms", "Throbbing", "New medication");
		// The sort menu opens before the first load has finished.
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is collected into held instead of running, so the sort menu is used while
		// the first load is still pending.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ViewAllActivity all = start(ViewAllActivity.class, new Intent());
		assertTrue(clickMenu(all, R.id.sort_records_menu));
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Runs the held first load only after the normal executor is back, so any task it starts
		// runs normally.
		held.get(0).run();
		final ListView list = (ListView) all.findViewById(R.id.recordsListAll);
		rows(all, R.id.recordsListAll, 4);
		// The seeded data makes each choice give a distinct order: choice 0 by date and time,
		// choice 1 by score descending (9, 7, 5, 1), choice 2 by score ascending, then location,
		// type of pain and changes, each alphabetically.
		String[] expected = { "23:00 10:00 08:00 09:00", "09:00 23:00 10:00 08:00", "08:00 10:00 23:00 09:00",
				"23:00 09:00 08:00 10:00", "09:00 08:00 10:00 23:00", "08:00 23:00 10:00 09:00" };
		// The choices are tried last to first, ending on choice 0.
		for (int choice = expected.length - 1; choice >= 0; choice--) {
			assertTrue(clickMenu(all, R.id.sort_records_menu));
			shadowOf(dialog()).clickOnItem(choice);
			// Lets the dialog's click and the re-sort run before the rows are read.
			shadowOf(all.getMainLooper()).idle();
			StringBuilder times = new StringBuilder();
			for (int k = 0; k < list.getAdapter().getCount(); k++)
				times.append(k > 0 ? " " : "").append(((RecordSummary) list.getAdapter().getItem(k)).time);
			assertEquals(ViewAllActivity.sortOptions[choice], expected[choice], times.toString());
		}
	}
}
