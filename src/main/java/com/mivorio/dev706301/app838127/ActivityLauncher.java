package com.mivorio.dev706301.app838127;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Opens a dashboard entry by class name: an activity is started, any other class is created and
 * its runIntent(Context) is run.
 */
public class ActivityLauncher {

    private static final String TAG = "ActivityLauncher";

    public static void launch(Context context, String className) {
        try {
            Class<?> target = Class.forName(className);
            if (Activity.class.isAssignableFrom(target)) {
                context.startActivity(new Intent(context, target));
            } else {
                target.getMethod("runIntent", Context.class).invoke(target.newInstance(), context);
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "unable to launch " + className, e);
        }
    }
}
