/*
 * Shows one web page in a WebView inside a toolbar activity, loading a bundled asset page named by
 * an intent extra, a saved session, or a configured default URL, in that order of preference.
 * onCreate sets up the WebView, cookies and a download handler. AppWebViewClient tracks currentUrl
 * for refresh and error retry, and sends tel, sms, mailto, geo, market, vnd.youtube and store
 * links to other apps through intents. AppWebChromeClient answers geolocation prompts by asking
 * for runtime location permission. It keeps the WebView callback in shared fields until
 * onRequestPermissionsResult delivers the answer under request code 1. The pause and resume
 * callbacks pause and resume the WebView and cookie syncing along with the activity.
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

public class Custompage703101 extends MivorioActivity {
	/**
	 * -1 means no theme has been resolved yet; onCreate asks ThemeResolver only while the field
	 * still holds -1, so a value set earlier is kept.
	 */
	int themeId = -1;

	// URL for current page
	private String currentUrl;

	// Action item for user to trigger reloading page
	MenuItem refreshItem;

	/**
	 * Fine and coarse location are always requested together, and onRequestPermissionsResult
	 * allows the page location only if every entry of this array came back granted.
	 */
	private static String[] locationPermissions = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private int lastRequestCode = -1;

	/**
	 * When false, sms and smsto links go through startCustomIntent and other links stay in the
	 * WebView. When true, those links fall through to the catch-all in handleUrlOverride, which
	 * hands everything to the browser.
	 */
	private boolean externalHandlingEnabled = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can catch up on a
	 * load that began before the menu existed.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and
	 * onGeolocationPermissionsShowPrompt, which refuses every origin while this is false.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives all four zoom and viewport settings in onCreate at once; the on-screen zoom buttons
	 * stay hidden either way.
	 */
	private boolean zoomSupported = true;

	/**
	 * Saved callback and origin for geolocation request
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	/**
	 * Set together with pendingGeoCallback when a permission request starts and cleared together
	 * once the result is delivered; onRequestPermissionsResult ignores code 1 unless both are
	 * non-null.
	 */
	private String pendingGeoOrigin = null;

	/**
	 * WebView showing the page
	 */
	WebView webView;
	
	/**
	 * Helper used to check whether the parent activity can be reached.
	 */
	private static ThemeHelper parentChecker = new ThemeHelper();

	public Custompage703101() {
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources()
				.getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage703101_activity_title);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1)
			themeId = ThemeResolver.resolve(this);
		setToolbarTitle(R.string.Custompage703101_activity_title);
		// The CookieSyncManager instance must exist before onPause, onResume and onPageFinished
		// call getInstance on it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new AppWebChromeClient());
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new AppWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web databases go under the app's own data directory, built from the package name, for
		// example /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath(
				"/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);

		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed content mode and the third-party cookie setting are used only from API 21, so
		// older devices skip both calls.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// With zoomSupported true, pinch zoom works and pages open zoomed out to fit their wide
		// viewport; setDisplayZoomControls(false) keeps zoom buttons from overlaying the page.
		webView.getSettings().setBuiltInZoomControls(zoomSupported);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomSupported);
		webView.getSettings().setLoadWithOverviewMode(zoomSupported);
		webView.getSettings().setUseWideViewPort(zoomSupported);

		// Downloads are handed to whatever app can view the URL with its MIME type; if none can,
		// MarketUtils opens the URL in a browser.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					MarketUtils.openUrl(
							webView.getContext(), url);
				}
			}
		});

		// pageName starts empty, but getStringExtra returns null when the extra is absent, which
		// is why the check below tests for null as well as empty.
		String pageName = "";
		Intent intent = getIntent();
		if (intent != null)
			pageName = intent
					.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");

		if (pageName != null && !pageName.equals("")) {
			String url = "file:///android_asset/Custompage703101" + pageName;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {

			// Restores the WebView history written by onSaveInstanceState instead of loading the
			// default page again.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage703101_webview_content));
		}
		
		// onDelayedAdLoad repeats this same load into the same layout.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);

	}

	/**
	 * Saves the WebView's state for the restoreState branch of onCreate; the null check
	 * covers a WebView destroyed after its renderer died.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null)
			webView.saveState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Code 1 is the code AppWebChromeClient uses for location. Any other code, or a result
		// arriving with no pending prompt, goes to the superclass.
		if (requestCode == 1 && pendingGeoCallback != null
				&& pendingGeoOrigin != null) {
			boolean allow = false;
			// Location is allowed only if the array is non-empty and every entry is granted. Fine
			// granted with coarse denied gives false, and an empty array, as Android returns when
			// the request is interrupted, also gives false.
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result == PackageManager.PERMISSION_GRANTED) {
						allow = true;
					} else {
						allow = false;
						break;
					}
				}
			}
			// The final false tells the WebView not to retain the decision, so the page is asked
			// again next time. The pending fields are cleared so a later result can't reuse this
			// callback.
			pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
	
	/**
	 * Updates the refresh item when a page starts loading
	 */
	protected final void updateRefreshItem() {
		// Does nothing until onCreateOptionsMenu has stored refreshItem.
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own history; only when there is nothing to go back to
		// does the activity handle the key.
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

		// Kept so the page load callbacks can update the item later.
		refreshItem = menu.findItem(R.id.refresh);
		
		// A page load may have started before the menu was set up,
		// in which case the refresh item needs updating
		if (pageLoading) {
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
				// Loading currentUrl instead of reloading avoids reloading the about:blank that
				// handleLoadError puts in place after a failure, since onPageStarted never records
				// about:blank as currentUrl.
				if (currentUrl != null)
					webView.loadUrl(currentUrl);
				else
					webView.reload();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Saved state to detect when window is visible to user and should display
	 * alert dialogs.
	 */
	private boolean resumed;
	
	
	@Override
	  public void onPause()
	  {
	    super.onPause();
	    
	    // Call onPause on the WebView through reflection
	    invokeWebViewMethod("onPause");
	    // Cookie syncing stops while the activity is hidden and restarts in onResume.
	    CookieSyncManager.getInstance().stopSync();
	    // Clearing resumed keeps handleLoadError from building a dialog while the activity is not
	    // in front.
	    resumed = false;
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
	    
	    // Call onResume on the WebView through reflection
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
		// Same content ad load as at the end of onCreate, into the same layout.
		LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A missing method or an
	 * exception thrown inside the call is swallowed, so pause and resume never throw from here,
	 * and nothing runs once webView is null.
	 */
	private void invokeWebViewMethod(String name)
	  {
	    if (webView != null)
	    {
		    try
		    {
		      Method method = WebView.class.getMethod(name, new Class[0]);
		      method.invoke(webView, new Object[0]);
		    }
		    catch (NoSuchMethodException nse)
		    {
		    }
		    catch (IllegalAccessException nse)
		    {
		    }
		    catch (InvocationTargetException nse)
		    {
		    }
	    }
	  }

	/**
	 * Tracks page loads for the refresh item and currentUrl, offers a retry dialog when the
	 * current page fails, and decides for each link whether the WebView or an outside app opens
	 * it.
	 */
	final class AppWebViewClient extends WebViewClient {

		@Override
		public boolean onRenderProcessGone(WebView view,
				RenderProcessGoneDetail detail) {
			// Destroying and clearing webView, then returning true, tells the system the crash was
			// handled; onSaveInstanceState, onOptionsItemSelected and invokeWebViewMethod check
			// webView for null to cope with this state.
			if (webView != null) {
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) parent.removeView(webView);
				webView.destroy();
				webView = null;
			}
			return true;
		}

		private void handleLoadError(final WebView view, String url) {
			// Only handle the initial page load if user hasn't moved on to next
			// page already
			if (currentUrl != null && currentUrl.equals(url)) {
				// The failed page is replaced by about:blank. onPageStarted skips about:blank when
				// recording currentUrl, so Retry and refresh still target the URL that failed.
				view.loadUrl("about:blank");

				// Only show dialog if window is still open
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(Custompage703101.this);
					alert.setTitle("No Internet connection");
					alert.setMessage("Please check your connection and try again.");
					alert.setPositiveButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// currentUrl is read when Retry is tapped, not when the dialog
									// was built, so it loads whatever page is current at that
									// moment.
									if (currentUrl != null)
										view.loadUrl(currentUrl);
								}
							});
					alert.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel the dialog
									dialog.dismiss();
								}
							});
					alert.create().show();
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Do not track about:blank for back navigation
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}

			// Page starting
			pageLoading = true;
			// The refresh item is updated on every page start, including about:blank.
			updateRefreshItem();

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

			// Cookies are flushed to storage after every finished page.
			CookieSyncManager.getInstance().sync();

			// Do not keep about:blank in navigation history
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		/**
		 * Older error callback; both variants pass only the failing URL to handleLoadError, which
		 * decides whether the failure concerns the current page.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			error.getErrorCode();
			handleLoadError(view, request.getUrl().toString());
		}

		public void onLoadResource(WebView view, String url) {
		}

		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * A null or empty URL is swallowed: returning true stops the WebView from trying to load
		 * it.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			Uri uri = Uri.parse(url);
			return handleUrlOverride(view, uri);
		}

		/**
		 * Newer callback; both overloads end in handleUrlOverride, so the link rules live in one
		 * place.
		 */
		public boolean shouldOverrideUrlLoading(WebView view,
				WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrlOverride(view, uri);
		}

		/**
		 * Last URL seen by handleUrlOverride or the launch helpers; the about:blank branch uses it
		 * to re-dispatch or reload the previous link.
		 */
		String lastUrl = "";

		/**
		 * Returns whether the launch succeeded. Any exception, not only a missing app, shows
		 * failToast unless it is 0. lastUrl is set before the attempt, so it is recorded even when
		 * the launch fails.
		 */
		private boolean startActivityForUri(String action, Uri uri,
				int failToast) {
			boolean started = false;
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				started = true;
			} catch (Exception e) {
				if (failToast != 0)
					Toast.makeText(getApplicationContext(), failToast,
							Toast.LENGTH_SHORT).show();
			}
			return started;
		}

		/**
		 * Like startActivityForUri, but the intent comes from MarketUtils.createIntent with
		 * the scheme, and the no-app toast is always shown on failure.
		 */
		private boolean startCustomIntent(Uri uri, String scheme) {
			boolean started = false;
			lastUrl = uri.toString();
			try {
				Intent intent = MarketUtils.createIntent(uri, scheme);
				startActivity(intent);
				started = true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT)
						.show();
			}
			return started;
		}

		/**
		 * The checks run in order: store links, fixed schemes, the externalHandlingEnabled
		 * catch-all, then the asset and about:blank cases. Returning true means the WebView must
		 * not load the URL; false lets it load the URL itself.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String urlString = uri.toString();
			Uri uriNew = null;

			// Store links count as handled even when opening fails, so the WebView never tries to
			// load them.
			if (UriUtils.isAppUri(uri)) {
				if (!MarketUtils.openUri(Custompage703101.this,
						uri)) {
					Toast.makeText(
							getApplicationContext(),
							getString(
									R.string.failed_to_open_url,
									UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}

			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			if ("tel".equals(scheme)) {
				uriNew = IntentFactory.buildUri(
						UriUtils.getPhoneNumber(uri), 0x1538);
				startActivityForUri(Intent.ACTION_DIAL, uriNew,
						R.string.dialer_not_available);
				return true;
			}
			
			// sms and smsto go out here only while externalHandlingEnabled is false; otherwise
			// they reach the catch-all below.
			if (!externalHandlingEnabled
					&& ("sms".equals(scheme) || "smsto".equals(scheme))) {
				uriNew = IntentFactory.buildUri(uri, 0x1538);
				startCustomIntent(uriNew, scheme);
				return true;
			}

			if ("mailto".equals(scheme)) {
				uriNew = IntentFactory.buildUri(uri, 0x152A);
				startActivityForUri(Intent.ACTION_VIEW, uriNew,
						R.string.no_email_clients_configured);
				return true;
			}
			
			if ("geo".equals(scheme)) {
				uriNew = IntentFactory.buildUri(uri, 0x152A);
				startActivityForUri(Intent.ACTION_VIEW, uriNew,
						R.string.no_app_found_to_open_map_location);
				return true;
			}
			if ("market".equals(scheme)) {
				uriNew = IntentFactory.buildUri(uri, 0x1538);
				startActivityForUri(Intent.ACTION_VIEW, uriNew,
						R.string.no_app_found_to_open_market_link);
				return true;
			}
			if ("vnd.youtube".equals(scheme)) {
				uriNew = IntentFactory.buildUri(uri, 0x1507);
				startActivityForUri(Intent.ACTION_VIEW, uriNew,
						R.string.no_app_found_to_open_url);
				return true;
			}

			// Unsupported URIs return false so the WebView loads them; everything else is resolved
			// and opened in the browser. If an exception occurs, the toast names the unsupported
			// host, else the resolved URI, else the original URI.
			if (externalHandlingEnabled) {
				try {
				if (UriUtils.isWebUri(uri)) {
					lastUrl = urlString;
					return false;
				}
					uriNew = IntentFactory.toExternalUri(uri);
					urlString = uriNew.toString();
					try {
						MarketUtils.openUrl(
								view.getContext(), urlString);
					} catch (android.content.ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(),
								R.string.no_app_found_to_open_url,
								Toast.LENGTH_SHORT).show();
					}
					lastUrl = urlString;
					return true;
				} catch (Exception ex) {
					if (UriUtils.isWebUri(uri)) {
						String unsupportedHost = UriUtils.formatForDisplay(UriUtils.toDisplayString(uri));
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.failed_to_open_url,
										unsupportedHost),
								Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					else if (uriNew != null) {
					Toast.makeText(
							getApplicationContext(),
							getString(
									R.string.failed_to_open_url,
									UriUtils.toDisplayString(uriNew)),
							Toast.LENGTH_SHORT).show();
					lastUrl = urlString;
					} else {
						Toast.makeText(
								getApplicationContext(),
								getString(
										R.string.failed_to_open_url,
										UriUtils.toDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}

				}
				// Reached after the catch block as well, so even failed launches count as handled
				// and the WebView does not load the URL.
				return true;
			}
			// This asset URL is always left for the WebView to load.
			if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			}

			// On about:blank, retry the last requested URL
			if ("about:blank".equalsIgnoreCase(urlString)) {
				// If lastUrl has a scheme this method handles, or mivorio, it is dispatched again
				// through this method; otherwise it is loaded directly. For example, lastUrl
				// "tel:123" opens the dialer again, while an https URL is loaded in the WebView.
				boolean handled = false;
				uriNew = Uri.parse(lastUrl);
				if (uriNew != null) {
					scheme = uriNew.getScheme();
					handled = "mivorio".equals(scheme)
							|| "tel".equals(scheme)
							|| "mailto".equals(scheme)
							|| "geo".equals(scheme)
							|| "market".equals(scheme)
							|| "vnd.youtube".equals(scheme)
							|| "sms".equals(scheme)
							|| "smsto".equals(scheme);
				}
				if (handled) {
					handleUrlOverride(view, uriNew);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			// Ordinary URLs are recorded and return false, so the WebView loads them itself.
			lastUrl = urlString;
			return false;
		}

	}

	/**
	 * Grows web database quota and runs the geolocation prompt flow that
	 * onRequestPermissionsResult completes.
	 */
	final class AppWebChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// The new quota is twice the size the page estimates it needs, ignoring currentQuota
			// and totalUsedQuota; an estimatedSize of 5 MB grants 10 MB.
			long quota = estimatedSize * 2;
			quotaUpdater.updateQuota(quota);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				final GeolocationPermissions.Callback callback) {
			// With geolocation off, every origin is refused at once without asking Android for
			// permission.
			if (geolocationEnabled) {
				// The request path starts only when either location permission is missing. With
				// both granted the origin is allowed at once, and the decision is not retained.
				if (android.support.v4.content.ContextCompat
								.checkSelfPermission(
										Custompage703101.this,
										Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || android.support.v4.content.ContextCompat
								.checkSelfPermission(
										Custompage703101.this,
										Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Stored before any dialog or request, so the dialog buttons or
					// onRequestPermissionsResult can answer the WebView later.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// When Android says a rationale should be shown, a dialog with the
					// location_permission_request message comes first. BUTTON_POSITIVE sends the
					// request with code 1, and BUTTON_NEGATIVE refuses the origin; otherwise the
					// request is sent directly.
					if (ActivityCompat
							.shouldShowRequestPermissionRationale(
									Custompage703101.this,
									Manifest.permission.ACCESS_FINE_LOCATION)
							|| ActivityCompat
									.shouldShowRequestPermissionRationale(
											Custompage703101.this,
											Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
								Custompage703101.this).setMessage(message).setPositiveButton(android.R.string.ok, 
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Custompage703101.this, locationPermissions, 1);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											pendingGeoCallback
													.invoke(pendingGeoOrigin,
															false, false);
											break;
										}
									}
								}).setNegativeButton(android.R.string.cancel, 
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Custompage703101.this, locationPermissions, 1);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											pendingGeoCallback
													.invoke(pendingGeoOrigin,
															false, false);
											break;
										}
									}
								});
						// Cancelling the dialog also refuses the origin, so the page still
						// receives an answer.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin,
										false, false);
							}
						});
						builder.create().show();
					} else {
						ActivityCompat.requestPermissions(Custompage703101.this, locationPermissions, 1);
					}
				} else {
					callback.invoke(origin, true, false);
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}

	}

	/**
	 * Fixed answers the base activity reads: the analytics type, no custom window color, not a
	 * detail screen, and the toolbar shown.
	 */
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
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
	protected boolean isToolbarEnabled() {
		return true;
	}
}
