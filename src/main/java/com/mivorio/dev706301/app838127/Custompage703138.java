/*
 * Shows a page in a WebView inside the app's toolbar activity and sets the view up for scripts,
 * storage, cookies and zoom. It routes tapped links by scheme either to other apps or back into
 * the view. onCreate picks the first page from a launch extra, then saved state, then a string
 * resource. CustomWebViewClient tracks currentUrl and lastLoadedUrl so that error retries, the
 * refresh item and about:blank navigations reload the right page. Page geolocation prompts wait in
 * geoCallback/geoOrigin until onRequestPermissionsResult answers them, and the lifecycle methods
 * pause and resume the WebView and cookie syncing.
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
import android.support.v7.app.AlertDialog;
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

public class Custompage703138 extends MivorioActivity {
	/**
	 * Static, so all instances share it; isParentReachable asks it whether this activity has the
	 * "material" theme.
	 */
	private static ThemeHelper parentHelper = new ThemeHelper();
	/**
	 * -1 means no style has been resolved yet, so onCreate resolves it at most once per instance.
	 */
	int styleId = -1;

	WebView webView;
	MenuItem refreshItem;
	/**
	 * Last URL that started loading, excluding about:blank, so the blank page loaded after an
	 * error never replaces the failed URL that Retry and refresh reload.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; showConnectionError only builds its dialog while this is
	 * set.
	 */
	private boolean resumed;
	private int pendingCode = -1;
	/**
	 * When true, sms/smsto links fall through to the later branches of handleUrlScheme, and any
	 * unclaimed URL is opened in another app instead of in the view.
	 */
	private boolean openExternally = false;

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage703138_activity_title);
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
	protected boolean isDetailActivity() {
		return false;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The check keeps a style that is already resolved from being looked up again.
		if(styleId == -1) {
			styleId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Custompage703138_activity_title);

		// The CookieSyncManager instance must exist before the getInstance() calls in
		// onPageFinished, onPause and onResume.
		CookieSyncManager.createInstance(this);

		String url = "";
		
		webView = (WebView) findViewById(R.id.webView1);		
		webView.setWebChromeClient(new CustomWebChromeClient());
		// geolocationEnabled and zoomEnabled are field initializers declared further down; they
		// are already set when onCreate runs.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new CustomWebViewClient());
				
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed content mode and third-party cookies exist only from API 21, so the guard keeps
		// older devices from calling them.
		if(android.os.Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		      
		}		
		
		// One flag drives built-in zoom, zoom support, overview mode and wide viewport together,
		// while the on-screen zoom buttons stay hidden either way.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);	

		// Downloads are handed to another app as ACTION_VIEW with the server's mime type; if no
		// app matches, MarketUtils.openUrl gets the bare URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);

				intent.setDataAndType(uri, mimetype);
				try {
					startActivity(intent);
				}
				catch(ActivityNotFoundException e) {
					MarketUtils.openUrl(webView.getContext(), url);
				}
			}
		});

		Intent launchIntent = getIntent();
		if (launchIntent != null) {

			// The extra is a path appended to the bundled asset folder for this page.
			url = launchIntent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");

		}
		
		
		if ((url != null) && (!(url.equals(""))))
		{
			url = "file:///android_asset/Custompage703138" + url;
			webView.loadUrl(url);
		}
		else if (savedInstanceState != null)
		{
			// Restores the WebView's saved state, including its back history, rather than loading
			// a fresh page.
			webView.restoreState(savedInstanceState);
			
		}
		else
		{
			url = getString(R.string.Custompage703138_webview_content);
			webView.loadUrl(url);
		}

		// Ads go into contentAdLayout; onDelayedAdLoad repeats the same call later.
		LinearLayout l = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, l, AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The null check is needed because onRenderProcessGone can destroy the view and clear the
		// field.
		if(webView != null) {
			webView.saveState(outState);
		}
	}

	final class CustomWebChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// For example, an estimate of 5 MB grants a 10 MB quota, regardless of the current or
			// total usage.
			final long DOUBLE_QUOTA = 2 * estimatedSize; // twice the estimated database size
			quotaUpdater.updateQuota(DOUBLE_QUOTA);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// When geolocation is off, every page request is denied at once. When it is on and
			// both permissions are held, the request is allowed. Otherwise the callback is parked
			// and a permission request is started.
			if(geolocationEnabled) {
				if(ContextCompat.checkSelfPermission(Custompage703138.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Custompage703138.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				}
				else {
					// Kept in activity fields so the permission result, which arrives later in
					// onRequestPermissionsResult, can still answer the page.
					geoCallback = callback;
					geoOrigin = origin;

					// If the system says a rationale is due, a dialog explains the request first
					// and only its positive button triggers the request.
					if(ActivityCompat.shouldShowRequestPermissionRationale(Custompage703138.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Custompage703138.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which) {
									case DialogInterface.BUTTON_POSITIVE: {
										// Request code 1 is the code onRequestPermissionsResult
										// checks for before answering the parked callback.
										ActivityCompat.requestPermissions(Custompage703138.this,
												locationPermissions,
												1);

										break;
									}
									case DialogInterface.BUTTON_NEGATIVE:
										// Declining answers the page with a denial; the final
										// false means the answer is not retained for later
										// requests.
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								// Dismissing the dialog also counts as a denial, so the page is
								// never left waiting for an answer.
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703138.this);
						builder.setMessage(message);
						builder.setPositiveButton(android.R.string.ok, listener);
						builder.setNegativeButton(android.R.string.cancel, listener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
					}
					else {
						ActivityCompat.requestPermissions(Custompage703138.this, locationPermissions, 1);
					}
				}
			}
			else {
				callback.invoke(origin, false, false);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		// Results handled here need code 1 and a parked callback; anything else goes to the
		// superclass.
		if(requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean allowed = false;

			// An empty result array counts as denied, and every entry must be granted. For
			// example, {GRANTED, DENIED} gives false.
			if(grantResults.length > 0) {
				allowed = true;
				for(int r : grantResults) {
					if(r != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			}

			geoCallback.invoke(geoOrigin, allowed, false);
			// Cleared so a later result with code 1 cannot answer the same origin twice.
			geoCallback = null;
			geoOrigin = null;
		}
		else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	final class CustomWebViewClient extends WebViewClient {
		/**
		 * Last URL that handleUrlScheme passed on or launched; an about:blank navigation replays
		 * it.
		 */
		String lastLoadedUrl = "";

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Returning true tells the WebView the crash was handled. The dead view is destroyed
			// and the field nulled, so the null-checked code paths skip it.
			if(webView != null) {
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) parent.removeView(webView);
				webView.destroy();
				webView = null;
			}

			return true;
		}

		private void showConnectionError(final WebView view, String url) {
			// Only a failure of the main page (the URL matching currentUrl) blanks the view;
			// failures of subresources are ignored.
			if(currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");
				// The dialog is shown only while the activity is resumed and not finishing, since
				// showing one on a paused or closing activity can fail.
				if(resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703138.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(currentUrl != null) {
								// currentUrl still holds the failed URL because onPageStarted
								// ignores the about:blank load above.
								view.loadUrl(currentUrl);
							}
						}
					});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					AlertDialog d = builder.create();
					d.show();
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(!url.equals("about:blank")) {
				currentUrl = url;
			}

			// pageLoading lets onCreateOptionsMenu restore the loading indicator if the menu is
			// built in the middle of a load.
			pageLoading = true;
			showLoadingOnRefresh();
		}

	    @Override
	    public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if(refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			// Flushes cookies to storage after each page finishes.
			CookieSyncManager.getInstance().sync();

			// After an error leaves the view on about:blank, the history is cleared so Back cannot
			// step back into the failed page.
			if(url.equals("about:blank")) {
		    	view.clearHistory();
			}
	    }

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Older error callback; both error routes end in showConnectionError.
			showConnectionError(view, failingUrl);
		}

		@TargetApi(24)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();

			showConnectionError(view, request.getUrl().toString());

		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is swallowed: returning true stops the WebView from loading
			// anything.
			if (url == null || url.equals(""))
			{
				lastLoadedUrl = url;
				return true;
			}
			else {
				return handleUrlScheme(view, Uri.parse(url));
			}
		}

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlScheme(view, request.getUrl());
		}

		/**
		 * Returns whether an activity started. An errorMsgId of 0 suppresses the toast, and
		 * callers ignore the result.
		 */
		private boolean startActivityForUri(String action, Uri uri, int errorMsgId) {
			lastLoadedUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}
			catch (Exception ex) {
				if(errorMsgId != 0) {
					Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}

		/**
		 * The scheme is passed as the target type so MarketUtils.createIntent can build a matching
		 * intent.
		 */
		private boolean launchIntentForUri(Uri uri, String targetType) {
			lastLoadedUrl = uri.toString();

			try {
				Intent intent = MarketUtils.createIntent(uri, targetType);
				startActivity(intent);
				return true;
			}
			catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}


		/**
		 * Returning true keeps the WebView from loading the URL itself. Checks run in order:
		 * intent URLs, tel, sms/smsto, mailto, geo, market, vnd.youtube, external mode, the webkit
		 * asset URL, about:blank, and finally anything else loads in the view.
		 */
		private boolean handleUrlScheme(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriUtils.isAppUri(uri)) {
				// A failed launch only shows a toast; true is still returned, so the view stays on
				// its page.
				if(!MarketUtils.openUri(Custompage703138.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}

				lastLoadedUrl = uri.toString();
				return true;
			}
			else {
				// The special schemes return true even when no app handles them, so the view never
				// tries to load them.
				if ("tel".equals(scheme)) {
					final Uri telUri = IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432);

					startActivityForUri(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);

					return true;
				} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {  // Only intercept if not opening externally
					Uri smsUri = IntentFactory.buildUri(uri, 5432);

					launchIntentForUri(smsUri, scheme);

					return true;
				} else if ("mailto".equals(scheme)) {
					startActivityForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);

					return true;
				} else if ("geo".equals(scheme)) {
					startActivityForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);

					return true;
				} else if ("market".equals(scheme)) {
					startActivityForUri(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);

					return true;
				} else if ("vnd.youtube".equals(scheme)) {
					Uri extUri = IntentFactory.buildUri(uri, 5383);

					startActivityForUri(Intent.ACTION_VIEW, extUri, R.string.no_app_found_to_open_url);

					return true;
				} else if (openExternally) {
					String checkedUrl = null;
					Uri internalUri = null;

					try {
						// Unsupported URIs are handed back to the WebView instead of an external
						// app.
						if (UriUtils.isWebUri(uri)) {
							lastLoadedUrl = url;
							return false;
						}

						internalUri = IntentFactory.toExternalUri(uri);

						checkedUrl = internalUri.toString();

						try {
							MarketUtils.openUrl(view.getContext(), checkedUrl);
						}
						catch (android.content.ActivityNotFoundException ex) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastLoadedUrl = checkedUrl;
						return true;
					} catch (Exception e) {
						// Ignore and continue this block
					}

					// Reached only if an exception left the try block. The toast names the
					// best-known form of the link: the original if unsupported, the converted URI
					// if conversion succeeded, otherwise the original.
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = url;
					} else if (internalUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(internalUri)), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = checkedUrl;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
						lastLoadedUrl = url;
					}

					return true;
				} else if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(url)) {
					// Retry the last URL: special schemes are handled again, anything else is reloaded
					Uri last = Uri.parse(lastLoadedUrl);
					// For example, if lastLoadedUrl was a mailto link it is dispatched again
					// through the mailto branch, while an https page is simply reloaded in the
					// view.
					boolean useLast = false;
					if (last != null) {
						String lastScheme = last.getScheme();

						useLast = "mivorio".equals(lastScheme) ||
								"tel".equals(lastScheme) ||
								"mailto".equals(lastScheme) ||
								"geo".equals(lastScheme) ||
								"market".equals(lastScheme) ||
								"vnd.youtube".equals(lastScheme) ||
								"sms".equals(lastScheme) ||
								"smsto".equals(lastScheme);
					}

					// The recursive call reuses the scheme branches above rather than loading the
					// special link as a page.
					if (useLast)
						handleUrlScheme(view, last);
					else
						view.loadUrl(lastLoadedUrl);

					return true;
				} else {
					// Allow WebView to load the page itself
					lastLoadedUrl = url;
					return false;
				}
			}
		}
	}

	/**
	 * Parked geolocation request; both fields are set together and cleared together in
	 * onRequestPermissionsResult.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	/**
	 * refreshItem is null until the menu exists, which is why onCreateOptionsMenu calls this again
	 * when a load is already running.
	 */
	protected final void showLoadingOnRefresh() {
	    if(refreshItem != null) {
	    	android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	    }
	}

	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	/**
	 * Both permissions are requested together, and onRequestPermissionsResult requires every one
	 * to be granted.
	 */
	private static String[] locationPermissions = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
	};

    @Override
	public boolean onKeyDown(final int key, final KeyEvent event) {
        // Back steps through the WebView's history first and only leaves the activity when no
        // history is left.
        if (key == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(key, event);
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
	public boolean onCreateOptionsMenu(final Menu menu) {
	    final MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);
	    
		// Kept so the page callbacks can switch the refresh item's loading display.
		refreshItem = menu.findItem(R.id.refresh);
	
		if(pageLoading) {
			showLoadingOnRefresh();
		}
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	    switch (item.getItemId()) {
		    case R.id.refresh: {
		    	if(webView != null) {
		    		// currentUrl is preferred so that refreshing after an error reloads the failed
		    		// page instead of the blank one now shown.
		    		if(currentUrl != null) {
				    	webView.loadUrl(currentUrl);
		    		}
		    		else {
				    	webView.reload();
		    		}
			    }
	
	            return true;
	        }
	    }
	    
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
	    super.onPause();

		// The WebView is paused by reflection; invokeWebViewMethod ignores lookup and call
		// failures.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();

		// Clearing this stops connection-error dialogs while the activity is in the background.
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

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		LinearLayout l = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.load(this, l, AdConfig.AdPlacement.CONTENT);
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it on webView. Nothing
	 * happens when webView is null, the method is absent, or the call throws.
	 */
	private void invokeWebViewMethod(String methodName) {
		if(webView != null) {
			try {
				final Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Ignore
			} catch (InvocationTargetException e) {
				// Ignore
			} catch (IllegalAccessException e) {
				// Ignore
			}
		}
	}
}
