package com.eltaza.roulette.game;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes every pointer of a touch to the native game.
 */
public class MultiTouchManager extends TouchManager {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            action = EVENT_DOWN;
            break;
        case MotionEvent.ACTION_MOVE:
            action = EVENT_MOVE;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            action = EVENT_UP;
            break;
        case MotionEvent.ACTION_CANCEL:
            action = EVENT_CANCEL;
            break;
        default:
            return false;
        }
        int count = event.getPointerCount();
        float[] x = new float[count];
        float[] y = new float[count];
        for (int i = 0; i < count; i++) {
            x[i] = event.getX(i);
            y[i] = event.getY(i);
        }
        touchEvent(action, event.getPointerId(event.getActionIndex()), x, y);
        return true;
    }
}
