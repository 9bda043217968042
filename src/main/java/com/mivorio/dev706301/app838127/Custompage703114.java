/*
 * Shows one web page in a WebView inside a toolbar activity. The page is either a bundled asset
 * page named by an intent extra or a remote URL from resources, and saved WebView state is
 * restored when the activity is recreated. onCreate configures the WebView and installs two inner
 * clients. PageChromeClient answers storage quota and geolocation prompts, parking a geolocation
 * callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult resolves
 * it. PageWebViewClient tracks currentUrl and loading, drives the refresh menu item, replaces
 * failed pages with about:blank plus a retry dialog, and routes non-web schemes to other apps.
 * Lifecycle methods pause and resume the WebView and cookie syncing.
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
import java.lang.reflect.Method;

public class Custompage703114 extends MivorioActivity {
	/**
	 * -1 means not resolved yet; onCreate asks ThemeResolver only while it still holds -1.
	 */
	int themeId = -1;
	private int position = -1;
	/**
	 * When true, shouldHandleUrl sends every non-local link out of the app, and sms links skip the
	 * package-specific launch and take that external path instead.
	 */
	private boolean openExternally = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
	 * menu can be created after a load has already begun.
	 */
	private boolean loading = false;
	/**
	 * While false, onCreate never turns on WebView geolocation and
	 * onGeolocationPermissionsShowPrompt denies every origin at once.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	WebView webView;
	MenuItem refreshItem;
	/**
	 * Last non-blank URL seen by onPageStarted; refresh and retry reload it, and handleErrorPage
	 * ignores errors for any other URL.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; the connection error dialog is shown only while it is
	 * true.
	 */
	private boolean resumed;
	/**
	 * Holds one geolocation prompt while a permission request or rationale dialog is open; a
	 * second prompt arriving first overwrites the first one.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	/**
	 * onRequestPermissionsResult handles only this request code and passes any other code to
	 * super.
	 */
	private static final int REQUEST_GEOLOCATION_PERMISSION = 1;
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	private static ThemeHelper parentChecker = new ThemeHelper();

	@Override
	protected boolean isToolbarEnabled() {
		return true;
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
	protected boolean isParentReachable() {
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
		return getString(R.string.Custompage703114_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applying theme
		if (themeId == -1) themeId = ThemeResolver.resolve(this);

		setToolbarTitle(R.string.Custompage703114_activity_title);

		// Force sync webView cookies with app cookies
		CookieSyncManager.createInstance(this);
		
		// Bind webView with layout control
		webView = (WebView)findViewById(R.id.webView1);

		// The chrome client is attached before any page loads so quota and geolocation callbacks
		// from the first page reach this activity.
		webView.setWebChromeClient(new PageChromeClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		// Set webview client
		webView.setWebViewClient(new PageWebViewClient());

		// Enable JavaScript support
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		// Enable DB storage with path
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, so package "com.x" gives "/data/data/com.x/databases/".
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);

		// Explicitly allow cookies
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// These settings exist only from API 21; third-party cookies are off by default there, so
		// they are turned on explicitly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// Allow browser zoom controls
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);

		// Allow page zoom
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// The WebView saves no downloads itself; the URL and MIME type go to any app that can view
		// them, and MarketUtils.openUrl is the fallback when none can.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
			                            String contentDisposition, String mimetype,
			                            long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				}
				catch (ActivityNotFoundException e) {
					MarketUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		// Detect local file path
		String filePath = "";
		Intent pageParams = getIntent();
		if (pageParams != null) {
			filePath = pageParams.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
		}

		if (filePath != null && !filePath.equals("")) {
			// Load local HTML file into WebView
			String pageUrl = "file:///android_asset/Custompage703114" + filePath;

			webView.loadUrl(pageUrl);
		} else {
			// Load remote HTML based on web view settings
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				String url = getString(R.string.Custompage703114_webview_content);
				webView.loadUrl(url);
			}
		}

		// onDelayedAdLoad repeats this same call into contentAdLayout.
		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			webView.saveState(outState);
		}
	}

	/* Initialized in PageChromeClient.onGeolocationPermissionsShowPrompt */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_GEOLOCATION_PERMISSION && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean granted = true;
			// Granted only when the result is non-empty and every entry is granted; e.g. fine
			// denied and coarse granted gives false. An empty result comes from an interrupted
			// request.
			if (grantResults.length <= 0) granted = false;
			else for (int res : grantResults) {
				if (res != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
			}
			// retain is false, so the WebView asks again on the next prompt; clearing the pending
			// pair afterwards keeps a later result from answering a stale callback.
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	protected final void showRefreshIndicator() {
		// refreshItem is null until onCreateOptionsMenu runs; the loading flag lets the menu show
		// the indicator when it is created later.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and leaves the activity only when there is no
		// earlier page.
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
		// Kept so onPageStarted and onPageFinished can update the refresh item later.
		refreshItem = menu.findItem(R.id.refresh);

		// Show refresh button if currently loading web page
		if (loading) {
			showRefreshIndicator();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.refresh) return super.onOptionsItemSelected(item);

		// On-demand web page refresh
		if (webView != null) {
			// Loading currentUrl instead of reload matters after an error: the WebView is then
			// showing about:blank, which reload would simply load again.
			if (currentUrl != null) {
				webView.loadUrl(currentUrl);
			} else { // fallback for initial load
				webView.reload();
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The WebView is paused before cookie syncing stops; onResume reverses both steps in the
		// same order.
		invokeWebViewMethod("onPause");

		// Stop cookie synchronization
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
		invokeWebViewMethod("onResume");

		// Restart cookie synchronization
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
		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	/**
	 * Generic method to resolve and invoke webview methods like onPause onResume
	 * using reflection.
	 * @param methodName WebView method name to be called
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			Method method;
			try {
				method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {	// Safe to ignore
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	/*
	 * Web view related code
	 */
	
	final class PageChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String origin, String databaseIdentifier, long quota,
																				long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Each request grants twice the estimated size, e.g. an estimate of 5 MB gives 10 MB,
			// whatever totalQuota holds.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			// Both fine and coarse location must be held; if either is missing, both are requested
			// together.
			if (ContextCompat.checkSelfPermission(Custompage703114.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(Custompage703114.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				// Keep references for onRequestPermissionsResult
				pendingGeoCallback = callback;
				pendingGeoOrigin = origin;

				// A rationale dialog comes first when the system reports an earlier denial; the
				// positive button starts the request, while the negative button or cancelling
				// denies the pending origin.
				if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703114.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Custompage703114.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

					String message = getString(R.string.location_permission_request);

					final DialogInterface.OnClickListener onAnswerClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int choice) {
							switch (choice) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage703114.this, locationPermissions, REQUEST_GEOLOCATION_PERMISSION);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								default:
									break;
							}
						}
					};

					final DialogInterface.OnCancelListener onAnswerCancelListener = new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
						}
					};

					new android.support.v7.app.AlertDialog.Builder(Custompage703114.this).setMessage(message)
							.setPositiveButton(android.R.string.ok, onAnswerClickListener)
							.setNegativeButton(android.R.string.cancel, onAnswerClickListener)
							.setOnCancelListener(onAnswerCancelListener)
							.create().show();
				} else {
					// Without a rationale the request goes out directly and its answer arrives in
					// onRequestPermissionsResult.
					ActivityCompat.requestPermissions(Custompage703114.this, locationPermissions, REQUEST_GEOLOCATION_PERMISSION);
				}
			} else {
				// Both permissions are already held, so the origin is granted at once without
				// being remembered.
				callback.invoke(origin, true, false);
			}
		}
	}

	final class PageWebViewClient extends WebViewClient {
		/**
		 * Last URL seen by the routing code or handed to another app; navigating to about:blank
		 * re-dispatches or reloads it.
		 */
		String lastUrl = "";
		
		@Override
		@TargetApi(Build.VERSION_CODES.O)
		public boolean onRenderProcessGone(WebView view,
																			 RenderProcessGoneDetail detail) {
			// Release the web view instead of letting the app crash
			if (webView != null) {
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) parent.removeView(webView);
				webView.destroy();
				webView = null;
			}
			// Returning true tells the framework the crash was handled, so the app process is not
			// killed with the renderer.
			return true;
		}

		private void handleErrorPage(WebView view, String url) {
			// The comparison is exact, so errors from subresources or from a redirected URL that
			// differs from currentUrl leave the page alone.
			if (currentUrl == null || !currentUrl.equals(url)) {
				// Only handle errors of the page currently being loaded
				return;
			}

			// Loading the blank page hides the error page; onPageStarted keeps currentUrl and
			// onPageFinished then clears the history.
			view.loadUrl("about:blank");

			// In the background, or while finishing, the failed page is only blanked and no dialog
			// appears.
			if (resumed && !isFinishing()) {
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703114.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (currentUrl != null) {
							// currentUrl still names the failed page, because about:blank never
							// overwrites it.
							view.loadUrl(currentUrl);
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
			// Do not change url when "about:blank" is processed for history flushing
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			showRefreshIndicator();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Cookies are synced after each finished page, and a finished about:blank clears
			// history, the second half of handleErrorPage.
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			// Sync cookie storage with flash memory
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				// Flush history
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleErrorPage(view, failingUrl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			handleErrorPage(view, request.getUrl().toString());
		}

		/**
		 * lastUrl is set before the launch so an about:blank navigation can retry it. Any
		 * exception, not only a missing activity, shows the toast when the id is nonzero and
		 * returns false.
		 */
		private boolean launchIntentWithFallback(String action, Uri uri, int errorMessageId) {
			lastUrl = uri.toString();
			try {
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			} catch (Exception e2) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		private boolean launchUriWithPackage(Uri url, String packageName) {
			lastUrl = url.toString();
			try {
				// The sms caller passes the URI scheme as the packageName argument.
				Intent i = MarketUtils.createIntent(url, packageName);
				startActivity(i);
				return true;
			} catch (Exception e2) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Handle URL navigation.
		 * 
		 * @param view The web view associated with WebViewClient event
		 * @param uri The destination URI
		 * @return <i>true</i> if the URL should be handled in the application code and page should not be load using this web view, <i>false</i> otherwise
		 */
		private boolean shouldHandleUrl(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String url = uri.toString();

			// Special case for intent links
			if (UriUtils.isAppUri(uri)) {
				boolean isLinkOpened = MarketUtils.openUri(Custompage703114.this, uri);
				if (!isLinkOpened) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}
			
			// Handle dial action for telephone related URIs
			if ("tel".equals(scheme)) {
				// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
				Uri phoneUri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);
				launchIntentWithFallback(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);
				return true;
			}
			
			// When openExternally is true this branch is skipped and sms links go through the
			// external branch below.
			if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri smsUri = IntentFactory.buildUri(uri, 5432);
				launchUriWithPackage(smsUri, scheme);
				return true;
			}
			
			if ("mailto".equals(scheme)) {
				Uri mailtoUri = IntentFactory.buildUri(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, mailtoUri, R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				Uri uriWithEncodedQuery = IntentFactory.buildUri(uri, 5418);
				launchIntentWithFallback(Intent.ACTION_VIEW, uriWithEncodedQuery, R.string.no_app_found_to_open_map_location);
				return true;
			}

			// Handle market URIs
			if ("market".equals(scheme)) {
				Uri marketUri = IntentFactory.buildUri(uri, 5432);
				launchIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
				return true;
			}

			if ("vnd.youtube".equals(scheme)) {
				Uri uriWithEncodedQuery = IntentFactory.buildUri(uri, 5383);
				launchIntentWithFallback(Intent.ACTION_VIEW, uriWithEncodedQuery, R.string.no_app_found_to_open_url);
				return true;
			}

			// Local-scheme links still load in the WebView; every other link is resolved and
			// opened outside, and failures end in a toast, returning true.
			if (openExternally) {
				// Links with a local scheme are not opened externally
				String errorTitle = "", errorMessage = "";
				Uri externalUri = null;
				String urlString = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					externalUri = IntentFactory.toExternalUri(uri);
					urlString = externalUri.toString();

					try {
						MarketUtils.openUrl(view.getContext(), urlString);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = urlString;
					return true;
				} catch (Exception e) {
					// The toast title uses the formatted original for local schemes, the resolved
					// URI if resolving succeeded, and the original URI otherwise.
					if (UriUtils.isWebUri(uri)) {
						errorTitle = UriUtils.formatForDisplay(UriUtils.toDisplayString(uri));
						lastUrl = url;
					} else if (externalUri != null) {
						errorTitle = UriUtils.toDisplayString(externalUri);
						lastUrl = urlString;
					} else {
						errorTitle = UriUtils.toDisplayString(uri);
						lastUrl = url;
					}

					errorMessage = Custompage703114.this.getString(R.string.failed_to_open_url, errorTitle);
					Toast.makeText(Custompage703114.this.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
				return true;
			}

			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// A blank navigation re-dispatches lastUrl when its scheme is one listed here, so
				// "tel:123" opens the dialer again; any other lastUrl is loaded into the WebView.
				Uri lastUri = Uri.parse(lastUrl);

				// Check if the URI could be handled by something else other than the application.  If so,
				// handle it, otherwise reload the last known URL.
				boolean handleLastUrl = false;
				if (lastUri != null) {
					final String uriScheme = lastUri.getScheme();
					handleLastUrl = "mivorio".equals(uriScheme) || "tel".equals(uriScheme) || "mailto".equals(uriScheme) || "geo".equals(uriScheme) || "market".equals(uriScheme) ||
							"vnd.youtube".equals(uriScheme) || "sms".equals(uriScheme) || "smsto".equals(uriScheme);
				}

				if (handleLastUrl) {
					shouldHandleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			} else {
				// Any other URL is recorded and loaded by the WebView itself.
				lastUrl = url;
				return false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL loads nothing, because true tells the WebView the URL was
			// handled.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return shouldHandleUrl(view, uri);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// This newer overload passes the request Uri straight on, with no empty-string check.
			Uri uri = request.getUrl();
			return shouldHandleUrl(view, uri);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
	}

}
