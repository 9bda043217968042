package com.mivorio.dev706301.app838127;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme look-ups for views and screens.
 */
public class ViewUtils {

    /** The theme of the named activity; the application's theme for a class that is not one. */
    public static Resources.Theme getActivityTheme(Context context, String className) {
        Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(getActivityThemeResId(context, className), true);
        return theme;
    }

    /** The style resource of the named activity's theme, the application's for a class that is not one. */
    static int getActivityThemeResId(Context context, String className) {
        try {
            return context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo().theme;
        }
    }

    /** The resource id that attr holds in theme, or 0 when it holds none. */
    public static int getThemeAttributeResourceId(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        return theme.resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The resource id that attr holds in the context's theme, or 0 when it holds none. */
    public static int getThemeResId(Context context, int attr) {
        return getThemeAttributeResourceId(context.getTheme(), attr);
    }

    /** The context with the theme themeResId laid over its own. */
    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The theme's primary text colour, for controls drawn over its background. */
    public static int getTintColor(Context context) {
        return getColor(context, android.R.attr.textColorPrimary);
    }

    /** The theme's secondary text colour, for controls that are off; tint when there is none. */
    public static int getInactiveTintColor(Context context, int tint) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(android.R.attr.textColorSecondary, value, true) ? resolveColor(context, value) : tint;
    }

    /** The colour that attr holds in the context's theme (0 when none). */
    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? resolveColor(context, value) : 0;
    }

    private static int resolveColor(Context context, TypedValue value) {
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        // A colour state list (e.g. the text colours): its default colour.
        return value.resourceId != 0
                ? android.support.v4.content.ContextCompat.getColorStateList(context, value.resourceId).getDefaultColor()
                : value.data;
    }
}
