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
import android.content.pm.PackageManager;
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
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long quota, long estimatedDatabaseSize, long totalQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated database size; for example, an estimate of 5,000,000
            // bytes yields a quota of 10,000,000.
            quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin,
                final GeolocationPermissions.Callback callback) {
            if (Custompage703100.this.geolocationEnabled) {
                // If both permissions are already granted, the origin is allowed at once; the final
                // false means the answer is not retained for later prompts.
                if ((ContextCompat.checkSelfPermission(
                        Custompage703100.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(
                                Custompage703100.this,
                                "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before asking, so the asynchronous permission result or the dialog
                // buttons can answer this origin later.
                Custompage703100.this.geolocationCallback = callback;
                Custompage703100.this.geolocationOrigin = origin;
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
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        switch (which) {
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
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Custompage703100.this.geolocationCallback.invoke(
                                Custompage703100.this.geolocationOrigin, false, false);
                    }
                };
                String rationaleMessage = Custompage703100.this
                        .getString(com.mivorio.dev706301.app838127.R.string.location_permission_request);
                // Shows the rationale text with both listeners attached; the prompt returns with
                // the callback still pending.
                new android.support.v7.app.AlertDialog.Builder(Custompage703100.this).setMessage(rationaleMessage).setPositiveButton(android.R.string.ok, buttonListener)
                        .setNegativeButton(android.R.string.cancel, buttonListener).setOnCancelListener(cancelListener).create().show();
                return;
            }
            // Reached only when geolocationEnabled is false.
            callback.invoke(origin, false, false);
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

        private void handleLoadError(final WebView view, String failingUrl) {
            // If no page has started yet (currentUrl is null), the error is ignored entirely.
            if (Custompage703100.this.currentUrl != null) {
                // Errors for any URL other than the main page, such as a failed image, are ignored
                // so the page is not blanked.
                if (!Custompage703100.this.currentUrl.equals(failingUrl)) {
                    return;
                }
                // Replaces the broken page. onPageStarted keeps currentUrl from being overwritten
                // by about:blank, and onPageFinished clears history on it.
                view.loadUrl("about:blank");
                // The dialog needs a live, foreground activity; in the background the page stays
                // blank and no prompt appears.
                if ((!Custompage703100.this.activityResumed) || (Custompage703100.this.isFinishing())) {
                    return;
                }
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                        Custompage703100.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        // Retries the page that failed, as kept in currentUrl.
                        if (Custompage703100.this.currentUrl != null) {
                            view.loadUrl(Custompage703100.this.currentUrl);
                        }
                    }
                };
                builder.setPositiveButton("Retry", retryListener);
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                };
                builder.setNegativeButton("Cancel", cancelListener);
                builder.create().show();
                return;
            }
        }

        /**
         * Launches an Intent with the given action and data. If startActivity throws, for example
         * with no dialer installed, it returns false and shows errorMessageId as a short toast, but
         * only when errorMessageId is nonzero.
         */
        private boolean startActivityForUri(String action, Uri uri, int errorMessageId) {
            // Recorded before the attempt, so lastUrl moves even when the launch fails.
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Custompage703100.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0)
                    Toast.makeText(Custompage703100.this.getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT)
                            .show();
            }
            return false;
        }

        /**
         * Builds the intent through MarketUtils.createIntent using the scheme. Unlike
         * startActivityForUri, it always shows the no-app toast on failure.
         */
        private boolean startSmsActivity(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                Custompage703100.this.startActivity(intent);
                return true;
            } catch (Exception e) {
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
        private boolean handleUri(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            boolean isAppUri = UriUtils.isAppUri(uri);
            // App URIs always count as handled, even when opening fails and only a toast is shown.
            if (isAppUri) {
                if (!MarketUtils.openUri(Custompage703100.this, uri)) {
                    String message = Custompage703100.this.getString(
                            com.mivorio.dev706301.app838127.R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri));
                    Toast.makeText(Custompage703100.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            // Dials rather than calls: the number is extracted and rebuilt into a URI for
            // ACTION_DIAL, and the link is consumed whether or not a dialer exists.
            if ("tel".equals(scheme)) {
                startActivityForUri("android.intent.action.DIAL",
                        IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432),
                        com.mivorio.dev706301.app838127.R.string.dialer_not_available);
                return true;
            }
            // With openLinksExternally on, sms links skip this branch and reach the
            // external-browser branch below.
            if (!Custompage703100.this.openLinksExternally
                    && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startSmsActivity(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                startActivityForUri("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418),
                        com.mivorio.dev706301.app838127.R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                startActivityForUri("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418),
                        com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                startActivityForUri("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432),
                        com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                startActivityForUri("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383),
                        com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_url);
                return true;
            }
            // Every remaining link leaves the WebView, except internal URIs, which return false so
            // the WebView loads them.
            if (Custompage703100.this.openLinksExternally) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = url;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    // A missing browser only costs a toast; the link still counts as handled.
                    try {
                        MarketUtils.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast
                                .makeText(
                                        Custompage703100.this.getApplicationContext(),
                                        com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_url,
                                        0).show();
                    }
                    this.lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // Falls through to the error messages below.
                }
                // After a failure, the toast names the most specific URI available: the original
                // if it is internal, the converted one if conversion succeeded, otherwise the
                // original.
                if (UriUtils.isWebUri(uri)) {
                    String message = Custompage703100.this.getString(
                            com.mivorio.dev706301.app838127.R.string.failed_to_open_url,
                            UriUtils.formatForDisplay(UriUtils.toDisplayString(uri)));
                    Toast.makeText(Custompage703100.this.getApplicationContext(),
                            message, Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                } else if (externalUri != null) {
                    String message = Custompage703100.this.getString(
                            com.mivorio.dev706301.app838127.R.string.failed_to_open_url,
                            UriUtils.toDisplayString(externalUri));
                    Toast.makeText(Custompage703100.this.getApplicationContext(),
                            message, Toast.LENGTH_SHORT).show();
                    this.lastUrl = externalUrl;
                } else {
                    String message = Custompage703100.this.getString(
                            com.mivorio.dev706301.app838127.R.string.failed_to_open_url,
                            UriUtils.toDisplayString(uri));
                    Toast.makeText(Custompage703100.this.getApplicationContext(),
                            message, Toast.LENGTH_SHORT).show();
                    this.lastUrl = url;
                }
                // Failed external opens are still consumed, so the WebView never loads these
                // links.
                return true;
            }
            // Loaded by the WebView as is, without updating lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            // A request for about:blank itself is always consumed and replaced by a replay of
            // lastUrl.
            if ("about:blank".equalsIgnoreCase(url)) {
                // Re-dispatch the previous URL when it used a scheme handled by an external app.
                Uri lastUri = Uri.parse(this.lastUrl);
                boolean isExternalScheme = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme) || "geo".equals(lastScheme)
                            || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        isExternalScheme = true;
                    }
                }
                // For example, a lastUrl of mailto:x re-enters handleUri and fires the mail intent
                // again, while a lastUrl naming an http page is simply loaded in the WebView.
                if (isExternalScheme) {
                    handleUri(view, lastUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }
                return true;
            }
            // Ordinary page: it is recorded and left for the WebView to load.
            this.lastUrl = url;
            return false;
        }

        @Override
        public final boolean onRenderProcessGone(WebView view,
                RenderProcessGoneDetail detail) {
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
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears loading so that a menu created afterwards does not restart the indicator.
            Custompage703100.this.loading = false;
            if (Custompage703100.this.refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage703100.this.refreshMenuItem);
            }
            // Persists cookies after every finished page.
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            cookieSyncManager.sync();
            String blankUrl = "about:blank";
            // On the error page the back history is cleared, so Back leaves the activity instead
            // of revisiting the failed page.
            if (url.equals(blankUrl))
                view.clearHistory();
        }

        @Override
        public final void onPageStarted(WebView view, String url,
                Bitmap favicon) {
            String blankUrl = "about:blank";
            // about:blank is skipped so currentUrl still names the failed page for Retry and
            // refresh.
            if (!url.equals(blankUrl)) {
                Custompage703100.this.currentUrl = url;
            }
            Custompage703100.this.loading = true;
            // Does nothing until the options menu exists; onCreateOptionsMenu catches up using
            // loading.
            Custompage703100.this.startRefreshIndicator();
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view,
                String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and blocked by returning true.
            if ((url != null) && (!url.equals("")))
                return handleUri(view, Uri.parse(url));
            this.lastUrl = url;
            return true;
        }

        @Override
        @TargetApi(value = 24)
        public final boolean shouldOverrideUrlLoading(WebView view,
                WebResourceRequest request) {
            // Routes through handleUri exactly like the string overload.
            return handleUri(view, request.getUrl());
        }

        @Override
        @TargetApi(value = 24)
        public final void onReceivedError(WebView view,
                WebResourceRequest request, WebResourceError error) {
            // The error code is read but does not affect handling; every main-page error gets the
            // same dialog.
            error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            handleLoadError(view, failingUrl);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // In this overload, failingUrl is the URL that failed.
            handleLoadError(view, failingUrl);
        }
    }

    public Custompage703100() {
        this.geolocationCallback = null;
        this.geolocationOrigin = null;
    }

    static {
        String finePermission = "android.permission.ACCESS_FINE_LOCATION";
        String coarsePermission = "android.permission.ACCESS_COARSE_LOCATION";
        String[] permissions = { finePermission, coarsePermission };
        locationPermissions = permissions;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
            public final void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    Custompage703100.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(Custompage703100.this.webView.getContext(), url);
                }
            }
        });
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            // The extra may be absent, making navigationPage null; the check below treats null and empty
            // alike.
            navigationPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        String pageUrl = null;
        if (navigationPage != null && !navigationPage.equals("")) {
            pageUrl = "file:///android_asset/Custompage703100".concat(String.valueOf(navigationPage));
            if (!isWithinAssets(Uri.parse(pageUrl))) {
                pageUrl = null;
            }
        }
        // Precedence is an accepted explicit page, then saved WebView state, then the default
        // content resource, so a rejected page falls back rather than failing.
        if (pageUrl != null) {
            this.webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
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
    private static boolean isWithinAssets(Uri uri) {
        String path = uri.getPath();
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
    private void callWebViewMethod(String methodName) {
        // Does nothing before the WebView exists or after onRenderProcessGone nulls it; lookup and
        // invocation failures are swallowed, so lifecycle callbacks never throw from here.
        if (this.webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(this.webView);
            } catch (NoSuchMethodException | IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    protected final void startRefreshIndicator() {
        // Until onCreateOptionsMenu has set the refresh item, this does nothing.
        if (this.refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first, and the default handling
        // runs only when no history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.mivorio.dev706301.app838127.R.menu.webview_options_menu,
                menu);
        this.refreshMenuItem = menu.findItem(
                com.mivorio.dev706301.app838127.R.id.refresh);
        // Catches up when a page began loading before the menu existed.
        if (this.loading)
            startRefreshIndicator();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(
                com.mivorio.dev706301.app838127.R.id.contentAdLayout);
        AdConfig.AdPlacement placement = AdConfig.AdPlacement.CONTENT;
        AdLoader.load(this, adLayout, placement);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the back/forward list, which onCreate restores only when no explicit page is
        // requested.
        if (this.webView != null)
            this.webView.saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != com.mivorio.dev706301.app838127.R.id.refresh) {
            return super.onOptionsItemSelected(item);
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
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // Only code 1 with a pending callback belongs to the geolocation prompt; every other
        // result goes to the superclass.
        if (requestCode != 1 || this.geolocationCallback == null || this.geolocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Access is granted only when at least one result exists and every result is
        // PERMISSION_GRANTED; an empty array, as when the request is interrupted, counts as a
        // denial.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        this.geolocationCallback.invoke(this.geolocationOrigin, granted, false);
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
