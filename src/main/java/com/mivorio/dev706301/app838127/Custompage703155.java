/*
 * Shows one page in a WebView inside the app's activity framework. The page is a bundled asset
 * named by an intent extra, the saved WebView state, or a default URL from resources. A
 * WebViewClient records the last real URL so refresh, the retry dialog and blank-page recovery can
 * return to it. It also sends special schemes (phone, SMS, mail, maps, store, video, app links) to
 * other activities instead of loading them. A WebChromeClient answers page location prompts,
 * keeping the callback and origin in fields until onRequestPermissionsResult delivers the runtime
 * permission answer. Lifecycle methods pause and resume the WebView and cookie syncing, and keep
 * the resumed flag that gates the error dialog.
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

public class Custompage703155 extends MivorioActivity {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code go to the superclass.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Both location permissions are requested together, and the answer counts as granted only if
     * every returned entry is granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

	WebView webView;
	/**
	 * Last non-blank URL whose load started; refresh and the connection-error retry both reload
	 * it.
	 */
	private String reloadUrl;
    /**
     * True between onResume and onPause; the connection-error dialog is shown only while it is
     * true.
     */
    private boolean resumed;
	/**
	 * Nothing in this class sets this to true, so the SMS branch of handleUrlScheme is taken and
	 * the external-link branch is not.
	 */
	private boolean externalLinkMode = false;
	MenuItem refreshItem;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so a menu created mid-load can still
     * start the refresh animation.
     */
    private boolean pageLoading = false;
    /**
     * While false, onCreate leaves the WebView geolocation setting untouched and the chrome client
     * denies every location prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Pending location prompt, kept across the asynchronous permission request and cleared once it
     * has been answered.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    final class CustomChromeClient extends WebChromeClient {
		@Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size on each overflow, e.g. an estimate of 5 MB raises
			// the quota to 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            // If both permissions are already held, the origin is allowed at once; otherwise the
            // prompt is stored and the user is asked.
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703155.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703155.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before asking because the answer arrives later, in the dialog
                    // listener or in onRequestPermissionsResult.
                    geoCallback = callback;
                    geoOrigin = origin;

                    // If the system wants a rationale for either permission, an explanation is
                    // shown first.
                    if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Custompage703155.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                            android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Custompage703155.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String rationale = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positive starts the real permission request; negative denies the
                                // origin directly, so no permission result will follow.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        android.support.v4.app.ActivityCompat.requestPermissions(Custompage703155.this,
                                                locationPermissions,
                                                LOCATION_PERMISSION_REQUEST);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        geoCallback.invoke(geoOrigin, false, false);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Custompage703155.this).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                // Dismissing the dialog also denies, so the page is not left
                                // waiting for an answer.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        }).create().show();
                    } else {
                        // No rationale is needed, so the permission request goes out directly and
                        // its result arrives in onRequestPermissionsResult.
                        android.support.v4.app.ActivityCompat.requestPermissions(Custompage703155.this,
                                locationPermissions, LOCATION_PERMISSION_REQUEST);
                    }
                }
            } else {
                // Geolocation is off for this page: deny, and the false third argument means the
                // decision is not remembered.
                callback.invoke(origin, false, false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Handled here only while a prompt is pending; stray results with this code fall through
        // to the superclass.
        if (requestCode == LOCATION_PERMISSION_REQUEST &&
                geoCallback != null && geoOrigin != null) {
            boolean granted = false;
            // An empty result array, as from an interrupted request, counts as denied; one denial
            // also denies, e.g. {GRANTED, DENIED} gives false.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            geoCallback.invoke(geoOrigin, granted, false);
            // Clearing the pair ends the pending prompt, so a later result with the same code goes
            // to the superclass.
            geoCallback = null;
            geoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected final void startRefreshAnimation() {
        // refreshItem stays null until onCreateOptionsMenu runs, so a load can start before there
        // is anything to animate.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Navigate back inside the web view before leaving the page
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            // The back key is consumed while WebView history exists; only when there is nothing to
            // go back to does the activity handle it.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean isDetailActivity() { return false; }
    protected boolean isToolbarEnabled() { return true; }
    protected boolean getHandleCustomWindowColor() { return false; }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTypeForAnalytics() { return "Custom Page"; }
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage703155_activity_title);
    }

    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

    int activityId = -1;
    private int pendingState = -1;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Resolved only once per instance, while the field still holds its initial -1.
        if (activityId == -1) {
            activityId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Custompage703155_activity_title);

        // The sync manager must exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new CustomChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

		webView.setWebViewClient(new CustomWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The database directory is built from the package name as
		// /data/data/<package>/databases/.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookies are set only from API level 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // On-screen zoom buttons are hidden, so zooming uses gestures only even when zoomEnabled
        // is true.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to an activity that can view the URL with the server's MIME
                // type; if none exists, the URL is opened externally instead.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Custompage703155.this.startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    MarketUtils.openUrl(webView.getContext(), url);
                }
            }
        });

        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
        }

        if (url != null && !url.equals(""))
        {
            url = "file:///android_asset/Custompage703155" + url;
            webView.loadUrl(url);
        }
        else
        {
            // Without an extra, the WebView state saved by onSaveInstanceState is restored on
            // recreation; on a first launch the default URL string is loaded.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage703155_webview_content));
            }
        }
        // onDelayedAdLoad repeats this same banner call for the same layout.
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves WebView history so that onCreate can restore it when no page extra is given.
            webView.saveState(outState);
        }
    }

	final class CustomWebViewClient extends WebViewClient {
        /**
         * Last URL this client routed or let load; used when an about:blank navigation needs to be
         * redone.
         */
        String currentUrl = "";

        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true reports the renderer loss as handled; the field is nulled so the null
            // checks in refresh, save, pause and resume skip the dead view.
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) parent.removeView(webView);
                webView.destroy();
                webView = null;
            }
            return true;
        }

        private void showConnectionError(final WebView view, String failingUrl) {
            // Only failures of the page currently being loaded count; errors for other URLs, such
            // as sub-resources, are ignored.
            if (reloadUrl != null && reloadUrl.equals(failingUrl)) {
                // The blank page replaces the error page, and onPageStarted does not record
                // about:blank, so reloadUrl still names the real page for Retry.
                view.loadUrl("about:blank");
                // The page is blanked even in the background, but no dialog is shown while paused
                // or finishing.
                if (!resumed || isFinishing()) {
                    return;
                }

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703155.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (reloadUrl != null) {
                            view.loadUrl(reloadUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping about:blank keeps the blank page loaded after an error from overwriting the
            // URL to retry.
            if (!url.equals("about:blank")) {
                reloadUrl = url;
            }
            pageLoading = true;
			startRefreshAnimation();
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
            // After the blank error page, all history is cleared, so the back key leaves the
            // activity instead of stepping through failed pages.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The legacy and request-based error callbacks both funnel into the same check.
            showConnectionError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int errorCode = error.getErrorCode();
            showConnectionError(view, request.getUrl().toString());
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are swallowed: returning true means the WebView loads nothing.
            if (url == null || url.equals("")) {
                currentUrl = url;
                return true;
            }

            // True means this client handled the URL elsewhere; false lets the WebView load it.
            return handleUrlScheme(view, Uri.parse(url));
		}

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlScheme(view, request.getUrl());
        }

        /**
         * Returns true once an activity starts; an errorMessage of 0 suppresses the toast. Callers
         * in handleUrlScheme ignore the result and still return true.
         */
        private boolean launchIntentWithUri(String action, Uri uri, int errorMessage) {
            currentUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Callers pass the URI scheme ("sms" or "smsto") as packageName; failure shows a fixed
         * toast.
         */
        private boolean openWithPackage(Uri uri, String packageName) {
            currentUrl = uri.toString();
            try {
                Intent intent = MarketUtils.createIntent(uri, packageName);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Branch order matters: app URIs, then tel, SMS, mailto, geo, market and vnd.youtube are
         * each consumed (true) even when no activity could open them. URLs that match nothing are
         * recorded in currentUrl and returned false, so the WebView loads them.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlString = uri.toString();
            if (UriUtils.isAppUri(uri)) {
                if (!MarketUtils.openUri(Custompage703155.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                // Recorded even when opening failed, so an about:blank navigation later
                // re-dispatches this app URI.
                currentUrl = uri.toString();
            } else if ("tel".equals(scheme)) {
                launchIntentWithUri(Intent.ACTION_DIAL,
                        IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432),
                        R.string.dialer_not_available);
            } else if (!externalLinkMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openWithPackage(IntentFactory.buildUri(uri, 5432), scheme);
            } else if ("mailto".equals(scheme)) {
                launchIntentWithUri(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                launchIntentWithUri(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                launchIntentWithUri(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithUri(Intent.ACTION_VIEW,
                        IntentFactory.buildUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
            } else if (externalLinkMode) {
                // Embedded URIs stay in the WebView; anything else is converted to http and opened
                // outside the app.
                Uri httpUri = null;
                String httpUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        currentUrl = urlString;
                        return false;
                    }
                    httpUri = IntentFactory.toExternalUri(uri);
                    httpUrl = httpUri.toString();
                    try {
                        MarketUtils.openUrl(view.getContext(), httpUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = httpUrl;
                    return true;
                } catch (Exception e2) {}

                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                            UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))),
                            Toast.LENGTH_SHORT).show();
                    currentUrl = urlString;
                } else if (httpUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(httpUri)),
                            Toast.LENGTH_SHORT).show();
                    currentUrl = httpUrl;
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                    currentUrl = urlString;
                }
            } else if ("file:///android_asset/webkit/".equals(urlString)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlString)) {
                // An about:blank navigation redoes the last recorded URL: a scheme handled above
                // is routed again, e.g. a tel URI redials; anything else, e.g. an http page, is
                // reloaded in the view.
                uri = Uri.parse(currentUrl);
                boolean handledUri = false;
                if (uri != null) {
                    scheme = uri.getScheme();
                    handledUri = "mivorio".equals(scheme) || "tel".equals(scheme) ||
                            "mailto".equals(scheme) || "geo".equals(scheme) ||
                            "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
                            "sms".equals(scheme) || "smsto".equals(scheme);
                }

                if (handledUri) {
                    handleUrlScheme(view, uri);
                } else {
                    view.loadUrl(currentUrl);
                }
            } else {
                currentUrl = urlString;
                return false;
            }
            // Every branch that falls through here has handled the URL itself, so the WebView must
            // not load it.
            return true;
        }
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
        // The menu can be created after a load has already started, so the animation is started
        // here to catch up.
        if (pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (item.getItemId() == R.id.refresh) {
    		if (webView != null) {
    			// reloadUrl is preferred so that a refresh after an error reloads the real page
    			// rather than the blank one.
    			if (reloadUrl != null) {
    				webView.loadUrl(reloadUrl);
    			}
    			else {
    				webView.reload();
    			}
    		}
    		return true;
    	}
    	
		return super.onOptionsItemSelected(item);
    }

    /**
     * Calls a public no-argument WebView method by name through reflection and ignores lookup or
     * invocation failures; nothing happens once webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
    	if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
    	}
    }

    @Override
    public void onPause() {
    	super.onPause();
    	invokeWebViewMethod("onPause");
    	
    	// Cookie syncing stops while paused, and resumed is cleared so connection errors no longer
    	// show a dialog.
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
    	
    	// Restarts cookie syncing and re-enables the connection-error dialog.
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

        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
    }
}
