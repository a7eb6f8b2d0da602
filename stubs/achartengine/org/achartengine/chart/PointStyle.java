// Stand-in for the achartengine charting library: the point shapes that PainGraph names.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
