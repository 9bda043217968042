package com.mivorio.dev706301.app838127;

import android.app.Activity;

/**
 * Finds the theme a screen runs with.
 */
public class ThemeResolver {

    /** The style resource of the activity's theme as the manifest gives it (its own, else the app's). */
    public static int resolve(Activity activity) {
        return ViewUtils.getActivityThemeResId(activity, activity.getClass().getName());
    }
}
