/*
 * Hosts one WebView page inside the app's themed activity. It sets up JavaScript, storage, cookies
 * and zoom, then loads a bundled asset page named in the launching intent, a restored session, or
 * a configured start URL. PageWebViewClient tracks the current URL for refresh and error retry,
 * and sends special schemes and app links to outside apps. PageChromeClient answers page
 * geolocation prompts by bridging to the runtime permission flow, parking the callback and origin
 * in fields until onRequestPermissionsResult answers. Lifecycle hooks pause and resume the WebView
 * and cookie syncing, and the loading flag lets a late-created menu reflect a load already under
 * way.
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
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage703181 extends MivorioActivity {
	/**
	 * Shared by every instance; isParentReachable queries it with the "material" key.
	 */
	private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

    /**
     * Last URL a page started loading, never about:blank. Refresh reloads it, and showErrorDialog
     * uses it both to pick which failure to report and as the Retry target.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; showErrorDialog shows nothing while it is false.
     */
    private boolean resumed;
    MenuItem refreshItem;
    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it because the
     * menu can be created after a load has already begun.
     */
    private boolean loading = false;
    /**
     * Held while a runtime permission request is outstanding. onRequestPermissionsResult needs
     * both to be non-null and clears them after answering, so a later result cannot answer the
     * page twice.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * Requested together under GEO_REQUEST_CODE, both from the direct path and from the rationale
     * dialog.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Custompage703181_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this,  "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * -1 means unresolved; onCreate fills it in only while it still holds -1.
     */
    int configId  = -1;
    private int defaultLevel = -1;
    /**
     * With externalLaunch false, ordinary links load inside the view. With geolocationEnabled
     * false, every page location prompt is refused.
     */
    private boolean externalLaunch = false;
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings at once in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Null before onCreate finds it and after the render process is gone, hence the null checks in
     * later callbacks.
     */
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (configId == -1) configId = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Custompage703181_activity_title);

        // Creates the sync manager that onPause, onResume and onPageFinished later fetch with
        // getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name, so a package "a.b" gives "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);

        // Mixed-content mode and per-view third-party cookie control only exist from Lollipop on,
        // hence the version guard.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > 7)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // With zoomEnabled true, pinch zoom works but no on-screen zoom buttons appear, since
        // display controls are forced off, and the page is laid out on a wide viewport and zoomed
        // out to fit.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the view. They go to an outside app through ACTION_VIEW with
        // the server's MIME type, and if no app handles that pair, MarketUtils.openUrl gets the
        // bare URL instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimeType);
                try {
                    Custompage703181.this.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String file = "";
        Intent intent = getIntent();
        if (intent != null)
            file = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");

        if (file != null && !file.equals("")) {
            file  = "file:///android_asset/Custompage703181" + file;
            webView.loadUrl(file);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage703181_webview_content));
        }
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward list so onCreate's restoreState branch can rebuild it
        // when no page extra is present.
        if (webView != null) webView.saveState(outState);
    }

    static final int GEO_REQUEST_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == GEO_REQUEST_CODE && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allow = false;
            if (grantResults.length > 0) {
                allow = true;
                for (int error : grantResults) {
                    if (error != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Called when a load starts and when the menu is created mid-load. It does nothing until
     * onCreateOptionsMenu has supplied refreshItem.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only when there is nothing to go back to does
        // default back handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    @Override
    public void onStop(){
        super.onStop();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        // Captured here so later page callbacks can update the refresh item.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) updateRefreshItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Refresh loads currentUrl rather than calling reload(). After an error the view shows
        // about:blank, and reload() would only reload that placeholder. reload() is used only when
        // no page has started yet.
        if (itemId == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    public void onPause() {
        super.onPause();
        // resumed turns false here, so a load error while paused shows no dialog.
        invokeWebView("onPause");
        CookieSyncManager.getInstance().stopSync();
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
        // Resuming the view and cookie sync mirrors onPause, and resumed is set last.
        invokeWebView("onResume");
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
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it on the current view. It
     * does nothing when webView is null, and lookup or invocation failures are swallowed, so pause
     * and resume never throw from here.
     */
    private void invokeWebView(final String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    final class PageChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String key, long quota, long estimateketSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size whatever the current quota or total use, so a 5 MB
            // estimate gets a 10 MB quota.
            quotaUpdater.updateQuota(estimateketSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Custompage703181.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Custompage703181.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);

                    return;
                }

                // Parked before any request or dialog so onRequestPermissionsResult and the dialog
                // listeners can answer the page later.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Custompage703181.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ||
                        android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Custompage703181.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = getString(R.string.location_permission_request);
                    // Positive starts the permission request; negative denies the page at once.
                    DialogInterface.OnClickListener onClickListener =  new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    android.support.v4.app.ActivityCompat.requestPermissions(Custompage703181.this, locationPermissions, GEO_REQUEST_CODE);
                                    break;
                                }
                                case DialogInterface.BUTTON_NEGATIVE: {
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                                }
                            }
                        }
                    };
                    // Dismissing the dialog without a button counts as denial.
                    DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    new AlertDialog.Builder(Custompage703181.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, onClickListener)
                            .setNegativeButton(android.R.string.cancel, onClickListener)
                            .setOnCancelListener(onCancelListener)
                            .create()
                            .show();
                } else {
                    android.support.v4.app.ActivityCompat.requestPermissions(Custompage703181.this, locationPermissions, GEO_REQUEST_CODE);
                }
            } else {
                // Geolocation is disabled, so every origin is refused.
                callback.invoke(origin, false, false);
            }
        }
    }

    final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL this client routed, handed out or let load. The about:blank branch of handleUrl
         * reopens it.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Throw the existing web view away.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void showErrorDialog(final WebView view, final String failingUrl) {
            // Only a failure of the main page is reported. A failing image or script URL differs
            // from currentUrl, so it returns here.
            if (currentUrl == null || !currentUrl.equals(failingUrl)) return;

            // The broken page is replaced by about:blank. onPageStarted keeps currentUrl on the
            // failed URL, and onPageFinished clears history once the blank page is done.
            view.loadUrl("about:blank");
            // No dialog appears for a page that fails while the activity is paused or closing.
            if (resumed && !isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703181.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // currentUrl still holds the failed URL, so Retry loads it again.
                        if (currentUrl != null)
                            view.loadUrl(currentUrl);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps currentUrl pointing at the failed page for Retry and
            // Refresh.
            if (!url.equals("about:blank")) currentUrl = url;
            loading = true;
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are flushed after every finished page.
            CookieSyncManager.getInstance().sync();

            // Clears the whole back history once the blank placeholder finishes. canGoBack then
            // turns false, so Back leaves the activity instead of stepping onto the blank page.
            if (url.equals("about:blank")) view.clearHistory();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older and newer error callbacks both funnel into showErrorDialog; the newer one
            // passes the request URL as a string.
            showErrorDialog(view, failingUrl);
        }

        @TargetApi(android.os.Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, so the view loads nothing, and lastUrl records it.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        @TargetApi(android.os.Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Records the URI as lastUrl before trying, then starts an activity for it. Any exception
         * returns false, with a toast only when errorMessageId is non-zero.
         */
        private boolean launchIntent(final String action, final Uri uri, final int errorMessageId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Works like launchIntent, but the intent comes from MarketUtils.createIntent for the
         * scheme, and a failure always shows the generic toast.
         */
        private boolean openWithIntent(final Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Returns true when the app took the URL and the view must not load it, and false to let
         * the view load it. App links are checked first, then the scheme is matched. A failed
         * launch for a special scheme still falls through to the final true, so the view never
         * loads it.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();

            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703181.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // The phone URI is normalized before preparation, and ACTION_DIAL only opens the
                // dialer with the number filled in.
                if (launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available)) {
                    return true;
                }
            } else if (!externalLaunch && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                if (openWithIntent(IntentFactory.buildUri(uri, 5432), scheme)) {
                    return true;
                }
            } else if ("mailto".equals(scheme)) {
                if (launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured)) {
                    return true;
                }
            } else if ("geo".equals(scheme)) {
                if (launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location)) {
                    return true;
                }
            } else if ("market".equals(scheme)) {
                if (launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link)) {
                    return true;
                }
            } else if ("vnd.youtube".equals(scheme)) {
                if (launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url)) {
                    return true;
                }
            } else {
                // In external-launch mode, local URIs stay in the view. Everything else is
                // converted by toExternalUri and opened outside, and the URL is always consumed,
                // even when that fails.
                if (externalLaunch) {
                    Uri marketUri = null;
                    String marketUrl = null;
                    try {
                        if (UriUtils.isWebUri(uri)) {
                            lastUrl = urlString;
                            return false;
                        }
                        marketUri = IntentFactory.toExternalUri(uri);
                        marketUrl = marketUri.toString();
                        try {
                            MarketUtils.openUrl(view.getContext(), marketUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = marketUrl;
                        return true;
                    } catch (Exception e) {
                        // The toast names whatever the failure reached: the local URI, the
                        // converted URL if conversion succeeded, or the original URI.
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                            lastUrl = urlString;
                        } else if (marketUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(marketUri)), Toast.LENGTH_SHORT).show();
                            lastUrl = marketUrl;
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                            lastUrl = urlString;
                        }
                    }
                    return true;
                } else if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(urlString)) {
                    // Reopen the last URL, handling it again if it used a special scheme.
                    Uri lastUri = Uri.parse(lastUrl);
                    boolean knownScheme = false;
                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        knownScheme = "mivorio".equals(lastScheme)
                                || "tel".equals(lastScheme)
                                || "mailto".equals(lastScheme)
                                || "geo".equals(lastScheme)
                                || "market".equals(lastScheme)
                                || "vnd.youtube".equals(lastScheme)
                                || "sms".equals(lastScheme)
                                || "smsto".equals(lastScheme);
                    }

                    if (knownScheme)
                        handleUrl(view, lastUri);
                    else
                        view.loadUrl(lastUrl);
                    return true;
                } else {
                    // Ordinary links load in place, and lastUrl records them for the about:blank
                    // case.
                    lastUrl = urlString;
                    return false;
                }
            }
            // Reached only when a special scheme's launch failed; the URL is still consumed.
            return true;
        }
    }
}
