/*
 * Shows one in-app web page in a WebView. onCreate configures storage, cookies, zoom and
 * downloads, then loads an asset page named by an intent extra, restored state, or a page from
 * string resources. CustomWebViewClient decides for each navigation whether the WebView loads the
 * URL itself or hands it to another app. It tracks currentUrl and lastUrl so that refresh, Retry
 * and the about:blank error page can return to the real address. CustomChromeClient links page
 * geolocation prompts to runtime permissions, parking the pending callback in
 * geoCallback/geoOrigin until onRequestPermissionsResult answers it.
 */
package com.mivorio.dev706301.app838127;

import android.Manifest;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.lang.reflect.Method;

public class Custompage703185 extends MivorioActivity {
    /**
     * Both permissions are requested together under request code 1; onRequestPermissionsResult
     * allows the origin only when every returned result is granted.
     */
    private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703185_activity_title);
    }

    WebView webView;
    int sentinel = -1;
    private int lastValue = -1;
    /**
     * While false, sms/smsto links go through launchIntentForUri and the catch-all external branch
     * of handleUrl is skipped, so ordinary links stay in the WebView.
     */
    private boolean useExternalIntents = false;
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it because
     * the menu can be built after a load has already begun.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * True only between onResume and onPause; while false, showErrorDialog blanks the page but
     * opens no dialog.
     */
    private boolean resumed;
    /**
     * Last non-blank URL whose load started; about:blank is skipped so Retry and refresh reload
     * the real page rather than the blank placeholder.
     */
    private String currentUrl;
    /**
     * Held between a geolocation prompt and its answer, and cleared with geoOrigin in
     * onRequestPermissionsResult so later unrelated results go to the superclass.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    MenuItem refreshItem;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // pass it to parent
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Custompage703185_activity_title);

        // The sync manager instance must exist before onPageFinished, onPause and onResume call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomChromeClient());
        // geolocationEnabled is false as initialised, so this stays off and CustomChromeClient
        // refuses every location prompt unless that field changes.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files are kept under this app's own data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // The mixed content and third-party cookie settings exist only from Lollipop on, so older
        // devices skip both calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // All four zoom and viewport settings follow the one flag; the on-screen zoom buttons are
        // always hidden, so zooming is by gesture only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimetype,
                                        final long contentLength) {
                // A download is handed to any app that can view the URL with the server-reported
                // MIME type; if none exists, MarketUtils.openUrl receives the plain URL instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        // load target site
        String navigationPage = "";
        // Load order: a non-empty NAVIGATION_PAGE extra wins, then saved WebView state from a
        // recreation, then the configured start page.
        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            String thisPage = "file:///android_asset/Custompage703185";
            thisPage += navigationPage;
            webView.loadUrl(thisPage);
        } else {
            // Restoring the saved history avoids reloading the start page after recreation; this
            // happens only when no extra was given.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage703185_webview_content));
            }
        }

        LinearLayout adContentHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adContentHolder, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (webView != null) {
            // Saves the back/forward list that onCreate restores; skipped once onRenderProcessGone
            // has nulled webView.
            webView.saveState(state);
        }
    }

    final class CustomChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the page's estimate, e.g. an estimate of 5 MB gives a 10 MB quota,
            // leaving headroom before the next request.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: if both permissions are already held, it answers at once; if not, it
            // parks the callback and shows the system request or an explanatory dialog; if the
            // flag is off, it refuses the origin.
            if (geolocationEnabled) {
                boolean hasAccessFine = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703185.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                boolean hasAccessCoarse = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703185.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                // The final false tells the WebView not to remember the decision, so the page is
                // asked about again next time.
                if (hasAccessFine && hasAccessCoarse) {
                    callback.invoke(origin, true, false);
                } else {
                    // Saved before requesting, because the answer arrives later in
                    // onRequestPermissionsResult or in the dialog listeners.
                    geoCallback = callback;
                    geoOrigin = origin;

                    boolean shouldShowAccessFine = ActivityCompat.shouldShowRequestPermissionRationale(Custompage703185.this, Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean shouldShowAccessCoarse = ActivityCompat.shouldShowRequestPermissionRationale(Custompage703185.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    // When no rationale is needed, the system prompt appears directly; otherwise
                    // the user first sees the location_permission_request message.
                    if (!shouldShowAccessFine && !shouldShowAccessCoarse) {
                        ActivityCompat.requestPermissions(Custompage703185.this, locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);
                        android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // One listener serves both buttons: -1 goes on to the system
                                // request under code 1, -2 refuses the origin at once, and any
                                // other code does nothing.
                                switch (which) {
                                    case -1:
                                        ActivityCompat.requestPermissions(Custompage703185.this, locationPermissions, 1);
                                        break;
                                    case -2:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        (new android.support.v7.app.AlertDialog.Builder(Custompage703185.this)).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog counts as a refusal, so the page's
                                // location request is always answered.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        }).create().show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    final class CustomWebViewClient extends WebViewClient {
        /**
         * Address of the last navigation seen or launched; when the WebView reaches about:blank,
         * handleUrl uses it to send the user back to where they were going.
         */
        String lastUrl = "";

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is the placeholder loaded by showErrorDialog, so it must not overwrite
            // the real address.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            // The menu item exists only after onCreateOptionsMenu; before that, the pageLoading
            // flag carries the state.
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies set by the finished page to storage.
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank placeholder means that, after a failed load, the back
            // key falls through to the activity's own handling instead of paging through history.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are consumed: returning true stops the WebView from loading them.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // From API 24 this request form is called; both forms end in handleUrl, so routing is
            // identical.
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        /**
         * Starts an activity for the action and URI and reports whether it launched. On any
         * failure it shows messageId unless that is 0, and lastUrl is updated either way.
         */
        private boolean launchIntent(String action, Uri data, int messageId) {
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (messageId != 0) {
                    Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntent, but builds the intent from the scheme through
         * MarketUtils.createIntent and always shows the generic no-app message on failure.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when it handled the navigation itself and false to let the WebView load it.
         * Checks run in a fixed order: app URIs; then tel, sms/smsto, mailto, geo, market and
         * vnd.youtube; then the useExternalIntents branch; then the webkit asset folder; then
         * about:blank and plain pages.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String uriStr;
            String uriScheme;
            Uri uriToLaunch;
            uriScheme = uri.getScheme();
            uriStr = uri.toString();
            // App URIs are always consumed, even when opening fails, so the WebView never tries to
            // render them.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703185.this, uri)) {
                    Toast.makeText(Custompage703185.this.getApplicationContext(),
                            Custompage703185.this.getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // tel links are normalised and open the dialer with ACTION_DIAL, leaving the call
            // itself to the user.
            if ("tel".equals(uriScheme)) {
                uri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);
                launchIntent(Intent.ACTION_DIAL, uri, R.string.dialer_not_available);
                return true;
            } else if (!useExternalIntents && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
                uri = IntentFactory.buildUri(uri, 5432);
                launchIntentForUri(uri, uriScheme);
                return true;
            } else if ("mailto".equals(uriScheme)) {
                uriToLaunch = IntentFactory.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, uriToLaunch, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(uriScheme)) {
                uriToLaunch = IntentFactory.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, uriToLaunch, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(uriScheme)) {
                uriToLaunch = IntentFactory.buildUri(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, uriToLaunch, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(uriScheme)) {
                uriToLaunch = IntentFactory.buildUri(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, uriToLaunch, R.string.no_app_found_to_open_url);
                return true;
            } else if (useExternalIntents) {
                Uri overrideUri = null;
                String overrideUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriStr;
                        return false; // allow it to be loaded inside this webview
                    }
                    // The converted URI, not the original, is what gets opened and remembered in
                    // lastUrl.
                    overrideUri = IntentFactory.toExternalUri(uri);
                    overrideUrl = overrideUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), overrideUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = overrideUrl;
                    return true;
                } catch (Exception e) {
                }
                // After an exception, the message names the best address known: the original for
                // WebView-bound URIs, the converted one if conversion finished, otherwise the
                // original.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = uriStr;
                } else if (overrideUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(overrideUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = overrideUrl;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = uriStr;
                }
                return true;
            } else if ("file:///android_asset/webkit/".equals(uriStr)) {
                return false; // allow it to be loaded inside this webview
            } else {
                // A navigation to about:blank is replaced by a return to lastUrl. Custom schemes
                // go back through handleUrl so they relaunch their app instead of being loaded as
                // a page.
                if ("about:blank".equalsIgnoreCase(uriStr)) {
                    boolean loadProtocol = false;
                    uri = Uri.parse(lastUrl);
                    if (uri != null) {
                        uriScheme = uri.getScheme();
                        loadProtocol = "mivorio".equals(uriScheme) || "tel".equals(uriScheme) || "mailto".equals(uriScheme) || "geo".equals(uriScheme) || "market".equals(uriScheme) || "vnd.youtube".equals(uriScheme) || "sms".equals(uriScheme) || "smsto".equals(uriScheme);
                    }
                    if (loadProtocol) {
                        handleUrl(view, uri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }
                // Ordinary pages are recorded and loaded by the WebView itself.
                lastUrl = uriStr;
                return false;
            }
        }

        private void showErrorDialog(final WebView webView, final String url) {
            // Acts only when the failure is for the page being shown, so a failing subresource
            // leaves the page alone.
            if (currentUrl != null && currentUrl.equals(url)) {
                // The page is blanked at once, even when no dialog can appear, while currentUrl
                // keeps the failed address for Retry.
                webView.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703185.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads currentUrl as it stands when tapped; onPageStarted
                            // keeps it equal to the failed address because it ignores about:blank.
                            if (currentUrl != null) {
                                webView.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * Returning true keeps the app running after the renderer dies. The dead WebView is
         * destroyed and the field nulled, which the null checks in refresh, state saving and the
         * lifecycle hooks account for.
         */
        @Override
        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            if (Custompage703185.this.webView != null) {
                ViewGroup parent = (ViewGroup) Custompage703185.this.webView.getParent();
                if (parent != null) parent.removeView(Custompage703185.this.webView);
                Custompage703185.this.webView.destroy();
                Custompage703185.this.webView = null;
            }
            return true;
        }

        @Override
        public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            showErrorDialog(webView, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request URL goes to showErrorDialog just as the older form passes failingUrl, so
            // both API levels filter errors the same way.
            showErrorDialog(webview, request.getUrl().toString());
        }
    }

    /**
     * Called when a load starts and from onCreateOptionsMenu; does nothing before the menu exists.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked callback is answered here; anything else, including a
        // result arriving after the callback was cleared, goes to the superclass.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            boolean granted = false;
            // An empty results array counts as denied; otherwise any non-zero entry denies, e.g.
            // {0, 0} grants and {0, -1} refuses.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != 0) {
                        granted = false;
                        break;
                    }
                }
            }

            // Both fields are cleared right after, so each parked prompt is answered at most once
            // through this path.
            geoCallback.invoke(geoOrigin, granted, false);
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and reaches default handling only when there is
        // nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // Applies the loading state now if a page started loading before the menu existed.
        if (pageLoading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Prefers currentUrl, which stays the real page even while the blank
                    // placeholder is showing; reload() is used only before any page has started.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called through reflection by name; a missing method or a failure is swallowed and the
        // pause continues.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Clearing this keeps showErrorDialog from opening dialogs while the activity is in the
        // background.
        resumed = false;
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
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Repeats the content ad load from onCreate when the superclass signals a delayed ad load.
        LinearLayout adContentHolder = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adContentHolder, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on the current webView. It
     * does nothing when webView is null and ignores every reflection failure.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
