/*
 * Callbacks a touch handler drives on its view. BasicTouchHandler calls all of them except the
 * pinch ones and onDoubleTap. Each of its gestures is opened by onTouchStart and ends in at most
 * one of onFlingGesture, onSelectEnd or onSingleTap.
 */
package com.lorraro.widget;

/**
 * Gestures a TouchHandler reports to its view. Positions are view coordinates.
 */
public interface GestureCallback {

    /** A finger went down. */
    void onTouchStart();

    /** A pinch ended. */
    void onZoomSettled(float scaleFactor);

    void onDoubleTap(float x, float y);

    /** A pinch step: the step's scale factor, the current and the previous span. */
    void onScaleGesture(float scaleFactor, float currentSpan, float previousSpan);

    /**
     * A drag step: the move since the last step, the current point and the point where the drag
     * started.
     */
    void onScrollGesture(float deltaX, float deltaY, float x, float y, float startX, float startY);

    /** A pinch started, with its span. */
    void onScaleStart(float span);

    /** The finger moved while a selection (started by onSelectStart) is held. */
    void onSelectMove(float x, float y);

    /**
     * A drag ended: where it started, the whole move, and where it ended.
     */
    void onFlingGesture(float startX, float startY, float deltaX, float deltaY, float endX, float endY);

    /** The finger was held still long enough to start a selection. */
    void onSelectStart(float x, float y);

    /** The finger went up after onSelectStart. */
    void onSelectEnd(float x, float y);

    /**
     * BasicTouchHandler sends this only on an up after the finger stayed inside the slop, with no
     * second finger and no long press.
     */
    void onSingleTap(float x, float y);
}
