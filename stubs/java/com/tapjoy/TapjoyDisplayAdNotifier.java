package com.tapjoy;

import android.view.View;

/**
 * Stand-in for the Tapjoy ad SDK, which is not rebuilt here: the callback that receives a display
 * ad's view, or the reason it failed.
 */
public interface TapjoyDisplayAdNotifier {

	public void getDisplayAdResponse(View view);

	public void getDisplayAdResponseFailed(String error);
}
