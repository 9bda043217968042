/*
 * Hosts one web page in an activity with a toolbar. onCreate configures the WebView, attaches the
 * two inner clients, and then loads one of three things: an asset path taken from the launching
 * intent, the saved view state, or the address in a string resource. CustomWebViewClient records
 * addresses in currentUrl and lastUrl and decides for each link whether the view loads it or
 * another app gets an intent. CustomWebChromeClient keeps a location prompt in pendingGeoCallback
 * and pendingGeoOrigin until the permission result answers it. Lifecycle callbacks pause and
 * resume the view and cookie syncing, and the loading flag carries load state to a menu that may
 * be built later.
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

public class Custompage703150 extends MivorioActivity {
    /**
     * -1 means no theme has been resolved yet; onCreate resolves it once and keeps any value
     * already set.
     */
    int themeId = -1;
    /**
     * Holds the last address other than about:blank whose load started. Refresh reloads it, and
     * the error handler compares against it to tell a main-page failure from a failed
     * sub-resource.
     */
    private String currentUrl;
    WebView webView;
    MenuItem refreshItem;

    /**
     * True only between onResume and onPause; the no-connection dialog is shown only while it is
     * true.
     */
    private boolean resumed;
    private int pendingIndex = -1;
    /**
     * When false, only the schemes listed in handleUrl go to other apps and everything else loads
     * in the view. When true, sms links and unknown schemes go through the general
     * resolve-and-open branch.
     */
    private boolean handleAllSchemes = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can restart the
     * refresh animation for a load that began before the menu existed.
     */
    private boolean loading = false;

    /**
     * Both permissions are always requested together under request code 1, which
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * While false, geolocation is never switched on in the settings, and every location prompt is
     * denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch drives the built-in zoom, zoom support, overview mode and wide-viewport settings
     * together.
     */
    private boolean zoomEnabled = true;
    /**
     * These two fields are set only while a permission request or rationale dialog is outstanding.
     * They are read by onRequestPermissionsResult and by the dialog listeners.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    private static ThemeHelper themeHelper = new ThemeHelper();

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
                        return getString(R.string.Custompage703150_activity_title);
                }

    @Override
        protected void setContentView() {
                setContentView(R.layout.webview_main);
        }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (themeId == -1) {
            themeId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage703150_activity_title);

        // The sync manager instance must exist before getInstance is called in onPause, onResume
        // and onPageFinished.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomWebChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name, for example
        // /data/data/<package>/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are set only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Built-in zoom stays on while the on-screen zoom buttons are hidden, so zooming is by
        // gesture only.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved here. The address and its MIME type go to any app that can view
        // them, and if none exists MarketUtils.openUrl gets the raw address.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }

            }
        });

        String targetUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            targetUrl =  intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        if (targetUrl != null && !targetUrl.equals("")) {
            targetUrl = "file:///android_asset/Custompage703150".concat(String.valueOf(targetUrl));
            webView.loadUrl(targetUrl);
        } else {
            // Saved state is restored only when no navigation extra was given, so an explicit
            // target always wins over restored history.
            if (savedInstanceState != null)
                webView.restoreState(savedInstanceState);
            else
                webView.loadUrl(getString(R.string.Custompage703150_webview_content));
        }

        // onDelayedAdLoad repeats this same call into contentAdLayout.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null check covers the case where onRenderProcessGone has destroyed and cleared the
        // view.
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 1 matches both requestPermissions calls. Any other code, or a result with no
        // pending prompt, goes to the superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            // Access is allowed only if every entry is granted. For example, {GRANTED, DENIED}
            // gives false, and an empty array from an interrupted request also counts as denied.
            boolean allowed = true;
            if (grantResults.length > 0) {
                for (int cnt : grantResults) {
                    if (cnt != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            } else {
                allowed = false;
            }
            // Passing false for retain means WebView does not remember the answer. The fields are
            // then cleared so a later result cannot answer this prompt again.
            pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    final class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
            long currentQuota, long estimatedSize,
            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota is raised to twice the estimated size, so an estimate of 5 MB gives a
            // quota of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            // When geolocation is disabled, the else branch denies every origin without asking.
            if (geolocationEnabled) {
                // The prompt is granted directly only if both fine and coarse location are already
                // granted; one missing permission leads to a request.
                boolean alreadyGranted = ContextCompat.checkSelfPermission(
                                        Custompage703150.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(
                                                Custompage703150.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (alreadyGranted)
                    callback.invoke(origin, true, false);
                else {
                    // The callback is stored before any request or dialog, because
                    // onRequestPermissionsResult and the dialog listeners answer it later.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // The system asks for a rationale for either permission, so a dialog runs
                    // first. Its positive button requests the permissions, and its negative button
                    // or cancelling it denies the origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703150.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage703150.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener geoPermCallback = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Get permission
                                        ActivityCompat.requestPermissions(Custompage703150.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener geoCancelCallback = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        // geoPermCallback is passed to the builder chain twice and
                        // geoCancelCallback once; the switch on which decides between requesting
                        // and denying.
                        new android.support.v7.app.AlertDialog.Builder(Custompage703150.this).setMessage( message ).setPositiveButton(android.R.string.ok, 
                                        geoPermCallback).setNegativeButton(android.R.string.cancel,  geoPermCallback).setOnCancelListener( geoCancelCallback).create().show();
                    } else {
                        // No rationale is needed, so the system request starts directly and its
                        // answer arrives in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Custompage703150.this, locationPermissions, 1);
                    }
                }
            } else
                callback.invoke(origin, false, false);
        }
    }

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. It
     * does nothing when the view is null, and lookup or invocation failures are caught and
     * ignored.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null) {
            try
            {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }
    
    /**
     * This has an effect only after the menu is built. Earlier loads are caught up by
     * onCreateOptionsMenu through the loading flag.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        } 
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and reaches the activity only when the view
        // has no history left.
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
        
        // The item is kept so that page-start and page-finish callbacks can update it.
        refreshItem = menu.findItem(R.id.refresh);
        
        if (loading)
            startRefreshAnimation();
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // currentUrl is loaded instead of calling reload(). After handleLoadError swaps in
        // about:blank, this fetches the failed page again and not the blank one; reload() is used
        // only when nothing has been recorded.
        if (itemId == R.id.refresh) {
            if (webView != null) {
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
                else 
                    webView.reload();
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Clearing this stops handleLoadError from showing its dialog while the activity is in the
        // background.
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
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        // Set after the view and cookie sync resume, so a load error from here on can show the
        // retry dialog.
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

    final class CustomWebViewClient extends WebViewClient {
        /**
         * Holds the address the routing code last handled. A later about:blank navigation uses it
         * to replay or reload that address.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
            // The dead view is destroyed and the field cleared. Returning true tells WebView the
            // app handled the loss, and later null checks on webView depend on this.
            if (Custompage703150.this.webView != null)
            {
                ViewGroup parent = (ViewGroup) Custompage703150.this.webView.getParent();
                if (parent != null) parent.removeView(Custompage703150.this.webView);
                Custompage703150.this.webView.destroy();
                Custompage703150.this.webView = null;
            }
            return true;
        }

        private void handleLoadError(final WebView view, String url){
            // Only a failure of the main page, the one in currentUrl, is acted on; failed
            // sub-resources are ignored. about:blank replaces the error page, and because
            // onPageStarted skips blank, currentUrl keeps the failed address for Retry and
            // refresh.
            if (currentUrl != null && currentUrl.equals(url))
            {
                view.loadUrl("about:blank");
                // The dialog appears only while the activity is in the foreground and not
                // finishing.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder( Custompage703150.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null)
                                view.loadUrl(currentUrl);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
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
            // Skipping about:blank keeps currentUrl on the real page after handleLoadError blanks
            // the view.
            if (!url.equals("about:blank"))
                currentUrl = url;

            loading = true;

            startRefreshAnimation();
         }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;

            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Cookies are flushed after every finished page.
            CookieSyncManager.getInstance().sync();

            // After the blank error page finishes, history is cleared, so canGoBack becomes false
            // and Back leaves the activity.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
         }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // This older callback passes the failing address directly, and handleLoadError filters
            // it.
            handleLoadError(view, failingUrl);
         }

        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            rerr.getErrorCode();
            // The API 24 callback also fires for sub-resources; handleLoadError ignores those
            // unless the request address equals currentUrl.
            handleLoadError(view, req.getUrl().toString());
        }

        @Override
        public void onLoadResource(WebView view, String url) {
         }

        @Override
        public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty address is consumed, so nothing loads, and it is recorded as
            // lastUrl.
            if (url == null || url.equals(""))
            {
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
            // The request-based variant skips the empty check and routes straight to handleUrl.
            return handleUrl(view, req.getUrl());
        }

        /**
         * Records the address, then starts an activity for the action. It returns true on success.
         * On any exception it shows the toast, unless toastResource is 0, and returns false.
         * handleUrl ignores the result and consumes the link either way.
         */
        private boolean startIntentOrToast(String action, Uri uri, int toastResource)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (toastResource != 0)
                    Toast.makeText(getApplicationContext(), toastResource, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Like startIntentOrToast, but MarketUtils.createIntent builds the intent from the address
         * and the alternate package; sms routing passes the scheme as that value. Failure always
         * shows the no-app toast.
         */
        private boolean startPackageIntent(Uri uri, String alternatePackage)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, alternatePackage);
                startActivity(intent);
                return true;
            } catch (Exception ev) {
                Toast.makeText( getApplicationContext(),R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns false to let the view load the address itself and true when the address was
         * handled elsewhere or dropped. Checks run in a fixed order: app links, then the fixed
         * schemes, then either the handle-all branch or the default branch.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String urlStr = uri.toString();

            // App links are always consumed; a toast appears only when MarketUtils.openUri reports
            // failure.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703150.this, uri)) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT
                    ).show();
                }

                lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                // tel links are normalized and opened with ACTION_DIAL, which opens the dialer
                // without placing the call.
                startIntentOrToast(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!handleAllSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startPackageIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntentOrToast(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (handleAllSchemes) {
                Uri intentUri = null;
                try {
                    if (UriUtils.isWebUri(uri))
                    {
                        lastUrl = urlStr;
                        // open inside webview
                        return false;
                    }

                    intentUri = IntentFactory.toExternalUri(uri);
                    urlStr = intentUri.toString();

                    try {
                        MarketUtils.openUrl(view.getContext(), urlStr);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        Toast.makeText(
                                getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    lastUrl = urlStr;
                    return true;
                } catch (Exception e) {
                    // The outer catch picks the toast text by what is known: the formatted
                    // original for web addresses, the resolved intentUri if resolution succeeded,
                    // or the original otherwise. The link is consumed in every case.
                    if (UriUtils.isWebUri(uri))
                    {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                                Toast.LENGTH_SHORT
                        ).show();
                        lastUrl = urlStr;
                    } else if (intentUri != null)
                    {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)),
                                Toast.LENGTH_SHORT
                        ).show();
                        lastUrl = urlStr;
                    } else
                    {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                                Toast.LENGTH_SHORT
                        ).show();
                        lastUrl = urlStr;
                    }
                    return true;
                }
            } else {
                // This one asset address is exact-matched and always loads in the view.
                if ("file:///android_asset/webkit/".equals(urlStr)) {
                    // open inside webview
                    return false;
                }
                else if ("about:blank".equalsIgnoreCase(urlStr)) {
                    Uri uriLastUrl = Uri.parse(lastUrl);
                    boolean shouldReload = false;
                    if (uriLastUrl != null) {
                        boolean ownedScheme =  false;
                        String lastScheme = uriLastUrl.getScheme();

                        if ("mivorio".equals(lastScheme) ||
                                "tel".equals(lastScheme) ||
                                "mailto".equals(lastScheme) ||
                                "geo".equals(lastScheme) ||
                                "market".equals(lastScheme) ||
                                "vnd.youtube".equals(lastScheme) ||
                                "sms".equals(lastScheme) || "smsto".equals(lastScheme) )
                            ownedScheme = true;

                        shouldReload = ownedScheme;
                    }

                    if (shouldReload)
                        handleUrl(view, uriLastUrl);
                    else
                        view.loadUrl(lastUrl);
                    return true;
                }
                else {
                    // Any other address loads in the view and is recorded for later
                    // blank-navigation recovery.
                    lastUrl = urlStr;
                    return false;
                }
            }
        }
    }
}
