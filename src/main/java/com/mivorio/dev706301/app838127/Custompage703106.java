/*
 * Shows one page in a WebView inside a toolbar activity and routes the page's link clicks either
 * to the WebView or to other apps. onCreate configures the WebView and picks the first page from
 * an asset name in the launching intent, saved state or a string resource. PageWebViewClient
 * tracks currentUrl and pageLoading, which the refresh menu item and the connection-error dialog
 * both read. PermissionChromeClient connects the WebView's geolocation prompt to Android runtime
 * permissions: it parks the callback in geoCallback/geoOrigin until onRequestPermissionsResult
 * answers it. onResume and onPause start and stop the WebView and cookie syncing together.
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
import android.support.v4.view.MenuItemCompat;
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

public class Custompage703106 extends MivorioActivity {

  /**
   * Assigned in onCreate and set back to null by onRenderProcessGone, so most code that uses it
   * checks for null first.
   */
  WebView webView;
  /**
   * Stays null until onCreateOptionsMenu runs, so a page that starts loading before the menu
   * exists cannot update it yet.
   */
  MenuItem refreshItem;

  /**
   * URL of the last page that started loading, never "about:blank"; refresh, the Retry button and
   * the error check in showConnectionError all rely on it.
   */
  private String currentUrl;
  /**
   * True only between onResume and onPause; the connection-error dialog is shown only while this
   * is set.
   */
  private boolean resumed;

  /**
   * -1 means not yet resolved; onCreate fills it in once.
   */
  int sessionId = -1;
  private int pageId = -1;
  /**
   * When true, handleUrl opens every non-local http-style link outside the app, and sms links lose
   * their own branch.
   */
  private boolean useExternalViewer = false;
  /**
   * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can repeat the
   * loading call for a page that started before the menu existed.
   */
  private boolean pageLoading = false;

  /**
   * While false, onGeolocationPermissionsShowPrompt refuses every origin and the WebView's
   * geolocation setting is left untouched.
   */
  private boolean geolocationEnabled = false;
  private boolean zoomEnabled = true;

  /**
   * Requested together with request code 1, which onRequestPermissionsResult uses to recognise the
   * reply.
   */
  private static String[] locationPermissions = {
    "android.permission.ACCESS_FINE_LOCATION",
    "android.permission.ACCESS_COARSE_LOCATION"
  };
  /**
   * Holds the WebView's pending geolocation answer while a runtime permission request or rationale
   * dialog is open; cleared once the result arrives.
   */
  private GeolocationPermissions.Callback geoCallback = null;
  private String geoOrigin = null;

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Custom Page";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Custompage703106_activity_title);
  }

  @Override
  protected boolean getHandleCustomWindowColor(){
    return false;
  }

  /***** Layout event listeners *****/

	@Override
	protected void setContentView() {
    setContentView(R.layout.webview_main);
	}

  @Override
  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled(){
    return true;
  }

  @Override
  @SuppressWarnings("deprecation")
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Resolved only once, so a value already set before onCreate is kept.
    if (sessionId== -1){
      sessionId = ThemeResolver.resolve(this);
    }

    setToolbarTitle(R.string.Custompage703106_activity_title);
    // The sync manager must exist before onResume, onPause and onPageFinished call getInstance on
    // it.
    CookieSyncManager.createInstance(this);
    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new PermissionChromeClient());

    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }

    webView.setWebViewClient(new PageWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Web SQL databases are stored under this package's own data directory.
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);
    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance().setAcceptFileSchemeCookies(true);
    // Mixed content and third-party cookie settings only exist from API 21.
    if (Build.VERSION.SDK_INT >= 21) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
    if (Build.VERSION.SDK_INT > 7) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }
    // The same zoomEnabled flag drives all zoom and viewport settings; on-screen zoom buttons stay
    // hidden even when pinch zoom is on.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);
    // Downloads are handed to an app that can view the MIME type; if none is installed, the URL is
    // opened through MarketUtils instead.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(url), mimetype);
        try {
          startActivity(i);
        } catch (ActivityNotFoundException e) {
          MarketUtils.openUrl(webView.getContext(), url);
        }
      }
    });

    // The asset page from the intent wins over saved state, which wins over the default content
    // resource.
    String assetPage = "";
    Intent intent = getIntent();
    if(intent != null){
      // getStringExtra returns null when the extra is absent, hence the null check below.
      assetPage = intent.getStringExtra("com.mivorio.dev706301.app838127.NAVIGATION_PAGE");
    }

    if (assetPage!=null && !assetPage.equals("")){
      String filename = "file:///android_asset/Custompage703106" + assetPage;
      webView.loadUrl(filename);
    } else if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    } else {
      this.webView.loadUrl(getString(R.string.Custompage703106_webview_content));
    }

    AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    if (webView != null) {
      // WebView history and page state go into the bundle that onCreate passes to restoreState.
      webView.saveState(bundle);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 1 with a parked geolocation callback is handled here; every other result
    // goes to the superclass.
    if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
      // Granted only if there are results and all of them are granted
      boolean permGranted = grantResults.length > 0;
      // An empty result array, as when the request is interrupted, counts as denied; [GRANTED,
      // DENIED] also ends as denied.
      if (grantResults.length > 0) {
        for (int permResult : grantResults) {
          if (permResult != PackageManager.PERMISSION_GRANTED) {
            permGranted = false;
            break;
          }
        }
      }
      // The final false tells the WebView not to remember this decision, so the origin is asked
      // again next time.
      geoCallback.invoke(geoOrigin, permGranted, false);
      // Cleared so a later, unrelated result with code 1 is not answered with this stale callback.
      geoCallback = null;
      geoOrigin = null;
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Check if the key event was the Back button and if there's history
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    // If it wasn't the Back key or there's no web page history, bubble up to the default
    // system behavior (probably exit the activity)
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

  /***** Activity menu event listeners *****/

  /** Creates the option menu and saves a reference to the refresh item */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.webview_options_menu, menu);

    // If a page is already loading, the loading state is applied to the item now, because
    // onPageStarted found no item to update.
    refreshItem = menu.findItem(R.id.refresh);
    if (pageLoading) {
      showRefreshing();
    }
    return super.onCreateOptionsMenu(menu);
  }

  /** Reloads the current page when the refresh item is selected */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.refresh) {
      if (webView != null) {
        // After a connection error the WebView shows about:blank, so reload() would reload the
        // blank page; loading currentUrl returns to the real page.
        if (currentUrl != null) {
          webView.loadUrl(currentUrl);
        } else {
          webView.reload();
        }
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Does nothing until the menu exists; onCreateOptionsMenu calls it again when pageLoading is
   * still set.
   */
  protected final void showRefreshing() {
    if (refreshItem != null) {
      MenuItemCompat.expandActionView(refreshItem);
    }
  }

  /** Pauses the web view and stops cookie syncing */
  @Override
  public void onPause() {
    super.onPause();
    // WebView is paused by calling the method by name; any failure is ignored.
    callWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
    // Cleared after pausing so showConnectionError no longer opens dialogs on a paused activity.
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

  /** Resumes the web view and cookie syncing */
  @Override
  public void onResume() {
    super.onResume();
    // Mirrors onPause: the WebView is resumed by name and cookie syncing restarts.
    callWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();
    resumed = true;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /***** Extra activity event listeners *****/

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    // Loads the content ad again into the same container onCreate used.
    AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
  private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();
  @Override
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }
  // Invokes a no-argument WebView method by name, ignoring any failure
  private void callWebViewMethod(String name) {
    if (webView != null) {
      try {
        // getMethod finds only public no-argument methods; a missing one ends in the empty catch,
        // so the call quietly does nothing.
        Method m = WebView.class.getMethod(name);
        m.invoke(webView);
      } catch (NoSuchMethodException e) {
      } catch (IllegalAccessException e) {
      } catch (InvocationTargetException e) {
      }
    }
  }

  /**
   * Keeps page-load state in the activity's fields and decides, through handleUrl, which
   * navigations stay in the WebView.
   */
  final class PageWebViewClient extends WebViewClient {

    /**
     * Last URL passed through handleUrl; replayed when the page later navigates to about:blank.
     */
    String lastLoadedUrl = "";

    @Override
    @TargetApi(26)
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // Returning true reports the crash as handled; the dead view is destroyed and the field
      // cleared so later null checks skip it.
      if (webView != null) {
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) parent.removeView(webView);
        webView.destroy();
        webView = null;
      }
      return true;
    }

    private void showConnectionError(final WebView view, String url) {
      // Errors for any URL other than the current page, such as a failed image, are ignored; the
      // main page is replaced with a blank page so the error page is hidden.
      if (currentUrl != null && currentUrl.equals(url)) {
        view.loadUrl("about:blank");
        // A dialog on a paused or finishing activity is skipped; the blank page is still shown.
        if (resumed && !isFinishing()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(Custompage703106.this);
          builder.setTitle("No Internet connection");
          builder.setMessage("Please check your connection and try again.");
          builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // Retry reloads currentUrl, which onPageStarted never sets to the blank error page.
              if (currentUrl != null) {
                view.loadUrl(currentUrl);
              }
            }
          });
          builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
          });
          AlertDialog alert = builder.create();
          alert.show();
        }
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      // The blank page is not recorded, so refresh and Retry still target the last real page.
      if (!url.equals("about:blank")) {
        currentUrl = url;
      }
      pageLoading = true;
      showRefreshing();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      pageLoading = false;
      // The matching call to the one made by showRefreshing when loading started.
      if (refreshItem != null) {
        MenuItemCompat.collapseActionView(refreshItem);
      }
      CookieSyncManager.getInstance().sync();
      // Clears the entire back history once the blank page finishes, so onKeyDown's Back handling
      // has nothing to step back to.
      if (url.equals("about:blank")) {
        view.clearHistory();
      }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Older callback used before API 24; both versions share showConnectionError.
      this.showConnectionError(view, failingUrl);
    }

    @Override
    @TargetApi(24)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      int errorCode = error.getErrorCode();
      // errorCode is read but plays no part in the decision; only the URL is compared.
      this.showConnectionError(view, request.getUrl().toString());
    }

    @Override
    public void onLoadResource(WebView view, String url) {
      super.onLoadResource(view, url);
    }

    @Override
    @SuppressWarnings("deprecation")
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // A null or empty URL is swallowed, which tells the WebView not to load anything.
      if (url == null || url.equals("")) {
        // Empty URLs are consumed here
        lastLoadedUrl = url;
        return true;
      }
      Uri uri = Uri.parse(url);
      // Returning true means the app handled the link and the WebView must not load it; false lets
      // the WebView load it.
      return handleUrl(view, uri);
    }

    @Override
    @TargetApi(24)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      Uri uri = request.getUrl();
      // API 24+ version; unlike the string version it has no empty-URL check of its own.
      return handleUrl(view, uri);
    }

    private boolean launchIntent(String action, Uri launchUri, int errorMessageResId) {
      // Recorded before the launch, so an about:blank reached afterwards can replay this link.
      lastLoadedUrl = launchUri.toString();
      try {
        Intent i = new Intent(action, launchUri);
        startActivity(i);
        return true;
      } catch (Exception e) {
        // A resource id of 0 means the failure passes without a message; false is returned either
        // way.
        if (errorMessageResId != 0){
          Toast.makeText(getApplicationContext(),errorMessageResId,Toast.LENGTH_SHORT).show();
        }
      }
      return false;
    }

    private boolean startAppIntent(Uri launchUri, String scheme) {
      lastLoadedUrl = launchUri.toString();
      try {
        Intent i = MarketUtils.createIntent(launchUri, scheme);
        startActivity(i);
        return true;
      } catch (Exception e) {
        // Show an error message
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
      }
      return false;
    }

    /**
     * Checks run in a fixed order: app links, then special schemes, then external-viewer mode,
     * then the webkit asset, then about:blank, and finally a plain load in the WebView. The scheme
     * branches return true even if the launch fails, so the WebView never tries to load those
     * links itself.
     */
    private boolean handleUrl(WebView view, Uri uri) {
      String scheme = uri.getScheme();
      String urlStr = uri.toString();

      if (UriUtils.isAppUri(uri)) {
        // The link is consumed whether or not it opened; a failure only adds a toast.
        if (!MarketUtils.openUri(Custompage703106.this, uri)) {
          // Show an error message
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        }
        lastLoadedUrl = uri.toString();
        return true;
      } else if ("tel".equals(scheme)) {
        // For example "tel:123" opens the dialer with the normalised number instead of being
        // loaded as a page.
        launchIntent(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getPhoneNumber(uri), 5432), R.string.dialer_not_available);
        return true;
      } else if (!useExternalViewer && ("sms".equals(scheme) || "smsto".equals(scheme))) {
        startAppIntent(IntentFactory.buildUri(uri, 5432), scheme);
        return true;
      } else if ("mailto".equals(scheme)) {
        launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
        return true;
      } else if ( "geo".equals(scheme)) {
        launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
        return true;
      } else if ( "market".equals(scheme)) {
        launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
        return true;
      } else if ( "vnd.youtube".equals(scheme)) {
        launchIntent(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
        return true;
      } else if (useExternalViewer) {
        Uri intentToLaunch = null;
        String resultingUrl = null;
        try {
          // Local URIs still load inside the WebView in external-viewer mode.
          if (UriUtils.isWebUri(uri)) {
            lastLoadedUrl = urlStr;
            return false;
          }
          intentToLaunch = IntentFactory.toExternalUri(uri);
          resultingUrl = intentToLaunch.toString();
          try {
            MarketUtils.openUrl(view.getContext(), resultingUrl);
          } catch (ActivityNotFoundException e) {
            // Show an error message.
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
          }
          lastLoadedUrl = resultingUrl;
          return true;
        } catch (Exception e) { } // Ignore failures
        // Reached only when something above threw; the toast names whichever URI got furthest. If
        // toExternal throws, intentToLaunch is still null and the original URI is shown.
        if (UriUtils.isWebUri(uri)) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
          lastLoadedUrl = urlStr;
        } else if (intentToLaunch != null) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(intentToLaunch)), Toast.LENGTH_SHORT).show();
          lastLoadedUrl = resultingUrl;
        } else {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
          lastLoadedUrl = urlStr;
        }
        return true;
      } else if ("file:///android_asset/webkit/".equals(urlStr)) {
        return false;
      } else if ("about:blank".equalsIgnoreCase(urlStr)) {
        // A navigation to about:blank replays the last handled link; scheme-type links go back
        // through handleUrl so their app opens again, and the rest load in the WebView.
        Uri lastLoadedUri = Uri.parse(lastLoadedUrl);
        if (lastLoadedUri != null) {
          String lastLoadedScheme = lastLoadedUri.getScheme();
          boolean reloadLastLoaded = "mivorio".equals(lastLoadedScheme) || "tel".equals(lastLoadedScheme) || "mailto".equals(lastLoadedScheme)
            || "geo".equals(lastLoadedScheme) || "market".equals(lastLoadedScheme) || "vnd.youtube".equals(lastLoadedScheme)
            || "sms".equals(lastLoadedScheme) || "smsto".equals(lastLoadedScheme);
          if (reloadLastLoaded) {
            handleUrl(view, lastLoadedUri);
          } else {
            view.loadUrl(lastLoadedUrl);
          }
        }
        return true;
      }
      // Any ordinary link is recorded and left to the WebView to load.
      lastLoadedUrl = urlStr;
      return false;
    }
  }

  final class PermissionChromeClient extends WebChromeClient {
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
     // Grants twice the estimated size, for example 4 MB when 2 MB is estimated.
     quotaUpdater.updateQuota(2 * estimatedSize);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      if (geolocationEnabled) {
        int locationResult;

        int finePermission = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703106.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = android.support.v4.content.ContextCompat.checkSelfPermission(Custompage703106.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Counts as granted only when both fine and coarse location are held.
        if (finePermission == PackageManager.PERMISSION_GRANTED && coarsePermission == PackageManager.PERMISSION_GRANTED) {
          locationResult = PackageManager.PERMISSION_GRANTED;
        } else {
          locationResult = PackageManager.PERMISSION_DENIED;
        }

        if (locationResult != PackageManager.PERMISSION_GRANTED) {
          // Parked here so onRequestPermissionsResult can answer the WebView later.
          geoCallback = callback;
          geoOrigin = origin;
          // When Android asks for a rationale for either permission, a dialog explains the request
          // first: positive asks for permissions, while negative or cancel deny at once.
          if (ActivityCompat.shouldShowRequestPermissionRationale(Custompage703106.this, Manifest.permission.ACCESS_FINE_LOCATION)
              || ActivityCompat.shouldShowRequestPermissionRationale(Custompage703106.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            String message = getString(R.string.location_permission_request);;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE: {
                      ActivityCompat.requestPermissions(Custompage703106.this, locationPermissions, 1);
                      break;
                    }
                    case Dialog.BUTTON_NEGATIVE: {
                      geoCallback.invoke(geoOrigin, false, false);
                      break;
                    }
                }
              }
            };
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){
              @Override
              public void onCancel(DialogInterface dialog) {
                geoCallback.invoke(geoOrigin, false, false);
              }
            };
            AlertDialog messageDialog = new AlertDialog.Builder(Custompage703106.this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create();
            messageDialog.show();
          } else {
            // No rationale is needed, so the system permission request is shown directly.
            ActivityCompat.requestPermissions(Custompage703106.this, locationPermissions, 1);
          }
          // Returns without answering the callback; onRequestPermissionsResult or the dialog
          // answers it later.
          return;
        }
        callback.invoke(origin, true, false);
      } else {
        callback.invoke(origin, false, false);
      }
    }
  }
}
