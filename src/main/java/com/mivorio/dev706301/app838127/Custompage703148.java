/*
 * Shows one web page in a WebView inside the app's themed activity, with a toolbar refresh item,
 * back-key navigation through page history and a content ad area. onCreate configures the WebView
 * and picks the start page: an asset path from the launching intent, the saved WebView state, or a
 * URL from a string resource. PageClient records the current URL for refresh and retry, turns
 * main-page load errors into a blank page plus a retry dialog, and sends special schemes (app
 * links, tel, sms, mailto, geo, market, vnd.youtube) to other apps through intents. ChromeClient
 * answers geolocation prompts, parking the WebView callback and origin in activity fields until
 * onRequestPermissionsResult settles them. onPause and onResume pause and resume the WebView and
 * cookie syncing in step with the activity.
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

public class Custompage703148 extends MivorioActivity {
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means no page id yet; onCreate asks ThemeResolver only while it is still -1, so an id assigned
     * earlier is kept.
     */
    int pageId = -1;
    /**
     * Last non-blank URL a load started for; refresh and the retry dialog reload it, and
     * showConnectionError reacts only to failures of exactly this URL.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the connection-error dialog is shown only while it is
     * true.
     */
    private boolean isResumed;
    private int index = -1;
    /**
     * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it because the
     * menu can be built after a load has already begun.
     */
    private boolean isLoading = false;
    /**
     * When true, handleUri sends ordinary links out of the app unless UriUtils keeps them in the
     * WebView, and sms/smsto links skip launchSmsIntent and take that external path instead.
     */
    private boolean openLinksExternally = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and ChromeClient's prompt handling;
     * while false every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    WebView webView;
    MenuItem refreshItem;
    /**
     * Pending geolocation answer, set together with geolocationOrigin before a permission request
     * and cleared after onRequestPermissionsResult invokes it.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;
    /**
     * Requested together, and ChromeClient allows a prompt without asking only when both are
     * already granted.
     */
    private static String[] LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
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
        return getString(R.string.Custompage703148_activity_title);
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String webUrl;
        super.onCreate(savedInstanceState);
        if (this.pageId == -1) {
            this.pageId = ThemeResolver.resolve(this);
        }
        this.setToolbarTitle(R.string.Custompage703148_activity_title);

        // The CookieSyncManager instance is created here because onResume, onPause and
        // onPageFinished call getInstance on it.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView)this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Database storage goes under the app's own package folder.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies need API 21 or later, so older devices keep
        // the WebView defaults.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // One flag drives all zoom and viewport settings; with display zoom controls off, zooming
        // works by gesture only, without on-screen buttons.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are handed to another app through a VIEW intent carrying the URL and MIME
        // type; when no app accepts it, MarketUtils.openUrl gets the bare URL instead.
        this.webView.setDownloadListener(new DownloadListener(){

            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage703148.this.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    MarketUtils.openUrl(Custompage703148.this.webView.getContext(), url);
                }
            }
        });
        String webUrl2 = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            webUrl2 = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        if (webUrl2 == null || webUrl2.equals("") || !Custompage703148.isAssetPath("file:///android_asset/Custompage703148" + webUrl2)) {
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                this.webView.loadUrl(this.getString(R.string.Custompage703148_webview_content));
            }
        } else {
            webUrl = "file:///android_asset/Custompage703148" + webUrl2;
            this.webView.loadUrl(webUrl);
        }
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView can be null here after onRenderProcessGone destroyed it.
        if (this.webView != null) {
            this.webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        // Only request code 1, the code ChromeClient requests with, and only while a prompt is
        // pending is answered here; every other result goes to the superclass.
        if (requestCode != 1 || this.geolocationCallback == null || this.geolocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Granted only when there is at least one result and every result is
            // PERMISSION_GRANTED. Example: {0, -1} gives false; an empty array, as from an
            // interrupted request, also counts as denial.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) continue;
                    granted = false;
                    break;
                }
            } else {
                granted = false;
            }
            // The final false tells the WebView not to retain the decision, so the next prompt
            // asks again.
            this.geolocationCallback.invoke(this.geolocationOrigin, granted, false);
            // Clearing both fields stops a later result with code 1 from invoking the same
            // callback twice.
            this.geolocationCallback = null;
            this.geolocationOrigin = null;
        }
    }

    protected final void showLoadingIndicator() {
        // Does nothing until the menu exists; onCreateOptionsMenu calls this again when a load is
        // already under way.
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back steps through pages
        // before leaving the activity.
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
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // Catches up with a load that started before the menu was built.
        if (this.isLoading) {
            this.showLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (this.webView != null) {
                // currentUrl is preferred to reload() because after an error the WebView shows
                // about:blank, and reload() would only reload that blank page; reload() is used
                // when no load has started yet.
                if (this.currentUrl != null) {
                    this.webView.loadUrl(this.currentUrl);
                } else {
                    this.webView.reload();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isResumed turns false here, so errors arriving in the background show no dialog.
        this.invokeWebView("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.isResumed = false;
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
        this.invokeWebView("onResume");
        CookieSyncManager.getInstance().startSync();
        this.isResumed = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the same content ad slot that onCreate fills.
        AdLoader.load(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    // Returns false when the URL's path steps out of its folder with a ".." segment.
    private static boolean isAssetPath(String url) {
        for (String segment : Uri.parse(url).getPathSegments()) {
            // Each path segment is also split on backslashes, so a segment such as "a\..\b" is
            // refused as well as a plain "..".
            for (String part : segment.split("\\\\")) {
                if ("..".equals(part)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Calls a no-argument WebView method by name through reflection.
    private void invokeWebView(String methodName) {
        if (this.webView != null) {
            try {
                // Every reflection failure is swallowed, so a missing or failing method leaves the
                // WebView untouched.
                WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
            }
            catch (NoSuchMethodException e) {
            }
            catch (IllegalAccessException e2) {
            }
            catch (InvocationTargetException e3) {}
        }
    }

    final class PageClient
    extends WebViewClient {
        /**
         * Last URL handleUri handled or sent elsewhere; a later navigation to about:blank replays
         * it.
         */
        String lastUrl = "";

        private PageClient() {
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead WebView is destroyed and the field nulled; returning true reports the crash
            // as handled so the app process is not killed. The null checks in onSaveInstanceState,
            // refresh and invokeWebView rely on this.
            if (Custompage703148.this.webView != null) {
                ViewGroup parent = (ViewGroup) Custompage703148.this.webView.getParent();
                if (parent != null) parent.removeView(Custompage703148.this.webView);
                Custompage703148.this.webView.destroy();
                Custompage703148.this.webView = null;
            }
            return true;
        }

        // Replaces the failed current page with a blank one and offers a retry.
        private void showConnectionError(final WebView view, String url) {
            // Failures of other URLs, such as sub-resources, are ignored. The blank page loaded
            // here is not recorded as currentUrl by onPageStarted, so retry and refresh still
            // target the failed page.
            if (Custompage703148.this.currentUrl != null && Custompage703148.this.currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                // No dialog is attached while the activity is in the background or finishing.
                if (Custompage703148.this.isResumed && !Custompage703148.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703148.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener(){

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // currentUrl is read at click time, so retry loads whatever page last
                            // started.
                            if (Custompage703148.this.currentUrl != null) {
                                view.loadUrl(Custompage703148.this.currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap icon) {
            // about:blank is never stored, keeping the failed page as the one to retry.
            if (!url.equals("about:blank")) {
                Custompage703148.this.currentUrl = url;
            }
            Custompage703148.this.isLoading = true;
            Custompage703148.this.showLoadingIndicator();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Custompage703148.this.isLoading = false;
            if (Custompage703148.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Custompage703148.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Once the blank error page is up, history is cleared, so canGoBack turns false and
            // back leaves the activity instead of stepping through blank or failed entries.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            this.showConnectionError(view, failingUrl);
        }

        @Override
        @TargetApi(value=24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Both onReceivedError variants pass the failing URL to the same handler, whose
            // currentUrl match keeps sub-resource errors from blanking the page.
            this.showConnectionError(view, request.getUrl().toString());
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and consumed, so the WebView never tries to load it.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return this.handleUri(view, Uri.parse(url));
        }

        @Override
        @TargetApi(value=24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return this.handleUri(view, request.getUrl());
        }

        /**
         * Returns true when an activity started; on failure it shows the toast, unless the id is
         * 0. The callers in handleUri ignore the result and always return true, so the WebView
         * never loads these schemes itself.
         */
        private boolean launchIntent(String action, Uri uri, int toastMessageId) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Custompage703148.this.startActivity(intent);
                return true;
            }
            catch (Exception e) {
                if (toastMessageId != 0) {
                    Toast.makeText(Custompage703148.this.getApplicationContext(), toastMessageId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Builds the intent through MarketUtils.createIntent with the original scheme, so sms and
         * smsto are handled alike.
         */
        private boolean launchSmsIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                Custompage703148.this.startActivity(intent);
                return true;
            }
            catch (Exception e) {
                Toast.makeText(Custompage703148.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        // Returns false when the WebView should load the URI itself.
        private boolean handleUri(WebView view, Uri uri) {
            Uri orig;
            String scheme = uri.getScheme();
            String lastUrlStr = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703148.this, uri)) {
                    Toast.makeText(Custompage703148.this.getApplicationContext(), Custompage703148.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            if ("tel".equals(scheme)) {
                this.launchIntent("android.intent.action.DIAL", IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // sms goes to launchSmsIntent only when links stay internal; tel, mailto, geo, market
            // and vnd.youtube are taken out of the WebView in both modes.
            if (!Custompage703148.this.openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                this.launchSmsIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                this.launchIntent("android.intent.action.VIEW", IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // URIs UriUtils wants in the WebView are loaded there. Others are converted by
            // IntentFactory.toExternalUri and opened outside, with lastUrl set to the converted
            // URL; an ActivityNotFoundException from openUrl only shows a toast and still consumes
            // the navigation.
            if (Custompage703148.this.openLinksExternally) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = lastUrlStr;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), externalUrl);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(Custompage703148.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = externalUrl;
                    return true;
                }
                catch (Exception exception) {
                    // Falls through to the error message below.
                }
                // After an exception, the message names the original URI in display form when it
                // belongs in the WebView, else the converted URI if conversion got that far, else
                // the original URI; every branch consumes the navigation.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(Custompage703148.this.getApplicationContext(), Custompage703148.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    this.lastUrl = lastUrlStr;
                    return true;
                }
                if (externalUri != null) {
                    Toast.makeText(Custompage703148.this.getApplicationContext(), Custompage703148.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                    this.lastUrl = externalUrl;
                    return true;
                }
                Toast.makeText(Custompage703148.this.getApplicationContext(), Custompage703148.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                this.lastUrl = lastUrlStr;
                return true;
            }
            // The WebView's own asset page loads normally and leaves lastUrl unchanged.
            if ("file:///android_asset/webkit/".equals(lastUrlStr)) {
                return false;
            }
            // A navigation to about:blank is swallowed and lastUrl is replayed instead. Example:
            // when lastUrl has the geo scheme, handleUri runs again on it and reopens the map
            // intent; an ordinary web page in lastUrl is loaded directly.
            if ("about:blank".equalsIgnoreCase(lastUrlStr)) {
                orig = Uri.parse(this.lastUrl);
                boolean isMivorioScheme = false;
                if (orig != null) {
                    String sch = orig.getScheme();
                    isMivorioScheme = "mivorio".equals(sch) || "tel".equals(sch) || "mailto".equals(sch) || "geo".equals(sch) || "market".equals(sch) || "vnd.youtube".equals(sch) || "sms".equals(sch) || "smsto".equals(sch);
                }
                if (isMivorioScheme) {
                    this.handleUri(view, orig);
                } else {
                    view.loadUrl(this.lastUrl);
                }
                return true;
            }
            this.lastUrl = lastUrlStr;
            return false;
        }

    }

    final class ChromeClient
    extends WebChromeClient {
        private ChromeClient() {
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota is set to twice the estimated size. Example: an estimated 5 MB database
            // gets a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (Custompage703148.this.geolocationEnabled) {
                // With both permissions already granted, the prompt is allowed at once and nothing
                // is stored.
                if (ContextCompat.checkSelfPermission(Custompage703148.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Custompage703148.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before asking, because the answer arrives later in
                    // onRequestPermissionsResult or in the dialog listeners below.
                    Custompage703148.this.geolocationCallback = callback;
                    Custompage703148.this.geolocationOrigin = origin;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Custompage703148.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Custompage703148.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                        // No explanation is needed, so the system request is made directly with
                        // code 1, the code onRequestPermissionsResult checks.
                        ActivityCompat.requestPermissions(Custompage703148.this, Custompage703148.LOCATION_PERMISSIONS, 1);
                    } else {
                        String message = Custompage703148.this.getString(R.string.location_permission_request);
                        // One listener serves both dialog buttons: -1 (positive) goes on to the
                        // permission request, -2 (negative) denies the origin without retaining
                        // the answer.
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){

                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case -1: {
                                        ActivityCompat.requestPermissions(Custompage703148.this, Custompage703148.LOCATION_PERMISSIONS, 1);
                                        break;
                                    }
                                    case -2: {
                                        Custompage703148.this.geolocationCallback.invoke(Custompage703148.this.geolocationOrigin, false, false);
                                    }
                                }
                            }
                        };
                        // Dismissing the dialog without pressing a button, as with the back key,
                        // also denies.
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener(){

                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                Custompage703148.this.geolocationCallback.invoke(Custompage703148.this.geolocationOrigin, false, false);
                            }
                        };
                        new AlertDialog.Builder(Custompage703148.this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).setOnCancelListener(onCancelListener).create().show();
                    }
                }
            } else {
                // With geolocation off, every origin is denied and the answer is not retained.
                callback.invoke(origin, false, false);
            }
        }
    }

}
