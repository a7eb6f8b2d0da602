/*
 * Checks the monthly pain graph and the CSV export under Robolectric. Each test first adds diary
 * records, then drives the diary screen's menu to the graph or export screen. It reads the results
 * back from the chart's dataset, the latest toast, the written file or the email intent.
 * openExport is shared by the export tests and returns only once the all-data range is checked.
 */
package com.prinevia.chronicpainclient;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.TimeChartView;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GraphExportTest extends AppTest {

	/**
	 * Formats a date as day/month/year with no zero padding. The month is shifted by one because
	 * Calendar counts months from 0, so 3 March 2025 gives "3/3/2025".
	 */
	private static String date(Calendar c) {
		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
	}

	/** "day=score" for each point of the series. */
	private static List<String> points(TimeSeries series) {
		List<String> points = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < series.getItemCount(); i++) {
			// X values hold milliseconds in a double, so the cast back to long restores the
			// instant. Only its day of the month is kept, which means points from different months
			// on the same day read alike.
			c.setTimeInMillis((long) series.getX(i));
			points.add(c.get(Calendar.DAY_OF_MONTH) + "=" + (int) series.getY(i));
		}
		return points;
	}

	private ExportActivity openExport() throws Exception {
		DiaryActivity diary = start(DiaryActivity.class, new Intent());
		// clickMenu must report true, so a missing menu item fails here rather than later in
		// follow.
		assertTrue(clickMenu(diary, R.id.exportMenuButton));
		final ExportActivity export = follow(diary, ExportActivity.class);
		// Waiting for the all-data radio means the screen has set its default range before a test
		// clicks another one.
		waitUntil(() -> ((RadioButton) export.findViewById(R.id.radio_allData)).isChecked());
		return export;
	}

	@Test
	public void graphPlotsHighestScorePerLocationAndDayOfTheMonth() throws Exception {
		Calendar month = Calendar.getInstance();
		// Day 3 is fixed before stepping back, so the later date(month) call lands on the 3rd two
		// months ago, a day every month has.
		month.set(Calendar.DAY_OF_MONTH, 3);
		month.add(Calendar.MONTH, -1);
		// m is the "/month/year" suffix of last month, used to build records on its 3rd and 5th.
		String m = "/" + (month.get(Calendar.MONTH) + 1) + "/" + month.get(Calendar.YEAR);
		// On the 3rd, Back scores 4 and 8; on the 5th, Back scores 6 and Neck 2. Keeping the
		// highest score per location and day gives Back 3=8, 5=6 and Neck 5=2.
		addRecord("3" + m, "08:00", 4, "Back", "Sharp", "No change");
		addRecord("3" + m, "12:00", 8, "Back", "Sharp", "No change");
		addRecord("5" + m, "09:00", 6, "Back", "Sharp", "No change");
		addRecord("5" + m, "10:00", 2, "Neck", "Sharp", "No change");
		// The score-10 record two months back must not be plotted. The calendar then steps forward
		// again so month names last month for the title check.
		month.add(Calendar.MONTH, -1);
		addRecord(date(month), "10:00", 10, "Back", "Sharp", "No change");
		month.add(Calendar.MONTH, 1);

		DiaryActivity diary = start(DiaryActivity.class, new Intent());
		// The graph is opened from last month because that is where the records are.
		diary.findViewById(R.id.previous_month).performClick();
		assertTrue(clickMenu(diary, R.id.graphMenuButton));
		GraphActivity graph = follow(diary, GraphActivity.class);
		assertEquals("Pain scores for " + DiaryActivity.getMonth(month.get(Calendar.MONTH)),
				((TextView) graph.findViewById(R.id.graph_title)).getText().toString());
		final LinearLayout chart = (LinearLayout) graph.findViewById(R.id.chart);
		// The chart view is added once loading finishes, hence the wait for exactly one child.
		waitUntil(() -> chart.getChildCount() == 1);
		XYMultipleSeriesDataset data = ((TimeChartView) chart.getChildAt(0)).getDataset();
		// The first series is PainGraph's blank one that starts the axis on the 1st.
		assertEquals(3, data.getSeriesCount());
		assertEquals(asList("Back", "Neck"), asList(data.getSeriesAt(1).getTitle(), data.getSeriesAt(2).getTitle()));
		assertEquals(asList("3=8", "5=6"), points(data.getSeriesAt(1)));
		assertEquals(asList("5=2"), points(data.getSeriesAt(2)));
	}

	@Test
	public void exportWritesRecordsOfTheChosenRangeToDownloads() throws Exception {
		// Each record's age is in days before today, and its time is the age mod 24 hours. The
		// time column therefore shows which ages were exported; for example, age 20 gives "20:00".
		int[] ages = { 0, 5, 10, 20, 60, 300 };
		List<String> thisMonth = new ArrayList<String>();
		for (int age : ages) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_YEAR, -age);
			addRecord(date(day), String.format("%02d:00", age % 24), 5, "Back", "Sharp", "No change");
			// Only the month number is compared, so age < 32 keeps out an old day that shares it
			// from an earlier year.
			if (day.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) && age < 32)
				thisMonth.add(String.format("%02d:00", age % 24));
		}
		ExportActivity export = openExport();
		int[] radios = { R.id.radio_allData, R.id.radio_6months, R.id.radio_thisMonth, R.id.radio_30days, R.id.radio_2weeks, R.id.radio_7days };
		// Counts line up with radios. Since the expected times are the first kept[r] ages in
		// ascending order, the CSV must list the newest record first. Thirty days keeps ages 0, 5,
		// 10 and 20, giving 4; seven days keeps 0 and 5, giving 2.
		int[] kept = { 6, 5, thisMonth.size(), 4, 3, 2 };
		for (int r = 0; r < radios.length; r++) {
			export.findViewById(radios[r]).performClick();
			// Each click must leave exactly one radio checked.
			for (int other : radios)
				assertEquals(other == radios[r], ((RadioButton) export.findViewById(other)).isChecked());
			export.findViewById(R.id.button_exportPhone).performClick();
			String toast = ShadowToast.getTextOfLatestToast();
			assertTrue(toast.startsWith("Data exported to \n"));
			// The toast carries the file's path after its first newline.
			File csv = new File(toast.substring(toast.indexOf('\n') + 1));
			assertEquals(Environment.DIRECTORY_DOWNLOADS, csv.getParentFile().getName());
			List<String> lines = Files.readAllLines(csv.toPath());
			assertEquals("Date,Time,Pain score,Location,Type,Frequency,Activity,Other symptoms,Changes,Better,Worse,Notes", lines.get(0));
			List<String> times = new ArrayList<String>();
			for (String line : lines.subList(1, lines.size()))
				times.add(line.split(",")[1]);
			List<String> expected = new ArrayList<String>();
			// When r == 2 this loop adds nothing, and thisMonth is compared instead, since that
			// count depends on today's date.
			for (int a = 0; a < kept[r] && r != 2; a++)
				expected.add(String.format("%02d:00", ages[a] % 24));
			assertEquals(r == 2 ? thisMonth : expected, times);
		}
	}

	@Test
	public void csvQuotesFieldsAndEmailAttachesIt() throws Exception {
		// The location contains a comma, so the CSV line must quote that field.
		addRecord("4/7/2025", "08:15", 3, "Back, lower", "Sharp", "No change");
		ExportActivity export = openExport();
		export.findViewById(R.id.button_exportEmail).performClick();
		// The email button starts a chooser that wraps an ACTION_SEND intent carrying the CSV as
		// its stream.
		Intent chooser = shadowOf(export).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(asList(Intent.ACTION_SEND, "message/rfc822"), asList(send.getAction(), send.getType()));
		File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		List<String> lines = Files.readAllLines(csv.toPath());
		// Only the field holding a comma is quoted; every other field is written bare.
		assertEquals("4/7/2025,08:15,3,\"Back, lower\",Sharp,Constant,Walking,Tired,No change,Rest,Stairs,Notes", lines.get(1));
		// The file holds the header plus the one record.
		assertEquals(2, lines.size());
	}
}
