/*
 * Treats an event as a tap whenever its action is ACTION_UP, however far or long the finger moved
 * before lifting.
 */
package cn.garromex.www0315cn.helper;

import android.view.MotionEvent;

/**
 * Tells a tap from the other touch events that a touch listener sees.
 */
public class TouchHelper {

    /**
     * A tap ends when the finger lifts.
     */
    public boolean isTap(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_UP;
    }
}
