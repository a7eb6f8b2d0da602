package com.prinevia.graph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.prinevia.sqlite.PainRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 
 * This class is intended to manage the drawing of a pain graph.
 *
 */
public class PainGraph {
	private int previousColour = -1;
	private int previousPointStyle = -1;
	// This calendar is used to obtain records for the month of month/year.
	private Calendar cal = Calendar.getInstance();
	private PainRecord[][] records;
	
	/**
	 * @param painRecords - The list of PainRecord objects that are going to appear in the graph.
	 * @param month - The month from which to retrieve PainRecords.
	 * @param year - The year from which to retrieve PainRecords.
	 * 
	 * Generates a new PainGraph object using painRecords, month and year. The graph
	 * object can then be retrieved from the getView function.
	 */
	public PainGraph(List<PainRecord> painRecords, int month, int year) {
		// Set calendar to month and year, from the 1st so that no day rolls into the next month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		
		// Populate two dimensional array of records.
		populateRecordsArray(painRecords);
	}
	
	/**
	 * @return - Returns a String[] of locations. The order of locations is
	 * the order in which they were first encountered.
	 */
	private String[] getPainLocations() {
		ArrayList<String> locations = new ArrayList<String>();
		for (int i = 0; i < records.length; i++) {
			for(int j = 0; j < records[i].length; j++) {
				String l = records[i][j].getPainLocation();
				if(l != null && l.length() > 0 &&
						!locations.contains(l)) {
					locations.add(l);
				}				
			}
		}
		return locations.toArray(new String[0]);		
	}
	
	/**
	 * @return An array of Dates, ordered from first day of month to last.
	 */
	private Date[] getDaysXValues() {		
		Date[] result = new Date[cal.getActualMaximum(Calendar.DAY_OF_MONTH)];		
		for (int i = 0; i < result.length; i++) {
			// Set calendar to day i+1
			// e.g. i=0 so day 1 is set.
			cal.set(Calendar.DAY_OF_MONTH, i+1);
			result[i] = cal.getTime();
		}
		return result;		
	}
	
	/**
	 * @param recs - The raw data source that this PainGraph populates its records with.
	 * 
	 * Given a List of PainRecord objects, this function populates the 
	 * two dimensional array called records with data. Each row in records
	 * corresponds to a day of the month. The ith row (starting with row 0)
	 * corresponds to day number i+1 of the month.
	 * 	
	 */
	private void populateRecordsArray(List<PainRecord> recs) {
		// Cycle through month.
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		records = new PainRecord[days][];
		for (int i = 0; i < days; i++){
			// Collect the records for this day.
			ArrayList<PainRecord> rs = new ArrayList<PainRecord>(); 
			for (PainRecord r: recs){
				String date = r.getDate();
				String[] tokens = date.split("/");
				// Get day of month from date (date given in day/month/year order).
				int d = Integer.parseInt(tokens[0]);
				// Found match.
				if (d == i+1) {
					rs.add(r);
				}
			}			
			// Put results of search into row i.
			records[i] = rs.toArray(new PainRecord[0]);
		}
	}
	
	/**
	 * @precondition This object's Calendar object must have been previously set
	 * up with the appropriate month and year values.
	 * @param location - The location for which to retrieve pain scores.
	 * @return - An array of doubles with one element for each day of the month
	 * set for this object's calendar. The value of each element is the pain score
	 * or -1 for no pain score on that day.
	 */
	private double[] getPainScores(String location) {
		double[] result = new double[cal.getActualMaximum(Calendar.DAY_OF_MONTH)];
		String s = "";
		// Iterate through each day of the month, analysing 
		// the relevant section of the records array.
		for (int m = 0; m < result.length; m++){			
			boolean foundScore = false;
			double pain = 0;
			// Look for any records with painLocation == location
			// and keep the highest score among them.
			for (int j = 0; j < records[m].length; j++) {
				String painLoc = records[m][j].getPainLocation();	
				Log.d("record[" + m +"][" + j + "]", records[m][j].getDate());
				if (location.equalsIgnoreCase(painLoc)) {		
					foundScore = true;
					pain = Math.max(pain,records[m][j].getPainScore());					
				}
			}
			// Set the result for this date to the highest pain score recorded.
			if (!foundScore) pain = -1;
			result[m] = pain;
			s += result[m] + ",";
		}
		Log.d("Pain scores", s);
		return result;
	}
	
	// This function returns the next colour from a set list.
	// It modifies the previousColour variable so new colours are available each time.
	private int nextColour() {
		previousColour++;
		if(previousColour > 7) previousColour = 0;
		int newColor = Color.BLUE;
		switch (previousColour) {
		case 0:
			// Dark Blue
			newColor = Color.argb(255, 9, 40, 105);
			break;
		case 1:
			// Lime Green
			newColor = Color.argb(255, 103, 191, 41);
			break;
		case 2:
			// Orange Yellow
			newColor = Color.argb(255, 238, 156, 0);
			break;
		case 3:
			// Hot Pink
			newColor = Color.argb(255, 184, 0, 104);
			break;			
		case 4:
			// Sky Blue
			newColor = Color.argb(255, 3, 145, 191);
			break;
		case 5:
			// Purple-Pink
			newColor = Color.argb(255, 107, 7, 123);
			break;
		case 6:
			// Sea Green
			newColor = Color.argb(255, 0, 161, 95);
			break;
		case 7:
			// Red
			newColor = Color.argb(255, 255, 0, 0);
			break;
		}
		String colour = Color.red(newColor) + ", " + Color.blue(newColor) + ", " + Color.green(newColor);
		Log.d("COLOUR", colour);
		return newColor;
	}
	
	// Advances the point style counter; every series is drawn with circles.
	private PointStyle nextPointStyle () {
		previousPointStyle++;
		if (previousPointStyle > 4) previousPointStyle = 0;
		return PointStyle.CIRCLE;
	}
	
	/**
	 * @param context - The context to use when generating the graph. Usually this is the current Activity.
	 * @return - A View object containing the line graph.
	 */
	public View getView(Context context) {
		// Find the names of the pain locations.
		String[] titles = getPainLocations();
		// Set up new XY series dataset and renderer
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();		
		// Disable zooming.
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setZoomEnabled(false, false);
		// Set y axis limits. These are limits for possible input values.
		mRenderer.setYAxisMax(10);
		mRenderer.setYAxisMin(0);
		// Use the first day of the set month.
		cal.set(Calendar.DAY_OF_MONTH, 1);

		Date min = cal.getTime();

		// Set colour of axes.
		mRenderer.setLabelsColor(Color.BLACK);		
		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setMarginsColor(Color.WHITE);
		mRenderer.setBackgroundColor(Color.WHITE);
		mRenderer.setXLabelsColor(Color.BLACK);
		mRenderer.setYLabelsColor(0, Color.BLACK);		
		mRenderer.setGridColor(Color.LTGRAY);
		mRenderer.setAxesColor(Color.BLACK);
		
		// Set defaults such as text size.
		mRenderer.setPointSize(4);
		mRenderer.setLegendTextSize(15);
		mRenderer.setLabelsTextSize(15);
		mRenderer.setShowGridX(true);
		mRenderer.setShowGridY(true);
		mRenderer.setFitLegend(true);
		mRenderer.setPanEnabled(false,false);	
		mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		
		// Set up a blank series so that the first day of the month appears on the left
		// even if it has no data.
		TimeSeries blank = new TimeSeries("");
		XYSeriesRenderer blankR = new XYSeriesRenderer();
		blank.add(min, 0);
		blankR.setLineWidth(0);
		blankR.setColor(Color.WHITE);
		
		dataset.addSeries(blank);
		mRenderer.addSeriesRenderer(blankR);
		
		// Cycle through the pain locations.
		for (int i = 0; i < titles.length; i++) {
			Log.d("Setting values for ", titles[i]);
			
			Date[] xdata = getDaysXValues();				
			double[] ydata = getPainScores(titles[i]);			
			
			TimeSeries series = new TimeSeries(titles[i]);
			XYSeriesRenderer mr = new XYSeriesRenderer();
			mr.setColor(nextColour());
			mr.setPointStyle(nextPointStyle());
			mr.setFillPoints(true);
			mr.setLineWidth(3);
			// Add coordinate data to series.
			for	(int p = 0; p < xdata.length; p++){
				// Find coordinates and add to graph.
				Date x = xdata[p];
				double y = ydata[p];
				// Check if we have a value for this x coordinate.
				if (y != -1) {
					// Value found for current x coordinate.
					series.add(x,y);
				}
			}			
			// Put series and renderer into dataset and renderer.
			dataset.addSeries(series);			
			mRenderer.addSeriesRenderer(mr);
		}		
		// Create a time chart view and return it.
		View view = ChartFactory.getTimeChartView(context, dataset, mRenderer, "dd");
		return view;
	}
}
