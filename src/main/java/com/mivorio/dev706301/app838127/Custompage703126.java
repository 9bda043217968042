/*
 * Hosts one WebView screen that loads a bundled asset page named by an intent extra, a saved
 * WebView state, or a configured start URL, and sends special links such as phone, mail, map and
 * store links to other apps. The inner chrome client grants storage quota and runs page
 * geolocation requests through the runtime permission flow. It parks the WebView callback and
 * origin in fields until onRequestPermissionsResult answers them. The inner view client records
 * the last real page in currentUrl, which the refresh item, the retry dialog and error handling
 * all reuse. Lifecycle methods forward pause and resume to the WebView and start or stop cookie
 * syncing.
 */
package com.mivorio.dev706301.app838127;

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
import android.support.v7.app.AlertDialog;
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

public class Custompage703126 extends MivorioActivity
{
    WebView webView;

    MenuItem refreshMenuItem;
    /**
     * -1 means no page id has been set yet; onCreate resolves one from ThemeResolver only while
     * the value is still -1, so a preset id is kept.
     */
    int pageId = -1;

    private int pendingRequestCode = -1;
    /**
     * When true, handleUrlLoading lets supported URLs load in the WebView and opens the rest in
     * other apps, and sms links take that path too; when false, ordinary URLs stay in the WebView.
     */
    private boolean externalNavigation = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
     * built in the middle of a load still shows the refreshing state.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handling; while false,
     * every origin that asks for location is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives all five zoom and viewport settings in onCreate together, so one flag turns pinch
     * zoom and wide-viewport fitting on or off as a pair.
     */
    private boolean zoomEnabled = true;

    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();
    /**
     * Both location permissions are requested together under request code 1, the code that
     * onRequestPermissionsResult matches.
     */
    private static String [] locationPermissions = { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Together with geoOrigin, holds the one geolocation request waiting for a permission answer;
     * a later prompt overwrites it, and both are reset to null once answered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * True between onResume and onPause; handleLoadError shows its retry dialog only while this is
     * set.
     */
    private boolean resumed;

    /**
     * Last page URL that started loading, other than about:blank, so retry and refresh can return
     * to the real page after an error blanked the view.
     */
    private String currentUrl;

    final class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimate; for example, an estimate of 5,000,000 bytes yields
            // a quota of 10,000,000.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                int finePermission = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703126.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                int coarsePermission = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703126.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                // Both results must equal PackageManager.PERMISSION_GRANTED before the origin is
                // allowed; the third argument false means the grant is not remembered for later
                // requests.
                if (finePermission == PackageManager.PERMISSION_GRANTED && coarsePermission == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored so that the permission result, or the rationale dialog's buttons, can
                    // answer this WebView request later.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // If neither permission needs a rationale, the system prompt is shown
                    // directly; otherwise an explanation dialog comes first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage703126.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage703126.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // Request the permission. The result will be received in onRequestPermissionsResult().
                        ActivityCompat.requestPermissions(Custompage703126.this, locationPermissions, 1);
                    } else {
                        String sourceUrl = getString(R.string.location_permission_request);

                        // The positive button goes on to the system prompt; the negative button
                        // denies, as does cancelling, so the page's location request is always
                        // answered one way or another.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE: //Prompt the user once explanation has been shown
                                        ActivityCompat.requestPermissions(Custompage703126.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Custompage703126.this);
                        alertDialogBuilder
                                .setMessage(sourceUrl)
                                .setPositiveButton(android.R.string.ok, clickListener)
                                .setNegativeButton(android.R.string.cancel, clickListener)
                                .setOnCancelListener(cancelListener);
                        AlertDialog tempDialog = alertDialogBuilder.create();

                        tempDialog.show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    final class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Destroys the dead WebView and nulls the field; returning true tells the system the
            // crash was handled so the app process is not killed. The null checks in refresh,
            // state saving and invokeWebViewMethod cover the field being gone.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Reacts only when the failing URL is the page being shown, so failures of other URLs such
         * as subresources are ignored. The view is replaced with about:blank, which onPageStarted
         * does not record, so currentUrl still holds the failed page for Retry.
         */
        private void handleLoadError(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");

                // The dialog is shown only while the activity is in the foreground and not
                // finishing, so no dialog is attached to a window that is going away.
                if (resumed && !isFinishing()) {
                    // Present a dialog asking them if they would like to refresh
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703126.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // currentUrl still names the page that failed, so Retry loads that
                            // page again.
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
            // about:blank is skipped so that the error placeholder never replaces the real page in
            // currentUrl.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;

            showRefreshing();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            // Writes session cookies out to persistent storage after every page load.
            CookieSyncManager.getInstance().sync();

            // Clear webview history for blank page
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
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
            // Non-empty URLs go through the shared routing; a null or empty URL is recorded and
            // its load is cancelled by returning true.
            if ( url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrlLoading(view, uri);
            }
            overrideUrl = url;
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer platforms call this request-based variant instead; it routes the same way.
            Uri uri = request.getUrl();
            return handleUrlLoading(view, uri);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            // Both error callbacks funnel into handleLoadError, keyed by the failing URL.
            handleLoadError(view, failingUrl);
        }

        /**
         * Records the URL first, so even a failed launch is remembered for the about:blank branch.
         * Any exception from the launch shows the given string resource, unless it is 0, and
         * returns false. Callers ignore the result and still return true, so the WebView never
         * loads these URLs itself.
         */
        private boolean launchIntentWithFallback(String action, Uri url, int appNotFound) {
            this.overrideUrl = url.toString();

            try {
                Intent intent = new Intent(action, url);
                startActivity(intent);
                return true;
            } catch(Exception e) {
                if (appNotFound != 0) {
                    Toast.makeText(getApplicationContext(), appNotFound, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like launchIntentWithFallback, except that MarketUtils builds the intent from the URL
         * and scheme, and a failure always shows the same no-app message.
         */
        private boolean openWithIntent(Uri url, String scheme) {
            this.overrideUrl = url.toString();

            try {
                Intent intent = MarketUtils.createIntent(url, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        private boolean handleUrlLoading(WebView view, Uri url) {
            String scheme = url.getScheme();
            String urlString = url.toString();

            if (UriUtils.isAppUri(url)) {
                if (!MarketUtils.openUri(Custompage703126.this, url)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)),
                            Toast.LENGTH_SHORT).show();
                }
                overrideUrl = url.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The number is pulled out of the URL before the dial URI is rebuilt; ACTION_DIAL
                // only fills in the dialer and places no call.
                Uri newUrl = IntentFactory.buildUri(UriUtils.getPhoneNumber(url), 5432);
                launchIntentWithFallback(Intent.ACTION_DIAL, newUrl, R.string.dialer_not_available);
                return true;
            } else if (!externalNavigation && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri newUrl = IntentFactory.buildUri(url, 5432);
                openWithIntent(newUrl, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri newUrl = IntentFactory.buildUri(url, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, newUrl, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri newUrl = IntentFactory.buildUri(url, 5418);
                launchIntentWithFallback(Intent.ACTION_VIEW, newUrl, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri newUrl = IntentFactory.buildUri(url, 5432);
                launchIntentWithFallback(Intent.ACTION_VIEW, newUrl, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri newUrl = IntentFactory.buildUri(url, 5383);
                launchIntentWithFallback(Intent.ACTION_VIEW, newUrl, R.string.no_app_found_to_open_url);
                return true;
            } else {
                // Supported URLs stay in the WebView by returning false; anything else is
                // converted and opened in another app, with a toast if no app can take it, and the
                // load is cancelled.
                if (externalNavigation) {
                    Uri newUrl = null;

                    try {
                        if (UriUtils.isWebUri(url)) {
                            this.overrideUrl = urlString;
                            return false;
                        } else {
                            newUrl = IntentFactory.toExternalUri(url);
                            try {
                                MarketUtils.openUrl(view.getContext(), newUrl.toString());
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                            }
                            this.overrideUrl = newUrl.toString();
                        }
                    } catch (Exception e) {
                        // Any other failure shows a toast naming the most relevant URL: the
                        // original if supported, otherwise the converted one if it was built,
                        // otherwise the original, and records that same URL.
                        if (UriUtils.isWebUri(url)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(url))), Toast.LENGTH_SHORT).show();
                            this.overrideUrl = urlString;
                        } else if (newUrl != null) {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUrl)), Toast.LENGTH_SHORT).show();
                            this.overrideUrl = newUrl.toString();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                            this.overrideUrl = urlString;
                        }
                    }

                    return true;
                } else {
                    // The bundled webkit asset page is always left for the WebView to load.
                    if ("file:///android_asset/webkit/".equals(urlString)) {
                        return false;
                    } else if ("about:blank".equalsIgnoreCase(urlString)) {
                        Uri newUrl = Uri.parse(overrideUrl);
                        final String [] schemes = new String[] { "mivorio", "tel", "mailto", "geo", "market", "vnd.youtube", "sms", "smsto" };
                        boolean handledScheme = false;
                        if (newUrl != null) {
                            String newScheme = newUrl.getScheme();
                            for (String candidate : schemes) {
                                if (candidate.equals(newScheme)) {
                                    handledScheme = true;
                                    break;
                                }
                            }
                        }
                        if (handledScheme) {
                            handleUrlLoading(view, newUrl);
                        } else {
                            view.loadUrl(this.overrideUrl);
                        }
                        return true;
                    } else {
                        // Recorded so that a following about:blank can be sent back here, then the
                        // WebView loads the URL normally.
                        this.overrideUrl = urlString;
                        return false;
                    }
                }
            }
        }

        /**
         * Last URL seen by the routing code, written by nearly every branch and read by the
         * about:blank branch.
         */
        private String overrideUrl = "";
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static helper with the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703126_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override protected boolean isToolbarEnabled() { return true; }
    @Override protected boolean getHandleCustomWindowColor() { return false; }
    @Override protected boolean isDetailActivity() { return false; }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        // Keeps an id assigned before onCreate; only an unset id is looked up.
        if (this.pageId == -1) {
            this.pageId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage703126_activity_title);

        // The sync manager must exist before getInstance is called in onPageFinished, onResume and
        // onPause, which would otherwise throw.
        CookieSyncManager.createInstance(this);

        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new CustomWebChromeClient());

        if (geolocationEnabled) {
            // Enable geolocation
            webView.getSettings().setGeolocationEnabled(true);
        }

        // Both clients are attached before any loadUrl below, so the first page already goes
        // through the routing and error handling.
        webView.setWebViewClient(new CustomWebViewClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The database path is built from the package name, under the app's own data directory.
        webSettings.setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webSettings.setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies exist only from API 21, so older devices skip
        // them.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays on when enabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to any app that can view the URL with its MIME type; if none
        // exists, the URL is opened through MarketUtils instead.
        webView.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    final Context context = webView.getContext();
                    MarketUtils.openUrl(context, url);
                }
            }
        });

        String navigationPage = "";

        Intent thisIntent = getIntent();
        if (thisIntent != null) {
            navigationPage = thisIntent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")
                && staysInsideAssetFolder("file:///android_asset/Custompage703126" + navigationPage)) {
            final String assetUrl = "file:///android_asset/Custompage703126" + navigationPage;
            webView.loadUrl(assetUrl);
        } else {
            if (bundle != null) {
                webView.restoreState(bundle);
            }
            else {
                webView.loadUrl(getString(R.string.Custompage703126_webview_content));
            }
        }

        // Loads the default banner into the content ad layout; onDelayedAdLoad repeats the same
        // call later.
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT_BANNER);
    }

    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Stores the WebView's page and back/forward history in the bundle, which onCreate
        // restores when no asset page was requested.
        if (webView != null)
            webView.saveState(bundle);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Code 1 is answered only when a geolocation request is pending; otherwise the
                // result goes to the superclass.
                if (geoCallback != null && geoOrigin != null) {
                    boolean succeed = false;
                    // Access is granted only if the result array is non-empty and every entry is
                    // granted; an empty array denies. For example, [GRANTED, DENIED] gives false.
                    if (grantResults.length > 0) {
                        succeed = true;
                        for (int i : grantResults) {
                            if (i != PackageManager.PERMISSION_GRANTED) {
                                // if any one is refused
                                succeed = false;
                                break;
                            }
                        }
                    }
                    geoCallback.invoke(geoOrigin, succeed, false);
                    // Cleared so that the same WebView callback is never answered twice.
                    geoCallback = null;
                    geoOrigin = null;
                } else {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected final void showRefreshing() {
        // Does nothing before the menu exists; onCreateOptionsMenu calls it again once the refresh
        // item is found.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history and only reaches the activity once there
        // is nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onStart()
    {
        super.onStart();
    }

    public void onStop()
    {
        super.onStop();
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        refreshMenuItem = menu.findItem(R.id.refresh);
        // The menu may be built after a load started, so the refreshing state is applied here to
        // catch up.
        if (pageLoading) {
            showRefreshing();
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) {
            case R.id.refresh: {
                if (webView != null)
                {
                    // Reloading currentUrl instead of calling reload() means a view blanked by an
                    // error goes back to the real page rather than reloading about:blank.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public void onPause()
    {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing; resumed is cleared so no
        // error dialog appears while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    public void onDestroy()
    {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public void onResume()
    {
        super.onResume();
        // Mirrors onPause: the WebView and cookie syncing restart, and resumed allows error
        // dialogs again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT_BANNER);
    }

    /**
     * Splits the URL's path on both forward and back slashes and refuses any segment that is
     * exactly "..", and refuses a null path. For example, "/a/../b" yields "", "a", "..", "b" and
     * is refused, while "/a..b" is accepted because its segment is "a..b".
     */
    private static boolean staysInsideAssetFolder(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it; a missing method or a
     * failing call is ignored, and nothing happens once the WebView was destroyed after a render
     * crash.
     */
    private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                WebView.class.getMethod(method).invoke(webView);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            }
        }
    }
}
