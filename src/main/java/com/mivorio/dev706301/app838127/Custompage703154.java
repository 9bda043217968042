/*
 * Shows one in-app web page in a WebView, loaded from a bundled asset path, from saved state or
 * from a string resource. Each link click is either loaded in the WebView or sent to another app,
 * depending on its scheme. onCreate configures the WebView once and installs two inner clients.
 * The page client tracks the current and last URLs, replaces a failed main page with about:blank
 * and offers a retry. The chrome client passes location permission between the page and the
 * runtime permission flow, and stored callbacks carry the asynchronous permission result back to
 * the page.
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
import android.support.v4.content.ContextCompat;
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

public class Custompage703154 extends MivorioActivity {

    WebView webView;
    /**
     * Both location permissions are requested together with request code 1 by the chrome client,
     * and onRequestPermissionsResult matches that code.
     */
    private static String[] permissions =
            {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Last URL the WebView started loading other than about:blank. Refresh and retry reload it, so
     * they never just reload the blank placeholder.
     */
    private String currentUrl;
    MenuItem refreshItem;
    /**
     * True between onResume and onPause. The load-error path only builds its retry prompt while
     * this holds.
     */
    private boolean resumed;
    /**
     * -1 marks that no theme session has been resolved yet. onCreate fills it from ThemeResolver.
     */
    int sessionId = -1;

    private int loadId = -1;

    /**
     * handleUrl reads this to decide whether ordinary links leave the app and whether sms links
     * get a chooser. While false, web links stay in the WebView.
     */
    private boolean externalLinks = false;
    /**
     * Set when a page starts and cleared when it finishes, so a menu created mid-load can still
     * show progress.
     */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;


    /**
     * Set together with pendingGeoOrigin while a permission request is in flight. Both are cleared
     * once the result has been delivered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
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
        return getString(R.string.Custompage703154_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sessionId == -1) {
            sessionId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage703154_activity_title);

        // This must run before the CookieSyncManager.getInstance calls made on page finish, pause
        // and resume.
        CookieSyncManager.createInstance(this);

        this.webView = (WebView) this.findViewById(R.id.webView1);

        WebChromeClient clientChromeClient = new CustomChromeClient();

        webView.setWebChromeClient(clientChromeClient);

        // While the flag is false, geolocation stays off in the settings and the chrome client
        // refuses every prompt.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name: package p gives /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() +
                "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookie acceptance are only set on Lollipop and later,
        // hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // On-screen zoom buttons stay hidden even when zoom is on, so zooming works by gesture
        // only.
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);


        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                // The WebView does not save downloads itself. Each one is handed to another app as
                // a VIEW of the URL, tagged with the server's MIME type.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles the download, hand the URL over instead
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // A non-empty NAVIGATION_PAGE extra takes priority over saved state and over the default
        // content resource.
        String urlSuffix = "";
        Intent intent = getIntent();
        if (intent != null) {
            urlSuffix = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if ((urlSuffix != null) && (!urlSuffix.equals(""))) {
            String uri = "file:///android_asset/Custompage703154" + urlSuffix;
            webView.loadUrl(uri);
        } else {
            // Saved state is restored only when the intent names no page, so a recreated activity
            // that has the extra reloads that page fresh.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage703154_webview_content));
            }

        }

        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    final class CustomWebViewClient extends WebViewClient {

        /**
         * Last navigation target seen by handleUrl or the launch helpers, including targets sent
         * to other apps. The about:blank branch returns to it.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail
                detail) {
            // The renderer is gone: drop the WebView and report the crash as handled
            if (webView != null) {
                // The field stays null after this, and refresh, state saving and
                // invokeWebViewMethod each check for null before using it.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }

            return true;
        }

        private void handleLoadError(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {

                // Replaces the failed page with a blank one. onPageStarted will not record it as
                // currentUrl, and onPageFinished clears history after it loads.
                view.loadUrl("about:blank");

                // The prompt is only built while the activity is resumed and not finishing,
                // because an error can arrive after the user has left.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703154.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads currentUrl as it stands at click time. That is still
                            // the failed page, because about:blank never overwrites it.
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
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps naming the real page behind the error
            // placeholder.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            showRefreshProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Pushes cookies set during this load out to storage.
            CookieSyncManager.getInstance().sync();

            // Once the error placeholder has loaded, history is cleared, so the back key has no
            // earlier entry to step to.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            error.getErrorCode();

            final Uri url = request.getUrl();
            // Both error overloads lead to handleLoadError, passing the failing request's URL for
            // the page match.
            handleLoadError(view, url.toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The default WebViewClient returns null here, so every request is loaded normally.
            WebResourceResponse result = super.shouldInterceptRequest(view, url);
            return result;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final Uri url = request.getUrl();
            // Both shouldOverrideUrlLoading overloads end in handleUrl. Returning true means the
            // WebView does not load the URL itself.
            return handleUrl(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A null or empty URL cancels the navigation, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            final Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        /**
         * Checks run in a fixed order and the first match decides: app links, tel, sms while
         * external links are off, mailto, geo, market, vnd.youtube, then the external-links
         * branch, the asset webkit URL, about:blank and finally normal loading. False lets the
         * WebView load the URL; true means the link was handled elsewhere or dropped.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {
            final String scheme = uri.getScheme();

            final String url = uri.toString();

            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703154.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // tel links always go to the dialer, whatever externalLinks says, after the number URI
            // has been normalised.
            if ("tel".equals(scheme)) {
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // With external links on, sms links skip the chooser and fall through to the generic
            // external branch below.
            if (!externalLinks) {
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    launchChooser(IntentFactory.buildUri(uri, 5432), scheme);
                    return true;
                }
            }
            if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Open links outside the app when external links are enabled
            if (externalLinks) {

                // Declared outside the try so that, when redirect resolution succeeded before a
                // later exception, the failure toast can show the redirect target.
                String furi = null;
                Uri redirected = null;
                try {
                    // Local URIs keep loading in the WebView even when external links are on.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    // The redirect is resolved first, so the outside app receives the final URL.
                    redirected = IntentFactory.toExternalUri(uri);
                    furi = redirected.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), furi);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = furi;
                    return true;
                } catch (Exception ex) {
                }

                // The toast shows the most useful URL: a local URI in display format, else the
                // resolved redirect, else the original link.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                } else if (redirected != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(redirected)), Toast.LENGTH_SHORT).show();
                    lastUrl = furi;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
                return true;
            }

            // This exact asset URL loads in the WebView without updating lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // A navigation to about:blank is turned back into lastUrl. If lastUrl was a tel link,
            // the dialer is launched again; if it was an https page, that page reloads in the
            // WebView.
            if ("about:blank".equalsIgnoreCase(url)) {

                boolean isSpecialLastUrl = false;
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    final String lastUrlScheme = lastUri.getScheme();

                    // Scheme matching is exact and case-sensitive, and must list every scheme that
                    // handleUrl sends out of the WebView.
                    isSpecialLastUrl = "mivorio".equals(lastUrlScheme) ||
                            "tel".equals(lastUrlScheme) ||
                            "mailto".equals(lastUrlScheme) ||
                            "geo".equals(lastUrlScheme) ||
                            "market".equals(lastUrlScheme) ||
                            "vnd.youtube".equals(lastUrlScheme) ||
                            "sms".equals(lastUrlScheme) ||
                            "smsto".equals(lastUrlScheme);

                }

                if (isSpecialLastUrl) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl); // we go back to lastUrl
                }
                return true;

            }

            // Ordinary URLs are recorded and then left to the WebView.
            lastUrl = url;
            return false;
        }

        private boolean launchIntent(final String intentAction, final Uri uri, final int noAppMessage) {
            // lastUrl is recorded before the launch, so even a failed launch is remembered for the
            // about:blank branch.
            lastUrl = uri.toString();
            try {
                final Intent i = new Intent(intentAction, uri);
                startActivity(i);
            } catch (final Exception e) {
                // A message id of 0 suppresses the toast.
                if (noAppMessage != 0) {
                    Toast.makeText(getApplicationContext(), noAppMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            return true;
        }

        private boolean launchChooser(final Uri uri, final String scheme) {
            lastUrl = uri.toString();
            try {
                final Intent i = MarketUtils.createIntent(uri, scheme);
                startActivity(i);
            } catch (final Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }

    final class CustomChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(
                String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota grows to twice the estimated size, whatever the current quota: an estimate
            // of 2 MB yields 4 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {

                // Both location permissions already granted
                if ((ContextCompat.checkSelfPermission(Custompage703154.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(Custompage703154.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    // Allows the origin for this request only. The false retain argument keeps
                    // WebView from remembering the grant.
                    callback.invoke(origin, true, false);

                } else {
                    // Save the callback until the permission result arrives
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // A rationale is needed when the system reports that either permission should
                    // be explained before asking again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703154.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage703154.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same listener tells the buttons apart by which.
                                // BUTTON_POSITIVE requests both permissions with code 1, and
                                // BUTTON_NEGATIVE refuses the stored origin.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage703154.this, permissions, 1);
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
                                // Cancelling also counts as a refusal, so the page always gets an
                                // answer.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage703154.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    } else {
                        // With no rationale needed, the request goes straight out, and the answer
                        // arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Custompage703154.this, permissions, 1);
                    }
                }
            } else {
                // Location is off for this activity, so the page's request is refused.
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the back/forward list for onCreate's restoreState. This is skipped once the
            // renderer loss has nulled the WebView.
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only code 1 with a pending callback is handled here; anything else goes to the base
        // activity.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            if (grantResults.length > 0) {
                // Every result must be granted: fine denied and coarse granted gives false.
                boolean granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            } else {
                // An empty result array counts as a refusal.
                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
            }
            // Cleared so a later result cannot answer the same origin twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected final void showRefreshProgress() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first. Only when nothing is left does the default key
        // handling run.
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

        // The menu can be created after a page has started, when onPageStarted found refreshItem
        // null, so progress is applied again here.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            showRefreshProgress();
        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // currentUrl is preferred over reload because after an error the WebView holds
                    // about:blank, and reload would just reload the blank page.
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

        // Calls WebView.onPause by name through reflection. A missing method is skipped.
        invokeWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();

        // Stops the load-error prompt from being built while the activity is paused.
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
        // Loads into the same content ad slot that onCreate uses.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    // Calls a no-argument WebView method by name, ignoring any failure
    private void invokeWebViewMethod(String methodName) {
        if (webView == null) {
            return;
        }
        try {
            // getMethod finds only public methods with no parameters, which matches the
            // argument-less invoke below.
            final Method method = WebView.class.getMethod(methodName);

            try {
                // Failures inside the call are swallowed so the lifecycle callback still
                // completes.
                method.invoke(webView);
            } catch (IllegalAccessException | InvocationTargetException ignored) {
            }
        } catch (NoSuchMethodException ignored) {
        }
    }

}
