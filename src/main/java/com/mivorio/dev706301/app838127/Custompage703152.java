/*
 * Shows one web page in a WebView inside a toolbar activity and decides, link by link, whether the
 * WebView loads a URL itself or hands it to another app. onCreate sets up the WebView and installs
 * two inner clients. CustomWebViewClient tracks load state and the last main-page URL, which the
 * refresh menu item and the error dialog both use. CustomChromeClient runs geolocation prompts
 * through the runtime permission flow and finishes them in onRequestPermissionsResult. The
 * activity and both clients share lastUrl, loading, resumed, geoCallback and geoOrigin. The
 * lifecycle callbacks pause and resume the WebView and cookie syncing together with the activity.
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
import android.support.v4.view.MenuItemCompat;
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
import java.lang.reflect.Method;

public class Custompage703152 extends MivorioActivity {

    /**
     * Both permissions are always requested together under request code 1, and
     * onRequestPermissionsResult grants geolocation only when every returned result is granted.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable asks
     * it with the key "material".
     */
    private static ThemeHelper parentHelper = new ThemeHelper();

    WebView webView;
    /**
     * -1 means not yet resolved; onCreate resolves it only while it still holds -1.
     */
    int pageId = -1;
    /**
     * Stays null until onCreateOptionsMenu runs, and page callbacks can fire before that, so every
     * use checks it for null first.
     */
    MenuItem refreshItem;
    private int pendingCode = -1;
    /**
     * While false, ordinary links load inside the WebView and sms/smsto links go through
     * openUriWithAction. While true, sms links and every other link not caught by an earlier
     * scheme branch are sent out of the WebView.
     */
    private boolean useExternalHandler = false;
    /**
     * True from onPageStarted until onPageFinished; onCreateOptionsMenu reads it to show the
     * loading state if the menu is built in the middle of a load.
     */
    private boolean loading = false;
    /**
     * While false, onCreate never turns on the WebView geolocation setting, and every page prompt
     * is answered with a denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives five zoom and viewport settings in onCreate, so they all switch on or off
     * together.
     */
    private boolean zoomEnabled = true;

    /**
     * Holds a geolocation prompt that is waiting for a permission result or a rationale dialog;
     * onRequestPermissionsResult answers it and then clears both fields.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Last main-frame URL that began loading, never about:blank. Refresh, the error check and the
     * Retry button all use it.
     */
    private String lastUrl;
    /**
     * True only between onResume and onPause, so the connection error dialog is never shown while
     * the activity is in the background.
     */
    private boolean resumed;

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703152_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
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
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize pageId
        if (pageId == -1) {
            pageId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage703152_activity_title);

        // Creates the sync manager before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance(), which depend on it.
        CookieSyncManager.createInstance(this);

        // Load the web page data for this page.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);

        // Enable database
        webView.getSettings().setDatabaseEnabled(true);

        // WebView database files go under this app's own data directory, built from the package
        // name.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);

        // Enable DOM storage
        webView.getSettings().setDomStorageEnabled(true);

        // Accept cookies
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookies are set only on API 21 and above, because
        // those methods exist only there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Allow mixed content
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            // Accept third-party cookies.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Enable plugins.
        if (android.os.Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Pinch zoom works when zoomEnabled is set, but the on-screen zoom buttons are always
        // hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // The WebView never downloads by itself; each download URL is offered to another app as
        // ACTION_VIEW with the server's MIME type, and if no app can take it the URL goes to
        // MarketUtils.openUrl.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // Chooses the start page in this order: the navigation extra, then saved WebView state,
        // then the URL from resources. When the extra is present it wins even on recreation, so
        // back history is not restored.
        String htmlPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            htmlPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (htmlPage != null && !htmlPage.equals("")) {
            String htmlFile = "file:///android_asset/Custompage703152";
            htmlFile += htmlPage;
            webView.loadUrl(htmlFile);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage703152_webview_content));
        }

        // Loads the banner into contentAdLayout; onDelayedAdLoad repeats the same call.
        LinearLayout content = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, content, AdConfig.AdPlacement.BANNER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView can be null here after a render-process loss, which is why it is checked; the
        // saved history is what onCreate restores when no navigation extra arrives.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1 with a pending prompt is handled here; any other result, or a code-1 result
        // with no pending prompt, goes to super.
        if ((requestCode == 1) && (geoCallback != null) && (geoOrigin != null)) {

            // Default to not granting permission
            boolean granted = false;

            // Grant permission if both fine and coarse location access granted
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            // Invoke geolocation callback
            geoCallback.invoke(geoOrigin, granted, false);
            // Clearing both fields means a later code-1 result cannot answer the same callback a
            // second time.
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    final class CustomWebViewClient extends WebViewClient {

        /**
         * Last URL routed by handleUrlScheme, including URLs handed to other apps; the about:blank
         * branch uses it to reload the page or send the link out again.
         */
        String lastLoadedUrl = "";

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // the webview has crashed; our app won't crash
            if (webView != null) {
                // Returning true tells the system the loss was handled here, so the app process is
                // not killed. The destroyed WebView is dropped, and that is why other methods
                // check webView for null.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Acts only when the failing URL is lastUrl, meaning the main page failed and not a
         * resource on it. It swaps in about:blank and, if the activity is in the foreground,
         * offers Retry, which reloads lastUrl.
         */
        private void handleLoadError(final WebView view, String failingUrl) {
            if ((lastUrl != null) && lastUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703152.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            // Retry the load
                            if (lastUrl != null) {
                                view.loadUrl(lastUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps the error placeholder from overwriting the URL that Retry
            // and refresh need.
            if (!url.equals("about:blank")) {
                lastUrl = url;
            }
            loading = true;
            // Shows the loading state on the refresh item; onPageFinished makes the matching call
            // when the load ends.
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are pushed to storage after every finished page.
            CookieSyncManager.getInstance().sync();
            // Once the error placeholder has loaded, history is cleared so canGoBack is false and
            // the back key leaves the activity instead of going back to the failed page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // The old error callback and the API 24 overload below both send the failing URL to
            // handleLoadError.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is marked as handled, so nothing loads, and it is still recorded
            // in lastLoadedUrl.
            if ((url != null) && !url.equals("")) {
                return handleUrlScheme(view, Uri.parse(url));
            } else {
                lastLoadedUrl = url;
                return true;
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and above the request already carries a parsed Uri, so it goes straight to
            // the same routing.
            return handleUrlScheme(view, request.getUrl());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        private boolean openExternalIntent(String action, Uri uri, int failureMessageId) {
            // The URI is recorded before the attempt, so a later about:blank navigation can send
            // it out again. A toast appears only when failureMessageId is not zero.
            // handleUrlScheme ignores the returned flag.
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (failureMessageId != 0) {
                    Toast.makeText(getApplicationContext(), failureMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        private boolean openUriWithAction(Uri uri, String actionString) {
            // Works like openExternalIntent but builds the Intent through MarketUtils.createIntent
            // with the given action string. A failure always shows the no-app toast.
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, actionString);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URL itself, because it was handed to
         * another app or reloaded here, and false to let the WebView load it. The branches are
         * tested in order, so a URI that matches more than one takes the first.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlScheme = uri.toString();

            // A market link is always taken away from the WebView, whether it opens or not; if it
            // fails, the toast shows the link's display form.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703152.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastLoadedUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Handle phone number links
                openExternalIntent(Intent.ACTION_DIAL,
                        IntentFactory.buildUri(
                                UriUtils.getPhoneNumber(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            } else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Handle SMS links (only if user hasn't chosen to open all links externally)
                openUriWithAction(IntentFactory.buildUri(uri, 5432),
                        scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                // Handle mail links
                openExternalIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                // Handle map links
                openExternalIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                // Handle direct market links
                openExternalIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                // Handle embedded youtube links
                openExternalIntent(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            } else if (useExternalHandler) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastLoadedUrl = urlScheme;
                        return false;
                    }

                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastLoadedUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // Fall through and report the failure below
                }

                // If the url is blocked, display an error
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = urlScheme;
                } else if (externalUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(externalUri)),
                            Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = externalUrl;
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = urlScheme;
                }

                return true;
            } else if ("file:///android_asset/webkit/".equals(urlScheme)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlScheme)) {
                // An about:blank navigation reruns the last routed URL. If that URL has one of the
                // listed schemes it is routed again, so after "tel:123" the dialer opens once
                // more; any other URL is loaded in the WebView.
                uri = Uri.parse(lastLoadedUrl);
                boolean supportedScheme = false;
                if (uri != null) {
                    String uriScheme = uri.getScheme();
                    supportedScheme = "mivorio".equals(uriScheme) ||
                            "tel".equals(uriScheme) ||
                            "mailto".equals(uriScheme) ||
                            "geo".equals(uriScheme) ||
                            "market".equals(uriScheme) ||
                            "vnd.youtube".equals(uriScheme) ||
                            "sms".equals(uriScheme) ||
                            "smsto".equals(uriScheme) ||
                            supportedScheme;
                }

                if (supportedScheme) {
                    handleUrlScheme(view, uri);
                } else {
                    view.loadUrl(lastLoadedUrl);
                }
                return true;
            } else {
                // Load regular page links.
                lastLoadedUrl = urlScheme;
                return false;
            }
        }

    }

    final class CustomChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated size.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Coarse is checked only when fine is already granted, so existingPermission is
                // GRANTED only when both permissions are held.
                int existingPermission = android.support.v4.content.ContextCompat.checkSelfPermission(
                        Custompage703152.this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (existingPermission == PackageManager.PERMISSION_GRANTED) {
                    existingPermission = android.support.v4.content.ContextCompat.checkSelfPermission(
                            Custompage703152.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                if (existingPermission == PackageManager.PERMISSION_GRANTED) {
                    // Invoke geolocation callback directly with permission granted
                    callback.invoke(origin, true, false);
                } else {
                    // Save the callback info as instance vars so the permission
                    // request callback on the activity can invoke the callback
                    geoCallback = callback;
                    geoOrigin = origin;

                    // As per Android approved practices - on the first denied request
                    // let the user know why permission is required.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703152.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage703152.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        String message = getString(R.string.location_permission_request);
                        // One listener serves both choices and tells them apart by the button
                        // constant. Positive requests the permissions with code 1, so the answer
                        // arrives in onRequestPermissionsResult; negative denies at once.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // User declined permission - continue without location access
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // User allowed permission - request it
                                        ActivityCompat.requestPermissions(Custompage703152.this,
                                                locationPermissions, 1);
                                        break;
                                }
                            }
                        };
                        // Closing the dialog without choosing is treated as a denial, so the page
                        // is never left waiting.
                        DialogInterface.OnCancelListener cancelListener =
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // User dismissed dialog - continue without location access
                                        geoCallback.invoke(geoOrigin, false, false);
                                    }
                                };
                        new AlertDialog.Builder(Custompage703152.this).setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                    } else {
                        // Request the location permissions directly
                        ActivityCompat.requestPermissions(Custompage703152.this, locationPermissions, 1);
                    }
                }
            } else {
                // Geolocation not enabled. Invoke callback with permission denied.
                callback.invoke(origin, false, false);
            }
        }
    }

    protected final void updateRefreshItem() {
        // Called from page callbacks that may run before the menu exists, hence the null check.
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first, and leaves the activity only when there is
        // no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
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

        // Store the refresh item to update it on start and stop.
        refreshItem = menu.findItem(R.id.refresh);
        // A load that started before the menu existed gets its loading state applied now.
        if (loading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // lastUrl is preferred over reload(), so after an error refresh goes back to
                    // the failed page rather than reloading about:blank.
                    if (lastUrl != null) {
                        webView.loadUrl(lastUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Pauses the WebView, stops cookie syncing and clears resumed, so no error dialog opens
        // while the activity is in the background.
        super.onPause();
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
        // Mirrors onPause: resumes the WebView, restarts cookie syncing and sets resumed, so error
        // dialogs can be shown again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout content = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.load(this, content, AdConfig.AdPlacement.BANNER);
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. It
     * does nothing when webView is null or the method does not exist, and it ignores any exception
     * the method throws.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Ignore
            } catch (IllegalAccessException e) {
                // Ignore
            } catch (InvocationTargetException e) {
                // Ignore
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
