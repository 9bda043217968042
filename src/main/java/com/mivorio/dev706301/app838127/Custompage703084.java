/*
 * Hosts one WebView page in the activity: onCreate sets up JavaScript, storage, cookies and zoom,
 * then loads a bundled asset named by an intent extra, a saved WebView state, or a default URL
 * from resources. PageWebViewClient sends every navigation through handleUrlScheme, which either
 * lets the WebView load the URL or hands it to another app through an intent. It records each
 * target in lastLoadedUrl so that a later about:blank navigation can replay it. PageChromeClient
 * answers geolocation prompts and parks the WebView callback in pendingGeoCallback and
 * pendingGeoOrigin until onRequestPermissionsResult answers it for request code 1. Lifecycle
 * callbacks pass pause and resume on to the WebView and to cookie syncing, and the resumed flag
 * decides whether the error dialog may appear.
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

public class Custompage703084 extends MivorioActivity {

    /**
     * Both location permissions are requested together, and onRequestPermissionsResult reports a
     * grant only when every entry comes back granted.
     */
    private static String[] locationPermissions = new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };
 
    WebView webView;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
     * -1.
     */
    int sessionId = -1;
    private int pendingIndex = -1;
    /**
     * Stays false in this class, so sms and smsto links go through launchUri and the
     * external-handling branch of handleUrlScheme is skipped.
     */
    private boolean handleSchemesExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so that a
     * menu created during a load still starts the refresh animation.
     */
    private boolean pageLoading = false;
    /**
     * Null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;

    /**
     * Stays false in this class, so onCreate leaves WebView geolocation off and every prompt is
     * denied at once.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's geolocation callback across the asynchronous permission request;
     * onRequestPermissionsResult acts only when both this and pendingGeoOrigin are non-null.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private static ThemeHelper activityHelper = new ThemeHelper();
    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703084_activity_title);
    }

    /**
     * Answers storage-quota and geolocation requests from the page, using the activity's
     * permission state and dialogs.
     */
    final class PageChromeClient extends WebChromeClient {

        /**
         * Example: a database with an estimated size of 5 MB gets a 10 MB quota; the current quota
         * and total usage arguments are ignored.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated database size
            quotaUpdater.updateQuota(estimatedSize*2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation off, the origin is denied and the decision is not retained (third
            // argument false), so the page is asked afresh on its next prompt.
            if(!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            final String permission = Manifest.permission.ACCESS_FINE_LOCATION;
            final String permission2 = Manifest.permission.ACCESS_COARSE_LOCATION;

            // If either permission is missing, the request asks for both, matching the all-granted
            // check in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(Custompage703084.this, permission) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(Custompage703084.this, permission2) != PackageManager.PERMISSION_GRANTED) {
                // Location permission is not granted
                pendingGeoCallback = callback;
                // Stored before any dialog or request, because the listeners and
                // onRequestPermissionsResult read these fields, not the local parameters; a second
                // prompt before the first is answered replaces the stored pair.
                pendingGeoOrigin = origin;

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703084.this, permission)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703084.this, permission2)) {
                    // Show an explanation to the user; the permission is requested
                    // again once the user accepts it.

                    final String message = getString(R.string.location_permission_request);

                    // One listener serves both buttons: positive sends the same request as the
                    // no-rationale branch, and negative denies the stored origin.
                    DialogInterface.OnClickListener theListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request code 1 must match the check at the top of
                                    // onRequestPermissionsResult, or the stored callback is never
                                    // answered.
                                    ActivityCompat.requestPermissions(Custompage703084.this,
                                            locationPermissions,
                                            1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };

                    // Dismissing the dialog without pressing a button still answers the callback,
                    // so the page is not left waiting for a location decision.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };

                    android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage703084.this);
                    mBuilder.setMessage(message).setPositiveButton(android.R.string.ok, theListener).setNegativeButton(android.R.string.cancel, theListener).setOnCancelListener(cancelListener);

                    android.support.v7.app.AlertDialog dialog = mBuilder.create();
                    dialog.show();


                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(Custompage703084.this,
                            locationPermissions,
                            1);
                }
            }
            else {
                // Both permissions are already held: allow the origin without retaining the
                // decision.
                callback.invoke(origin, true, false);
            }
        }
    }

    /**
     * Routes navigations through handleUrlScheme, tracks the loading state for the refresh item,
     * and swaps a failed main page for a blank one with a retry dialog.
     */
    final class PageWebViewClient extends WebViewClient {

        String lastLoadedUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After this, onKeyDown, refresh, onSaveInstanceState and invokeWebViewMethod skip
            // their WebView work, because each checks webView for null.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            // The return value indicates whether the crash was handled or not.
            // Whatever happens, don't exit the app.
            return true;
        }

        /**
         * Failures of subresources or earlier pages are ignored: only a failure of currentUrl, the
         * last non-blank page started, swaps the page out.
         */
        private void handleLoadError(final WebView view, String failingUrl) {
            // Only handle the error if the failing URL is the one we're interested in.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Replace the failed page with a blank one.
                view.loadUrl("about:blank");

                // Provide error feedback to the user.
                if (resumed && !isFinishing()) {
                    // The dialog is built only while onResume has run without a following onPause
                    // and the activity is not finishing.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703084.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (currentUrl != null) {
                                // currentUrl still names the failed page, because onPageStarted
                                // skips the about:blank load, so Retry reloads the original
                                // target.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Excluding about:blank keeps the error placeholder and blank replays from overwriting
            // currentUrl, which Retry and the refresh menu reload.
            if(!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            animateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are written out after every finished page, on top of the periodic sync that
            // onResume starts.
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank placeholder drops the whole back stack, so Back then
            // leaves the activity instead of going back to the failed navigation.
            if(url.equals("about:blank")) { view.clearHistory(); }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The older callback and the request-based one below both feed handleLoadError with
            // the failing URL as a string.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is not parsed; returning true cancels that navigation.
            if (url != null && !url.equals("")) {
                return handleUrlScheme(view, Uri.parse(url));
            }

            lastLoadedUrl = url;
            return true; // Don't try to load non-existent url.
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based override delegates straight away, so both variants share one
            // decision path.
            return handleUrlScheme(view, request.getUrl());
        }

        /**
         * Records the uri first so an about:blank replay can fire it again; any exception from the
         * launch becomes a toast when toastTextRes is non-zero, and false is returned. The callers
         * in handleUrlScheme ignore the result and return true either way.
         */
        private boolean launchIntent(String intentAction, Uri uri, int toastTextRes) {
            lastLoadedUrl = uri.toString();

            try {
                Intent i = new Intent(intentAction, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if(toastTextRes != 0) {
                    Toast.makeText(getApplicationContext(), toastTextRes,
                            Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Same pattern as launchIntent, but MarketUtils.createIntent builds the intent and the
         * failure toast is always no_app_found_to_open_url.
         */
        private boolean launchUri(Uri uri, String scheme) {
            lastLoadedUrl = uri.toString();

            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /* handleUrlScheme
        *  Decides whether the WebView loads the uri itself (returns false) or whether
        *  it is handed to another app or handled here (returns true).
         */
        private boolean handleUrlScheme(WebView view, Uri onerousUri) {
            final String scheme = onerousUri.getScheme();
            final String url = onerousUri.toString();

            // Checks run in order and the first match wins: UriUtils external-app URIs, then tel,
            // sms/smsto, mailto, geo, market, vnd.youtube, the external-handling branch, the asset
            // webkit URL, the about:blank replay, and finally ordinary loading.
            if (UriUtils.isAppUri(onerousUri)) {
                // A failed external open only shows a toast; the navigation is still consumed and
                // recorded.
                if(!MarketUtils.openUri(Custompage703084.this, onerousUri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(onerousUri)),
                            Toast.LENGTH_SHORT).show();
                }

                lastLoadedUrl = onerousUri.toString();
                return true;
            }

            if("tel".equals(scheme)) {
                // The dial intent gets the phone number that UriUtils extracts, not the raw uri.
                launchIntent(
                        Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(onerousUri), 5432), R.string.dialer_not_available);

                return true;
            }

            Uri uri = onerousUri;

            if( !handleSchemesExternally && ("sms".equals(scheme) || "smsto".equals(scheme)) ) {
                launchUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }

            if( "mailto".equals(scheme) ) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }

            if( "geo".equals(scheme) ) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }

            if( "market".equals(scheme) ) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }

            if("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }

            // Market URIs are left for the WebView to load (false). Any other URI is rewritten by
            // IntentFactory.toExternalUri and opened outside the app. If an exception occurs, the
            // toast names the original market URI, else the rewritten URI if the conversion
            // succeeded, else the original.
            if (handleSchemesExternally) {
                String suggestion = null;
                Uri supportedUri = null;

                try {
                    if(UriUtils.isWebUri(uri)) {
                        lastLoadedUrl = url;
                        return false;
                    }
                    supportedUri = IntentFactory.toExternalUri(uri);
                    suggestion = supportedUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), suggestion);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastLoadedUrl = suggestion;
                    return true;
                } catch (Exception e1) {
                    if(UriUtils.isWebUri(onerousUri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(onerousUri))),
                                Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = url;
                    } else if (supportedUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(supportedUri)),
                                Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = suggestion;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(onerousUri)),
                                Toast.LENGTH_SHORT).show();
                        lastLoadedUrl = url;
                    }
                    return true;
                }
            }

            // The WebView always loads this asset URL itself, and lastLoadedUrl is left unchanged.
            if("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            if("about:blank".equalsIgnoreCase(url)) {
                // Example: tapping a mailto link records it through launchIntent; if the page then
                // goes to about:blank, the mailto uri is handled again instead of loading the
                // blank page. An ordinary http URL is reloaded in the WebView instead. No loop
                // follows, because a replayed handled scheme returns before reaching this branch.
                Uri invocationUri = Uri.parse(lastLoadedUrl);
                boolean actionable = false;
                if(invocationUri != null) {
                    final String invocationScheme = invocationUri.getScheme();
                    actionable = "mivorio".equals(invocationScheme)
                            || "tel".equals(invocationScheme)
                            || "mailto".equals(invocationScheme)
                            || "geo".equals(invocationScheme)
                            || "market".equals(invocationScheme)
                            || "vnd.youtube".equals(invocationScheme)
                            || "sms".equals(invocationScheme)
                            || "smsto".equals(invocationScheme);
                }

                // If the previous navigation used a handled scheme, handle it again.
                if(actionable) handleUrlScheme(view, invocationUri);
                else view.loadUrl(lastLoadedUrl); // Otherwise load the previous navigation.

                return true;
            }
            else {
                // Remember the url and let the WebView load it itself.
                lastLoadedUrl = url;
                return false;
            }
        }
    }

    /**
     * The last non-blank URL passed to onPageStarted; it stays null until the first page starts,
     * and refresh then falls back to reload().
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; it decides whether the load-error dialog may be shown.
     */
    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sessionId == -1) sessionId = ThemeResolver.resolve(this);
        setToolbarTitle(R.string.Custompage703084_activity_title);
        // The sync manager must exist before onPageFinished, onPause and onResume call
        // getInstance().
        CookieSyncManager.createInstance(this);
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(
                "/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT  > 7)
            webView.getSettings().setPluginState(
                    WebSettings.PluginState.ON);
        // All four zoom settings follow zoomEnabled together, while the on-screen zoom buttons
        // stay hidden even when pinch zoom is on.
        webView.getSettings().setBuiltInZoomControls( zoomEnabled );
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom( zoomEnabled );
        webView.getSettings().setLoadWithOverviewMode( zoomEnabled );
        webView.getSettings().setUseWideViewPort( zoomEnabled );
        // A download is offered to any app that can view the URL with its MIME type; only
        // ActivityNotFoundException falls back to opening the plain URL.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                    // No app for this type - open the URL instead
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        Intent intent = getIntent();
        String pageName = intent != null ? intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE") : null;
		String url = null;
        if(pageName != null && !pageName.equals("")) {
            url = "file:///android_asset/Custompage703084";
			url += pageName;
			webView.loadUrl(url);
        }
	    else if(savedInstanceState != null) {
		    // Restoring brings back the saved back stack instead of the default page; this is
		    // skipped whenever a page name is passed, even when the activity is recreated.
		    webView.restoreState(savedInstanceState);
	    }
        else {
            webView.loadUrl( getString(R.string.Custompage703084_webview_content) );
        }
        // The ad goes into the layout's content ad container; onDelayedAdLoad repeats the same
        // call.
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.DEFAULT);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Guarded because onRenderProcessGone can set webView to null.
        if (webView != null) {
            webView.saveState(bundle);
        }
    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code, or a result that arrives with no stored callback, goes to the
        // superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // If request is cancelled, the result arrays are empty.
        boolean granted = false;
        // Example: grantResults {GRANTED, DENIED} gives false, and an empty array, as on a
        // cancelled request, also gives false.
        if (grantResults.length > 0) {
            granted = true;
            for(int result : grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        } 

        pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
        // Cleared after answering, so a later code-1 result goes to super instead of invoking a
        // stale callback.
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }
    @Override
    protected boolean isDetailActivity() { return false; }
    @Override
    protected void setContentView() { setContentView(R.layout.webview_main); }
    @Override
    protected boolean isToolbarEnabled() { return true; }
    @Override
    protected String getActivityTypeForAnalytics() { return "Custom Page"; }

    /**
     * Called from onPageStarted and from onCreateOptionsMenu when a load is already under way; it
     * does nothing before the menu exists.
     */
    protected final void animateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Go back in WebHistory if back is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()){
            // Back walks the WebView history first; the activity handles it only when there is no
            // history or the WebView is gone.
            this.webView.goBack();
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
        // Kept so the page callbacks can animate or reset it later.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            animateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reloading currentUrl instead of calling reload() brings back a page that an error
        // replaced with about:blank; reload() is used only before any page has started.
        if(item.getItemId() == R.id.refresh) {
            if(webView != null) {
                if(currentUrl != null) {
                    webView.loadUrl(currentUrl);
                }
                else {
                    webView.reload();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        super.onPause();

        // Once the WebView is paused and cookie sync is stopped, resumed is cleared, so no
        // load-error dialog appears until onResume.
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
        // Mirrors onPause: the WebView resumes, cookie sync restarts, and then the error dialog is
        // allowed again.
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
        // Loads the ad into the same container and placement as onCreate when the superclass
        // signals a delayed load.
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout),
                AdConfig.AdPlacement.DEFAULT);
    }

    /**
     * Calls a public no-argument WebView method by name through reflection; a missing method or a
     * failing call is swallowed, so nothing happens.
     */
    private void invokeWebViewMethod(String name) {
        if(webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
}
