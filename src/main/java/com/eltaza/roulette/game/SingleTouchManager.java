package com.eltaza.roulette.game;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes the first pointer of a touch to the native game.
 */
public class SingleTouchManager extends TouchManager {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            action = EVENT_DOWN;
            break;
        case MotionEvent.ACTION_MOVE:
            action = EVENT_MOVE;
            break;
        case MotionEvent.ACTION_UP:
            action = EVENT_UP;
            break;
        case MotionEvent.ACTION_CANCEL:
            action = EVENT_CANCEL;
            break;
        default:
            return false;
        }
        touchEvent(action, event.getPointerId(0), new float[] { event.getX() }, new float[] { event.getY() });
        return true;
    }
}
