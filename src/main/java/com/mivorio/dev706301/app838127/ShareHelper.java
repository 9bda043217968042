package com.mivorio.dev706301.app838127;

import android.content.Context;

/**
 * What the app's share texts name when there is nothing else to name.
 */
public class ShareHelper {

    /** The app's name, which the players' "Listening to" and the dashboard's share sentence wrap; the index does not change it. */
    public static String getDefaultText(Context context, int index) {
        return context.getString(R.string.app_name);
    }
}
