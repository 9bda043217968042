/*
 * Shows one web page in a toolbar activity and sets up the WebView for JavaScript, storage,
 * cookies and zoom in onCreate. The page comes from an asset path named by the launching intent,
 * from saved WebView state, or from a URL in a string resource. PageClient remembers the last page
 * that started loading and the last URL it dispatched, and refresh, error recovery and about:blank
 * handling use these to reload or re-dispatch. handleUrl sends special schemes to other apps
 * through intents, and depending on externalLinks either keeps ordinary links in the WebView or
 * opens them in a browser. ChromeClient and onRequestPermissionsResult share pendingGeoCallback
 * and pendingGeoOrigin to answer a page's geolocation prompt once the runtime permission request
 * returns.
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

public class Custompage703117 extends MivorioActivity {
    /**
     * Static and shared by every instance; isParentReachable queries it with the "material" key.
     */
    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();
    /**
     * Both location permissions are requested together with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    
    /**
     * -1 means unset, and onCreate then replaces it with the value from ThemeResolver.resolve.
     */
    int pageId = -1;
    private int pendingCode = -1;
    /**
     * While false, ordinary links load inside the WebView and sms/smsto links go through
     * launchWithPackage. When true, every non-WebView link is opened in a browser, sms included.
     */
    private boolean externalLinks = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it so that a
     * menu created in the middle of a load still gets invalidateMenuItem.
     */
    private boolean loading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and ChromeClient denies every page
     * prompt without asking the user.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives five settings together: built-in zoom, zoom support, overview mode and wide
     * viewport.
     */
    private boolean zoomEnabled = true;

    WebView webView;
    /**
     * The last URL that started loading other than about:blank. Refresh and handleLoadError use it
     * to find the real page after an error has replaced it with a blank one.
     */
    private String lastUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is true.
     */
    private boolean resumed;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks it first.
     */
    MenuItem refreshItem;

    /**
     * Filled when a geolocation prompt needs a runtime permission request;
     * onRequestPermissionsResult answers it and then clears it.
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
        return getString(R.string.Custompage703117_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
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
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The theme is resolved only if nothing has set pageId yet.
        if (this.pageId == -1) {
            this.pageId = ThemeResolver.resolve(this);
        }

		setToolbarTitle(R.string.Custompage703117_activity_title);

        // Creates the sync manager instance that onPause, onResume and onPageFinished later fetch
        // with getInstance.
        CookieSyncManager.createInstance(this);
		
		this.webView = (WebView) findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());

        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }

        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, for example
        // /data/data/<package>/databases/.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // The mixed-content mode and third-party cookie APIs exist only from Lollipop on, so older
        // devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);

        // A download is handed, with its MIME type, to any app that handles VIEW. If no app does,
        // the URL is opened in a browser instead.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(Custompage703117.this.webView.getContext(), url);
                }
            }
        });

        String page = "";

        Intent intent = this.getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (page != null && !page.equals("")) {
            String url = "file:///android_asset/Custompage703117".concat(String.valueOf(page));
            this.webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // State is restored only when no explicit page was requested, so WebView history
            // survives recreation.
            this.webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(this.getString(R.string.Custompage703117_webview_content));
        }

        // onDelayedAdLoad repeats this same load into the same layout.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null after a render-process crash, and then there is no state to save.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 1 with a pending geolocation callback is handled here; every other
        // result goes to the parent.
        if (requestCode != 1 || this.pendingGeoCallback == null || this.pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            boolean allowed = false;
            // An empty result, as happens when the request is interrupted, counts as denied. Every
            // entry must be granted, so [GRANTED, DENIED] gives allowed = false.
            if (grantResults.length > 0) {
                boolean denied = false;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        denied = true;
                        break;
                    }
                }
                allowed = !denied;
            }

            // The third argument is false, so the WebView does not keep the decision and will
            // prompt again on a later request.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allowed, false);
            // Clearing both fields makes a later, unrelated result with code 1 fall through to
            // super.
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored refreshItem. onPageStarted calls it at the
     * start of every load.
     */
    protected final void invalidateMenuItem() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; the activity handles the key only when no
        // history is left.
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
        // If a load started before the menu existed, the earlier invalidateMenuItem found no item,
        // so the call is repeated here.
        if (this.loading) {
            this.invalidateMenuItem();
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (this.webView != null) {
                // After a load error the view shows about:blank, so reload() would only reload the
                // blank page. lastUrl still holds the failed page because onPageStarted never
                // records about:blank.
                if (this.lastUrl != null) {
                    this.webView.loadUrl(this.lastUrl);
                } else {
                    this.webView.reload();
                }
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView's onPause and onResume are called by name through invokeWebViewMethod, so the
        // WebView pauses and resumes with the activity.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onDestroy() {
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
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
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method, an
     * access failure and any exception the method throws are all swallowed, so the lifecycle call
     * never fails here.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException ignored) {

            } catch (InvocationTargetException e) {
                return;
            }
        }
    }

    final class ChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so a request estimated at 5 MB gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2L);
        }

        // Asks for the location permissions before granting geolocation to the page
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation turned off, the page is refused at once and no permission is
            // requested.
            if (!Custompage703117.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (ContextCompat.checkSelfPermission(Custompage703117.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Custompage703117.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) { // already have permission
                // When both permissions are already held the page is allowed straight away,
                // without keeping the decision.
                callback.invoke(origin, true, false);
            } else {
                // Stored before either the dialog or the direct request, so the later answer can
                // reach the page's callback.
                pendingGeoCallback = callback;
                pendingGeoOrigin = origin;

                // A rationale dialog appears if either permission needs one. Its positive button
                // makes the same request as the direct path below, and its negative button or
                // cancel denies the page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703117.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage703117.this, Manifest.permission.ACCESS_COARSE_LOCATION)) { // should show rationale
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case -1: // positive button
                                    ActivityCompat.requestPermissions(Custompage703117.this, locationPermissions, 1);
                                    break;
                                case -2: // negative button
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener onCancelHandler = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    (new AlertDialog.Builder(Custompage703117.this)).setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).setOnCancelListener(onCancelHandler).create().show();
                } else { // can ask directly
                    // Request code 1 routes the result back to onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(Custompage703117.this, locationPermissions, 1);
                }
            }
        }

    }
	

    final class PageClient extends WebViewClient {

        /**
         * The last URL that handleUrl dispatched or allowed to load. When about:blank is
         * requested, it decides whether to relaunch an intent or reload a page.
         */
        String lastRequestUrl = "";


        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the render process is gone the WebView is destroyed and the field set to null.
            // Returning true tells the system the app has handled the crash, so the app process is
            // not killed.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }


        private void handleLoadError(final WebView view, String url) {
            if (lastUrl != null && lastUrl.equals(url)) {
                // The error page is replaced with a blank one; onPageStarted skips about:blank, so
                // lastUrl still points at the failed page.
                view.loadUrl("about:blank");
                // The dialog appears only while the activity is in the foreground and not
                // finishing.
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703117.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                        public final void onClick(DialogInterface dialog, int which) {
                            // Retry reloads the remembered main page into the same view.
                            if (lastUrl != null) {
                                view.loadUrl(lastUrl);
                            }
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is left out so lastUrl keeps pointing at the real page after an error.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }

            loading = true;
            invalidateMenuItem();
        }


        public final void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }

            // Cookies are flushed after every finished page.
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank page stops Back from returning to the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }



        @Override
        public void onLoadResource(WebView view, String url) {
        }


        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView webview, WebResourceRequest failingRequest, WebResourceError webResourceError) {
            webResourceError.getErrorCode();

            // Both error overloads pass only the failing URL to handleLoadError, which compares it
            // with lastUrl.
            handleLoadError(webview, (failingRequest.getUrl().toString()));
        }


        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
            return super.shouldInterceptRequest(view, url);
        }


        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and blocked, so the WebView never loads it.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastRequestUrl = url;
                return true;
            }
        }


        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * Returns true when the URL was handled here and the WebView must not load it, false to
         * let the WebView load it. Branches are checked in order, so internal URIs win over every
         * scheme check.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String schemeName = uri.getScheme();
            boolean intercepted = false;
            String url = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                // If the internal URI cannot be opened, a toast shows its display form; either way
                // the WebView does not load it.
                if (!MarketUtils.openUri(Custompage703117.this, uri)) {
                    (Toast.makeText(Custompage703117.this.getApplicationContext(),
                            Custompage703117.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT)).show();
                }

                lastRequestUrl = uri.toString();
                intercepted = true;
            } else if ("tel".equals(schemeName)) {
                // Phone links open the dialer with the cleaned number and never place a call
                // directly.
                this.launchAction(Intent.ACTION_DIAL,
                        IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                intercepted = true;
            } else if (!externalLinks && ("sms".equals(schemeName) || "smsto".equals(schemeName))) {
                this.launchWithPackage(IntentFactory.buildUri(uri, 5432), schemeName);
                intercepted = true;
            } else if ("mailto".equals(schemeName)) {
                this.launchAction(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                intercepted = true;
            } else if ("geo".equals(schemeName)) {
                this.launchAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                intercepted = true;
            } else if ("market".equals(schemeName)) {
                this.launchAction(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                intercepted = true;
            } else if ("vnd.youtube".equals(schemeName)) {
                this.launchAction(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                intercepted = true;
            } else if (!externalLinks) {
                // This exact asset URL passes through to the WebView without updating
                // lastRequestUrl.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                } else {
                    // about:blank re-dispatches the previous request. After "tel:123" the dialer
                    // intent is launched again through handleUrl; after an ordinary page that page
                    // is reloaded in the WebView.
                    if ("about:blank".equalsIgnoreCase(url)) {
                        Uri lastUri = Uri.parse(lastRequestUrl);
                        boolean relaunch = false;
                        if (lastUri != null) {
                            String lastScheme = lastUri.getScheme();
                            if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) ||
                                    "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
                                    "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
                                    "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                                relaunch = true;
                            }
                        }

                        if (relaunch) {
                            this.handleUrl(view, lastUri);
                        } else {
                            view.loadUrl(this.lastRequestUrl);
                        }

                        return true;
                    }

                    // An ordinary link is recorded and left for the WebView to load.
                    lastRequestUrl = url;
                    return false;
                }
            } else {

                Uri newUri = null;
                try {
                    // Even with externalLinks on, URIs the WebView can show still load inside it.
                    if (UriUtils.isWebUri(uri)) {
                        lastRequestUrl = url;
                        return false;
                    }

                    // Other URIs are encoded and opened in a browser; if no browser exists a toast
                    // is shown and the link is still treated as handled.
                    newUri = IntentFactory.toExternalUri(uri);
                    String newLocation = newUri.toString();

                    try {
                        MarketUtils.openUrl(view.getContext(), newLocation);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Custompage703117.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastRequestUrl = newLocation;
                    intercepted = true;
                } catch (Exception e) {
                    // The error toast uses the most complete form reached: the original URI for
                    // WebView URIs, the encoded one if encoding worked, otherwise the original.
                    // The link is always blocked.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Custompage703117.this.getApplicationContext(), Custompage703117.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastRequestUrl = url;
                    } else if (newUri != null) {
                        Toast.makeText(Custompage703117.this.getApplicationContext(), Custompage703117.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(newUri)), Toast.LENGTH_SHORT).show();
                        lastRequestUrl = newUri.toString();
                    } else { // encoding failed
                        Toast.makeText(Custompage703117.this.getApplicationContext(), Custompage703117.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastRequestUrl = url;
                    }

                    intercepted = true;
                }
            }

            return intercepted;
        }

        /**
         * Records the URI before trying, so an about:blank redirect can relaunch it. An
         * errorMessage of 0 suppresses the failure toast.
         */
        private boolean launchAction(String action, Uri uri, int errorMessage) {
            lastRequestUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                Custompage703117.this.startActivity(intent);
                return true;
            } catch (Exception activityNotFoundException) {
                if (errorMessage != 0) {
                    Toast.makeText(Custompage703117.this.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * Records the URI first as launchAction does; MarketUtils.createIntent builds the intent
         * from the URI and its scheme, and any launch failure shows a generic toast.
         */
        private boolean launchWithPackage(Uri uri, String scheme) {
            lastRequestUrl = uri.toString();

            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                Custompage703117.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                (Toast.makeText(Custompage703117.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)).show();
                return false;
            }
        }


    }
}
