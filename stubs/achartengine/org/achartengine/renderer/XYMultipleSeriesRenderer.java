// Stand-in for the achartengine charting library: how a whole chart is drawn. Setters that only
// style axes, labels, legend, zoom and pan are kept for the caller and have no effect here.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private double yMin = 0;
	private double yMax = 10;
	private int backgroundColor = Color.TRANSPARENT;
	private boolean applyBackground = false;
	private float pointSize = 3;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public double getYAxisMin() {
		return yMin;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public double getYAxisMax() {
		return yMax;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackground = apply;
	}

	/** The background colour when it is applied, else transparent. */
	public int getBackgroundColor() {
		return applyBackground ? backgroundColor : Color.TRANSPARENT;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	public void setLabelsColor(int color) {
	}

	public void setMarginsColor(int color) {
	}

	public void setXLabelsColor(int color) {
	}

	public void setYLabelsColor(int scale, int color) {
	}

	public void setGridColor(int color) {
	}

	public void setAxesColor(int color) {
	}

	public void setLegendTextSize(float size) {
	}

	public void setLabelsTextSize(float size) {
	}

	public void setShowGridX(boolean show) {
	}

	public void setShowGridY(boolean show) {
	}

	public void setFitLegend(boolean fit) {
	}

	public void setYLabelsAlign(Paint.Align align) {
	}
}
