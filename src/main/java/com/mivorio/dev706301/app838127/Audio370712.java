/*
 * Presents one fixed audio playlist, built either at once from four string-array resources or,
 * when those resources mark it expandable, in the background by Audio370712_PlaylistManager, and
 * plays it through a bound AudioService while a bound AudioCacheService tracks downloads. onCreate
 * builds the views and the playlist, onStart binds both services and registers four local
 * broadcast receivers, and onStop saves the playlist and undoes every binding and registration, so
 * a non-null receiver field marks the registered period. Taps on buttons, menus and the per-track
 * context menu become service intents or direct service calls, while broadcasts from the services
 * update the seek bar, title, icons and list. Track info lookups run through managed dialogs 2 and
 * 3, setting a ringtone runs through a two-step permission flow, and CacheSyncTask reconciles
 * cache entries with files and player state off the main thread.
 */
package com.mivorio.dev706301.app838127;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is itself the click listener for the transport buttons and the adapter's selection
 * and context-menu listener, so onClick, onItemSelected and buildContextMenu all receive events
 * from views created here.
 */
public class Audio370712 extends MivorioActivity implements View.OnClickListener,
		AudioListAdapter.OnItemSelectedListener, AudioListAdapter.ContextMenuListener {

	private static boolean enabledFlag = true;

	/**
	 * One helper is shared by all instances; isParentReachable only asks it about the "material"
	 * key for this activity.
	 */
	private static MivorioActivity.ThemeHelper themeChecker = new MivorioActivity.ThemeHelper();

	@Override
	protected boolean isParentReachable() {
		return themeChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio370712_activity_title);
	}

	@Override
	protected void setContentView() {
		// onCreate never sets a layout itself and looks views up right after super.onCreate, so
		// this layout must contain the music_controls stub, the recycler view and the controls
		// that onCreate and applyThemeColors search for.
		setContentView(R.layout.audio_main);
	}

	/**
	 * Holds the last swatch color other than -1 from onToolbarSwatchReady, used only as the
	 * background of the controls.
	 */
	private int swatchColor;
	/**
	 * At most one sync task is tracked: startCacheSync cancels the previous one before starting
	 * another, and onStop cancels and drops it.
	 */
	private Audio370712.CacheSyncTask cacheTask;
    /**
     * Obtained in onCreate before any onStart runs; every receiver in this class is registered and
     * unregistered on this local manager, so they only hear broadcasts sent within this app
     * process.
     */
    private LocalBroadcastManager broadcastManager;
	private Audio370712.AudioServiceReceiver audioServiceReceiver;
	private Audio370712.SetRingtoneReceiver ringtoneReceiver;
	private Audio370712.PlaylistManagerReceiver playlistReceiver;
	private Audio370712.AudioCacheServiceReceiver cacheReceiver;
	protected LinearLayoutManager layoutManager;
	/**
	 * After refreshAdapter its adapter holds the same Playlist object as the playlist field, so
	 * adapter positions equal playlist indexes, which playTrackAt and the context menu rely on.
	 */
	protected RecyclerView trackList;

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set here because onStart, which always runs after onCreate, registers receivers
		// on it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// Becomes true only when a pending track info item was saved, which makes the expandable
		// playlist load below ask for a max age of 0.
		boolean wasShowingTrackInfo = false;
		setToolbarTitle(R.string.Audio370712_activity_title);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With -1 (View.NO_ID) the inflated root keeps the id from its own layout instead of
			// taking the stub's; onToolbarSwatchReady later looks up R.id.music_controls as a
			// LinearLayout, so that lookup depends on the id given inside the music_controls
			// layout.
			stub.setInflatedId(-1);
			View stubRoot = stub.inflate();
			if (stubRoot == null) {
				stub.setVisibility(View.GONE);
			}
		}
		// Play and pause are cached in fields and found lazily here and in setPlayPauseVisible;
		// the other buttons are only wired to onClick and are found by id again whenever they are
		// restyled.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton v = (ImageButton)findViewById(R.id.prev);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = (ImageButton)findViewById(R.id.next);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = (ImageButton)findViewById(R.id.indicator_repeat);
		if (v != null) {
			v.setOnClickListener(this);
		}

		trackList = (RecyclerView) findViewById(R.id.recycler);
		// The list is expected in the layout; no null check is made before configuring it.
		trackList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		trackList.setLayoutManager(layoutManager);

		// Keys read here must match those written in onSaveInstanceState; absent strings come back
		// null and the scroll offset falls back to 0.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.trackInfoItem != null) {
				wasShowingTrackInfo = true;
			}
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			// The restored status text goes straight back into the title view, so the title
			// survives rotation before the service reconnects.
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startingIntent = getIntent();
		// Only a fresh launch reads the auto-play request; after recreation pendingTrackIndex
		// keeps its initial -1. A value of -1 means no request, and any other index is used once
		// by onServiceConnected or refreshAdapter, whichever first finds both a playlist and a
		// service.
		if (startingIntent != null && savedInstanceState == null) {
			this.pendingTrackIndex = startingIntent.getIntExtra("AutoPlayTrack", -1);
			boolean fromNotification = startingIntent.getBooleanExtra("fromNotification", false);
		}
		// Auto-play of the first track is not requested from here, so only an explicit
		// AutoPlayTrack index can start playback at launch.
		this.startPlaybackPending = false;
		// check for API items, and if we need to expand the playlist
		if (!Audio370712_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio370712_track_types, R.array.Audio370712_track_files);
			if (this.playlistExpandable) {
				// set flag that the Refresh Menu Item should be shown
				this.needRefreshAction = true;
				// The max age reaches the manager as MAX_AGE_MILLISECS: 0 ms when a track info
				// dialog was showing or being looked up, otherwise DateUtils.DAY_IN_MILLIS, that
				// is 86,400,000 ms.
				loadPlaylist(wasShowingTrackInfo || this.showingTrackInfo ? 0L : DateUtils.DAY_IN_MILLIS);
			} else {
				// A non-expandable list is built right here from the files, titles, descriptions
				// and types arrays, with shuffle and repeat taken from the saved preferences, so
				// the adapter has data before any broadcast arrives.
				Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				// expandPlaylist gives its expander the same id, so a list built either way
				// carries one id.
				expander.id = "Audio370712/playlist_38";
				expander = expander.addTracks(this, R.array.Audio370712_track_files, R.array.Audio370712_track_titles, R.array.Audio370712_track_descriptions, R.array.Audio370712_track_types);
				expander.updateMode = Playlist.UpdateMode.AUTOMATIC;
				expander.shuffleMode = this.getShuffleMode();
				expander.repeatMode = this.getRepeatMode();
				expander.className = this.getClass().getName();
				this.playlist = expander.build();
				this.refreshAdapter();
			}
		} else {
			// There is an AudioManager task running to load/expand a playlist...
			// Make sure we show a refresh progress indicator
			// In case we're restoring, playlistExpandable needs to be set
			// if there's no saved instance to indicate that
			if (savedInstanceState == null) {
				// Without saved state the flags are unknown when starting into a load already
				// under way, so they are recomputed from resources; with saved state the restored
				// values stand.
				this.playlistExpandable =
						Playlist.isExpandable(this, R.array.Audio370712_track_types, R.array.Audio370712_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// Only an expansion shows the refresh spinner here; a plain load runs without it.
			if (Audio370712_PlaylistManager.isExpanding(this)) {
				showRefreshAction();
			}
		}

		// Make the hardware Volume buttons only adjust the Media volume, not Ringing+Volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}
		// -1 means no swatch yet, so the tint comes from the toolbar theme until
		// onToolbarSwatchReady supplies a color.
		applyThemeColors(-1);
	}

	/**
	 * Both tints start at the same value and are recomputed by applyThemeColors; tintColor marks
	 * active controls and inactiveTintColor marks shuffle and repeat while they are off.
	 */
	private int tintColor = 0xdfffffff;
	private int inactiveTintColor = 0xdfffffff;

	/**
	 * Sets tintColor from the given color or, for -1, from the toolbar theme, then derives
	 * inactiveTintColor from tintColor through the same theme. Every control gets tintColor except
	 * the shuffle and repeat indicators, which get inactiveTintColor whatever their mode, so
	 * updateShuffleIcon and updateRepeatIcon must run afterwards to show an active mode.
	 */
	private void applyThemeColors(int color) {
		if (color == -1) {
			// invalid swatch color
			int toolbarThemeAttr = ViewUtils.getThemeResId(this, R.attr.toolbar_theme);
			// A theme attribute of 0 means none was found; tintColor then keeps its previous
			// value.
			if (toolbarThemeAttr != 0) {
				Context toolbarThemeContext = ViewUtils.getThemedContext(this, toolbarThemeAttr);
				tintColor = ViewUtils.getTintColor(toolbarThemeContext);
			}
		} else {
			tintColor = color;
		}
		inactiveTintColor = tintColor;
		// From here on color holds a theme resource id, not a color; when it is 0,
		// inactiveTintColor stays equal to tintColor.
		color = ViewUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (color != 0) {
			Context toolbarThemeContext = ViewUtils.getThemedContext(this, color);
			inactiveTintColor = ViewUtils.getInactiveTintColor(toolbarThemeContext, tintColor);
		}
		ImageView iv = (ImageView)findViewById(R.id.play);
		if (iv != null) {
			iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		iv = (ImageView)findViewById(R.id.pause);
		if (iv != null) {
			iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		TextView tv = (TextView)findViewById(R.id.track_title);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
		tv = (TextView)findViewById(R.id.time_current);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
		iv = (ImageView)findViewById(R.id.prev);
		if (iv != null) {
			iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		iv = (ImageView)findViewById(R.id.next);
		if (iv != null) {
			iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
		}
		iv = (ImageView)findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			iv.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
		}
		iv = (ImageView)findViewById(R.id.indicator_repeat);
		if (iv != null) {
			iv.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
		}
		tv = (TextView)findViewById(R.id.time_total);
		if (tv != null) {
			tv.setTextColor(tintColor);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int toolbarThemeColor) {
		// A swatch of -1 leaves the background alone, while the tint is always recomputed, with a
		// toolbarThemeColor of -1 falling back to the theme.
		if (swatchColor != -1) {
			this.swatchColor = swatchColor;
			LinearLayout controlsLayout = (LinearLayout)findViewById(R.id.music_controls);
			if (controlsLayout != null) {
				controlsLayout.setBackgroundColor(this.swatchColor);
			}
		}
		applyThemeColors(toolbarThemeColor);
	}

	/**
	 * Builds "audio_event" from the lower-cased "Audio" and the "_event" suffix.
	 */
	private static String audioEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	private AudioService audioService;
	/**
	 * serviceBound is true from onServiceConnected until disconnect or onStop; serviceBinding is
	 * true from a bindService call until onStop, so onStart binds only when both are false.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;
	private ServiceConnection audioServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// The binder is taken to be the app's ServiceBinder; the reference it holds can yield
			// null, which is why the steps below check audioService again.
			audioService = ((ServiceBinder<AudioService>) binder).serviceRef.get();
			serviceBound = true;
			updateControls();
			// If the service is already paused on this activity's list when the connection
			// arrives, the time display starts blinking just as a Paused broadcast would make it.
			if (audioService != null && isCurrentPlaylistPlaying() && audioService.getState() == AudioService.State.Paused) {
				if (timeBlinker != null) {
					timeBlinker.start();
				}
			}
			// If we have a playlist, but a different list is already loaded, we may want to used
			// the pre-loaded one for all our business logic, rather than continuing
			// to use a freshly-created but unrelated list that we just created...
			if (playlist != null && audioService != null) {
				Playlist p = audioService.getPlaylist();
				// Decides which playlist both sides use: a non-empty service list with the same
				// identity replaces the activity's own and the adapter is pointed at it, while an
				// empty or missing service list is replaced by the activity's. A different
				// non-empty list in the service is left playing.
				if (p != null && p.size() != 0) {
					// Pre-loaded playlist exists, see if it's the same as the one we created when the Activity started
					// need this in case we have multiple activities running that will both create a
					// playlist and might in fact be the same playlist
					if (playlist.isSameList(p)) {
						// Lists are the same
						// Use the loaded list
						playlist = p;
						// Service playlist also needs to be updated
						audioService.startPosition = 0;
						// The start position and resume flag are reset together, the same pair of
						// steps taken wherever this activity hands the service a playlist.
						audioService.setResumePending(false);
						// and the adapter needs to use the loaded playlist
						AudioListAdapter ad = (AudioListAdapter) trackList.getAdapter();
						if (ad != null) {
							ad.setPlaylist(p);
						}
					}
				} else {
					// nothing is loaded by the service, load our playlist
					audioService.setPlaylist(playlist);
					// Service playlist needs to be updated
					audioService.startPosition = 0;
					audioService.setResumePending(false);
				}
				// A pending index from the launch intent wins over startPlaybackPending; both are
				// cleared once used, so a later reconnection does not replay.
				if (pendingTrackIndex >= 0) {
					playTrackAt(pendingTrackIndex);
					pendingTrackIndex = -1;
					startPlaybackPending = false;
				} else if (startPlaybackPending) {
					playTrackAt(0);
					startPlaybackPending = false;
				}
			}
			// Icons are refreshed after the playlist choice because getShuffleMode and
			// getRepeatMode can fall back to the playlist or the service.
			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the flag is cleared; audioService keeps its last value until onDestroy.
			serviceBound = false;
		}
	};

	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private AudioCacheApi pendingTask;
	private ServiceConnection cacheServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			// Order matters: the current cache file is chosen and the second file merged into it
			// before startCacheSync, so the sync task sees the merged entries.
			audioCacheService = ((ServiceBinder<AudioCacheService>) binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.setCurrentCache("audio_cache.dat");
			audioCacheService.loadAndMerge("Audio370712_cache.dat");
			startCacheSync();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// The platform calls this only when the service goes away unexpectedly; the normal
			// unbind in onStop clears the same fields itself.
			cacheBound = false;
			pendingTask = null;
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// Read again on every start, so a preference changed elsewhere takes effect on return.
		this.playbackType = PodcastPreferences.getPlaybackType(this);

		if (this.serviceBound == false && this.serviceBinding == false) {
			this.serviceBinding = true;
			// The START action with player type 0 creates the service if needed; the same type 0
			// is sent with play requests from this activity.
			Intent intent = new Intent("com.mivorio.dev706301.app838127.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!this.cacheBound) {
			// bindService returns true once the bind is requested, before onServiceConnected, so
			// cacheBound can be true while audioCacheService is still null; code that uses the
			// cache checks audioCacheService itself.
			this.cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and nulls the field, so every registration in onStart pairs with one
		// removal in onStop.
		if (this.cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev706301.app838127.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.LOADED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.cacheReceiver = new AudioCacheServiceReceiver();
			this.broadcastManager.registerReceiver(this.cacheReceiver, filter);
		}

		if (this.audioServiceReceiver == null) {
            // AudioServiceReceiver drops all of these when the service is missing or holds another
            // list.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev706301.app838127.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver();
			if (this.audioServiceReceiver != null) {
				this.broadcastManager.registerReceiver(this.audioServiceReceiver, intentFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev706301.app838127.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev706301.app838127.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new SetRingtoneReceiver();
			// SetRingtoneService broadcasts locally
			if (this.ringtoneReceiver != null) {
				this.broadcastManager.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if (this.playlistReceiver == null) {
			// Load, save and expand results arrive here; the playlist itself comes through the
			// manager's shared playlist, not in the intent.
			IntentFilter filter = new IntentFilter("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			// PlaylistManager broadcasts locally
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, filter);
			}
		}

		// Before the service connects this shows the stopped look; onServiceConnected calls it
		// again with the service present.
		updateControls();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable list is refreshed on return: an EXPANDED status starts a new
		// expansion, SAVED reloads the saved file if it is under one day old, and any other status
		// leaves the current list alone.
		if (this.playlistExpandable) {
			AdLoader.reset();
			PlaylistStatus status = Audio370712_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saving on every pause keeps the scroll position and player state current even if the
		// activity is never stopped cleanly.
		saveListState();
		retainingInstance = false;

	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.load(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onStop() {

		super.onStop();

		// The list is saved only when the manager is not already saving or expanding, so two
		// writes of the same file are not started together.
		if (this.playlistExpandable) {
			if (!Audio370712_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// The task is cancelled before the cache service is unbound; its loop checks isCancelled
		// before each item, and owner.audioCacheService is nulled just after.
		if (this.cacheTask != null) {
			this.cacheTask.cancel(true);
			this.cacheTask = null;
		}
		if (this.cacheBound) {
			unbindService(this.cacheServiceConnection);
			this.cacheBound = false;
			this.audioCacheService = null;
		}
		if (this.cacheReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}
		// Unbinding happens after a connection or while a bind is in flight. serviceBinding is
		// reset too, so onStart can bind again.
		if (this.serviceBound || this.serviceBinding) {
			unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		if (this.audioServiceReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistReceiver != null) {
			this.broadcastManager.unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}
		// Cached views are dropped so setTrackTitle and updateControls look them up again after
		// the next start.
		this.titleView = null;
		this.seekBar = null;

		// Also clears a pending spinner request, so a load that ends while stopped does not leave
		// a spinner waiting for the next menu.
		hideRefreshAction();
		this.timeBlinker.stop();
	}

	@Override
	public void onDestroy() {
		// A running lookup is cancelled with interruption; any instance state was saved before
		// this point, so clearing trackInfoItem here does not lose it from the bundle.
		if (this.metadataTask != null) {
			this.metadataTask.cancel(true);
			this.metadataTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;
		super.onDestroy();
	}

	private boolean retainingInstance;

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * These fields are filled on the main thread by showTrackInfo, read by onPrepareDialog for
	 * dialog 2, and saved and restored with the instance state, so the dialog can be refilled
	 * after rotation without a new lookup.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	TrackInfoTask metadataTask;
	/**
	 * True from showTrackInfo until the dialog's OK button or cancel; it gates both the filling in
	 * onPrepareDialog and the saving of the scroll offset.
	 */
	boolean showingTrackInfo;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// trackInfoItem is non-null only while a lookup is pending, so on restore its presence
		// alone tells onCreate that a lookup was under way.
		if (this.trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The offset is taken from the live dialog view only while the dialog shows; otherwise the
		// key is absent and restore yields 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View v = this.trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				this.trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.startProgressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Starts an expansion in the manager service: the shared playlist is first set to an expander
	 * carrying only the list id and modes, and the intent passes the four array ids, the file name
	 * and a request to save afterwards. The finished list comes back through the shared playlist
	 * with a PLAYLIST_EXPANDED broadcast, which PlaylistManagerReceiver adopts; showRefreshAction
	 * marks the work as running until then.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.action.EXPAND", null, getApplicationContext(),
				Audio370712_PlaylistManager.class);
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audio370712/playlist_38";
		expander.updateMode = Playlist.UpdateMode.AUTOMATIC;
		expander.shuffleMode = this.getShuffleMode();
		expander.repeatMode = this.getRepeatMode();
		expander.className = this.getClass().getName();
		Audio370712_PlaylistManager.setSharedPlaylist(expander.build());
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILES_RES_ID", R.array.Audio370712_track_files);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio370712_track_titles);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio370712_track_descriptions);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio370712_track_types);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", "Audio370712_playlist.json");
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		showRefreshAction();
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then restores the saved
	 * scroll. A pending auto-play starts only if the service is stopped, or paused on a different
	 * list, and the request is cleared either way. Example: pendingTrackIndex 3 with the service
	 * paused on this same list leaves playback alone and resets the index to -1.
	 */
	private void refreshAdapter() {
		if (this.trackList == null) {
			return;
		}
		if (this.trackList.getAdapter() == null) {
			this.trackList.setAdapter(
					new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio370712));
		} else {
			AudioListAdapter adapter = (AudioListAdapter)this.trackList.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(this.playlist);
			}
		}
		this.restoreListScroll();
		// Without a playlist or a service the pending request is kept for onServiceConnected.
		if (this.playlist == null || this.audioService == null) {
			return;
		}
		boolean useThisList;
		boolean existingPlaylist;
		if (this.pendingTrackIndex >= 0) {
			existingPlaylist = this.playlist.isSameList(this.audioService.getPlaylist());
			useThisList = (this.audioService.isStopped() ||
					(this.audioService.isPaused() && !existingPlaylist));
			if (useThisList) {
				this.playTrackAt(this.pendingTrackIndex);
			}
			this.pendingTrackIndex = -1;
			this.startPlaybackPending = false;
		} else if (startPlaybackPending) {
			existingPlaylist = this.playlist.isSameList(this.audioService.getPlaylist());
			useThisList = (audioService.isStopped() || (audioService.isPaused() && !existingPlaylist));
			if (useThisList) {
				playTrackAt(0);
			}
			this.startPlaybackPending = false;
		}
	}

	@Override
	public final void onItemSelected(int position) {
		// Negative positions come from rows without a valid adapter position and are ignored.
		if (position < 0) {
			return;
		}
		playTrackAt(position);
		audioEventName();
		getActivityTitleForAnalytics();
	}

	int nowPlayingIndex = -1;

	/**
	 * Marks the index current in the activity's playlist, reads the item through the adapter so a
	 * position without a row yields null, and only then hands this playlist to the service and
	 * sends a play intent with the index. Pushing the playlist first makes the index refer to this
	 * list even if the service was on another one. Without a connected service the index still
	 * moves but nothing plays.
	 */
	private void playTrackAt(int index) {
		Playlist pl = this.playlist;
		if (pl != null) {
			pl.setCurrentIndex(index);
		}
		AudioItem track = null;
		AudioListAdapter adapter = (AudioListAdapter)this.trackList.getAdapter();
		if (adapter != null) {
			track = (AudioItem) adapter.getItem(index);
		}
		if (track != null && this.audioService != null) {
			// If the service is already playing a different playlist,
			// we need to refresh it so that the indexes match
			this.audioService.setPlaylist(this.playlist);
			// Service playlist needs to be updated
			this.audioService.startPosition = 0;
			this.audioService.setResumePending(false);

			Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			playIntent.putExtra("com.mivorio.dev706301.app838127.extra.TRACK_INDEX", index);
			startService(playIntent);
			// The cached title view is dropped so the next setTrackTitle finds it afresh.
			this.titleView = null;
			// A play request made while unbound also binds, so the connection callback can update
			// the controls; when bound they update at once.
			if (this.serviceBound == false)	{
				this.serviceBinding = true;
				bindService(playIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}
	/**
	 * pendingRequestType holds 1 for ringtone, 2 for notification sound or 3 for alarm and doubles
	 * as the runtime permission request code; pendingRequestValue holds the list position. Both
	 * return to -1 when the request ends in any way.
	 */
	private int pendingRequestType = -1;
	private int pendingRequestValue = -1;
	private int pendingTrackIndex = -1;

	private PlaybackType playbackType = PlaybackType.STREAM;

	private boolean startPlaybackPending;
	private int lastRotation = -1;

	/**
	 * Shuffle and repeat modes live in this named preference file, apart from the activity
	 * preferences that hold the scroll position.
	 */
	private SharedPreferences getPlayerPreferences() {
		return getSharedPreferences("com.mivorio.dev706301.app838127.AudioActivity", MODE_PRIVATE);
	}

	/**
	 * Applies the mode to the service and the playlist, updates the icon, stores the mode name
	 * under REPEAT_MODE, and shows the message only when non-empty; menu items pass null to skip
	 * the toast.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.repeatMode = repeatMode;
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the mode on this activity's playlist and then on the service's playlist, reshuffling
	 * only when switching to SHUFFLE.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (this.playlist != null) {
			this.playlist.shuffleMode = shuffleMode;
			// Switching to SEQUENTIAL keeps the shuffled order, which the list then no longer follows.
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		Playlist pl = null;
		if (this.audioService != null) {
			pl = this.audioService.getPlaylist();
		}
		if (pl != null) {
			pl.shuffleMode = shuffleMode;
			// When the service holds the very object just shuffled above, hasSameOrder is true and
			// it is not shuffled twice; a service list in another order, or any service list when
			// this activity has none, gets its own shuffle.
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE
					&& (this.playlist == null || pl.hasSameOrder(this.playlist) == false)) {
				// If we have a playlist, but the player is playing something else, we need a new order
				pl.shuffle();
			}
		}
		updateShuffleIcon(shuffleMode);
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The stored preference wins: readSavedRepeatMode returns OFF when nothing is stored, so the
	 * playlist and service fallbacks apply only if the preferences object is null.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode repeatMode = readSavedRepeatMode();
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.repeatMode;
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = Playlist.RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode: the stored mode, or SEQUENTIAL when none is stored, comes
	 * before the playlist or service values.
	 */
	private Playlist.ShuffleMode getShuffleMode() {
		Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
		if (shuffleMode == null) {
			if (this.playlist != null) {
				shuffleMode = this.playlist.shuffleMode;
			} else if (this.audioService != null) {
				shuffleMode = this.audioService.getShuffleMode();
			} else {
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private Playlist.RepeatMode readSavedRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			// valueOf throws IllegalArgumentException if the stored text is not a RepeatMode name;
			// only setRepeatMode writes this key, always with name().
			repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
		}
		return repeatMode;
	}

	private Playlist.ShuffleMode readSavedShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPlayerPreferences();
		if (prefs != null) {
			// Same rule for the shuffle key, which only setShuffleMode writes.
			shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return shuffleMode;
	}

	private void restoreListScroll() {
		int listScroll = 0;
		// Reads the activity's own preference file, where saveListState wrote listIndex; 0 is used
		// when nothing was saved.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			listScroll = prefs.getInt("listIndex", 0);
			if (this.layoutManager != null) {
				layoutManager.scrollToPosition(listScroll);
			}
		}
	}

	/**
	 * Stores the first fully visible row, or 0 when none is fully visible (NO_POSITION, -1),
	 * together with the playlist's player state name and current index.
	 */
	private void saveListState() {
		if (this.layoutManager != null) {
			int listScroll = this.layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listScroll == RecyclerView.NO_POSITION) {
				listScroll = 0;
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listScroll);
					if (this.playlist != null) {
						editor.putString("playerState", this.playlist.playerState.name());
						editor.putInt("currentTrack", this.playlist.getCurrentIndex());
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share item is either pinned to the toolbar with its icon or removed.
		if (this.showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The refresh item is kept only for expandable lists; its reference lets showRefreshAction
		// expand it, and a spinner asked for before the menu existed is shown now.
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.startProgressPending) {
				showRefreshAction();
			}
		} else {
			// With a null reference, later showRefreshAction calls only record the request.
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu sub = shuffleItem .getSubMenu();
			if (sub != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// Any mode other than SEQUENTIAL checks the "on" item.
				int shuffleModeID = shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = sub.findItem(shuffleModeID);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu sub = repeatItem .getSubMenu();
			if (sub != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int repeatModeID;
				switch (repeatMode) {
					case OFF:
						repeatModeID = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatModeID = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatModeID = R.id.repeat_mode_all;
						break;
					// Unknown repeat modes check the "off" item, as updateRepeatIcon also shows
					// them as off.
					default:
						repeatModeID = R.id.repeat_mode_off;
						break;

				}
				MenuItem item = sub.findItem(repeatModeID);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
			// The repeat items act only when a playlist exists; otherwise they fall through to the
			// base class.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.OFF,null);
					isHandled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,null);
					isHandled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK,null);
					isHandled = true;
				}
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				// isHandled stays false for the shuffle items, so after the mode changes the base
				// class also receives them.
				isHandled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				isHandled = false;
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding, so refreshAdapter can return to
				// it when the new list arrives.
				saveListState();
				expandPlaylist();
				audioEventName();
				getActivityTitleForAnalytics();
				isHandled = true;
				break;
			case R.id.stop:
				// Without a connection nothing is sent, but the item still counts as handled.
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
				isHandled = true;
				break;
			case R.id.goto_current_track:
				// Scrolling needs the service to hold this list and the list to have a current
				// index; otherwise a toast says there is no current track.
				if (isCurrentPlaylistPlaying() && this.playlist.getCurrentIndex() != -1) {
					this.layoutManager.scrollToPositionWithOffset(this.playlist.getCurrentIndex(), 0);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				isHandled = true;
				break;
			case R.id.share:
				// The text is chosen in order: the service's now-playing text, unless it is the
				// no_track placeholder, plus the current item's URI when shareable; else the
				// list's current item through describeTrack; else a default text. Example:
				// now-playing "Song" with a shareable URI gives the listening_to text for "Song",
				// a space and the URI.
				String message = "";
				if (this.audioService != null && this.audioService.hasTrack()) {
					String trackTitle = this.audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
						message = getString(R.string.listening_to, trackTitle);
					}
					AudioItem shoutcastTrack = this.audioService.getCurrentItem();
					if (shoutcastTrack != null && shoutcastTrack.hasShareableUri()) {
						if (message.length() > 0) {
							message = message + " ";
						}
						message = message + shoutcastTrack.uri;
					}
				} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
					message = describeTrack(this.playlist.getCurrentItem());
				}
				if (message.length() == 0) {
					message = getString(R.string.listening_to,
							ShareHelper.getDefaultText(this, this.nowPlayingIndex));
				}
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(share);
				isHandled = true;
				break;
		}
		if (!isHandled) {
			isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	private boolean isCurrentPlaylistPlaying() {
		// True whenever the service holds a list with the same identity as this activity's,
		// whether it is playing, paused or stopped.
		boolean isPlaying =
				this.audioService != null
						&& this.playlist != null
						&& this.playlist.isSameList(this.audioService.getPlaylist());
		return isPlaying;
	}

	/**
	 * These flags start true and no code in this class changes them; each enables one context-menu
	 * entry and its handler.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotificationSound = true;
	private boolean allowAlarmSound = true;
	private boolean allowShare = true;
	private boolean showShareAction = true;

	@Override
	public final void buildContextMenu(ContextMenu contextMenu, int position) {
		Playlist pl = this.playlist;
		if (pl == null) {
			return;
		}
		if (pl.isValidIndex(position) == false) {
			return;
		}

		AudioItem ai = pl.getItem(position);
		if (ai != null) {
			contextMenu.setHeaderTitle(ai.title);
			// Track info (group 6) is offered only for a real item; a null item still gets the
			// sound and share entries under a generic title.
			contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
		} else {
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// Ringtone needs a device with telephony, checked again in setAsRingtone.
		if (allowRingtone && isPhoneDevice()) {
			contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if (allowNotificationSound) {
			contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if (allowAlarmSound) {
			contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if (allowShare) {
			contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the list position set in buildContextMenu; INVALID_POSITION (-1) marks
		// items from elsewhere, which go to the base class.
		final int position = item.getItemId();
		if (position == ListView.INVALID_POSITION) {
			return super.onContextItemSelected(item);
		}
		final int groupId = item.getGroupId();
		switch (groupId) {
			case 6:
				Playlist pl = this.playlist;
				if (pl != null) {
					AudioItem ai = pl.getItem(position);
					if (ai != null) {
						// Stores the item and shows the progress dialog; onPrepareDialog for id 3
						// then starts the lookup from trackInfoItem.
						this.trackInfoItem = ai;
						showDialog(3);
					}
				}
				return true;
			case 1:
				if (this.allowRingtone) {
					// Setting a sound needs two grants, write-settings first and then storage.
					// With write-settings already granted the flow starts at the storage step;
					// otherwise the user is sent to the system screen and onActivityResult resumes
					// with the stored type and position.
					if (canWriteSettings()) {
						requestStorageThenSetRingtone(1, position);
					} else {
						requestWriteSettingsThenSet(1, position);
					}
				}
				return true;
			case 2:
				if (this.allowNotificationSound) {
					if (canWriteSettings()) {
						requestStorageThenSetRingtone(2, position);
					} else {
						requestWriteSettingsThenSet(2, position);
					}
				}
				return true;
			case 3:
				if (this.allowAlarmSound) {
					if (canWriteSettings()) {
						requestStorageThenSetRingtone(3, position);
					} else {
						requestWriteSettingsThenSet(3, position);
					}
				}
				return true;
			case 4:
				if (this.allowShare) {
					// A share intent is sent only when an item was found; its text falls back to
					// the default listening text when describeTrack returns empty.
					Intent shareTrack = null;
					Playlist pl2 = this.playlist;
					if (pl2 != null) {
						AudioItem sharedItem = pl2.getItem(position);
						if (sharedItem != null) {
							String shareText = describeTrack(sharedItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ShareHelper.getDefaultText(this, this.nowPlayingIndex));
							}
							shareTrack = new Intent(Intent.ACTION_SEND);
							shareTrack.setType("text/plain");
							shareTrack.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareTrack != null) {
						startActivity(shareTrack);
					}
				}
				return true;
			// Download then play: an intent asking AudioService to play this position of this
			// playlist, carrying a pending intent that reloads the saved playlist file, is wrapped
			// in a PendingIntent and handed to the cache download. Live streams and items that
			// cannot be downloaded are skipped.
			case 11:
				Playlist pl3 = this.playlist;
				if (pl3 != null) {
					AudioItem track = pl3.getItem(position);
					if (track != null && track.isDownloadable() && !track.trackType.isLiveStream()) {
						// Each PendingIntent gets its own code from RequestCodes.next, because
						// PendingIntents whose intents match and whose request codes are equal are
						// treated as one regardless of extras, so successive downloads for
						// different positions would otherwise share one.
						int pendingCacheCode = RequestCodes.next();
						Playlist currentPlaylist = this.playlist;
						final String trackTitle = track.title;
						Intent autoPlayIntent = new Intent("com.mivorio.dev706301.app838127.audio.action.PLAY", null, this, AudioService.class);
						autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.TRACK_INDEX", position);
						autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYLIST_MANAGER_PREFIX", Audio370712_PlaylistManager.getActionPrefix());
						if (trackTitle != null && !trackTitle.isEmpty()) {
							autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.TITLE", trackTitle);
						}
						Intent loadPlaylist = Audio370712_PlaylistManager.createLoadIntent(this, "Audio370712_playlist.json");
						// On Android 6.0 (Build.VERSION_CODES.M) and later the pending intents are
						// made immutable; earlier versions get no flags.
						autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this,
										RequestCodes.next(),
										loadPlaylist, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
						PendingIntent pi =
								PendingIntent.getService(this, pendingCacheCode, autoPlayIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
						if (pi != null) {
							// A bound cache service is called directly; otherwise the same request
							// goes out as a DOWNLOAD intent with the autoplay extras.
							if (this.audioCacheService != null) {
								this.audioCacheService.startDownload(track.uri, false, true, pi);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev706301.app838127.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", track.uri);
								downloadIntent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY_INTENT", pi);
								startService(downloadIntent);
							}
							audioEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this,
									R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				return true;
			case 12:
				Playlist pl4 = this.playlist;
				// Queues a download without autoplay, under the same downloadable and non-stream
				// checks.
				if (pl4 != null) {
					AudioItem track = pl4.getItem(position);
					if (track != null && track.isDownloadable() && !track.trackType.isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.queueDownload(track.uri);
						} else {
							Intent downloadIntent = new Intent("com.mivorio.dev706301.app838127.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", track.uri);
							downloadIntent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				return true;
			case 13:
				Playlist pl5 = this.playlist;
				// Cancelling needs a bound cache service; there is no intent fallback for it.
				if (pl5 != null && this.audioCacheService != null) {
					AudioItem track = pl5.getItem(position);
					if (track != null) {
						this.audioCacheService.cancelDownload(track.uri);
					}
				}
				return true;
			case 14:
				this.playTrackAt(position);
				audioEventName();
				getActivityTitleForAnalytics();
				return true;
			case 15:
				this.playTrackAt(position);
				audioEventName();
				getActivityTitleForAnalytics();
				return true;
			case 16:
				boolean isNowPlayingItem = false;
				// Pause (16) and stop (17) act only on the row the service is currently on in this
				// same list; any other row is ignored.
				if (this.audioService != null && this.playlist != null) {
					isNowPlayingItem =
							this.playlist.isSameList(
									this.audioService.getPlaylist())
									&& this.playlist.isCurrentIndex(position);
				}
				if (isNowPlayingItem) {
					audioService.startPosition = 0;
					audioService.setResumePending(false);
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
				return true;
			case 17:
				boolean isNowPlayingItem2 = false;
				if (this.audioService != null && this.playlist != null) {
					isNowPlayingItem2 =
							this.playlist.isSameList(
									this.audioService.getPlaylist())
									&& this.playlist.isCurrentIndex(position);
				}
				if (isNowPlayingItem2) {
					audioService.startPosition = 0;
					audioService.setResumePending(false);
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				return true;
			case 18:
				Playlist pl6 = this.playlist;
				// Resets playback progress: on the current row the service seeks to 0 and the
				// cache progress is zeroed, on another row only the cache progress is zeroed,
				// which needs a bound cache service. The list redraws only when something changed.
				if (this.audioService != null && pl6 != null) {
					boolean needNotify = false;
					boolean stopAudioService = pl6.isSameList(this.audioService.getPlaylist()) && pl6.isCurrentIndex(position);
					if (stopAudioService) {
						audioService.startPosition = 0;
						audioService.setResumePending(false);
						this.audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setItemProgress(pl6.getUri(position), 0);
						}
						needNotify = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setItemProgress(pl6.getUri(position), 0);
						needNotify = true;
					}
					if (needNotify) {
						RecyclerView.Adapter adapter = this.trackList.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				return true;
			case 19:
				Playlist pl7 = this.playlist;
				// Deletes the cached copy through the bound service or, when unbound, through a
				// DELETE intent.
				if (pl7 != null) {
					AudioItem track = pl7.getItem(position);
					if (track != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCache(track.uri);
						} else {
							Intent deleteIntent =
									new Intent(
											"com.mivorio.dev706301.app838127.AudioCache.action.DELETE",
											null,
											getApplicationContext(),
											AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", track.uri);
							startService(deleteIntent);
						}
					}
				}
				return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Stores type and position, then sets the sound at once when storage permission is held, or
	 * asks for it with the type as request code so onRequestPermissionsResult can map the answer
	 * back. Example: type 2 with permission held calls setAsRingtone with TYPE_NOTIFICATION and
	 * clears the pending fields.
	 */
	private void requestStorageThenSetRingtone(int type, int selectedItem) {
		this.pendingRequestType = type;
		this.pendingRequestValue = selectedItem;
		// Request the storage permission
		if (ContextCompat.checkSelfPermission(
				this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When a rationale should be shown, the permission is requested only after the user
			// presses OK; the cancel button or backing out clears the pending request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user *asynchronously*
				showConfirmDialog(getString(R.string.file_save_permission_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										// After the user sees the explanation, try again to request the permission.
										ActivityCompat.requestPermissions(Audio370712.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestType);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
									default:
										pendingRequestType = -1;
										pendingRequestValue = -1;
										break;
								}
							}
						},
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestType = -1;
								pendingRequestValue = -1;
							}
						});
			} else {
				// No explanation needed; request the permission
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						type);
				// the callback method gets the result of the request.
			}
		} else {
			// We have the file save permission that we need, so try to set the ringtone
			switch (type) {
				case 1:
					setAsRingtone(selectedItem, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setAsRingtone(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setAsRingtone(selectedItem, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRequestType = -1;
			pendingRequestValue = -1;
		}
	}

	/**
	 * One listener serves both buttons and tells them apart by the which argument; dismissing the
	 * dialog goes to the separate cancel listener.
	 */
	private void showConfirmDialog(
			String message,
			DialogInterface.OnClickListener clickListener,
			DialogInterface.OnCancelListener cancelListener) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(android.R.string.ok, clickListener)
				.setNegativeButton(android.R.string.cancel, clickListener)
				.setOnCancelListener(cancelListener);
		builder.create().show();
	}

	// Callback with the request from calling requestPermissions(...)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[],
										   int[] grantResults) {
		// Codes 1, 2 and 3 map to ringtone, notification and alarm as in
		// requestStorageThenSetRingtone; the position comes from pendingRequestValue, and both
		// pending fields are cleared after any code.
		switch (requestCode) {
			case 1:
				// An empty result array, as from an interrupted request, counts as a denial.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingRequestValue, RingtoneManager.TYPE_RINGTONE);
				} else {
					// permission denied, feature is disabled.
				}
				break;
			case 2:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingRequestValue, RingtoneManager.TYPE_NOTIFICATION);
				} else {
					// permission denied, feature is disabled.
				}
				break;
			case 3:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(pendingRequestValue, RingtoneManager.TYPE_ALARM);
				} else {
					// permission denied, feature is disabled.
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		pendingRequestType = -1;
		pendingRequestValue = -1;
	}

	/**
	 * Records the request and asks the user to open the system write-settings screen for this app;
	 * the answer comes back in onActivityResult under WRITE_SETTINGS_REQUEST_CODE, and declining
	 * or cancelling clears the request.
	 */
	private void requestWriteSettingsThenSet(int type, int selectedItem) {
		this.pendingRequestType = type;
		this.pendingRequestValue = selectedItem;
		// Show an explanation to the user *asynchronously* -- don't block
		// this thread waiting for the user's response! After the user
		// sees the explanation, try again to request the permission.
		showConfirmDialog(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Open the system screen where the user can grant the write-settings permission.
								Intent permIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
								permIntent.setData(Uri.parse("package:com.mivorio.dev706301.app838127"));
								startActivityForResult(permIntent, WRITE_SETTINGS_REQUEST_CODE);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestType = -1;
								pendingRequestValue = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						pendingRequestType = -1;
						pendingRequestValue = -1;
					}
				});

	}

	private boolean canWriteSettings() {

		// Before Android 6.0 write-settings has no runtime grant, so the result stays true; from
		// 6.0 it comes from Settings.System.canWrite.
		boolean canWriteSettings = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Get current setting of WriteSettings
			canWriteSettings = Settings.System.canWrite(this);
		}
		return canWriteSettings;
	}

	/**
	 * Ends a lookup: task and item are cleared at once, then the dialog work is posted to the main
	 * thread. The progress dialog is removed, the title gets the song title after a blank line
	 * when one exists, and a non-empty result adds online status, listener counts and bitrate;
	 * otherwise only the item title is used. Example: item "Radio" with song "Tune" gives "Radio",
	 * two line separators and "Tune".
	 */
	void showTrackInfo(final AudioItem item, final LoadResult result) {
		this.metadataTask = null;
		this.trackInfoItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Audio370712.this.removeDialog(3);
					if (result != null && result != LoadResult.empty()) {
						String crlf = System.getProperty("line.separator");
						if (result.getSongTitle().length() > 0) {
							Audio370712.this.trackInfoTitle = item.title + crlf + crlf + result.getSongTitle();
						} else {
							Audio370712.this.trackInfoTitle = item.title;
						}
						// A status other than 0 picks the online text.
						Audio370712.this.trackInfoShoutcast =
								getString(result.status != 0 ?
										R.string.metadata_status_online :
										R.string.metadata_status_offline) + crlf +
										getString(
												R.string.metadata_current_listeners,
												result.currentListeners, result.uniqueListeners) + crlf +
										getString(
												R.string.metadata_peak_listeners,
												result.peakListeners) + crlf +
										getString(
												R.string.metadata_max_listeners,
												result.maxListeners) + crlf +
										getString(
												R.string.metadata_bitrate,
												result.bitrate);
					} else {
						Audio370712.this.trackInfoTitle = item.title;
						Audio370712.this.trackInfoShoutcast = "";
					}
					// Artist, album and year are always blanked here, so dialog 2 hides those
					// sections for these lookups.
					Audio370712.this.trackInfoArtist = "";
					Audio370712.this.trackInfoAlbum = "";
					Audio370712.this.trackInfoYear = "";
					Audio370712.this.trackInfoDescription = item.description;
					Audio370712.this.trackInfoScrollY = 0;
					Audio370712.this.showingTrackInfo = true;
					// The dialog is shown only after every field is set, so onPrepareDialog fills
					// the view from complete data.
					Audio370712.this.showDialog(2);
					Audio370712.this.hasNewTrackUrl(item.uri);
				}
			});
		}
	}

	/** Empties the track info fields before they are filled for another track. */
	void clearTrackInfo() {
		trackInfoTitle = null;
		trackInfoArtist = null;
		trackInfoAlbum = null;
		trackInfoYear = null;
		trackInfoShoutcast = null;
		trackInfoDescription = null;
	}

	/** The info view shows newly filled fields from its top. */
	void refreshTrackInfoView() {
		trackInfoScrollY = 0;
	}

	/** Ends the finished look-up: no task and no item wait any more. */
	void resetTrackInfoState() {
		metadataTask = null;
		trackInfoItem = null;
	}

	private boolean hasNewTrackUrl(String url) {
		// A null url is never new; any non-null url that differs from lastBadHtml is, including
		// every url while lastBadHtml is null.
		return url != null && !url.equals(lastBadHtml);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 2: // ID_TRACK_INFO
				this.trackInfoView =
						LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(Audio370712.this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Closing either way clears showingTrackInfo, so the dialog is
								// neither refilled nor saved as open.
								Audio370712.this.showingTrackInfo = false;

							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(
									DialogInterface dialog) {
								Audio370712.this.showingTrackInfo = false;
							}
						})
						.create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Only a running lookup is cancelled; removeDialog discards the managed
						// instance so the next request builds it anew.
						if (Audio370712.this.metadataTask != null) {
							Audio370712.this.metadataTask.cancel(true);
							Audio370712.this.metadataTask = null;
							Audio370712.this.trackInfoItem = null;
							Audio370712.this.removeDialog(3);
						}
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	View trackInfoView;
	/**
	 * volatile, so a value written on another thread is seen by the main-thread check in
	 * hasNewTrackUrl; it is also saved and restored with the instance state.
	 */
	volatile String lastBadHtml;

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 2: // ID_TRACK_INFO
				// Nothing is filled when the dialog was closed or its view is missing; the view
				// keeps what it showed last.
				if (!this.showingTrackInfo || this.trackInfoView == null) {
					break;
				}
				TextView tv = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						tv.setText(this.trackInfoTitle);
					} else {
						// An empty or missing title shows the track_has_no_title text rather than
						// hiding the line.
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View v = this.trackInfoView.findViewById(R.id.artist_heading);
				View v2 = this.trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				v = this.trackInfoView.findViewById(R.id.album_heading);
				v2 = this.trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				v = this.trackInfoView.findViewById(R.id.year_heading);
				v2 = this.trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				v = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				v2 = this.trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				v = this.trackInfoView.findViewById(R.id.description_heading);
				v2 = this.trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (v != null) {
						v.setVisibility(View.VISIBLE);
					}
					if (v2 != null) {
						v2.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(this.trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// Scrolling is posted so it runs after layout, when the restored
						// trackInfoScrollY can be reached; showTrackInfo sets it to 0 for a new
						// lookup.
						final ScrollView scroll = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scroll != null) {
							scroll.post(new Runnable() {
								@Override
								public void run() {
									scroll.scrollTo(
											0, Audio370712.this.trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					if (v2 != null) {
						v2.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				break;
			case 3:
				// ID_METADATA
				final AudioItem item = this.trackInfoItem;
				// With no item there is nothing to fetch; the dialog is removed in a posted
				// runnable rather than during its own preparation.
				if (item == null) {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Audio370712.this.removeDialog(3);
							}
						});
					}
					break;
				}
				// A live stream is queried over the network only when its URL differs from
				// lastBadHtml; otherwise a runnable shows the item's own information without a
				// fetch.
				if (item.trackType.isLiveStream()) {
					// A stream whose URL equals lastBadHtml skips the network fetch and shows the
					// item's own info.
					if (hasNewTrackUrl(item.uri)) {
						this.trackInfoItem = item;
						StreamInfoTask metaDataTask = new StreamInfoTask(new Audio370712_StreamStatusListener(this, item), new Audio370712_TrackInfoFailure(this));
						this.metadataTask = metaDataTask;
						metaDataTask.execute(new String[]{item.uri});
					} else {
						handler.post(new Audio370712_PlainTrackInfo(this, item));
					}
				} else {
					this.trackInfoItem = item;
					// Assets are opened inside the playlist folder when one is set: folder "audio"
					// and uri "a.mp3" give "audio/a.mp3", while a null or empty folder uses
					// "a.mp3" alone.
					if (item.isAsset()) {
						AssetTrackInfoTask fetchTask = new AssetTrackInfoTask(new Audio370712_TrackTagsListener(this, item), new Audio370712_TrackInfoFailure(this));
						this.metadataTask = fetchTask;
						try {
							String assetName = item.uri;
							String assetFolder = this.playlist != null ? this.playlist.folder : null;
							String fullName = assetName;
							if (assetFolder != null && "".equals(assetFolder) == false) {
								fullName = assetFolder + "/" + assetName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fullName);
							fetchTask.execute(new AssetFileDescriptor[]{afd});
						} catch (IOException e) {
							// If the asset cannot be opened the lookup ends: task and item are
							// cleared and the progress dialog is removed on the next loop.
							e.printStackTrace();
							this.metadataTask = null;
							this.trackInfoItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										Audio370712.this.removeDialog(3);
									}
								});
							}
						}
					} else {
						// Items that are neither streams nor assets are read from their URL.
						UrlInfoTask fetchTask = new UrlInfoTask(new Audio370712_TrackTagsListener(this, item), new Audio370712_TrackInfoFailure(this));
						this.metadataTask = fetchTask;
						fetchTask.execute(new String[]{item.uri});
					}
				}
				break;
			default:
				// nothing to do
		}


	}

	/**
	 * Kept apart from the permission request codes 1 to 3, so the write-settings step and the
	 * storage step never share a code.
	 */
	private static final int WRITE_SETTINGS_REQUEST_CODE = 50;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case WRITE_SETTINGS_REQUEST_CODE:
				if (canWriteSettings()) {
					if (this.pendingRequestType != -1 && this.pendingRequestValue != -1) {
						requestStorageThenSetRingtone(this.pendingRequestType, this.pendingRequestValue);
					}
				} else {
					this.pendingRequestType = -1;
					this.pendingRequestValue = -1;
				}
				break;
			default:
				// nothing to do
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Each run flips the current time view between visible and invisible. Example: starting from
	 * false, the first run hides it and sets the flag true, and the next run shows it again. Runs
	 * while currentTimeView is null do nothing.
	 */
	private Blinker timeBlinker = new Blinker(
			new Runnable() {
				@Override
				public void run() {
					if (Audio370712.this.currentTimeView != null) {
						if (Audio370712.this.timeBlinkVisible) {
							Audio370712.this.currentTimeView.setVisibility(View.VISIBLE);
						} else {
							Audio370712.this.currentTimeView.setVisibility(View.INVISIBLE);
						}
						Audio370712.this.timeBlinkVisible = !Audio370712.this.timeBlinkVisible;
					}
				}
			});

	private boolean isPhoneDevice() {
		// Only a reported PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager is
		// treated as a phone.
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager != null) {
			int phoneType = manager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				// Some tablets are considered to have a non-phone device
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
	 * for the ringtone type a phone device; each failure shows its own toast. On success
	 * SetRingtoneService gets the item, the playlist folder and the RingtoneManager type, and the
	 * receiver registered in onStart listens for its RINGTONE_SET and ERROR actions.
	 */
	private void setAsRingtone(int selectedItem, int type) {
		if (Audio370712.isExternalStorageMounted()) {
			Playlist pl = this.playlist;
			if (pl != null) {
				AudioItem track = pl.isValidIndex(selectedItem) ? pl.getItem(selectedItem) : null;
				if (track != null) {
					if (track.trackType.isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev706301.app838127.SetRingtoneService.AUDIO_ITEM", track);
							intent.putExtra("com.mivorio.dev706301.app838127.SetRingtoneService.AUDIO_FOLDER", pl.folder);
							intent.putExtra("com.mivorio.dev706301.app838127.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the three RingtoneManager types used here to display names; any other value throws
	 * IllegalArgumentException, so callers pass only those three.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Builds the share line: the title, then those of artist, album and year that are present, in
	 * that order, joined by ", " inside parentheses, then the URI when shareable. With no title
	 * the URI alone is used, or an empty string when there is none. For example title "Song",
	 * album "B" and year "2000" give "Song (B, 2000)".
	 */
	private String describeTrack(AudioItem track) {
		String s = "";
		if (track != null) {
			s = track.title;
			if (s != null && s.length() > 0) {
				String artist = track.artist;
				String album = track.album;
				String year = track.year;
				boolean includeArtist = artist != null && artist.length() > 0;
				boolean includeAlbum = album != null && album.length() > 0;
				boolean includeYear = year != null && year.length() > 0;
				if (includeArtist || includeAlbum || includeYear) {
					s = s + " ";
					s = s + "(";
					if (includeArtist) {
						s = s + artist;
						if (includeAlbum) {
							s = s + ", " + album;
						}
						if (includeYear) {
							s = s + ", " + year;
						}
					} else if (includeAlbum) {
						s = s + album;
						if (includeYear) {
							s = s + ", " + year;
						}
					} else if (includeYear) {
						s = s + year;
					}
					s = s + ")";
				}
				if (track.hasShareableUri()) {
					if (s.length() > 0) {
						s = s + " ";
					}
					s = s + track.uri;
				}
			} else {
				s = track.uri;
				if (s == null || s.length() <= 0) {
					s = "";
				}
			}
		}
		// A non-empty result is wrapped in the listening_to string. For example title "Song",
		// artist "A" and year "2000" give "Song (A, 2000)" plus the URI when it is shareable.
		return s.length() > 0 ? getString(R.string.listening_to, s) : s;
	}

	/*********************************************************
	 *
	 * Click Listeners
	 *
	 *********************************************************/

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		// Play pushes this playlist to the service and plays its current index, or index 0 without
		// a playlist.
		if (id ==  R.id.play) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(playlist);
				this.audioService.startPosition = 0;
				Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
				intent.putExtra("com.mivorio.dev706301.app838127.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
				intent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
				startService(intent);
				audioEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			// Prev and next go to the service only when it holds this list; otherwise they just
			// move the list's own index and redraw the rows.
			if (isCurrentPlaylistPlaying()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, this.audioService.getClass()));
			} else if (this.playlist != null) {
				this.playlist.previous();
				RecyclerView.Adapter adapter = this.trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isCurrentPlaylistPlaying()) {
				startService(new Intent(audioService.getNextAction(), null, this, this.audioService.getClass()));
			} else if (this.playlist != null) {
				this.playlist.next(Playlist.AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter = this.trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {

			// The shuffle button toggles between SEQUENTIAL and SHUFFLE, each with a toast.
			if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(
						Playlist.ShuffleMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(
						Playlist.ShuffleMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {

			// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each with a
			// toast.
			Playlist.RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode) {
				case OFF:
					setRepeatMode(
							Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							Playlist.RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	/*********************************************************
	 *
	 * Initialization & Update
	 *
	 *********************************************************/

	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was asked for before the refresh item existed; onCreateOptionsMenu shows
	 * it then, and the flag is saved with the instance state.
	 */
	private boolean startProgressPending;
	/**
	 * True only for expandable playlists; decides whether the refresh item stays in the menu.
	 */
	private boolean needRefreshAction;

	/**
	 * Expands the refresh item as a progress indicator when the menu exists; otherwise only
	 * records the request for onCreateOptionsMenu.
	 */
	private void showRefreshAction() {
		if (this.refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
			this.startProgressPending = false;
		} else {
			this.startProgressPending = true;
		}
	}

	private void hideRefreshAction() {
		if (this.refreshMenuItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshMenuItem);
		}
		this.startProgressPending = false;
	}

	private boolean playlistExpandable;
	/**
	 * Read by CacheSyncTask on its worker thread as well as on the main thread; the playlist
	 * receivers replace it when the manager delivers a list.
	 */
	private Playlist playlist;

	private SeekBar seekBar;

	/**
	 * Finds the seek bar again each time and shows live values only when the service holds this
	 * list: max and progress from the service, times formatted by TimeFormat with -1 shown as
	 * "0:00", and the title only when none is shown yet or it is the no_track text. Otherwise
	 * every control returns to the stopped look and the list redraws.
	 */
	private void updateControls() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && isCurrentPlaylistPlaying()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// A title set by a broadcast is not replaced here, so a stream's now-playing
					// text survives a controls refresh.
					if (this.titleView == null
							|| this.statusText == null
							|| this.statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(this.audioService.getNowPlayingText());
					}
					int currentTime = this.audioService.getPosition();
					if (currentTime != -1) {
						this.seekBar.setProgress(currentTime);
						setCurrentTimeText(TimeFormat.format(currentTime));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = this.audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormat.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}
					// The updater reposts itself every 1000 ms while the service plays and stops
					// on its own afterwards.
					if (this.audioService.isPlaying()) {
						// Make sure the updater is running
						this.seekBar.postDelayed(this.progressUpdater, 1000);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				// Event Listener
				this.seekBar.setOnSeekBarChangeListener(
						new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean changed) {
								if (changed && audioService != null) {
									if (isCurrentPlaylistPlaying()) {
										audioService.seekTo(progress);
									}
									setCurrentTimeText(TimeFormat.format(progress));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						}
				);
				setPlayPauseVisible(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
				this.seekBar.setProgress(0);
				setPlayPauseVisible(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				// Stopping the blink leaves the time text visible in the stopped look.
				startTimeBlink();
				RecyclerView.Adapter adapter = this.trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Asks the manager to load the saved list file if it is no older than maxAge; the answer is
	 * PLAYLIST_LOADED with the list in the shared slot, or PLAYLIST_NOT_LOADED, which starts an
	 * expansion.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.action.LOAD", null, this, Audio370712_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", "Audio370712_playlist.json");
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.action.SAVE", null, this, Audio370712_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", "Audio370712_playlist.json");
		// The shared slot must hold the list before the intent is sent, since the save request
		// carries only the file name.
		Audio370712_PlaylistManager.setSharedPlaylist(this.playlist);
		startService(intent);
	}

	/**
	 * Exactly one of play and pause is visible; pause shows only when the service is playing and
	 * holds this activity's list.
	 */
	private void setPlayPauseVisible(boolean isPlaying) {
		boolean currentPlaylistIsPlaying = isPlaying && isCurrentPlaylistPlaying();
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (currentPlaylistIsPlaying) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton  == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (currentPlaylistIsPlaying) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * SEQUENTIAL uses the shuffle drawable with the inactive tint; SHUFFLE keeps the current
	 * drawable and only switches to the active tint.
	 */
	private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
		ImageButton iv = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (iv == null) {
			return;
		}
		switch (shuffleMode) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				iv.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
				break;
			case SHUFFLE:
				iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				iv.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * ONE_TRACK uses its own drawable; OFF and ALL_TRACKS share the repeat drawable and differ
	 * only in tint.
	 */
	private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv == null) {
			return;
		}
		switch (repeatMode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				iv.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				iv.setColorFilter(ViewUtils.getColor(this, R.attr.colorPrimary));
				iv.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				iv.setColorFilter(inactiveTintColor, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * One Toast is reused, so quick mode changes replace the shown text instead of queueing
	 * toasts.
	 */
	private Toast toast = null;

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}
	private TextView currentTimeView;
	private TextView totalTimeView;

	private TextView titleView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	// Update the time display if the audio service is playing something
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormat.format(position));
					} else {
						seekBar.setProgress(position);
						setCurrentTimeText("0:00");
					}
					// If we're still playing, keep updating
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	private void setTotalTimeText(String timeText) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(timeText);
		}
	}

	private void setCurrentTimeText(String timeText) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(timeText);
		}
	}

	private String statusText;

	/**
	 * statusText is stored even when the view is missing, so it is saved with the instance state
	 * and compared against no_track elsewhere.
	 */
	private void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;
		if (this.titleView == null) {
			this.titleView = (TextView)findViewById(R.id.track_title);
		}
		if (this.titleView != null) {
			this.titleView.setText(trackTitle);
		}
	}

	private boolean timeBlinkVisible = false;

	/**
	 * Stops the blinker and leaves the time visible; nothing happens until currentTimeView has
	 * been looked up once.
	 */
	private void startTimeBlink() {
		if (this.timeBlinker != null) {
			if (this.currentTimeView != null) {
				this.timeBlinker.stop();
				this.currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	// True if the cache service knows a local file for this name and that file exists
	private boolean cachedFileExists(String fileName) {
		// The field is read once into a local, since this runs on the sync task's thread while
		// onStop may null it.
		AudioCacheService cache = this.audioCacheService;
		return cache != null && fileName != null && fileName.length() > 0
				&& new File(cache.getCacheFilePath(fileName)).exists();
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's place in it. When the service
	 * holds a list that neither matches this.playlist nor has newPlaylist's identity, it returns
	 * without touching the service. Otherwise the current index is the service list's own index if
	 * its item is the service's current item, else the played track's position in newPlaylist
	 * found by item and then by URI; a valid index is applied and the service's state copied.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			// If the service is already playing a different playlist,
			// we need to refresh it so that the indexes match
			Playlist playerPL = this.audioService.getPlaylist();
			if (playerPL != null) {
				Playlist.syncState();
				// Both callers assign this.playlist = newPlaylist first, so this compares the
				// service list with the new one.
				if (!playerPL.matches((Object) this.playlist)) {
					if (!playerPL.isSameList(newPlaylist)) {
						return;
					}
					int index = playerPL.getCurrentIndex();
					if (index == -1
							|| !AudioItem.areSame(playerPL.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem playedTrack = this.audioService.getCurrentItem();
						if (playedTrack != null) {
							index = newPlaylist.indexOf(playedTrack);
							if (index == -1) {
								index = newPlaylist.indexOfUri(playedTrack.uri);
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Set final status
				newPlaylist.playerState = this.audioService.getState();
			}
			// Service playlist needs to be updated
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.startPosition = 0;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev706301.app838127.SetRingtoneService.RINGTONE_SET".equals(action)) {
				return;
			}
			if ("com.mivorio.dev706301.app838127.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Adopts playlists finished by the manager, with shuffle and repeat taken from getShuffleMode
	 * and getRepeatMode rather than from the delivered list.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before playlist is replaced, so it tells whether the service was empty
				// or on the old list; only then is the new list pushed to it again below.
				boolean audioServiceUpToDate =
						audioService != null
								&& (audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSameList(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist loadedPlaylist = Audio370712_PlaylistManager.getSharedPlaylist();
				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					// Make sure adapter uses this playlist
					refreshAdapter();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					// Saving right after a load writes the list back with the modes just applied.
					savePlaylist();
					if (audioServiceUpToDate) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					updateControls();
					if (audioService != null && isCurrentPlaylistPlaying()
							&& audioService.getState() == AudioService.State.Paused) {
						if (timeBlinker != null) {
							timeBlinker.start();
						}
					}
				}
			} else if ("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A missing or too old saved file starts an expansion, whose result arrives as
				// PLAYLIST_EXPANDED.
				expandPlaylist();
			} else if ("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Expanded playlist is saved in a shared variable, not passed by intent
				boolean audioServiceUpToDate =
						audioService != null
								&& (audioService.getPlaylist() == null
								|| audioService.getPlaylist().isSameList(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist expandedPlaylist = Audio370712_PlaylistManager.getSharedPlaylist();
				if (expandedPlaylist != null) {
					playlist = expandedPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					// Make sure adapter uses this playlist
					refreshAdapter();
					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());
					if (audioServiceUpToDate) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
				}
				// The spinner is hidden even when the shared slot held no expanded list.
				hideRefreshAction();
			} else if ("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws for text that is not a PlaylistStatus name; only an expansion
					// error changes the screen, by hiding the spinner.
					PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
					switch (errorStatus) {
						case ERROR_SAVING:
							return;
						case ERROR_LOADING:
							return;
						case ERROR_EXPANDING:
							hideRefreshAction();
							break;
						default:
							break;
					}
				}
			}
		}
	}


	// A loaded cache is checked against the files and the player; each change redraws the list.
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished cache load starts a sync; every cache broadcast, STATUS_CHANGE included,
			// redraws the list.
			if ("com.mivorio.dev706301.app838127.AudioCache.broadcast.LOADED".equals(intent.getAction())) {
				startCacheSync();
			}
			RecyclerView.Adapter adapter = trackList.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Cancels any previous task and starts a new one; owner is set before execute because
	 * doInBackground reads it at once.
	 */
	private void startCacheSync() {
		if (this.cacheTask != null) {
			this.cacheTask.cancel(true);
		}
		this.cacheTask = new CacheSyncTask();
		this.cacheTask.owner = this;
		this.cacheTask.execute();
	}

	/**
	 * Every broadcast is ignored while the service is missing or holds another list, so playback
	 * of another list never changes these controls. After a state change the list is redrawn so
	 * rows can show the new state.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (audioService == null || !isCurrentPlaylistPlaying()) {
				return;
			}
			if ("com.mivorio.dev706301.app838127.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or not a State name.
				switch (AudioService.State.valueOf(stateName)) {
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						setPlayPauseVisible(false);
						startTimeBlink();
						// A stopped track's title is blanked unless it already shows the no_track
						// text.
						if (statusText != null
								&& !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;
					case Paused:
						// Paused shows the play button and starts the time blinking; Preparing and
						// Playing stop it again.
						setPlayPauseVisible(false);
						if (timeBlinker != null) {
							timeBlinker.start();
						}
						break;
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						setPlayPauseVisible(true);
						startTimeBlink();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTimeText("0:00");
						break;
					case Playing:
						updateControls();
						setPlayPauseVisible(true);
						startTimeBlink();
						break;
					default:
						break;
				}
				RecyclerView.Adapter adapter = trackList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev706301.app838127.broadcast.POSITION_CHANGED".equals(action)) {
				// Position changes only update the seek bar and the time display
				if (seekBar != null) {
					// The position defaults to 0 when the extra is absent.
					int position = intent.getIntExtra("com.mivorio.dev706301.app838127.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormat.format(position));
				}
			} else if ("com.mivorio.dev706301.app838127.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track; non-empty text is blanked while the service is
				// stopped and the title shows something other than no_track.
				if (nowPlaying != null && nowPlaying.length() != 0) {
					if (audioService != null) {
						if (audioService.getState() == AudioService.State.Stopped) {
							if (statusText != null
									&& !statusText.equals(getString(R.string.no_track))) {
								nowPlaying = "";
							}
						}
					}
				} else {
					nowPlaying = getString(R.string.no_track);
				}
				setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev706301.app838127.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev706301.app838127.broadcast.ERROR".equals(action)) {
				final String message = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.ERROR_MESSAGE");
				// Error text replaces the title only when the extra is present.
				if (message != null) {
					setTrackTitle(message);
				}
			}
		}
	}

   /**
    * Reconciles every playlist item's cache entry on a worker thread: downloaded flags are checked
    * against files on external storage, and when the service is bound, play states follow the
    * service's current track. doInBackground returns whether any entry changed, and onPostExecute,
    * on the main thread, redraws the list only then.
    */
   final class CacheSyncTask extends AsyncTask {

       @Override
       protected final Boolean doInBackground(Object[] params) {
           boolean changed = false;
           Playlist pl = owner.playlist;
           AudioCacheService cache = owner.audioCacheService;
           if (pl != null && cache != null) {
               // Without external storage no file is ever seen, so every entry marked downloaded
               // is marked not downloaded.
               boolean useExternalStorage = StorageUtils.isExternalStorageAvailable();
               // autoPlay here is the download permission from StorageUtils; it decides whether
               // QUEUED entries are queued again.
               boolean autoPlay = StorageUtils.isDownloadAllowed();
               if (owner.audioService != null) {
                   boolean playerOnThisList = pl.isSameList(owner.audioService.getPlaylist());
                   // With the service on another list, playerOnThisList is false, so the state
                   // updates for the current track below never run.
                   AudioItem serviceTrack = playerOnThisList ? owner.audioService.getCurrentItem() : AudioItem.empty();
                   int size = pl.size();
                   for (int i = 0; i < size && !isCancelled(); i++) {
                       AudioItem item = pl.getItem(i);
                       if (item != null) {
                           String url = item.uri;
                           boolean serviceTrackMatches = item.matches(serviceTrack);
                           CacheItem cacheItem = null;
                           // Only entries the cache reports ready are read; getItem is then
                           // expected to return non-null.
                           if (cache.isReady(url)) {
                               cacheItem = cache.getItem(url);
                               // A downloaded flag with no file behind it is cleared; an entry in
                               // state DOWNLOADED without the flag gets the flag when the file
                               // exists and state NONE when it does not, and both count as a
                               // change.
                               if (cacheItem.downloaded) {
                                   boolean cachedFileExists = false;
                                   if (useExternalStorage) {
                                       cachedFileExists = owner.cachedFileExists(cacheItem.fileName);
                                   }
                                   if (!cachedFileExists) {
                                       cache.setItemDownloaded(url, false);
                                       changed = true;
                                   }
                               } else if (cacheItem.state == CacheItem.ItemState.DOWNLOADED) {
                                   boolean cachedFileExists = false;
                                   if (useExternalStorage) {
                                       cachedFileExists = owner.cachedFileExists(cacheItem.fileName);
                                   }
                                   if (cachedFileExists) {
                                       cache.setItemDownloaded(url, true);
                                   } else {
                                       cache.setItemState(url, CacheItem.ItemState.NONE);
                                   }
                                   changed = true;
                               }
                               CacheItem.ItemState state = cacheItem.state;
                               // Example: a QUEUED entry for a downloadable non-stream item, with
                               // downloads allowed, is queued again without counting as a change.
                               if (autoPlay && state == CacheItem.ItemState.QUEUED) {
                                   if (item.isDownloadable() && !item.trackType.isLiveStream()) {
                                       cache.queueDownload(item.uri);
                                   }
                               } else if (state == CacheItem.ItemState.PLAYING || state == CacheItem.ItemState.STREAMING) {
                                   // If this is not the current playing track, mark it stopped
                                   if (!playerOnThisList || !serviceTrackMatches) {
                                       cache.setItemState(url, CacheItem.ItemState.STOPPED);
                                       changed = true;
                                   }
                               }
                           }

                           // The service's current track is set to STREAMING or PLAYING while it
                           // plays and PAUSED while paused; a stopped service leaves the entry as
                           // reconciled above.
                           if (playerOnThisList && serviceTrackMatches) {
                               if (owner.audioService.isPlaying()) {
                                   if (owner.audioService.isStreaming()) {
                                       cache.setItemState(url, CacheItem.ItemState.STREAMING);
                                   } else {
                                       cache.setItemState(url, CacheItem.ItemState.PLAYING);
                                   }
                                   changed = true;
                               } else if (owner.audioService.isPaused()) {
                                   cache.setItemState(url, CacheItem.ItemState.PAUSED);
                                   changed = true;
                               }
                           }
                       }
                   }
               } else {
                   // Without a bound service only the downloaded flags are reconciled; play states
                   // stay as they are.
                   int size = pl.size();
                   for (int i = 0; i < size && !isCancelled(); i++) {
                       AudioItem item = pl.getItem(i);
                       if (item != null) {
                           String url = item.uri;
                           CacheItem cacheItem = null;
                           if (cache.isReady(url)) {
                               cacheItem = cache.getItem(url);
                               if (cacheItem.downloaded) {
                                   boolean cachedFileExists = false;
                                   if (useExternalStorage) {
                                       cachedFileExists = owner.cachedFileExists(cacheItem.fileName);
                                   }
                                   if (!cachedFileExists) {
                                       cache.setItemDownloaded(url, false);
                                   } else {
                                       // A downloaded entry whose file exists, and an entry in any
                                       // other state, skip the change flag through continue.
                                       continue;
                                   }
                               } else if (cacheItem.state == CacheItem.ItemState.DOWNLOADED) {
                                   boolean cachedFileExists = false;
                                   if (useExternalStorage) {
                                       cachedFileExists = owner.cachedFileExists(cacheItem.fileName);
                                   }
                                   if (cachedFileExists) {
                                       cache.setItemDownloaded(url, true);
                                   } else {
                                       cache.setItemState(url, CacheItem.ItemState.NONE);
                                   }
                               } else {
                                   continue;
                               }
                               changed = true;
                           }
                       }
                   }
               }
           } else if (owner.playlist != null) {
               AudioCacheService acs = owner.audioCacheService;
           }
           return changed;
       }

       @Override
       protected final void onCancelled() {
       }

       @Override
       protected final void onPostExecute(Object result) {
           Boolean changed = (Boolean) result;
           // A cancelled task or an unchanged cache leaves the list alone; result is the Boolean
           // from doInBackground.
           if (!isCancelled() && changed && owner.trackList != null) {
               RecyclerView.Adapter adapter = owner.trackList.getAdapter();
               if (adapter != null) {
                   adapter.notifyDataSetChanged();
               }
           }
       }

       /**
        * Set by startCacheSync before execute; doInBackground dereferences it without a null
        * check.
        */
       Audio370712 owner;
   }
}
