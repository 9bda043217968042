/*
 * Shows one configured web page inside a WebView, adds an ad banner, and sends links with app
 * schemes such as tel, sms, mailto, geo, market and vnd.youtube to other apps instead of loading
 * them. The activity sets up the WebView and picks what to load first. Two inner clients then
 * share its state: currentUrl, pageLoading, resumed and the pending geolocation callback and
 * origin. The chrome client answers storage quota and geolocation prompts; when a runtime
 * permission is needed it parks the callback for onRequestPermissionsResult. The view client
 * tracks page loads, swaps failed pages for a retry dialog and routes every navigation through
 * handleUrl.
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

public class Custompage703131 extends MivorioActivity {
    /**
     * Requested together with request code 1, which is the only code onRequestPermissionsResult
     * treats as a geolocation answer; both entries are also checked one by one in the chrome
     * client.
     */
    private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * One static instance shared by all instances of this activity; it is only used by
     * isParentReachable, with the "material" key.
     */
    private static MivorioActivity.ThemeHelper reachabilityChecker = new MivorioActivity.ThemeHelper();
    WebView webView;
    MenuItem refreshItem;
    int themeId = -1;
    /**
     * Last URL whose load started, other than about:blank; the refresh item, the Retry button and
     * the error filter all use it to find the real page behind the blank placeholder.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause, so the connection error dialog is not shown while
     * the activity is in the background.
     */
    private boolean resumed;
    private int pendingValue = -1;
    private boolean externalHandling = false;
    /**
     * Set when a load starts and cleared when it finishes; onCreateOptionsMenu reads it because
     * the menu can be built after a load has already begun.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Geolocation callback and origin held while the runtime permission request is pending;
     * onRequestPermissionsResult answers and clears them.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Custompage703131_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.webview_main);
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
        // The theme is resolved only once, while themeId still holds its -1 default.
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }

        super.setToolbarTitle(R.string.Custompage703131_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
        // onPageFinished, which rely on the instance created here.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new Custompage703131.PageChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }

        this.webView.setWebViewClient(new Custompage703131.PageWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are kept under the app's own private databases directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // setMixedContentMode and setAcceptThirdPartyCookies only exist from API 21, so older
        // devices skip both.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }

        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);

        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // Downloads are not saved by the WebView; they go to whatever app can view that URL and
        // MIME type, and to the browser if none can.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setDataAndType(Uri.parse(url), mimeType);

                try {
                    Custompage703131.this.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(Custompage703131.this.webView.getContext(), url);
                }

            }
        });

        // Initial content is chosen in order of priority: an asset page named in the launch
        // intent, then the WebView state saved before recreation, then the URL from the string
        // resource.
        String internalPage = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, and the null check below
            // covers that.
            internalPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (internalPage != null && !internalPage.equals("") && isAssetPage(internalPage)) {
            String url = "file:///android_asset/Custompage703131".concat(String.valueOf(internalPage));
            this.webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(this.getString(R.string.Custompage703131_webview_content));
        }

        // onDelayedAdLoad repeats this call into the same layout.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // The WebView is null after onRenderProcessGone, so nothing is saved then and onCreate
            // falls back to the resource URL.
            this.webView.saveState(outState);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request made for a parked geolocation prompt is handled here; all other results
        // go to the superclass.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            boolean approved = true;
            // The page gets access only if every requested permission was granted (0 means
            // granted); an empty array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0) {
                int count = grantResults.length;

                for (int index = 0; index < count; ++index) {
                    int result = grantResults[index];
                    if (result != 0) {
                        approved = false;
                        break;
                    }
                }
            } else {
                approved = false;
            }

            // The final false means the answer is not kept, so the page will prompt again next
            // time.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, approved, false);
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    protected final void animateRefresh() {
        // refreshItem stays null until onCreateOptionsMenu has run, so calls made by early page
        // loads do nothing.
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The back key first walks back through the WebView's history and leaves
        // the activity only when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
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
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so that onPageStarted and onPageFinished can update the refresh item;
        // animateRefresh is run here if a page is already loading.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
            this.animateRefresh();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.refresh) {
            if (this.webView != null) {
                // Loading currentUrl instead of calling reload means that, after an error has
                // replaced the page with about:blank, refresh goes back to the page that failed.
                if (this.currentUrl != null) {
                    this.webView.loadUrl(this.currentUrl);
                } else {
                    this.webView.reload();
                }
            }

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume are called by name through reflection; a missing or failing
        // method is ignored and the lifecycle goes on.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Cleared last so that error dialogs raised from now on are suppressed.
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
        this.invokeWebViewMethod("onResume");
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
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
    }

    // Checks that the page name resolves to a file below the app's asset folder.
    private static boolean isAssetPage(String internalPage) {
        // The name is resolved exactly as onCreate would load it, and then must stay a file URL
        // under /android_asset/. Any ".." segment, split on both slash kinds, rejects it, so
        // "/../x" fails while "page.html" passes.
        Uri uri = Uri.parse("file:///android_asset/Custompage703131".concat(internalPage));
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith("/android_asset/")) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    // Calls a no-argument WebView method by name, ignoring any failure.
    private void invokeWebViewMethod(String methodName) {
        // Without a null check this would fail after onRenderProcessGone has destroyed the view
        // and set it to null.
        if (this.webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(this.webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

    }

    /**
     * Handles the WebView's storage quota and geolocation requests for this activity.
     */
    final class PageChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page asked for, so a 5 MB request raises the quota to 10
            // MB.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            if (Custompage703131.this.geolocationEnabled) {
                // 0 is PackageManager.PERMISSION_GRANTED; when both location permissions are
                // already held the origin is allowed at once, without asking the user.
                if (ContextCompat.checkSelfPermission(Custompage703131.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage703131.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Parked before any request or dialog, because the answer comes back later
                    // through onRequestPermissionsResult or the dialog listeners.
                    Custompage703131.this.pendingGeoCallback = callback;
                    Custompage703131.this.pendingGeoOrigin = origin;
                    // Unless the system says a rationale should be shown, the permissions are
                    // requested directly; otherwise a dialog with the location_permission_request
                    // text is shown first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage703131.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage703131.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        ActivityCompat.requestPermissions(Custompage703131.this, Custompage703131.locationPermissions, 1);
                    } else {
                        String message = Custompage703131.this.getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                // -2 is the negative button, which denies the origin; -1 is the
                                // positive button, which goes on to the real permission request.
                                switch (which) {
                                    case -2:
                                        Custompage703131.this.pendingGeoCallback.invoke(Custompage703131.this.pendingGeoOrigin, false, false);
                                        break;
                                    case -1:
                                        ActivityCompat.requestPermissions(Custompage703131.this, Custompage703131.locationPermissions, 1);
                                        break;
                                }

                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog counts as a denial, just like the negative
                                // button.
                                Custompage703131.this.pendingGeoCallback.invoke(Custompage703131.this.pendingGeoOrigin, false, false);
                            }
                        };
                        (new android.support.v7.app.AlertDialog.Builder(Custompage703131.this)).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }

        }
    }

    /**
     * Tracks page loads for the refresh item and cookie sync, turns load failures into a retry
     * dialog, and decides which URLs the WebView loads and which go to other apps.
     */
    final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL handed to another app or passed on for normal loading; the about:blank branch
         * of handleUrl opens it again.
         */
        String lastIntentUrl;

        private PageWebViewClient() {
            this.lastIntentUrl = "";
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system the app has handled the crash. The dead WebView is
            // destroyed and the field set to null, which the null checks in the activity rely on.
            if (Custompage703131.this.webView != null) {
                ViewGroup parent = (ViewGroup) Custompage703131.this.webView.getParent();
                if (parent != null) parent.removeView(Custompage703131.this.webView);
                Custompage703131.this.webView.destroy();
                Custompage703131.this.webView = null;
            }

            return true;
        }

        private void showConnectionError(final WebView view, String url) {
            // Errors for URLs other than the page in currentUrl, such as failed images or scripts,
            // are ignored so that one broken resource does not blank the page.
            if (Custompage703131.this.currentUrl != null && Custompage703131.this.currentUrl.equals(url)) {
                // about:blank does not overwrite currentUrl in onPageStarted, so Retry can still
                // reload the failed page.
                view.loadUrl("about:blank");
                // The dialog is only shown while the activity is in the foreground and not
                // finishing.
                if (Custompage703131.this.resumed && !Custompage703131.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage703131.this);
                    dialogBuilder.setTitle("No Internet connection");
                    dialogBuilder.setMessage("Please check your connection and try again.");
                    dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Custompage703131.this.currentUrl != null) {
                                view.loadUrl(Custompage703131.this.currentUrl);
                            }

                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.create().show();
                }
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The blank error placeholder must not replace the remembered page URL.
            if (!url.equals("about:blank")) {
                Custompage703131.this.currentUrl = url;
            }

            Custompage703131.this.pageLoading = true;
            Custompage703131.this.animateRefresh();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Custompage703131.this.pageLoading = false;
            if(Custompage703131.this.refreshItem!=null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage703131.this.refreshItem);
            }
            // Writes cookies to storage after every page load, not just on the periodic sync
            // started in onResume.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // Clearing history on the placeholder means the back key cannot return to it or to
                // the page that failed, so back leaves the activity instead.
                view.clearHistory();
            }

        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both onReceivedError overloads pass only the failing URL to showConnectionError, so
            // the same filter applies on every API level.
            this.showConnectionError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N) public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            Uri failingUrlParsed = request.getUrl();
            String failingUrl = failingUrlParsed.toString();
            this.showConnectionError(view, failingUrl);
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled;
            // A non-empty URL is parsed and routed through handleUrl; a null or empty one is only
            // recorded, and returning true stops the WebView from loading it.
            if (url != null && !url.equals("")) {
                Uri parsedUrl = Uri.parse(url);
                handled = this.handleUrl(view, parsedUrl);
            } else {
                this.lastIntentUrl = url;
                handled = true;
            }

            return handled;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N) public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request-based overload goes straight to handleUrl, with no empty-URL check.
            Uri url = request.getUrl();
            return this.handleUrl(view, url);
        }

        private boolean launchIntentWithFallback(String action, Uri uri, int errorMessageResId) {
            // Recorded before the launch is tried, so the about:blank branch can find this URI
            // even if no app could open it.
            this.lastIntentUrl = uri.toString();

            try {
                Intent thisIntent = new Intent(action, uri);
                Custompage703131.this.startActivity(thisIntent);
                return true;
            } catch (Exception ex) {
                // A resource id of 0 turns off the toast; the boolean result is not used by
                // handleUrl, which returns true either way.
                if (errorMessageResId != 0) {
                    Toast.makeText(Custompage703131.this.getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        private boolean launchIntentFromUri(Uri uri, String scheme) {
            this.lastIntentUrl = uri.toString();

            try {
                // Any exception from building or starting the intent shows the generic
                // no_app_found_to_open_url toast.
                Intent thisIntent = MarketUtils.createIntent(uri, scheme);
                Custompage703131.this.startActivity(thisIntent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(Custompage703131.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the URL was handled here and the WebView must not load it, and false
         * to let the WebView load it. Cases are tested in order: first special schemes, then each
         * named app scheme, then external handling, the webkit asset page, about:blank, and
         * finally any other URL.
         */
        private boolean handleUrl(WebView view, Uri thisUri) {
            String scheme = thisUri.getScheme();
            String url = thisUri.toString();
            // MarketUtils.openUri is tried first; if it fails the user sees the display form of
            // the URL in a toast, and the link is still consumed.
            if (UriUtils.isAppUri(thisUri)) {
                boolean success = MarketUtils.openUri(Custompage703131.this, thisUri);
                if (!success) {
                    Toast.makeText(Custompage703131.this.getApplicationContext(), Custompage703131.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(thisUri)}), Toast.LENGTH_SHORT).show();
                }

                this.lastIntentUrl = thisUri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                Uri phoneNumber = UriUtils.getPhoneNumber(thisUri);
                // The dial intent gets only the number from UriUtils.getPhoneNumber, rebuilt by
                // IntentFactory.buildUri.
                Uri parsedUri = IntentFactory.buildUri(phoneNumber, 5432);
                this.launchIntentWithFallback("android.intent.action.DIAL", parsedUri, R.string.dialer_not_available);
                return true;
            } else if (!Custompage703131.this.externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                thisUri = IntentFactory.buildUri(thisUri, 5432);
                this.launchIntentFromUri(thisUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                thisUri = IntentFactory.buildUri(thisUri, 5418);
                this.launchIntentWithFallback("android.intent.action.VIEW", thisUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                thisUri = IntentFactory.buildUri(thisUri, 5418);
                this.launchIntentWithFallback("android.intent.action.VIEW", thisUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                thisUri = IntentFactory.buildUri(thisUri, 5432);
                this.launchIntentWithFallback("android.intent.action.VIEW", thisUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                thisUri = IntentFactory.buildUri(thisUri, 5383);
                this.launchIntentWithFallback("android.intent.action.VIEW", thisUri, R.string.no_app_found_to_open_url);
                return true;
            } else {
                // With external handling on, every URL not caught above opens outside the WebView.
                // A blocked URL is the only one returned as false, which lets the WebView load it
                // itself.
                if (Custompage703131.this.externalHandling) {
                    String toUrl = null;
                    Uri rewrittenUri = null;
                    try {
                        if (UriUtils.isWebUri(thisUri)) {
                            this.lastIntentUrl = url;
                            return false;
                        }
                        rewrittenUri = IntentFactory.toExternalUri(thisUri);
                        toUrl = rewrittenUri.toString();
                        try {
                            // A missing browser only shows a toast. Any other exception from
                            // isBlocked, rewrite or opening skips to the reporting code below.
                            MarketUtils.openUrl(view.getContext(), toUrl);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(Custompage703131.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastIntentUrl = toUrl;
                        return true;
                    } catch (Exception ex) {
                        // opening failed, report it below
                    }
                    // The toast shows the furthest form the URL reached: the sanitized original if
                    // it is blocked, the rewritten URI if rewriting worked, or else the original.
                    if (UriUtils.isWebUri(thisUri)) {
                        Toast.makeText(Custompage703131.this.getApplicationContext(), Custompage703131.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.formatForDisplay(UriUtils.toDisplayString(thisUri))}), Toast.LENGTH_SHORT).show();
                        this.lastIntentUrl = url;
                    } else if (rewrittenUri != null) {
                        Toast.makeText(Custompage703131.this.getApplicationContext(), Custompage703131.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(rewrittenUri)}), Toast.LENGTH_SHORT).show();
                        this.lastIntentUrl = toUrl;
                    } else {
                        Toast.makeText(Custompage703131.this.getApplicationContext(), Custompage703131.this.getString(R.string.failed_to_open_url, new Object[]{UriUtils.toDisplayString(thisUri)}), Toast.LENGTH_SHORT).show();
                        this.lastIntentUrl = url;
                    }
                    return true;
                } else if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                } else {
                    // A navigation to about:blank re-dispatches the last URL in lastIntentUrl. For
                    // example, after a mailto link the recorded mailto URI goes back through
                    // handleUrl, while a recorded web URL is loaded in the WebView again.
                    if ("about:blank".equalsIgnoreCase(url)) {
                        // Reopen the last link that was handed to another app
                        thisUri = Uri.parse(this.lastIntentUrl);
                        boolean appScheme = false;
                        if (thisUri != null) {
                            scheme = thisUri.getScheme();
                            // This list matches the schemes handled above plus "mivorio"; only
                            // these are sent back through handleUrl, which avoids loading an app
                            // link as a web page.
                            appScheme = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme)
                                    || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme)
                                    || "sms".equals(scheme) || "smsto".equals(scheme);
                        }
                        if (appScheme) {
                            this.handleUrl(view, thisUri);
                        } else {
                            view.loadUrl(this.lastIntentUrl);
                        }
                        return true;
                    } else {
                        // Normal links are recorded and loaded by the WebView itself.
                        this.lastIntentUrl = url;
                        return false;
                    }
                }
            }
        }
    }
}
