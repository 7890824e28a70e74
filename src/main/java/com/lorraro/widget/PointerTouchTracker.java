/*
 * Follows one active pointer through multi-touch events and hands its position to
 * BasicTouchHandler. Each event updates the active pointer id and maps it to an index before
 * delegating to super.onTouchEvent, and getPointerX and getPointerY read coordinates at that
 * index.
 */
package com.lorraro.widget;

import android.view.MotionEvent;
import android.view.View;
import com.lorraro.wefound.log.AppLog;

class PointerTouchTracker extends BasicTouchHandler
{
  private int activePointerId = -1;
  private int activePointerIndex = 0;

  public PointerTouchTracker(View view)
  {
    super(view);
  }

  @Override
  float getPointerX(MotionEvent event)
  {
    return event.getX(this.activePointerIndex);
  }

  @Override
  float getPointerY(MotionEvent event)
  {
    return event.getY(this.activePointerIndex);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getAction() & MotionEvent.ACTION_MASK)
    {
    case MotionEvent.ACTION_DOWN:
      this.activePointerId = event.getPointerId(0);
      break;
    case MotionEvent.ACTION_UP:
      this.activePointerId = -1;
      break;
    case MotionEvent.ACTION_CANCEL:
      AppLog.info("MotionEvent.ACTION_CANCEL");
      this.activePointerId = -1;
      break;
    case MotionEvent.ACTION_POINTER_UP:
      {
        // Takes the index of the pointer that went up from the action bits.
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
            >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        if (event.getPointerId(pointerIndex) == this.activePointerId) {
          // The active pointer went up; continue with the other one
          int newIndex = pointerIndex == 0 ? 1 : 0;
          this.activePointerId = event.getPointerId(newIndex);
          touchX = event.getX(newIndex);
          touchY = event.getY(newIndex);
        }
        break;
      }
    default:
      break;
    }
    // After UP or CANCEL the id is -1, and findPointerIndex returns -1 for an id it cannot find.
    this.activePointerIndex = event.findPointerIndex(this.activePointerId);
    return super.onTouchEvent(event);
  }
}
