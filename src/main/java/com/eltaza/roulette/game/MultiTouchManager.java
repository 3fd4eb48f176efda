package com.eltaza.roulette.game;

import android.view.MotionEvent;
import android.view.View;

/**
 * Passes every pointer of a touch to the native game; a further pointer going down or up counts
 * as a down or an up of that pointer.
 */
public class MultiTouchManager extends TouchManager {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int masked = event.getActionMasked();
        if (masked == MotionEvent.ACTION_POINTER_DOWN) {
            masked = MotionEvent.ACTION_DOWN;
        } else if (masked == MotionEvent.ACTION_POINTER_UP) {
            masked = MotionEvent.ACTION_UP;
        }
        int action = toEvent(masked);
        if (action < 0) {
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
