/*
 * Draws the data as a sequence of colored discs, one per point, each labelled with its y as a
 * whole number. They follow a snake path from the top-left of the graph area: right along a row,
 * down, left along the next row, down again, and so on. Positions are tracked directly in pixels
 * rather than through coordinateTransform.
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
import android.util.Log;

public class HistoryView extends GraphView {
	protected float mDataWidth;

	public HistoryView(Context context) {
		super(context);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mDataWidth = 10*metrics.density;		// default 10 * density
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);

		PointF p = new PointF();
		p.x = mGraphArea.left;
		p.y = mGraphArea.top;
		int stage = 0;
		// Centers are 2.1 radii apart, which leaves a small gap between discs that are 2 radii
		// wide.
		float dx = mDataWidth*2.1f;
		float dy = mDataWidth*2.1f;
		for (int i=0 ; i<mData.length ; i++) {
			Log.e("history", p.x + "," + p.y);
			paint.setColor(mData[i].color);
			canvas.drawOval(
					new RectF(p.x - mDataWidth, p.y - mDataWidth, 
							p.x + mDataWidth, p.y + mDataWidth), 
							paint);
			int number = (int)mData[i].p.y;
			paint.setColor(Color.WHITE);
			canvas.drawText("" + number, 
					p.x - mTextSize/2, 
					p.y + mTextSize/3, 
					paint);

			// When the next move would pass the area's edge by more than one radius, the path goes
			// down instead, and stage 1 or 3 adds one more step down. Each turn therefore stacks
			// three discs in the edge column, and rows end up two steps apart.
			switch (stage) {
			case 0:	// 右へ
				if (p.x + dx > mGraphArea.right + mDataWidth) {
					p.y += dy;
					stage = 1;
				}
				else p.x += dx;
				break;
			case 1:	// 下へ
				p.y += dy;
				stage = 2;
				break;
			case 2:	// 左へ
				Log.e("history", 
						p.x+"-"+dx+"<"+mPlotArea.left+"-"+mDataWidth);
				if (p.x - dx < mGraphArea.left - mDataWidth) {
					p.y += dy;
					stage = 3;
				}
				else p.x -= dx;
				break;
			case 3:	// 下へ
				p.y += dy;
				stage = 0;
				break;
			}
		}
	}
}
