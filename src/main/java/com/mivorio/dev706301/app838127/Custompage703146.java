/*
 * Hosts one WebView page in a toolbar activity: it configures the view, picks what to load first,
 * and sends taps on links to other apps according to their scheme. Two inner clients drive the
 * page: the chrome client answers storage-quota and location prompts, and the view client tracks
 * the current URL, shows a retry prompt on load errors and decides which URLs leave the WebView.
 * The activity fields currentUrl, isPageLoading, refreshItem and isResumed, plus the pending
 * geolocation callback and origin, carry state between them. A location prompt that needs a
 * runtime permission parks its callback in those fields until onRequestPermissionsResult answers
 * with request code 1.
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

/**
 * Screen built around the WebView with id webView1 in the webview_main layout, plus a content ad
 * slot that is filled in onCreate and again in onDelayedAdLoad.
 */
public class Custompage703146 extends MivorioActivity {
    // region Variables
    private static MivorioActivity.ThemeHelper activityHelper = new MivorioActivity.ThemeHelper();
    /**
     * True between onResume and onPause; showRetryDialog checks it so that no prompt is shown
     * while the activity is in the background.
     */
    private boolean isResumed;
    WebView webView;
    int adId = -1;
    /**
     * Last non-blank URL whose load started; the retry prompt and the refresh item reload it, and
     * error reports for any other URL are ignored.
     */
    private String currentUrl;
    MenuItem refreshItem;
    private int pendingCode = -1;
    private boolean useIntentFallback = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu created in the middle of a
     * load can still show the loading state.
     */
    private boolean isPageLoading = false;

    /**
     * Never set to true in this class, so onCreate leaves geolocation off and the chrome client
     * denies every location prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;
    //endregion
    
    // region Helper Methods
    // Switches the refresh item into its loading state
    protected final void updateRefreshItem() {
        // The menu may not be inflated yet when a page starts; onCreateOptionsMenu applies the
        // state again in that case.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }
    //endregion
    
    // region MivorioActivity hooks
    @Override
    protected boolean isParentReachable() 
    { 
        // Delegates to the shared static helper, passing the "material" key.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703146_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }
    //endregion

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // adId starts at -1, so it is resolved once per instance and a value that is already set
        // is kept.
        if (adId == -1) {
            adId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Custompage703146_activity_title);
        // The sync manager must exist before onPageFinished, onPause and onResume call getInstance
        // on it.
        CookieSyncManager.createInstance(this);

        // region WebView Settings
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomWebChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new CustomWebViewClient());
        // JavaScript, DOM storage and web databases are on so that script-driven pages run as they
        // would in a browser; databases live under the app's private databases folder.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // API 21 and later block mixed content and third-party cookies by default, so both are
        // relaxed here; older versions skip these calls.
        if (Build.VERSION.SDK_INT >= 21) { // L
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Built-in zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden, leaving
        // pinch as the only control.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // endregion WebView Settings
        
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent,
                    String contentDisposition, String mimeType,
                    long contentLength) {
                // The WebView does not save downloads itself; the URL and its MIME type are handed
                // to whatever app can view them.
                Intent i = new Intent(Intent.ACTION_VIEW);
                
                i.setDataAndType(Uri.parse(url), mimeType);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    MarketUtils.openUrl(
                            webView.getContext(), url);
                }
            }
        });
        
        String navigationPage = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        if (navigationPage != null && !navigationPage.equals("") && isPageAssetPath(navigationPage)) {
            String url = "file:///android_asset/Custompage703146" + navigationPage;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Custompage703146_webview_content));
        }

        // Fills the content ad slot; onDelayedAdLoad repeats the same call.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    // Checks that a navigation page resolves to a file below this page's asset location
    private static boolean isPageAssetPath(String navigationPage) {
        // The page is parsed as a full asset URL so that the path check sees the same path loadUrl
        // would load.
        String path = Uri.parse("file:///android_asset/Custompage703146" + navigationPage).getPath();
        // A path outside this page's asset prefix is rejected. For "/help/index.html" the path is
        // "/android_asset/Custompage703146/help/index.html", which passes.
        if (path == null || !path.startsWith("/android_asset/Custompage703146")) {
            return false;
        }
        // Backslashes are turned into slashes before splitting, so a ".." segment is rejected
        // whichever separator surrounds it.
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    /**
     * Hold the WebView's geolocation callback and origin while a permission request or rationale
     * prompt is open; they are set before asking and cleared once the result arrives.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    final class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size each time the quota runs out; for example, an
            // estimate of 5 MB gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Location is allowed at once only when both fine and coarse permissions are
                // already granted; the third argument is false, so the answer is not remembered
                // and the WebView asks again next time.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703146.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703146.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before asking so that the dialog listeners and
                    // onRequestPermissionsResult can answer the WebView later.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // When the system says a rationale should be shown, the rationale message
                    // comes first; otherwise the permissions are requested straight away.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703146.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Custompage703146.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        final String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is -1 for the positive button and -2 for the negative one,
                                // as in DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE:
                                // positive requests the permissions, negative denies the origin.
                                switch (which) {
                                    case -1:
                                        ActivityCompat.requestPermissions(Custompage703146.this, locationPermissions, 1);
                                        break;
                                    case -2:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        final DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the prompt counts as a denial, so the pending request
                                // still gets an answer.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        (new android.support.v7.app.AlertDialog.Builder(Custompage703146.this))
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(onCancel)
                                .create().show();
                    } else {
                        ActivityCompat.requestPermissions(Custompage703146.this, locationPermissions, 1);
                    }
                }
            } else {
                // With geolocationEnabled off, every origin is denied without a prompt.
                callback.invoke(origin, false, false);
            }
        }
    }

    final class CustomWebViewClient extends WebViewClient {
        /**
         * Last URL recorded by handleUrl and its helpers; when the WebView later asks for
         * about:blank, this value is replayed.
         */
        String lastOverrideUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The crashed renderer leaves this WebView unusable, so it is destroyed and the field
            // set to null; returning true tells the system the loss was handled, which keeps the
            // process alive. Methods that check webView for null then skip it.
            if (Custompage703146.this.webView != null) {
                ViewGroup parent = (ViewGroup) Custompage703146.this.webView.getParent();
                if (parent != null) parent.removeView(Custompage703146.this.webView);
                Custompage703146.this.webView.destroy();
                Custompage703146.this.webView = null;
            }
            return true;
        }

        private void showRetryDialog(final WebView view, final String url) {
            // Only errors for the main page count; a failed subresource or a stale URL does not
            // blank the page.
            if (currentUrl == null || !currentUrl.equals(url)) {
                return;
            }
            // The error page is replaced with about:blank even when no prompt follows;
            // onPageStarted leaves currentUrl unchanged for this blank load, so Retry can still
            // reach the real page.
            view.loadUrl("about:blank");
            // No dialog is shown from a paused or finishing activity.
            if (!isResumed || isFinishing()) {
                return;
            }
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703146.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry loads currentUrl again rather than reloading the visible page, which
                    // is now about:blank.
                    if (currentUrl != null) {
                        view.loadUrl(currentUrl);
                    }
                }
            };
            builder.setPositiveButton("Retry", okClickListener);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                // about:blank is never remembered as the current page
                currentUrl = url;
            }
            isPageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            isPageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies set during the load to storage.
            CookieSyncManager.getInstance().sync();
            // After an error has blanked the view, history is cleared so that the back key,
            // through canGoBack in onKeyDown, leaves the screen instead of walking through the
            // failed pages.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /* Show retry dialog on connection problems */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String url) {
            showRetryDialog(view, url);
        }

        /* Show retry dialog on connection problems */
        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The error code plays no part; only the URL decides whether the retry prompt appears.
            String url = request.getUrl().toString();
            showRetryDialog(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returns the default, so the WebView fetches every resource itself.
            return super.shouldInterceptRequest(view, url);
        }

        /* Older overload; non-empty URLs go to handleUrl */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and consumed without loading anything.
            if (url == null || url.equals("")) {
                lastOverrideUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }

        /* Similar to above but to handle newer API */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Newer overload; the request's URI goes through the same handleUrl rules, with no
            // empty-URL check.
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        /**
         * Starts the action on the URI and records it; on any failure it shows messageId as a
         * toast unless it is 0, and returns false. Callers in handleUrl return true either way, so
         * the WebView never loads these schemes itself.
         */
        private boolean launchIntent(String action, Uri uri, int messageId) {
            lastOverrideUrl = uri.toString();
        	try
        	{
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
        	} catch (Exception e) {
        		if (messageId != 0) {
        			Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
        		}
        		return false;
            }
        }
        
        /**
         * Same as launchIntent, but the intent comes from MarketUtils.createIntent for the given
         * scheme, and a failure always shows the generic no-app message.
         */
        private boolean launchIntentForScheme(Uri uri, String scheme) {
            lastOverrideUrl = uri.toString();
            try
            {
                Intent intent = MarketUtils.createIntent(uri, scheme);
                startActivity(intent);
                
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        /**
         * Returns true when the URL was handled outside the WebView or dropped, and false when the
         * WebView should load it. Checks run in a fixed order: internal URIs; the tel, sms/smsto,
         * mailto, geo, market and vnd.youtube hand-offs; the intent fallback; the webkit asset
         * URL; about:blank replays; and finally ordinary loads.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            
            // Internal URIs are opened through MarketUtils.openUri; a false result shows a
            // toast naming the URI, and the link is consumed either way.
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703146.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)  ), Toast.LENGTH_SHORT).show();
                }
                
                lastOverrideUrl = uri.toString();
                return true;
            }
        
            if ("tel".equals(scheme)) {
            	// The number is taken out of the tel URI and opened with ACTION_DIAL, which shows
            	// the dialer rather than placing the call.
            	Uri dialUri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);
                launchIntent(Intent.ACTION_DIAL, dialUri, R.string.dialer_not_available);
                return true;
            }
            
            // sms and smsto use launchIntentForScheme only while useIntentFallback is false; with
            // the fallback on, they fall through to the fallback branch.
            if (!useIntentFallback && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri fullUri = IntentFactory.buildUri(uri, 5432);
                launchIntentForScheme(fullUri, scheme);
                return true;
            }

            // Each remaining scheme builds its URI through IntentFactory.buildUri and shows its own
            // toast message when no app accepts it.
            if ( "mailto".equals(scheme)) {
                Uri fullUri = IntentFactory.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, fullUri, R.string.no_email_clients_configured);
                return true;
            }
            
            if ( "geo".equals(scheme)) {
                Uri fullUri = IntentFactory.buildUri(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, fullUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            
            if ( "market".equals(scheme)) {
                Uri fullUri = IntentFactory.buildUri(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, fullUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            
            if ( "vnd.youtube".equals(scheme)) {
                Uri fullUri = IntentFactory.buildUri(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, fullUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // With the fallback on, any other URL leaves the WebView. A blocked URI returns false
            // so the WebView loads it; any other URI is resolved and passed to
            // MarketUtils.openUrl.
            if (useIntentFallback) {
                Uri fullUri = null;
                String toolbar = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                		lastOverrideUrl = url;
                		return false;
                    }
                    fullUri = IntentFactory.toExternalUri(uri);
                    
                    toolbar = fullUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), toolbar);
                    }
                    catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastOverrideUrl = toolbar;
            
                    return true;
                }
                catch (Exception e) {
                	// A failure after the blocked check is still consumed. Depending on how far
                	// the steps got, the toast names the sanitized original, the resolved URI or
                	// the original, and lastOverrideUrl follows the same choice.
                	if (UriUtils.isWebUri(uri)) {
                		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))  ), Toast.LENGTH_SHORT).show();
                		lastOverrideUrl = url;
                	} 
                	else if (fullUri != null) {
                		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(fullUri)  ), Toast.LENGTH_SHORT).show();
                		lastOverrideUrl = toolbar;
                	} 
                	else {
                		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)  ), Toast.LENGTH_SHORT).show();
                		lastOverrideUrl = url;
                	}

                    return true;
                }
            }
            
    		// The WebView's own webkit asset URL always loads, and it is not recorded.
    		if ("file:///android_asset/webkit/".equals(url)) {
    			return false;
    		}

    		// A request for about:blank replays the last overridden URL: if its scheme is one of
    		// the hand-off schemes above, it goes through handleUrl again, otherwise it is loaded
    		// into the view. For example, after a market link was handed off, a following
    		// about:blank request opens that market link again instead of blanking the page.
    		if ("about:blank".equalsIgnoreCase(url)) {
    		    Uri orig =  Uri.parse(lastOverrideUrl);
    		    if (orig != null) {
    		        String s = orig.getScheme();
    		        boolean prev = ("mivorio".equals(s) 
    		                 || "tel".equals(s)
    		                 || "mailto".equals(s)
    		                 || "geo".equals(s)
    		                 || "market".equals(s)
    		                 || "vnd.youtube".equals(s)
    		                 || "sms".equals(s) 
    		                 || "smsto".equals(s));
    		        if (prev) {
    		            handleUrl(view, orig);
    		            return true;
    		        }
    		    }
                view.loadUrl(lastOverrideUrl);
                return true;
    		} 
            // Ordinary URLs are recorded and left for the WebView to load.
            lastOverrideUrl = url;
    		return false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView may have been destroyed by onRenderProcessGone; otherwise its history goes
        // into the same bundle that onCreate restores from.
        if (this.webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a result for request code 1 with a pending geolocation prompt is handled here;
        // anything else goes to the base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = true;
            // The answer is never remembered, so later visits prompt again.
            boolean never = false;
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0) {
                // Every result must be granted; for example, {GRANTED, DENIED} gives false, and so
                // does an empty array.
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else {
                granted = false;
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, granted, never);

            // Cleared so that a later result cannot answer the same prompt twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // region Activity Lifecycle Management
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves the screen only when there is nothing to
        // go back to.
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
        // The refresh item is kept so that page callbacks can switch its state later.
        refreshItem = menu.findItem(R.id.refresh);
        if (isPageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh)
        {
                return super.onOptionsItemSelected(item);
        }

        // Refresh prefers currentUrl, because after a load error the view shows about:blank and
        // reload would only reload that; reload is used only before any page has started.
        if (this.webView != null) {
            if (currentUrl != null) {
                this.webView.loadUrl(currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    @Override
    public void onPause()
    {
            super.onPause();
            // The WebView is paused by calling its method by name; cookie syncing stops and
            // isResumed is cleared, so no retry prompt appears while the activity is paused.
            this.invokeWebViewMethod("onPause");

            CookieSyncManager.getInstance().stopSync();
            isResumed = false;
    }

    @Override
    public void onDestroy()
    {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            super.onDestroy();
    }

    @Override
    public void onResume()	
    {
            super.onResume();

            // Mirror of onPause: resumes the WebView, restarts cookie syncing and allows retry
            // prompts again.
            this.invokeWebViewMethod("onResume");

            CookieSyncManager.getInstance().startSync();
            isResumed = true;
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }
    //endregion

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

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    // Calls a public no-argument WebView method by name; reflection failures are ignored
    private void invokeWebViewMethod(String name) {
        // Does nothing once onRenderProcessGone has destroyed and cleared the view.
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException nsme) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

}
