/*
 * Follows an activity's getParent chain to the top-most activity and returns the argument itself
 * when it has no parent. The activity passed in must not be null.
 */
package com.lorraro.util;

import android.app.Activity;

public class ActivityUtils {
    public static Activity getRootActivity(Activity activity) {
        Activity rootActivity = activity;

        Activity parentActivity = rootActivity.getParent();
        while (parentActivity != null) {
            rootActivity = parentActivity;
            parentActivity = rootActivity.getParent();
        }

        return rootActivity;
    }
}
