/*
 * Hosts a web page screen built around a WebView. onCreate sets up JavaScript, storage, cookies
 * and zoom, then loads one of three things: an asset page named in the launching Intent, the saved
 * WebView state, or a page from a string resource. Each navigation goes through
 * CustomWebViewClient.handleUrl, which passes special schemes and internal URIs to other apps and
 * lets ordinary URLs load in place. Along the way it keeps lastUrl and pendingUrl up to date, so
 * errors can offer a retry and an about:blank load can resume the intended target.
 * CustomChromeClient holds each geolocation prompt in pendingGeoCallback and pendingGeoOrigin
 * until onRequestPermissionsResult answers it.
 */
package com.mivorio.dev706301.app838127;

import android.Manifest;
import android.annotation.TargetApi;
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

public class Custompage703102 extends MivorioActivity
{
    /**
     * Requested together under request code 1, the only code that onRequestPermissionsResult
     * treats as a geolocation answer.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static ThemeHelper parentChecker = new ThemeHelper();
    /**
     * -1 means the theme has not been resolved yet, and onCreate resolves it only in that case.
     */
    int themeId = -1;
    WebView webView;
    MenuItem refreshItem;
    private int selectedIndex = -1;
    private boolean legacyIntents = false;
    /**
     * The last URL that started loading other than about:blank. The retry dialog and the refresh
     * item reload it, and showRetryDialog compares failures against it.
     */
    private String lastUrl;
    /**
     * True between onPageStarted and onPageFinished. onCreateOptionsMenu reads it so a menu built
     * mid-load still starts the refresh animation.
     */
    private boolean pageLoading = false;
    /**
     * Set in onResume and cleared in onPause. The retry dialog is shown only while it is true.
     */
    private boolean resumed;
    /**
     * Controls both the WebView geolocation setting and the answer to location prompts. While it
     * is false, every origin is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and the wide viewport together.
     */
    private boolean zoomEnabled = true;
    /**
     * Set together with pendingGeoOrigin while a permission request is outstanding, and cleared
     * together once onRequestPermissionsResult has answered the WebView.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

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
        return getString(R.string.Custompage703102_activity_title);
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
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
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
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        // Set the title for the toolbar
        setToolbarTitle(R.string.Custompage703102_activity_title);

        // The CookieSyncManager instance must exist before getInstance is called in
        // onPageFinished, onPause and onResume.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);

        // Change some settings -------------------------------------------------------------
        webView.setWebChromeClient(new CustomChromeClient());

        // This must be set before any page asks for a location, so it happens during setup.
        if (geolocationEnabled) {
            // Enable location support
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Points the WebView database storage at the app's own databases directory, built from the
        // package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed content mode and per-WebView third-party cookies are set only on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom controls are built in but never drawn, because display controls are off. The single
        // zoomEnabled flag switches the zoom, overview and viewport settings on or off together.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Add download listener
        webView.setDownloadListener(new DownloadListener() {
            // Downloads are not saved in the WebView. They go out as an ACTION_VIEW intent typed
            // with the server's MIME type, and if no activity accepts it, the URL goes to
            // MarketUtils.openUrl instead.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                }
                catch (android.content.ActivityNotFoundException ex) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // getStringExtra may return null, so the check below tests both null and empty.
        String navigationPage = "";
        Intent i = getIntent();
        if (i != null) {
            navigationPage = i.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            //Add the base url to the page
            navigationPage = "file:///android_asset/Custompage703102" + navigationPage;
            webView.loadUrl(navigationPage);
        }
        else if (savedInstanceState != null) {
            // Restores the WebView's own history, stored by onSaveInstanceState, only when no
            // navigation page was requested.
            webView.restoreState(savedInstanceState);
        }
        else {
            webView.loadUrl(getString(R.string.Custompage703102_webview_content));
        }

        // Enable Ads
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.BANNER);
    }

    /**
     * Stores the WebView's back and forward state in the bundle so onCreate can restore it.
     * Nothing is stored if the renderer loss handler has already nulled webView.
     */
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only a code-1 result that arrives while a prompt is pending is handled here. Every other
        // result goes to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allGranted = true;
            // An empty result array, as happens when the request is interrupted, counts as a
            // denial. Any single denial also denies, so {GRANTED, DENIED} gives false.
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }
            else {
                allGranted = false;
            }
            // The third argument is false, so the WebView does not remember the answer and will
            // prompt again next time. Both pending fields are then cleared so a later result can't
            // answer a prompt that has already been handled.
            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handles the WebView's database quota and geolocation prompts. The prompt path works together
     * with onRequestPermissionsResult through the two pending fields.
     */
    private class CustomChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size. For example, an estimate of 5 MB gets a 10 MB
            // quota, whatever the current quota is.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both fine and coarse location must already be granted to answer at once. Missing
                // either one stores the callback and starts a request.
                if (ContextCompat.checkSelfPermission(Custompage703102.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(Custompage703102.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request permission from the user
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // With no rationale flagged for either permission, the system request is made
                    // directly. Otherwise the user sees the explanation message first and can
                    // choose to request again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage703102.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(Custompage703102.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Request permissions for the first time
                        ActivityCompat.requestPermissions(Custompage703102.this, LOCATION_PERMISSIONS, 1);
                    }
                    else {
                        // User has denied the permissions one or more times.  Inform them this is required.
                        String message = getString(R.string.location_permission_request);

                        // The positive button re-runs the same code-1 request. The negative button
                        // denies this origin straight away without remembering the answer.
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage703102.this, LOCATION_PERMISSIONS, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the message without pressing a button is also treated as a
                        // denial for the pending origin.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        // The message and the listeners above are passed in here, then the result
                        // is shown.
                        new android.support.v7.app.AlertDialog.Builder(Custompage703102.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }
                }
                else {
                    // We can do this right away since we have granted them access
                    callback.invoke(origin, true, false);
                }
            }
            else {
                // Geolocation is turned off for this page, so every origin is refused and the
                // choice is not retained.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Decides which navigations the WebView loads itself and which go to other apps. It also
     * records the state used by the retry dialog, the refresh item and the about:blank recovery.
     */
    private class CustomWebViewClient extends WebViewClient {
        /**
         * The target most recently handled by handleUrl or a launch helper. When about:blank later
         * loads, this value decides whether to re-dispatch a special link or reload a page.
         */
        String pendingUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the renderer is lost, the WebView is destroyed and the field nulled. Other
            // methods check webView for null before using it. Returning true reports the loss as
            // handled.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // On newer platforms this callback can also fire for subresources. showRetryDialog
            // ignores any URL that isn't lastUrl, so only a failing main page triggers a retry.
            showRetryDialog(view, request.getUrl().toString());
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is stored as pendingUrl and the load is blocked by returning
            // true.
            if (url == null || url.equals("")) {
                pendingUrl = url;
            }
            else {
                return handleUrl(view, Uri.parse(url));
            }

            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Acts only when the failing URL is the page that last started. For example, a failed
         * image on a page that otherwise loads differs from lastUrl and is ignored.
         */
        private void showRetryDialog(final WebView view, String failingUrl) {
            if (lastUrl != null && lastUrl.equals(failingUrl)) {
                // Load a blank page so we can retry the last url if the user wants to
                view.loadUrl("about:blank");

                // The dialog is skipped while the activity is paused or finishing, though the
                // blank page is still loaded.
                if (resumed && !Custompage703102.this.isFinishing()) {
                    // Ask if we should retry
                    android.support.v7.app.AlertDialog.Builder alertBld2 = new android.support.v7.app.AlertDialog.Builder(Custompage703102.this);
                    alertBld2.setTitle("No Internet connection");
                    alertBld2.setMessage("Please check your connection and try again.");

                    // Retry reloads lastUrl. It still holds the real page because onPageStarted
                    // never stores about:blank.
                    alertBld2.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (lastUrl != null) {
                                // Reload our original url
                                view.loadUrl(lastUrl);
                            }
                        }
                    });

                    alertBld2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertBld2.create().show();
                }
            }
        }

        /**
         * Records the target first, then starts an activity for the given action. Any failure
         * returns false and shows toastText, unless toastText is 0, which shows nothing. Callers
         * in handleUrl ignore the result and block the WebView load either way.
         */
        private boolean launchAction(String action, Uri uri, int toastText)
        {
            pendingUrl = uri.toString();

            try {
                Intent launchIntent = new Intent(action, uri);
                startActivity(launchIntent);

                return true;
            }
            catch (Exception ex) {
                if (toastText != 0) {
                    Toast.makeText(getApplicationContext(), toastText, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchAction, but the intent is built by MarketUtils.createIntent from the URI and
         * scheme, and a failure always shows the no-app toast.
         */
        private boolean launchUri(Uri uri, String scheme)
        {
            pendingUrl = uri.toString();

            try {
                Intent launchIntent = MarketUtils.createIntent(uri, scheme);
                startActivity(launchIntent);

                return true;
            }
            catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself and false when it should. The
         * checks run in a fixed order: internal URIs, then the fixed external schemes, then either
         * legacy intent handling or the about:blank and default cases.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Internal URIs are always consumed. If MarketUtils.openUri reports failure, the user
            // sees the display form of the URL in a toast.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703102.this, uri)) {
                    Toast.makeText(getApplicationContext(),getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                pendingUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // A tel link is normalized and wrapped, then opened with ACTION_DIAL, which fills
                // in the dialer without placing the call.
                launchAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // SMS links are handled here only without legacy intents. In legacy mode they fall
            // through to the generic intent conversion below.
            if (!legacyIntents && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Launch an SMS intent
                launchUri(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                // Launch an e-mail intent
                launchAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // In legacy mode, web URIs load in place. Any other URI is converted by
            // IntentFactory.toExternalUri and opened outside the WebView.
            if (legacyIntents) {
                // Try to create an Intent based on the URL
                String realUrl = null;
                Uri intentUri = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        pendingUrl = url;
                        return false;
                    }

                    intentUri = IntentFactory.toExternalUri(uri);
                    realUrl = intentUri.toString();

                    try {
                        MarketUtils.openUrl(view.getContext(), realUrl);
                    }
                    catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    pendingUrl = realUrl;
                    return true;
                }
                catch (Exception ex) {
                    // Failed to create an intent, so open it in the browser
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        pendingUrl = url;
                    }
                    else if (intentUri != null) {
                        Toast.makeText(getApplicationContext(),getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        pendingUrl = realUrl;
                    }
                    else {
                        Toast.makeText(getApplicationContext(),getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        pendingUrl = url;
                    }

                    return true;
                }
            }
            else if ("file:///android_asset/webkit/".equals(url)) {
                // This can be ignored
                return false;
            }
            else if ("about:blank".equalsIgnoreCase(url)) {
                // Return to the page we were just trying to load
                uri = Uri.parse(pendingUrl);
                scheme = uri.getScheme();

                // Handle any special URLs that haven't processed yet
                boolean special = ("mivorio".equals(scheme) ||
                        "tel".equals(scheme) ||
                        "mailto".equals(scheme) ||
                        "geo".equals(scheme) ||
                        "market".equals(scheme) ||
                        "vnd.youtube".equals(scheme) ||
                        "sms".equals(scheme) ||
                        "smsto".equals(scheme));

                //If it's a special url, try to process it again, otherwise just continue loading
                if (special) {
                    handleUrl(view, uri);
                }
                else {
                    view.loadUrl(pendingUrl);
                }

                return true;
            }
            else {
                // Ordinary URLs are recorded and left to the WebView to load.
                pendingUrl = url;
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap b)
        {
            // about:blank is never stored, so lastUrl keeps pointing at the real page for retry
            // and refresh.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }

            pageLoading = true;
            // If the menu doesn't exist yet, this does nothing. onCreateOptionsMenu starts the
            // animation later using pageLoading.
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            pageLoading = false;

            // refreshItem stays null until onCreateOptionsMenu has run, so it must be checked
            // first.
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies after every finished page so they survive the process.
            CookieSyncManager.getInstance().sync();

            // The blank error page is loaded by showRetryDialog. Clearing history here means Back
            // won't step back into the failed page.
            if (url.equals("about:blank")) {
                // Clear the history since we've run into an error
                view.clearHistory();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

    }

    /**
     * Does nothing until the menu has been created. That is why onCreateOptionsMenu calls it again
     * when a page is already loading.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps through the WebView history first. Only when there is no history does the key
        // reach the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // The item is kept so the page callbacks can drive its animation, and an animation due
        // from a load already in progress is started here.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.refresh:
                if (webView != null)
                {
                    // Loading lastUrl instead of calling reload means a refresh after an error
                    // returns to the real page and not the blank one. reload is used only when no
                    // page has started yet.
                    if (lastUrl != null) {
                        webView.loadUrl(lastUrl);
                    }
                    else {
                        webView.reload();
                    }
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Call the WebView's onPause through reflection
        invokeWebViewMethod("onPause");

        // Cookie syncing stops while the screen is paused, and clearing resumed stops retry
        // dialogs from appearing in the background.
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

    @Override
    public void onResume()
    {
        super.onResume();

        // Call the WebView's onResume through reflection
        invokeWebViewMethod("onResume");

        // Mirrors onPause: the WebView resumes, cookie syncing restarts, and retry dialogs are
        // allowed again.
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
        // Loads the banner again into the same layout as onCreate.
        super.onDelayedAdLoad();

        // Enable Ads
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.BANNER);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on the current view. If
     * the view is null, the method can't be found, or it throws, the call is skipped and the
     * lifecycle callback carries on.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            }
            catch (NoSuchMethodException ne) {
                // Could be a NoSuchMethodException or an IllegalAccessException
            }
            catch (IllegalAccessException ne) {
                // Could be a NoSuchMethodException or an IllegalAccessException
            }
            catch (InvocationTargetException ite) {
                // Ignored
            }
        }
    }

}
