/*
 * Draws one vertical bar per data point, reaching from the point's transformed y down to the
 * bottom of the graph area, with its caption centered below the bar; the bar half-width starts at
 * 15 density-scaled pixels.
 */
package com.eltaza.roulette.analyze;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.DisplayMetrics;

public class BarChartView extends GraphView {
	protected float mDataWidth;

	public BarChartView(Context context) {
		super(context);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDataWidth = 15*metrics.density;		// default 15 * density
	}

	@Override
	public void setData(GraphData[] data) {
		super.setData(data);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Caps the half-width at half the plot width per point: 370 px over 37 points gives 5 px,
		// so bars are about as wide as their spacing. The value only ever shrinks and needs
		// setData to have run first.
		float dataWidth = (mPlotArea.right-mPlotArea.left)/mData.length/2;
		if (mDataWidth > dataWidth) mDataWidth = dataWidth;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBorder(canvas);

		Paint paint = new Paint();
		paint.setTextSize(mTextSize);
		for (int i=0 ; i<mData.length ; i++) {
			PointF p = coordinateTransform(mData[i].p);
			paint.setColor(mData[i].color);
			canvas.drawRect(p.x-mDataWidth, p.y, p.x+mDataWidth, 
					mGraphArea.bottom, paint);
			canvas.drawText(mData[i].caption, 
					p.x - paint.measureText(mData[i].caption)/2, 
					mGraphArea.bottom + mTextSize, 
					paint);
		}
	}
}
