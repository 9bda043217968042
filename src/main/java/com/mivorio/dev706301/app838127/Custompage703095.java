/*
 * Hosts a single WebView that starts on an asset page named by an intent extra, on saved state, or
 * on a default URL from resources, in that order. PageClient routes every navigation: special
 * schemes become external intents, ordinary links stay in the WebView, and a failed load of the
 * current page blanks it and offers a retry dialog. ChromeClient answers geolocation prompts by
 * checking runtime location permissions and parks the WebView callback in geoCallback and
 * geoOrigin until onRequestPermissionsResult answers it under request code 1. pageUrl, resumed and
 * loading are shared between the clients, the menu and the lifecycle methods.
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

public class Custompage703095 extends MivorioActivity {
	WebView webView;
	/**
	 * -1 marks the theme as unresolved; onCreate resolves it once.
	 */
	int themeId = -1;
	/**
	 * Requested together under request code 1; the pending prompt is granted only if every entry
	 * is granted.
	 */
	private static String[] locationPermissions = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};
	private static ThemeHelper parentResolver = new ThemeHelper();
	@Override
	protected boolean isParentReachable() {
		return parentResolver.isReachable(this, "material");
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
		return getString(R.string.Custompage703095_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Last URL other than about:blank that began loading. It is used by the retry dialog and the
	 * refresh item, and to tell main-page errors from other load errors.
	 */
	private String pageUrl;
	/**
	 * True between onResume and onPause; the error dialog is shown only while it is true.
	 */
	private boolean resumed;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}
		setToolbarTitle(R.string.Custompage703095_activity_title);
		// The sync manager must exist before onPause, onResume and onPageFinished call getInstance
		// on it.
		CookieSyncManager.createInstance(this);
		webView= (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// geolocationEnabled is false as initialised, so this is skipped and ChromeClient refuses
		// every location prompt.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings ().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All zoom settings follow zoomEnabled; the on-screen buttons stay hidden, so zoom is by
		// gesture only.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads go to any app that views the reported MIME type; if none exists, the raw URL
		// goes to MarketUtils.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					MarketUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		String navigationPath = "";
		Intent startingIntent = getIntent();
		if (startingIntent != null) {
			navigationPath = startingIntent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
		}

		// getStringExtra returns null when the extra is absent, so null and empty both fall
		// through.
		if (navigationPath != null && !navigationPath.equals("")) {
			navigationPath = "file:///android_asset/Custompage703095" + navigationPath;
			webView.loadUrl(navigationPath);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Custompage703095_webview_content));
		}
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// webView is set to null by onRenderProcessGone, hence the check.
		if (webView != null)
			webView.saveState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only code 1 with a parked callback belongs to the geolocation flow; anything else goes
		// to the superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			// An empty result array, as from an interrupted request, counts as a denial.
			boolean allGranted = false;
			if (grantResults.length > 0) {
				allGranted = true;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						allGranted = false;
						break;
					}
				}
			}
			// Passing retain false means the answer is not remembered, so the next prompt asks
			// again. Clearing the fields afterwards stops a later result from reusing this
			// callback.
			geoCallback.invoke(geoOrigin, allGranted, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	final class PageClient extends WebViewClient {
		/**
		 * Last URL given to routing. When a page navigates to about:blank, handleUrl replays it.
		 */
		String lastUrl = "";

		@Override
		public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail details) {
			if (Custompage703095.this.webView != null) {
				ViewGroup parent = (ViewGroup) Custompage703095.this.webView.getParent();
				if (parent != null) {
					parent.removeView(Custompage703095.this.webView);
				}
				Custompage703095.this.webView.destroy();
				Custompage703095.this.webView = null;
			}
			return true;
		}

		private void showConnectionError(final WebView webView, String failingUrl) {
			// Only a failure of the main page reacts; other failing loads have URLs that differ
			// from pageUrl. The page becomes about:blank, which onPageStarted does not record, so
			// Retry reloads the page that failed.
			if (pageUrl != null && pageUrl.equals(failingUrl)) {
				webView.loadUrl("about:blank");
				// A dialog is shown only on a foreground activity that is not finishing.
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(Custompage703095.this);
					alertBuilder.setTitle("No Internet connection");
					alertBuilder.setMessage("Please check your connection and try again.");
					alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							if (pageUrl != null) {
								webView.loadUrl(pageUrl);
							}
						}
					});
					alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					android.support.v7.app.AlertDialog dialog = alertBuilder.create();
					dialog.show();
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!url.equals("about:blank"))
				pageUrl = url;
			// Read by onCreateOptionsMenu when the menu is built during a load.
			loading = true;
			startRefreshAnimation();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clearing history once the blank error page has loaded keeps Back from stepping onto
			// it or the failed entry.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The older and newer error callbacks both end in showConnectionError with the failing
			// URL.
			showConnectionError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			String failingUrl = request.getUrl().toString();
			showConnectionError(view, failingUrl);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
			WebResourceResponse response = super.shouldInterceptRequest(webView, url);
			return response;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed so the WebView loads nothing.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Both overloads share handleUrl; true means the WebView must not load the URL itself.
			return handleUrl(view, request.getUrl());
		}

		/**
		 * Records the URI first, then starts an intent with the given action. On any failure it
		 * shows the toast only when the resource id is nonzero. handleUrl ignores the return value
		 * and still reports the URL as handled.
		 */
		private boolean launchIntentAction(String action, Uri uri, int errorMessageResourceId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorMessageResourceId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageResourceId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like launchIntentAction, but the intent comes from MarketUtils.createIntent for the
		 * scheme, and a failure always shows the same toast.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent intent = MarketUtils.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Tests run in order: internal URIs, then fixed schemes (tel, sms/smsto, mailto, geo,
		 * market, vnd.youtube), then the native-handler path, and otherwise the in-WebView rules.
		 * A scheme caught earlier never reaches later branches.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			boolean result = false;
			String scheme = uri.getScheme();
			String urlString = uri.toString();
			if (UriUtils.isAppUri(uri)) {
				if (!MarketUtils.openUri(Custompage703095.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				result = true;
			} else if ("tel".equals(scheme)) {
				launchIntentAction(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
				result = true;
			} else if (!useNativeHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(IntentFactory.buildUri(uri, 5432), scheme);
				result = true;
			} else if ("mailto".equals(scheme)) {
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
				result = true;
			} else if ("geo".equals(scheme)) {
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				result = true;
			} else if ("market".equals(scheme)) {
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				result = true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
				result = true;
			} else if (useNativeHandler) {
				Uri markedUri = null;
				String markedUrl = null;
				try {
					if (UriUtils.isWebUri(uri)) {
						lastUrl = urlString;
						return false;
					}
					markedUri = IntentFactory.toExternalUri(uri);
					markedUrl = markedUri.toString();
					try {
						MarketUtils.openUrl(view.getContext(), markedUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = markedUrl;
					result = true;
				} catch (Exception e) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
								Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					} else if (markedUri != null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.toDisplayString(markedUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = markedUrl;
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
					result = true;
				}
			} else {
				// This exact asset URL loads normally in the WebView.
				if ("file:///android_asset/webkit/".equals(urlString)) {
					result = false;
				} else if ("about:blank".equalsIgnoreCase(urlString)) {
					Uri accidentalLastUri = Uri.parse(lastUrl);
					boolean handled = false;
					if (accidentalLastUri != null) {
						String accidentalScheme = accidentalLastUri.getScheme();
						handled = "mivorio".equals(accidentalScheme) ||
								"tel".equals(accidentalScheme) ||
								"mailto".equals(accidentalScheme) ||
								"geo".equals(accidentalScheme) ||
								"market".equals(accidentalScheme) ||
								"vnd.youtube".equals(accidentalScheme) ||
								"sms".equals(accidentalScheme) ||
								"smsto".equals(accidentalScheme);
					}
					if (handled) {
						handleUrl(view, accidentalLastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					result = true;
				} else {
					// Ordinary link: it is recorded and left for the WebView to load.
					lastUrl = urlString;
					result = false;
				}
			}
			return result;
		}
	};

	final class ChromeClient extends WebChromeClient {
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
											long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimate; an estimatedSize of 5,000,000 bytes yields a quota of
			// 10,000,000.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703095.this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703095.this, Manifest.permission.ACCESS_COARSE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
					// Both permissions are already held, so the origin is allowed at once and the
					// choice is not retained.
					callback.invoke(origin, true, false);
				} else {
					// Parked until onRequestPermissionsResult or one of the rationale dialog's
					// handlers answers it.
					geoCallback = callback;
					geoOrigin = origin;
					// The rationale dialog is shown first when the system says either permission
					// deserves an explanation.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703095.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Custompage703095.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						final String rationale = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which){
									case DialogInterface.BUTTON_POSITIVE:
										// Request code 1 ties this request to
										// onRequestPermissionsResult.
										ActivityCompat.requestPermissions(Custompage703095.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// A negative answer or a cancel denies the origin without
										// requesting permissions.
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703095.this);
						android.support.v7.app.AlertDialog dialog = builder.setMessage(rationale)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										geoCallback.invoke(geoOrigin, false, false);
									}
								})
								.create();
						dialog.show();
					} else {
						ActivityCompat.requestPermissions(Custompage703095.this, locationPermissions, 1);
					}
				}
			} else {
				// With geolocation disabled, every origin is refused.
				callback.invoke(origin, false, false);
			}
		}
	};

	private int lastIndex = -1;
	/**
	 * Chooses in handleUrl whether unhandled non-web schemes take the marked external path. While
	 * it is false, sms goes through launchIntentForUri and other links follow the in-WebView
	 * rules.
	 */
	private boolean useNativeHandler = false;
	/**
	 * Null until onCreateOptionsMenu runs; until then startRefreshAnimation does nothing.
	 */
	MenuItem refreshItem;
	private boolean loading = false;

	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first and leaves the activity only when no history
		// remains.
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
		refreshItem = menu.findItem(R.id.refresh);
		// Restores the animation if a page began loading before the menu existed.
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			if (webView != null) {
				// Loading pageUrl, not reloading, means refresh after an error retries the failed
				// page, not the blank placeholder. reload is used only if no page has started yet.
				if (pageUrl != null) {
					webView.loadUrl(pageUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
	}

	/**
	 * Calls a public no-argument WebView method by name. Lookup and invocation failures are
	 * swallowed, and nothing happens while webView is null.
	 */
	private void invokeWebViewMethod(String name) {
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

	/**
	 * The pending geolocation prompt, shared by ChromeClient's dialog handlers and
	 * onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	@Override
	public void onPause() {
		super.onPause();
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		// Cleared on pause so showConnectionError stops opening dialogs while in the background.
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		// Set last, after the WebView and cookie sync have resumed.
		resumed = true;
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
}
