/*
 * Shows one web page inside an activity, setting up a WebView in onCreate and loading one of three
 * things: an asset page named by the starting intent, saved WebView state, or a URL from a string
 * resource. ChromeClient answers storage-quota and geolocation prompts. For geolocation it parks
 * the WebView's callback in geoCallback and geoOrigin until onRequestPermissionsResult delivers
 * the runtime permission outcome. PageClient keeps currentUrl and loading current for the refresh
 * menu item and shows a retry dialog when the visible page fails. It also sends navigations
 * through handleUrl, which passes non-web schemes to other apps and records lastUrl so an
 * about:blank navigation can replay it. Lifecycle callbacks forward pause and resume to the
 * WebView and stop or start cookie syncing.
 */
package com.mivorio.dev706301.app838127;

import android.Manifest.permission;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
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

public class Custompage703108 extends MivorioActivity {

	/**
	 * Requested together under request code 1; onRequestPermissionsResult treats location as
	 * granted only if every entry comes back granted.
	 */
	private static String[] permissions = {permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION};

	/**
	 * -1 means not yet resolved; onCreate fills it only while it still holds -1.
	 */
	int appId = -1;
	WebView webView;
	MenuItem refreshItem;
	/**
	 * True between onResume and onPause; showRetryDialog shows its dialog only while this is set.
	 */
	private boolean resumed;
	/**
	 * Last URL whose load started, excluding about:blank; the refresh item and the Retry button
	 * reload it, and showRetryDialog compares failing URLs against it.
	 */
	private String currentUrl;
	private int pageId = -1;
	/**
	 * While false, sms and smsto links go through openWithIntent and handleUrl skips its
	 * external-browser branch.
	 */
	private boolean useExternalHandler = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it because the
	 * menu can be built after a load has already started.
	 */
	private boolean loading = false;
	/**
	 * While false, the WebView's geolocation setting stays off and ChromeClient denies every
	 * prompt.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch drives built-in zoom, zoom support, overview mode and wide viewport together.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Set together with geoOrigin only while a location permission request is pending, and cleared
	 * once its result has been delivered.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

	@Override
	protected boolean isParentReachable() {
		// The parent is reachable only when the helper's check for "material" passes for this
		// activity.
		return themeHelper.isReachable(this, "material");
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
		return getString(R.string.Custompage703108_activity_title);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	@Override
	protected void setContentView() {
		setContentView( R.layout.webview_main );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The check lets a value already placed in appId survive; resolution happens only from the
		// -1 default.
		if( appId == -1 ) {
			appId = ThemeResolver.resolve( this );
		}

		setToolbarTitle( R.string.Custompage703108_activity_title );

		// Creates the sync manager that onPause, onResume and onPageFinished later fetch with
		// getInstance.
		CookieSyncManager.createInstance( this );
		webView = (WebView)findViewById( R.id.webView1 );
		webView.setWebChromeClient( new ChromeClient() );
		// Only the setting is gated here; ChromeClient checks the same flag again when a page asks
		// for location.
		if( geolocationEnabled ) {
			webView.getSettings().setGeolocationEnabled( true );
		}
		webView.setWebViewClient( new PageClient() );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically( true );
		webView.getSettings().setLightTouchEnabled( true );
		webView.getSettings().setDatabaseEnabled( true );
		// The database path sits under the app's own data directory, named from the package.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath( databasePath );
		webView.getSettings().setDomStorageEnabled( true );
		CookieManager.getInstance().setAcceptCookie( true );
		CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies( true );
		// Mixed-content mode and per-WebView third-party cookies exist only from API 21, so older
		// devices skip both.
		if( Build.VERSION.SDK_INT >= 21 ) {
			webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
			CookieManager.getInstance().setAcceptThirdPartyCookies( webView, true );
		}
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR ) {
			webView.getSettings().setPluginState( WebSettings.PluginState.ON );
		}
		webView.getSettings().setBuiltInZoomControls( zoomEnabled );
		// Pinch zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden either way.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom( zoomEnabled );
		webView.getSettings().setLoadWithOverviewMode( zoomEnabled );
		webView.getSettings().setUseWideViewPort( zoomEnabled );
		// Downloads are passed to whatever app handles the URL and MIME type; if none exists, the
		// URL is opened through MarketUtils.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				}
				catch( ActivityNotFoundException e ) {
					MarketUtils.openUrl( webView.getContext(), url );
				}
			}
		});

		// getStringExtra returns null when the extra is absent, which is why the check below tests
		// for null as well as empty.
		String page = "";

		Intent startingIntent = getIntent();
		if( startingIntent != null )
			page = startingIntent.getStringExtra( "com.mivorio.dev706301.app838127.NAVIGATION_PAGE" );
		if( page != null && !page.equals( "" ) && isAssetPagePath( page ) ) {
			String url = "file:///android_asset/Custompage703108" + page;
			webView.loadUrl( url );
		}
		else if( savedInstanceState != null ) {
			webView.restoreState( savedInstanceState );
		}
		else {
			webView.loadUrl( getString( R.string.Custompage703108_webview_content ) );
		}

		AdLoader.load( this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT );
	}

	private static boolean isAssetPagePath( String page ) {
		// The path is decoded before being split on either slash, so an encoded form is caught
		// too. For example, "/a/%2e%2e/b" decodes to "/a/../b", yields the segment "..", and
		// returns false. Segments are trimmed, so " .. " is also refused, while "..." passes.
		for( String segment : Uri.decode( page ).split( "[/\\\\]" ) ) {
			if( segment.trim().equals( ".." ) ) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState ) {
		super.onSaveInstanceState( savedInstanceState );
		// Stores the WebView's history in the bundle that onCreate restores from; the null check
		// covers a WebView dropped by onRenderProcessGone.
		if( webView != null ) {
			webView.saveState( savedInstanceState );
		}
	}

	/** if geoCallback is not null we have already processed onGeolocationPermissionsShowPrompt and are waiting to get the onGeolocationPermissionsShowPrompt result*/
	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) {
		switch( requestCode ) {
			// Code 1 matches both requestPermissions calls in ChromeClient.
			case 1:
				// With no pending geolocation callback, the request is not ours, so control falls
				// through to the superclass.
				if( geoCallback != null && geoOrigin != null ) {
					// If request is cancelled, the result arrays are empty.
					boolean granted = grantResults.length > 0;
					// Location counts as granted only when every entry is PERMISSION_GRANTED; an
					// empty array stays denied.
					if( grantResults.length > 0 ) {
						for( int result : grantResults ) {
							if( result != PackageManager.PERMISSION_GRANTED ) {
								granted = false;
								break;
							}
						}
					}
					// The third argument false means the decision is not retained, so the WebView
					// will prompt again on the next request.
					geoCallback.invoke( geoOrigin, granted, false );
					// Clearing both fields ends the pending state, so a late or repeated result
					// goes to the superclass instead.
					geoCallback = null;
					geoOrigin = null;
					break;
				}
				// fall through
			default:
				super.onRequestPermissionsResult( requestCode,  permissions, grantResults );
		}
	}

	final class ChromeClient extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota( String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, ignoring the current quota; an estimate of 5 MB
			// yields a 10 MB quota.
			quotaUpdater.updateQuota( estimatedSize * 2 );
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt( String origin, GeolocationPermissions.Callback callback ) {
			if( geolocationEnabled ) {

				// Both fine and coarse location must already be held to answer at once; if either
				// is missing, the request path runs.
				if( ContextCompat.checkSelfPermission( Custompage703108.this, permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission( Custompage703108.this, permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED ) {

					// Permission is already granted we don't need to ask or show why
					callback.invoke( origin, true, false );
				}
				else {

					// Store the callback and origin for later if the request is approved
					geoCallback = callback;
					geoOrigin = origin;

					// Permission is not granted
					// Should we show an explanation?
					if( ActivityCompat.shouldShowRequestPermissionRationale( Custompage703108.this, permission.ACCESS_FINE_LOCATION ) ||
						ActivityCompat.shouldShowRequestPermissionRationale( Custompage703108.this, permission.ACCESS_COARSE_LOCATION ) ) {

						// Show an explanation to the user *asynchronously* -- don't block
						// this thread waiting for the user's response! After the user
						// sees the explanation, try again to request the permission.
						String message = getString( R.string.location_permission_request );
						// The positive button starts the permission request, whose answer arrives
						// in onRequestPermissionsResult; the negative button denies the origin at
						// once.
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int which ) {
								switch(which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions( Custompage703108.this, permissions, 1 );
									break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke( geoOrigin, false, false );
									break;
								}
							}
						};
						// Dismissing the explanation dialog without a button also denies the
						// origin.
						DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
							public void onCancel( DialogInterface dialog ) {
								geoCallback.invoke( geoOrigin, false, false );
							}
						};
						new AlertDialog.Builder( Custompage703108.this )
							.setMessage( message )
							.setPositiveButton( android.R.string.ok, onClickListener )
							.setNegativeButton( android.R.string.cancel, onClickListener )
							.setOnCancelListener( onCancelListener )
							.create().show();
					}
					else {
						// No explanation needed; request the permission
						ActivityCompat.requestPermissions( Custompage703108.this, permissions, 1 );
						// Callback executed after ActivityCompat.OnRequestPermissionsResultCallback.onRequestPermissionsResult (see onRequestPermissionsResult above)
					}
				}
			}
			else {
				// Geolocation is disabled, so the origin is denied without asking the user.
				callback.invoke( origin, false, false );
			}
		}

	}

	final class PageClient extends WebViewClient {

		/**
		 * Last URL that handleUrl saw or handed to another app; an about:blank navigation replays
		 * it.
		 */
		String lastUrl = "";

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail){
			// Drop the WebView whose renderer died and report the crash as handled
			if(webView != null){
				// After this, webView is null, and refresh, onSaveInstanceState and
				// invokeWebViewMethod all skip it through their null checks.
				ViewGroup parent = (ViewGroup) webView.getParent();
				if (parent != null) parent.removeView(webView);
				webView.destroy();
				webView = null;
			}
			return true;
		}
		
		private void showRetryDialog( final WebView view, String url ) {
			// Only a failure of the page being shown triggers this, so errors for sub-resources
			// with other URLs are ignored.
			if( currentUrl != null && currentUrl.equals( url ) ) {
				// Replaces the error page with a blank one; onPageStarted ignores about:blank, so
				// currentUrl still names the page to retry.
				view.loadUrl( "about:blank" );
				// The dialog is built only while the activity is resumed and not finishing, so a
				// background or closing activity shows nothing.
				if( resumed && !isFinishing() ) {
					AlertDialog.Builder dialog = new AlertDialog.Builder( Custompage703108.this );
					dialog.setTitle( "No Internet connection" );
					dialog.setMessage( "Please check your connection and try again." );
					dialog.setPositiveButton(
						"Retry",
						new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int which ) {
								if( currentUrl != null ) {
									view.loadUrl( currentUrl );
								}
							}
						}
					);
					dialog.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int whichButton ) {
							dialog.dismiss();
						}
					}
					);
					AlertDialog dialogInstance = dialog.create();
					dialogInstance.show();
				}
			}
		}

		@Override
		public void onLoadResource( WebView view, String url ) {
		}

		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon ) {
			// The blank page loaded after an error must not overwrite currentUrl, since Retry and
			// refresh depend on it.
			if( url.equals( "about:blank" ) ) {
				// do nothing
			}
			else {
				currentUrl = url;
			}
			loading = true;
			refreshMenuItem();
		}

		@Override
		public void onPageFinished( WebView view, String url ) {
			loading = false;
			if( refreshItem != null ) {
				MenuItemCompat.collapseActionView( refreshItem );
			}
			// Persists cookies after every finished page, alongside the start and stop calls in
			// onResume and onPause.
			CookieSyncManager.getInstance().sync();
			if( url.equals( "about:blank" ) ) {
				// Wipes the whole back stack, so Back cannot return to the blank page shown after
				// an error; earlier pages are lost as well.
				view.clearHistory();
			}
		}

		@Override
		public void onReceivedError( final WebView view, int errorCode, String description, String failingUrl ) {
			showRetryDialog( view, failingUrl );
		}

		@TargetApi(24)
		@Override
		public void onReceivedError( final WebView view, WebResourceRequest request, WebResourceError error) {
			// This variant also reports sub-resource failures; showRetryDialog discards any whose
			// URL differs from currentUrl.
			int errorCode = error.getErrorCode();
			/*
			ERROR_AUTHENTICATION 	-4 	User authentication failed on server
			ERROR_BAD_URL 	-12 	Malformed URL
			ERROR_CONNECT 	-6 	Failed to connect to the server
			ERROR_FAILED_SSL_HANDSHAKE 	-11 	Failed to perform SSL handshake
			ERROR_FILE 	-13 	Generic file error
			ERROR_FILE_NOT_FOUND 	-14 	File not found
			ERROR_HOST_LOOKUP 	-2 	Server or proxy hostname lookup failed
			ERROR_IO 	-7 	Failed to read or write to the server
			ERROR_PROXY_AUTHENTICATION 	-5 	User authentication failed on proxy
			ERROR_REDIRECT_LOOP 	-9 	Too many redirects
			ERROR_TIMEOUT 	-8 	Connection timed out
			ERROR_TOO_MANY_REQUESTS 	-15 	Too many requests during this load
			ERROR_UNKNOWN 	-1 	Generic error
			ERROR_UNSUPPORTED_AUTH_SCHEME 	-3 	Unsupported authentication scheme (not basic or digest)
			ERROR_UNSUPPORTED_SCHEME 	-10 	Unsupported URI scheme
			*/
			showRetryDialog( view, request.getUrl().toString() );
		}

		@Override
		public WebResourceResponse shouldInterceptRequest( WebView view, String url ) {
			return super.shouldInterceptRequest( view, url );
		}
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) {
			// A null or empty URL is consumed by returning true, so nothing loads.
			if( url != null && !url.equals( "" ) ) {
				return handleUrl( view, Uri.parse( url ) );
			}
			else {
				lastUrl = url;
			}
			return true;
		}

		@TargetApi(24)
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request ) {
			return handleUrl( view, request.getUrl() );
		}
		
		/**
		 * lastUrl is recorded before the attempt so an about:blank replay can retry it. Any
		 * exception counts as failure, and a resource id of 0 suppresses the toast; handleUrl
		 * ignores the boolean result.
		 */
		private boolean launchIntentOrToast( String action, Uri uri, int toastErrorMessageResourceId ) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent( action, uri );
				startActivity( intent );
				return true;
			}
			catch( Exception e ) {
				if( toastErrorMessageResourceId != 0 ) {
					Toast.makeText(
						getApplicationContext(),
						toastErrorMessageResourceId,
						Toast.LENGTH_SHORT
					).show();
				}
				return false;
			}
		}
		/**
		 * Unlike launchIntentOrToast, this always shows the same "no app" toast when starting the
		 * intent throws.
		 */
		private boolean openWithIntent( Uri uri, String scheme ) {
			lastUrl = uri.toString();
			try {
				Intent intent = MarketUtils.createIntent( uri, scheme );
				startActivity( intent );
				return true;
			}
			catch( Exception e ) {
				Toast.makeText(
					getApplicationContext(),
					R.string.no_app_found_to_open_url,
					Toast.LENGTH_SHORT
				).show();
				return false;
			}
		}
		/**
		 * Returning true stops the WebView from loading the URI, while false lets it load. Every
		 * scheme branch below returns true whether or not an app was found.
		 */
		private boolean handleUrl( final WebView view, Uri uri ) {
			Uri fixedUri;
			String scheme = uri.getScheme();
			String uriString = uri.toString();
			// URIs accepted by UriUtils.isAppUri never load in this WebView; they go to
			// MarketUtils.openUri, with a toast when it reports failure.
			if( UriUtils.isAppUri( uri ) ) {
				if( MarketUtils.openUri( Custompage703108.this, uri ) ) {
					// success!
				}
				else {
					Toast.makeText(
						getApplicationContext(),
						getString( R.string.failed_to_open_url, UriUtils.toDisplayString( uri ) ),
						Toast.LENGTH_SHORT
					).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			if( "tel".equals( scheme ) ) {
				Uri phone = UriUtils.getPhoneNumber( uri );
				fixedUri = IntentFactory.buildUri( phone, 5432 );
				launchIntentOrToast( Intent.ACTION_DIAL, fixedUri, R.string.dialer_not_available );
				return true;
			}
			// When useExternalHandler is set, sms links skip this branch and reach the
			// external-handler block below.
			if( !useExternalHandler && ( "sms".equals( scheme ) || "smsto".equals( scheme ) ) ) {
				fixedUri = IntentFactory.buildUri( uri, 5432 );
				openWithIntent( fixedUri, scheme );
				return true;
			}
			if( "mailto".equals( scheme ) ) {
				fixedUri = IntentFactory.buildUri( uri, 5418 );
				launchIntentOrToast( Intent.ACTION_VIEW, fixedUri, R.string.no_email_clients_configured );
				return true;
			}
			if( "geo".equals( scheme ) ) {
				fixedUri = IntentFactory.buildUri( uri, 5418 );
				launchIntentOrToast( Intent.ACTION_VIEW, fixedUri, R.string.no_app_found_to_open_map_location );
				return true;
			}
			if( "market".equals( scheme ) ) {
				fixedUri = IntentFactory.buildUri( uri, 5432 );
				launchIntentOrToast( Intent.ACTION_VIEW, fixedUri, R.string.no_app_found_to_open_market_link );
				return true;
			}
			if( "vnd.youtube".equals( scheme ) ) {
				fixedUri = IntentFactory.buildUri( uri, 5383 );
				launchIntentOrToast( Intent.ACTION_VIEW, fixedUri, R.string.no_app_found_to_open_url );
				return true;
			}

			// A blocked URI returns false so the WebView loads it itself; any other URI is rebuilt
			// and opened in a browser, with a toast if no browser exists.
			if( useExternalHandler ) {
				String fixedUriString = null;
				fixedUri = null;
				try {
					if( UriUtils.isWebUri( uri ) ) {
						lastUrl = uriString;
						return false;
					}
					fixedUri = IntentFactory.toExternalUri( uri );
					fixedUriString = fixedUri.toString();
					try {
						MarketUtils.openUrl( view.getContext(), fixedUriString );
					}
					catch( ActivityNotFoundException e ) {
						Toast.makeText(
							getApplicationContext(),
							R.string.no_app_found_to_open_url,
							Toast.LENGTH_SHORT
						).show();
					}
					lastUrl = fixedUriString;
					return true;
				}
				catch( Exception e ) {
					// drop
				}

				// This point is reached only when the attempt above threw, so the checks below
				// just pick which URI the failure toast names.
				if( UriUtils.isWebUri( uri ) ) {
					Toast.makeText(
						getApplicationContext(),
						getString( R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.toDisplayString( uri ) ) ),
						Toast.LENGTH_SHORT
					).show();
					lastUrl = uriString;
					return true;
				}

				if( fixedUri != null ) {
					Toast.makeText(
						getApplicationContext(),
						getString( R.string.failed_to_open_url, UriUtils.toDisplayString( fixedUri ) ),
						Toast.LENGTH_SHORT
					).show();
					lastUrl = fixedUriString;
					return true;

				}

				Toast.makeText(
					getApplicationContext(),
					getString( R.string.failed_to_open_url, UriUtils.toDisplayString( uri ) ),
					Toast.LENGTH_SHORT
				).show();
				lastUrl = uriString;
				return true;
			}
			// This exact asset URL always loads in the WebView.
			if( "file:///android_asset/webkit/".equals( uriString ) ) {
				return false;
			}

			// An about:blank navigation replays lastUrl. For example, if lastUrl is "mailto:x@y",
			// the mail scheme is in the list, so handleUrl dispatches it to a mail app again; an
			// http lastUrl is loaded back into the WebView instead.
			if( "about:blank".equalsIgnoreCase( uriString ) ) {
				Uri previousUrl = Uri.parse( lastUrl );
				if( previousUrl != null ) {
					String previousScheme = previousUrl.getScheme();
					boolean restore =
						"mivorio".equals( previousScheme ) ||
						"tel".equals( previousScheme ) ||
						"mailto".equals( previousScheme ) ||
						"geo".equals( previousScheme ) ||
						"market".equals( previousScheme ) ||
						"vnd.youtube".equals( previousScheme ) ||
						"sms".equals( previousScheme ) ||
						"smsto".equals( previousScheme );
					if( restore ) {
						handleUrl( view, previousUrl );
					}
					else {
						view.loadUrl( lastUrl );
					}
				}
				else {
					view.loadUrl( lastUrl );
				}
				return true;
			}

			// Any other URI loads in the WebView and is remembered for later replay.
			lastUrl = uriString;
			return false;
		}
	}

	/**
	 * Called when a load starts, and from onCreateOptionsMenu when the menu appears while a load
	 * is still running.
	 */
	protected final void refreshMenuItem() {
		if( refreshItem != null ) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back walks the WebView's history first and leaves the activity only when no earlier
			// page exists.
			if( webView != null && webView.canGoBack() ) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown( keyCode, event );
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
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept so PageClient can update the refresh item when loads start and finish.
		refreshItem = menu.findItem(R.id.refresh);
		if( loading ) {
			refreshMenuItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// Loading currentUrl, rather than reloading, retries the real page even when
					// the blank error page is showing; reload is used only before any page has
					// started.
					if( currentUrl != null ) {
						webView.loadUrl( currentUrl );
					}
					else {
						webView.reload();
					}
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forwarded through reflection, so a WebView lacking the method simply skips the call.
		invokeWebViewMethod("onPause");
		// Paused together with the WebView and restarted in onResume.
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

		// Loads the content ad into the same layout slot that onCreate used.
		AdLoader.load( this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT );
	}
	
	private void invokeWebViewMethod( String method ) {
		// Depending on the version of Android and the WebView used we may not have access to these
		if( webView != null ) {
			try {
				// Looks up a public no-argument WebView method by name and calls it, so "onPause"
				// calls webView.onPause(); a missing, inaccessible or throwing method is silently
				// ignored.
				WebView.class
					.getMethod(method)
					.invoke(webView);
			}
			catch( InvocationTargetException e ) { }
			catch( NoSuchMethodException e ) { }
			catch( IllegalAccessException e ) { }
		}
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

}
