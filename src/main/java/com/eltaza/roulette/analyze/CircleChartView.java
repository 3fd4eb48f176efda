/*
 * Draws a pie chart in which each point's y, as a share of mTotal, becomes a slice laid clockwise
 * from 12 o'clock inside the largest square that fits the plot area, with a legend of colored
 * squares and captions stacked beside or over it.
 */
package com.eltaza.roulette.analyze;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

public class CircleChartView extends GraphView {

	public CircleChartView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 以下はプロット範囲の幅と高さを入れ替えたもの
		// 縦幅・横幅に合わせてグラフ表示座標を変換
		RectF oval = new RectF();
		PointF captionPosition = new PointF();
		// The square's side equals the shorter plot side. A wide area centers it horizontally and
		// puts the legend to its right; a tall area centers it vertically and starts the legend at
		// the plot's top-left.
		if (mPlotArea.width() > mPlotArea.height()) {
			oval.top    = mPlotArea.top;
			oval.bottom = mPlotArea.bottom;
			oval.left  = mPlotArea.left+mPlotArea.width()/2 - mPlotArea.height()/2;
			oval.right = mPlotArea.left+mPlotArea.width()/2 + mPlotArea.height()/2;
			captionPosition.x = oval.right;
			captionPosition.y = oval.top;
		}
		else {
			oval.left   = mPlotArea.left;
			oval.right  = mPlotArea.right;
			oval.top    = mPlotArea.top+mPlotArea.height()/2 - mPlotArea.width()/2;
			oval.bottom = mPlotArea.top+mPlotArea.height()/2 + mPlotArea.width()/2;
			captionPosition.x = mPlotArea.left;
			captionPosition.y = mPlotArea.top;
		}
		captionPosition.x += mTextSize*3;
		captionPosition.y += mTextSize;

		Paint paint = new Paint();
		paint.setTextSize(mTextSize);

		// In Canvas angles, -90 degrees points straight up and sweeps run clockwise; y values 1
		// and 3 with mTotal 4 give sweeps of 90 and 270 degrees.
		float baseAngle = -90;
		for (int i=0 ; i<mData.length ; i++) {
			float arcAngle = 360 * (mData[i].p.y/mTotal);
			paint.setColor(mData[i].color);
			canvas.drawArc(oval, baseAngle, arcAngle, true, paint);
			baseAngle += arcAngle;

			// The swatch spans from two text sizes to one text size left of the caption, and each
			// legend entry moves down by two text sizes.
			canvas.drawRect(captionPosition.x-mTextSize*2, captionPosition.y-mTextSize,
					captionPosition.x-mTextSize, captionPosition.y, paint);
			canvas.drawText(mData[i].caption, captionPosition.x, captionPosition.y, paint);
			captionPosition.y += mTextSize*2;
		}
	}
}
