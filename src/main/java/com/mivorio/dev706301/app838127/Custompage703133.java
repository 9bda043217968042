/*
 * Shows one page in a WebView inside an activity, with a toolbar and an ad slot. onCreate sets up
 * the WebView, then loads the first URL from one of three sources: an asset sub-page named by an
 * intent extra, the saved WebView state, or a string resource. CustomWebViewClient keeps
 * currentUrl and pageLoading up to date as pages load, and sends non-web schemes to other apps. On
 * a load error it blanks the page and offers a retry dialog. CustomChromeClient answers
 * geolocation prompts; the WebView callback waits in pendingLocationCallback/pendingLocationOrigin
 * until onRequestPermissionsResult resolves it under request code 1.
 */
package com.mivorio.dev706301.app838127;

import android.Manifest;
import android.annotation.TargetApi;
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
import java.lang.reflect.Method;

public class Custompage703133 extends MivorioActivity {
    /**
     * Holds -1 until onCreate resolves it through ThemeResolver; -1 marks the value as not yet
     * resolved.
     */
    int launchId = -1;

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static helper that all instances share, passing the "material" key.
        return parentHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override 
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703133_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);        
    }

    /**
     * Static, so every instance of this activity uses the same helper.
     */
    private static MivorioActivity.ThemeHelper parentHelper = new MivorioActivity.ThemeHelper();    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves only while the field still holds the -1 sentinel, so an earlier value is kept.
        if (launchId == -1)
            launchId = ThemeResolver.resolve(this);

        setToolbarTitle(R.string.Custompage703133_activity_title);

        // CookieSyncManager.getInstance() fails if createInstance was never called. It must run
        // here, before onPause, onResume and onPageFinished use the instance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);        
        webView.setWebChromeClient(new CustomChromeClient());
        // geolocationEnabled is false as declared, so this setting is skipped, and the chrome
        // client denies every location prompt.
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Keeps WebView databases in the app's private databases directory under its package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookie settings are only called from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The plugin setting is applied only above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // All zoom-related settings follow zoomEnabled. The on-screen zoom buttons stay hidden
        // even when pinch zoom is on.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Hands each download to another app as an ACTION_VIEW intent carrying the URL and the
        // server's mime type. If no activity accepts it, the raw URL goes to MarketUtils.openUrl
        // instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Context context2 = webView.getContext();
                    MarketUtils.openUrl(context2, url);
                }
            }
        });

        // getStringExtra returns null when the extra is absent, so the check below tests for both
        // null and empty.
        String navUrlParam = "";
        
        Intent intent = getIntent();
        if (intent != null)
            navUrlParam = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        
        String loadedUrl = null;
        if (navUrlParam != null && !navUrlParam.equals("")) {
            String pageUrl = "file:///android_asset/Custompage703133" + navUrlParam;
            // A path that climbs with ".." is dropped. loadedUrl then stays null and the
            // restore/default branch runs instead.
            if (staysWithinAssetPage(Uri.parse(pageUrl)))
                loadedUrl = pageUrl;
        }

        if (loadedUrl != null) {
            webView.loadUrl(loadedUrl);
        } else {
            // Saved state is restored only when no valid navigation extra was given, so an
            // explicit page always wins over saved history.
            if (savedInstanceState != null ) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage703133_webview_content));
            }
        }

        // Fills the content ad container once the page is set up; onDelayedAdLoad repeats the same
        // call.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Returns false if any decoded path segment, or any backslash-separated piece of one, is
     * exactly "..". The regex "\\\\" matches one literal backslash. Example: a segment "a\..\b"
     * splits into "a", "..", "b" and fails. "a..b" passes, because its only piece is not "..". A
     * URI with no path segments passes.
     */
    private static boolean staysWithinAssetPage(Uri uri) {
        for (String segment : uri.getPathSegments()) {
            for (String part : segment.split("\\\\")) {
                if ("..".equals(part))
                    return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the WebView's back/forward state for onCreate to restore. The check covers the
        // case where onRenderProcessGone has already destroyed the WebView and nulled the field.
        if (webView != null) {            
            webView.saveState(outState);
        }
    }

    /**
     * Fine and coarse location are always requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * The pending callback and origin are set together before a permission request and cleared
     * together once it is answered.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Only a code-1 result with a pending geolocation prompt is handled here; every other
        // result goes to the superclass.
        if (requestCode == 1 &&
                pendingLocationCallback != null && pendingLocationOrigin != null) {
            boolean allowed = false;
            // Access is allowed only if every entry is granted. {GRANTED, DENIED} gives false, and
            // an empty array, as from an interrupted request, also gives false.
            if (grantResults.length > 0) {
                allowed = true;
                for (int r : grantResults)
                    if (r != PackageManager.PERMISSION_GRANTED)
                        allowed = false;
            }
            // Passes retain=false, so the WebView will ask again on the next geolocation request
            // instead of remembering the answer.
            pendingLocationCallback.invoke(pendingLocationOrigin, allowed, false);
            // Clearing both fields stops a later code-1 result from invoking a callback that has
            // already been answered.
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    final class CustomChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation turned off, the page is denied at once and no system permission is
            // requested.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // Location is granted straight away only if both fine and coarse permissions are
            // already held.
            if (ContextCompat.checkSelfPermission(Custompage703133.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Custompage703133.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // The permission request is asynchronous. The callback is parked here so the
                // result, which arrives in onRequestPermissionsResult, can answer the page.
                pendingLocationCallback = callback;
                pendingLocationOrigin = origin;
                // If the system says a rationale should be shown for either permission, an
                // explanation dialog comes first. Otherwise the request goes out directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703133.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Custompage703133.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener clickListener =
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Positive starts the system request. Negative denies the page
                                // immediately without asking the system.
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Custompage703133.this, locationPermissions, 1);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        break;
                                    }
                                }
                            }
                        };
                    DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener(){
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without choosing counts as a denial.
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            }
                        };

                    new AlertDialog.Builder(Custompage703133.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, clickListener)
                        .setNegativeButton(android.R.string.cancel, clickListener)
                        .setOnCancelListener(cancelListener)
                        .create()
                        .show();
                } else {
                    ActivityCompat.requestPermissions(Custompage703133.this, locationPermissions, 1);
                }
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size. For example, an estimated 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has set refreshItem; that method calls this again if
     * a page was already loading.
     */
    protected final void updateRefreshAnimation() {
        if (refreshItem != null)
            MenuItemCompat.expandActionView(refreshItem);
    }

    final class CustomWebViewClient extends WebViewClient {
        /**
         * Records the URL from the last override decision. An about:blank navigation later replays
         * it.
         */
        String lastOverriddenUrl = "";

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older error callback and the request-based one below both end in the same
            // dialog logic.
            showNoConnectionDialog(view, failingUrl);
        }
        
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showNoConnectionDialog(view, request.getUrl().toString());            
        }

        private void showNoConnectionDialog(final WebView view, String failedUrl) {
            // Reacts only when the failed URL is the page currently being shown, so errors on
            // sub-resources with other URLs are ignored. The page is then replaced by about:blank.
            if (currentUrl != null && currentUrl.equals(failedUrl)) {
                view.loadUrl("about:blank");
                // Shows the dialog only while the activity is resumed and not finishing, so no
                // dialog is raised over a window that is going away.
                if (resumed && !Custompage703133.this.isFinishing()) {                    
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Custompage703133.this);
                    dialogBuilder.setTitle("No Internet connection");
                    dialogBuilder.setMessage("Please check your connection and try again.");
                    dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {                    
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry loads currentUrl, which still names the failed page because
                            // onPageStarted never records about:blank.
                            if (currentUrl != null)
                                view.loadUrl(currentUrl);
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = dialogBuilder.create();
                    alert.show();
                }
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail d) {
                // The WebView is destroyed and the field nulled. The null checks in
                // onSaveInstanceState, onOptionsItemSelected and invokeWebViewMethod depend on
                // this. Returning true reports the crash as handled, so the app process is not
                // killed.
                if (webView != null) {
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) parent.removeView(webView);
                    webView.destroy();
                    webView = null;
                }
                return true;
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so that, after an error, refresh and retry still target the
            // real page.
            if (!url.equals("about:blank"))
                currentUrl = url;
            // pageLoading lets onCreateOptionsMenu restart the refresh animation if the menu is
            // built mid-load.
            pageLoading = true;

            updateRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null)
                MenuItemCompat.collapseActionView(refreshItem);
            // Pushes the session's cookies to storage after each completed page.
            CookieSyncManager.getInstance().sync();            
            // Once the error placeholder finishes loading, the history is wiped, so Back cannot
            // step into the blank page.
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String sUrl) {
            // A null or empty URL is swallowed: returning true cancels the load.
            if (sUrl != null && !sUrl.equals(""))
                return handleUrlOverride(view, Uri.parse(sUrl));
            
            lastOverriddenUrl = sUrl;
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override     
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based variant passes the parsed URI straight to the shared handler.
            Uri uri = request.getUrl();
            return handleUrlOverride(view, uri);            
        }

        /**
         * Records the URI, then starts the intent. On any failure it shows the given message,
         * unless the resource id is 0, and returns false. Callers ignore the result and still
         * return true.
         */
        private boolean launchIntentForAction(String action, Uri uri, int errorMessageResId) {
            lastOverriddenUrl = uri.toString();

            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (errorMessageResId != 0)
                    Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Same pattern as launchIntentForAction, but MarketUtils builds the intent from the
         * scheme, and a failure always shows the no-app message.
         */
        private boolean openWithExternalApp(Uri uri, String scheme) {
            lastOverriddenUrl = uri.toString();

            try {
                Intent i = MarketUtils.createIntent(uri, scheme);
                startActivity(i);
                return true;
            } catch (Exception e) {                
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returning true cancels the WebView's own load; false lets the WebView load the URL.
         * Checks run in order: app links, then fixed schemes, then the handleLocally path, then
         * the asset webkit URL, then the about:blank replay, and finally plain loading.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String sUrl = uri.toString();
            // App links are opened outside the WebView. If that fails, a toast shows the readable
            // form of the URI.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703133.this, uri)) {
                    final Toast toast = Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                lastOverriddenUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel: URIs are converted to a dial URI and opened with ACTION_DIAL, which shows
                // the number in the dialer without calling.
                launchIntentForAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!handleLocally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openWithExternalApp(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentForAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // handleLocally is false as declared, so this branch is skipped. When it is enabled,
            // web URIs are loaded by the WebView, and every other URI is converted to an intent
            // URI and opened through MarketUtils.
            if (handleLocally) {
                Uri marketUri = null;
                Uri intentUri = null;
                String marketUriString = null;

                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastOverriddenUrl = sUrl;
                        return false;
                    }
                    intentUri = IntentFactory.toExternalUri(uri);
                    marketUri = intentUri;
                    marketUriString = intentUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), marketUriString);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastOverriddenUrl = marketUriString;
                    return true;
               } catch (Exception e) {                    
                    if (UriUtils.isWebUri(uri)) {
                        final Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        lastOverriddenUrl = sUrl;
                    } else if (marketUri != null) {
                        final Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(marketUri)),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        lastOverriddenUrl = marketUriString;                            
                    } else {
                        final Toast toast = Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        lastOverriddenUrl = sUrl;
                    } 
                    return true;
                }                
            }

            // This exact asset URL is always left for the WebView to load.
            if ("file:///android_asset/webkit/".equals(sUrl)) {
                return false;
            }

            // A navigation to about:blank replays the last overridden URL. For example, if it was
            // "mailto:x", it goes through handleUrlOverride again and reaches the mailto branch. A
            // URL with an unlisted scheme is loaded in the WebView instead.
            if ("about:blank".equalsIgnoreCase(sUrl)) {
                Uri u = Uri.parse(lastOverriddenUrl);
                boolean fallbackOverrideResult = false;

                if (u != null) {
                    String lastScheme = u.getScheme();
                    if ("mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                                    "mailto".equals(lastScheme) ||
                                            "geo".equals(lastScheme) ||
                                                "market".equals(lastScheme) ||
                                                    "vnd.youtube".equals(lastScheme) ||
                                                        "sms".equals(lastScheme) ||
                                                            "smsto".equals(lastScheme))
                        fallbackOverrideResult = true;
                }


                if (fallbackOverrideResult == true) {
                    handleUrlOverride(view, u);
                } else {
                    view.loadUrl(lastOverriddenUrl);
                }
                return true;
            }

            // Any other URL is recorded and loaded by the WebView itself.
            lastOverriddenUrl = sUrl;
            return false;
        }
    }

    private boolean handleLocally = false;

    /**
     * refreshItem stays null until the options menu is inflated. pageLoading is set on page start
     * and cleared on page finish.
     */
    private MenuItem refreshItem;
    private boolean pageLoading = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // Covers the case where a page started loading before the menu existed.
        if (pageLoading)
            updateRefreshAnimation();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.refresh:
            if (webView != null) {
                // Loads currentUrl rather than calling reload(). After an error the WebView shows
                // about:blank, and reload() would only reload that placeholder.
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
    
    WebView webView;
    /**
     * resumed is toggled in onResume/onPause and read by the error dialog. currentUrl holds the
     * last page started other than about:blank.
     */
    private boolean resumed;
    private String currentUrl;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history; the activity's default handling runs only
        // when there is nothing to go back to.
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
    public void onPause() {
        super.onPause();
        // Pauses the WebView through the reflective helper, then stops cookie syncing until
        // onResume starts it again.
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
        // Mirrors onPause: the WebView resumes, cookie syncing restarts, and the resumed flag
        // allows error dialogs again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();        
        resumed = true;
    }

    private int lastCode = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    // Calls a WebView lifecycle method by reflection, ignoring failures
    private void invokeWebViewMethod(String name) {
        // Finds only public no-argument methods. A missing method, an access failure or an
        // exception thrown inside the method becomes a no-op. A null WebView, as after
        // onRenderProcessGone, is skipped.
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override 
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported to analytics for this screen.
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
}
