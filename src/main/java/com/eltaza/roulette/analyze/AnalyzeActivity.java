/*
 * Hosts the analysis screen: each button click empties the graph_area container, installs one
 * GraphView subclass, builds a fresh GraphData array and passes it through setData, which runs
 * before the new view is laid out. The payment chart uses ten fixed sample points, while the spot,
 * color and history charts use Math.random values, so every click shows new numbers. IS_RED is
 * static state filled in onCreate from the two number tables, and both this class and
 * OutsideChartView read it to color or group pockets 1 to 36.
 */
package com.eltaza.roulette.analyze;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltaza.roulette.R;
import com.eltaza.roulette.common.BaseActivity;

public class AnalyzeActivity extends BaseActivity  implements View.OnClickListener {

	/**
	 * Red and black each hold 18 pocket numbers, and together they cover 1 to 36 once each.
	 */
	public final static int[] RED_NUMBER = { 1 , 3 , 5 , 7 , 9 ,12 ,14 ,16 ,18
									 ,19 ,21 ,23 ,25 ,27 ,30 ,32 ,34 ,36};
	public final static int[] BLACK_NUMBER = { 2 , 4 , 6 , 8 ,10 ,11 ,13 ,15 ,17
										,20 ,22 ,24 ,26 ,28 ,29 ,31 ,33 ,35};
	/**
	 * Indexed by pocket number 0 to 36 and filled in onCreate, so every entry stays false until an
	 * AnalyzeActivity has been created; index 0 is never set and stays false.
	 */
	public static boolean[] IS_RED = new boolean[37];
	GraphView mView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "AnalyzeActivity");

		int i;
		// Both tables have 18 entries, so one pass sets every pocket from 1 to 36; for example, i
		// = 0 marks 2 as black and 1 as red.
		for (i=0 ; i<18 ; i++) {
			IS_RED[BLACK_NUMBER[i]] = false;
			IS_RED[  RED_NUMBER[i]] = true;
		}
		setContentView(R.layout.analyze);

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		Button paymentButton = (Button) findViewById(R.id.payment_button);
		paymentButton.setOnClickListener(this);

		Button historyButton = (Button) findViewById(R.id.history_button);
		historyButton.setOnClickListener(this);

		Button spotButton = (Button) findViewById(R.id.spot_button);
		spotButton.setOnClickListener(this);

		Button colorButton = (Button) findViewById(R.id.color_button);
		colorButton.setOnClickListener(this);

	}

	public void onClick(View v) {

		GraphData[] data;
		int i;

		// Looked up on each click; every chart case clears it first, so only one graph view is
		// shown at a time.
		ViewGroup vg = (ViewGroup) findViewById(R.id.graph_area);

		switch(v.getId()) {
		case R.id.back_button:
			backActivity();
			break;

		case R.id.payment_button:
			vg.removeAllViews();
			vg.addView(mView = new LineChartView(this));
			data = new GraphData[10];
			// The i++ inside each call both supplies the x value and moves to the next slot, so x
			// runs 0 to 9 in array order while y spans 300 to 5200.
			i = 0;
			data[i] = new GraphData(i++,   500, Color.RED,                    "aaa");
			data[i] = new GraphData(i++,  1000, Color.YELLOW,                 "bbb");
			data[i] = new GraphData(i++,  2000, Color.GREEN,                  "ccc");
			data[i] = new GraphData(i++,  1200, Color.CYAN,                   "ddd");
			data[i] = new GraphData(i++,   300, Color.BLUE,                   "eee");
			data[i] = new GraphData(i++,   900, Color.MAGENTA,                "fff");
			data[i] = new GraphData(i++,  2700, Color.argb(255,255,127,  0), "ggg");
			data[i] = new GraphData(i++,  5200, Color.argb(255,  0,127,255), "hhh");
			data[i] = new GraphData(i++,  3000, Color.argb(255,127,255,  0), "iii");
			data[i] = new GraphData(i++,  2000, Color.argb(255,127,  0,255), "jjj");
			mView.setData(data);
			break;

		case R.id.spot_button:
			vg.removeAllViews();
			vg.addView(mView = new BarChartView(this));
			data = new GraphData[37];
			// Index i serves as the pocket number (x) and the caption, and y is a random whole
			// number from 0 to 99.
			for (i=0 ; i<data.length ; i++) {
				int color;
				// Pocket 0 is green, and non-red pockets are drawn in blue rather than black.
				if (i == 0)      color = Color.GREEN;
				else if (IS_RED[i] == true) color = Color.RED;
				else             color = Color.BLUE;
				data[i] = new GraphData(i, (int)(Math.random()*100), color, "" + i);
			}
			mView.setData(data);
			break;

		case R.id.color_button:
			vg.removeAllViews();
			vg.addView(mView = new OutsideChartView(this));
			data = new GraphData[37];
			for (i=0 ; i<data.length ; i++) {
				int color;
				if (i == 0)      color = Color.GREEN;
				else if (IS_RED[i] == true) color = Color.RED;
				else             color = Color.BLUE;
				data[i] = new GraphData(i, (int)(Math.random()*100), color, "" + i);
			}
			mView.setData(data);
			break;

		case R.id.history_button:
			vg.removeAllViews();
			vg.addView(mView = new HistoryView(this));
			data = new GraphData[100];
			for (i=0 ; i<data.length ; i++) {
				// Math.random()*37 truncated gives 0 to 36 for one spin; the spin goes into y so
				// HistoryView can print it, and x records its order.
				int num = (int)(Math.random()*37);
				int color;
				if (num == 0)               color = Color.GREEN;
				else if (IS_RED[num] == true) color = Color.RED;
				else                        color = Color.BLUE;
				data[i] = new GraphData(i, num, color, "" + num);
			}
			mView.setData(data);
			break;
		}
	}

	protected void backActivity() {
		finish();
	}
}
