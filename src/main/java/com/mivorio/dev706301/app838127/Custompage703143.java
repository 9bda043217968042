/*
 * Shows one web page inside the app's activity base class and routes its links. The page comes
 * from a bundled asset named by an intent extra, from saved state, or from a configured start URL.
 * The activity sets up the WebView, pauses and resumes it and cookie sync with the lifecycle, and
 * drives a refresh menu item from load state. CustomWebViewClient records currentUrl, shows an
 * offline dialog and sends special schemes to other apps through handleUrl. CustomWebChromeClient
 * keeps a pending geolocation callback and origin until onRequestPermissionsResult answers it
 * under request code 1.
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

public class Custompage703143 extends MivorioActivity
{
    /**
     * Both location permissions are requested together under code 1, and
     * onRequestPermissionsResult allows geolocation only if every entry comes back granted.
     */
    private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Static, so one checker serves every instance; isParentReachable always queries it with the
     * key "material".
     */
    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

    WebView webView;
    MenuItem refreshMenuItem;

    /**
     * Holds the last URL a load started with, never about:blank. Refresh, the offline dialog's
     * match test and Retry all read it, so after an error blanks the page they still target the
     * page that failed.
     */
    private String currentUrl;

    /**
     * True only between onResume and onPause; the offline dialog is shown only while it is true.
     */
    private boolean isResumed;

    /**
     * -1 marks "not resolved yet", so onCreate asks ThemeResolver only when no index has been set.
     */
    int themeIndex = -1;

    private int selectedPosition = -1;

    /**
     * When true, handleUrl sends every non-internal link out of the WebView; when false, sms and
     * smsto go to other apps and ordinary links load in place.
     */
    private boolean openLinksExternally = false;

    /**
     * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can tell whether
     * the menu was built in the middle of a load.
     */
    private boolean isLoading = false;

    /**
     * Gates both the WebView geolocation setting and the prompt handler; while false, every page
     * request for location is denied at once.
     */
    private boolean geolocationEnabled = false;

    /**
     * This single flag drives built-in zoom, zoom support, overview mode and wide viewport
     * together.
     */
    private boolean zoomEnabled = true;

    /**
     * Pending geolocation request, set together with geolocationOrigin while permission is being
     * asked and cleared together once the result is delivered.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;

    private String geolocationOrigin = null;

    protected boolean isParentReachable() {
        return Custompage703143.parentChecker.isReachable(this, "material");
    }

    public String[] getParentClassNamesArray()
    {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Custompage703143_activity_title);
    }

    protected void setContentView() {
        this.setContentView(R.layout.webview_main);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (this.themeIndex == -1)
        {
            // Resolved only once; a value other than -1 already present is kept.
            this.themeIndex = ThemeResolver.resolve(this);
        }

        this.setToolbarTitle(R.string.Custompage703143_activity_title);
        // CookieSyncManager.getInstance is called later in onResume, onPause and onPageFinished,
        // so the instance must exist before any of them run.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView)this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new CustomWebChromeClient());
        if (this.geolocationEnabled)
        {
            this.webView.getSettings().setGeolocationEnabled(true);
        }

        this.webView.setWebViewClient(new CustomWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored under the app's own data directory, built from the package
        // name.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookie settings exist only from API 21 on, so older
        // devices skip both.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT > 7)
        {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Hides the on-screen zoom buttons; pinch zoom still works whenever built-in zoom is on.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are never fetched in the WebView; a VIEW intent with the URL and MIME type
        // goes to another app, and if none accepts it the URL goes to MarketUtils.openUrl.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimeType);

                try
                {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(Custompage703143.this.webView.getContext(), url);
                }
            }
        });
        // The navigation extra wins over saved state, which wins over the default content string.
        // A missing extra (null) and an empty extra are treated the same.
        String strExtra = "";
        Intent intent = this.getIntent();
        if (intent != null)
        {
            strExtra = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (strExtra != null && !strExtra.equals(""))
        {
            String url = "file:///android_asset/Custompage703143".concat(String.valueOf(strExtra));
            this.webView.loadUrl(url);
        }
        else if (savedInstanceState != null)
        {
            // Brings back the history stored by onSaveInstanceState, which is used instead of
            // reloading the start page after recreation.
            this.webView.restoreState(savedInstanceState);
        }
        else
        {
            this.webView.loadUrl(this.getString(R.string.Custompage703143_webview_content));
        }

        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
    }

    /**
     * Stores the WebView's back/forward state for the restoreState branch of onCreate; nothing is
     * saved when the view is null.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            this.webView.saveState(outState);
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only code 1 with a pending callback and origin is handled here; any other result goes to
        // the base class.
        if (requestCode == 1 && this.geolocationCallback != null && this.geolocationOrigin != null)
        {
            // Granted only when there is at least one result and every result is granted
            boolean flag = grantResults.length > 0;
            for (int result : grantResults)
            {
                if (result != 0)
                {
                    flag = false;
                    break;
                }
            }

            // The final false asks the WebView not to remember this decision, so the page is
            // prompted again next time.
            this.geolocationCallback.invoke(this.geolocationOrigin, flag, false);
            // Cleared so a later permission result cannot answer the same prompt twice.
            this.geolocationCallback = null;
            this.geolocationOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Does nothing until the menu exists; onCreateOptionsMenu calls it again if a load was already
     * running.
     */
    protected final void updateRefreshState()
    {
        if (this.refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
        }
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The Back key first steps back through WebView history, and only with
        // no history left does it fall to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack())
        {
            this.webView.goBack();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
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
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so page start and finish callbacks can update it; a load already in
        // progress is applied right away.
        this.refreshMenuItem = menu.findItem(R.id.refresh);
        if (this.isLoading)
        {
            this.updateRefreshState();
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != R.id.refresh)
        {
            return super.onOptionsItemSelected(item);
        }
        else
        {
            // Reloads currentUrl rather than calling reload(), because after an error the view
            // shows about:blank, and reload() would only reload the blank page.
            if (this.webView != null)
            {
                if (this.currentUrl != null)
                {
                    this.webView.loadUrl(this.currentUrl);
                }
                else
                {
                    this.webView.reload();
                }
            }

            return true;
        }
    }

    public void onPause()
    {
        super.onPause();
        // Pauses the WebView through reflection, stops cookie syncing, and clears isResumed so no
        // offline dialog appears while in the background.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.isResumed = false;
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
        // Mirrors onPause: resumes the WebView, restarts cookie sync and allows offline dialogs
        // again.
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.isResumed = true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Repeats the same ad placement into the same layout that onCreate used.
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
    }

    // Calls a no-argument WebView method by reflection, ignoring any failure
    private void invokeWebViewMethod(String methodName)
    {
        if (this.webView != null)
        {
            try
            {
                // The method is looked up by name at runtime; only the three reflection exceptions
                // below are swallowed.
                WebView.class.getMethod(methodName).invoke(this.webView);
            }
            catch (NoSuchMethodException ignored)
            {
                ;
            }
            catch (IllegalAccessException ignored)
            {
                ;
            }
            catch (InvocationTargetException ignored)
            {
                ;
            }
        }
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Custom Page";
    }

    final class CustomWebChromeClient extends WebChromeClient
    {
        private CustomWebChromeClient() {
        }

        /**
         * Grants twice the estimated size, so an estimate of 5,000,000 bytes gives a quota of
         * 10,000,000.
         */
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Custompage703143.this.geolocationEnabled) {
                // If both permissions are already held, the origin is allowed at once and nothing
                // is stored.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703143.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703143.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                // Kept on the activity so that onRequestPermissionsResult, or the dialog below,
                // can answer this prompt later.
                Custompage703143.this.geolocationCallback = callback;
                Custompage703143.this.geolocationOrigin = origin;
                // When a rationale is due, a message dialog comes first. The positive button
                // starts the request, while the negative button and cancelling both deny the
                // origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703143.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703143.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String msg = Custompage703143.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Custompage703143.this, Custompage703143.locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Custompage703143.this.geolocationCallback.invoke(Custompage703143.this.geolocationOrigin, false, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703143.this).setMessage(msg).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener);
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialogInterface) {
                            Custompage703143.this.geolocationCallback.invoke(Custompage703143.this.geolocationOrigin, false, false);
                        }
                    };
                    builder.setOnCancelListener(cancelListener).create().show();
                    return;
                }
                // With no rationale needed, the system request starts at once and the answer
                // arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Custompage703143.this, Custompage703143.locationPermissions, 1);
                return;
            }
            // Geolocation is turned off for this page, so every origin is refused without asking.
            callback.invoke(origin, false, false);
        }
    }

    final class CustomWebViewClient extends WebViewClient {
        /**
         * Last URL that was loaded or handed to another app; the about:blank branch of handleUrl
         * retries it.
         */
        String lastLoadedUrl;

        private CustomWebViewClient() {
            this.lastLoadedUrl = "";
        }

        /**
         * Destroys the dead view and nulls the field so the null checks elsewhere skip it.
         * Returning true tells the system the crash was handled, so the app process is not killed.
         */
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Custompage703143.this.webView == null) {
                return true;
            }

            ViewGroup parent = (ViewGroup) Custompage703143.this.webView.getParent();
            if (parent != null) parent.removeView(Custompage703143.this.webView);
            Custompage703143.this.webView.destroy();
            Custompage703143.this.webView = null;
            return true;
        }

        /**
         * Both the older and newer error callbacks feed the same dialog, keyed by the failing URL.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showOfflineDialog(view, failingUrl);
        }

        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showOfflineDialog(view, request.getUrl().toString());
        }

        private void showOfflineDialog(final WebView webView, String url) {
            // Only a failure of the page in currentUrl counts, so a failed image or script with
            // another URL is ignored.
            if (Custompage703143.this.currentUrl == null || !Custompage703143.this.currentUrl.equals(url)) {
                return;
            }

            // The error page is replaced by a blank one, which onPageStarted does not record and
            // onPageFinished clears from history.
            webView.loadUrl("about:blank");
            // No dialog is shown while the activity is paused or finishing; the page is still
            // blanked.
            if (!Custompage703143.this.isResumed || Custompage703143.this.isFinishing()) {
                return;
            }

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703143.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    // Retry reloads whatever currentUrl holds when it is tapped.
                    if (Custompage703143.this.currentUrl != null) {
                        webView.loadUrl(Custompage703143.this.currentUrl);
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // about:blank is not recorded, so currentUrl keeps pointing at the real page after the
            // offline dialog blanks the view.
            if (!url.equals("about:blank"))
            {
                Custompage703143.this.currentUrl = url;
            }

            Custompage703143.this.isLoading = true;
            Custompage703143.this.updateRefreshState();
        }

        public final void onPageFinished(WebView view, String url)
        {
            Custompage703143.this.isLoading = false;
            if (Custompage703143.this.refreshMenuItem != null)
            {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage703143.this.refreshMenuItem);
            }

            // Flushes cookies after each finished page so they persist.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank"))
            {
                // Clears all history once a blank page finishes, so Back cannot return to the
                // blank page or to the pages before it.
                view.clearHistory();
            }
        }

        public final void onLoadResource(WebView view, String url)
        {
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads go through handleUrl: true means the WebView does not load the URL,
            // false means it loads it itself.
            return handleUrl(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed with true, so nothing loads.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }

            this.lastLoadedUrl = url;
            return true;
        }

        /**
         * Checks run in a fixed order: market URIs, tel, sms and smsto (only when links stay
         * internal), mailto, geo, market, vnd.youtube, then either the external branch or in-place
         * loading. Every app-launching branch returns true.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                // When the market link cannot be launched, a toast names the link's host.
                if (!MarketUtils.openUri(Custompage703143.this, uri)) {
                    Toast.makeText(Custompage703143.this.getApplicationContext(), Custompage703143.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastLoadedUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // tel links always open the dialer, whatever openLinksExternally is set to.
                launchIntentForAction("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            if (!Custompage703143.this.openLinksExternally) {
                if ("sms".equals(scheme) || "smsto".equals(scheme)) {
                    launchUriIntent(IntentFactory.buildUri(uri, 5432), scheme);
                    return true;
                }
            }

            if ("mailto".equals(scheme)) {
                launchIntentForAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchIntentForAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchIntentForAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchIntentForAction("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            if (Custompage703143.this.openLinksExternally) {
                String uriToLaunch = null;
                Uri intentUri = null;
                try {
                    // Internal URIs still load in the WebView even when links open externally.
                    if (UriUtils.isWebUri(uri)) {
                        this.lastLoadedUrl = uriString;
                        return false;
                    }

                    // Other URIs are converted and opened outside the app; if no app accepts them,
                    // a toast is shown and the URL is still recorded.
                    intentUri = IntentFactory.toExternalUri(uri);
                    uriToLaunch = intentUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), uriToLaunch);
                    } catch (ActivityNotFoundException notFound) {
                        Toast.makeText(Custompage703143.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastLoadedUrl = uriToLaunch;
                    return true;
                } catch (Exception e) {
                    // Any other failure picks the host for the toast from the internal URI, the
                    // converted URI or the original one, depending on how far the code got.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Custompage703143.this.getApplicationContext(), Custompage703143.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                        this.lastLoadedUrl = uriString;
                    } else if (intentUri != null) {
                        Toast.makeText(Custompage703143.this.getApplicationContext(), Custompage703143.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(intentUri)}), Toast.LENGTH_SHORT).show();
                        this.lastLoadedUrl = uriToLaunch;
                    } else {
                        Toast.makeText(Custompage703143.this.getApplicationContext(), Custompage703143.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                        this.lastLoadedUrl = uriString;
                    }
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(uriString)) {
                // This exact asset base URL is left for the WebView to load.
                return false;
            } else {
                if ("about:blank".equalsIgnoreCase(uriString)) {
                    // A blank page follows a link to another app; retry the link that led here
                    uri = Uri.parse(this.lastLoadedUrl);
                    boolean isExternalScheme = false;
                    if (uri != null) {
                        if ("mivorio".equals(uri.getScheme()) || "tel".equals(uri.getScheme()) || "mailto".equals(uri.getScheme()) || "geo".equals(uri.getScheme()) || "market".equals(uri.getScheme()) || "vnd.youtube".equals(uri.getScheme()) || "sms".equals(uri.getScheme()) || "smsto".equals(uri.getScheme())) {
                            isExternalScheme = true;
                        }
                    }

                    if (isExternalScheme) {
                        handleUrl(view, uri);
                    } else {
                        view.loadUrl(this.lastLoadedUrl);
                    }
                    return true;
                }

                // Records every URL the WebView loads itself, so a later blank page can return to
                // it.
                this.lastLoadedUrl = uriString;
                return false;
            }
        }

        private boolean launchIntentForAction(String action, Uri uri, int errorStringId) {
            // The target is recorded before launching, so a blank page shown afterwards retries
            // this same intent. A failed launch returns false, and an errorStringId of 0
            // suppresses the toast.
            this.lastLoadedUrl = uri.toString();
            try {
                Custompage703143.this.startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (errorStringId != 0) {
                    Toast.makeText(Custompage703143.this.getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        private boolean launchUriIntent(Uri uri, String scheme) {
            // Records the target first, like launchIntentForAction, but always shows the generic
            // no-app toast on failure.
            this.lastLoadedUrl = uri.toString();
            try {
                Custompage703143.this.startActivity(MarketUtils.createIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage703143.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
