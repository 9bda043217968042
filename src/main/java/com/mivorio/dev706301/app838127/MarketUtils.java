package com.mivorio.dev706301.app838127;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Store links and opening links in other apps.
 */
public class MarketUtils {

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** A device whose store is not Google Play's nor Amazon's: Huawei's AppGallery. */
    public static boolean isAlternateStoreDevice() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The package id named by the "id" parameter of a store sublink, or "" when it names none. */
    public static String getPackageId(String sublink) {
        String id = Uri.parse("market://" + sublink).getQueryParameter("id");
        return id == null ? "" : id;
    }

    /** The alternate store's link for a sublink, or null when the sublink names no package. */
    public static String getAlternateStoreLink(Context context, String sublink) {
        String id = getPackageId(sublink);
        return id.length() == 0 ? null : "appmarket://details?id=" + id;
    }

    /** Opens appUri, else webFallbackUrl, else shows unable_to_open_market_link. */
    public static void openMarketLink(Context context, String appUri, String webFallbackUrl) {
        try {
            startView(context, appUri);
        } catch (ActivityNotFoundException e) {
            try {
                startView(context, webFallbackUrl);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** The extra naming the page of a web page's folder to open, e.g. "/about.html". */
    public static final String EXTRA_NAVIGATION_PAGE = "com.mivorio.dev706301.app838127.NAVIGATION_PAGE";

    /**
     * Opens an app URI, mivorio://Screen/page.html: starts this app's screen Screen, with the
     * path, when there is one, as its NAVIGATION_PAGE. False when no such screen opens.
     */
    public static boolean openUri(Activity activity, Uri uri) {
        String screen = uri.getHost();
        if (screen == null || screen.length() == 0) return false;
        try {
            Class<?> target = Class.forName(MarketUtils.class.getPackage().getName() + "." + screen);
            if (!Activity.class.isAssignableFrom(target)) return false;
            Intent intent = new Intent(activity, target);
            String page = uri.getPath();
            if (page != null && page.length() > 0) intent.putExtra(EXTRA_NAVIGATION_PAGE, page);
            activity.startActivity(intent);
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            return false;
        }
    }

    /** The messaging intent for an sms link (ACTION_VIEW) or an smsto link (ACTION_SENDTO). */
    public static Intent createIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /** Opens a URL in an outside app; throws ActivityNotFoundException when none takes it. */
    public static void openUrl(Context context, String url) {
        startView(context, url);
    }

    private static void startView(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
