/*
 * Receives display-ad callbacks from the Tapjoy SDK and puts a returned ad view into a
 * LinearLayout of the given activity, found by the view id passed in. The swap is posted to the
 * supplied Handler, so it runs on that handler's thread; a failed ad is only logged.
 */
package com.eltaza.roulette.common;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.tapjoy.TapjoyDisplayAdNotifier;

public class MyTapjoyDisplayAdNotifier implements TapjoyDisplayAdNotifier{
	
	protected Activity mActivity;
	protected Handler mHandler;
	protected int mViewId;
	
	public MyTapjoyDisplayAdNotifier(Activity activity, Handler handler, int viewId){
		mActivity = activity;
		mHandler = handler;
		mViewId = viewId;
	}

	@Override
	public void getDisplayAdResponse(final View view) {
		
		Coins7Log.e("MyTapjoyDisplayAdNotifier", "getDisplayAdResponse");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				LinearLayout displayAdGroup = (LinearLayout)mActivity.findViewById(mViewId);
				// If the activity has no view with that id, the ad view is dropped; otherwise any
				// earlier ad is removed so the group holds only the newest one.
				if(displayAdGroup != null){
					displayAdGroup.removeAllViews();
					displayAdGroup.addView(view);
				}
				
			}
		});
		
	}

	@Override
	public void getDisplayAdResponseFailed(String error) {
		Coins7Log.e("MyTapjoyDisplayAdNotifier", "getDisplayAdResponseFailed: "+error);
	}

}
