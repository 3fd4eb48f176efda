package com.tapjoy;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Tapjoy ad SDK, which is not rebuilt here: a display ad request hands a plain
 * placeholder view to the notifier; nothing is fetched.
 */
public class TapjoyDisplayAd {

	public static void getDisplayAd(Context context, TapjoyDisplayAdNotifier notifier) {
		TextView view = new TextView(context);
		view.setText("AD");
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(Color.YELLOW);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		notifier.getDisplayAdResponse(view);
	}
}
