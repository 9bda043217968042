package com.mivorio.dev706301.app838127;

import android.content.Context;

/**
 * The app's default share text.
 */
public class ShareHelper {

    /** The app's share text; the index of the caller's item does not change it. */
    public static String getDefaultText(Context context, int index) {
        return context.getString(R.string.share_text, context.getString(R.string.app_name));
    }
}
