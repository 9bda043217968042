/*
 * Shows one web page inside a toolbar activity. The page is loaded from a bundled asset chosen by
 * an intent extra, from saved WebView state, or from a URL in string resources. PageClient decides
 * for each link whether the WebView loads it or an outside app opens it. It also records the last
 * requested URL so that a blank placeholder can retry it, and it shows a retry dialog when the
 * current page fails to load. ChromeClient and onRequestPermissionsResult share pendingGeoCallback
 * and pendingGeoOrigin: the prompt stores them before asking for permission, and the result
 * handler answers and clears them. The lifecycle callbacks pause and resume the WebView and cookie
 * syncing, and they keep the resumed flag that gates error dialogs.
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

public class Custompage703186 extends MivorioActivity {
    /**
     * Static, so every instance of this activity shares it; only isParentReachable uses it, always
     * with the key "material".
     */
    private static MivorioActivity.ThemeHelper reachabilityChecker = new MivorioActivity.ThemeHelper();
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Both location permissions are requested together under LOCATION_PERMISSION_REQUEST_CODE, and
     * the result handler counts the request as granted only if every returned result is granted.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * -1 marks the theme as not yet resolved, so onCreate resolves it only once per instance.
     */
    int themeId = -1;
    private int pendingCode = -1;
    /**
     * When true, sms and smsto links skip their own branch in handleUrlOverride and reach the
     * branch that sends non-web links to an external app.
     */
    private boolean useSystemHandler = false;
    WebView webView;
    MenuItem refreshItem;
    /**
     * Set when a page starts loading and cleared when it finishes; onCreateOptionsMenu reads it so
     * a menu created during a load still gets its refresh state updated.
     */
    private boolean pageLoading = false;
    /**
     * True only between onResume and onPause; showLoadError shows its dialog only while it is
     * true.
     */
    private boolean resumed;
    /**
     * When false, onCreate leaves geolocation off in the WebView settings and every page prompt is
     * answered with a denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives all of onCreate's zoom and viewport settings.
     */
    private boolean zoomEnabled = true;
    /**
     * The last URL whose load started, never about:blank; it is the key for matching errors and
     * the target of both Retry and the refresh item.
     */
    private String currentUrl;
    /**
     * Holds the WebView's geolocation callback while a runtime permission request is pending;
     * paired with pendingGeoOrigin.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        /**
         * onCreate calls this constructor with (byte) 0; it only delegates to the private one.
         */
        ChromeClient(byte ignored) {
            this();
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size and ignores the current and used totals: an estimate
            // of 5,000,000 bytes yields a quota of 10,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Decision order: feature off means deny; both permissions already held means allow;
            // otherwise ask the user, after a rationale dialog if the system suggests one.
            if (Custompage703186.this.geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703186.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703186.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Stored before any dialog or request, so the dialog buttons and
                    // onRequestPermissionsResult all answer the same callback and origin.
                    Custompage703186.this.pendingGeoCallback = callback;
                    Custompage703186.this.pendingGeoOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703186.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703186.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = Custompage703186.this.getString(com.mivorio.dev706301.app838127.R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button starts the system request, whose answer
                                // arrives in onRequestPermissionsResult; the negative button
                                // denies at once without retaining.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage703186.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the rationale dialog without a button counts as a
                                // denial.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        // Whichever listener fires, the dialog ends either in a permission request
                        // or in a denial sent to the stored callback.
                        new android.support.v7.app.AlertDialog.Builder(Custompage703186.this).setMessage(message).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).setOnCancelListener(cancelListener).create().show();
                    } else {
                        // No rationale is needed, so the system request is shown directly.
                        ActivityCompat.requestPermissions(Custompage703186.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    // Permissions are already held, so access is allowed; passing false for retain
                    // means the page is asked again on later requests.
                    callback.invoke(origin, true, false);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    final class PageClient extends WebViewClient {
        private PageClient() {
        }

        PageClient(byte ignored) {
            this();
        }

        /**
         * Starts empty and is updated on most routes through handleUrlOverride; it is read back
         * when the WebView is sent to about:blank.
         */
        String lastRequestedUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys and drops the WebView, and returning true tells the system the app handled
            // the crash; later code that checks webView for null then skips its work.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }

            return true;
        }

        private void showLoadError(final WebView view, String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                // about:blank replaces the broken page. onPageStarted never stores it as
                // currentUrl, so Retry and refresh still target the failed URL.
                view.loadUrl("about:blank");
                // The dialog is skipped when the activity is in the background or finishing.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703186.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // currentUrl is read when the button is clicked, not when the dialog
                            // was built.
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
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

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The error placeholder must not overwrite the URL that Retry and refresh rely on.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            pageLoading = true;
            updateRefreshState();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cleared before the history and cookie steps below so the refresh state is back to
            // idle even for the blank page.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Cookies are flushed after every finished page, including the blank placeholder.
            CookieSyncManager.getInstance().sync();
            // When the blank placeholder finishes, the whole back list is cleared, so the back key
            // in onKeyDown cannot step onto the placeholder or onto pages before it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older error callback; every error goes to the same URL match as the request-based
            // variant.
            showLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The code is read but not used; only the failing URL decides whether the error dialog
            // appears.
            error.getErrorCode();
            showLoadError(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and swallowed: returning true keeps the WebView from
            // loading anything.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return this.handleUrlOverride(view, uri);
            } else {
                lastRequestedUrl = url;
                return true;
            }
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Request-based variant, used on newer platforms; it skips the empty check and goes
            // straight to the shared handler.
            Uri uri = request.getUrl();
            return this.handleUrlOverride(view, uri);
        }

        /**
         * Records the URI before trying, so a failed launch can still be retried through
         * about:blank. Any exception is caught and shown as a toast when errorResId is non-zero.
         * The returned success flag is ignored by every caller here.
         */
        private boolean startActivityForUrl(String action, Uri uri, int errorResId) {
            lastRequestedUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorResId != 0) {
                    Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * Like startActivityForUrl, but MarketUtils builds the intent from the scheme, and any
         * failure shows the generic no-app toast.
         */
        private boolean startSchemeActivity(Uri uri, String scheme) {
            lastRequestedUrl = uri.toString();

            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                // A failure only shows a toast naming the URI; the link is still consumed.
                if (!MarketUtils.openUri(Custompage703186.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(com.mivorio.dev706301.app838127.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastRequestedUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is converted to a dial URI before it is resolved. The branch returns
                // true whether or not a dialer opened.
                this.startActivityForUrl("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), com.mivorio.dev706301.app838127.R.string.dialer_not_available);
                return true;
            } else if (!useSystemHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.startSchemeActivity(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                this.startActivityForUrl("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), com.mivorio.dev706301.app838127.R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                this.startActivityForUrl("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                this.startActivityForUrl("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                this.startActivityForUrl("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_url);
                return true;
            } else if (useSystemHandler) {
                // Links that should not stay in the WebView are handed to an external app
                String mappedUrl = null;
                Uri mappedUri = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastRequestedUrl = url;
                        return false;
                    }

                    mappedUri = IntentFactory.toExternalUri(uri);
                    mappedUrl = mappedUri.toString();

                    try {
                        MarketUtils.openUrl(view.getContext(), mappedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), com.mivorio.dev706301.app838127.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastRequestedUrl = mappedUrl;
                    return true;
                } catch (Exception e) {
                    // falls through to the failure message below
                }

                // The toast names the mapped URI when the mapping got that far, otherwise the
                // original one. lastRequestedUrl is set to the same URL that is shown.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(com.mivorio.dev706301.app838127.R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastRequestedUrl = url;
                } else if (mappedUri != null) {
                    Toast.makeText(getApplicationContext(), getString(com.mivorio.dev706301.app838127.R.string.failed_to_open_url, UriUtils.toDisplayString(mappedUri)), Toast.LENGTH_SHORT).show();
                    lastRequestedUrl = mappedUrl;
                } else {
                    Toast.makeText(getApplicationContext(), getString(com.mivorio.dev706301.app838127.R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastRequestedUrl = url;
                }

                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // The asset directory root is left for the WebView to load.
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Retry the last requested URL, routing special schemes back through this handler
                uri = Uri.parse(this.lastRequestedUrl);
                boolean isSpecialScheme = false;
                if (uri != null) {
                    String lastScheme = uri.getScheme();
                    isSpecialScheme = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }

                if (isSpecialScheme) {
                    this.handleUrlOverride(view, uri);
                } else {
                    view.loadUrl(this.lastRequestedUrl);
                }

                return true;
            } else {
                // Default: remember the URL and let the WebView load it itself.
                this.lastRequestedUrl = url;
                return false;
            }
        }
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The names come from a string array resource, not from code.
        return this.getResources().getStringArray(com.mivorio.dev706301.app838127.R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(com.mivorio.dev706301.app838127.R.string.Custompage703186_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed label, not taken from a resource like the title above.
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
    protected void setContentView() {
        this.setContentView(com.mivorio.dev706301.app838127.R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved only while still -1, so a value already set on this instance is kept.
        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        this.setToolbarTitle(com.mivorio.dev706301.app838127.R.string.Custompage703186_activity_title);
        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onResume and
        // onPause.
        CookieSyncManager.createInstance(this);
        webView = (WebView) this.findViewById(com.mivorio.dev706301.app838127.R.id.webView1);
        webView.setWebChromeClient(new ChromeClient((byte) 0));
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageClient((byte) 0));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name and sits under the app's own data
        // directory.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        android.webkit.CookieManager.getInstance();
        android.webkit.CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content and third-party cookie settings exist only from API 21, so older devices
        // skip them.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(2);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // On-screen zoom buttons are always hidden, even when zoomEnabled allows pinch zoom.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads go to any app that can view the URL with its MIME type. If none exists,
        // MarketUtils.openUrl is the fallback; only ActivityNotFoundException is caught.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    Custompage703186.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }

            }
        });
        // Load priority: a navigation page extra, then saved WebView state, then the default URL
        // from resources.
        String navigationPage = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/Custompage703186" + navigationPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(this.getString(com.mivorio.dev706301.app838127.R.string.Custompage703186_webview_content));
        }

        AdLoader.load(this, (LinearLayout) this.findViewById(com.mivorio.dev706301.app838127.R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (webView != null) {
            // Only the WebView's own history state is written; onCreate restores it when no
            // navigation page extra is given.
            webView.saveState(savedInstanceState);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, and results arriving with no pending prompt, go to the superclass.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            boolean permissionGranted = false;
            // An empty result array counts as a denial, and one denial among the results denies
            // the whole request: [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                permissionGranted = true;
                int[] results = grantResults;
                int count = grantResults.length;

                for (int i = 0; i < count; ++i) {
                    int result = results[i];
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                }
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, permissionGranted, false);
            // Cleared after answering so a later result cannot answer the same prompt twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
    }

    /**
     * Called when a page starts loading, and from onCreateOptionsMenu when the menu is created
     * during a load; it does nothing before the refresh item exists.
     */
    protected final void updateRefreshState() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks back through the WebView's history and only leaves the activity
        // once there is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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
        this.getMenuInflater().inflate(com.mivorio.dev706301.app838127.R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(com.mivorio.dev706301.app838127.R.id.refresh);
        if (pageLoading) {
            updateRefreshState();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.mivorio.dev706301.app838127.R.id.refresh:
                if (webView != null) {
                    // Reloading currentUrl, not the page on screen, means that after an error the
                    // failed page is requested again instead of about:blank.
                    if (currentUrl != null) {
                        webView.loadUrl(this.currentUrl);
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
        // Pauses the WebView through invokeWebViewMethod, then stops cookie syncing; resumed goes
        // false last, so later errors show no dialog.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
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
        // Mirror of onPause: the WebView resumes and cookie syncing restarts before resumed turns
        // true.
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // A delayed ad load fills the same content slot used in onCreate.
        AdLoader.load(this, (LinearLayout) this.findViewById(com.mivorio.dev706301.app838127.R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method or a
     * failed call is silently ignored, and nothing happens when webView is null.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }

        }
    }
}
