/*
 * Shows one WebView screen and decides which page it opens: an asset page named by an intent
 * extra, the saved WebView state, or the URL held in a string resource. NavigationWebViewClient
 * watches page loads and link clicks. It keeps currentUrl and lastUrl, drives the refresh menu
 * item, shows a retry prompt, and hands non-web schemes to other apps. PermissionWebChromeClient
 * turns page geolocation prompts into runtime location permission requests. It keeps the WebView
 * callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult answers
 * request code 1. The lifecycle methods pass pause and resume to the WebView by reflection, start
 * and stop cookie syncing, and keep the resumed flag that gates the retry prompt.
 */
package com.mivorio.dev706301.app838127;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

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

public class Custompage703149 extends MivorioActivity {
    WebView webView;
    MenuItem refreshItem;
    /**
     * A value of -1 means not resolved yet; onCreate fills it from ThemeResolver only while it is
     * still -1.
     */
    int navigationId = -1;
    private int lastId = -1;
    /**
     * When true, handleUrl skips the sms/smsto branch and sends every non-local link that matched
     * no earlier scheme to an outside app; it starts false.
     */
    private boolean externalAppMode = false;
    /**
     * True from onPageStarted until onPageFinished, so onCreateOptionsMenu can show the loading
     * state again if the menu is built while a page is loading.
     */
    private boolean pageLoading = false;
    /**
     * The last URL other than about:blank that began loading. Refresh and retry load it, and
     * showRetryDialog ignores errors for any other URL.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the retry dialog is shown only while this is true.
     */
    private boolean resumed;
    /**
     * When false, every geolocation request from a page is denied at once, without a prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the zoom and viewport settings in onCreate all together.
     */
    private boolean zoomEnabled = true;
    /**
     * Fine and coarse location are always requested together, under request code 1.
     */
    private static String[] locationPermissions = 
         new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    /**
     * Holds the single geolocation prompt that is still waiting for an answer; a newer prompt
     * overwrites both fields.
     */
    private GeolocationPermissions.Callback pendingGeoCallback=null;
    private String pendingGeoOrigin=null;

    private static MivorioActivity.ThemeHelper parentLookup = new MivorioActivity.ThemeHelper();
    protected boolean isParentReachable() {
        return parentLookup.isReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703149_activity_title);
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (navigationId == -1) {navigationId = ThemeResolver.resolve(this);}
        setToolbarTitle(R.string.Custompage703149_activity_title);
        // The CookieSyncManager instance must exist before onPageFinished, onPause and onResume
        // call getInstance on it.
        CookieSyncManager.createInstance(this);

        webView = (WebView)this.findViewById(R.id.webView1);
        webView.setWebChromeClient(new PermissionWebChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new NavigationWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager cookieman = CookieManager.getInstance();
        cookieman.setAcceptCookie(true);
        cookieman = CookieManager.getInstance();
        cookieman.setAcceptFileSchemeCookies(true);
        // Allow mixed content in compatibility mode
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            // Third-party cookies are accepted per WebView, and this call is only made on API 21
            // and above.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // With zoomEnabled false, the page also loses overview mode and the wide viewport. Display
        // zoom controls stay off in both cases, so the on-screen zoom buttons are never drawn.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is passed to any app that can view its URL and MIME type. If no activity
        // accepts it, MarketUtils.openUrl is tried with the bare URL.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(
                            webView.getContext(),
                            url);
                }
            }
        });
        String webviewPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            webviewPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        if ((webviewPage != null) && (!webviewPage.equals(""))
                && isAssetPagePath(webviewPage)) {
            String pageUrl = "file:///android_asset/Custompage703149" + webviewPage;
            webView.loadUrl(pageUrl);
        } else {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else { 
                webView.loadUrl(getString(R.string.Custompage703149_webview_content));
            }
        }
        //  Banner ad
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.BANNER);
    }

    /**
     * URL-decodes the path and turns backslashes into slashes before splitting it, so encoded
     * forms are checked as well. For example "%2E%2E\x" decodes to "../x" and is rejected. A
     * segment such as "..b" is not exactly ".." and passes.
     */
    private static boolean isAssetPagePath(String page) {
        String decoded = Uri.decode(page).replace('\\', '/');
        for (String segment : decoded.split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        if (webView != null) { 
            webView.saveState(outState);
        }
    }

    /**
     * Answers a parked geolocation prompt. Access is granted only if at least one result came back
     * and every result is PERMISSION_GRANTED, so an empty result array counts as a denial. The
     * fields are then cleared so that later results go to super. The last invoke argument, false,
     * keeps the WebView from remembering the decision, so the page is asked again next time.
     */
    public void onRequestPermissionsResult(int requestCode, 
         String[] permissions, int[] grantResults) {
        if (requestCode == 1 &&
                pendingGeoCallback != null && pendingGeoOrigin!= null) {
            boolean hasPermission = false;
            if (grantResults.length > 0) {
                hasPermission = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break;
                    }
                }
            }
            pendingGeoCallback.invoke(pendingGeoOrigin, hasPermission, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected final void showLoadingIndicator() {
        // Does nothing until the options menu exists; onCreateOptionsMenu calls this again if a
        // load is already under way.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    final class PermissionWebChromeClient extends WebChromeClient {
        /**
         * Flag off: deny. Both location permissions already held: allow at once. Otherwise the
         * callback is parked, and either a rationale dialog is shown or the system request starts
         * directly. The answer then comes from the dialog listeners or from
         * onRequestPermissionsResult.
         */
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(
                        Custompage703149.this, ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(
                                Custompage703149.this, ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED) {

                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // The rationale dialog is used only when ActivityCompat reports that a
                    // rationale should be shown for either permission; otherwise the permissions
                    // are requested without one.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            Custompage703149.this, ACCESS_FINE_LOCATION)
                                || ActivityCompat.shouldShowRequestPermissionRationale(
                                        Custompage703149.this, ACCESS_COARSE_LOCATION)) {
                        String alertMessage =
                            getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClickListener =
                             new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button denies at once. The positive button starts
                                // the system request, and its result comes back through
                                // onRequestPermissionsResult with code 1.
                                switch (which) {
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(
                                            Custompage703149.this, locationPermissions, 1);
                                    break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener onCancelListener=
                             new DialogInterface.OnCancelListener() {
                            // Dismissing the dialog counts as a denial, so the page still gets an
                            // answer.
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage703149.this)
                            .setMessage(alertMessage)
                            .setPositiveButton(android.R.string.ok, onClickListener)
                            .setNegativeButton(android.R.string.cancel, onClickListener)
                            .setOnCancelListener(onCancelListener)
                            .create()
                            .show();
                    } else {
                        ActivityCompat.requestPermissions(
                                Custompage703149.this, locationPermissions, 1);
                    }
                } else {
                    callback.invoke(origin, true, false);
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
        public void onExceededDatabaseQuota(
                String url,
                String databaseIdentifier,
                long currentQuota,
                long estimatedSize,
                long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
          // The new quota is twice the estimated size, not the current quota; for example, an
          // estimatedSize of 5 MB grants 10 MB.
          quotaUpdater.updateQuota(estimatedSize * 2);
        }
    }

    final class NavigationWebViewClient extends WebViewClient {
        /**
         * Records the last URL that was handed off or allowed to load, so that a later about:blank
         * navigation can replay it.
         */
        String lastUrl = "";

        @TargetApi(26)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // Returning true reports the render-process loss as handled. The WebView is destroyed
            // and the field set to null, so methods that check webView for null skip their work
            // from then on.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void showRetryDialog(final WebView view, String urlString) {
            // Only errors for the page that is currently loading are acted on; errors for any
            // other URL are ignored.
            if (currentUrl == null || !currentUrl.equals(urlString)) {
                return;
            }
            // Blanking the view hides the WebView's error page. onPageStarted does not record
            // about:blank as currentUrl, so retry still targets the failed page, and
            // onPageFinished clears the history so Back does not land on the blank page.
            view.loadUrl("about:blank");

            // The page is still blanked, but no dialog is built while the activity is paused or
            // finishing.
            if (!resumed || isFinishing()) {
                return;
            }
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703149.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (currentUrl != null) {
                        // Retry reloads currentUrl, which still names the failed page because
                        // about:blank never replaces it.
                        view.loadUrl(currentUrl);
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            return;
        }

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so that refresh and retry keep pointing at the real page
            // after showRetryDialog blanks the view.
            if (! url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            showLoadingIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are synced after every finished page, including the blank page loaded after
            // an error.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String urlString) {
            showRetryDialog(view, urlString);
        }

        @Override
        @TargetApi(24)
        public void onReceivedError(WebView view, WebResourceRequest req,
                WebResourceError rerr) {
            String urlString;
            int errorCode = rerr.getErrorCode();
            urlString = req.getUrl().toString();
            showRetryDialog(view, urlString);
        }

        // Old API handler
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: it returns true, so nothing loads, and it is still
            // recorded in lastUrl.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            } else {
                lastUrl = url;
                return true;
            }
        }
        
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and above, the request's Uri goes straight to handleUrl, skipping the
            // empty-URL check of the older overload.
            return handleUrl(view, request.getUrl());
        }

        private boolean startExternalActivity(String action, Uri uri, int errorMessageRes) {
            // lastUrl is set before the launch is tried, so even a failed hand-off can be replayed
            // by the about:blank branch. Any exception becomes a toast, if a message resource was
            // given, and a false result that the callers ignore.
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
                if (errorMessageRes != 0) {
                    Toast.makeText(getApplicationContext(),
                        errorMessageRes,
                        Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        
        private boolean startIntentForUrl(Uri uri, String scheme) {
            // The same as startExternalActivity, except that MarketUtils.createIntent builds the
            // intent from the URI and its scheme, and every failure shows the same no-app toast.
            lastUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
                Toast.makeText(getApplicationContext(),
                        R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true to stop the WebView from loading the URI and false to let it load in place.
         * The checks run in order: app links, tel, sms/smsto (unless externalAppMode), mailto,
         * geo, market and vnd.youtube all hand off. Then comes the externalAppMode catch-all, then
         * the asset webkit root and about:blank. Anything else loads in the WebView.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                // A failed app-link open shows a toast with the link's display text; the link is
                // recorded and never loaded in the WebView either way.
                if (!MarketUtils.openUri(Custompage703149.this, uri)) {
                    String urlSummary = UriUtils.toDisplayString(uri);
                    Toast.makeText(getApplicationContext(),
                      getString(R.string.failed_to_open_url, urlSummary),
                      Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme) ) {
                // The tel URI is turned into a dial URI and launched with ACTION_DIAL, so the
                // dialer opens with the number but no call is placed.
                uri = UriUtils.getPhoneNumber(uri);
                Uri targetUri = IntentFactory.buildUri(uri, 5432);
                startExternalActivity(Intent.ACTION_DIAL,
                    targetUri,
                    R.string.dialer_not_available);
                return true;
            } else if (!externalAppMode
                       && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri targetUri = IntentFactory.buildUri(uri, 5432);
                startIntentForUrl(targetUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri targetUri = IntentFactory.buildUri(uri, 5418);
                startExternalActivity(Intent.ACTION_VIEW,
                    targetUri,
                    R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri targetUri = IntentFactory.buildUri(uri, 5418);
                startExternalActivity(Intent.ACTION_VIEW,
                    targetUri,
                    R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri targetUri = IntentFactory.buildUri(uri, 5432);
                startExternalActivity(Intent.ACTION_VIEW,
                    targetUri,
                    R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri targetUri = IntentFactory.buildUri(uri, 5383);
                startExternalActivity(Intent.ACTION_VIEW,
                    targetUri,
                    R.string.no_app_found_to_open_url);
                return true;
            } else if (externalAppMode) {
                // Local URIs still load in the WebView even in externalAppMode. Every other URI is
                // turned into a web URI and opened outside the app. An ActivityNotFoundException
                // there only shows a toast and still returns true.
                if (UriUtils.isWebUri(uri)) {
                    lastUrl = url;
                    return false;
                }
                Uri httpUri = null;
                String urlString = null;
                try {
                    httpUri = IntentFactory.toExternalUri(uri);
                    urlString = httpUri.toString();
                    try {
                        MarketUtils.openUrl(
                                view.getContext(),
                                urlString);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                            R.string.no_app_found_to_open_url,
                            Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = urlString;
                    return true;
                } catch (Exception f) {
                    // The failure toast names the most specific URI on hand: the formatted local
                    // URI, the converted web URI if the conversion worked, or else the original
                    // URI. The link is consumed in every case.
                    if (UriUtils.isWebUri(uri)) {
                        String urlSummary = UriUtils.toDisplayString(uri);
                        urlSummary = UriUtils.formatForDisplay(urlSummary);
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, urlSummary),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    } else if (httpUri != null) {
                        String urlSummary = UriUtils.toDisplayString(httpUri);
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, urlSummary),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                        return true;
                    }
                    String urlSummary = UriUtils.toDisplayString(uri);
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, urlSummary),
                            Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // A navigation to about:blank is replaced by a replay of lastUrl. For example, if
                // lastUrl was "geo:0,0", handleUrl runs on it again and reopens the map app; a
                // plain web URL is instead loaded back into the WebView.
                uri = Uri.parse(lastUrl);
                String scheme2 = uri.getScheme();
                boolean restartExternalApp = "mivorio".equals(scheme2)
                        || "tel".equals(scheme2)
                        || "mailto".equals(scheme2)
                        || "geo".equals(scheme2)
                        || "market".equals(scheme2)
                        || "vnd.youtube".equals(scheme2)
                        || "sms".equals(scheme2)
                        || "smsto".equals(scheme2);
                if (restartExternalApp) {
                    handleUrl(view, uri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Any other URL loads in place and becomes lastUrl.
                lastUrl = url;
                return false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's own history, and only leaves the screen once
        // there is no page to go back to.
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

        // The reference is kept so page-load callbacks can update this item. If a load began
        // before the menu existed, the indicator is shown now.
        refreshItem = menu.findItem(R.id.refresh);

        if (pageLoading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.refresh) {
            if (webView != null) { 
                if (currentUrl != null) {
                    // currentUrl is loaded rather than calling reload, because after a retry
                    // prompt the view is showing about:blank and a plain reload would only reload
                    // the blank page.
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused through reflection. Cookie syncing stops and resumed is cleared,
        // which blocks retry dialogs until onResume.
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
        // The mirror of onPause: the WebView resumes, cookie syncing restarts, and retry dialogs
        // are allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. If the method is missing,
     * cannot be reached or throws, the error is silently dropped. Nothing runs when webView is
     * null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            Method m;
            try {
                m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException ignored) {}
            catch (IllegalAccessException ignored) {}
            catch (InvocationTargetException ignored) {}
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The banner ad is loaded again into the same bottom layout used in onCreate.
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.BANNER);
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
    protected boolean isDetailActivity() {
        return false;
    }

    protected String getActivityTypeForAnalytics() {
        // The fixed type label reported to analytics for this screen, alongside the title from
        // getActivityTitleForAnalytics.
        return "Custom Page";
    }

}
