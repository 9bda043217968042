package com.mivorio.dev706301.app838127;

import android.net.Uri;

/**
 * Prepares the URIs that web pages hand to other apps.
 */
public class IntentFactory {

    /**
     * Tags a URI with the request code of its kind of link: 5432 for tel, sms, smsto and market,
     * 5418 for mailto and geo, 5383 for vnd.youtube. No receiver on the device reads the code,
     * so the URI goes out unchanged.
     */
    public static Uri buildUri(Uri uri, int requestCode) {
        return uri;
    }

    /** The form of a link that an outside app opens: its scheme in lower case. */
    public static Uri toExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
