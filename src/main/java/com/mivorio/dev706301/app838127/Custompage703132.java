/*
 * Shows one web page in a WebView inside the app's toolbar-and-ad layout, and sends links that
 * leave the page to other apps. onCreate sets up the WebView, cookies and a download handler. It
 * then loads an asset page named in the launching intent, else the state saved by
 * onSaveInstanceState, else the default URL from a string resource. PageWebViewClient tracks
 * currentUrl and lastUrl as pages start, offers a retry after load errors and turns tel, sms,
 * mailto, geo, market and vnd.youtube links into intents. ChromeWebClient and
 * onRequestPermissionsResult share geoCallback and geoOrigin to answer a page's location request
 * once the runtime permission prompt returns.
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
import java.lang.reflect.Method;

public class Custompage703132 extends MivorioActivity {
    /**
     * One navigator shared by every instance; isParentReachable asks it with the fixed key
     * "material".
     */
    private static MivorioActivity.ThemeHelper parentNavigator = new MivorioActivity.ThemeHelper();
    WebView webView;
    MenuItem refreshMenuItem;
    /**
     * URL of the latest page start other than about:blank. Refresh reloads it, and handleLoadError
     * compares against it to tell a main-page failure from a sub-resource failure.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; handleLoadError shows its retry prompt only while this is
     * true.
     */
    private boolean resumed;
    /**
     * The value -1 means not yet resolved; onCreate fills it from ThemeResolver.
     */
    int parentIndex = -1;
    private int savedIndex = -1;
    /**
     * When true, non-local links open outside the app, and sms links take that path instead of the
     * sms branch in handleUrlScheme.
     */
    private boolean externalBrowserEnabled = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu inflated in the middle of a
     * load still shows the indicator.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting and the permission flow in ChromeWebClient; while
     * false, every location prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the four zoom and viewport settings together.
     */
    private boolean zoomEnabled = true;

    @Override
    protected boolean isParentReachable() {
        return parentNavigator.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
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
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703132_activity_title);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value other than -1 is kept, so the theme is resolved at most once per instance.
        if(parentIndex==-1) {
            parentIndex = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage703132_activity_title);
        // The sync manager must exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeWebClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, so it points into this app's own data
        // directory.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookie control were added in API 21. Compatibility
        // mode lets an https page load some http content instead of blocking all of it.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // zoom options
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // When zoomEnabled is true, pinch zoom still works, but the on-screen zoom buttons are
        // always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download URL goes, with its MIME type, to any app that can view it. If no app accepts
        // that intent, MarketUtils.openUrl gets the bare URL instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimeType);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });
        String navigationPage = "";
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, which the check below also covers.
        if (intent != null) {
            navigationPage = intent
                    .getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("")) {
            String url = "file:///android_asset/" + "Custompage703132" + navigationPage;
            webView.loadUrl(url);
        } else {
            // Saved state is used only when no navigation page was given. A recreated activity
            // whose intent still holds the extra loads that asset again rather than restoring
            // history.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage703132_webview_content));
            }
        }
        // onDelayedAdLoad repeats this same call into contentAdLayout.
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null once onRenderProcessGone has destroyed it, so no WebView state is saved then.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    /**
     * Both are requested together under request code 1, the code onRequestPermissionsResult checks
     * for.
     */
    private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * A pending WebView location request, stored when a permission prompt starts and cleared after
     * onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or results with no pending location request, go to the superclass.
        if( requestCode != 1 || geoCallback == null || geoOrigin == null ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean allowed = true;

        // An empty result array counts as denial. Otherwise every entry must be granted: fine
        // granted but coarse denied gives false.
        if(grantResults.length > 0) {
            for(int result : grantResults) {
                if(result != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
                    break;
                }
            }
        } else {
            allowed = false;
        }

        // The third argument is false, so the WebView does not keep the decision and asks again on
        // the page's next request.
        geoCallback.invoke(geoOrigin, allowed, false);

        geoCallback = null;
        geoOrigin = null;
    }

    /**
     * Does nothing until onCreateOptionsMenu has set refreshMenuItem.
     */
    protected final void showLoadingIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's own history first and leaves the activity only when
        // there is nothing to go back to.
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
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so page-start and page-finish events can change it later.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (loading) {
            showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // currentUrl is preferred over reload. After a load error the view shows
                    // about:blank, and reload would only reload that blank page, but currentUrl
                    // never holds about:blank.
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

    @Override
    public void onPause() {
        super.onPause();
        // Called by name through reflection; if the method cannot be found or invoked, nothing
        // happens.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Clearing resumed stops error prompts from appearing while the activity is in the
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
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("unused")
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it on webView.
     * NoSuchMethodException, IllegalAccessException and InvocationTargetException are swallowed,
     * and nothing runs when webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
            Method theMethod = WebView.class.getMethod(methodName);
                theMethod.invoke(webView);
            } catch(NoSuchMethodException e) {
            } catch(IllegalAccessException e) {
            } catch(InvocationTargetException e) {
            }
        }
    }

    /**
     * Routes navigation for the page. lastUrl holds the last URL this client let load or sent out,
     * and the about:blank branch of handleUrlScheme replays it.
     */
    final class PageWebViewClient extends WebViewClient {
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true reports the crash as handled. The dead view is destroyed and the
            // field set to null, which the null checks in onSaveInstanceState, refresh and
            // invokeWebViewMethod rely on.
            if(webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void handleLoadError(final WebView view2, String url) {
            // Only a failure of the page in currentUrl is handled. A failing image or script with
            // another URL gets no prompt.
            if (currentUrl != null && currentUrl.equals(url)) {
                // no connection
                view2.loadUrl("about:blank");

                // No prompt is built while the activity is paused or finishing.
                if (!resumed) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703132.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                // Retry loads currentUrl again into the same view.
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentUrl != null) {
                            view2.loadUrl(currentUrl);
                        }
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

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is excluded so the URL that failed stays available for retry and
            // refresh.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            showLoadingIndicator();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            // Pushes cookies to storage after every finished page.
            CookieSyncManager.getInstance().sync();
            // Once the blank error page finishes, back history is dropped, so Back leaves the
            // activity instead of stepping into the blank page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // This overload also reports sub-resource errors; handleLoadError filters them out by
            // comparing with currentUrl.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading anything, and recorded as lastUrl.
            if(url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }
            return handleUrlScheme(view, Uri.parse(url));
        }

        @Override
        @TargetApi(24)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlScheme(view, request.getUrl());
        }

        /**
         * Records the URI in lastUrl before starting the intent. Any exception from startActivity
         * gives false and a toast of inErrorCode, unless inErrorCode is 0. Callers ignore the
         * result.
         */
        private boolean launchIntent(String inAction, Uri inUri, int inErrorCode) {
            boolean result;
            lastUrl = inUri.toString();
            try {
                Intent intent = new Intent(inAction, inUri);
                startActivity(intent);
                result = true;
            } catch(final Exception ex) {
                result = false;
                if(inErrorCode != 0) {
                    Toast.makeText(getApplicationContext(), inErrorCode, Toast.LENGTH_SHORT).show();
                }
            }
            return result;
        }

        /**
         * Same as launchIntent, but the intent comes from MarketUtils.createIntent for the given
         * scheme, and a failure always shows the generic no-app toast.
         */
        private boolean launchSchemeIntent(Uri theUri, String theScheme) {
            boolean result;
            lastUrl = theUri.toString();
            try {
                Intent intent = MarketUtils.createIntent(theUri,theScheme);
                startActivity(intent);
                result = true;
            } catch(final Exception ex) {
                result = false;
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return result;
        }

        /**
         * The result becomes shouldOverrideUrlLoading's answer: true means the WebView does not
         * load the URI itself. Branch order matters: app URIs come first, then fixed schemes, then
         * the external-browser rule, then in-view cases.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            boolean result;
            String scheme = uri.getScheme();
            String inUrl = uri.toString();
            // App URIs are always consumed, even when opening them fails.
            if( UriUtils.isAppUri(uri) ) {
                if(!MarketUtils.openUri(Custompage703132.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the normalized number filled in; it does not
                // place the call.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available );
                result = true;
            } else if(!externalBrowserEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchSchemeIntent(IntentFactory.buildUri(uri, 5432), scheme);
                result = true;
} else if("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured );
                result = true;
            } else if("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri ,5418), R.string.no_app_found_to_open_map_location );
                result = true;
            } else if("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link );
                result = true;
            } else if("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url );
                result = true;
            } else if(externalBrowserEnabled) {
                result = false;
                String openUrl = null;
                Uri openUri = null;
                try {
                    if(UriUtils.isWebUri(uri)) {
                        lastUrl = inUrl;
                        result = false;
                    } else {
                        openUri = IntentFactory.toExternalUri(uri);
                        openUrl = openUri.toString();
                        try {
                            MarketUtils.openUrl(view.getContext(), openUrl);
                        } catch(ActivityNotFoundException exAct) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = openUrl;
                        result = true;
                    }
                } catch(Exception ex) {
                    // Any exception is consumed with a toast naming the best URL known so far: the
                    // local URI, the converted URI, or the original if conversion never finished.
                    if( UriUtils.isWebUri(uri) ) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = inUrl;
                    } else if(openUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(openUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = openUrl;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = inUrl;
                    }
                    result = true;
                }
            } else if("file:///android_asset/webkit/".equals(inUrl)) {
                result = false;
            } else if("about:blank".equalsIgnoreCase(inUrl)) {
                boolean reroute = false;

                Uri lastUri = Uri.parse(lastUrl);
                if(lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if( "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) || "smsto".equals(lastScheme) ) {
                        reroute = true;
                    }
                }
                if( reroute ) {
                    handleUrlScheme(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                result = true;
            } else {
                result = false;
                lastUrl = inUrl;
            }
            return result;
        }
    }

    /**
     * Handles storage quota and location requests from the page; the location flow uses
     * geoCallback and geoOrigin together with onRequestPermissionsResult.
     */
    final class ChromeWebClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimate: a 5 MB estimate yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if( geolocationEnabled ) {
                // With both permissions already held, the origin is allowed at once and nothing is
                // stored.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703132.this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703132.this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }

                // Stored so onRequestPermissionsResult, or the dialog below, can answer the
                // WebView later.
                geoCallback = callback;
                geoOrigin = origin;

                // If no rationale is needed for either permission, the system prompt is shown
                // directly; otherwise the explanation dialog comes first.
                if( ! (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703132.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703132.this, Manifest.permission.ACCESS_COARSE_LOCATION)) ) {
                    ActivityCompat.requestPermissions(Custompage703132.this, locationPermissions, 1);
                    return;
                }

                String msg = getString(R.string.location_permission_request);
                android.support.v7.app.AlertDialog.Builder ab = new android.support.v7.app.AlertDialog.Builder(Custompage703132.this);
                // Positive starts the system permission request; negative denies the origin.
                // Dismissing the dialog also denies, through cancelListener.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Custompage703132.this, locationPermissions, 1);
                                break;
                            case  DialogInterface.BUTTON_NEGATIVE:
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
                ab.setMessage(msg).setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .setOnCancelListener(cancelListener)
                    .create()
                    .show();
            } else {
                // With geolocation disabled, every origin is denied and the answer is not kept.
                callback.invoke(origin, false, false);
            }
        }
    }
}
