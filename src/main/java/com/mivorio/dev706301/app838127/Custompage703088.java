/*
 * Hosts one web page in a WebView with a toolbar, a refresh menu item and an ad slot. onCreate
 * sets up the WebView (JavaScript, storage, cookies, zoom, downloads) and picks the page: a
 * bundled asset named by the launching intent, the saved WebView state, or the configured content
 * URL. The chrome client answers storage-quota and geolocation prompts, and keeps a geolocation
 * callback in fields until the runtime permission result arrives. The view client routes each
 * navigation: special schemes go to other apps through intents, and everything else loads in place
 * unless external handling is on. A failed load of the current page shows a retry dialog. The
 * fields reloadUrl, loading and isResumed are shared between the clients and the lifecycle and
 * menu callbacks.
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
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Custompage703088 extends MivorioActivity {
	/**
	 * Stays null until onCreateOptionsMenu runs, so every use of it checks for null first.
	 */
	MenuItem refreshItem;
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it only while it still holds
	 * -1.
	 */
	int appTheme = -1;
	private int lastPosition = -1;

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

    /**
     * A single static instance is shared by every instance of this activity.
     */
    private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Custom Page";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Custompage703088_activity_title);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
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
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	WebView webView;  
	private boolean isResumed;
	/**
	 * Last URL whose load started, other than about:blank. It keeps a failed URL even after the
	 * error path swaps in about:blank, so Retry and the refresh item can reload the real page.
	 */
	private String reloadUrl;
	// Hands every non-special link to an external app instead of loading it in the WebView
	private boolean useExternalHandler = false;
	/**
	 * When false, geolocation stays off in the WebView settings and every page prompt is denied at
	 * once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One flag drives built-in zoom, zoom support, overview mode and the wide viewport together.
	 */
	private boolean zoomEnabled = true;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Resolve the theme before any view work; the -1 guard keeps a value that was already set.
		if (appTheme == -1) {
			appTheme = ThemeResolver.resolve(this);
		}
        setToolbarTitle(R.string.Custompage703088_activity_title);
		// The CookieSyncManager instance must exist before onPageFinished, onPause and onResume
		// call getInstance on it.
		CookieSyncManager.createInstance(this);  
		webView = (WebView)findViewById(R.id.webView1);
		WebChromeClient webChromeClient = new CustomWebChromeClient();
		webView.setWebChromeClient(webChromeClient);
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		WebViewClient webViewClient = new CustomWebViewClient();
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);		
		// Builds the path from the package name, e.g. "/data/data/<package>/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed-content modes and third-party cookie control only exist from API 21 on, so older
		// devices keep the WebView defaults.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);                    
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Downloads are offered to any app that can view the URL with its MIME type. If no
		// activity matches, the URL is opened externally instead, so a download link is never just
		// dropped.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			    Intent shortDownloadIntent = new Intent(Intent.ACTION_VIEW);
			    shortDownloadIntent.setDataAndType(Uri.parse(url), mimetype);
			    try {
			        Custompage703088.this.startActivity(shortDownloadIntent);
			    } catch (ActivityNotFoundException anfe) {
			        MarketUtils.openUrl(webView.getContext(), url);
			    }           
			}
		});
		// The intent extra may be missing, so pageName can be null here as well as empty; both
		// cases fall through to the else branch.
		String pageName = "";
		Intent intent = getIntent();
		if (intent != null) {
			pageName = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
		}
		// An asset page is loaded only when the extra passes isAssetPagePath. Otherwise the saved
		// WebView state wins over the configured URL, so a recreated activity returns to where the
		// user was instead of reloading the start page.
		if (pageName != null && !pageName.equals("") && isAssetPagePath(pageName)) {
			webView.loadUrl("file:///android_asset/Custompage703088" + pageName);
		} else {
	        if (savedInstanceState != null) {
	        	webView.restoreState(savedInstanceState);
	        } else {
				webView.loadUrl(getString(R.string.Custompage703088_webview_content));
	        }
		}

		AdLoader.load(this, (android.widget.LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
	}
	
    /**
     * Builds the same asset URL that onCreate loads and rejects it if any path segment is "..".
     * Backslashes are turned into slashes first so they cannot hide a segment. For example,
     * "/a/../b.html" gives segments "", "android_asset", "Custompage703088", "a", "..", "b.html",
     * so the result is false. A URL with no path also gives false.
     */
    private static boolean isAssetPagePath(String pageName) {
        String path = Uri.parse("file:///android_asset/Custompage703088" + pageName).getPath();
        if (path == null) {
            return false;
        }
        for (String segment : path.replace('\\', '/').split("/")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (webView != null) {
    		webView.saveState(outState);
    	}
    }

    private static String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            // Access is granted only when there is at least one result and every result is
            // granted. An empty array, for example from an interrupted request, counts as denied.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) { granted = false; break; }
            }
            // The pending fields are cleared after the answer, so a later result with code 1 and
            // no waiting prompt goes to super.
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressWarnings("deprecation")
	final class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each time a page's database outgrows its quota, the quota becomes twice the
            // estimated size; an estimate of 5 MB gives 10 MB.
            final long newQuota = estimatedSize * 2;
            quotaUpdater.updateQuota(newQuota);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // A page is allowed access only when both fine and coarse location are already
            // granted. If either one is missing, the runtime request path below runs.
            boolean fineGranted = android.support.v4.content.ContextCompat
                    .checkSelfPermission(Custompage703088.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            boolean coarseGranted = android.support.v4.content.ContextCompat
                    .checkSelfPermission(Custompage703088.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if (fineGranted && coarseGranted) {
                callback.invoke(origin, true, false);
                return;
            }
            // The callback and origin are stored before any dialog or request, because the answer
            // comes later in onRequestPermissionsResult or in the dialog listeners.
            pendingGeoCallback = callback;
            pendingGeoOrigin = origin;
            // If the system says a rationale should be shown for either permission, a dialog
            // explains the request first. Otherwise the permissions are requested at once.
            if (android.support.v4.app.ActivityCompat
                    .shouldShowRequestPermissionRationale(Custompage703088.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    || android.support.v4.app.ActivityCompat
                    .shouldShowRequestPermissionRationale(Custompage703088.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String message = getString(R.string.location_permission_request);
                android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
                    // One listener serves both buttons: positive starts the runtime request with
                    // code 1, and negative denies the waiting origin straight away.
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        switch (which) {
                            case android.content.DialogInterface.BUTTON_POSITIVE:
                                android.support.v4.app.ActivityCompat.requestPermissions(
                                        Custompage703088.this, locationPermissions, 1);
                                break;
                            case android.content.DialogInterface.BUTTON_NEGATIVE:
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(Custompage703088.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
                            // Dismissing the dialog without choosing a button also denies the
                            // waiting origin.
                            public void onCancel(android.content.DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        })
                        .create().show();
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(
                        Custompage703088.this, locationPermissions, 1);
            }
        }

	}
	
	final class CustomWebViewClient extends WebViewClient {

	    /**
	     * Last URL this client routed or gave up. It starts empty, and the about:blank branch of
	     * routeUrl replays it.
	     */
	    String lastUrl = "";

	    @Override  
	    public void onPageStarted (WebView view, String url, Bitmap favicon) {
	        // about:blank is skipped so that reloadUrl keeps the real page after the error path
	        // loads a blank page.
	        if (!url.equals("about:blank")) {
	            reloadUrl = url;
	        }
	        // The loading flag lets onCreateOptionsMenu catch up if the menu is built after the
	        // load has started.
	        loading = true;
	        refreshOptionsItem();
	    }

	    @Override
	    public void onLoadResource (WebView view, String url) {
	    }

	    @Override
	    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
	        if (webView != null) {
	            ViewGroup parent = (ViewGroup) webView.getParent();
	            if (parent != null) parent.removeView(webView);
	            webView.destroy();
	            webView = null;
	        }
	        return true;
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {  
	        loading = false;
	        if (refreshItem != null) {
	            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
	        }
	        CookieSyncManager.getInstance().sync();
	        // The blank page shown after an error is removed from history, so Back does not stop
	        // on it.
	        if (url.equals("about:blank")) {
	            view.clearHistory();
	        }
	    }

	    /**
	     * Only a failure of the URL being loaded (reloadUrl) triggers this. Errors for other URLs,
	     * such as a page's sub-resources, are ignored. The page is replaced with about:blank
	     * before any dialog.
	     */
	    private void showConnectionErrorDialog(final WebView view, String failingUrl) {
	        if (reloadUrl != null && reloadUrl.equals(failingUrl)) {
	            view.loadUrl("about:blank");
	            // No dialog is built while the activity is paused or finishing, because isResumed
	            // is false between onPause and onResume.
	            if (!isResumed || isFinishing()) {
	                return;
	            }
	            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Custompage703088.this);
	            builder.setTitle("No Internet connection");
	            builder.setMessage("Please check your connection and try again.");
	            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                    // Retry reloads reloadUrl as it stands when the button is tapped, which is
	                    // still the failed URL because about:blank never overwrites it.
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

	    @SuppressWarnings("deprecation")
	    @Override  
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
	        showConnectionErrorDialog(view, failingUrl);
	    }

	    @Override
	    @TargetApi(Build.VERSION_CODES.N)
	    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
	        int errorCode = error.getErrorCode();
	        showConnectionErrorDialog(view, request.getUrl().toString());
	    }

	    @Override
	    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	        return super.shouldInterceptRequest(view, url);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        if (url == null || url.equals("")) {
	            lastUrl = url;
	            return true;
	        }
	        return routeUrl(view, Uri.parse(url));
	    }

	    @Override
	    @TargetApi(Build.VERSION_CODES.N)
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
	        return routeUrl(view, request.getUrl());
	    }

	    /**
	     * lastUrl is set before the attempt, so a failed launch is still recorded. Any exception
	     * gives false plus a toast, unless errorStringResId is 0.
	     */
	    private boolean launchIntentAction(String action, Uri uri, int errorStringResId) {
	        lastUrl = uri.toString();
	        try {
	            Intent intent = new Intent(action, uri);
	            Custompage703088.this.startActivity(intent);
	            return true;
	        } catch (Exception e) {
	            if (errorStringResId != 0) {
	                Toast.makeText(getApplicationContext(), errorStringResId, Toast.LENGTH_SHORT).show();
	            }
	            return false;
	        }
	    }

	    /**
	     * Same pattern as launchIntentAction, but the intent comes from
	     * MarketUtils.createIntent and a failure always shows the generic no-app toast.
	     */
	    private boolean launchPackageIntent(Uri uri, String scheme) {
	        lastUrl = uri.toString();
	        try {
	            Intent intent = MarketUtils.createIntent(uri, scheme);
	            Custompage703088.this.startActivity(intent);
	            return true;
	        } catch (Exception e) {
	            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	            return false;
	        }
	    }

	    /**
	     * Returns true when the navigation was consumed here and false to let the WebView load it.
	     * The checks run in a fixed order: app URIs, then tel, sms or smsto, mailto, geo, market
	     * and vnd.youtube, then the external handler, then the bundled asset page, then
	     * about:blank, and finally an ordinary in-place load. The results of the launch helpers
	     * are ignored, so a special scheme is always consumed even when no app could take it.
	     */
	    private boolean routeUrl(WebView view, Uri uri) {
	        String scheme = uri.getScheme();
	        String urlString = uri.toString();
	        if (UriUtils.isAppUri(uri)) {
	            if (!MarketUtils.openUri(Custompage703088.this, uri)) {
	                Toast.makeText(getApplicationContext(), Custompage703088.this.getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
	            }
	            lastUrl = uri.toString();
	            return true;
	        }
	        if ("tel".equals(scheme)) {
	            // tel links open the dialer with the number, not a direct call, so no call
	            // permission is involved.
	            launchIntentAction(android.content.Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
	            return true;
	        }
	        // With external handling on, sms and smsto skip this branch and reach the external
	        // handler below.
	        if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
	            launchPackageIntent(IntentFactory.buildUri(uri, 5432), scheme);
	            return true;
	        }
	        if ("mailto".equals(scheme)) {
	            launchIntentAction(android.content.Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
	            return true;
	        }
	        if ("geo".equals(scheme)) {
	            launchIntentAction(android.content.Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
	            return true;
	        }
	        if ("market".equals(scheme)) {
	            launchIntentAction(android.content.Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
	            return true;
	        }
	        if ("vnd.youtube".equals(scheme)) {
	            launchIntentAction(android.content.Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
	            return true;
	        }
	        // Every remaining URL leaves the WebView. A blocked URI returns false so the WebView
	        // loads it itself. If normalizing or opening throws, the catch falls through to a
	        // toast that names the best form known: the sanitized description for a blocked URI,
	        // the normalized URI if normalizing worked, otherwise the original. The URL is
	        // consumed in every failure case.
	        if (useExternalHandler) {
	            String launchUri = null;
	            Uri parsedUri = null;
	            try {
	                if (UriUtils.isWebUri(uri)) {
	                    lastUrl = urlString;
	                    return false;
	                }
	                parsedUri = IntentFactory.toExternalUri(uri);
	                launchUri = parsedUri.toString();
	                try {
	                    MarketUtils.openUrl(view.getContext(), launchUri);
	                } catch (android.content.ActivityNotFoundException e) {
	                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	                }
	                lastUrl = launchUri;
	                return true;
	            } catch (Exception e) {}
	            if (UriUtils.isWebUri(uri)) {
	                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
	                lastUrl = urlString;
	            } else if (parsedUri != null) {
	                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(parsedUri)), Toast.LENGTH_SHORT).show();
	                lastUrl = launchUri;
	            } else {
	                Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
	                lastUrl = urlString;
	            }
	            return true;
	        }
	        // This bundled asset URL is always left for the WebView to load.
	        if ("file:///android_asset/webkit/".equals(urlString)) {
	            return false;
	        }
	        // A navigation to about:blank replays the last routed URL: through routeUrl again if
	        // it had a special scheme, otherwise as a direct load. For example, if lastUrl is
	        // "mailto:x", the mailto branch runs again.
	        if ("about:blank".equalsIgnoreCase(urlString)) {
	            Uri lastUriObj = Uri.parse(lastUrl);
	            boolean isCustomScheme = false;
	            if (lastUriObj != null) {
	                String lastScheme = lastUriObj.getScheme();
	                if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
	                    "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
	                    "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
	                    isCustomScheme = true;
	                }
	            }
	            if (isCustomScheme) {
	                routeUrl(view, lastUriObj);
	            } else {
	                view.loadUrl(lastUrl);
	            }
	            return true;
	        }
	        // Ordinary URLs are recorded and loaded in place.
	        lastUrl = urlString;
	        return false;
	    }
	}
	

	/**
	 * Called when a page load starts, and again from onCreateOptionsMenu if a load was already
	 * running before the menu existed.
	 */
	protected final void refreshOptionsItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	  @Override    
	    public boolean onKeyDown(int keyCode, KeyEvent event) {    
	        // Back walks the WebView history first and only reaches the activity once there is no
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
 
	  private boolean loading = false;
	  
	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		  MenuInflater inflater = getMenuInflater();
		  inflater.inflate(R.menu.webview_options_menu, menu);
		  // The menu can be built after onPageStarted has already run while refreshItem was null,
		  // so the loading flag is checked to apply the missed update.
		  refreshItem = menu.findItem(R.id.refresh);
		  if (loading) {
			  refreshOptionsItem();
		  }
			return super.onCreateOptionsMenu(menu);
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	      switch (item.getItemId()) {
	      case R.id.refresh:
	    	  if (webView != null) {
	    		  // reloadUrl is loaded rather than calling reload(), because after a failed load
	    		  // the WebView shows about:blank and reload() would only reload the blank page.
	    		  if (reloadUrl != null) {
	    			  webView.loadUrl(reloadUrl);
	    		  } else {
	    			  webView.reload();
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
	      // Pauses the WebView and stops cookie syncing. Clearing isResumed keeps the error dialog
	      // from showing while the activity is in the background.
	      invokeWebViewMethod("onPause");
	      CookieSyncManager.getInstance().stopSync();
	      isResumed = false;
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
	      // Mirrors onPause: the WebView resumes, cookie syncing restarts, and error dialogs are
	      // allowed again.
	      invokeWebViewMethod("onResume");
	      CookieSyncManager.getInstance().startSync();
	      isResumed = true;
	  }

	  @Override
	  public void onBackPressed() {
	      super.onBackPressed();
	  }
	  
      @Override
      public void onDelayedAdLoad() {
          super.onDelayedAdLoad();
          // The ad is loaded again into the same layout used in onCreate.
          AdLoader.load(Custompage703088.this, (android.widget.LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.DEFAULT);
      }

	  /**
	   * Looks up a public no-argument method by name on WebView and calls it on the current view.
	   * It does nothing if the view is gone, and every reflection failure is ignored, so a missing
	   * method has no effect.
	   */
	  private void invokeWebViewMethod(String methodName) {
	      if(webView == null) return;
	      try {
	        Method method = WebView.class.getMethod(methodName);
	        method.invoke(webView);
	      } catch (NoSuchMethodException e) {
	      } catch (IllegalAccessException e) {
	      } catch (InvocationTargetException e) {
	      }
	  }
}
