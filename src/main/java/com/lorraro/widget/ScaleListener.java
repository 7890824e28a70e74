package com.lorraro.widget;

import android.content.Context;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Forwards scale gestures to the owner's listener only when the span at gesture start reached
 * touchSlop.
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    // handler this object helps
    final ScaleTouchHandler owner;

    // span at the start of the scale gesture
    float lastSpan = 0;

    // threshold the span must reach before scaling is reported
    int touchSlop;

    ScaleListener(ScaleTouchHandler owner) {
        this.owner = owner;
        Context context = owner.view.getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * lastSpan is set only in onScaleBegin. A gesture that starts with fingers closer than the
     * slop is never reported, even if the fingers spread later.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // check for touchSlop
        if (lastSpan < touchSlop)
            return false;

        owner.listener.onScaleGesture(detector.getScaleFactor(), detector
                .getCurrentSpan(), detector.getPreviousSpan());

        // scaling ends panning
        owner.panning = false;

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Ends the pan in progress as a finished drag before scaling takes over.
        if (owner.panning) {
            owner.listener.onFlingGesture(owner.previousX, owner.previousY, owner.currentX
                    - owner.previousX, owner.currentY - owner.previousY, owner.currentX, owner.currentY);
        }

        owner.listener.onScaleStart(detector.getCurrentSpan());

        // reset lastSpan
        lastSpan = 0;
        lastSpan = detector.getCurrentSpan();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // onScaleBegin is always forwarded, but the end is forwarded only when the starting span
        // reached the slop.
        if (!(lastSpan < touchSlop)) {
            owner.listener.onZoomSettled(detector.getScaleFactor());
            owner.panning = false;
        }
    }
}
