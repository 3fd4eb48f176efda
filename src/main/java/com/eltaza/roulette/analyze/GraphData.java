/*
 * Holds one chart point as a PointF with its fill color and caption; the shorter constructors
 * leave color 0 and caption null.
 */
package com.eltaza.roulette.analyze;

import android.graphics.PointF;

public class GraphData {
	public PointF p;
	public int color;
	public String caption;

	public GraphData(float x, float y) {
		p = new PointF(x, y);
	}
	public GraphData(float x, float y, int color) {
		p = new PointF(x, y);
		this.color = color;
	}
	public GraphData(float x, float y, int color, String caption) {
		p = new PointF(x, y);
		this.color = color;
		this.caption = caption;
	}
}
