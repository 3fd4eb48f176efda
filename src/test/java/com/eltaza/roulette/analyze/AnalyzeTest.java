/*
 * Robolectric tests for the analysis screen. Each chart button replaces the single view in the
 * graph area with its chart type. GraphView maps the data's x and y ranges onto its plot rectangle
 * and places axis labels with the same mapping. OutsideChartView folds per-number counts into
 * outside-bet bins. The tests read package-visible fields such as mTotal and mPlotArea, so they
 * must stay in this package.
 */
package com.eltaza.roulette.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.eltaza.roulette.R;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest {

	private AnalyzeActivity activity;

	@Before
	public void open() {
		activity = Robolectric.buildActivity(AnalyzeActivity.class).setup().get();
	}

	@Test
	public void eachButtonDrawsItsChartInTheGraphArea() {
		ViewGroup area = (ViewGroup) activity.findViewById(R.id.graph_area);
		Object[][] charts = { { R.id.payment_button, LineChartView.class }, { R.id.spot_button, BarChartView.class },
				{ R.id.color_button, OutsideChartView.class }, { R.id.history_button, HistoryView.class } };
		for (Object[] chart : charts) {
			activity.findViewById((Integer) chart[0]).performClick();
			ShadowLooper.idleMainLooper();
			// Exactly one child after every click means each button swaps out the previous chart
			// instead of adding another.
			assertEquals(1, area.getChildCount());
			GraphView view = (GraphView) area.getChildAt(0);
			assertEquals(chart[1], view.getClass());
			// A positive size shows layout has run, and the bitmap below needs a non-zero width
			// and height.
			assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
			view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		}
		activity.findViewById(R.id.back_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void graphViewScalesTheDataRangeOntoThePlotArea() {
		GraphView view = new GraphView(activity);
		// The x values span 2 to 12 and the y values span 100 to 800; mTotal is the sum of y, 300
		// + 100 + 800 = 1200.
		view.setData(new GraphData[] { new GraphData(2, 300), new GraphData(12, 100), new GraphData(7, 800) });
		view.layout(0, 0, 400, 600);
		assertEquals(1200f, view.mTotal, 0);
		// The range's minimum corner (2, 100) maps to the plot's bottom-left, the maximum (12,
		// 800) to its top-right, and the midpoint (7, 450) to its centre.
		assertPoint(view.mPlotArea.left, view.mPlotArea.bottom, view.coordinateTransform(2, 100));
		assertPoint(view.mPlotArea.right, view.mPlotArea.top, view.coordinateTransform(12, 800));
		assertPoint(view.mPlotArea.centerX(), view.mPlotArea.centerY(), view.coordinateTransform(7, 450));
		// The plot sits 20 pixels inside the graph area, and the graph area starts after the
		// caption width on the left.
		assertTrue(view.mPlotArea.left - view.mGraphArea.left == 20 && view.mGraphArea.left >= view.mCaptionWidth);

		final Map<String, Float> labels = new LinkedHashMap<String, Float>();
		// This canvas records each label's y instead of drawing; a repeated label text keeps only
		// its last y.
		view.drawBorder(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				labels.put(text, y);
			}
		});
		// Labels are placed through coordinateTransform, so the "800.0" label lies at the top of
		// the range.
		assertEquals(view.coordinateTransform(2, 800).y, labels.get("800.0"), 0.01);
		assertEquals(view.coordinateTransform(2, 240).y, labels.get("240.0"), 0.01);
	}

	private static void assertPoint(float x, float y, PointF p) {
		assertEquals(x, p.x, 0.01);
		assertEquals(y, p.y, 0.01);
	}

	@Test
	public void outsideChartSumsEachNumbersCountIntoItsBins() {
		final Map<String, GraphData[]> bins = new LinkedHashMap<String, GraphData[]>();
		// Overriding drawBarChart captures each chart's bins under its name instead of drawing
		// them.
		OutsideChartView view = new OutsideChartView(activity) {
			@Override
			protected void drawBarChart(Canvas canvas, RectF area, GraphData[] data, String name) {
				bins.put(name, data);
			}
		};
		// Counts are distinct powers of ten, plus 5 for zero, so each bin's total shows which
		// numbers it summed.
		int[][] counts = { { 0, 5 }, { 1, 1 }, { 2, 10 }, { 19, 100 }, { 36, 1000 }, { 13, 10000 } };
		GraphData[] data = new GraphData[counts.length];
		for (int i = 0; i < counts.length; i++) {
			data[i] = new GraphData(counts[i][0], counts[i][1], Color.RED, "" + counts[i][0]);
		}
		view.setData(data);
		view.layout(0, 0, 400, 600);
		view.draw(new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888)));

		// Red holds 1, 19 and 36, giving 1 + 100 + 1000 = 1101; black holds 2 and 13, giving 10 +
		// 10000 = 10010; the last bin is zero's 5 in every chart.
		assertBins(bins.get("Color"), 1101, 10010, 5);
		// Even holds 2 and 36 (10 + 1000 = 1010); odd holds 1, 19 and 13 (1 + 100 + 10000 =
		// 10101).
		assertBins(bins.get("Parity"), 1010, 10101, 5);
		// High holds 19 and 36 (1100) and comes first; low holds 1, 2 and 13 (10011).
		assertBins(bins.get("High/Low"), 1100, 10011, 5);
		// The dozens split 1–12 = 1 + 10 = 11, 13–24 = 100 + 10000 = 10100 and 25–36 = 1000.
		assertBins(bins.get("Dozen"), 11, 10100, 1000, 5);
		// The columns group numbers by their remainder mod 3: 1, 19 and 13 give 10101; 2 gives 10;
		// 36 gives 1000.
		assertBins(bins.get("Line"), 10101, 10, 1000, 5);
	}

	private static void assertBins(GraphData[] bins, float... expected) {
		assertEquals(expected.length, bins.length);
		for (int i = 0; i < expected.length; i++) {
			// Each bin's total is held in p.y.
			assertEquals(expected[i], bins[i].p.y, 0);
		}
	}
}
