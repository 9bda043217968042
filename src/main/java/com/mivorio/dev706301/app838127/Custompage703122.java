/*
 * Hosts a web page inside the app's activity framework. onCreate configures the WebView and loads
 * one of three things: an asset path passed in the launch intent, a restored state, or the
 * configured start URL. PageWebViewClient tracks the URL being loaded and routes each navigation.
 * Special schemes (tel, sms, mailto, geo, market, vnd.youtube, app URIs) go to other apps. Other
 * links stay in the WebView or go to a browser, depending on externalLinks. Load errors swap in
 * about:blank and offer a retry of the pending URL, which the refresh item also reloads.
 * PageChromeClient answers geolocation prompts, parking the callback in fields until
 * onRequestPermissionsResult settles it.
 */
package com.mivorio.dev706301.app838127;

import android.Manifest;
import android.annotation.SuppressLint;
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
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Activity showing one configurable page; most behaviour lives in the two inner client classes,
 * which read and write this activity's fields directly.
 */
public class Custompage703122 extends MivorioActivity {

    /**
     * Assigned in onCreate and set to null by onRenderProcessGone, which is why most later uses
     * check it for null first.
     */
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate resolves it through ThemeResolver only while it still
     * holds -1.
     */
    int appVariant = -1;
    /**
     * Last non-blank URL a load started for. Error handling compares against it to tell the page
     * itself from its subresources, and both Retry and refresh reload it.
     */
    private String pendingUrl;
    private int pendingIndex = -1;
    /**
     * When true, sms and smsto links skip their chooser branch, and any non-internal link is
     * handed to a browser instead of loading in the WebView.
     */
    private boolean externalLinks = false;
    /**
     * True only between onResume and onPause; gates the connection-error dialog so it is shown
     * only while the activity is in the foreground.
     */
    private boolean resumed;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu created mid-load can reapply
     * the loading indicator.
     */
    private boolean loading = false;
    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();
    /**
     * With this false, onCreate leaves WebView geolocation off and every geolocation prompt is
     * answered with a denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings in onCreate at once.
     */
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation request: set together with geoOrigin when a runtime permission request
     * is needed, and cleared once onRequestPermissionsResult has answered it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Both location permissions are always requested together, under request code 1.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703122_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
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
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (appVariant == -1) {
            appVariant = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage703122_activity_title);

        // Creates the CookieSyncManager singleton that onPageFinished, onPause and onResume later
        // fetch with getInstance, so it must run before any page loads.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        // Points WebView database storage at this package's databases directory under the app data
        // folder.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);

        // The mixed-content and third-party-cookie APIs only exist from API 21, hence the version
        // guard.
        if (Build.VERSION.SDK_INT >= 21)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieMgr = CookieManager.getInstance();
            cookieMgr.setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled switches pinch zoom, overview mode and the wide viewport together; the
        // on-screen zoom buttons stay hidden either way.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView. The URL and MIME type go to an ACTION_VIEW
        // intent, falling back to opening the URL in a browser when no activity accepts it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String url = "";

        // Load order: a NAVIGATION_PAGE extra appended to the page's asset prefix, but only if it
        // stays inside that folder; otherwise a saved WebView state; otherwise the configured
        // start URL. getStringExtra gives null when the extra is absent, hence the null check.
        Intent intent = getIntent();
        if (intent != null)
        {
            url = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (url != null && !url.equals("") && isInsidePageAssets("file:///android_asset/Custompage703122" + url)) {
            url = "file:///android_asset/Custompage703122" + url;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage703122_webview_content));
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Converts backslashes to slashes so they act as separators, takes the path, and lets
     * java.net.URI.normalize resolve "." and ".." segments before the prefix test. A null path or
     * a URISyntaxException yields false.
     */
    private static boolean isInsidePageAssets(String url) {
        String path = Uri.parse(url.replace('\\', '/')).getPath();
        if (path == null) {
            return false;
        }
        try {
            String normalized = new URI(null, null, path.replace('\\', '/'), null).normalize().getPath();
            return normalized != null && normalized.startsWith("/android_asset/Custompage703122");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Stores the WebView's back/forward state in the bundle that onCreate passes to restoreState
     * when no intent page is given.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null)
        {
            webView.saveState(outState);
        }
    }

    /**
     * Request code 1 matches both requestPermissions calls. Any other result, or one arriving with
     * no pending geolocation callback, goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
            // granted only if there are results and all of them were granted
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            // The third argument false means WebView does not retain the answer, so the origin is
            // asked again next time. Clearing the fields stops a later result from invoking the
            // same callback twice.
            geoCallback.invoke(geoOrigin, granted, false);
            geoCallback = null;
            geoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Does nothing until the options menu exists; onCreateOptionsMenu calls it again if a load was
     * already running.
     */
    protected final void showLoading() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * Navigation and load-state handler. currentUrl records the last URL it routed, so an
     * about:blank navigation can return to it.
     */
    final class PageWebViewClient extends WebViewClient {

        String currentUrl = "";

        /**
         * Destroys and drops the crashed WebView. Returning true reports the crash as handled, so
         * the app process is not terminated.
         */
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            if (webView != null)
            {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }

            return true; // The app continues executing.
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is what the error handler loads, so skipping it keeps pendingUrl
            // pointing at the page that failed.
            if (!url.equals("about:blank")) {
                pendingUrl = url;
            }
            loading = true;
            showLoading();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            loading = false;

            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies gathered during the load to persistent storage.
            CookieSyncManager.getInstance().sync();

            // After the blank error page finishes, history is cleared so Back cannot walk onto the
            // blank page or the failed entries.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * Reacts only when the failing URL equals pendingUrl, the page being loaded. A failing
         * image or script on that page has a different URL and is ignored. The error page is
         * replaced with about:blank, and the dialog is shown only while the activity is resumed
         * and not finishing.
         */
        private void handleLoadError(final WebView view, String url) {
            if (pendingUrl != null && pendingUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703122.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // pendingUrl still holds the failed page because onPageStarted ignored
                            // about:blank.
                            if (pendingUrl != null) {
                                view.loadUrl(pendingUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public final void onReceivedError(final WebView view, int errorCode, String description, String url) {
            handleLoadError(view, url);
        }

        /**
         * Request-based variant; it routes the request URL through the same handler as the legacy
         * callback.
         */
        @TargetApi(24)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * A null or empty URL is recorded and swallowed: returning true stops the WebView from
         * loading it. Anything else is parsed and routed through handleUrl.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.equals("")) {
                Uri u = Uri.parse(url);
                return handleUrl(view, u);
            } else {
                currentUrl = url;
            }
            return true;
        }

        @TargetApi(24)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri u = request.getUrl();
            return handleUrl(view, u);
        }

        /**
         * Records the URI as currentUrl before trying, so it is set even on failure. Catches any
         * Exception from building or starting the intent, shows msg unless it is 0, and reports
         * whether an activity started.
         */
        private boolean startIntentOrToast(String action, Uri u, int msg) {
            currentUrl = u.toString();
            try {
                Intent intent = new Intent(action, u);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (msg != 0) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like startIntentOrToast but builds the intent through MarketUtils.createIntent with the
         * scheme, and always shows the generic no-app message on failure.
         */
        private boolean openWithChooser(Uri u, String scheme) {
            currentUrl = u.toString();
            try {
                Intent intent = MarketUtils.createIntent(u, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the app handled the URI, so the WebView must not load it, and false to
         * let the WebView load it. App URIs are checked first, then fixed schemes. Every special
         * scheme returns true even if no app could open it, so the WebView never tries to render
         * it.
         */
        private boolean handleUrl(WebView view, Uri u) {
            String scheme = u.getScheme();
            String url = u.toString();

            if (UriUtils.isAppUri(u)) {
                if (MarketUtils.openUri(Custompage703122.this, u)) {
                    currentUrl = u.toString();
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(u)), Toast.LENGTH_SHORT).show();
                    currentUrl = u.toString();
                    return true;
                }
            } else if ("tel".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(u), 5432), R.string.dialer_not_available);
                return true;
            } else if ((!externalLinks) && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                String type = scheme;
                openWithChooser(IntentFactory.buildUri(u, 5432), type);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(u, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(u, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme))
            {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(u, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme))
            {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(u, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Internal links return false and load in place. Other links are converted with
            // toViewUri and opened in a browser. A missing browser only shows a toast, and a
            // missing browser or any other exception still returns true.
            if (externalLinks) {
                Uri intentActionViewUri = null;
                String viewUrl = null;
                try {
                    if (UriUtils.isWebUri(u)) {
                        currentUrl = url;
                        // let the WebView load it itself
                        return false;
                    }
                    intentActionViewUri = IntentFactory.toExternalUri(u);
                    viewUrl = intentActionViewUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), viewUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = viewUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(u)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(u))), Toast.LENGTH_SHORT).show();
                        currentUrl = url;
                    } else if (intentActionViewUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentActionViewUri)), Toast.LENGTH_SHORT).show();
                        currentUrl = viewUrl;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(u)), Toast.LENGTH_SHORT).show();
                        currentUrl = url;
                    }
                }
                return true;
            } else {
                // This asset URL is always loaded by the WebView itself.
                if (url.equals("file:///android_asset/webkit/")) {
                    return false;
                } else if (url.equalsIgnoreCase("about:blank")) {
                    boolean retry = false;
                    Uri retryUri = Uri.parse(currentUrl);
                    if (retryUri != null) {
                        String retryScheme = retryUri.getScheme();
                        if ("mivorio".equals(retryScheme) ||
                                "tel".equals(retryScheme) ||
                                "mailto".equals(retryScheme) ||
                                "geo".equals(retryScheme) ||
                                "market".equals(retryScheme) ||
                                "sms".equals(retryScheme) ||
                                "smsto".equals(retryScheme) ||
                                "vnd.youtube".equals(retryScheme)
                                ) {
                            retry = true;
                        }
                    }
                    if (retry) {
                        handleUrl(view, retryUri);
                    } else {
                        view.loadUrl(currentUrl);
                    }
                    return true;
                } else {
                    // An ordinary link: remembered, then loaded by the WebView via the final
                    // return false.
                    currentUrl = url;
                }
            }
            return false;
        }
    }

    /**
     * Supplies database quota and geolocation decisions for the page.
     */
    final class PageChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimated, regardless of the current quota. Example:
            // an estimate of 1,000,000 bytes gets a quota of 2,000,000.
            long maxSize = estimatedSize * 2;
            quotaUpdater.updateQuota(maxSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // If both location permissions are already granted, the origin is allowed at once.
            // Otherwise the callback and origin are parked in fields and permissions are
            // requested, after a rationale dialog if Android asks for one. The answer arrives in
            // onRequestPermissionsResult.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703122.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703122.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                }
                else {
                    geoCallback = callback;
                    geoOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703122.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage703122.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.
                        String message = getString(R.string.location_permission_request);
                        // One listener serves both dialog buttons and tells them apart by which:
                        // positive starts the permission request, negative denies the parked
                        // request straight away.
                        DialogInterface.OnClickListener pc = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage703122.this,
                                                locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the rationale dialog without a button counts as a denial.
                        DialogInterface.OnCancelListener cl = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703122.this);
                        builder.setMessage(message).setPositiveButton(android.R.string.ok, pc).
                                setNegativeButton(android.R.string.cancel, pc).setOnCancelListener(cl).create().show();

                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(Custompage703122.this,
                                locationPermissions, 1);
                    }
                }
            }
            else {
                // Geolocation is off, so every origin is denied and the answer is not retained.
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history and only leaves the activity when there is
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
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu can be created after a page has started loading, so the loading indicator is
        // reapplied from the loading flag.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showLoading();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // pendingUrl is preferred over reload because, after an error, the WebView is
                    // showing about:blank and reload would just reload the blank page.
                    if (pendingUrl != null) {
                        webView.loadUrl(pendingUrl);
                    }
                    else {
                        webView.reload();
                    }
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the WebView, stops periodic cookie syncing and clears resumed, which suppresses error
     * dialogs while in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        callWebView("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy()
    {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Mirror of onPause: resumes the WebView, restarts cookie syncing and re-enables error
     * dialogs.
     */
    @Override
    public void onResume() {
        super.onResume();
        callWebView("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it. Every reflection
     * failure is swallowed, so a missing method is simply skipped, and a WebView dropped after a
     * renderer crash is ignored.
     */
    private void callWebView(String methodname) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodname)
                        .invoke(webView);
            } catch (NoSuchMethodException nsme) {
                // the method is not available on this WebView
            } catch (IllegalAccessException iae) {
                // From docs:
                // IllegalAccessException - if this Method object is
                // enforcing Java language access control and the underlying
                // method is inaccessible.
            } catch (InvocationTargetException ite) {
                // From docs:
                // InvocationTargetException - if the underlying method
                // throws an exception.
            }
        }
    }

    /**
     * Repeats the same content-ad load that onCreate performs, into the same layout.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdConfig.AdPlacement.CONTENT);
    }
}
