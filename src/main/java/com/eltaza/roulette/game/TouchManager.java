/*
 * Base for touch listeners that reduce Android MotionEvent actions to the four EVENT_* codes
 * passed to the native touchEvent, with getInstance choosing the multi-touch subclass on SDK 7 or
 * later and the single-touch one below that.
 */
package com.eltaza.roulette.game;

import android.view.MotionEvent;
import android.view.View;

public abstract class TouchManager implements View.OnTouchListener {
    protected final int EVENT_DOWN = 0;
    protected final int EVENT_MOVE = 1;
    protected final int EVENT_UP = 2;
    protected final int EVENT_CANCEL = 3;

    public static native void touchEvent(int action, int pid,
            float[] x, float[] y);

    /**
     * The EVENT_* value of a MotionEvent action, or -1 for an action the game does not take.
     */
    protected int toEvent(int action) {
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            return EVENT_DOWN;
        case MotionEvent.ACTION_MOVE:
            return EVENT_MOVE;
        case MotionEvent.ACTION_UP:
            return EVENT_UP;
        case MotionEvent.ACTION_CANCEL:
            return EVENT_CANCEL;
        // Any other action value, including ACTION_POINTER_DOWN or an action with pointer-index
        // bits set, yields -1.
        default:
            return -1;
        }
    }

    public static TouchManager getInstance(int sdk) {
        if (sdk >= 7) {
            return new MultiTouchManager();
        } else {
            return new SingleTouchManager();
        }
    }
}
