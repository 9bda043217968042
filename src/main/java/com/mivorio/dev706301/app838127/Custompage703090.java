/*
 * Shows one page in a WebView with a toolbar, a refresh menu item and a content ad, and sends
 * links that need other apps out through intents. onCreate sets up the WebView and installs
 * WebPageClient and WebChromeHandler, then loads the first page from a navigation extra, saved
 * state or a string resource. WebPageClient routes each link: phone, mail, map, market, sms, video
 * and app links go out as intents, and ordinary web links load in place. Shared fields link the
 * parts: currentUrl for retry and refresh, loading and refreshItem for the refresh indicator, and
 * geoCallback with geoOrigin for a location prompt waiting on onRequestPermissionsResult.
 * Lifecycle methods pause and resume the WebView and cookie sync, and resumed decides whether the
 * offline dialog may appear.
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

public class Custompage703090 extends MivorioActivity
{
    /**
     * One static helper is shared by every instance, and this class uses it only for the parent
     * check with the "material" style.
     */
    private static MivorioActivity.ThemeHelper helper = new MivorioActivity.ThemeHelper();
    
	@Override
	protected boolean isToolbarEnabled()
	{
    	return true;
	}
    
	@Override
	protected boolean isParentReachable()
	{
		return helper.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		// Parent class names come from the activity_000_classes array resource, not from code.
		String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		return classNames;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage703090_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

    /**
     * Assigned in onCreate and set to null by onRenderProcessGone, which is why state saving,
     * refresh and the reflective pause and resume check it for null.
     */
    WebView webView;
    int pendingCode = -1;
    private int loadState = -1;
    /**
     * Holds the last URL whose load started, other than about:blank, so Retry and refresh still
     * reach the page that failed after the view is blanked.
     */
    private String currentUrl;
    
    /**
     * When true, sms links skip their own branch, and every non-web link is expanded and handed to
     * MarketUtils.openUrl instead of the WebView.
     */
    private boolean externalHandling = false;
    /**
     * True from onPageStarted to onPageFinished, so a menu built mid-load can still start the
     * refresh indicator.
     */
    private boolean loading = false;
    /**
     * True only between onResume and onPause, so the connection dialog is never built for an
     * activity in the background.
     */
    private boolean resumed;
    
    /**
     * Drives both the WebView setting in onCreate and whether location prompts are answered or
     * refused at once.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Keep a location prompt open while a runtime permission request or rationale dialog is
     * pending, and are cleared once answered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Fine and coarse location are always requested together with request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Custompage703090_activity_title);

        // The CookieSyncManager instance must exist before getInstance is called in
        // onPageFinished, onPause and onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are attached before any load, so the first page already goes through
        // routing and error handling.
        webView.setWebChromeClient(new WebChromeHandler());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are kept in the app's own databases folder, with the path built from the
        // package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies are set only on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // One flag drives all five zoom settings; the on-screen zoom buttons stay hidden, so only
        // pinch zoom is offered.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are handed to any app that views the URL with its MIME type; if none exists,
        // MarketUtils.openUrl gets the bare URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try
                {
                    startActivity(i);
                }
                catch (android.content.ActivityNotFoundException anf)
                {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        // Starts empty, but getStringExtra may return null, so the check below tests both.
        String start = "";
        Intent intent = getIntent();
        if (intent != null)
        {
            start = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }
        if (start != null && !start.equals(""))
        {
            String local = "file:///android_asset/Custompage703090" + start;
            webView.loadUrl(local);
        }
        else if (savedInstanceState != null)
        {
            // Restoring only when no extra was given lets a recreated activity keep its page and
            // back history.
            webView.restoreState(savedInstanceState);
        }
        else
        {
            webView.loadUrl(getString(R.string.Custompage703090_webview_content));
        }

        // The content ad goes into contentAdLayout; onDelayedAdLoad repeats this call later.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After the render process is lost the field is null, and no WebView state is saved.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    final class WebPageClient extends WebViewClient
    {
        /**
         * Last URL that routeUrl handled or handed off; an about:blank navigation replays it.
         * Starts as an empty string.
         */
        String lastUrl = "";

        /**
         * Destroys and drops the shared WebView after its renderer dies; returning true tells the
         * system the crash was handled, so the app process is not killed.
         */
        @Override
        public boolean onRenderProcessGone(final WebView view, RenderProcessGoneDetail detail)
        {
            // Forcefully destroy the WebView itself
            if (webView != null)
            {
                // Force the system to destroy the webview for this instance
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }

            return true;
        }

        private void handleLoadError(final WebView view, String url)
        {
            // Only a failure of the current page counts; the resource-level error callback also
            // reports failed images and scripts, and those URLs do not match currentUrl.
            if (currentUrl != null && currentUrl.equals(url))
            {
                // Blanking hides the error page; onPageStarted skips about:blank, so currentUrl
                // still holds the failed URL for Retry.
                view.loadUrl("about:blank");
                if (resumed && !isFinishing())
                {
                    android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Custompage703090.this);
                    alert.setTitle("No Internet connection");
                    alert.setMessage("Please check your connection and try again.");
                    alert.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            d.dismiss();
                        }
                    });
                    alert.create().show();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Skipping about:blank keeps currentUrl pointing at the real page after
            // handleLoadError blanks the view.
            if (!url.equals("about:blank"))
            {
                currentUrl = url;
            }
            loading = true;
            // The loading flag is set first, so a menu inflated later still starts the indicator.
            startRefreshing();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            loading = false;
            if (refreshItem != null)
            {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are written to storage after every finished page.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank"))
            {
                // Once the blank error page finishes, the whole back list is wiped, so Back cannot
                // step onto the blank page or the failed load.
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Both error callbacks reduce to the failing URL and share one handler.
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            int errorCode = error.getErrorCode();
            Uri requestUri = request.getUrl();
            String failingUrl = requestUri.toString();
            handleLoadError(view, failingUrl);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	// A null or empty URL is cancelled by returning true and recorded as lastUrl.
        	if (url == null || url.equals(""))
            {
            	lastUrl = url;
            	return true;
            }
        	// A true result from routeUrl stops the WebView from loading the URL itself.
        	return routeUrl(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
        	Uri uri = request.getUrl();
        	return routeUrl(view, uri);
        }

        /**
         * Records lastUrl before trying, so a replay through about:blank repeats even a failed
         * launch. Any exception gives a toast when the resource id is nonzero, and false.
         */
        private boolean startExternalIntent(String action, Uri uri, int errorStringResId)
        {
        	lastUrl = uri.toString();
        	try
        	{
        		Intent intent = new Intent(action, uri);
        		startActivity(intent);
        		return true;
        	}
        	catch (Exception ex)
        	{
        		if (errorStringResId != 0)
        		{
        			Toast.makeText(getApplicationContext(), errorStringResId, Toast.LENGTH_SHORT).show();                                
        		}
        		return false;
        	}
        }

        /**
         * Builds the intent with MarketUtils.createIntent from the URI and its scheme; any failure
         * gives the generic no-app toast and false.
         */
        private boolean openWithApp(Uri uri, String scheme)
        {
            lastUrl = uri.toString();
        	try
        	{
        		Intent intent = MarketUtils.createIntent(uri, scheme);
        		startActivity(intent);
        		return true;
        	}
        	catch (Exception ex)
        	{
        		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();                                
        		return false;
        	}
        }

        /**
         * Checks in a fixed order: app links, the fixed external schemes, the externalHandling
         * branch, the asset webkit URL, about:blank, then a normal load. True means the WebView
         * must not load the URL.
         */
        private boolean routeUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isAppUri(uri))
            {
                // A failed app link launch gives a toast naming the label from UriUtils.toDisplayString,
                // and the load is still cancelled.
                if (!MarketUtils.openUri(Custompage703090.this, uri))
                {
                    String appName = UriUtils.toDisplayString(uri);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, appName), Toast.LENGTH_SHORT).show();                                
                }
                lastUrl = uri.toString();
                return true;
            }
            
            if ("tel".equals(scheme))
            {
                // Launch the dialer activity
                Uri phoneNumber = UriUtils.getPhoneNumber(uri);
                // The number is taken from the URI and rebuilt for ACTION_DIAL, which opens the
                // dialer without placing a call; the launch result is ignored, so the WebView
                // never loads tel links.
                startExternalIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(phoneNumber, 5432), R.string.dialer_not_available);
                return true;
            }
            // With externalHandling on, sms links skip this branch and reach the generic external
            // branch below.
            if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                openWithApp(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme))
            {
                startExternalIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme))
            {
                startExternalIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme))
            {
                startExternalIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme))
            {
                startExternalIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            if (externalHandling)
            {
                // Here we should determine whether an external app exists to handle uri
                Uri fullUri = null;
                String fullUrl = null;
                try
                {
                    // Web links still load in the WebView even when external handling is on.
                    if (UriUtils.isWebUri(uri))
                    {
                        lastUrl = url;
                        return false;
                    }
                    // Any other URI is expanded first, and the expanded form is what gets opened
                    // and recorded.
                    fullUri = IntentFactory.toExternalUri(uri);
                    fullUrl = fullUri.toString();
                    try
                    {
                        MarketUtils.openUrl(view.getContext(), fullUrl);
                    }
                    catch (android.content.ActivityNotFoundException anf)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fullUrl;
                    return true;
                }
                catch (Exception ex)
                {
                    // The toast names the best known label: the original web link's formatted
                    // label, else the expanded URI if expansion got that far, else the original
                    // URI.
                    if (UriUtils.isWebUri(uri))
                    {
                        String appName = UriUtils.formatForDisplay(UriUtils.toDisplayString(uri));
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, appName), Toast.LENGTH_SHORT).show();                                
                        lastUrl = url;
                    }
                    else if (fullUri != null)
                    {
                        String appName = UriUtils.toDisplayString(fullUri);
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, appName), Toast.LENGTH_SHORT).show();                                
                        lastUrl = fullUrl;
                    }
                    else
                    {
                        String appName = UriUtils.toDisplayString(uri);
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, appName), Toast.LENGTH_SHORT).show();                                
                        lastUrl = url;
                    }
                    return true;
                }
            }
            // This asset URL always loads inside the WebView.
            if ("file:///android_asset/webkit/".equals(url))
            {
            	return false;
            }
            // A navigation to about:blank repeats the last routed link; for example, after tapping
            // mailto:a@b the mail app is launched again instead of showing a blank page.
            if ("about:blank".equalsIgnoreCase(url))
            {
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null)
                {
                    scheme = lastUri.getScheme();
                    // Only these schemes are routed again; any other lastUrl is simply loaded in
                    // the view.
                    if ("mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) ||
                            "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
                            "sms".equals(scheme) || "smsto".equals(scheme))
                    {
                        routeUrl(view, lastUri);
                        return true;
                    }
                }
                view.loadUrl(lastUrl);
                return true;
            }
            // Default case: remember the URL and let the WebView load it.
            lastUrl = url;
            return false;
        }
    }

    final class WebChromeHandler extends WebChromeClient
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // The quota is always raised to twice the estimated size; an estimate of 5 MB gives 10
            // MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            if (geolocationEnabled)
            {
                // With both permissions held, the origin is granted at once, and retain is false,
                // so WebView asks again on a later prompt.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703090.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703090.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    callback.invoke(origin, true, false);
                }
                else
                {
                    // The prompt is saved so the rationale dialog or the permission result can
                    // answer it later.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // A rationale dialog appears if either permission needs one; its positive
                    // button requests the permissions, and its negative button or a cancel denies
                    // the origin.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703090.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Custompage703090.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Custompage703090.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override public void onCancel(DialogInterface dialog) {
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage703090.this).setMessage(message).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).setOnCancelListener(cancelListener).create().show();
                    }
                    else
                    {
                        ActivityCompat.requestPermissions(Custompage703090.this, locationPermissions, 1);
                    }
                }
            }
            else
            {
                // With geolocation off, every origin is denied without asking the user.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Null until onCreateOptionsMenu runs, so the page callbacks and startRefreshing check it
     * first.
     */
    MenuItem refreshItem;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Answer to the location permission request made from the geolocation prompt
        if (requestCode == 1 && geoCallback != null && geoOrigin != null)
        {
            // An empty result array, from an interrupted request, counts as denied; otherwise one
            // denial is enough, so [GRANTED, DENIED] gives false.
            boolean granted = true;
            if (grantResults.length > 0)
            {
                for (int g : grantResults)
                {
                    if (g != PackageManager.PERMISSION_GRANTED)
                    {
                        granted = false;
                        break;
                    }
                }
            }
            else
            {
                granted = false;
            }

            geoCallback.invoke(geoOrigin, granted, false);
            // Clearing the pair makes sure a stored prompt is answered only once.
            geoCallback = null;
            geoOrigin = null;

        }
        else
        {
    		// Other request codes, or results with no stored prompt, go to the superclass.
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu calls it again if a load is still
     * running.
     */
    protected final void startRefreshing()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back walks the WebView history first and leaves the activity only when there is nothing
        // to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The menu may be built after a load began, so the loading flag is checked to show the
        // indicator.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading)
        {
            startRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.refresh:
                if (webView != null)
                {
                    // Loading currentUrl rather than calling reload means a refresh after an error
                    // retries the failed page instead of reloading about:blank.
                    if (currentUrl != null)
                    {
                        webView.loadUrl(currentUrl);
                    }
                    else
                    {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The WebView is paused through reflection and cookie sync is stopped, after which resumed
        // turns false to block the offline dialog.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy()
    {
        if (webView != null)
        {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Mirrors onPause: the WebView and cookie sync restart, and resumed allows the offline
        // dialog again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    @Override
    public void onDelayedAdLoad()
    {
    	super.onDelayedAdLoad();
        // Loads the content ad again into the same layout once the delayed load fires.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    // Calls a no-argument WebView method by name, ignoring it when unavailable
    private void invokeWebViewMethod(String name)
    {
        // getMethod finds only public methods; the webView null check covers the time after render
        // process loss.
        Class webViewclass = WebView.class;
        Method method;
        try
        {
            if (webView != null)
            {
                method = webViewclass.getMethod(name); 
                method.invoke(webView); 
            }
        }
        catch (NoSuchMethodException e) { }
        catch (IllegalAccessException e) { } 
        catch (InvocationTargetException e) { }
    }
}
