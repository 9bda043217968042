/*
 * Shows one WebView screen that loads a bundled asset page named by an intent extra, restored
 * state, or a configured start URL, and sends tapped links to other apps by URI scheme.
 * AppWebViewClient tracks two URLs. lastUrl is the latest real page started, and it drives the
 * retry dialog and the refresh item. currentUrl is the latest link routed, and it is replayed when
 * the WebView navigates to about:blank. AppChromeClient connects web geolocation prompts to
 * Android runtime permissions by parking the WebView callback until onRequestPermissionsResult
 * answers it. Lifecycle hooks pause and resume the WebView and cookie syncing, and keep the
 * resumed flag that gates error dialogs.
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

public class Custompage703183 extends MivorioActivity {

    /**
     * -1 marks the id as not yet resolved; onCreate fills it from ThemeResolver only while it
     * still holds this value.
     */
    int sessionId = -1;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703183_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Static, so one checker is shared by every instance; isParentReachable always asks it about
     * "material".
     */
    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();
    @Override
    protected boolean isParentReachable() {

        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    WebView webView;
    MenuItem refreshItem;

    /**
     * Most recent URL a page load started for, never about:blank; showErrorDialog matches failures
     * against it, and Retry and Refresh reload it.
     */
    private String lastUrl;
    private int unusedCounter = -1;
    /**
     * True only between onResume and onPause; showErrorDialog builds no dialog while it is false.
     */
    private boolean resumed;
    /**
     * While true, every scheme not matched earlier in handleUrl, http included, goes to an
     * external app, and sms/smsto skip their own branch. The asset and about:blank branches after
     * it are then never reached.
     */
    private boolean handleSchemesExternally = true;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can restore the
     * refresh item's state when the menu is built mid-load.
     */
    private boolean pageLoading = false;
    
    /**
     * While false, onCreate leaves WebView geolocation off and every prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all five zoom and viewport settings in onCreate together.
     */
    private boolean zoomEnabled = true;
    private static final int LOCATION_PERMISSION = 1; // this is arbitrary
    private static String[] locationPermissions = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Filled when a prompt must wait for the permission flow; both this and pendingGeoOrigin must
     * be non-null for onRequestPermissionsResult to consume the result.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Consumes only results for this screen's own request code while a WebView prompt is
        // pending; everything else goes to the superclass.
        if (requestCode == LOCATION_PERMISSION && pendingGeoCallback != null && pendingGeoOrigin != null) {

            boolean granted = false;
            // An empty result array counts as denied; otherwise every entry must be granted, so
            // fine granted with coarse denied yields false.
            if (grantResults.length > 0) {

                granted = true;
                for (int result: grantResults) {

                    if (result != PackageManager.PERMISSION_GRANTED) {

                        granted = false;
                        break;
                    }
                }
            }

            // The final false asks the WebView not to remember the answer, so the page is prompted
            // again next time.
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            // Clearing both means a later result with the same code goes to super instead of
            // invoking a stale callback.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;

        } else {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    
    //
    //  Webview class
    //
    
    private class AppChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimated size, so an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            
            // With geolocation off the else branch denies every origin.
            if (geolocationEnabled) {
                
                // runtime location permission handling

                final boolean permitted1 = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703183.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                final boolean permitted2 = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703183.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                
                // Both fine and coarse must already be held; if either is missing, both are
                // requested together.
                if (permitted1 && permitted2) {
                    
                    // permission is already granted, auto-approved
                    callback.invoke(origin, true, false);
                    return;
                }
                
                // Stored before any request or dialog so the result handler and dialog listeners
                // can answer the WebView later.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                final boolean showRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(Custompage703183.this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);
                final boolean showRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(Custompage703183.this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION);
                
                // The rationale dialog appears if either permission needs one; its positive button
                // then issues the same request as this direct path.
                if (!showRationale1 && !showRationale2) {
                    
                    // no need to show a rationale, just request permission
                    ActivityCompat.requestPermissions(Custompage703183.this, locationPermissions, LOCATION_PERMISSION);
                    
                } else {
                    
                    String permissionRequest = getString(R.string.location_permission_request);

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // positive button clicked, show permission dialog
                                    ActivityCompat.requestPermissions(Custompage703183.this, locationPermissions, LOCATION_PERMISSION);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // user doesn't want to share location, decline permission request
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // the dialog was cancelled, deny permission request
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };

                    new android.support.v7.app.AlertDialog.Builder(Custompage703183.this)
                            .setMessage(permissionRequest) // description
                            .setPositiveButton(android.R.string.ok, listener) // yes button
                            .setNegativeButton(android.R.string.cancel, listener) // no button
                            .setOnCancelListener(cancelListener) // cancellation
                            .create() // create
                            .show();
                }
                
            } else {
                
                callback.invoke(origin, false, false);
            }
        }
    }


    final class AppWebViewClient extends WebViewClient {

        /**
         * Last URL a link was routed to, set by handleUrl and the launch helpers; a later
         * about:blank navigation re-routes to this value.
         */
        String currentUrl = "";

        /**
         * Returning true tells the WebView the app handled the renderer loss, so the app process
         * is not killed with it. Nulling the field makes the later null-guarded calls skip the
         * dead view.
         */
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // release the WebView whose renderer has died
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void showErrorDialog(final WebView view, String targetUrl) {
            // Only a failure for the page URL in lastUrl shows the dialog, so failed subresources
            // such as images or scripts, whose URLs differ, are ignored.
            if (lastUrl != null && lastUrl.equals(targetUrl)) {
                // The load that failed was for this url, so it's fairly safe
                // to assume it accompanies this error.

                view.loadUrl("about:blank");
                // A dialog needs a live foreground window, so none is built while paused or
                // finishing.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703183.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Reads lastUrl when tapped, not when the dialog was built, so it
                            // retries whatever page started most recently.
                            if (lastUrl != null) {
                                view.loadUrl(lastUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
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
            // Keeping about:blank out of lastUrl lets Retry and Refresh return to real content
            // after an error.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }

            pageLoading = true;
            refreshMenuItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            
            pageLoading = false;
            // refreshItem stays null until onCreateOptionsMenu runs.
            if (refreshItem != null) {
                
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            
            // Pushes cookies to persistent storage after each finished page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // Clear the history created by loading about:blank so
                // the back button does not lead there.
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error overloads end in showErrorDialog; this one is given the failing URL
            // directly.
            showErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {

            rerr.getErrorCode();

            // The request-based overload also reports subresource failures, which the URL match in
            // showErrorDialog filters out.
            String targetUrl = req.getUrl().toString();
            showErrorDialog(view, targetUrl);
        }

        @Override
        public void onLoadResource(WebView view, String url) {

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {

            // Swallows a null or empty URL: returning true cancels the navigation and records the
            // value in currentUrl.
            if (urlString == null || urlString.equals("")) {
                currentUrl = urlString;
                return true;
            }
            Uri uri = Uri.parse(urlString);
            // True means the link was handled here and the WebView must not load it; false lets
            // the WebView load it.
            return handleUrl(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        /**
         * Returns true if an activity started; on any failure it shows msgStringId, unless it is
         * 0, and returns false. Callers in handleUrl ignore the result and return true, so a
         * failed launch still cancels the navigation.
         */
        private boolean launchIntent(String action, Uri uri, int msgStringId) {

            currentUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;

            } catch (Exception e) {
                if (msgStringId != 0) {
                    Toast.makeText(getApplicationContext(), msgStringId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntent, except MarketUtils builds the intent from the scheme and the failure
         * message is fixed.
         */
        private boolean launchIntentForUri(Uri uri, String scheme) {

            currentUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean handleUrl(WebView view, Uri uri) {

            String scheme = uri.getScheme();
            String urlString = uri.toString();

            // The navigation is cancelled whether openUri succeeds or not; on failure the toast
            // shows the link as UriUtils describes it.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703183.this, uri)) {
                    final String url = UriUtils.toDisplayString(uri);
                    final String msg = getString(R.string.failed_to_open_url, url);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                currentUrl = uri.toString();
                return true;

            } else if ("tel".equals(scheme)) {
                // Only the scheme-specific part is passed on, and ACTION_DIAL opens the dialer
                // with the number filled in rather than placing the call.
                final Uri phone = UriUtils.getPhoneNumber(uri);
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(phone, 0x1538), R.string.dialer_not_available);
                return true;

            } else if (!handleSchemesExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchIntentForUri(IntentFactory.buildUri(uri, 0x1538), scheme);
                return true;

            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,  IntentFactory.buildUri(uri, 0x152a), R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,  IntentFactory.buildUri(uri, 0x152a), R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,  IntentFactory.buildUri(uri, 0x1538), R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW,  IntentFactory.buildUri(uri, 0x1507), R.string.no_app_found_to_open_url);
                return true;

            } else if (handleSchemesExternally) {
                Uri resolvedUri = null;
                String resolvedUrl = null;
                try {
                    
                    // URIs the WebView keeps skip resolution, and returning false hands them back to the
                    // WebView.
                    if (UriUtils.isWebUri(uri)) {
                        // Do not resolve the URI.
                        // Let the WebView handle it.
                        currentUrl = urlString;
                        return false;
                    }

                    // Only ActivityNotFoundException from openUrl is caught inside. Any other
                    // exception, including one from toExternalUri, reaches the outer catch, where a
                    // null resolvedUri shows resolution never finished.
                    resolvedUri = IntentFactory.toExternalUri(uri);
                    resolvedUrl = resolvedUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), resolvedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = resolvedUrl;
                    return true;

                } catch (Exception e) {
                    
                    // The failure toast describes the link in the most resolved form available,
                    // and currentUrl follows the same choice.
                    if (UriUtils.isWebUri(uri)) {
                        String url = UriUtils.toDisplayString(uri);
                        url = UriUtils.formatForDisplay(url);
                        final String msg = getString(R.string.failed_to_open_url, url);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        currentUrl = urlString;

                    } else if (resolvedUri != null) {
                        String url = UriUtils.toDisplayString(resolvedUri);
                        final String msg = getString(R.string.failed_to_open_url, url);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        currentUrl = resolvedUrl;

                    } else {
                        String url = UriUtils.toDisplayString(uri);
                        final String msg = getString(R.string.failed_to_open_url, url);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        currentUrl = urlString;
                    }
                }
                return true;

            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;

            } else if ("about:blank".equalsIgnoreCase(urlString)) {

                boolean handled = false;
                uri = Uri.parse(currentUrl);

                if (uri != null) {
                    final String handledUrlScheme = uri.getScheme();
                    if ("mivorio".equals(handledUrlScheme)
                            || "tel".equals(handledUrlScheme)
                            || "mailto".equals(handledUrlScheme)
                            || "geo".equals(handledUrlScheme)
                            || "market".equals(handledUrlScheme)
                            || "vnd.youtube".equals(handledUrlScheme)
                            || "sms".equals(handledUrlScheme)
                            || "smsto".equals(handledUrlScheme)) {

                        handled = true;
                    }
                }
                if (handled) {
                    // Recursion ends after one level, since the replayed URI has one of the listed
                    // schemes rather than about:blank.
                    handleUrl(view, uri);
                } else {
                    view.loadUrl(currentUrl);
                }
                return true;

            } else {
                // Ordinary links stay in the WebView and become currentUrl.
                currentUrl = urlString;
                return false;
            }
        }
    }


    //
    //    Activity lifecycle
    //
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A fresh instance always starts at -1, so this resolves the id once per instance.
        if(sessionId == -1) {

            sessionId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage703183_activity_title);

        // Must run before the CookieSyncManager.getInstance() calls in onPageFinished, onPause and
        // onResume, which fail if no instance was created.
        CookieSyncManager.createInstance(this);

        String navPage = "";
        final Intent intent = getIntent();
        if (intent != null) {
            // Suffix of an asset page path; it may be null, which the check before loading allows
            // for.
            navPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        webView = (WebView) findViewById(R.id.webView1);

        // Both clients are attached before any load below, so the very first navigation already
        // goes through them.
        webView.setWebChromeClient(new AppChromeClient());
        
        // The same flag also makes the chrome client deny prompts, so both stay consistent.
        if (geolocationEnabled) {
            
            webView.getSettings().setGeolocationEnabled(true);
        }
        
        webView.setWebViewClient(new AppWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        
        webView.getSettings().setDatabaseEnabled(true);
        String dataPath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(dataPath);

        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and per-WebView third-party cookie settings exist only from Lollipop
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // Pinch zoom is enabled with the on-screen zoom buttons hidden; overview mode and wide
        // viewport follow the same flag.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Tries to open the download with an app matching its MIME type; if none exists, the URL
        // goes to MarketUtils.openUrl instead.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimeType,
                    long contentLength) {
                
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimeType);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        
        if (navPage != null && !navPage.equals("")) {

            String passedUrl = "file:///android_asset/" + "Custompage703183" + navPage;
            webView.loadUrl(passedUrl);

        } else if (savedInstanceState != null) {

            // Restores the history that onSaveInstanceState wrote into the same bundle.
            webView.restoreState(savedInstanceState);

        } else {
            
            webView.loadUrl(getString(R.string.Custompage703183_webview_content));
        }

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same load into the same layout.
        AdLoader.load(Custompage703183.this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Null after the renderer is lost, so nothing is saved then.
        if (webView != null) {

            webView.saveState(outState);
        }
    }

    /**
     * Called when a page starts and when the menu is built during a load; it does nothing until
     * the menu exists.
     */
    protected final void refreshMenuItem() {
        
        if (refreshItem != null) {
            
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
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
        // Cached so the page callbacks can update the item later.
        refreshItem = menu.findItem(R.id.refresh);
        
        // A load may begin before the menu exists, so the loading state is applied here.
        if (pageLoading) {
            
            refreshMenuItem();
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                
                if (webView != null) {
                    
                    // Loading lastUrl rather than calling reload means that after an error page is
                    // replaced by about:blank, refresh retries the failed page instead of the
                    // blank one.
                    if (lastUrl != null) {
                        webView.loadUrl(lastUrl);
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

        // Pauses the WebView, stops cookie syncing, and clears resumed so error dialogs stay
        // hidden until onResume.
        callWebViewMethod("onPause");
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

        // Mirrors onPause in reverse: resumes the WebView, restarts cookie syncing, and sets
        // resumed again.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        
        resumed = true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(Custompage703183.this, adLayout, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it. Every reflective
     * failure is swallowed, so the lifecycle goes on if the method is missing, inaccessible, or
     * throws, and a null webView makes it a no-op.
     */
    private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // The method does not exist in this version of the WebView class
            } catch (IllegalAccessException e) {
                // The method is not accessible
            } catch (InvocationTargetException e) {
                // The method threw an exception
            }
        }
    }

}
