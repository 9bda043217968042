/*
 * Shows one web page in a WebView, taking it from an intent extra naming an asset page, from saved
 * state, or from a string resource. The inner WebViewClient records the current page URL and the
 * last routed URL. It sends special schemes such as phone, sms, mail, maps and store links to
 * other apps through intents, and offers a retry dialog when the main page fails to load. The
 * inner WebChromeClient answers geolocation prompts, parking the callback and origin in fields
 * until onRequestPermissionsResult resolves them. Lifecycle methods pause and resume the WebView
 * and cookie sync and keep the resumed flag that gates the dialog.
 */
package com.mivorio.dev706301.app838127;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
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

public class Custompage703159 extends MivorioActivity {   
	/**
	 * Set to null once the renderer process is gone, so code outside onCreate checks it for null
	 * before use.
	 */
	WebView webView;
	/**
	 * -1 means no theme resolved yet; onCreate resolves it only in that case.
	 */
	int themeId = -1;
    /**
     * Last URL whose load started, never about:blank; retry, refresh and showRetryDialog's
     * main-page check all read it.
     */
    private String pageUrl;
    /**
     * True between onResume and onPause; the retry dialog is shown only while it is true.
     */
    private boolean resumed;
	private int lastIndex = -1;
	/**
	 * When true, sms links skip their own branch and every other non-web link goes through
	 * routeUrl's external branch; false keeps the per-scheme handling.
	 */
	private boolean openExternallyFirst = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu created in the middle of a
	 * load can start the refresh animation.
	 */
	private boolean pageLoading = false;
    MenuItem refreshItem;
	/**
	 * While false, page geolocation prompts are denied at once and the WebView geolocation setting
	 * is left off.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives all four zoom and viewport settings in onCreate together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Held while a permission request or rationale dialog is open, and cleared in
	 * onRequestPermissionsResult once the request is answered.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	final class UrlLoadingClient extends WebViewClient {

		/**
		 * Last URL routed, handed to another app or allowed to load; routeUrl goes back to it when
		 * about:blank is requested.
		 */
		String lastLoadedUrl = "";

		/**
		 * Reacts only to failures of the main page, because it compares the failing URL with
		 * pageUrl; errors on subresources are ignored.
		 */
		private void showRetryDialog(final WebView view, String failingUrl) {
			if (pageUrl == null || !pageUrl.equals(failingUrl)) return;
			// Replaces the WebView error page with a blank one; onPageStarted does not copy
			// about:blank into pageUrl, so Retry still reloads the failed URL.
			view.loadUrl("about:blank");
			// The dialog is skipped when the activity is paused or finishing, since there is no
			// visible window to attach it to.
			if (!resumed || isFinishing())
				return;
			final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703159.this);
			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					if (pageUrl != null)
						view.loadUrl(pageUrl);
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		
		/**
		 * Returning true tells the platform the crash was handled; the destroyed view is nulled so
		 * later null checks skip it.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Ignore, renderer process crashed.
			// This avoids the whole app to crash when WebView crashes.
			if (Custompage703159.this.webView != null) {
				ViewGroup parent = (ViewGroup) Custompage703159.this.webView.getParent();
				if (parent != null) parent.removeView(Custompage703159.this.webView);
				Custompage703159.this.webView.destroy();
				Custompage703159.this.webView = null;
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Keeps pageUrl on the real page while about:blank replaces it after an error.
			if (!url.equals("about:blank")) {
				pageUrl = url;
			}
			pageLoading = true;
			startRefreshAnimation();
		}
		
		@Override
		public void onPageFinished(WebView view, String url)
	    {
			// Runs on every finished load, success or error, so the refresh animation always
			// stops.
			pageLoading = false;
	    	if (Custompage703159.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage703159.this.refreshItem);
            }
            // Flushes cookies to storage after each page.
            CookieSyncManager.getInstance().sync();
            if(url.equals("about:blank"))
            {
            	// Clears history once the blank error page has loaded, so Back cannot return to
            	// it.
            	view.clearHistory();
            }
	    }

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
			showRetryDialog(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			showRetryDialog(view, request.getUrl().toString());
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        	
        }
		
		/**
		 * Returning true cancels the load, so null or empty URLs are dropped but still recorded.
		 */
		@SuppressWarnings("deprecation")
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null || url.equals("")) {
				lastLoadedUrl = url;
				return true;
			}
			return routeUrl(view, Uri.parse(url));
		}

		/* This runs on API Level 24 (Android N) and above */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return routeUrl(view, request.getUrl());
		}

		/**
		 * Records the URI before launching. Any exception from startActivity, such as having no
		 * handler, shows the toast unless the id is 0, and the method returns false. routeUrl
		 * ignores that result and returns true in every case.
		 */
		private boolean startActivityForUrl(String intentType, Uri uri, int failMessageResourceId) {
			lastLoadedUrl = uri.toString();			
            try {
				Intent launchIntent = new Intent(intentType, uri);						
                startActivity(launchIntent);
            } catch (Exception ex) {
				if (failMessageResourceId != 0)
					Toast.makeText(getApplicationContext(), failMessageResourceId, Toast.LENGTH_SHORT).show();
                return false;
            }
			return true;
		}


		/**
		 * Like startActivityForUrl, but MarketUtils builds the intent from the scheme, and failure
		 * always shows the same toast.
		 */
		private boolean startMatchedActivity(Uri uri, String scheme)
		{
			lastLoadedUrl = uri.toString();			
            try {
				Intent launchIntent = MarketUtils.createIntent(uri, scheme);
                startActivity(launchIntent);
            } catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
			return true;
		}

		/**
		 * The result is shouldOverrideUrlLoading's: true keeps the URL out of the WebView. Branch
		 * order matters: market URIs first, then scheme handlers, then the external branch, the
		 * asset page, about:blank, and finally a normal in-WebView load.
		 */
		@SuppressWarnings("deprecation")
		private boolean routeUrl (WebView view, Uri uri)
		{
			String uriScheme = uri.getScheme();
            String scheme = uriScheme;
            String url = uri.toString();
			
			// Market URIs are always consumed, whether or not an app opened them.
			if (UriUtils.isAppUri(uri))
			{
				boolean success = MarketUtils.openUri(Custompage703159.this, uri);
				if (!success)
				{
					Toast.makeText(getApplicationContext(), Custompage703159.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				
				lastLoadedUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(uriScheme)) {
				// call the dialer
				final Uri phoneUri = UriUtils.getPhoneNumber(uri);
				// ACTION_DIAL fills in the dialer without placing the call.
				startActivityForUrl(Intent.ACTION_DIAL, IntentFactory.buildUri(phoneUri, 5432), R.string.dialer_not_available);
				return true;
			} 
			else if (!openExternallyFirst && ("sms".equals(uriScheme) || "smsto".equals(uriScheme))) {
				// open messaging app
				startMatchedActivity(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
			}
			else if ("mailto".equals(uriScheme)) {
				// call up some email client
				startActivityForUrl(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
			} 
			else if ("geo".equals(uriScheme)) {
				// open Android map
				startActivityForUrl(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
			}
			else if ("market".equals(uriScheme)) {
				// open Android Market
				startActivityForUrl(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
			}
			else if ("vnd.youtube".equals(uriScheme)) {
				// open Android YouTube App
				startActivityForUrl(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
			}
			// open remaining non-web links externally
			else if (openExternallyFirst)
			{
				Uri updatedUri = null;
				try
				{
					if (UriUtils.isWebUri(uri)) {
						lastLoadedUrl = url;
						return false;
					}
					updatedUri = IntentFactory.toExternalUri(uri);
					url = updatedUri.toString();
					
					try
					{
						MarketUtils.openUrl(view.getContext(), url);
					} 
					catch (ActivityNotFoundException anfe) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					
					lastLoadedUrl = url;
					return true;
				}
				catch (Exception exc)
				{
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), Custompage703159.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = uri.toString();
					}
					else if (updatedUri != null) {							
						Toast.makeText(getApplicationContext(), Custompage703159.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(updatedUri)), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = url;
					}
					else {
						Toast.makeText(getApplicationContext(), Custompage703159.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = url;
					}
					
					return true;
				}
			}		
			
			// let webkit asset pages load in the WebView
			else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				// about:blank is loaded after a failed load; go back to the last url instead.
				Uri lastUri = Uri.parse(lastLoadedUrl);
				boolean isMivorioTag = false;
	            if (lastUri != null) {
					String lastUrlScheme = lastUri.getScheme();
					isMivorioTag = "mivorio".equals(lastUrlScheme) 
							|| "tel".equals(lastUrlScheme) 
							|| "mailto".equals(lastUrlScheme) 
							|| "geo".equals(lastUrlScheme)
							|| "market".equals(lastUrlScheme)
							|| "vnd.youtube".equals(lastUrlScheme)
							|| "sms".equals(lastUrlScheme) 
							|| "smsto".equals(lastUrlScheme); 
				}
				if (isMivorioTag)
					routeUrl(view, lastUri);
				else
					view.loadUrl(lastLoadedUrl);
				return true;
			}
			
			// Default path for ordinary pages: record the URL and let the WebView load it.
			lastLoadedUrl = url;
			return false;
		}
	}
	
	final class ChromeClient extends WebChromeClient {
        @Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated need; an estimate of 5 MB gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2); 
        }
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// The final false keeps the denial from being remembered, so the next prompt asks
			// again.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
			} else {
				// Both fine and coarse location must be granted; if either is missing, the
				// callback is stashed and permission is requested.
				if (ContextCompat.checkSelfPermission(Custompage703159.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(Custompage703159.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// When the platform asks for a rationale, a dialog explains first. Positive
					// sends the request with code 1, matching onRequestPermissionsResult, while
					// negative or cancel denies the page.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703159.this, Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat.shouldShowRequestPermissionRationale(Custompage703159.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener requestListener = new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case Dialog.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage703159.this, locationPermissions, 1);
									break;

								case Dialog.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);	
									break;

								}
							}
						};
						
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						
						new android.support.v7.app.AlertDialog.Builder(Custompage703159.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, requestListener)
							.setNegativeButton(android.R.string.cancel, requestListener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
					} else {
						ActivityCompat.requestPermissions(Custompage703159.this, locationPermissions, 1);
					}
				} else {
					// Grants access without remembering it, so each prompt is checked against
					// current permissions.
					callback.invoke(origin, true, false);
				}
			}
		}
    }
	
	@Override
	protected boolean getHandleCustomWindowColor(){
		return false;
	}
		
	@Override
	protected boolean isDetailActivity(){
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled(){
		return true;
	}
		
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage703159_activity_title);
	}

	/**
	 * Requested together under code 1; onRequestPermissionsResult needs every entry granted.
	 */
	static private String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION } ;
	/**
	 * Static, so one helper serves all instances.
	 */
	static private MivorioActivity.ThemeHelper themeHelper = new ThemeHelper();
	@Override
	protected boolean isParentReachable() {
		return themeHelper.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Custompage703159_activity_title);
		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
		// onResume.
		CookieSyncManager.createInstance(this);
		webView = (WebView) this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());	
		if (this.geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlLoadingClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Puts WebView databases in the app's private data folder.
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// From API 21 the WebView blocks mixed content and third-party cookies by default; these
		// lines allow both.
		if (Build.VERSION.SDK_INT >= 21) 
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7)
		{
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Built-in zoom follows zoomEnabled, but the on-screen buttons stay hidden, so only pinch
		// zoom is offered.
		webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(this.zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		webView.getSettings().setUseWideViewPort(this.zoomEnabled);		  
		// Hands a download URL and its MIME type to a viewing app; if none exists,
		// MarketUtils.openUrl is tried.
		webView.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
	            try {
	            	Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), mimetype);
                    startActivity(i);
	            } catch (ActivityNotFoundException ex) {
	            	MarketUtils.openUrl(webView.getContext(), url);
	            }
            }
        });	
		String pageName = "";
		Intent intent = getIntent();
		if (intent != null) {
			pageName = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
		}
		if (pageName != null && !pageName.equals("")) {
			String pageUrl = "file:///android_asset/Custompage703159" + pageName;
			webView.loadUrl(pageUrl);
		}
		else if (savedInstanceState != null) {
			// restore the WebView state saved in onSaveInstanceState
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Custompage703159_webview_content));
		} 
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			webView.saveState(outState);
		}
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
		// Code 1 is the geolocation request. Empty results mean the request was cancelled, and one
		// denial fails it: [GRANTED, DENIED] passes false to the page.
		switch (requestCode) {
		case 1:
			if (pendingGeoCallback != null && pendingGeoOrigin != null) {
				boolean success = true;
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0) {
					for(int r : grantResults) {
						if (r != PackageManager.PERMISSION_GRANTED) {
							success = false;
							break;
						}
					}                        
				} else {
					success = false;
				}		
				
				pendingGeoCallback.invoke(pendingGeoOrigin, success, false);	
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
				break;
			}
			// no pending geolocation request: let the base class handle it
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
        
    }
    
	protected final void startRefreshAnimation () {
		// Does nothing until onCreateOptionsMenu has captured the refresh item.
		final MenuItem refreshItem = this.refreshItem; 
		if (refreshItem != null) { 
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		} 
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Back walks the WebView history first and leaves the activity only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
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
        // The menu may be created after a load has started, so the animation is restarted if
        // pageLoading is already set.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case R.id.refresh:
        	// Loading pageUrl instead of reloading means refresh after an error reopens the failed
        	// page rather than the blank one.
        	if(this.webView != null) {
        		if(pageUrl != null)
        		{
        			this.webView.loadUrl(pageUrl);
        		}
        		else
        		{
        			this.webView.reload();  // refresh the webpage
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
		// Runs after super; stopping cookie sync and clearing resumed keeps retry dialogs from
		// opening while paused.
		callWebViewMethod("onPause");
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
		// Sets resumed last, once the WebView and cookie sync are running again.
		callWebViewMethod("onResume");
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
		// Loads the content ad again when the base class signals a delayed ad load.
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
	
	// Calls a no-argument WebView method by reflection, ignoring failures.
	private void callWebViewMethod(String name){
		if(webView == null) return;
		try {
	        // getMethod finds only public methods; any lookup or invocation failure is silently
	        // skipped.
	        Method method = WebView.class.getMethod(name);
	        method.invoke(webView);
	    } catch (NoSuchMethodException e) {

	    } catch (IllegalAccessException e) {

	    } catch (InvocationTargetException e) {

	    }
	}
}
