/*
 * Shows one page in a WebView inside a toolbar activity. onCreate configures the view and picks
 * what to load: a bundled asset from an intent extra, saved state, or a URL from a string
 * resource. CustomWebViewClient records the main page in pageUrl and sends every navigation
 * through handleUrlScheme, which either lets the WebView load it or hands it to another app by
 * intent. CustomWebChromeClient answers storage-quota and geolocation prompts. A geolocation
 * prompt that needs a runtime permission is parked in pendingGeoCallback and pendingGeoOrigin
 * until onRequestPermissionsResult answers it, while the resumed flag decides whether the offline
 * dialog may appear.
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

public class Custompage703164 extends MivorioActivity {
	/**
	 * Shared by every instance and read only by isParentReachable.
	 */
	private static ThemeHelper reachabilityChecker = new ThemeHelper();
	/**
	 * Both permissions are requested together with request code 1, and onRequestPermissionsResult
	 * counts the request as granted only if every returned entry is granted.
	 */
	private static String[] locationPermissions = new String[] {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.ACCESS_COARSE_LOCATION
	};
	
	/**
	 * Set in onCreateOptionsMenu and null until the menu is built, so every use checks for null
	 * first.
	 */
	MenuItem refreshItem;
	WebView webView;
	/**
	 * -1 means not yet assigned, and onCreate fills it from ThemeResolver.resolve only in that
	 * case.
	 */
	int sessionId = -1;
	/**
	 * Last non-blank URL whose load started, used by the refresh item, by the Retry button and to
	 * tell whether a failing URL is the main page.
	 */
	private String pageUrl;
	/**
	 * True between onResume and onPause, and the connection error dialog is built only while it is
	 * true.
	 */
	private boolean resumed;
	private int pendingId = -1;
	/**
	 * When false, sms and smsto links go through launchUriIntent. When true, every non-web URI
	 * that matches no fixed scheme is converted with IntentFactory.toExternalUri and opened outside.
	 */
	private boolean customSchemeHandling = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so a menu built during a load can apply
	 * the refresh state at once.
	 */
	private boolean loading = false;
	/**
	 * Read in onCreate to switch on WebView geolocation and in the chrome client, where false
	 * makes every prompt be denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and wide viewport together, while
	 * the on-screen zoom buttons stay hidden either way.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Held while a permission request or rationale dialog is open, and cleared only by
	 * onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
    protected boolean isParentReachable(){
    	return reachabilityChecker.isReachable(this, "material");
    }
	
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}
	
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage703164_activity_title);
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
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
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if ( sessionId == -1 )
			sessionId = ThemeResolver.resolve(this);
		
		setToolbarTitle(R.string.Custompage703164_activity_title);
		
		// Created before any page loads, because onPageFinished, onPause and onResume all call
		// CookieSyncManager.getInstance.
		CookieSyncManager.createInstance(this);
		webView = (WebView)findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new CustomWebChromeClient());
		
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		
		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, so package a.b gives /data/data/a.b/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		
		// Mixed content mode and third-party cookies exist only from API 21, hence the guard.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// The WebView does not save downloads. The URL goes to any app that can view its MIME
		// type, and if none exists it goes to MarketUtils.openUrl.
		webView.setDownloadListener(new DownloadListener() {
			public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setDataAndType(Uri.parse(url), mimetype);
		        try {
		        	startActivity(i); 
		        }
		        catch (ActivityNotFoundException e)
		        {
		        	MarketUtils.openUrl(webView.getContext(), url);
		        }
			}
		});
		
		
		// Order of choice: a non-empty navigation page extra first, then saved state, then the
		// default URL resource.
		String navigationPage = "";
		
		Intent extras = getIntent();
		if (extras != null)
		{
			// getStringExtra returns null when the extra is absent, which the null check below
			// covers.
			navigationPage = extras.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
		}
		
		if (navigationPage != null && navigationPage.equals("") == false) {
			String fullScreenLocalUrl = "file:///android_asset/Custompage703164" + navigationPage;
			webView.loadUrl(fullScreenLocalUrl);
		}
		else if (savedInstanceState != null) {
			// Brings back the history that onSaveInstanceState stored, instead of loading from
			// scratch.
			webView.restoreState(savedInstanceState);	
		}
		else {
			String url = getString(R.string.Custompage703164_webview_content);
			webView.loadUrl(url);
		}
		
		// The same layout is filled again in onDelayedAdLoad.
		LinearLayout theLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.load(this, theLayout, AdConfig.AdPlacement.CONTENT);
	}
	
	final class CustomWebViewClient extends WebViewClient {
		/**
		 * Last URL that handleUrlScheme let through or sent elsewhere; a later about:blank
		 * navigation replays it.
		 */
		String lastUrl = "";
		
		@Override
		public void onLoadResource (WebView view, String url) {
			
		}
		
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroys and drops the view once its renderer is gone, and returning true reports
			// the crash as handled. Methods that guard on a null webView then do nothing.
			if (webView != null)
			{
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) parent.removeView(webView);
				webView.destroy();
				webView = null;
			}
			return true;
		}
		
		private void showConnectionErrorDialog(final WebView view, String failingUrl)
		{
			// Only a failure of the main page blanks the view and offers the dialog; failing
			// subresources with other URLs are ignored.
			if (pageUrl != null && pageUrl.equals(failingUrl)) {
				// Blanking replaces the WebView's own error page, and onPageFinished clears
				// history once about:blank finishes.
				view.loadUrl("about:blank");
				// Skipped while paused or finishing, in which case the page simply stays blank.
				if (resumed && !isFinishing()) {
					
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703164.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	// Retry loads pageUrl as it stands at click time.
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
			}
		}
		
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// about:blank comes from the error path and must not replace pageUrl, or Retry and
			// refresh would reload the blank page.
			if ( url.equals("about:blank") == false )
			{
				pageUrl = url;
            }
			
			loading = true;
			updateRefreshItem();
		}
		
		public final void onPageFinished(WebView view, String url) {
			loading = false;
			
			if (refreshItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			
			CookieSyncManager.getInstance().sync();
			
			// With history cleared, canGoBack is false, so Back leaves the activity instead of
			// stepping through the blank page.
			if (url.equals("about:blank"))
				view.clearHistory();
		}
		
		/**
		 * Both error overloads funnel into showConnectionErrorDialog, which filters by URL.
		 */
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {	
			showConnectionErrorDialog(view, failingUrl);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@SuppressWarnings("deprecation")
		@Override
		public final void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			
			showConnectionErrorDialog(view, request.getUrl().toString());
		}
		
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
        }
		
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is swallowed: returning true cancels the load.
            if (url == null || url.equals("")) {
				lastUrl = url;
                return true;
            }
            
            // true means the navigation was handled here and cancelled, and false lets the WebView
            // load it.
            return handleUrlScheme(view, Uri.parse(url));
        }
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
	    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlScheme(view, request.getUrl());
	    }
		
		/**
		 * Records the URL for about:blank replay, then returns true if the activity started. Any
		 * exception shows the errorId toast when errorId is non-zero and returns false.
		 */
		private boolean launchExternalIntent(String action, Uri url, int errorId) {
			lastUrl = url.toString();
			Intent intent;
			try {
				intent = new Intent(action, url);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				// The dialer/market/mail client isn't installed, just drop the request
				if ( errorId != 0 )
					Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Works like launchExternalIntent, but MarketUtils.createIntent builds the intent, and on
		 * failure the generic no-app toast always appears.
		 */
		private boolean launchUriIntent(Uri url, String scheme) {
			lastUrl = url.toString();
			Intent intent;
			try {
				intent = MarketUtils.createIntent(url, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}			
		}
		
		private boolean handleUrlScheme(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			
			// The link is consumed whether or not the launch worked.
			if (UriUtils.isAppUri(uri)) {
				if (MarketUtils.openUri(Custompage703164.this, uri) == false)
				{
					Toast.makeText(getApplicationContext(), 
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
            	return true;
            }
			
            if ("tel".equals(scheme)) {
            	// Only tel is passed through UriUtils.getPhoneNumber first, and ACTION_DIAL opens the
            	// dialer without placing a call.
            	launchExternalIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
            	return true;
           	}
            else if (customSchemeHandling == false && ("sms".equals(scheme) || "smsto".equals(scheme))) {
            	launchUriIntent(IntentFactory.buildUri(uri, 5432), scheme);
            	return true;
            }
            else if ("mailto".equals(scheme)) {
            	launchExternalIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
            	return true;
           	}
            else if ("geo".equals(scheme)) {
            	launchExternalIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
            	return true;
            }
            else if ("market".equals(scheme)) {
            	launchExternalIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
            	return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
            	launchExternalIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
            	return true;
            }
            
            if (customSchemeHandling)
    		{
            	Uri intentUri = null;
            	String intentUrl = null;
            	
            	try {
            		// Web URIs stay in the WebView even in this mode.
            		if (UriUtils.isWebUri(uri)) {
    					lastUrl = url;
    					return false;
    				}
            		
    				// A failure here, other than ActivityNotFoundException from openUrl, lands in
    				// the outer catch, which reports whichever URI was reached.
    				intentUri = IntentFactory.toExternalUri(uri);
    				intentUrl = intentUri.toString();
    				try {
    					MarketUtils.openUrl(view.getContext(), intentUrl);
    				}
    				catch (ActivityNotFoundException e) {
    					Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
    				}
    				
    				lastUrl = intentUrl;
    				return true;
            	}
				catch (Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
					else if (intentUri != null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
						lastUrl = intentUrl;
					}
					else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = url;
					}
				}
				// The navigation is consumed even on failure, so the WebView never loads the
				// scheme itself.
				return true;
    		}
    		else if ("file:///android_asset/webkit/".equals(url)) {
    			return false;
    		}
    		else if ("about:blank".equalsIgnoreCase(url)) {
    			boolean handled;
    			Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					handled = "mivorio".equals(lastScheme) || 
						"tel".equals(lastScheme) || 
						"mailto".equals(lastScheme) || 
						"geo".equals(lastScheme) || 
						"market".equals(lastScheme) || 
						"vnd.youtube".equals(lastScheme) || 
						"sms".equals(lastScheme) || 
						"smsto".equals(lastScheme);
				}
				else
					handled = false;
				
				if (handled)
					handleUrlScheme(view, lastUri);
				else
					view.loadUrl(lastUrl);
    		}
    		else {
				lastUrl = url;
				return false;
    		}
    		
        	// Reached only from the about:blank branch, so the blank load itself is always
        	// cancelled.
        	return true;
		}
	}
	
	
	final class CustomWebChromeClient extends WebChromeClient {
		@Override
	    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
	    	long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
	     	
	    	// Grants twice the estimate, e.g. an estimate of 5 MB yields a 10 MB quota.
	    	quotaUpdater.updateQuota(2 * estimatedSize);
	    }
		
		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			
			if (geolocationEnabled)
			{
				// Answers at once only when both permissions are already held; retain false means
				// the grant is not kept for later prompts from the origin.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703164.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703164.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					callback.invoke(origin, true, false);
				else
				{
					// Stored before any request so that the dialog or the result handler can
					// answer later; a newer prompt replaces an unanswered one.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					
					// A rationale is shown first when either permission calls for one, and its
					// positive button sends the same code 1 request as the direct path.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703164.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage703164.this, android.Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						String msg = getString(R.string.location_permission_request);
						
						// One listener serves both buttons by the which value, and the negative
						// button denies the page at once.
						DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                	switch (which) {
			                	case DialogInterface.BUTTON_NEGATIVE:
			                		pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
			                		break;
			                	case DialogInterface.BUTTON_POSITIVE:
			                		ActivityCompat.requestPermissions(Custompage703164.this, locationPermissions, 1);
			                		break;
			                	default:
			                		break;
			                	}
			                }
			            };
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			             	public void onCancel(DialogInterface dialog) {
			             		pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
			             	}
			            };
						
						new android.support.v7.app.AlertDialog.Builder(Custompage703164.this)
							.setMessage(msg)
							.setPositiveButton(android.R.string.ok, buttonListener)
							.setNegativeButton(android.R.string.cancel, buttonListener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
					}
					else {
						ActivityCompat.requestPermissions(Custompage703164.this, locationPermissions, 1);
					}
				}
			}
			else {
				// With geolocation off, every origin is denied and the answer is not kept.
				callback.invoke(origin, false, false);
			}
	    }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 1 with a parked callback is handled here, and everything else goes to the
		// superclass.
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null)
		{
			boolean granted = true;
			// An empty result, as from an interrupted request, counts as a denial.
			if (grantResults.length > 0)
			{
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
				
				// Callback and origin are cleared after the answer, so a later unrelated code 1
				// result passes to super.
				pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
			}
			else {
				pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
			}
			
			return;
		}
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Only the WebView history goes into the bundle, and onCreate restores it when no navigation
	 * page extra is given.
	 */
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (webView != null) {
			webView.saveState(outState);
		}
	}
	
	protected final void updateRefreshItem() {
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back walks WebView history first and falls back to the default behaviour once the view
	    // cannot go back.
	    if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);
	    
	    // Kept so the page client can change it later; if a load is already running, the refresh
	    // state is applied now.
	    refreshItem = menu.findItem(R.id.refresh);
	    
	    if (loading == true) {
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
				// Loads the last started main page rather than calling reload, so after the error
				// blank page it returns to the failing page.
				if (pageUrl != null)
					webView.loadUrl(pageUrl);
				else
					webView.reload();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Called by name through callWebViewMethod, so a missing method is passed over without
		// effect.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// Cleared so an error arriving while paused shows no dialog.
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
		
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}
	
	/**
	 * Calls a public no-argument WebView method by name; lookup and call failures are swallowed,
	 * and a null view is skipped.
	 */
	private void callWebViewMethod(String name){
		if (webView != null) {
			try {
		    	Method m = WebView.class.getMethod(name);
	        	m.invoke(webView);
	        } catch (NoSuchMethodException e) {
	        
	        } catch (IllegalAccessException e) {
	        
	        } catch (InvocationTargetException e) {
	        
	        }
		}
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		LinearLayout theLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.load(this, theLayout, AdConfig.AdPlacement.CONTENT);
	}
}
