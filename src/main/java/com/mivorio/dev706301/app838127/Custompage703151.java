/*
 * Hosts a single WebView page in a toolbar activity, choosing between a bundled asset named by the
 * launching intent, restored state, or a configured start URL. PageViewClient tracks the last
 * loaded page in reloadUrl and routes special schemes (dial, SMS, mail, map, store, video, app
 * links) to other activities, while PageChromeClient grants storage quota and brokers geolocation
 * prompts. Geolocation requests that need runtime permission park their callback in geoCallback
 * and geoOrigin until onRequestPermissionsResult answers it. Lifecycle callbacks pause and resume
 * the WebView and cookie syncing, and the refresh menu item reloads the page.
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

public class Custompage703151 extends MivorioActivity {
    MenuItem refreshItem;
    WebView webView;
    /**
     * Last non-blank URL whose load started; the refresh item and the error dialog's Retry button
     * reload it, and handleLoadError compares failing URLs against it.
     */
    private String reloadUrl = null;
    /**
     * Set on page start and cleared on page finish, so onCreateOptionsMenu can tell whether a load
     * was already running when the menu was built.
     */
    private boolean pageLoading = false;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is set.
     */
    private boolean resumed = false;
    private static MivorioActivity.ThemeHelper helper = new MivorioActivity.ThemeHelper();
    /**
     * -1 marks "not yet resolved", so onCreate calls ThemeResolver.resolve at most once per
     * instance.
     */
    int sessionId = -1;
    private int pendingRequestCode = -1;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Pending geolocation answer, kept with geoOrigin across the runtime permission request and
     * cleared once onRequestPermissionsResult invokes it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Chooses which branch of handleUrl runs: false lets ordinary links load inside the WebView,
     * true sends non-WebView URIs out through their extracted payload.
     */
    private boolean externalHandling = false;

    /**
     * Answers the page's storage quota and geolocation requests; the geolocation path may finish
     * asynchronously through the permission dialog.
     */
    final class PageChromeClient extends WebChromeClient {
        private PageChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimated size, so a 5 MB estimate yields a 10 MB quota, leaving
            // headroom before the next quota request.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Answers at once when geolocation is off (deny) or both location permissions are
            // already granted (allow); the final false asks the WebView not to remember the
            // decision.
            if (!Custompage703151.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703151.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703151.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // The callback must outlive this call because the answer comes later from the
                // rationale dialog or from onRequestPermissionsResult.
                Custompage703151.this.geoCallback = callback;
                Custompage703151.this.geoOrigin = origin;
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703151.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703151.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String rationale = Custompage703151.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // -2 is the dialog's negative button and -1 its positive one;
                                // declining denies the page, accepting asks the system with
                                // request code 1, which onRequestPermissionsResult matches.
                                case -2:
                                    Custompage703151.this.geoCallback.invoke(Custompage703151.this.geoOrigin, false, false);
                                    return;
                                case -1:
                                    ActivityCompat.requestPermissions(Custompage703151.this, Custompage703151.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Dismissing the rationale without choosing counts as a denial, so the page is
                    // never left waiting for an answer.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            Custompage703151.this.geoCallback.invoke(Custompage703151.this.geoOrigin, false, false);
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Custompage703151.this).setMessage(rationale).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).setOnCancelListener(cancelListener).create().show();
                    return;
                }
                // No rationale is needed, so the system prompt is shown directly; the answer
                // arrives in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(Custompage703151.this, locationPermissions, 1);
            }
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703151_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so the resolved value is kept if this method runs on an instance that already
        // has one.
        if (this.sessionId == -1) {
            this.sessionId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage703151_activity_title);
        // Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new PageChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies exist only from API 21, so older devices skip
        // these calls.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // One flag drives built-in zoom, zoom support, overview mode and wide viewport together;
        // the on-screen zoom buttons stay hidden even when pinch zoom is on.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are handed to any app that can view the URL with its MIME type; if none
        // exists, MarketUtils.openUrl gets the URL instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url2, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url2), mimeType);
                try {
                    Custompage703151.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(Custompage703151.this.webView.getContext(), url2);
                }
            }
        });
        String webViewContent = "";
        Intent androidIntent = getIntent();
        if (androidIntent != null) {
            webViewContent = androidIntent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        // With no navigation extra, saved WebView state wins over the configured start page, so
        // rotation keeps the current page and history.
        if (webViewContent == null || webViewContent.equals("")) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(getString(R.string.Custompage703151_webview_content));
            }
        } else {
            String url2 = "file:///android_asset/Custompage703151".concat(String.valueOf(webViewContent));
            if (isAssetUrl(url2)) {
                this.webView.loadUrl(url2);
            } else {
                this.webView.loadUrl(getString(R.string.Custompage703151_webview_content));
            }
        }
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    // Checks that a file URL points into the bundled assets without leaving them.
    private static boolean isAssetUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // Scheme and path prefix are checked on the parsed URI, so a URL outside the asset folder
        // fails before its segments are examined.
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith("/android_asset/")) {
            return false;
        }
        // Splits on both slash and backslash so a ".." segment is caught either way;
        // "/android_asset/x/../y" returns false.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves the WebView's own state; onCreate restores it when no navigation extra is
            // present.
            this.webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending geolocation callback is handled here; other results
        // go to the superclass.
        if (requestCode == 1 && this.geoCallback != null && this.geoOrigin != null) {
            boolean allGranted = true;
            // Every entry must be 0 (granted); the first other value ends the scan and denies, so
            // granting fine but not coarse location still denies.
            if (grantResults.length > 0) {
                int length = grantResults.length;
                int i = 0;
                while (true) {
                    if (i < length) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            i++;
                        } else {
                            allGranted = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } else {
                // An empty result array, as returned for an interrupted request, counts as denial.
                allGranted = false;
            }
            this.geoCallback.invoke(this.geoOrigin, allGranted, false);
            // Cleared after invoking so the same callback is never answered twice.
            this.geoCallback = null;
            this.geoOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected final void startRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView's history first and leaves the activity only when there
        // is nothing to go back to.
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
        this.refreshItem = menu.findItem(R.id.refresh);
        // A load may have started before the menu was inflated, so the running state is applied
        // here as soon as refreshItem exists.
        if (this.pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (this.webView != null) {
                    // Loading reloadUrl rather than calling reload matters after an error, when
                    // the WebView shows about:blank and reload would only reload that.
                    if (this.reloadUrl != null) {
                        this.webView.loadUrl(this.reloadUrl);
                    } else {
                        this.webView.reload();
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
        // The reflective call lets the WebView pause and later resume page processing along with
        // the activity.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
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
        this.resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    // Calls a no-argument WebView method by name through reflection, ignoring failures.
    private void invokeWebViewMethod(String name) {
        if (this.webView != null) {
            try {
                Method m = WebView.class.getMethod(name);
                m.invoke(this.webView);
            } catch (IllegalAccessException e) {
            } catch (NoSuchMethodException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    final class PageViewClient extends WebViewClient {
        /**
         * Last URL routed by handleUrl or launchIntent; an about:blank navigation replays it.
         */
        String currentUrl;

        private PageViewClient() {
            this.currentUrl = "";
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system the app handled the crash; the view is destroyed and
            // the field nulled so this activity stops using it.
            if (Custompage703151.this.webView != null) {
                ViewGroup parent = (ViewGroup) Custompage703151.this.webView.getParent();
                if (parent != null) parent.removeView(Custompage703151.this.webView);
                Custompage703151.this.webView.destroy();
                Custompage703151.this.webView = null;
            }
            return true;
        }

        private void handleLoadError(final WebView view, String failingUrl) {
            // Only failures of the main page (the URL in reloadUrl) trigger recovery; failing
            // subresources with other URLs are ignored.
            if (Custompage703151.this.reloadUrl != null && Custompage703151.this.reloadUrl.equals(failingUrl)) {
                // Blanking hides the WebView's error page; onPageStarted skips about:blank, so
                // reloadUrl still holds the failed URL for Retry.
                view.loadUrl("about:blank");
                // A dialog needs a visible, live activity, so nothing more is shown while paused
                // or finishing.
                if (!Custompage703151.this.resumed || Custompage703151.this.isFinishing()) {
                    return;
                }
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703151.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        if (Custompage703151.this.reloadUrl != null) {
                            view.loadUrl(Custompage703151.this.reloadUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so error blanking never overwrites the URL that refresh and
            // Retry should load.
            if (!url.equals("about:blank")) {
                Custompage703151.this.reloadUrl = url;
            }
            Custompage703151.this.pageLoading = true;
            Custompage703151.this.startRefreshAnimation();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Ends the loading state, calls the menu item helper when the item exists, and flushes
            // cookies so they persist.
            Custompage703151.this.pageLoading = false;
            if (Custompage703151.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage703151.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history after a blank page stops the back key from returning to the blank
            // error screen.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading; returning true keeps the WebView
            // from navigating.
            if (url == null || url.equals("")) {
                this.currentUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Records the URI as currentUrl before launching, so even a failed launch is what an
         * about:blank navigation replays; returns false when no activity accepts the intent.
         */
        private boolean launchIntent(String action, Uri data, int noAppFound) {
            this.currentUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                Custompage703151.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                // A zero resource id means no message; any other id is shown as a short toast on
                // failure.
                if (noAppFound != 0) {
                    Toast.makeText(Custompage703151.this.getApplicationContext(), noAppFound, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Same pattern as launchIntent but builds the intent through MarketUtils.createIntent with
         * a target package argument, and always uses the generic no-app message.
         */
        private boolean launchUriWithPackage(Uri uri, String targetPackage) {
            this.currentUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, targetPackage);
                Custompage703151.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Custompage703151.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the URL is handled here and must not load in the WebView, false to let
         * the WebView load it; every special-scheme branch returns true even if its launch failed.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // App URIs are handed to MarketUtils.openUri, with a failure toast; all other URIs
            // go through the scheme checks below.
            if (!UriUtils.isAppUri(uri)) {
                if ("tel".equals(scheme)) {
                    // Phone links open the dialer with the number prefilled rather than calling
                    // directly.
                    launchIntent("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                    return true;
                }
                // SMS links are routed here only when externalHandling is off; the scheme string
                // is passed as launchUriWithPackage's package argument.
                if (!Custompage703151.this.externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                    launchUriWithPackage(IntentFactory.buildUri(uri, 5432), scheme);
                    return true;
                } else if ("mailto".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                    return true;
                } else if ("geo".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                    return true;
                } else if ("market".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                    return true;
                } else if ("vnd.youtube".equals(scheme)) {
                    launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                    return true;
                } else if (!Custompage703151.this.externalHandling) {
                    // This exact asset URL is let through to the WebView unchanged and is not
                    // recorded in currentUrl.
                    if ("file:///android_asset/webkit/".equals(url)) {
                        return false;
                    }
                    // A blank page replays the last URL, either through the scheme handlers or by loading it.
                    if ("about:blank".equalsIgnoreCase(url)) {
                        Uri parsedBackupUrl = Uri.parse(this.currentUrl);
                        // If the last URL used one of the listed schemes, it is routed through
                        // handleUrl again, e.g. a blank load after a mail link reopens the mail
                        // intent; otherwise the WebView reloads that URL.
                        boolean handleAsScheme = parsedBackupUrl != null && ("mivorio".equals(parsedBackupUrl.getScheme()) || "tel".equals(parsedBackupUrl.getScheme()) || "mailto".equals(parsedBackupUrl.getScheme()) || "geo".equals(parsedBackupUrl.getScheme()) || "market".equals(parsedBackupUrl.getScheme()) || "vnd.youtube".equals(parsedBackupUrl.getScheme()) || "sms".equals(parsedBackupUrl.getScheme()) || "smsto".equals(parsedBackupUrl.getScheme()));
                        if (handleAsScheme) {
                            handleUrl(view, parsedBackupUrl);
                            return true;
                        }
                        view.loadUrl(this.currentUrl);
                        return true;
                    }
                    // Any other URL loads inside the WebView and becomes the replay target.
                    this.currentUrl = url;
                    return false;
                } else {
                    String payloadString = null;
                    Uri payloadUri = null;
                    try {
                        // WebView URIs still load inline here; anything else is reduced to its
                        // extracted payload and opened in another app.
                        if (UriUtils.isWebUri(uri)) {
                            this.currentUrl = url;
                            return false;
                        }
                        // If extracting the payload throws, payloadUri stays null and the catch
                        // block reports the original URI instead.
                        payloadUri = IntentFactory.toExternalUri(uri);
                        payloadString = payloadUri.toString();
                        try {
                            MarketUtils.openUrl(view.getContext(), payloadString);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Custompage703151.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.currentUrl = payloadString;
                        return true;
                    } catch (Exception e2) {
                        // The failure toast names the most specific URI known at that point: the
                        // WebView URI, the extracted payload, or the original URI, and currentUrl
                        // follows the same choice.
                        if (UriUtils.isWebUri(uri)) {
                            Toast.makeText(Custompage703151.this.getApplicationContext(), Custompage703151.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))}), Toast.LENGTH_SHORT).show();
                            this.currentUrl = url;
                        } else if (payloadUri != null) {
                            Toast.makeText(Custompage703151.this.getApplicationContext(), Custompage703151.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(payloadUri)}), Toast.LENGTH_SHORT).show();
                            this.currentUrl = payloadString;
                        } else {
                            Toast.makeText(Custompage703151.this.getApplicationContext(), Custompage703151.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
                            this.currentUrl = url;
                        }
                        return true;
                    }
                }
            } else if (!MarketUtils.openUri(Custompage703151.this, uri)) {
                Toast.makeText(Custompage703151.this.getApplicationContext(), Custompage703151.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
            }
            // Reached only from the app-URI branch; the URI is recorded and reported as handled
            // whether or not it opened.
            this.currentUrl = uri.toString();
            return true;
        }
    }
}
