// Stand-in for the achartengine charting library, which no package registry serves: only what
// com.prinevia.graph.PainGraph calls, drawing plain lines.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/**
	 * A view drawing each series of the dataset against time. The format is accepted and unused.
	 */
	public static TimeChartView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, String format) {
		return new TimeChartView(context, dataset, renderer);
	}
}
