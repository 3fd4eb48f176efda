/*
 * Base view for the charts. setData scans the points for the x and y minimum and maximum, the sum
 * of y and the widest y label, and onSizeChanged turns these into nested rectangles and a scale,
 * so setData must be called before the first size change. coordinateTransform maps data values
 * into the plot area with y growing upward, and drawBorder adds axes and five labelled grid lines.
 * Subclasses draw in onDraw from these protected fields.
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
import android.view.View;

public class GraphView extends View {

	protected PointF mMax;		// 最大値
	protected PointF mMin;		// 最小値
	protected PointF mScale;	// 拡大・縮小率
	protected PointF mPadding;	// クライアントエリアとグラフ表示領域間のパディング
	protected RectF mGraphArea;	// グラフ表示エリア
	protected RectF mPlotArea;	// グラフプロットエリア
	protected PointF mSpace;	// グラフ表示エリアとプロットエリア間の空白

	protected GraphData[] mData;// グラフ用データ
	protected float mTotal;		// Y軸値の総計

	protected float mTextSize;	// テキストのサイズ
	protected float mCaptionWidth;	// 最大キャプション表示幅

	public GraphView(Context context) {
		super(context);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mTextSize = 15*metrics.density;		// default 15 * density
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// グラフ表示エリアマージン
		mSpace = new PointF(w/20, h/20);

		// エリア間のスペース
		mPadding = new PointF(w/20, h/20);
		// Padding is a twentieth of each side, but at least the widest y label across and one text
		// line down, so the labels drawBorder places left of mGraphArea stay inside the view.
		if (mPadding.x < mCaptionWidth) mPadding.x = mCaptionWidth;
		if (mPadding.y < mTextSize ) mPadding.y = mTextSize;

		// Graph表示エリア
		mGraphArea = new RectF(mPadding.x, mPadding
				.y, w-mPadding.x, h-mPadding.y);
		// 実データ表示エリア
		mPlotArea = new RectF(
				mGraphArea.left+mSpace.x, mGraphArea.top+mSpace.y, 
				mGraphArea.right-mSpace.x, mGraphArea.bottom-mSpace.y);
		// Gives pixels per data unit; for example, a 400 px wide plot with x from 0 to 36 gives
		// about 11.1 px per unit.
		mScale    = new PointF(
				mPlotArea.width() /(mMax.x-mMin.x), 
				mPlotArea.height()/(mMax.y-mMin.y));
	}

	public void setData(GraphData[] data) {
		mData = data;
		// The first point seeds min, max, total and label width, so data needs at least one
		// element and the loop starts at index 1.
		mMin = new PointF(mData[0].p.x, mData[0].p.y);
		mMax = new PointF(mData[0].p.x, mData[0].p.y);
		mTotal = mData[0].p.y;
		Paint paint = new Paint();
		paint.setTextSize(mTextSize);
		// Labels are measured as float strings, so 500 is measured as "500.0".
		mCaptionWidth = paint.measureText(""+mData[0].p.y);

		for(int i=1 ; i<mData.length ; i++) {
			if (mMin.x > mData[i].p.x) mMin.x = mData[i].p.x;
			if (mMin.y > mData[i].p.y) mMin.y = mData[i].p.y;
			if (mMax.x < mData[i].p.x) mMax.x = mData[i].p.x;
			if (mMax.y < mData[i].p.y) mMax.y = mData[i].p.y;
			mTotal += mData[i].p.y;
			float width = paint.measureText(""+mData[i].p.y);
			if (width > mCaptionWidth) mCaptionWidth = width;
		}
	}

	protected PointF coordinateTransform(float x, float y) {
		// x grows rightward from the plot's left edge. y is negated so mMin.y lands on the plot
		// bottom and mMax.y on its top; with mMin.y 300, scale 0.1 and bottom 500, y 5200 maps to
		// 500 - 490 = 10.
		float px = (x - mMin.x)*mScale.x + mPlotArea.left;
		float py = -(y - mMin.y)*mScale.y + mPlotArea.bottom;
		return new PointF(px, py);
	}
	protected PointF coordinateTransform(PointF p) {
		return coordinateTransform(p.x, p.y);
	}

	protected void drawBorder(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(mTextSize);

		// 下線
		canvas.drawLine(
				mGraphArea.left, mGraphArea.bottom, 
				mGraphArea.right, mGraphArea.bottom, paint);
		// 左線
		canvas.drawLine(
				mGraphArea.left, mGraphArea.bottom, 
				mGraphArea.left, mGraphArea.top, paint);

		// 横線(割線)
		float deltaValue = (mMax.y - mMin.y)/5;
		float deltaY = deltaValue * mScale.y;
		for (int i=1 ; i<=5 ; i++) {
			float y = mPlotArea.bottom - i*deltaY;
			canvas.drawLine(mGraphArea.left, y, mGraphArea.right, y, paint);
			canvas.drawText("" + (mMin.y+i*deltaValue),
					mGraphArea.left-mCaptionWidth, y, paint);
		}
	}
}
