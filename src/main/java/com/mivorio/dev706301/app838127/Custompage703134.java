/*
 * Shows one web page in a WebView inside a toolbar activity, loading a bundled asset named by an
 * intent extra, a saved WebView state or a default URL from resources. Every navigation goes
 * through CustomWebViewClient.handleUrl, which hands special schemes to other apps and returns
 * false only for URLs the WebView should load itself. Along the way it tracks currentUrl and
 * lastUrl, which refresh, retry and the about:blank replay depend on. CustomChromeClient links web
 * geolocation prompts to Android runtime permissions, holding the WebView callback in
 * pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult answers request code 1.
 */
package com.mivorio.dev706301.app838127;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class Custompage703134 extends MivorioActivity {

    /**
     * Requested together under request code 1; onRequestPermissionsResult allows the origin only
     * if every entry comes back granted.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Set in onCreateOptionsMenu, so it is null until the menu exists, and every use checks for
     * null.
     */
    MenuItem refreshItem;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only while it still holds
     * -1.
     */
    int pageId = -1;

    WebView webView;
    /**
     * Last non-blank URL whose load started. Refresh and retry reload it, and showRetryDialog
     * compares failing URLs against it so only main-page failures raise a dialog.
     */
    private String currentUrl;
    private int pendingId = -1;
    /**
     * When true, handleUrl sends most links outside the WebView, and sms/smsto links skip the
     * openWithApp path and fall into that external block.
     */
    private boolean externalHandling = false;
    /**
     * True from onPageStarted until onPageFinished, so a menu built mid-load can reapply the
     * loading state to its refresh item.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting and the prompt handler; while false, every origin
     * is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;

    /**
     * Hold a WebView geolocation request while the Android permission flow is pending;
     * onRequestPermissionsResult answers them and clears both.
     */
    private String pendingGeoOrigin = null;
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    /**
     * True between onResume and onPause; the retry dialog is only shown while this is true.
     */
    private boolean resumed;
    private static ThemeHelper parentChecker = new ThemeHelper();

    @Override
    protected boolean isParentReachable() {
        // Delegates the check to the shared ThemeHelper, passing the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703134_activity_title);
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolves the page id only when nothing has set it yet, so an earlier value is kept.
        if (pageId == -1)
            pageId = ThemeResolver.resolve(this);



        setToolbarTitle(R.string.Custompage703134_activity_title);

        // The sync manager has to exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new CustomChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Points the WebView database at the app's own databases directory, built from the package
        // name.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);

        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookie settings are only applied on Lollipop and
        // later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin state is only set when the SDK level is above 7.
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Enable zooming
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to another app by URL and MIME type; if no activity accepts the intent,
        // MarketUtils.openUrl gets the URL instead.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // The start page is chosen in order: intent extra, then saved WebView state, then the
        // default resource URL.
        String url = null;

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        // An empty extra counts as missing. A non-empty extra always wins over saved state, so a
        // restored activity opened with an extra reloads from scratch.
        if (url == null || url.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage703134_webview_content));
            }
        } else {
            String staticUrlPrefix = "file:///android_asset/" + "Custompage703134";
            webView.loadUrl(staticUrlPrefix + url);
        }


        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null after the render process is gone, so saving is skipped then.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only a code-1 result with a pending request is handled here; any other result goes to
        // the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean allow = false;
            // An empty grantResults array counts as denial; otherwise a single non-granted entry
            // denies the origin.
            if (grantResults.length > 0) {
                allow = true;

                for (int b : grantResults) {
                    if (b != PackageManager.PERMISSION_GRANTED) {
                        allow = false;
                        break;
                    }
                }
            }
            // Passing false for retain means the WebView asks again on the origin's next request.
            pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
            // Clearing both fields means a later code-1 result with nothing pending goes to the
            // superclass.
            pendingGeoOrigin = null;
            pendingGeoCallback = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handles two WebView requests: it grows storage quotas and answers geolocation prompts,
     * either directly or through the runtime permission flow.
     */
    final class CustomChromeClient extends WebChromeClient {

        @SuppressWarnings("deprecation")
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Always grants twice the size the page asks for: an estimated 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both fine and coarse location must already be granted for an immediate,
                // non-retained allow.
                if (ContextCompat.checkSelfPermission(Custompage703134.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Custompage703134.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Parks the request; it is answered from the dialog below or from
                    // onRequestPermissionsResult.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // If either permission needs a rationale, the message is shown first and the
                    // system request only starts from the positive button.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703134.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703134.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);

                        // One listener serves both buttons and tells them apart by the which
                        // argument.
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Starts the system request; its answer arrives in
                                        // onRequestPermissionsResult with request code 1.
                                        ActivityCompat.requestPermissions(Custompage703134.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // The negative button denies the origin without asking the
                                        // system.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        // Dismissing the dialog any other way also denies the origin.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703134.this).setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(cancelListener).create().show();

                    } else {
                        // no rationale needed request the permission
                        ActivityCompat.requestPermissions(Custompage703134.this, locationPermissions, 1);
                    }
                }
            } else {
                // With geolocation switched off, every origin is refused and the refusal is not
                // retained.
                callback.invoke(origin, false, false);
            }
        }
    }


    /**
     * Runs when a load starts and when the menu is built during a load; the null check covers the
     * window before the menu exists.
     */
    protected final void invalidateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and only when there is nothing to go back to does
        // the activity handle the key.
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
        refreshItem = menu.findItem(R.id.refresh);
        // A page may already be loading when the menu is first built, so the new item gets the
        // loading state here.
        if (loading) {
            invalidateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Reloads currentUrl rather than calling reload(), because after an error the
                    // view holds about:blank and reload would only repeat the blank page. reload()
                    // is used only when no page has started yet.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        // Called by name through invokeWebViewMethod, so a missing or failing WebView method never
        // breaks the lifecycle call.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while the activity is in the background; onResume starts it again.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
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
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it. A missing method, an
     * access error or an exception thrown inside it is swallowed, and a null webView is skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException nsme) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
                // The web view method threw an exception
            }
        }
    }


    /**
     * Tracks page start, finish and errors for the refresh item and the retry dialog, and sends
     * every navigation through handleUrl to choose between loading in place and handing off to
     * another app.
     */
    final class CustomWebViewClient extends WebViewClient {
        /**
         * Last URL that handleUrl dealt with, including ones passed to other apps; it is replayed
         * when the WebView navigates to about:blank.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // Destroys and drops the dead WebView; returning true tells the WebView the crash was
            // handled. Later lifecycle and menu code checks webView for null.
            if(webView != null)
            {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }

            return true;
        }

        /**
         * Acts only when the failing URL is the main page in currentUrl, so failed subresources
         * with other URLs stay silent.
         */
        private void showRetryDialog(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Replaces the error page with a blank one. onPageStarted does not record
                // about:blank, so currentUrl keeps the failed URL for Retry, and onPageFinished
                // clears history so back does not land on the blank page.
                view.loadUrl("about:blank");

                // No dialog while paused or finishing; the page is still blanked in that case.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703134.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
            // about:blank is never recorded, so refresh and retry still target the last real page.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            invalidateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Flushes cookies to storage after every finished page.
            CookieSyncManager.getInstance().sync();

            // Clearing history after the blank page stops back navigation from returning to it.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }

        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showRetryDialog(view, request.getUrl().toString());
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
            // Null or empty URLs are consumed, so the WebView loads nothing.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }


        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        /**
         * Returns true if an activity started. On any exception it shows the given message, unless
         * the id is 0, and returns false. Callers in handleUrl ignore the result and consume the
         * URL either way.
         */
        private boolean launchIntent(String action, Uri uri, int notFoundMessage) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (notFoundMessage != 0) {
                    Toast.makeText(getApplicationContext(), notFoundMessage, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        /**
         * Like launchIntent, but the intent comes from MarketUtils.createIntent and a failure
         * always shows the generic "no app found" message.
         */
        private boolean openWithApp(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }


        /**
         * Returns true when the URL is consumed and false when the WebView should load it. The
         * checks run in a fixed order: the external-open check, then the fixed schemes, then the
         * externalHandling block, then the about:blank replay, and finally a plain in-place load.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // This check comes before every scheme test, so any URI it accepts skips the
            // scheme-specific handling.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703134.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // Dialer intent
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // Use Android to handle this type
                openWithApp(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                // Email intent
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                // Location provider
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                // Store intent
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                // Youtube intent
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Only http-like and unknown-scheme URLs reach this point. Internal ones return false;
            // the rest are rewritten by toExternalUri and opened outside.
            if (externalHandling) {
                // Let Android deal with this
                Uri fixed = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    fixed = IntentFactory.toExternalUri(uri);
                    String fixedUrl = fixed.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), fixedUrl);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fixedUrl;
                    return true;
                } catch (Exception e) {
                    // Fall through
                }

                // The message shows the best URL known so far: the formatted original for internal
                // URLs, the rewritten one if toExternalUri succeeded, and otherwise the original.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = url;

                } else if (fixed != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fixed)), Toast.LENGTH_SHORT).show();
                    lastUrl = fixed.toString();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
                return true;
            }


            // This exact asset URL is always loaded in place.
            if ("file:///android_asset/webkit/".equals(url)) {
                // Revert to internal handling
                return false;
            }

            // Replays lastUrl. After a geo: link, lastUrl holds the rewritten geo URI and
            // handleUrl launches it again; after an ordinary page, that page is reloaded into the
            // view.
            if ("about:blank".equalsIgnoreCase(url)) {
                // Handle the last URL again if it had a special scheme, otherwise reload it
                boolean canClearAboutBlank = false;
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    scheme = lastUri.getScheme();
                    canClearAboutBlank = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
                }
                if (canClearAboutBlank) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Default path: remember the URL and let the WebView load it.
            lastUrl = url;
            return false;
        }
    }
}
