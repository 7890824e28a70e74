/*
 * Adds pinch scaling on top of PointerTouchTracker by also feeding each event to a
 * ScaleGestureDetector. While a scale is in progress it reports pan and swipe as disabled.
 */
package com.lorraro.widget;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * scale pan handler using ScaleGestureDetector.
 */
class ScaleTouchHandler extends PointerTouchTracker {

    private ScaleGestureDetector detector;

    public ScaleTouchHandler(View view) {
        super(view);
        detector = new ScaleGestureDetector(view.getContext(),
                new ScaleListener(this));
    }

    @Override
    boolean isPanEnabled() {
        return !detector.isInProgress();
    }

    @Override
    boolean isSwipeEnabled() {
        return !detector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass sees the event before its action is rewritten below.
        super.onTouchEvent(ev);

        // A final ACTION_UP during a scale is passed to the detector as ACTION_POINTER_UP.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_UP
                && detector.isInProgress()) {
            // gracefully exit from the ScaleGestureDetector
            ev.setAction(MotionEvent.ACTION_POINTER_UP);
        }
        // The detector's result is the value returned to the caller.
        return detector.onTouchEvent(ev);
    }
}
