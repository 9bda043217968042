package com.mivorio.dev706301.app838127;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Finds the theme a screen runs with.
 */
public class ThemeResolver {

    /** The style resource of the activity's theme as the manifest gives it (its own, else the app's). */
    public static int resolve(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }
}
