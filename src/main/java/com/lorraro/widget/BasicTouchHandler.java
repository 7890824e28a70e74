/*
 * Turns one finger's motion events into tap, drag and long-press selection callbacks on the
 * listener. ACTION_DOWN resets the flags and schedules LongPressTask on the view. Each move then
 * does one of two things: while a selection is held it goes to onSelectMove, otherwise, once past
 * the touch slop, it becomes a drag step. Up or cancel reports whichever gesture was active. The
 * tapping, panning and selecting flags are shared by onTouchEvent and LongPressTask, both run on
 * the view's thread. Selecting and panning are never both true.
 */
package com.lorraro.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Single-pointer gestures: a tap, a drag (reported step by step and then as a finished drag), and
 * a long press that starts a selection, whose moves and end are reported until the finger goes up.
 */
class BasicTouchHandler extends TouchHandler {

    // last position a drag step was measured from
    float touchX;
    float touchY;
    // where the finger went down, the start of a drag
    float previousX;
    float previousY;
    // latest position of the finger
    float currentX;
    float currentY;
    // a drag is in progress
    boolean panning;

    /**
     * True from the down until the finger leaves the slop, a second finger lands, a long press
     * fires or the gesture ends. Only while it holds can a long press start a selection or an up
     * report a tap.
     */
    private boolean tapping;
    /**
     * Set only by LongPressTask; while true, moves skip the slop check and go to onSelectMove.
     */
    private boolean selecting;
    /**
     * Pixels, scaled for the screen, that the finger may stray from the down point and still count
     * as still; checked per axis, not as a radius.
     */
    private final int touchSlop;
    /**
     * One instance, so removeCallbacks can always withdraw the pending run.
     */
    private final Runnable longPressTask = new LongPressTask();

    public BasicTouchHandler(View view) {
        this.view = view;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    float getPointerX(MotionEvent event) {
        return event.getX();
    }

    float getPointerY(MotionEvent event) {
        return event.getY();
    }

    boolean isPanEnabled() {
        return true;
    }

    boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits, so any extra finger's down arrives as
        // ACTION_POINTER_DOWN.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // All three pairs start at the down point, so the first drag step is measured from it.
            touchX = previousX = currentX = getPointerX(ev);
            touchY = previousY = currentY = getPointerY(ev);
            panning = false;
            selecting = false;
            tapping = true;
            listener.onTouchStart();
            // Removing first keeps at most one long press pending, even if a down comes without an
            // up before it.
            view.removeCallbacks(longPressTask);
            view.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
            break;
        case MotionEvent.ACTION_MOVE: {
            float x = getPointerX(ev);
            float y = getPointerY(ev);
            currentX = x;
            currentY = y;
            if (selecting) {
                listener.onSelectMove(x, y);
                break;
            }
            // The drag starts once the finger leaves the slop around the down point.
            if (!panning && (Math.abs(x - previousX) > touchSlop || Math.abs(y - previousY) > touchSlop)) {
                tapping = false;
                view.removeCallbacks(longPressTask);
                // With panning disabled, crossing the slop still cancels the tap and the long
                // press, so nothing is reported until the finger goes up.
                if (isPanEnabled()) {
                    panning = true;
                }
            }
            if (panning && isPanEnabled()) {
                // Example with slop 16: down at (100,100), then a move to (110,120) crosses on y
                // (20 > 16) and reports delta (10,20). A next move to (115,130) reports (5,10),
                // with start still (100,100).
                listener.onScrollGesture(x - touchX, y - touchY, x, y, previousX, previousY);
            }
            // Updated on every move, panning or not, so each delta covers only its own step.
            touchX = x;
            touchY = y;
            break;
        }
        case MotionEvent.ACTION_POINTER_DOWN:
            // a second finger: no tap and no selection
            tapping = false;
            view.removeCallbacks(longPressTask);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The up position is the last one seen; the pointer may already be gone.
            view.removeCallbacks(longPressTask);
            if (selecting) {
                listener.onSelectEnd(currentX, currentY);
            } else if (panning) {
                if (isSwipeEnabled()) {
                    // Whole move from the down point: down at (100,100), last seen at (160,130)
                    // gives delta (60,30).
                    listener.onFlingGesture(previousX, previousY, currentX - previousX,
                            currentY - previousY, currentX, currentY);
                }
            } else if (tapping && (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                // A cancel never taps, and a tap also needs no slop crossing and no long press,
                // both of which clear tapping.
                listener.onSingleTap(currentX, currentY);
            }
            // Cleared on both up and cancel so the next down starts from the same state.
            panning = false;
            selecting = false;
            tapping = false;
            break;
        default:
            break;
        }
        // Consuming every event, even ignored ones, keeps the rest of the gesture coming here.
        return true;
    }

    /**
     * The finger stayed down and still for the long-press timeout.
     */
    private class LongPressTask implements Runnable {
        @Override
        public void run() {
            // Checked again because a run may already be queued when a move or a second finger
            // clears tapping; the selection starts at the last seen position.
            if (tapping && !panning) {
                tapping = false;
                selecting = true;
                listener.onSelectStart(currentX, currentY);
            }
        }
    }
}
