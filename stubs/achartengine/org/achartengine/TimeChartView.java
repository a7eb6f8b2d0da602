// Stand-in for the achartengine charting library: the view that its time chart returns.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws each series as a line through its points in its renderer's colour: dates across, from
 * the earliest to the latest point, and the renderer's Y min to max up.
 */
public class TimeChartView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		setMinimumHeight(300);
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(renderer.getBackgroundColor());
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				minX = Math.min(minX, series.getX(i));
				maxX = Math.max(maxX, series.getX(i));
			}
		}
		double spanX = maxX > minX ? maxX - minX : 1;
		double spanY = renderer.getYAxisMax() - renderer.getYAxisMin();
		float w = getWidth(), h = getHeight();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			paint.setStrokeWidth(renderer.getSeriesRendererAt(s).getLineWidth());
			float lastX = 0, lastY = 0;
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = (float) ((series.getX(i) - minX) / spanX * w);
				float y = (float) (h - (series.getY(i) - renderer.getYAxisMin()) / spanY * h);
				canvas.drawCircle(x, y, renderer.getPointSize(), paint);
				if (i > 0)
					canvas.drawLine(lastX, lastY, x, y, paint);
				lastX = x;
				lastY = y;
			}
		}
	}
}
