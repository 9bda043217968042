/*
 * Shows one web page in a WebView, loaded from a bundled asset named by an intent extra, from
 * saved state, or from a configured address. It sets up scripting, storage, cookies and zoom, then
 * lets CustomWebViewClient pass non-web links such as tel, sms, mailto, geo and market to other
 * apps. CustomWebChromeClient answers page location prompts: when a runtime permission is missing,
 * it keeps the page's callback in pendingLocationCallback and pendingLocationOrigin until
 * onRequestPermissionsResult settles it. The lifecycle methods and the client callbacks share
 * lastUrl, pageLoading, resumed and refreshItem. onCreate must run first because it assigns
 * webView, and the renderer-loss handler sets webView back to null, which is why several methods
 * check it.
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
import java.lang.reflect.Method;

public class Custompage703129 extends MivorioActivity {

    /**
     * onRequestPermissionsResult uses this code to tell location results apart; any other code
     * goes to the superclass.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Both permissions are requested together, and a page gets location only when every result is
     * granted.
     */
    private static final String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    WebView webView;
    /**
     * The value -1 means not yet resolved, so onCreate calls ThemeResolver only when no value has
     * been set.
     */
    int appId = -1;
    /**
     * Assigned in onCreateOptionsMenu and null until then, so every user checks for null first.
     */
    MenuItem refreshItem;
    /**
     * The last address, other than about:blank, at which a page started loading. Refresh and the
     * error handler use it, and it is null before the first page starts.
     */
    private String lastUrl;
    /**
     * True from onResume until onPause. The connection-error dialog is shown only while this is
     * true.
     */
    private boolean resumed;
    private int lastIndex = -1;
    /**
     * While false, sms and smsto links get their own branch and unknown schemes load in the
     * WebView. While true, both go to the custom conversion branch in handleUrlScheme.
     */
    private boolean useCustomUrlHandling = false;
    /**
     * True from onPageStarted until onPageFinished. This lets a menu created during a load still
     * get refreshMenuItem applied.
     */
    private boolean pageLoading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and the chrome client denies every
     * location prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives the built-in zoom, zoom support, overview mode and wide viewport settings
     * together.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds a page's location callback while a permission request or an explanation dialog is
     * open. onRequestPermissionsResult clears it.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static ThemeHelper reachabilityChecker = new ThemeHelper();

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703129_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ( appId == -1 ) {
            appId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage703129_activity_title);

        // Creates the sync manager before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are set before any loadUrl call, so the first load already goes through the
        // custom routing.
        webView.setWebChromeClient(new CustomWebChromeClient());
        if ( geolocationEnabled ) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database folder is built from the package name, giving a path under the app's own
        // data directory.
        String databaseFolder = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databaseFolder);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // Allow mixed content (http and https) on Lollipop and up
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // The plugin setting is applied only on API level 8 and above.
        if ( Build.VERSION.SDK_INT > 7 )
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // On-screen zoom buttons stay hidden even when zoomEnabled turns on pinch zoom.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,long contentLength) {

                // A download is handed to any app that can view its address and MIME type. If none
                // exists, the address goes to MarketUtils.openUrl instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // Order of choice: a non-empty navigation extra, then saved WebView state, then the
        // configured content address.
        String navigationPage = "";
        Intent intent = getIntent();
        if ( intent != null )
            navigationPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");

        if ( navigationPage != null && !navigationPage.equals("") ) {
            String url = "file:///android_asset/Custompage703129" + String.valueOf(navigationPage);
            webView.loadUrl(url);
        }
        else if ( savedInstanceState != null ) {
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Custompage703129_webview_content));
        }

        // Places an ad in contentAdLayout using the default placement.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward state so onCreate can restore it when no navigation
        // extra is present.
        if ( webView != null )
            webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Results for other codes, or results that arrive with no page waiting for an answer, go
        // to the superclass.
        if ( requestCode != LOCATION_PERMISSION_REQUEST_CODE || pendingLocationCallback == null || pendingLocationOrigin == null ) {

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty results array, which happens when the request is interrupted, counts as a
        // denial.
        boolean locationPermissionsGranted = grantResults.length > 0;

        // Verify all permissions were granted.
        if ( locationPermissionsGranted ) {

            for ( int result : grantResults ) {

                if ( result != PackageManager.PERMISSION_GRANTED ) {

                    locationPermissionsGranted = false;
                    break;
                }
            }
        }
        // Passing false as the last argument means the page's grant is not kept, so the WebView
        // asks again next time.
        pendingLocationCallback.invoke(pendingLocationOrigin, locationPermissionsGranted, false);
        pendingLocationCallback = null;
        pendingLocationOrigin = null;
    }

    /**
     * Applies MenuItemCompat.b to the refresh item, if it exists, each time a page starts.
     * onPageFinished applies MenuItemCompat.a.
     */
    protected final void refreshMenuItem() {

        if ( refreshItem != null ) {

            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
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
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if ( pageLoading )
            refreshMenuItem();
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if ( item.getItemId() == R.id.refresh ) {
            // The refresh action reloads lastUrl when it is known. After an error, the WebView is
            // showing about:blank, so reload() would only reload the blank page, while lastUrl
            // still holds the address that failed.
            if ( webView != null ) {
                if ( lastUrl != null ) {
                    webView.loadUrl(lastUrl);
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
        // Calls WebView.onPause here and WebView.onResume in onResume by name through reflection.
        // If the method is missing or the call fails, nothing happens.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while the activity is paused and restarts in onResume.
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
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // When the ad load is delayed, the same ad is loaded into the same layout again.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
    }

    private void invokeWebViewMethod(String name)
    {
        if ( webView != null )
        {
            try {
                // getMethod with no parameter types matches only a public method that takes no
                // arguments.
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            }
            catch (NoSuchMethodException e) { }
            catch (InvocationTargetException e) { return; }
            catch (IllegalAccessException e)  { }
        }
    }

    final class CustomWebViewClient extends WebViewClient {

        /**
         * The last address this client recorded or handed to another app. It starts as an empty
         * string, and the about:blank branch uses it to send navigation back to that address.
         */
        String currentUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

            // When the renderer is gone, the WebView is destroyed and the field set to null.
            // Returning true tells the system the app has handled the loss, so the app is not
            // killed.
            if ( webView != null ) {

                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void handleLoadError(final WebView view, String newUrl) {
            // Only a failure of the page in lastUrl counts; failures of other resources are
            // ignored. The page is then replaced with about:blank, and the dialog appears only if
            // the activity is resumed and not finishing.
            if ( lastUrl != null && lastUrl.equals(newUrl) ) {
                view.loadUrl("about:blank");
                if ( resumed && !isFinishing() ) {
                    // Only show alert if activity is top activity (i.e., not stopped)
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703129.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry loads lastUrl, which still holds the failed address because
                            // onPageStarted does not record about:blank.
                            if ( lastUrl != null )
                                view.loadUrl(lastUrl);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps lastUrl on the real page, which retry and refresh depend
            // on.
            if (!url.equals("about:blank"))
                lastUrl = url;
            pageLoading = true;
            refreshMenuItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            // The menu may not exist yet, so the null check is needed here.
            if ( refreshItem != null )
                MenuItemCompat.collapseActionView(refreshItem);
            // Cookies are synced after every page so they persist across sessions.
            CookieSyncManager.getInstance().sync();
            // Once the blank page has loaded, the back/forward list is wiped. canGoBack then
            // returns false and Back leaves the activity instead of returning to the failed page.
            if ( url.equals("about:blank") )
                view.clearHistory();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both onReceivedError overloads send the failing address to handleLoadError.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            String newUrl = request.getUrl().toString();
            handleLoadError(view, newUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
            // A null or empty address is swallowed: returning true stops the WebView from loading
            // anything.
            if ( newUrl == null || newUrl.equals("") ) {
                currentUrl = newUrl;
                return true;
            }
            Uri uri = Uri.parse(newUrl);
            return handleUrlScheme(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload goes through the same scheme routing as the string-based
            // one.
            Uri uri = request.getUrl();
            return handleUrlScheme(view, uri);
        }

        /**
         * Returns true only if an activity was started. On any failure it shows the toast when
         * fallbackMsgId is non-zero. Callers ignore the result and return true anyway, so the
         * WebView never loads these schemes itself.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMsgId) {
            boolean result = false;
            currentUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                result = true;
            }
            catch (Exception e) {
                if ( fallbackMsgId != 0 )
                    Toast.makeText(getApplicationContext(), fallbackMsgId, Toast.LENGTH_SHORT).show();
            }
            return result;
        }
        
        /**
         * Works like launchIntentWithFallback, but the intent comes from MarketUtils.createIntent
         * and the failure message is always the same.
         */
        private boolean launchSchemeIntent(Uri uri, String scheme) {
        	boolean result = false;
        	currentUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                result = true;
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return result;
        	
        }

        /**
         * The result becomes the return value of shouldOverrideUrlLoading: true means the WebView
         * skips the address, false means it loads it. The market-URI check runs first, so a
         * matching address never reaches the scheme branches below.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {

            boolean result = false;

            String scheme = uri.getScheme();
            String displayUrl = uri.toString();

            if ( UriUtils.isAppUri(uri) ) {

                boolean appOpened = MarketUtils.openUri(Custompage703129.this, uri);
                if ( !appOpened ) {

                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                currentUrl = uri.toString();
                result = true;
            }
            else if ("tel".equals(scheme) ) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Uri values = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);
                launchIntentWithFallback(Intent.ACTION_DIAL, values, R.string.dialer_not_available);
                result = true;
            }
            else if ( !useCustomUrlHandling && ("sms".equals(scheme) || "smsto".equals(scheme)) ) {
                Uri sms = IntentFactory.buildUri(uri, 5432);
                launchSchemeIntent(sms, scheme);
                result = true;
            }
            else if ( "mailto".equals(scheme) ) {
                Uri values = IntentFactory.buildUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, values, R.string.no_email_clients_configured);
                result = true;
            }
            else if ( "geo".equals(scheme) ) {
                Uri values = IntentFactory.buildUri(uri, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, values, R.string.no_app_found_to_open_map_location);
                result = true;
            }
            else if ( "market".equals(scheme) ) {
                Uri values = IntentFactory.buildUri(uri, 5432);
                launchIntentWithFallback(Intent.ACTION_VIEW, values, R.string.no_app_found_to_open_market_link);
                result = true;
            }
            else if ( "vnd.youtube".equals(scheme) ) {
                Uri values = IntentFactory.buildUri(uri, 5383);
                launchIntentWithFallback(Intent.ACTION_VIEW, values, R.string.no_app_found_to_open_url);
                result = true;
            }
            else {
                // In custom handling, intent URIs return false so the WebView loads them. Any
                // other address is converted and passed to MarketUtils.openUrl, and this branch
                // returns true even when opening fails.
                if (useCustomUrlHandling ) {
                    Uri convertedUri = null;
                    String convertedUrl = null;
                    try {
                        if (UriUtils.isWebUri(uri)) {
                            currentUrl = displayUrl;
                            result = false;
                        } else {
                            convertedUri = IntentFactory.toExternalUri(uri);
                            convertedUrl = convertedUri.toString();
                            try {
                                MarketUtils.openUrl(view.getContext(), convertedUrl);
                            }
                            catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            currentUrl = convertedUrl;
                            result = true;
                        }
                    }
                    catch (Exception e) {
                        // The outer catch names the failed link in its toast. It uses the intent
                        // URI if the address was one, the converted URI if conversion succeeded,
                        // and the original address otherwise.
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                            currentUrl = displayUrl;
                        }
                        else if (convertedUri != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(convertedUri)), Toast.LENGTH_SHORT).show();
                            currentUrl = convertedUrl;
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                            currentUrl = displayUrl;
                        }
                        result = true;
                    }
                }
                else {
                    // The bare asset webkit folder address is always left for the WebView to load.
                    if ("file:///android_asset/webkit/".equals(displayUrl)) {
                        result = false;
                    }
                    else if ("about:blank".equalsIgnoreCase(displayUrl)) {
                        // A navigation to about:blank is sent back to currentUrl instead. For
                        // example, after a tel link, currentUrl holds that tel address, so the tel
                        // link is handled again. An ordinary web address is simply reloaded.
                        uri = Uri.parse(currentUrl);
                        boolean isSpecialUrl = uri != null && ("mivorio".equals(uri.getScheme()) || "tel".equals(uri.getScheme()) || "mailto".equals(uri.getScheme()) || "geo".equals(uri.getScheme()) || "market".equals(uri.getScheme()) || "vnd.youtube".equals(uri.getScheme()) || "sms".equals(uri.getScheme()) || "smsto".equals(uri.getScheme()));
                        if (isSpecialUrl)
                            handleUrlScheme(view, uri);
                        else
                            view.loadUrl(currentUrl);
                        result = true;
                    }
                    else {
                        // Ordinary addresses are recorded and left for the WebView to load.
                        currentUrl = displayUrl;
                        result = false;
                    }
                }
            }
            return result;
        }
    }

    @SuppressWarnings({ "deprecation", "deprecation" })
	final class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each request grants twice the estimated size. For example, an estimate of 5 MB gives
            // a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            if ( geolocationEnabled ) {

                // Location is given without asking only when both fine and coarse permissions are
                // already held.
                final boolean permissionAlreadyGranted = ContextCompat.checkSelfPermission(Custompage703129.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Custompage703129.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if ( permissionAlreadyGranted ) {

                    // The grant is not kept, so this check runs again at the next prompt.
                    callback.invoke(origin, true, false);
                }
                else {

                    // Stored before any request is made so that onRequestPermissionsResult can
                    // answer the same page.
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;

                    // The rationale check is true when the user has denied before without choosing
                    // never ask again. In that case an explanation dialog is shown before asking.
                    boolean shouldShowPermissionRequest = ActivityCompat.shouldShowRequestPermissionRationale(Custompage703129.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703129.this, Manifest.permission.ACCESS_COARSE_LOCATION);

                    if ( !shouldShowPermissionRequest ) {

                        ActivityCompat.requestPermissions(Custompage703129.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
                    }
                    else { // use explanation as applicable

                        String permissionExplanation = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The positive button starts the system request, and the negative
                                // button denies the page.
                                switch (which) {

                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage703129.this, locationPermissions, LOCATION_PERMISSION_REQUEST_CODE);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog without a button also denies the page.
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {

                            public void onCancel(DialogInterface dialog) {
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            }
                        };

                        // Shows the explanation text with the click and cancel listeners defined
                        // above.
                        new AlertDialog.Builder(Custompage703129.this)
                                .setMessage(permissionExplanation)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(onCancelListener)
                                .create()
                                .show();
                    }
                }
            }
            else {
                callback.invoke(origin, false, false);
            }
        }

    }
}
