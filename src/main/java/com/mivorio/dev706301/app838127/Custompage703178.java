/*
 * Shows a bundled or configured web page in a WebView inside a toolbar activity, and sends links
 * with non-web schemes to other apps. onCreate sets up the WebView, installs CustomWebViewClient
 * and CustomChromeClient, and then picks what to load: an asset page named in the launch intent,
 * saved state, or the URL from a string resource. The WebView client records the current page in
 * pageUrl and the last routed link in lastUrl. The refresh menu item, the error dialog and the
 * about:blank handling read these values back. The chrome client and onRequestPermissionsResult
 * share pendingGeoCallback and pendingGeoOrigin, which hold a geolocation prompt open until the
 * runtime permission answer arrives, while lifecycle callbacks pause and resume the WebView and
 * cookie syncing.
 */
package com.mivorio.dev706301.app838127;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage703178 extends MivorioActivity {
    /**
     * Both location permissions are checked and requested together, and a geolocation prompt is
     * granted only when every entry here is granted.
     */
    private final static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * onRequestPermissionsResult matches on this request code, and a result with any other code
     * goes to the superclass.
     */
    private final static int REQUEST_CODE_LOCATION_PERMISSIONS = 1;

    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

    int savedIndex = -1;

    private int pendingAction = -1;
    /**
     * Chooses between the two routing paths at the end of handleUrl. When true, sms and smsto skip
     * their app-intent branch and every other non-local link is opened outside the app. When
     * false, those links load inside the WebView.
     */
    private boolean externalSchemeFallback = false;

    /**
     * onPageStarted sets this and onPageFinished clears it, so onCreateOptionsMenu can restart the
     * refresh indicator if the menu is built while a page is still loading.
     */
    private boolean loading = false;
    MenuItem refreshItem;
    WebView webView;
    /**
     * Holds the last non-blank URL a page load started with. The refresh item and the error
     * dialog's Retry button reload it, and showErrorDialog compares it with the failing URL.
     */
    private String pageUrl;
    /**
     * True between onResume and onPause. The error dialog is built only while this is true, so no
     * dialog is created for an activity in the background.
     */
    private boolean resumed;

    /**
     * Read in onCreate and again on each geolocation prompt. While it is false, every page request
     * for location is refused without asking the user.
     */
    private boolean geolocationEnabled = false;

    /**
     * One switch for built-in zoom, zoom support, overview mode and wide viewport in onCreate. The
     * on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;

    // Geolocation request waiting for the runtime permission result
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    /**
     * Set together with pendingGeoCallback, and both are cleared once onRequestPermissionsResult
     * has answered the WebView.
     */
    private String pendingGeoOrigin = null;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703178_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Custompage703178_activity_title);
        // The manager must exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);

        webView.setWebChromeClient(new CustomChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new CustomWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are kept under the app's private databases directory, whose path is built
        // from the package name.
        webView.getSettings().setDatabasePath("/data/data/"
                + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookie settings exist only from Lollipop on, so they
        // are set only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to an app registered for its URL and MIME type. If no such app
        // exists, the URL is opened externally through MarketUtils instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Can't find app for this specific download type
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";

        Intent intent = getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/Custompage703178" + navigationPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage703178_webview_content));
        }

        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (webView != null) {
            // The WebView's state goes into the bundle. onCreate reads it back with
            // restoreState when no navigation page is given.
            webView.saveState(bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A result for another request, or one that arrives with no geolocation prompt waiting,
        // goes to the superclass unchanged.
        if (requestCode != REQUEST_CODE_LOCATION_PERMISSIONS ||
                pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Location is allowed only when the result array is non-empty and every entry is granted.
        // An empty array, as a cancelled request returns, counts as denied.
        boolean allowed = false;
        if (grantResults.length > 0) {
            allowed = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
                    break;
                }
            }
        }
        // The final false stops the WebView from remembering the decision, so the origin is asked
        // again next time. Clearing the pending fields afterwards keeps a later result from
        // reusing this callback.
        pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    protected final void startRefreshAnimation() {
        // The menu may not exist yet. onCreateOptionsMenu repeats this call once refreshItem is
        // set.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * Tracks page loads for the refresh item and the error dialog, and decides which navigations
     * stay in the WebView. lastUrl holds the last link it routed, which is replayed when
     * about:blank is requested.
     */
    final class CustomWebViewClient extends WebViewClient {
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Once the renderer has gone, the WebView cannot be used again, so it is destroyed and
            // dropped. Returning true reports the crash as handled so the app process is not
            // killed.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void showErrorDialog(final WebView view, String failingUrl) {
            // Subresource errors are ignored. Only a failure of the main page, whose URL equals
            // pageUrl, blanks the view and offers Retry.
            if (pageUrl != null && pageUrl.equals(failingUrl)) {
                // Loading about:blank replaces the error page. onPageStarted does not record
                // about:blank, so pageUrl still names the failed page for Retry.
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703178.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (pageUrl != null) {
                                        view.loadUrl(pageUrl);
                                    }
                                }
                            });
                    builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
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
            // Skipping about:blank keeps pageUrl on the real page after an error, which Retry and
            // refresh depend on.
            if (!url.equals("about:blank")) {
                pageUrl = url;
            }
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes the cookies set while the page loaded to storage.
            CookieSyncManager.getInstance().sync();
            // Clearing history at about:blank stops Back from stepping into the failed page or the
            // pages before it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Older form of the callback. Both overloads end in showErrorDialog with the failing
            // URL as a string.
            showErrorDialog(view, failingUrl);
        }

        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            error.getErrorCode();
            showErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed so the WebView does not navigate. A non-empty URL is
            // routed through handleUrl.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Returns true if an activity started. On any failure it shows the given string as a
         * toast, unless the id is 0, and returns false. lastUrl is set before the attempt, so it
         * records the link even when no app handles it.
         */
        private boolean launchIntent(String action, Uri uri, int errorStringId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Context context = Custompage703178.this;
                if (errorStringId != 0) {
                    Toast.makeText(context.getApplicationContext(), errorStringId,
                            Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Works like launchIntent, except that MarketUtils builds the intent from the URI and
         * scheme, and any failure shows the no-app toast.
         */
        private boolean launchAppIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage703178.this.getApplicationContext(),
                        R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the link is dealt with here and the WebView must not load it, and
         * false to let the WebView load it. App URIs and the tel, sms, smsto, mailto, geo, market
         * and vnd.youtube schemes go to other apps, and everything else depends on
         * externalSchemeFallback.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App URIs are tried through MarketUtils first. A failure only shows a toast, and the
            // link is consumed either way.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703178.this, uri)) {
                    Toast.makeText(Custompage703178.this.getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // The phone number is normalised before tagging and then passed to ACTION_DIAL,
                // which opens the dialer without placing a call.
                uri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);

                launchIntent(Intent.ACTION_DIAL, uri,
                        R.string.dialer_not_available);
                // The launch result is ignored. The link is consumed whether or not an app opened
                // it, so the WebView never tries to load a tel: page itself.
                return true;
            }
            // sms and smsto are routed to an app here only when externalSchemeFallback is off.
            // Otherwise they fall through to the external path below.
            if (!externalSchemeFallback) {
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    uri = IntentFactory.buildUri(uri, 5432);
                    launchAppIntent(uri, scheme);
                    return true;
                }
            }
            if ("mailto".equals(scheme)) {
                uri = IntentFactory.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, uri,
                        R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                uri = IntentFactory.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, uri,
                        R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                uri = IntentFactory.buildUri(uri, 5432);

                launchIntent(Intent.ACTION_VIEW, uri,
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                uri = IntentFactory.buildUri(uri, 5383);

                launchIntent(Intent.ACTION_VIEW, uri,
                        R.string.no_app_found_to_open_url);
                return true;
            }

            // Fallback path: local URIs stay in the WebView, and anything else is converted to a
            // browser URI and opened outside the app.
            if (externalSchemeFallback) {
                String originalUri = null;
                Uri browserUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    } else {
                        browserUri = IntentFactory.toExternalUri(uri);
                        originalUri = browserUri.toString();
                        try {
                            MarketUtils.openUrl(view.getContext(), originalUri);
                            lastUrl = originalUri;
                            return true;
                        } catch (ActivityNotFoundException anfe) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.no_app_found_to_open_url,
                                    Toast.LENGTH_SHORT).show();
                            lastUrl = originalUri;
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // The failure toast names the most specific URI known when the error happened:
                    // the shortened original for local URIs, the converted browser URI if
                    // conversion succeeded, and otherwise the original.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    } else if (browserUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.toDisplayString(browserUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = originalUri;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.toDisplayString(uri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }
                }
                // After an exception the link is still consumed, so the WebView does not try to
                // load it.
                return true;
            } else {
                // Default path: ordinary links load in the WebView and are remembered in lastUrl,
                // while the webkit asset folder loads without being recorded.
                if ("file:///android_asset/webkit/".equals(url)) {
                    // Let the WebView load this itself
                    return false;
                } else if ("about:blank".equalsIgnoreCase(url)) {
                    // An about:blank navigation replays the last routed link. With lastUrl
                    // "tel:123", for example, the dialer branch runs again, while an http lastUrl
                    // is reloaded in the WebView. The scheme list mirrors the branches above.
                    uri = Uri.parse(lastUrl);
                    boolean handled = false;
                    if (uri != null) {
                        scheme = uri.getScheme();
                        handled = "mivorio".equals(scheme)
                                || "tel".equals(scheme) || "mailto".equals(scheme)
                                || "geo".equals(scheme) || "market".equals(scheme)
                                || "vnd.youtube".equals(scheme)
                                || "sms".equals(scheme) || "smsto".equals(scheme);
                    }
                    if (handled) {
                        handleUrl(view, uri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                } else {
                    lastUrl = url;
                    return false;
                }
            }
        }
    }

    /**
     * Answers the page's browser-chrome requests, namely storage quota growth and geolocation
     * prompts. Geolocation is tied to the runtime permission flow through the pending fields.
     */
    final class CustomChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time a database outgrows its quota, the new quota is twice the estimated size,
            // so an estimate of 5 MB raises it to 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Deny when geolocation is not enabled for this page
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // Make sure we have permissions first
            if (ContextCompat.checkSelfPermission(Custompage703178.this,
                    locationPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Custompage703178.this,
                            locationPermissions[1]) == PackageManager.PERMISSION_GRANTED) {
                // With both permissions already held, the origin is allowed at once but not
                // retained, so the prompt runs again on later requests.
                callback.invoke(origin, true, false);
                return;
            }

            // Saved before asking, so the rationale dialog or onRequestPermissionsResult can
            // answer this exact prompt later. A new prompt that arrives first overwrites these
            // fields.
            pendingGeoCallback = callback;
            pendingGeoOrigin = origin;

            // Check if we should explain why we need permissions
            if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703178.this,
                    locationPermissions[0]) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703178.this,
                    locationPermissions[1])) {

                // Positive starts the system request, whose answer comes back in
                // onRequestPermissionsResult. Negative denies the origin straight away.
                DialogInterface.OnClickListener handler =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage703178.this,
                                                locationPermissions,
                                                REQUEST_CODE_LOCATION_PERMISSIONS);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                    };

                String message = getString(R.string.location_permission_request);

                AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703178.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, handler)
                        .setNegativeButton(android.R.string.cancel, handler);
                // Dismissing the dialog without pressing a button denies the origin, so the page
                // is not left waiting for an answer.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                });

                Dialog dialog = builder.create();
                dialog.show();
            } else {
                // No explanation is needed, so the system request is made directly.
                ActivityCompat.requestPermissions(Custompage703178.this, locationPermissions,
                        REQUEST_CODE_LOCATION_PERMISSIONS);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and leaves the activity only when there is
        // no earlier page.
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
        refreshItem = menu.findItem(R.id.refresh);
        // A page may have started loading before the menu existed, so the refresh indicator is
        // started here to catch up.
        if (loading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Refresh reloads pageUrl instead of calling reload, so after an error has
                    // left about:blank showing, the real page is fetched again. reload is used
                    // only before any page has started.
                    if (pageUrl != null) {
                        webView.loadUrl(pageUrl);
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
        // resumed turns false here, so showErrorDialog stops building dialogs until onResume.
        invokeWebViewMethod("onPause");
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
        // Repeats the ad load from onCreate into the same layout when the base activity asks for a
        // delayed load.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Calls a public no-argument WebView method by name through reflection, and any failure to
     * find or call it is ignored. Nothing happens when webView is null, as after a renderer crash.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (IllegalAccessException iae) {
            } catch (InvocationTargetException ite) {
            } catch (NoSuchMethodException nsme) {
            }
        }
    }
}
