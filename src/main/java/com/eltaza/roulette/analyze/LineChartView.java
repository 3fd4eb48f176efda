/*
 * Plots the points as white dots of radius 5 density-scaled pixels joined by straight lines in
 * array order, on top of the axes and grid from drawBorder; the data colors are not used.
 */
package com.eltaza.roulette.analyze;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public class LineChartView extends GraphView {
	protected float mDataWidth;

	public LineChartView(Context context) {
		super(context);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDataWidth = 5*metrics.density;		// default 5 * density
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBorder(canvas);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);

		// データ座標を画面座標に変換
		PointF p = coordinateTransform(mData[0].p);
		// 最初のポイントを描画
		canvas.drawOval(
				new RectF(p.x - mDataWidth, p.y - mDataWidth, 
						p.x + mDataWidth, p.y + mDataWidth), 
						paint);
		// 線グラフをプロット
		PointF prev = p;
		for (int i=1 ; i<mData.length ; i++) {
			p = coordinateTransform(mData[i].p);
			canvas.drawOval(
					new RectF(p.x - mDataWidth, p.y - mDataWidth, 
							p.x + mDataWidth, p.y + mDataWidth), 
							paint);
			canvas.drawLine(prev.x, prev.y, p.x, p.y, paint);
			prev = p;
		}
	}
}
