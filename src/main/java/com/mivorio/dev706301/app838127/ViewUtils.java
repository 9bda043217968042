package com.mivorio.dev706301.app838127;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Theme look-ups for views and screens.
 */
public class ViewUtils {

    /** The theme of the named activity; the application's theme for a class that is not one. */
    public static Resources.Theme getActivityTheme(Context context, String className) {
        int themeResId;
        try {
            themeResId = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            themeResId = context.getApplicationInfo().theme;
        }
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(themeResId, true);
        return theme;
    }

    /** The resource id that attr holds in theme, or 0 when it holds none. */
    public static int getThemeAttributeResourceId(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }
}
