/*
 * Hosts one in-app web page in a WebView, with a toolbar, a banner ad and a refresh item in the
 * options menu. onCreate sets up the WebView (JavaScript, storage, cookies, zoom, downloads) and
 * picks the first page from a navigation extra, from saved state, or from a string resource.
 * ChromeClient answers storage-quota and geolocation prompts, keeping a geolocation callback in
 * activity fields until onRequestPermissionsResult resolves it. WebClient keeps currentUrl and
 * loading up to date for the refresh item and the error dialog, and sends every navigation through
 * handleUrl. handleUrl passes non-web schemes to other apps and records lastUrl so that a later
 * about:blank navigation can reopen it. The lifecycle methods pause and resume the WebView and
 * cookie syncing.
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

public class Custompage703156 extends MivorioActivity {

    /**
     * URL of the most recent page start other than about:blank. Refresh and the error dialog's
     * Retry reload it, and handleLoadError compares failing URLs against it.
     */
    private String currentUrl;
    WebView webView;
    MenuItem refreshItem;

    /**
     * True between onResume and onPause. handleLoadError shows its dialog only while this is true.
     */
    private boolean resumed;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver.resolve.
     */
    int analyticsId = -1;

    private int pageId = -1;

    /**
     * Private and never assigned in this class, so it stays false. handleUrl therefore takes the
     * sms branch and skips the external-handler branch.
     */
    private boolean externalHandlerEnabled = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished. It lets onCreateOptionsMenu start the
     * refresh animation when a load began before the menu existed.
     */
    private boolean loading = false;
    /**
     * Stays false as declared, so onCreate leaves WebView geolocation off and the prompt handler
     * denies every origin.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * The pending geolocation prompt, kept while the runtime permission request is out.
     * onRequestPermissionsResult answers it and resets both fields to null.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Both location permissions are requested together under request code 1, which is the code
     * onRequestPermissionsResult matches.
     */
    private static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Static, so every instance of this activity shares one helper.
     */
    private static ThemeHelper helper = new ThemeHelper();

    @Override
    protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray(){
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Custompage703156_activity_title); }
    @Override
    protected String getActivityTypeForAnalytics() { return "Custom Page";}

    @Override
    protected boolean isToolbarEnabled() { return true; }
    @Override
    protected boolean isDetailActivity() { return false; }
    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected void setContentView() { setContentView(R.layout.webview_main); }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // analyticsId is -1 on a fresh instance, so this resolves once per creation.
        if (analyticsId == -1)
            analyticsId = ThemeResolver.resolve(this);

        setToolbarTitle(R.string.Custompage703156_activity_title);

        // createInstance must run before the CookieSyncManager.getInstance calls in onPause,
        // onResume and onPageFinished, which throw IllegalStateException without it.
        CookieSyncManager.createInstance(this);

            this.webView = (WebView) findViewById(R.id.webView1);
            // The clients are attached before any loadUrl or restoreState below, so the first page
            // already goes through them.
            this.webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled)
            this.webView.getSettings().setGeolocationEnabled(true);


            this.webView.setWebViewClient(new WebClient());

        String url = "";

            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            this.webView.getSettings().setLightTouchEnabled(true);
            this.webView.getSettings().setDatabaseEnabled(true);
            // The path is built from the package name, e.g. package "a.b" gives
            // "/data/data/a.b/databases/".
            this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
            this.webView.getSettings().setDomStorageEnabled(true);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptFileSchemeCookies(true);
            // Mixed-content mode and third-party cookies exist only from Lollipop on.
            // Compatibility mode lets some insecure subresources load inside secure pages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
                this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Pinch zoom follows zoomEnabled, while the on-screen zoom buttons stay hidden.
            this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
            this.webView.getSettings().setDisplayZoomControls(false);


        this.webView.getSettings().setSupportZoom(zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(zoomEnabled);

            // The WebView does not save downloads itself. The URL and MIME type go to any app that
            // can view them, e.g. a PDF link opens in a PDF viewer. If no activity matches,
            // MarketUtils.openUrl gets the bare URL.
            this.webView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), mimetype);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        MarketUtils.openUrl(Custompage703156.this.webView.getContext(), url);
                    }
                }
            });

        // getStringExtra returns null when the extra is absent, which is why the check below tests
        // for null as well as empty.
        String pageSegment = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageSegment = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if(pageSegment != null && !pageSegment.equals("")
                && staysInAssetFolder("file:///android_asset/Custompage703156" +  pageSegment)) {
            url = "file:///android_asset/Custompage703156" +  pageSegment;
            this.webView.loadUrl(url);
        } else if(savedInstanceState != null){
            this.webView.restoreState(savedInstanceState);
        } else {
            url = getString(R.string.Custompage703156_webview_content);
            this.webView.loadUrl(url);
        }

        // The banner goes into the contentAdLayout container; onDelayedAdLoad later loads into the
        // same container.
        LinearLayout bottomBar = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, bottomBar, AdConfig.AdPlacement.BANNER);
    }

    /**
     * Returns false for a URL with no path or with any ".." path segment, after turning
     * backslashes into slashes. For example, "/android_asset/Custompage703156/../x" splits into
     * "", "android_asset", "Custompage703156", "..", "x" and returns false.
     */
    private static boolean staysInAssetFolder(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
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
        // Stores the WebView's history in the bundle that onCreate hands to restoreState. After
        // onRenderProcessGone, webView is null and nothing is stored.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    /**
     * Answers storage-quota requests and geolocation prompts raised by pages in the WebView.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater ) {
            // Grants twice the estimated size whatever the current quota is, e.g. an estimate of 5
            // MB yields a 10 MB quota.
            quotaUpdater.updateQuota( estimatedSize * 2 );
        }


            /**
             * Answers at once when geolocation is off or both permissions are already held.
             * Otherwise it keeps the callback and requests the permissions, showing a rationale
             * dialog first when the system asks for one. The third invoke argument false means the
             * answer is not remembered for the origin.
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

                if (geolocationEnabled) {

                    if ((android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703156.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                            && (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703156.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                        callback.invoke(origin, true, false);
                        return;
                    }

                    // The answer arrives later, in onRequestPermissionsResult or in the dialog
                    // listeners, so the callback and origin must outlive this call.
                    geoCallback = callback;
                    geoOrigin = origin;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703156.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703156.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        String message = getString(R.string.location_permission_request);

                        // Positive continues to the system permission request; negative denies the
                        // origin straight away.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage703156.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog without pressing a button also counts as a denial.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Custompage703156.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(Custompage703156.this, locationPermissions, 1);
                    }

                } else {
                    callback.invoke(origin, false, false);
                }
            }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 1 with a pending prompt is handled here; every other result goes to
        // super.
        if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null)) {

            // Granted only when the array is non-empty and every entry is granted. [GRANTED,
            // GRANTED] gives true, [GRANTED, DENIED] gives false, and an empty array gives false.
            boolean granted = false;

            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            geoCallback.invoke(geoOrigin, granted, false);
            // Cleared after answering, so a later code-1 result with no pending prompt falls
            // through to super.
            geoCallback = null;
            geoOrigin = null;

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected final void startRefreshAnimation() {
        // refreshItem is null until onCreateOptionsMenu runs; the loading flag covers a load that
        // starts before then.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key walks back through the WebView history first
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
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
        refreshItem = menu.findItem(R.id.refresh);
        // A page may have started loading before the menu was inflated.
        if (loading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (webView != null) {
            // Loads currentUrl rather than reloading because after a failed load the WebView shows
            // about:blank, which reload would only repeat; currentUrl never holds about:blank.
            // reload is the fallback only before any page has started.
            if (currentUrl != null) {
                webView.loadUrl(currentUrl);
            } else {
                webView.reload();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused by method name through callWebViewMethod. Nothing happens when
        // webView is null after a render-process loss.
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
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        // Read by handleLoadError to decide whether a dialog may be shown.
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Retries the banner in the same container used by onCreate.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.BANNER);
    }

    // invokes a no-argument WebView method by name, ignoring any failure
    private void callWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod finds only public methods with no parameters. Lookup, access and
                // invocation failures are all swallowed, so the lifecycle callbacks carry on.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException e) {
            } catch (InvocationTargetException e) {
                return;
            }
        }
    }

    /**
     * Tracks page starts, finishes and errors for the activity and decides, for each navigation,
     * whether the WebView loads the URL or hands it elsewhere.
     */
    final class WebClient extends WebViewClient {

        /**
         * The last URL handleUrl dealt with, whether loaded or handed to another app. The
         * about:blank branch of handleUrl reopens it.
         */
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) { }

        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
            public boolean onRenderProcessGone (WebView view, RenderProcessGoneDetail detail) {
                // the render process is gone: drop the WebView instead of letting the app crash
                if (webView != null) {
                    ViewGroup parent = (ViewGroup) webView.getParent();
                    if (parent != null) parent.removeView(webView);
                    webView.destroy();
                    webView = null;
                }

                // Returning true reports the loss as handled. onSaveInstanceState, the refresh
                // item and callWebViewMethod all check webView for null afterwards.
                return true;
            }

        private void handleLoadError(final WebView view, String url) {

            // Acts only when the failing URL is the main page in currentUrl, so a failed image or
            // script leaves the page alone. about:blank replaces the error page, and onPageStarted
            // does not record it, so Retry still targets the real page.
            if ((currentUrl != null) && currentUrl.equals(url)) {
                view.loadUrl("about:blank");

                // The dialog appears only while the activity is resumed and not finishing.
                if (resumed && !isFinishing()) {

                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703156.this);

                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");

                    DialogInterface.OnClickListener goClick = new DialogInterface.OnClickListener() {

                        public void onClick(final DialogInterface dialog, final int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    };
                    builder.setPositiveButton("Retry", goClick);

                    DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    };
                    builder.setNegativeButton("Cancel", cancelClick);

                    builder.create().show();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks pass the failing URL to handleLoadError.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // ignore about:blank since we will use it to stop loading
            if (!url.equals("about:blank"))
                currentUrl = url;

            // Drives the refresh animation and also tells a later onCreateOptionsMenu that a load
            // is in progress.
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            loading = false;

            if (Custompage703156.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage703156.this.refreshItem);
            }

            // Cookies are flushed after every finished page.
            CookieSyncManager.getInstance().sync();

            // clear the history on blank page so the blank page used to stop loading is not kept
            if (url.equals("about:blank"))
                view.clearHistory();

        }

        private boolean launchIntent(String action, Uri uri, int errMsgResourceId) {

            // lastUrl is recorded before the attempt, so even a failed launch is what an
            // about:blank navigation reopens. An errMsgResourceId of 0 fails silently, and callers
            // ignore the returned boolean.
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errMsgResourceId != 0)
                    Toast.makeText(getApplicationContext(), errMsgResourceId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        private boolean openSchemeIntent(Uri parsedUri, String originalScheme) {

            // Works like launchIntent, but MarketUtils.createIntent builds the intent and is also
            // given the scheme from before IntentFactory.buildUri. A failure always shows the same
            // toast.
            lastUrl = parsedUri.toString();

            try {
                Intent intent = MarketUtils.createIntent(parsedUri, originalScheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload passes the request URL to the same handler as the
                // string overload.
                return handleUrl(view, request.getUrl());
            }

        @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A null or empty URL is consumed: nothing loads, and lastUrl takes that value.
                if ((url == null) || url.equals("")) {
                    lastUrl = url;
                    return true;
                }

                return handleUrl(view, Uri.parse(url));
            }

        private boolean handleUrl(WebView view, Uri parsedUri) {

            // A return of true means the WebView must not load the URL; false lets it load. The
            // checks run in a fixed order and the first match wins. For example, "tel:123" is
            // normalized, built by IntentFactory.buildUri and opened with ACTION_DIAL, while a plain
            // https URL with the external handler off reaches the end, is recorded and returns
            // false.
            String scheme = parsedUri.getScheme();
            String uri = parsedUri.toString();
            Uri targetUri;

            // special schemes are handed to another app
            if (UriUtils.isAppUri(parsedUri)) {

                if (!MarketUtils.openUri(Custompage703156.this, parsedUri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)), Toast.LENGTH_SHORT).show();

                lastUrl = parsedUri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                targetUri = IntentFactory.buildUri(UriUtils.getPhoneNumber(parsedUri), 5432);
                launchIntent(Intent.ACTION_DIAL, targetUri, R.string.dialer_not_available);
                return true;
            }

            // sms and smsto are handled here only when the external handler is off; otherwise they
            // fall into the external branch below.
            if (!externalHandlerEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                targetUri = IntentFactory.buildUri(parsedUri, 5432);
                openSchemeIntent(targetUri, scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                targetUri = IntentFactory.buildUri(parsedUri, 5418);
                launchIntent(Intent.ACTION_VIEW, targetUri, R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                targetUri = IntentFactory.buildUri(parsedUri, 5418);
                launchIntent(Intent.ACTION_VIEW, targetUri, R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                // handle market:// uris
                targetUri = IntentFactory.buildUri(parsedUri, 5432);
                launchIntent(Intent.ACTION_VIEW, targetUri, R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                targetUri = IntentFactory.buildUri(parsedUri, 5383);
                launchIntent(Intent.ACTION_VIEW, targetUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // Any URL not matched above is either left to the WebView, for app links, or opened
            // outside, returning true even on failure. The catch picks its toast text by how far
            // it got: targetUri is still null when IntentFactory.toExternalUri threw.
            if (externalHandlerEnabled) {
                String targetUrl = null;
                targetUri = null;

                try {
                    // app links stay in the WebView
                    if (UriUtils.isWebUri(parsedUri)) {
                        lastUrl = uri;
                        return false;
                    }

                    // other urls are converted and opened outside the WebView
                    targetUri = IntentFactory.toExternalUri(parsedUri);
                    targetUrl = targetUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), targetUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = targetUrl;
                    return true;
                } catch (Exception e) {
                    if (UriUtils.isWebUri(parsedUri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(parsedUri))), Toast.LENGTH_SHORT).show();
                        lastUrl = uri;
                    } else if (targetUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(targetUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = targetUrl;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = uri;
                    }
                    return true;
                }
            }

            // the WebView loads this url itself
            if ("file:///android_asset/webkit/".equals(uri)) {
                return false;
            }

			/*
			 * on about:blank reopen the last url, through the scheme handlers where it needs them
			 */
            if ("about:blank".equalsIgnoreCase(uri)) {

                // For example, a lastUrl of "tel:123" goes back through handleUrl to dial again,
                // while an https lastUrl is loaded directly. Returning true keeps the WebView from
                // loading the blank page itself.
                boolean load = false;
                parsedUri = Uri.parse(lastUrl);

                if (parsedUri != null) {
                    scheme = parsedUri.getScheme();
                    if ("mivorio".equals(scheme)
                            || "tel".equals(scheme)
                            || "mailto".equals(scheme)
                            || "geo".equals(scheme)
                            || "market".equals(scheme)
                            || "vnd.youtube".equals(scheme)
                            || ("sms".equals(scheme)
                            || "smsto".equals(scheme))) {
                        load = true;
                    }
                }

                if (load) {
                    handleUrl(view, parsedUri);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            // Plain URLs are recorded here so that a later about:blank navigation returns to them.
            lastUrl = uri;

            return false;
        }

    }
}
