/*
 * Hosts one web page in a WebView inside the app's activity framework. onCreate configures the
 * view, installs CustomWebViewClient and CustomChromeClient, and picks the first URL from an
 * asset-relative intent extra, then saved state, then a string resource. The inner client sends
 * special schemes to other apps through intents, keeps ordinary loads in the view, and shows a
 * retry dialog when the current page fails. Shared fields tie the pieces together: currentUrl is
 * the retry and refresh target, pageLoading and refreshMenuItem drive the refresh item, resumed
 * gates dialogs, and pendingGeoCallback and pendingGeoOrigin carry a geolocation request across
 * the runtime permission prompt.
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
import java.lang.reflect.Method;

public class Custompage703130 extends MivorioActivity {

    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it so a menu built
     * during a load still starts the refresh animation.
     */
    private boolean pageLoading = false;

    /**
     * When true, sms and smsto links skip openUriInPackage, and any scheme not matched earlier in
     * handleUriOverride goes to the catch-all external branch instead of loading in the view.
     */
    private boolean externalAppsOnly = false;

    /**
     * Read in onCreate to turn on WebView geolocation and in onGeolocationPermissionsShowPrompt;
     * when false, every origin is denied without asking.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Last started URL other than about:blank. handleLoadError uses it to tell the main page from
     * other failing loads, and Retry and the refresh item reload it.
     */
    private String currentUrl;
    MenuItem refreshMenuItem;
    /**
     * True between onResume and onPause; the error dialog is only built while this is true.
     */
    private boolean resumed;

    WebView webView;

    /**
     * -1 marks an unresolved session; onCreate fills it in.
     */
    int sessionId = -1;

    /**
     * Set when location permission must be requested at runtime, and consumed and cleared by
     * onRequestPermissionsResult with request code 1.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Requested together under request code 1, the code onRequestPermissionsResult checks for.
     */
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static ThemeHelper parentChecker = new ThemeHelper();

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
        return getString(R.string.Custompage703130_activity_title);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // The layout must contain webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
        // look up.
        setContentView(R.layout.webview_main);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sessionId == -1) {
            sessionId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage703130_activity_title);

        // Creates the CookieSyncManager that onPageFinished, onPause and onResume later reach
        // through getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);

        // The chrome client answers geolocation prompts and database quota requests.
        webView.setWebChromeClient(new CustomChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name; for this package it gives
        // /data/data/com.mivorio.dev706301.app838127/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, mixed content runs in compatibility mode and third-party
            // cookies are accepted for this view.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        }

        // True on API 8 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {	    //Build.VERSION_CODES.FROYO
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Zoom gestures follow zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are offered to another app as ACTION_VIEW with the URL and MIME type; if no
        // activity accepts it, the URL goes to MarketUtils.openUrl.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String url = getString(R.string.Custompage703130_webview_content);
        String navigationPage = "";

        Intent i = this.getIntent();

        if (i != null) {
            navigationPage = i.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        // Priority runs from a valid navigation extra, to saved state, to the default URL, so a
        // valid extra reloads its asset even when state was saved. A null or empty extra, or one
        // with a ".." segment, falls through.
        if (navigationPage != null && !navigationPage.equals("")
                && isWithinAssetFolder("file:///android_asset/Custompage703130" + navigationPage)) {
            url = "file:///android_asset/Custompage703130" + navigationPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // Restores the WebView state written by onSaveInstanceState instead of loading the
            // default URL.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(url);
        }

        // The same ad placement is loaded again in onDelayedAdLoad.
        LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, ll, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Parses the URL, takes its path, and rejects it if any segment is exactly "..". For example,
     * a path of /Custompage703130/../x.html returns false and /Custompage703130/a/b.html returns
     * true. A URL with no path returns false.
     */
    private static boolean isWithinAssetFolder(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        // Backslashes are turned into slashes first so a segment like "a\..\b" is split and
        // checked too.
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null after onRenderProcessGone, so there is nothing to save then.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a stored request is handled here; every other result goes to
        // the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allowed = false;

            // An empty result array leaves allowed false; otherwise every permission must be
            // granted, so [GRANTED, DENIED] denies.
            if (grantResults.length > 0) {
                allowed = true;

                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }

            // The final false tells the WebView not to retain the decision. Clearing both fields
            // afterwards sends later code-1 results to the superclass.
            pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored refreshMenuItem; that method calls this
     * again if a load is still running.
     */
    protected final void startRefreshAnimation(){
        if (refreshMenuItem != null){
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's
        // history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
         webView.goBack();
         return true;
        }

        // If it wasn't the Back key or there's no web page history, bubble
        // up
        // to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Routes page navigation and reacts to load errors and renderer loss. Navigation decisions go
     * through handleUriOverride, which records lastUrl so an about:blank navigation can replay the
     * previous target.
     */
    final class CustomWebViewClient extends WebViewClient {
        public final void onLoadResource(WebView view, String url) {
            return;
        }

        @SuppressWarnings("unused")
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail){
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }

            return true;
        }

        /**
         * Acts only when the failing URL equals currentUrl, so failures of other URLs are ignored.
         * The page is replaced with about:blank, which onPageStarted never stores, so currentUrl
         * still names the failed page for Retry. The dialog is shown only while resumed and not
         * finishing.
         */
        private void handleLoadError(WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");

                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage703130.this);

                    dialogBuilder.setTitle("No Internet connection");
                    dialogBuilder.setMessage("Please check your connection and try again.");

                    dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Reads currentUrl when clicked, not when the dialog was built.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });

                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    dialogBuilder.create().show();
                }
            }
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps the error placeholder from replacing the retry and
            // refresh target.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            startRefreshAnimation();
        }

        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;

            if (refreshMenuItem != null){
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            CookieSyncManager.getInstance().sync();

            // Once the blank placeholder finishes loading, history is cleared, so Back then falls
            // through to the activity's default behaviour.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @SuppressWarnings("deprecation")
        public final void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();

            // The newer callback reduces to the same handler, using the request URL as the failing
            // URL.
            handleLoadError(view, request.getUrl().toString());
        }

        public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Last URL this client routed or tried to open; it starts empty. handleUriOverride replays
         * it when the page navigates to about:blank.
         */
        private String lastUrl = "";

        @SuppressWarnings("deprecation")
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String webUrl) {
            // A null or empty URL is recorded and consumed, so the WebView loads nothing.
            if (webUrl == null || webUrl.equals("")) {
                lastUrl = webUrl;
                return true;
            } else {
                return handleUriOverride(view, Uri.parse(webUrl));
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24 and later pass a request; both overloads end in handleUriOverride.
            return handleUriOverride(view, request.getUrl());
        }

        /**
         * Records the URI, then starts an activity for the action. Any exception shows failMessage
         * unless it is 0 and returns false. The callers in handleUriOverride return true either
         * way.
         */
        private boolean startActionForUri(String action, Uri uri, int failMessage) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);

                return true;
            } catch (Exception e) {
                if (failMessage != 0) {
                    Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * Like startActionForUri, but builds the intent with MarketUtils.createIntent and
         * always shows the same toast on failure.
         */
        private boolean openUriInPackage(Uri uri, String packageName) {
            lastUrl = uri.toString();

            try {
                Intent intent = MarketUtils.createIntent(uri, packageName);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean handleUriOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Anything UriUtils.isAppUri accepts is handled before any scheme check and always
            // consumed, with a toast if no market app opened.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703130.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // Only the scheme-specific part of the tel URI is passed on to build the dial URI.
                Uri intentUri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);
                startActionForUri(Intent.ACTION_DIAL, intentUri, R.string.dialer_not_available);
                return true;
            } else if (!Custompage703130.this.externalAppsOnly && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri intentUri = IntentFactory.buildUri(uri, 5432);
                openUriInPackage(intentUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri intentUri = IntentFactory.buildUri(uri, 5418);
                startActionForUri(Intent.ACTION_VIEW, intentUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri intentUri = IntentFactory.buildUri(uri, 5418);
                startActionForUri(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri intentUri = IntentFactory.buildUri(uri, 5432);
                startActionForUri(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri intentUri = IntentFactory.buildUri(uri, 5383);
                startActionForUri(Intent.ACTION_VIEW, intentUri, R.string.no_app_found_to_open_url);
                return true;
            } else if (Custompage703130.this.externalAppsOnly) {
                Uri fallbackUri = null;
                String fallbackUriString = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    } else {
                        fallbackUri = IntentFactory.toExternalUri(uri);
                        fallbackUriString = fallbackUri.toString();
                    }

                    try {
                        MarketUtils.openUrl(view.getContext(), fallbackUriString);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = fallbackUriString;
                    return true;
                } catch (Exception e) {
                    // The toast describes the most specific value reached before the failure: the
                    // intent URI, the fallback URI if one was built, or the original URI.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    } else if (fallbackUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fallbackUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = fallbackUriString;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                    }

                    return true;
                }
            }

            // This asset URL is loaded by the WebView without changing lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // A navigation to about:blank is never loaded. lastUrl is replayed instead: if its
            // scheme is in the list below it is routed through this method again, otherwise it is
            // loaded into the view. For example, a lastUrl of "tel:123" reopens the dialer.
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);

                boolean isSpecialUrl = false;

                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();

                    isSpecialUrl = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }

                if (isSpecialUrl) {
                    handleUriOverride(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
            } else {
                // An ordinary URL is recorded, and false lets the WebView load it.
                lastUrl = url;
                return false;
            }

            return true;
        }
    }

    /**
     * Grants database quota and resolves geolocation prompts against the app's runtime location
     * permissions.
     */
    final class CustomChromeClient extends WebChromeClient {
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
                long currentQuota, long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, a 5 MB estimate gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
             if (geolocationEnabled) {
                 if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703130.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                         android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703130.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                     // With both permissions already granted, the origin is allowed at once and
                     // the decision is not retained.
                     callback.invoke(origin, true, false);
                     return;
                 }

                 // Need to delay invoking the callback until permission determined
                 pendingGeoCallback = callback;
                 pendingGeoOrigin = origin;

                 // If the system asks for a rationale, a dialog explains first. Its positive
                 // button requests the permissions, while the negative button or cancelling denies
                 // through the stored callback.
                 if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703130.this,
                         Manifest.permission.ACCESS_FINE_LOCATION) ||
                         ActivityCompat.shouldShowRequestPermissionRationale(Custompage703130.this,
                                 Manifest.permission.ACCESS_COARSE_LOCATION)) {
                     String message = getString(R.string.location_permission_request);

                     DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                             switch (whichButton) {
                                 case DialogInterface.BUTTON_NEGATIVE:
                                     pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                     break;
                                 case DialogInterface.BUTTON_POSITIVE:
                                     ActivityCompat.requestPermissions(Custompage703130.this, LOCATION_PERMISSIONS, 1);
                             }
                         }
                     };

                     DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                         public void onCancel(DialogInterface dialog) {
                             pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                         }
                     };

                     // One listener object is passed twice, and its switch on whichButton tells
                     // the negative and positive choices apart.
                     new android.support.v7.app.AlertDialog.Builder(Custompage703130.this).setMessage(message).setPositiveButton(android.R.string.ok, listener)
                             .setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                 } else {
                     // With no rationale needed, the request goes straight out and the answer
                     // arrives in onRequestPermissionsResult.
                     ActivityCompat.requestPermissions(Custompage703130.this, LOCATION_PERMISSIONS, 1);
                 }
             } else {
                 // With geolocation disabled, every origin is refused without a prompt.
                 callback.invoke(origin, false, false);
             }
         }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Stored for startRefreshAnimation and onPageFinished, which skip it while it is null.
        refreshMenuItem = menu.findItem(R.id.refresh);

        if (pageLoading){
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Refresh reloads currentUrl when known, so after an error it reloads the failed page
        // rather than the blank placeholder; otherwise it reloads the view.
        if (menuItem.getItemId() == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }

            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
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
    public void onPause() {
        super.onPause();
        // Forwards the pause to the WebView by name through reflection.
        invokeWebViewMethod("onPause");

        // Cookie syncing is stopped while paused and restarted in onResume.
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

        LinearLayout ll = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, ll, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method, an
     * access failure or an exception thrown by the method is ignored, and nothing happens while
     * webView is null.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
                // Ignore
            }
        }
    }
}
