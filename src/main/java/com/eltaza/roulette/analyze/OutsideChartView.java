/*
 * Summarises the data by roulette's outside bets. For five groupings it adds each point's y into
 * buckets chosen by the point's x, read as a pocket number, and draws each grouping as one
 * horizontal stacked bar in a fifth of the graph area. Bucket widths are shares of mTotal, so each
 * bar spans the full width when every x is a pocket from 0 to 36. The color grouping reads the
 * static AnalyzeActivity.IS_RED, which is filled only once that activity has been created.
 */
package com.eltaza.roulette.analyze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class OutsideChartView extends GraphView {

	public OutsideChartView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();

		paint.setColor(Color.WHITE);

		// The five groupings share the height equally.
		float barHeight = mGraphArea.height()/5;
		float top       = mGraphArea.top;

		GraphData[] data;
		int i;

		// Color
		data = new GraphData[] {
				new GraphData(0.0f, 0, Color.RED,   "RED"),
				new GraphData(1.0f, 0, Color.BLUE,  "BLACK"),
				new GraphData(2.0f, 0, Color.GREEN, "0"),
		};
		// Zero always goes into its own green bucket, so it never counts towards red, even, low or
		// any dozen or line.
		for (i=0 ; i<mData.length ; i++) {
			int number = (int)mData[i].p.x;
			int index;
			if (number == 0) index = 2;
			else {
				if ( AnalyzeActivity.IS_RED[number] == true) index = 0;
				else index = 1;
			}
			data[index].p.y += mData[i].p.y;
		}
		drawBarChart(canvas, 
				new RectF(mGraphArea.left, top, 
				mGraphArea.right, top+barHeight), data, "Color");
		top += barHeight;

		// Even/Odd
		data = new GraphData[] {
				new GraphData(0.0f, 0, Color.RED,   "EVEN"),
				new GraphData(1.0f, 0, Color.BLUE,  "ODD"),
				new GraphData(2.0f, 0, Color.GREEN, "0"),
		};
		for (i=0 ; i<mData.length ; i++) {
			int number = (int)mData[i].p.x;
			int index;
			if (number == 0) index = 2;
			else {
				// A low bit of zero means even; for example, 14 goes to EVEN and 7 to ODD.
				if ( (number&1) == 0) index = 0;
				else index = 1;
			}
			data[index].p.y += mData[i].p.y;
		}
		drawBarChart(canvas, 
				new RectF(mGraphArea.left, top, 
				mGraphArea.right, top+barHeight), data, "Parity");
		top += barHeight;

		// HighLow
		data = new GraphData[] {
				new GraphData(0.0f, 0, Color.RED,   "HIGH"),
				new GraphData(1.0f, 0, Color.BLUE,  "LOW"),
				new GraphData(2.0f, 0, Color.GREEN, "0"),
		};
		for (i=0 ; i<mData.length ; i++) {
			int number = (int)mData[i].p.x;
			int index;
			if (number == 0) index = 2;
			else {
				// 19 to 36 count as HIGH and 1 to 18 as LOW.
				if (number >= 19) index = 0;
				else index = 1;
			}
			data[index].p.y += mData[i].p.y;
		}
		drawBarChart(canvas, 
				new RectF(mGraphArea.left, top, 
				mGraphArea.right, top+barHeight), data, "High/Low");
		top += barHeight;

		// Dozen
		data = new GraphData[] {
				new GraphData(0.0f, 0, Color.RED,      "first"),
				new GraphData(1.0f, 0, Color.BLUE,    "second"),
				new GraphData(2.0f, 0, Color.MAGENTA,  "third"),
				new GraphData(3.0f, 0, Color.GREEN,    "0"),
		};
		for (i=0 ; i<mData.length ; i++) {
			int number = (int)mData[i].p.x;
			int index;
			// 1 to 12, 13 to 24 and 25 to 36 fill the three dozens in order.
			if (number == 0) index = 3;
			else if (number <= 12) index = 0;
			else if (number <= 24) index = 1;
			else index = 2;
			data[index].p.y += mData[i].p.y;
		}
		drawBarChart(canvas, 
				new RectF(mGraphArea.left, top, 
				mGraphArea.right, top+barHeight), data, "Dozen");
		top += barHeight;

		// Line
		data = new GraphData[] {
				new GraphData(0.0f, 0, Color.RED,      "first"),
				new GraphData(1.0f, 0, Color.BLUE,    "second"),
				new GraphData(2.0f, 0, Color.MAGENTA,  "third"),
				new GraphData(3.0f, 0, Color.GREEN,    "0"),
		};
		for (i=0 ; i<mData.length ; i++) {
			int number = (int)mData[i].p.x;
			int index;
			if (number == 0) index = 3;
			else {
				// Picks the column: 1, 4, ..., 34 give 0; 2, 5, ..., 35 give 1; 3, 6, ..., 36 give
				// 2.
				index = (number-1)%3;
			}
			data[index].p.y += mData[i].p.y;
		}
		drawBarChart(canvas, 
				new RectF(mGraphArea.left, top, 
				mGraphArea.right, top+barHeight), data, "Line");
		top += barHeight;
	}

	/**
	 * Writes the name on the area's first text line, then lays the buckets left to right below it,
	 * each as wide as its share of mTotal with its caption centered; 20 of a total of 100 over 600
	 * px gives 120 px. A bucket with y 0 gets no width, but its caption is still drawn.
	 */
	protected void drawBarChart(Canvas canvas, RectF area, GraphData[] data, String name) {
		Paint paint = new Paint();
		paint.setTextSize(mTextSize);
		paint.setColor(Color.WHITE);
		canvas.drawText(name, area.left, area.top + mTextSize, paint);

		float start = area.left;
		for (int i=0 ; i<data.length ; i++) {
			float width = data[i].p.y/mTotal * area.width();
			paint.setColor(data[i].color);
			canvas.drawRect(start, area.top + mTextSize, start+width, area.bottom, paint);
			float textStart = start + width/2 - paint.measureText(data[i].caption)/2;
			// Captions sit halfway between the name line and the bottom of the area.
			float textY     = (area.top + mTextSize + area.bottom)/2;
			paint.setColor(Color.WHITE);
			canvas.drawText(data[i].caption, textStart, textY, paint);
			start += width;
		}
	}
}
