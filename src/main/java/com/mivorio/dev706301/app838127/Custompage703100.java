/*
 * Shows one custom page in a WebView inside a toolbar activity. Link clicks are sent to other
 * apps, to a browser or to the WebView itself, and a failed page load brings up a retry dialog.
 * onCreate configures the WebView and installs CustomChromeClient, which answers geolocation and
 * storage-quota prompts, and CustomWebViewClient, which handles navigation, errors and page
 * progress. Both clients share activity state: currentUrl is set when a real page starts and is
 * read by the retry dialog and the refresh item. The loading flag and refreshMenuItem start the
 * refresh indicator, whether the page starts or the menu is created first. Geolocation prompts
 * keep their callback and origin in fields until onRequestPermissionsResult answers them.
 */
package com.mivorio.dev706301.app838127;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Custompage703100 extends MivorioActivity {

    /**
     * Fine and coarse location, filled by the static initializer and passed together to every
     * permission request, always with request code 1.
     */
    private static String[] locationPermissions;

    /**
     * One instance is shared by all activities of this class; isParentReachable delegates to it.
     */
    private static MivorioActivity.ThemeHelper parentReachabilityChecker =
            new MivorioActivity.ThemeHelper();

    WebView webView;

    /**
     * Null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshMenuItem;

    int pageIndex = -1;

    /**
     * URL of the last page whose load started, skipping about:blank, so it still names the failed
     * page after the error page replaces it.
     */
    private String currentUrl;

    /**
     * True between onResume and onPause; the offline dialog is shown only while it is true.
     */
    private boolean activityResumed;

    private int lastPageIndex = -1;

    /**
     * When true, every link not caught by an earlier scheme check leaves the WebView unless it is
     * internal, and sms links take that external path as well.
     */
    private boolean openLinksExternally = false;

    /**
     * Set when a page starts and cleared when it finishes, so a menu created mid-load can still
     * start the refresh indicator.
     */
    private boolean loading = false;

    /**
     * Starts false; while it is false the WebView geolocation setting stays off and every prompt
     * is denied.
     */
    private boolean geolocationEnabled = false;

    /**
     * Drives the built-in zoom, support-zoom, overview-mode and wide-viewport settings together in
     * onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Pending answer for a geolocation prompt, held while a permission request or rationale dialog
     * is open; onRequestPermissionsResult clears it after invoking it.
     */
    private GeolocationPermissions.Callback geolocationCallback;

    private String geolocationOrigin;

    final class CustomChromeClient extends WebChromeClient {

        private CustomChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String paramString1, String paramString2,
                long paramLong1, long paramLong2, long paramLong3,
                WebStorage.QuotaUpdater paramQuotaUpdater) {
            // Grants twice the estimated database size; for example, an estimate of 5,000,000
            // bytes yields a quota of 10,000,000.
            paramQuotaUpdater.updateQuota(2L * paramLong2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String paramString,
                final GeolocationPermissions.Callback paramCallback) {
            if (Custompage703100.this.geolocationEnabled) {
                // If both permissions are already granted (0 is PERMISSION_GRANTED), the origin is
                // allowed at once; the final false means the answer is not retained for later
                // prompts.
                if ((ContextCompat.checkSelfPermission(
                        Custompage703100.this, "android.permission.ACCESS_FINE_LOCATION") == 0)
                        && (ContextCompat.checkSelfPermission(
                                Custompage703100.this,
                                "android.permission.ACCESS_COARSE_LOCATION") == 0)) {
                    paramCallback.invoke(paramString, true, false);
                    return;
                }
                // Stored before asking, so the asynchronous permission result or the dialog
                // buttons can answer this origin later.
                Custompage703100.this.geolocationCallback = paramCallback;
                Custompage703100.this.geolocationOrigin = paramString;
                // When no rationale is needed, the system request is made directly, and the result
                // arrives in onRequestPermissionsResult with code 1.
                if ((!ActivityCompat.shouldShowRequestPermissionRationale(
                        Custompage703100.this, "android.permission.ACCESS_FINE_LOCATION"))
                        && (!ActivityCompat.shouldShowRequestPermissionRationale(
                        Custompage703100.this,
                        "android.permission.ACCESS_COARSE_LOCATION"))) {
                    ActivityCompat.requestPermissions(Custompage703100.this,
                            Custompage703100.locationPermissions, 1);
                    return;
                }
                // Handles the rationale dialog: -2 (BUTTON_NEGATIVE) denies at once, -1
                // (BUTTON_POSITIVE) asks the system, and any other value leaves the callback
                // pending.
                DialogInterface.OnClickListener local2 = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface paramAnonymousDialogInterface,
                            int paramAnonymousInt) {
                        switch (paramAnonymousInt) {
                            case -2:
                                Custompage703100.this.geolocationCallback.invoke(
                                        Custompage703100.this.geolocationOrigin, false, false);
                                break;
                            case -1:
                                ActivityCompat.requestPermissions(Custompage703100.this,
                                        Custompage703100.locationPermissions, 1);
                                return;
                            default:
                                break;
                        }
                    }
                };
                // Closing the dialog without pressing a button counts as a denial, so the page is
                // not left waiting.
                DialogInterface.OnCancelListener local3 = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface paramAnonymousDialogInterface) {
                        Custompage703100.this.geolocationCallback.invoke(
                                Custompage703100.this.geolocationOrigin, false, false);
                    }
                };
                String str = Custompage703100.this
                        .getString(com.mivorio.dev706301.app838127.R.string.location_permission_request);
                // Shows the rationale text with both listeners attached; the prompt returns with
                // the callback still pending.
                new android.support.v7.app.AlertDialog.Builder(Custompage703100.this).setMessage(str).setPositiveButton(android.R.string.ok, local2)
                        .setNegativeButton(android.R.string.cancel, local2).setOnCancelListener(local3).create().show();
                return;
            }
            // Reached only when geolocationEnabled is false.
            paramCallback.invoke(paramString, false, false);
        }
    }

    final class CustomWebViewClient extends WebViewClient {

        /**
         * Last URL this client routed, including ones handed to other apps; handleUri replays it
         * when about:blank is requested.
         */
        String lastUrl = "";

        private CustomWebViewClient() {
        }

        private void handleLoadError(final WebView paramWebView, String paramString) {
            // If no page has started yet (currentUrl is null), the error is ignored entirely.
            if (Custompage703100.this.currentUrl != null) {
                // Errors for any URL other than the main page, such as a failed image, are ignored
                // so the page is not blanked.
                if (!Custompage703100.this.currentUrl.equals(paramString)) {
                    return;
                }
                // Replaces the broken page. onPageStarted keeps currentUrl from being overwritten
                // by about:blank, and onPageFinished clears history on it.
                paramWebView.loadUrl("about:blank");
                // The dialog needs a live, foreground activity; in the background the page stays
                // blank and no prompt appears.
                if ((!Custompage703100.this.activityResumed) || (Custompage703100.this.isFinishing())) {
                    return;
                }
                android.support.v7.app.AlertDialog.Builder locala_2 = new android.support.v7.app.AlertDialog.Builder(
                        Custompage703100.this);
                locala_2.setTitle("No Internet connection");
                locala_2.setMessage("Please check your connection and try again.");
                DialogInterface.OnClickListener local2 = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface paramAnonymousDialogInterface,
                            int paramAnonymousInt) {
                        // Retries the page that failed, as kept in currentUrl.
                        if (Custompage703100.this.currentUrl != null) {
                            paramWebView.loadUrl(Custompage703100.this.currentUrl);
                        }
                    }
                };
                locala_2.setPositiveButton("Retry", local2);
                DialogInterface.OnClickListener local3 = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface paramAnonymousDialogInterface,
                            int paramAnonymousInt) {
                        paramAnonymousDialogInterface.dismiss();
                    }
                };
                locala_2.setNegativeButton("Cancel", local3);
                locala_2.create().show();
                return;
            }
        }

        /**
         * Launches an Intent with the given action and data. If startActivity throws, for example
         * with no dialer installed, it returns false and shows paramInt as a short toast, but only
         * when paramInt is nonzero.
         */
        private boolean startActivityForUri(String paramString, Uri paramUri, int paramInt) {
            // Recorded before the attempt, so lastUrl moves even when the launch fails.
            this.lastUrl = paramUri.toString();
            try {
                Intent localIntent = new Intent(paramString, paramUri);
                Custompage703100.this.startActivity(localIntent);
                return true;
            } catch (Exception localException) {
                if (paramInt != 0)
                    Toast.makeText(Custompage703100.this.getApplicationContext(), paramInt, Toast.LENGTH_SHORT)
                            .show();
            }
            return false;
        }

        /**
         * Builds the intent through MarketUtils.createIntent using the scheme. Unlike
         * startActivityForUri, it always shows the no-app toast on failure.
         */
        private boolean startSmsActivity(Uri paramUri, String paramString) {
            this.lastUrl = paramUri.toString();
            try {
                Intent localIntent = MarketUtils.createIntent(paramUri, paramString);
                Custompage703100.this.startActivity(localIntent);
                return true;
            } catch (Exception localException) {
            }
            Toast
                    .makeText(Custompage703100.this.getApplicationContext(),
                            com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_url, 0)
                    .show();
            return false;
        }

        /**
         * Returning true means the link was handled here and the WebView must not load it; false
         * lets the WebView load it. Checks run in order: app URIs, tel, sms/smsto, mailto, geo,
         * market, vnd.youtube, external-browser mode, the asset webkit URL, about:blank, and then
         * ordinary pages.
         */
        private boolean handleUri(WebView paramWebView, Uri paramUri) {
            String str1 = paramUri.getScheme();
            String str2 = paramUri.toString();
            boolean bool1 = UriUtils.isAppUri(paramUri);
            // App URIs always count as handled, even when opening fails and only a toast is shown.
            if (bool1) {
                if (!MarketUtils.openUri(Custompage703100.this, paramUri)) {
                    String str3 = Custompage703100.this.getString(
                            com.mivorio.dev706301.app838127.R.string.failed_to_open_url,
                            UriUtils.toDisplayString(paramUri));
                    Toast.makeText(Custompage703100.this.getApplicationContext(), str3, Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = paramUri.toString();
                return true;
            }
            // Dials rather than calls: the number is extracted and rebuilt into a URI for
            // ACTION_DIAL, and the link is consumed whether or not a dialer exists.
            if ("tel".equals(str1)) {
                startActivityForUri("android.intent.action.DIAL",
                        IntentFactory.buildUri(UriUtils.getPhoneNumber(paramUri), 5432),
                        com.mivorio.dev706301.app838127.R.string.dialer_not_available);
                return true;
            }
            // With openLinksExternally on, sms links skip this branch and reach the
            // external-browser branch below.
            if (!Custompage703100.this.openLinksExternally
                    && ("sms".equals(str1) || "smsto".equals(str1))) {
                startSmsActivity(IntentFactory.buildUri(paramUri, 5432), str1);
                return true;
            }
            if ("mailto".equals(str1)) {
                startActivityForUri("android.intent.action.VIEW", IntentFactory.buildUri(paramUri, 5418),
                        com.mivorio.dev706301.app838127.R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(str1)) {
                startActivityForUri("android.intent.action.VIEW", IntentFactory.buildUri(paramUri, 5418),
                        com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(str1)) {
                startActivityForUri("android.intent.action.VIEW", IntentFactory.buildUri(paramUri, 5432),
                        com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(str1)) {
                startActivityForUri("android.intent.action.VIEW", IntentFactory.buildUri(paramUri, 5383),
                        com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_url);
                return true;
            }
            // Every remaining link leaves the WebView, except internal URIs, which return false so
            // the WebView loads them.
            if (Custompage703100.this.openLinksExternally) {
                String str12 = null;
                Uri localUri12 = null;
                try {
                    if (UriUtils.isWebUri(paramUri)) {
                        this.lastUrl = str2;
                        return false;
                    }
                    localUri12 = IntentFactory.toExternalUri(paramUri);
                    str12 = localUri12.toString();
                    // A missing browser only costs a toast; the link still counts as handled.
                    try {
                        MarketUtils.openUrl(paramWebView.getContext(), str12);
                    } catch (ActivityNotFoundException localActivityNotFoundException) {
                        Toast
                                .makeText(
                                        Custompage703100.this.getApplicationContext(),
                                        com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_url,
                                        0).show();
                    }
                    this.lastUrl = str12;
                    return true;
                } catch (Exception localException) {
                    // Falls through to the error messages below.
                }
                // After a failure, the toast names the most specific URI available: the original
                // if it is internal, the converted one if conversion succeeded, otherwise the
                // original.
                if (UriUtils.isWebUri(paramUri)) {
                    String str17 = Custompage703100.this.getString(
                            com.mivorio.dev706301.app838127.R.string.failed_to_open_url,
                            UriUtils.formatForDisplay(UriUtils.toDisplayString(paramUri)));
                    Toast.makeText(Custompage703100.this.getApplicationContext(),
                            str17, Toast.LENGTH_SHORT).show();
                    this.lastUrl = str2;
                } else if (localUri12 != null) {
                    String str13 = Custompage703100.this.getString(
                            com.mivorio.dev706301.app838127.R.string.failed_to_open_url,
                            UriUtils.toDisplayString(localUri12));
                    Toast.makeText(Custompage703100.this.getApplicationContext(),
                            str13, Toast.LENGTH_SHORT).show();
                    this.lastUrl = str12;
                } else {
                    String str11 = Custompage703100.this.getString(
                            com.mivorio.dev706301.app838127.R.string.failed_to_open_url,
                            UriUtils.toDisplayString(paramUri));
                    Toast.makeText(Custompage703100.this.getApplicationContext(),
                            str11, Toast.LENGTH_SHORT).show();
                    this.lastUrl = str2;
                }
                // Failed external opens are still consumed, so the WebView never loads these
                // links.
                return true;
            }
            // Loaded by the WebView as is, without updating lastUrl.
            if ("file:///android_asset/webkit/".equals(str2)) {
                return false;
            }
            // A request for about:blank itself is always consumed and replaced by a replay of
            // lastUrl.
            if ("about:blank".equalsIgnoreCase(str2)) {
                // Re-dispatch the previous URL when it used a scheme handled by an external app.
                Uri localUri3 = Uri.parse(this.lastUrl);
                boolean bool7 = false;
                if (localUri3 != null) {
                    String str4 = localUri3.getScheme();
                    if ("mivorio".equals(str4) || "tel".equals(str4)
                            || "mailto".equals(str4) || "geo".equals(str4)
                            || "market".equals(str4) || "vnd.youtube".equals(str4)
                            || "sms".equals(str4) || "smsto".equals(str4)) {
                        bool7 = true;
                    }
                }
                // For example, a lastUrl of mailto:x re-enters handleUri and fires the mail intent
                // again, while a lastUrl naming an http page is simply loaded in the WebView.
                if (bool7) {
                    handleUri(paramWebView, localUri3);
                } else {
                    paramWebView.loadUrl(this.lastUrl);
                }
                return true;
            }
            // Ordinary page: it is recorded and left for the WebView to load.
            this.lastUrl = str2;
            return false;
        }

        @Override
        public final boolean onRenderProcessGone(WebView paramWebView,
                RenderProcessGoneDetail paramRenderProcessGoneDetail) {
            // Destroys the crashed WebView and drops the reference; returning true tells the
            // system the app handled the loss, so the app process is not killed.
            if (Custompage703100.this.webView != null) {
                ViewGroup parent = (ViewGroup) Custompage703100.this.webView.getParent();
                if (parent != null) parent.removeView(Custompage703100.this.webView);
                Custompage703100.this.webView.destroy();
                Custompage703100.this.webView = null;
            }
            return true;
        }

        @Override
        public final void onLoadResource(WebView paramWebView, String paramString) {
        }

        @Override
        public final void onPageFinished(WebView paramWebView, String paramString) {
            // Clears loading so that a menu created afterwards does not restart the indicator.
            Custompage703100.this.loading = false;
            if (Custompage703100.this.refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage703100.this.refreshMenuItem);
            }
            // Persists cookies after every finished page.
            CookieSyncManager localCookieSyncManager = CookieSyncManager.getInstance();
            localCookieSyncManager.sync();
            String str2 = "about:blank";
            // On the error page the back history is cleared, so Back leaves the activity instead
            // of revisiting the failed page.
            if (paramString.equals(str2))
                paramWebView.clearHistory();
        }

        @Override
        public final void onPageStarted(WebView paramWebView, String paramString,
                Bitmap paramBitmap) {
            String str = "about:blank";
            // about:blank is skipped so currentUrl still names the failed page for Retry and
            // refresh.
            if (!paramString.equals(str)) {
                Custompage703100.this.currentUrl = paramString;
            }
            Custompage703100.this.loading = true;
            // Does nothing until the options menu exists; onCreateOptionsMenu catches up using
            // loading.
            Custompage703100.this.startRefreshIndicator();
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView paramWebView,
                String paramString) {
            return super.shouldInterceptRequest(paramWebView, paramString);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
            // A null or empty URL is recorded and blocked by returning true.
            if ((paramString != null) && (!paramString.equals("")))
                return handleUri(paramWebView, Uri.parse(paramString));
            this.lastUrl = paramString;
            return true;
        }

        @Override
        @TargetApi(value = 24)
        public final boolean shouldOverrideUrlLoading(WebView paramWebView,
                WebResourceRequest paramWebResourceRequest) {
            // Routes through handleUri exactly like the string overload.
            return handleUri(paramWebView, paramWebResourceRequest.getUrl());
        }

        @Override
        @TargetApi(value = 24)
        public final void onReceivedError(WebView paramWebView,
                WebResourceRequest paramWebResourceRequest, WebResourceError paramWebResourceError) {
            // The error code is read but does not affect handling; every main-page error gets the
            // same dialog.
            paramWebResourceError.getErrorCode();
            String str = paramWebResourceRequest.getUrl().toString();
            handleLoadError(paramWebView, str);
        }

        @Override
        public final void onReceivedError(WebView paramWebView, int paramInt,
                String paramString1, String paramString2) {
            // In this overload, paramString2 is the URL that failed.
            handleLoadError(paramWebView, paramString2);
        }
    }

    public Custompage703100() {
        this.geolocationCallback = null;
        this.geolocationOrigin = null;
    }

    static {
        String str1 = "android.permission.ACCESS_FINE_LOCATION";
        String str2 = "android.permission.ACCESS_COARSE_LOCATION";
        String[] arrayOfString = { str1, str2 };
        locationPermissions = arrayOfString;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.mivorio.dev706301.app838127.R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        setContentView(com.mivorio.dev706301.app838127.R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setToolbarTitle(com.mivorio.dev706301.app838127.R.string.Custompage703100_activity_title);
        // The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
        // call getInstance.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(com.mivorio.dev706301.app838127.R.id.webView1);
        this.webView.setWebChromeClient(new CustomChromeClient());
        // Only this flag turns on the WebView setting; the chrome client separately denies prompts
        // while it is false.
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new CustomWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases go under the app's private data directory for its package.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mode 2 is MIXED_CONTENT_COMPATIBILITY_MODE; on the same API level, third-party
            // cookies are also accepted for this WebView.
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is handed to any app that views the URL with the reported MIME type; if none
        // exists, the URL opens in a browser.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String paramString1, String paramString2,
                    String paramString3, String paramString4, long paramLong) {
                Intent localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setDataAndType(Uri.parse(paramString1), paramString4);
                try {
                    Custompage703100.this.startActivity(localIntent);
                } catch (ActivityNotFoundException localActivityNotFoundException) {
                    MarketUtils.openUrl(Custompage703100.this.webView.getContext(), paramString1);
                }
            }
        });
        String str = "";
        Intent localIntent = getIntent();
        if (localIntent != null) {
            // The extra may be absent, making str null; the check below treats null and empty
            // alike.
            str = localIntent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        String str1 = null;
        if (str != null && !str.equals("")) {
            str1 = "file:///android_asset/Custompage703100".concat(String.valueOf(str));
            if (!isWithinAssets(Uri.parse(str1))) {
                str1 = null;
            }
        }
        // Precedence is an accepted explicit page, then saved WebView state, then the default
        // content resource, so a rejected page falls back rather than failing.
        if (str1 != null) {
            this.webView.loadUrl(str1);
        } else if (paramBundle != null) {
            this.webView.restoreState(paramBundle);
        } else {
            this.webView.loadUrl(getString(com.mivorio.dev706301.app838127.R.string.Custompage703100_webview_content));
        }
        // The ad goes into the content slot below the WebView; onDelayedAdLoad repeats this for
        // the same container.
        AdLoader.load(this,
                (LinearLayout) findViewById(com.mivorio.dev706301.app838127.R.id.contentAdLayout),
                AdConfig.AdPlacement.CONTENT);
    }

    // Returns whether the decoded path of the given asset URI has no parent-directory segments.
    private static boolean isWithinAssets(Uri paramUri) {
        String path = paramUri.getPath();
        // The path must sit under the asset root; a null path, as from an opaque URI, is rejected.
        if (path == null || !path.startsWith("/android_asset/")) {
            return false;
        }
        // Splits on both slash and backslash, so a .. written with either separator is caught.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    // Reflectively calls a no-argument WebView method such as onPause or onResume.
    private void callWebViewMethod(String paramString) {
        // Does nothing before the WebView exists or after onRenderProcessGone nulls it; lookup and
        // invocation failures are swallowed, so lifecycle callbacks never throw from here.
        if (this.webView != null) {
            try {
                WebView.class.getMethod(paramString).invoke(this.webView);
            } catch (NoSuchMethodException | IllegalAccessException localException) {
            } catch (InvocationTargetException localInvocationTargetException) {
            }
        }
    }

    protected final void startRefreshIndicator() {
        // Until onCreateOptionsMenu has set the refresh item, this does nothing.
        if (this.refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Back steps through page history first, and the default handling
        // runs only when no history remains.
        if (paramInt == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev706301.app838127.R.string.Custompage703100_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        getMenuInflater().inflate(com.mivorio.dev706301.app838127.R.menu.webview_options_menu,
                paramMenu);
        this.refreshMenuItem = paramMenu.findItem(
                com.mivorio.dev706301.app838127.R.id.refresh);
        // Catches up when a page began loading before the menu existed.
        if (this.loading)
            startRefreshIndicator();
        return super.onCreateOptionsMenu(paramMenu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout localLinearLayout = (LinearLayout) findViewById(
                com.mivorio.dev706301.app838127.R.id.contentAdLayout);
        AdConfig.AdPlacement localAdPlacement = AdConfig.AdPlacement.CONTENT;
        AdLoader.load(this, localLinearLayout, localAdPlacement);
    }

    @Override
    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        // Saves the back/forward list, which onCreate restores only when no explicit page is
        // requested.
        if (this.webView != null)
            this.webView.saveState(paramBundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        if (paramMenuItem.getItemId() != com.mivorio.dev706301.app838127.R.id.refresh) {
            return super.onOptionsItemSelected(paramMenuItem);
        }
        if (this.webView != null) {
            // Loading currentUrl instead of calling reload() means that after an error, refresh
            // retries the failed page rather than reloading about:blank.
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView and cookie syncing; clearing activityResumed keeps load errors from
        // opening a dialog in the background.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.activityResumed = false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int paramInt,
            String[] paramArrayOfString, int[] paramArrayOfInt) {
        // Only code 1 with a pending callback belongs to the geolocation prompt; every other
        // result goes to the superclass.
        if (paramInt != 1 || this.geolocationCallback == null || this.geolocationOrigin == null) {
            super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
            return;
        }
        // Access is granted only when at least one result exists and every result is 0; an empty
        // array, as when the request is interrupted, counts as a denial.
        boolean bool = paramArrayOfInt.length > 0;
        for (int j = 0; j < paramArrayOfInt.length; j++) {
            if (paramArrayOfInt[j] != 0) {
                bool = false;
                break;
            }
        }
        this.geolocationCallback.invoke(this.geolocationOrigin, bool, false);
        // Cleared so a later stray result cannot answer the same origin again.
        this.geolocationCallback = null;
        this.geolocationOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView and cookie syncing resume, and error dialogs are allowed
        // again.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.activityResumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
