/*
 * Builds a touch handler suited to the platform level and gives it the gesture callback.
 * Subclasses get the view and callback through the package-visible fields.
 */
package com.lorraro.widget;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.lorraro.wefound.log.AppLog;

/**
 * abstract class to handle multi-touch events.
 */
public abstract class TouchHandler {

    View view;
    GestureCallback listener;

    public static TouchHandler create(Context context, View view,
                                      GestureCallback listener) {
        TouchHandler handler;
        // Build.VERSION.SDK is a string, so it is parsed to compare with the version codes.
        int api = Integer.parseInt(Build.VERSION.SDK);
        // Below ECLAIR gives BasicTouchHandler, below FROYO gives PointerTouchTracker, and any
        // later level gives ScaleTouchHandler, since ScaleGestureDetector first appears in FROYO.
        if (api < Build.VERSION_CODES.ECLAIR)
            handler = new BasicTouchHandler(view);
        else if (api < Build.VERSION_CODES.FROYO)
            handler = new PointerTouchTracker(view);
        else
            handler = new ScaleTouchHandler(view);
        AppLog.debug("Created new " + handler.getClass());
        // The listener is set only after construction, so it is still null inside any constructor.
        handler.listener = listener;
        return handler;
    }

    /**
     * @return true if event was handled
     */
    abstract public boolean onTouchEvent(MotionEvent ev);
}
