package com.mivorio.dev706301.app838127;

import android.net.Uri;

/**
 * Reads the links a web page follows: which go to this app's own screens, which stay in the
 * WebView, and how a link is shown to the user.
 */
public class UriUtils {

    /** The scheme of this app's own links, mivorio://Screen/page.html (see MarketUtils.openUri). */
    public static final String APP_SCHEME = "mivorio";

    /** Longest text formatForDisplay keeps, ellipsis included. */
    private static final int MAX_DISPLAY_LENGTH = 40;

    /** True for a link to one of this app's screens. */
    public static boolean isAppUri(Uri uri) {
        return APP_SCHEME.equals(uri.getScheme());
    }

    /** True for a link the WebView loads itself even when other links go to outside apps. */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "file".equals(scheme) || "about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme);
    }

    /** The link as a person reads it, with escapes decoded. */
    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** Shortens a link's display text for a toast: without its scheme, cut to 40 characters. */
    public static String formatForDisplay(String text) {
        if (text == null) return "";
        String shown = text.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*:(//)?", "");
        if (shown.length() > MAX_DISPLAY_LENGTH) {
            shown = shown.substring(0, MAX_DISPLAY_LENGTH - 1) + "\u2026";
        }
        return shown;
    }

    /** A tel link reduced to its number (query and fragment dropped), as a tel Uri for ACTION_DIAL. */
    public static Uri getPhoneNumber(Uri uri) {
        String part = uri.getEncodedSchemeSpecificPart();
        int query = part.indexOf('?');
        return Uri.fromParts("tel", Uri.decode(query >= 0 ? part.substring(0, query) : part), null);
    }
}
