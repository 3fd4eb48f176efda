package com.eltaza.roulette.game;

import android.view.View;

public abstract class TouchManager implements View.OnTouchListener {
    protected final int EVENT_DOWN = 0;
    protected final int EVENT_MOVE = 1;
    protected final int EVENT_UP = 2;
    protected final int EVENT_CANCEL = 3;

    public static native void touchEvent(int action, int pid,
            float[] x, float[] y);

    /**
     * Seven and above gets the multi-touch handler; anything lower, including zero, the
     * single-touch one.
     */
    public static TouchManager getInstance(int sdk) {
        if (sdk >= 7) {
            return new MultiTouchManager();
        } else {
            return new SingleTouchManager();
        }
    }
}
