package com.eltaza.roulette.game;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes the first pointer of a touch to the native game.
 */
public class SingleTouchManager extends TouchManager {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = toEvent(event.getAction());
        if (action < 0) {
            return false;
        }
        touchEvent(action, event.getPointerId(0), new float[] { event.getX() }, new float[] { event.getY() });
        return true;
    }
}
