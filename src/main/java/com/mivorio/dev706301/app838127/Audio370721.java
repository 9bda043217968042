/*
 * Shows an audio playlist built from bundled resource arrays and keeps a control bar (play and
 * pause, previous and next, shuffle, repeat, seek bar, times, title) in step with a bound playback
 * service and a bound cache service. onCreate either builds the playlist at once from the arrays
 * or, when the list is expandable, asks a playlist manager service to load or expand it, and the
 * result comes back as a local broadcast that is handed to the list adapter and the playback
 * service. onStart binds both services and registers the local receivers, and onStop unbinds and
 * unregisters them, so service-driven UI updates happen only between those two calls. Context-menu
 * entries drive the track info dialogs, setting a track as ringtone, notification or alarm behind
 * permission checks, sharing, and cache downloads.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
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
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Implements the click listener for the control bar buttons and the adapter's selection and
 * context-menu callbacks, so list rows and buttons both route their actions back into this
 * activity.
 */
public class Audio370721 extends MivorioActivity implements View.OnClickListener,
		AudioListAdapter.OnItemSelectedListener, AudioListAdapter.ContextMenuListener {

	private static boolean initialized = true;
	/**
	 * Static, so one helper instance is shared by every instance of this activity;
	 * isParentReachable always asks it with the fixed key "material".
	 */
	private static MivorioActivity.ThemeHelper parentChecker = new MivorioActivity.ThemeHelper();

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// The array is read from resources on every call rather than cached in a field.
		return getResources().getStringArray(R.array
				.activity_000_classes);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audio370721_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	@Override
	protected void setContentView() { setContentView(R.layout.audio_main); }
	@Override
	protected boolean getHandleCustomWindowColor() { return false; }
	@Override
	protected boolean isToolbarEnabled() { return true; }

	/**
	 * Overridden with an empty body, so the superclass handling does not run when the user leaves
	 * the activity.
	 */
	@Override
	protected void onUserLeaveHint() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass call comes first because setContentView and the toolbar setup must exist
		// before any findViewById below.
		super.onCreate(savedInstanceState);

		// Set before onStart, which registers every local receiver through this manager and would
		// fail on a null field.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audio370721_activity_title);

		// The control bar is a ViewStub; setInflatedId(View.NO_ID) makes the inflated layout keep
		// whatever id its own root declares instead of taking a new one.
		final ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			controlStub.setInflatedId(View.NO_ID);
			final View inflated = controlStub.inflate();
			if (inflated == null) {
				controlStub.setVisibility(View.GONE);
			}
		}

		// The button fields may already be set, and updatePlayButtons looks them up lazily too, so
		// either path can be first to fill them.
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

		final ImageButton prev = (ImageButton)findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}

		final ImageButton next = (ImageButton)findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}

		final ImageButton indicatorShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}

		final ImageButton indicatorRepeat = (ImageButton)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}

		// The recycler is assumed to be present in the layout; setHasFixedSize tells it that
		// adapter content changes do not change its own size.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// -1 marks the theme colour as not yet read; it is later passed to ShareHelper for the
		// default share text.
		if (themeColor == -1) {
			themeColor = ViewUtils.getColor(this, R.attr.colorPrimary);
		}

		// expanding becomes true when the restored state shows the info dialog was open or a track
		// info look-up was still pending, which later forces a maximum playlist age of 0 instead
		// of one day.
		boolean expanding = false;
		if (savedInstanceState != null) {
			expanding = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = expanding;
			// Each key read here must match the key written in onSaveInstanceState exactly,
			// including this one's spelling.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				expanding = true;
			}
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Restoring the status text puts it straight back into the title view, so the title
			// survives a recreation before the playback service reconnects and updates it.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent intent = getIntent();
		// The auto-play index is read only on a fresh start; on a recreation the bundle is
		// non-null, autoPlayTrack keeps its default of -1, and a rotation does not restart a
		// track.
		if (intent != null && savedInstanceState == null) {
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}
		startPlaybackPending = false;

		// When the manager is idle, the playlist is either loaded from its saved file (expandable)
		// or built right here from the arrays; when the manager is busy, its result arrives later
		// through PlaylistManagerReceiver.
		if (!Audio370721_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio370721_track_types,
					R.array.Audio370721_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes a maximum age of 0 when the info dialog was showing or a look-up was
				// pending, otherwise ONE_DAY_MILLISECS, which is 24 * 60 * 60 * 1000 = 86,400,000
				// ms.
				loadPlaylist(showingTrackInfo || expanding ? 0 : ONE_DAY_MILLISECS);
			} else {
				// The non-expandable path builds the list synchronously from four parallel
				// resource arrays, using the same playlist id string that expandPlaylist uses.
				final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
				expander.id = "Audio370721/playlist_44";
				final Playlist.PlaylistExpander resources = expander.addTracks(this,
						R.array.Audio370721_track_files, R.array.Audio370721_track_titles,
						R.array.Audio370721_track_descriptions, R.array.Audio370721_track_types);
				// addTracks returns the expander that carries the settings, so update mode,
				// shuffle, repeat and class name are applied to that returned object before build.
				resources.updateMode = Playlist.UpdateMode.AUTOMATIC;
				// playlist is still null at this point, so getShuffleMode and getRepeatMode fall
				// back to the saved preferences.
				resources.shuffleMode = getShuffleMode();
				resources.repeatMode = getRepeatMode();
				resources.className = getClass().getName();
				playlist = resources.build();
				// The list view is set up immediately because the playlist already exists; on the
				// expandable path setupPlaylistView runs from the receiver instead.
				setupPlaylistView();
			}
		} else {
			// On a fresh start while the manager is busy, the expandable flag is still worked out
			// so the refresh menu item is kept; on a recreation it was restored from the bundle
			// above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio370721_track_types,
						R.array.Audio370721_track_files);
				needRefreshAction = playlistExpandable;
			}

			// If the manager is already expanding, for example after a recreation in the middle of
			// an expansion, the refresh progress indicator is shown again.
			if (Audio370721_PlaylistManager.isExpanding(this)) {
				startRefreshing();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);

		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 means the colours are taken from the toolbar theme; onToolbarSwatchReady may apply
		// them again later with a parent colour.
		applyToolbarColors(-1);
	}

	// A color of -1 means the colors are taken from the toolbar theme.
	private void applyToolbarColors(int primaryColor) {
		// With -1 and no toolbar theme attribute (resource id 0), primaryColor keeps its previous
		// value, which is the field's initial value on the first call.
		if (primaryColor == -1) {
			final int toolbarTheme = ViewUtils.getThemeResId(this, R.attr.toolbar_theme);
			if (toolbarTheme != 0) {
				this.primaryColor = ViewUtils.getTintColor(ViewUtils.getThemedContext(this, toolbarTheme));
			}
		} else {
			this.primaryColor = primaryColor;
		}

		// The secondary colour starts equal to the primary and is replaced by the theme's inactive
		// tint only when a toolbar theme exists.
		this.secondaryColor = this.primaryColor;
		final int toolbarTheme = ViewUtils.getThemeResId(this, R.attr.toolbar_theme);
		if (toolbarTheme != 0) {
			this.secondaryColor = ViewUtils.getInactiveTintColor(ViewUtils.getThemedContext(this, toolbarTheme),
					this.primaryColor);
		}

		// Play, pause, previous, next, title and both time labels use the primary colour; the
		// shuffle and repeat indicators get the secondary colour here.
		final ImageView play = (ImageView)findViewById(R.id.play);
		if (play != null) {
			play.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView pause = (ImageView)findViewById(R.id.pause);
		if (pause != null) {
			pause.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}

		final TextView trackTitle = (TextView)
				findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(this.primaryColor);
		}

		final TextView timeCurrent = (TextView)
				findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(this.primaryColor);
		}

		final ImageView prev = (ImageView)findViewById(R.id.prev);
		if (prev != null) {
			prev.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView next = (ImageView)findViewById(R.id.next);
		if (next != null) {
			next.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
		}

		// updateShuffleIcon and updateRepeatIcon later tint these indicators with the primary
		// colour for an active mode and the secondary colour for an off mode.
		final ImageView shuffle = (ImageView)
				findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			shuffle.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView repeat = (ImageView)
				findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			repeat.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		final TextView timeTotal = (TextView)
				findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(this.primaryColor);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int swatchColor, int parentColor) {
		// A swatch of -1 means no swatch is available, so the control bar background is left
		// unchanged and only the tint colours are recomputed.
		if (swatchColor != -1) {
			this.swatchColor = swatchColor;

			final LinearLayout musicControls = (LinearLayout)
					findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(this.swatchColor);
			}
		}

		// parentColor is passed through unchanged, so a -1 here again falls back to the toolbar
		// theme colours.
		applyToolbarColors(parentColor);
	}

	private static String getEventName() {
		// Builds the event name "audio_event" from the lower-cased type label.
		return "Audio".toLowerCase() + "_" + "event";
	}

	@Override
	public void onStart() {
		super.onStart();

		// The playback type preference is read again on each start.
		playerType = PodcastPreferences.getPlaybackType(this);

		// serviceBinding covers the gap between bindService and onServiceConnected, so a second
		// onStart in that gap does not bind twice; onStop unbinds when either flag is set.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev706301.app838127.audio.action.START", null, this,
					AudioService.class);
			// Player type 0 is sent as an extra with the START action; the play button and the
			// download-and-play intent send the same value.
			intent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBound) {
			// cacheBound stores bindService's result, so a failed bind leaves it false and the
			// next onStart tries again.
			cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null, and onStop
		// unregisters it and sets the field back to null, so every start-stop cycle registers each
		// receiver once.
		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev706301.app838127.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio370721.AudioCacheServiceReceiver();
			broadcastManager.registerReceiver(cacheReceiver, intentFilter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev706301.app838127.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio370721.AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev706301.app838127.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev706301.app838127.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio370721.SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Called before the services connect, so it usually shows the idle "no track" state until
		// onServiceConnected calls it again.
		updatePlayerUi();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart: an EXPANDED status triggers a new
		// expansion, SAVED reloads the file with a one-day maximum age, and any other status does
		// nothing.
		if (playlistExpandable) {
			AdLoader.reset();

			final PlaylistStatus status =
					Audio370721_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY_MILLISECS);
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

		// The first fully visible row is saved on every pause, so restoreListPosition can scroll
		// back to it when setupPlaylistView runs again.
		saveListPosition();
		// Cleared here and set in onRetainCustomNonConfigurationInstance.
		configRetained = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		final LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		// Loads the content ad into the same container that onCreate used.
		AdLoader.load(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onStop() {
		super.onStop();

		// An expandable playlist is saved on every stop unless the manager is already saving it.
		if (playlistExpandable && !Audio370721_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		// The running cache check is cancelled before the cache service is unbound, since that
		// task reads the service through the activity.
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheService = null;
		}
		if (cacheReceiver != null) {
			broadcastManager.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Unbinds even when binding has not finished yet, which covers a stop that comes between
		// bindService and onServiceConnected.
		if (serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			broadcastManager.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Nulling these makes the next setTrackTitle and updatePlayerUi look the views up again.
		titleView = null;
		seekBar = null;
		stopRefreshing();
		blinkHelper.stop();
	}

	@Override
	public void onDestroy() {
		// Cancels any running track info look-up and drops the pending item and the service
		// reference before the superclass call.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance () {
		// Marks that a configuration change is under way; onPause clears the mark again.
		configRetained = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The pending item is stored only while a look-up is running; onCreate treats its presence
		// as a reason to load the playlist with a maximum age of 0.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog view only while the info dialog is
		// showing; otherwise the last known value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackArtist);
		savedInstanceState.putString("TrackInfoYear", trackYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// All restoring is done in onCreate, so this only calls the superclass.
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Asks the playlist manager to expand the playlist from the resource arrays and to save it
	 * afterwards; the result comes back as a PLAYLIST_EXPANDED broadcast to
	 * PlaylistManagerReceiver.
	 */
	private void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio370721_PlaylistManager.class);

		// Playlist settings applied to the expanded playlist.
		final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
		expander.id = "Audio370721/playlist_44";
		expander.updateMode = Playlist.UpdateMode.AUTOMATIC;
		expander.shuffleMode = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.className = getClass().getName();
		// The settings playlist is passed through the manager's shared static slot rather than the
		// intent; PlaylistManagerReceiver reads the same slot back after expansion.
		Audio370721_PlaylistManager.setSharedPlaylist(expander.build());

		// Only resource ids travel in the extras, so the manager reads the four parallel arrays
		// itself.
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio370721_track_files);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio370721_track_titles);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio370721_track_descriptions);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio370721_track_types);

		// Uses the same file name as loadPlaylist and savePlaylist, so all three work on one saved
		// playlist.
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", "Audio370721_playlist.json");
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

		startService(intent);
		// Shows the refresh progress, or defers it until the options menu exists.
		startRefreshing();
	}

	/**
	 * Without a recycler view nothing can be shown, so the playlist stays unbound until the next
	 * call.
	 */
	private void setupPlaylistView() {
		if (recyclerView == null) {
			return;
		}

		// The adapter is created once, and later playlists are swapped into the same adapter, so
		// the list keeps its layout manager and scroll state.
		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(new AudioListAdapter(this, this,
					this, playlist, R.layout.audio_list_row_audio370721));
		} else {
			final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		restoreListPosition();

		// Auto-play happens here only when both the playlist and the service are ready; if the
		// service connects later, onServiceConnected does the same work.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				final boolean isPlaylistCurrent = playlist.isSameList(audioService.getPlaylist());

				// A track is started only when the service is stopped, or paused on a different
				// list. Example: autoPlayTrack 3 while the service is paused on this same list
				// plays nothing, and the index is still reset to -1.
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistCurrent)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
				startPlaybackPending = false;
			} else if (startPlaybackPending) {
				final boolean isPlaylistCurrent = playlist.isSameList(audioService.getPlaylist());

				if (audioService.isStopped() ||
						(audioService.isPaused() && !isPlaylistCurrent)) {
					playTrack(0);
				}
				startPlaybackPending = false;
			}
		}
	}

	@Override
	public final void onItemSelected(int groupPosition) {
		// Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
		if (groupPosition < 0) {
			return;
		}

		playTrack(groupPosition);
		getEventName();
		getActivityTitleForAnalytics();
	}

	private void playTrack(int groupPosition) {
		// The playlist's current index is changed before the item is checked, so it moves even
		// when the adapter has no item at that position.
		if (playlist != null) {
			playlist.setCurrentIndex(groupPosition);
		}

		AudioItem item = null;
		final AudioListAdapter adapter = (AudioListAdapter) recyclerView.getAdapter();
		if (adapter != null) {
			item = (AudioItem) adapter.getItem(groupPosition);
		}

		if (item == null) {
			return;
		}

		// Without a connected service the index is set but nothing is played.
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			// Hands the service this playlist, starts from position 0 and clears the resume flag
			// before the play intent carries the track index.
			audioService.startPosition = 0;
			audioService.setResumePending(false);

			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			serviceIntent.putExtra("com.mivorio.dev706301.app838127.extra.TRACK_INDEX", groupPosition);
			startService(serviceIntent);

			// Nulling titleView makes the next title update look the view up again.
			titleView = null;
			// If the service is not bound, it is bound with the same play intent and
			// onServiceConnected refreshes the UI; otherwise the UI is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updatePlayerUi();
			}
		}
	}

	private SharedPreferences getAudioPrefs() {
		// One private preferences file holds the REPEAT_MODE and PLAYLIST_MODE keys, separate from
		// the activity preferences used for the list position.
		return getSharedPreferences("com.mivorio.dev706301.app838127.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Pushes the mode to the service, the playlist, the icon and the preferences in that order;
	 * commit writes synchronously, and the toast appears only when message is non-empty, so menu
	 * choices, which pass null, show none.
	 */
	private void setRepeatMode(Playlist.RepeatMode _mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(_mode);
		}

		if (playlist != null) {
			playlist.repeatMode = _mode;
		}
		updateRepeatIcon(_mode);

		final SharedPreferences sharedPreferences = getAudioPrefs();
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", _mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void setShuffleMode(Playlist.ShuffleMode _mode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = _mode;
			// Turning shuffle on reorders the local playlist immediately.
			if (_mode == Playlist.ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.shuffleMode = _mode;
			// The service's list is shuffled only if its order differs from the local playlist.
			// Example: when the service holds the same playlist object, it was just shuffled
			// above, hasSameOrder is true, and it is not shuffled a second time.
			if (_mode == Playlist.ShuffleMode.SHUFFLE &&
					(playlist == null || !serviceList.hasSameOrder(playlist))) {
				serviceList.shuffle();
			}
		}
		updateShuffleIcon(_mode);

		final SharedPreferences sharedPreferences = getAudioPrefs();
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", _mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The saved preference wins; the playlist, the service and OFF are used only when
	 * loadSavedRepeatMode returns null, which happens only when no preferences object is
	 * available.
	 */
	private Playlist.RepeatMode getRepeatMode() {
		Playlist.RepeatMode mode = loadSavedRepeatMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.repeatMode;
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = Playlist.RepeatMode.OFF;
			}
		}
		return mode;
	}

	private Playlist.ShuffleMode getShuffleMode() {
		// Same order as getRepeatMode: saved preference first, then playlist, then service, then
		// SEQUENTIAL.
		Playlist.ShuffleMode mode = loadSavedShuffleMode();
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.shuffleMode;
			} else if (audioService != null) {
				mode = audioService.getShuffleMode();
			} else {
				mode = Playlist.ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	private Playlist.RepeatMode loadSavedRepeatMode() {
		final SharedPreferences sharedPreferences = getAudioPrefs();
		if (sharedPreferences != null) {
			// A missing key gives OFF; a stored name that is not a RepeatMode constant makes
			// valueOf throw IllegalArgumentException.
			return Playlist.RepeatMode.valueOf(
					sharedPreferences.getString("REPEAT_MODE",
							Playlist.RepeatMode.OFF.name()));
		}
		return null;
	}

	private Playlist.ShuffleMode loadSavedShuffleMode() {
		final SharedPreferences sharedPreferences = getAudioPrefs();
		if (sharedPreferences != null) {
			// A missing key gives SEQUENTIAL; a stored name that is not a ShuffleMode constant
			// makes valueOf throw IllegalArgumentException.
			return Playlist.ShuffleMode.valueOf(
					sharedPreferences.getString("PLAYLIST_MODE",
							Playlist.ShuffleMode.SEQUENTIAL.name()));
		}
		return null;
	}

	private void restoreListPosition() {
		// getPreferences is this activity's own preferences file, not the audio preferences file.
		final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null) {
			int groupIndex = sharedPreferences.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(groupIndex);
			}
		}
	}

	private void saveListPosition() {
		if (layoutManager != null) {
			int itemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// When no row is fully visible the result is RecyclerView.NO_POSITION (-1), which is
			// stored as 0 so the restore scrolls to the top.
			if (itemIndex == RecyclerView.NO_POSITION) {
				itemIndex = 0;
			}

			final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				final SharedPreferences.Editor editor = sharedPreferences.edit();
				if (editor != null) {
					editor.putInt("listIndex", itemIndex);
					// The player state and current index are written only when a playlist exists.
					if (playlist != null) {
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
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

		// The share item is forced into the toolbar as an action with its icon, or removed from
		// the menu.
		if (shareActionEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// refreshItem is kept only when a refresh action is wanted, and startRefreshing uses it; a
		// refresh asked for before the menu existed (progressWhenReady) starts here.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				startRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is shown, so the checked shuffle and repeat entries always
		// reflect the current modes.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu shufflePlaylistMenu = item.getSubMenu();
			if (shufflePlaylistMenu != null) {
				Playlist.ShuffleMode mode = getShuffleMode();
				item = shufflePlaylistMenu.findItem((mode == Playlist.ShuffleMode.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu repeatMenu = item.getSubMenu();
			if (repeatMenu != null) {
				// Example: ONE_TRACK checks repeat_mode_single, ALL_TRACKS checks repeat_mode_all,
				// and OFF or any other mode checks repeat_mode_off.
				Playlist.RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (mode) {
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;

					default:
						break;
				}
				final MenuItem repeatItem = repeatMenu.findItem(id);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When handled stays false the superclass also receives the item; both shuffle entries
		// and, with no playlist, the repeat entries go that way.
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.goto_current_track:
				handled = true;
				// Scrolls the current row to the top with offset 0 only while the service plays
				// this list and a current index is set; otherwise a toast is shown.
				if (isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
					layoutManager.scrollToPositionWithOffset(playlist.getCurrentIndex(), 0);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				break;

			case R.id.shuffle_mode_on:
				handled = false;
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				handled = false;
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_all:
				handled = false;
				if (playlist != null) {
					handled = true;
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
				}
				break;

			case R.id.repeat_mode_single:
				handled = false;
				if (playlist != null) {
					handled = true;
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
				}
				break;

			case R.id.repeat_mode_off:
				handled = false;
				if (playlist != null) {
					handled = true;
					setRepeatMode(Playlist.RepeatMode.OFF, null);
				}
				break;

			case R.id.refresh:
				handled = true;
				// The list position is saved before expanding so setupPlaylistView restores it
				// when the expanded list arrives.
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				break;

			case R.id.stop:
				handled = true;
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;

			case R.id.share:
				handled = true;

				// The share text prefers the service's now-playing text, skipping the "no track"
				// string, and appends the current item's shareable URI after a space.
				String message = "";
				if (audioService != null && audioService.hasTrack()) {
					final String t = audioService.getNowPlayingText();
					if (t != null && t.length() > 0 && !t.equals(getString(R.string.no_track))) {
						message = getString(R.string.listening_to, t);
					}
					final AudioItem item2 = audioService.getCurrentItem();
					if (item2 != null && item2.hasShareableUri()) {
						if (message.length() > 0) {
							message += " ";
						}
						message += item2.uri;
					}
				} else if (playlist != null && playlist.getCurrentIndex() != -1) {
					message = buildNowPlayingText(playlist.getCurrentItem());
				}
				if (message.length() == 0) {
					message = getString(R.string.listening_to, ShareHelper.getDefaultText(this, themeColor));
				}

				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, message);
				startActivity(shareIntent);
				break;

			default:
				break;
		}

		return handled ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Returns false whenever the service or the playlist is missing; many UI paths use it as the
	 * gate for acting on the service.
	 */
	private boolean isPlayingThisPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			result = playlist.isSameList(audioService.getPlaylist());
		}
		return result;
	}

	@Override
	public final void buildContextMenu(ContextMenu contextMenu, int groupPosition) {
		// Rows outside the playlist's valid range get no menu.
		if (playlist == null || !playlist.isValidIndex(groupPosition)) {
			return;
		}

		final AudioItem item = playlist.getItem(groupPosition);
		if (item != null) {
			contextMenu.setHeaderTitle(item.title);

			// Every entry uses the row position as its item id and the action as its group id;
			// onContextItemSelected decodes both.
			contextMenu.add(MENU_GROUP_TRACK_INFO, groupPosition,
					0, R.string.audio_context_menu_track_info);
		} else {
			contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// The ringtone entry appears only on devices that report telephony.
		if (ringtoneEnabled && hasTelephony()) {
			contextMenu.add(MENU_GROUP_RINGTONE, groupPosition,
					0, R.string.audio_context_menu_ringtone);
		}

		if (notificationEnabled) {
			contextMenu.add(MENU_GROUP_NOTIFICATION, groupPosition,
					0, R.string.audio_context_menu_notification_sound);
		}

		if (alarmEnabled) {
			contextMenu.add(MENU_GROUP_ALARM, groupPosition,
					0, R.string.audio_context_menu_alarm_sound);
		}

		if (shareEnabled) {
			contextMenu.add(MENU_GROUP_SHARE, groupPosition,
					0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the row position; an id of -1 goes to the superclass.
		final int pos = item.getItemId();
		if (pos == -1) {
			return super.onContextItemSelected(item);
		}

		switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					// When settings may already be written, the storage permission step comes
					// next; otherwise the user is first sent to the write settings screen, and
					// onActivityResult continues the request.
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(PERMISSION_REQUEST_RINGTONE, pos);
					} else {
						requestWriteSettingsAndSet(PERMISSION_REQUEST_RINGTONE, pos);
					}
				}
				break;

			case MENU_GROUP_NOTIFICATION:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(PERMISSION_REQUEST_NOTIFICATION, pos);
					} else {
						requestWriteSettingsAndSet(PERMISSION_REQUEST_NOTIFICATION, pos);
					}
				}
				break;

			case MENU_GROUP_ALARM:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						requestStoragePermissionAndSet(PERMISSION_REQUEST_ALARM, pos);
					} else {
						requestWriteSettingsAndSet(PERMISSION_REQUEST_ALARM, pos);
					}
				}
				break;

			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					// Shares the chosen row's description, falling back to the default text when
					// buildNowPlayingText returns an empty string.
					if (playlist != null) {
						final AudioItem selectedItem =
								playlist.getItem(pos);
						if (selectedItem != null) {
							String message = buildNowPlayingText(selectedItem);

							if (message.length() == 0) {
								message = getString(R.string.listening_to, ShareHelper.getDefaultText(this, themeColor));
							}

							final Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							startActivity(shareIntent);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;

			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(pos);
					if (selectedItem != null) {
						// The item is stored and the loading dialog shown; onPrepareDialog for
						// that dialog starts the actual look-up.
						trackInfoItem = selectedItem;
						showDialog(DIALOG_TRACK_INFO_LOADING);
					}
				}
				break;

			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(pos);
					// Download-and-play applies only to downloadable items that are not live
					// streams.
					if (selectedItem != null && selectedItem.isDownloadable() &&
							!selectedItem.trackType.isLiveStream()) {
						// Each pending intent gets its own request code from RequestCodes.next(),
						// so one download's intent does not replace another's.
						final int downloadIntentId = RequestCodes.next();
						final Playlist audioList = playlist;
						final String description = selectedItem.title;

						// Create the PendingIntent that will cause the
						// connected AudioService to start playback when the
						// file is available.
						final Intent autoPlayIntent =
								new Intent("com.mivorio.dev706301.app838127.audio.action.PLAY",
										null, this, AudioService.class);
						autoPlayIntent.putExtra(
								"com.mivorio.dev706301.app838127.extra.TRACK_INDEX", pos);
						autoPlayIntent.putExtra(
								"com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
						if (audioList != null) {
							autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYLIST_ID",
									audioList.id);
						}

						autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYLIST_MANAGER_PREFIX",
								Audio370721_PlaylistManager.getActionPrefix());

						if (description != null && !description.isEmpty()) {
							autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.TITLE", description);
						}

						// A second pending intent that reloads the saved playlist file is nested
						// inside the play intent.
						final Intent loadIntent =
								Audio370721_PlaylistManager.loadIntent(this,
										"Audio370721_playlist.json");
						autoPlayIntent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYLIST_LOAD_INTENT",
								PendingIntent.getService(this,
										RequestCodes.next(), loadIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

						final PendingIntent pendingIntent =
								PendingIntent.getService(this, downloadIntentId,
										autoPlayIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
						if (pendingIntent != null) {
							// Send the request to the cache service.
							if (cacheService != null) {
								cacheService.startDownload(selectedItem.uri, false, true, pendingIntent);
							} else {
								Intent downloadTrackIntent = new Intent("com.mivorio.dev706301.app838127.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadTrackIntent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", selectedItem.uri);
								downloadTrackIntent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", true);
								downloadTrackIntent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY_INTENT", pendingIntent);
								startService(downloadTrackIntent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						} else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;

			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(pos);
					if (selectedItem != null && selectedItem.isDownloadable() &&
							!selectedItem.trackType.isLiveStream()) {
						// Queues a plain download with AUTOPLAY false and no pending intent.
						if (cacheService != null) {
							cacheService.queueDownload(selectedItem.uri);
						} else {
							Intent downloadTrackIntent = new Intent("com.mivorio.dev706301.app838127.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							downloadTrackIntent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", selectedItem.uri);
							downloadTrackIntent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", false);
							startService(downloadTrackIntent);
						}
					}
				}
				break;

			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; there is no intent fallback here.
				if (playlist != null && cacheService != null) {
					final AudioItem selectedItem = playlist.getItem(pos);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.uri);
					}
				}
				break;

			case MENU_GROUP_PLAY:
				playTrack(pos);
				getEventName();
				getActivityTitleForAnalytics();
				break;

			case MENU_GROUP_PLAY_CACHED:
				playTrack(pos);
				getEventName();
				getActivityTitleForAnalytics();
				break;

			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null &&
						playlist.isSameList(audioService.getPlaylist())) {
					// Acts only when the service plays this list and the row is the current track;
					// STOP sends the pause action while STOP_ALL sends the stop action.
					if (playlist.isCurrentIndex(pos)) {
						audioService.startPosition = 0;
						audioService.setResumePending(false);
						startService(new Intent(
								audioService.getPauseAction(),
								null, this,
								audioService.getClass()));
					}
				}
				break;

			case MENU_GROUP_STOP_ALL:
				if (audioService != null && playlist != null &&
						playlist.isSameList(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(pos)) {
						audioService.startPosition = 0;
						audioService.setResumePending(false);
						startService(new Intent(
								audioService.getStopAction(),
								null, this,
								audioService.getClass()));
					}
				}
				break;

			case MENU_GROUP_RESET_PROGRESS:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					// For the current track the player seeks to 0 and the cached progress is
					// cleared; for any other row only the cached progress is cleared, and only
					// when the cache service is bound.
					if (playlist.isSameList(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(pos)) {
						audioService.startPosition = 0;
						audioService.setResumePending(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemProgress(playlist.getUri(pos), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setItemProgress(playlist.getUri(pos), 0);
						changed = true;
					}
					// Redraws all rows so the cleared progress shows.
					if (changed) {
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case MENU_GROUP_DELETE_CACHE:
				if (playlist != null) {
					final AudioItem selectedItem = playlist.getItem(pos);
					if (selectedItem != null) {
						if (cacheService != null) {
							// Deletes through the bound service, or starts the cache service with
							// a DELETE intent when it is not bound.
							cacheService.deleteCache(selectedItem.uri);
						} else {
							Intent deleteCacheIntent = new Intent("com.mivorio.dev706301.app838127.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteCacheIntent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", selectedItem.uri);
							startService(deleteCacheIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		// Every known group reports the item as handled even when its guard skipped the action.
		return true;
	}

	private void requestStoragePermissionAndSet(int audioSet, int position) {
		// Set the permission request information in case we have to ask the user
		// whether or not we can use external storage.
		pendingRequestType = audioSet;
		pendingTrackIndex = position;

		if (ContextCompat.checkSelfPermission(this, Manifest
				.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				final DialogInterface.OnClickListener listener =
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// The pending type doubles as the request code, so
								// onRequestPermissionsResult maps codes 1, 2 and 3 back to
								// ringtone, notification and alarm.
								ActivityCompat.requestPermissions(Audio370721.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestType);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				};
				showPermissionDialog(getString(R.string.file_save_permission_request), listener,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingRequestType = -1;
								pendingTrackIndex = -1;
							}
						});
			} else {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						audioSet);
			}
		} else {
			// We already have the permission, so don't wait for a response.
			switch (audioSet) {
				case PERMISSION_REQUEST_RINGTONE:
					setAudioAs(position, RingtoneManager.TYPE_RINGTONE);
					break;

				case PERMISSION_REQUEST_NOTIFICATION:
					setAudioAs(position, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case PERMISSION_REQUEST_ALARM:
					setAudioAs(position, RingtoneManager.TYPE_ALARM);
					break;

				default:
					break;
			}

			pendingRequestType = -1;
			pendingTrackIndex = -1;
		}
	}

	private void showPermissionDialog(String message,
			DialogInterface.OnClickListener listener,
			DialogInterface.OnCancelListener cancelListener) {
		// The same click listener serves both buttons and tells them apart by the button constant
		// it receives.
		final android.support.v7.app.AlertDialog dialog =
				new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.setOnCancelListener(cancelListener)
				.create();
		dialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_RINGTONE) {
			// An empty grant array, which the platform sends when a request is interrupted, counts
			// as a refusal.
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
			}
		} else if (requestCode == PERMISSION_REQUEST_NOTIFICATION) {
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
			}
		} else if (requestCode == PERMISSION_REQUEST_ALARM) {
			if (grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		// The pending request is cleared after every result, including codes passed to the
		// superclass.
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

	private void requestWriteSettingsAndSet(int audioSet, int position) {
		// Remember the request so it can be continued once the user
		// returns from the write settings screen.
		pendingRequestType = audioSet;
		pendingTrackIndex = position;

		final DialogInterface.OnClickListener listener =
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Launch an Intent to allow the user to manage write
						// settings.
						intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						// The URI names this app's package so the settings screen opens for this
						// app.
						intent.setData(Uri.parse("package:com.mivorio.dev706301.app838127"));
						// Request code 50 brings the user's return to onActivityResult, which
						// checks the permission again.
						startActivityForResult(intent, PERMISSION_REQUEST_WRITE_SETTINGS);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestType = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		};
		showPermissionDialog(getString(R.string.write_settings_permission_request), listener,
				new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	private boolean canWriteSettings() {
		boolean result = true;
		// Below API 23 writing settings needs no special access, so the result stays true.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// Android 5.1 (API level 22) and earlier don't require extra
			// permission checks for writing settings.
		} else {
			// Android 6.0 (API level 23) and later need to request special
			// access to write settings.
			result = Settings.System.canWrite(this);
		}
		return result;
	}

	/** Empties the track info fields before they are filled for another track. */
	void clearTrackInfo() {
		trackTitle = null;
		trackArtist = null;
		trackAlbum = null;
		trackYear = null;
		trackShoutcast = null;
		trackDescription = null;
	}

	/** The info view shows newly filled fields from its top. */
	void refreshTrackInfoView() {
		trackInfoScrollY = 0;
	}

	/** Ends the finished look-up: no task and no item wait any more. */
	void resetTrackInfoState() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	private boolean isNewHtml(final String html) {
		// Example: with lastBadHtml null any non-null URI counts as new; a null URI never does.
		if (html != null && !html.equals(lastBadHtml)) {
			return true;
		}
		return false;
	}

	void onTrackInfoLoaded(final AudioItem item,
			final LoadResult result) {
		// The look-up state is cleared at once, before the UI work runs.
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			// The work is posted to the handler created with the activity, so it runs on that
			// thread whichever thread called this method.
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_TRACK_INFO_LOADING);
					fillTrackInfo(item, result);
					trackInfoScrollY = 0;

					// showingTrackInfo must be true before showDialog, because onPrepareDialog
					// fills the info views only when it is set.
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					isNewHtml(item.uri);
				}
			});
		}
	}

	private void fillTrackInfo(final AudioItem item, final LoadResult result) {
		// The result is compared by identity with the shared empty marker; null or that marker
		// gives the plain title and an empty listener section.
		if (result != null && result != LoadResult.empty()) {
			final String eol = System.getProperty("line.separator");
			// Example: item title "Station" and song title "Song" give "Station", two line
			// separators, then "Song".
			if (result.getSongTitle().length() > 0) {
				trackTitle = item.title + eol + eol + result.getSongTitle();
			} else {
				trackTitle = item.title;
			}

			// A non-zero status selects the online string, and each listener statistic is placed
			// on its own line.
			trackShoutcast = getString(result.status != 0 ?
					R.string.metadata_status_online : R.string.metadata_status_offline) +
					eol +
					getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) +
					eol +
					getString(R.string.metadata_peak_listeners, result.peakListeners) +
					eol +
					getString(R.string.metadata_max_listeners, result.maxListeners) +
					eol +
					getString(R.string.metadata_bitrate, result.bitrate);
		} else {
			trackTitle = item.title;
			trackShoutcast = "";
		}

		// Artist, album and year are always emptied, so onPrepareDialog hides those sections for
		// every result.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.description;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_TRACK_INFO:
				LayoutInflater factory = LayoutInflater.from(Audio370721.this);
				// The info view is inflated once per created dialog and kept in trackInfoView for
				// onPrepareDialog and onSaveInstanceState.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				return (new android.support.v7.app.AlertDialog.Builder(Audio370721.this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK and cancel both clear showingTrackInfo, so a recreation does
								// not reopen the dialog.
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								showingTrackInfo = false;
							}
						})
						.create()
				);

			case DIALOG_TRACK_INFO_LOADING:
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the loading dialog stops a running look-up and drops its item
						// and dialog.
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							trackInfoItem = null;
							removeDialog(DIALOG_TRACK_INFO_LOADING);
						}
					}
				});
				return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Scroll offset of the info dialog, restored after its text is laid out and saved across
	 * recreation.
	 */
	int trackInfoScrollY;
	/**
	 * Text for each info dialog section; a null or empty value hides that section in
	 * onPrepareDialog.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * The item whose info is being fetched; non-null means a look-up is pending, and it is saved
	 * across recreation.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared by isNewHtml; volatile so a write from one thread is seen by reads on another.
	 */
	volatile String lastBadHtml;
	private View trackInfoView;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case DIALOG_TRACK_INFO:
				// Runs each time the info dialog is shown and fills it only while showingTrackInfo
				// is set.
				if (showingTrackInfo && trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						// The title row is always visible; an empty title shows the "no title"
						// string instead.
						if (trackTitle != null && trackTitle.length() > 0) {
							tv.setText(trackTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}

					View view = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Heading, divider and text are shown or hidden together, depending on whether
					// the text is non-empty; album, year, listener and description sections follow
					// the same rule.
					if (trackArtist != null && trackArtist.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackAlbum != null && trackAlbum.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackYear != null && trackYear.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackShoutcast != null && trackShoutcast.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					view = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackDescription != null && trackDescription.length() > 0) {
						if (view != null) {
							view.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackDescription);
							tv.setVisibility(View.VISIBLE);
							// The saved scroll offset is applied only in this branch, posted so it
							// runs after the new text has been laid out.
							final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								sv.post(new Runnable() {
									@Override
									public void run() {
										sv.scrollTo(0, trackInfoScrollY);
									}
								});
							}
							return;
						}
					} else {
						if (view != null) {
							view.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
				return;

			case DIALOG_TRACK_INFO_LOADING:
				// Runs each time the loading dialog is shown and starts the matching background
				// look-up for the stored item.
				final AudioItem item = trackInfoItem;
				if (item != null) {
					// Live streams go through the stream info task only when the address differs
					// from lastBadHtml; otherwise the item's own info is shown at once.
					if (item.trackType.isLiveStream()) {
						// A live stream is queried by the stream info task only when its URI
						// differs from lastBadHtml; otherwise the item's own info is posted at
						// once.
						if (isNewHtml(item.uri)) {
							trackInfoItem = item;
							StreamInfoTask t = new StreamInfoTask(new Audio370721_StreamStatusListener(this, item), new Audio370721_TrackInfoFailure(this));
							trackInfoTask = t;
							t.execute(item.uri);
						} else {
							handler.post(new Audio370721_PlainTrackInfo(this, item));
						}
					} else {
						trackInfoItem = item;
						final TrackInfoListener listener = new Audio370721_TrackTagsListener(this, item);
						if (item.isAsset()) {
							AssetTrackInfoTask t = new AssetTrackInfoTask(listener, new Audio370721_TrackInfoFailure(this));
							trackInfoTask = t;
							try {
								String url = item.uri;
								// Example: folder "audio" and URI "a.mp3" open the asset
								// "audio/a.mp3"; a null or empty folder leaves the URI unchanged.
								final String folder = playlist != null ? playlist.folder : null;
								if (folder != null && !"".equals(folder)) {
									url = folder + "/" + url;
								}
								AssetFileDescriptor afd = getAssets().openFd(url);
								// AssetTrackInfoTask closes the descriptor when its background
								// work ends.
								t.execute(afd);
							} catch (IOException e) {
								e.printStackTrace();
								// A failed open clears the look-up state, and the dialog removal
								// is posted, so it runs after this prepare call returns.
								trackInfoTask = null;
								trackInfoItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(DIALOG_TRACK_INFO_LOADING);
										}
									});
								}
							}
						} else {
							// Items that are neither live streams nor assets are read from their
							// URI.
							UrlInfoTask t = new UrlInfoTask(listener, new Audio370721_TrackInfoFailure(this));
							trackInfoTask = t;
							t.execute(item.uri);
						}
					}
				} else {
					// Without a stored item there is nothing to fetch, so the loading dialog is
					// removed.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								removeDialog(DIALOG_TRACK_INFO_LOADING);
							}
						});
					}
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from the write settings screen the permission is checked again; if granted and
		// a request is pending, it continues with the storage permission step.
		if (requestCode == PERMISSION_REQUEST_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingRequestType != -1 && pendingTrackIndex != -1) {
					requestStoragePermissionAndSet(pendingRequestType, pendingTrackIndex);
				}
			} else {
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		}
		// Every result is also passed to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request codes 1 to 3 also serve as pendingRequestType values, where -1 means no request; 50
	 * identifies the write settings screen.
	 */
	private final int PERMISSION_REQUEST_RINGTONE = 1;
	private final int PERMISSION_REQUEST_NOTIFICATION = 2;
	private final int PERMISSION_REQUEST_ALARM = 3;
	private final int PERMISSION_REQUEST_WRITE_SETTINGS = 50;

	private boolean hasTelephony() {
		// Check to see if this device has telephony capabilities.
		final TelephonyManager telephonyManager =
				(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Without a telephony manager the device is treated as able to use a ringtone, so the menu
		// entry stays visible.
		if (telephonyManager == null) {
			// Can't tell what it might be, so assume it may have
			// telephony capabilities rather than setting the item
			// to be hidden.
			return true;
		}
		// PHONE_TYPE_NONE is the only value treated as no telephony.
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private void setAudioAs(int position, int peerAudioSet) {
		// Checks in order: external storage mounted, playlist present, valid index, not a live
		// stream, and telephony for ringtones; each failure shows its own toast.
		if (isExternalStorageMounted()) {
			if (playlist != null) {
				final AudioItem selectedItem = playlist.isValidIndex(position) ?
						playlist.getItem(position) : null;
				if (selectedItem != null) {
					if (selectedItem.trackType.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(peerAudioSet)), Toast.LENGTH_LONG).show();
						return;
					}

					if (!hasTelephony() && peerAudioSet == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						return;
					}

					// SetRingtoneService receives the item, the playlist folder and the
					// RingtoneManager type; its outcome arrives as a broadcast to
					// SetRingtoneReceiver.
					final Intent service = new Intent(this, SetRingtoneService.class);
					service.putExtra("com.mivorio.dev706301.app838127.SetRingtoneService.AUDIO_ITEM", selectedItem);
					service.putExtra("com.mivorio.dev706301.app838127.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
					service.putExtra("com.mivorio.dev706301.app838127.SetRingtoneService.RINGTONE_TYPE", peerAudioSet);
					startService(service);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(peerAudioSet)), Toast.LENGTH_LONG).show();
		}
	}

	private String getTypeName(int peerAudioSet) {
		CharSequence typeName = null;
		switch (peerAudioSet) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;

			// Only the three RingtoneManager types used by this activity are accepted; any other
			// value throws.
			default:
				throw new IllegalArgumentException("Invalid type: " + peerAudioSet);
		}
		return typeName.toString();
	}

	private static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts, so read-only mounted storage is treated as unavailable.
		return Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());
	}

	private String buildNowPlayingText(final AudioItem audioItem) {
		String message = "";
		if (audioItem != null) {
			String t = audioItem.title;
			if (t != null && t.length() > 0) {
				final String ta = audioItem.artist;
				final String al = audioItem.album;
				final String ye = audioItem.year;
				boolean hasTa = false;
				boolean hasAl = false;
				boolean hasYe = false;
				if (ta != null && ta.length() > 0) {
					hasTa = true;
				}
				if (al != null && al.length() > 0) {
					hasAl = true;
				}
				if (ye != null && ye.length() > 0) {
					hasYe = true;
				}
				// Example: title "Blue", artist "Ann", no album, year "1999" gives "Blue (Ann,
				// 1999)"; with no artist, album or year the title stays alone.
				if (hasTa || hasAl || hasYe) {
					t += " (";
					if (hasTa) {
						t += ta;
						if (hasAl) {
							t += ", " + al;
						}
						if (hasYe) {
							t += ", " + ye;
						}
					} else if (hasAl) {
						t += al;
						if (hasYe) {
							t += ", " + ye;
						}
					} else if (hasYe) {
						t += ye;
					}
					t += ")";
				}
				// A shareable URI is appended after a space.
				if (audioItem.hasShareableUri()) {
					if (t.length() > 0) {
						t += " ";
					}
					t += audioItem.uri;
				}
			} else {
				// With no title the URI is used alone, whether or not it is shareable, or the text
				// stays empty.
				if (audioItem.uri != null && audioItem.uri.length() > 0) {
					t = audioItem.uri;
				} else {
					t = "";
				}
			}
			message = t;
		}
		// An empty text stays empty, so callers can fall back to the default share text.
		return message.length() > 0 ? getString(R.string.listening_to, message) : message;
	}

	@Override
	public void onClick(final View v) {
		if (v == null) {
			return;
		}
		final int id = v.getId();

		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.startPosition = 0;
				final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Plays the playlist's current index, or 0 when there is no playlist, with player
				// type 0.
				serviceIntent.putExtra("com.mivorio.dev706301.app838127.extra.TRACK_INDEX",
						(playlist != null) ? playlist.getCurrentIndex() : 0);
				serviceIntent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
				startService(serviceIntent);
				getEventName();
				getActivityTitleForAnalytics();
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			final boolean isPlaylistCurrent = isPlayingThisPlaylist();

			// When the service plays this list the step goes to the service; otherwise only the
			// local current index moves and the rows are redrawn, with no playback.
			if (isPlaylistCurrent) {
				startService(new Intent(audioService.getPreviousAction(), null,
						this, audioService.getClass()));
			} else {
				if (playlist != null) {
					playlist.previous();
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.next) {
			final boolean isPlaylistCurrent = isPlayingThisPlaylist();

			if (isPlaylistCurrent) {
				startService(new Intent(audioService.getNextAction(), null,
						this, audioService.getClass()));
			} else {
				if (playlist != null) {
					playlist.next(Playlist.AdvanceMode.MANUAL);
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.indicator_shuffle) {
			Playlist.ShuffleMode mode = getShuffleMode();
			// Shuffle toggles between two states and shows a toast for each.
			if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			Playlist.RepeatMode mode = getRepeatMode();
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast at each
			// step.
			switch (mode) {
				case OFF:
					mode = Playlist.RepeatMode.ONE_TRACK;
					setRepeatMode(mode, getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					mode = Playlist.RepeatMode.ALL_TRACKS;
					setRepeatMode(mode, getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					mode = Playlist.RepeatMode.OFF;
					setRepeatMode(mode, getString(R.string.repeat_is_off));
					break;

				default:
					break;
			}
		}
	}

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	private void startRefreshing() {
		// Without a refresh menu item the progress is deferred: progressWhenReady is set, saved
		// across recreation, and onCreateOptionsMenu starts it once the item exists.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	private void stopRefreshing() {
		// Collapses the progress view and clears any deferred start.
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
		}
		progressWhenReady = false;
	}

	int themeColor = -1;
	private int lastRotation = -1;
	boolean showingTrackInfo;
	/**
	 * Null until it is built in onCreate or arrives from the playlist manager.
	 */
	private Playlist playlist;
	/**
	 * Null when the menu has no refresh item, which makes startRefreshing defer the progress.
	 */
	private MenuItem refreshItem;
	private boolean startPlaybackPending;
	private boolean configRetained;
	private boolean progressWhenReady;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private TrackInfoTask metadataTask;

	/**
	 * Ids passed to showDialog, removeDialog, onCreateDialog and onPrepareDialog; the two values
	 * must stay distinct.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_LOADING = 3;

	// Menu IDs
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;

	private static final int MENU_GROUP_TRACK_INFO = 6;

	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PLAY_CACHED = 15;
	private static final int MENU_GROUP_STOP = 16;
	private static final int MENU_GROUP_STOP_ALL = 17;
	private static final int MENU_GROUP_RESET_PROGRESS = 18;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_DELETE_CACHE = 19;

	/**
	 * -1 in both fields means no ringtone, notification or alarm request is waiting.
	 */
	private int pendingRequestType = -1;
	private int pendingTrackIndex = -1;
	/**
	 * At most one cache check is tracked; startCacheTask cancels the previous one, and onStop
	 * cancels it and clears the field.
	 */
	private PlaylistCacheTask cacheTask;

	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver cacheReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev706301.app838127.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev706301.app838127.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	private PlaylistManagerReceiver playlistReceiver;

	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// wasPlaying is worked out against the old playlist before it is replaced; it is also
			// true when the service has no playlist yet.
			if ("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean wasPlaying = audioService != null &&
						(audioService.getPlaylist() == null ||
							audioService.getPlaylist().isSameList(playlist));
				// The modes are read before the swap, so the saved shuffle and repeat settings are
				// applied to the newly loaded list.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist r = Audio370721_PlaylistManager.getSharedPlaylist();
				if (r != null) {
					playlist = r;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					// Hands the new list to the service, keeping its current track where the lists
					// match, before the adapter is given the list.
					syncServicePlaylist(playlist);

					setupPlaylistView();
					updateModeIcons();
					// The loaded list is saved again at once through the manager's shared slot.
					savePlaylist();
					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}

					playerUpdateFlag();
					updatePlayerUi();
					seekBarFlag();

					// A paused track on this list starts the time blink, matching the Paused state
					// handling in AudioServiceReceiver.
					if (audioService != null && isPlayingThisPlaylist() &&
							audioService.getState() == AudioService.State.Paused) {
						startTimeBlink();
					}
					cacheFlag();
				}
			} else if ("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When loading fails the playlist is expanded from the resource arrays instead.
				expandPlaylist();
			} else if ("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as PLAYLIST_LOADED except that nothing is saved here, since
				// expandPlaylist already asked the manager to save after expanding.
				boolean wasPlaying = audioService != null &&
						(audioService.getPlaylist() == null ||
							audioService.getPlaylist().isSameList(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist r = Audio370721_PlaylistManager.getSharedPlaylist();
				if (r != null) {
					playlist = r;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					syncServicePlaylist(playlist);

					setupPlaylistView();
					updateModeIcons();
					if (wasPlaying) {
						audioService.setPlaylist(playlist);
						audioService.startPosition = 0;
					}
					cacheFlag();
				}
				stopRefreshing();
			} else if ("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status name is parsed with valueOf, so an unknown name throws; only
				// ERROR_EXPANDING stops the refresh progress.
				final String message = intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.STATUS");
				if (message != null) {
					final PlaylistStatus status = PlaylistStatus.valueOf(message);
					switch (status) {
						case ERROR_LOADING:
							break;

						case ERROR_EXPANDING:
							stopRefreshing();
							break;

						case ERROR_SAVING:
							break;

						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Reconciles each track's cache record with the files on disk and with the player on a
	 * background thread, returning whether any record changed so onPostExecute can redraw the
	 * list.
	 */
	final class PlaylistCacheTask extends AsyncTask<Object, Void, Object> {
		Audio370721 activity;

		@Override
		protected final Object doInBackground(Object... params) {
			boolean changed = false;
			// The activity's fields are read once into locals, so the loop works on one snapshot
			// even if the fields change.
			final Playlist playlist = activity.playlist;
			final AudioCacheService cacheService = activity.cacheService;
			final AudioService audioService = activity.audioService;
			if (playlist != null && cacheService != null) {
				final boolean hasExt = StorageUtils.isExternalStorageAvailable();
				final boolean isManual = StorageUtils.isDownloadAllowed();
				String id = null;
				AudioItem trackItem = null;
				if (audioService != null) {
					final boolean isPlaylistCurrent = playlist.isSameList(
							audioService.getPlaylist());
					final AudioItem selectedItem;
					if (isPlaylistCurrent) {
						selectedItem = audioService.getCurrentItem();
					} else {
						// When the service plays another list, a placeholder item is used for
						// matching in place of the service's current item.
						selectedItem = AudioItem.empty();
					}

					final int size = playlist.size();
					// The loop checks isCancelled before each track, so a cancelled task stops at
					// the next row.
					for (int i = 0; i < size && !isCancelled(); i++) {
						trackItem = playlist.getItem(i);
						if (trackItem != null) {
							id = trackItem.uri;
							final boolean isCurrent = trackItem.matches(selectedItem);

							if (cacheService.isReady(id)) {
								final CacheItem cacheItem = cacheService.getItem(id);
								if (cacheItem.downloaded) {
									// A record marked downloaded whose file is gone, or with no
									// external storage, is marked not downloaded.
									if (!hasExt || !activity.isCachedFilePresent(cacheItem.fileName)) {
										cacheService.setItemDownloaded(id, false);
										changed = true;
									}
								} else {
									// A DOWNLOADED state without the downloaded flag becomes NONE
									// when the file is missing, or gets the flag when the file
									// exists.
									if (cacheItem.state == CacheItem.ItemState.DOWNLOADED) {
										if (!hasExt || !activity.isCachedFilePresent(cacheItem.fileName)) {
											cacheService.setItemState(id, CacheItem.ItemState.NONE);
										} else {
											cacheService.setItemDownloaded(id, true);
										}
										changed = true;
									}
								}
								final CacheItem.ItemState state = cacheItem.state;
								// With manual downloads allowed, a QUEUED record is queued again
								// if it is downloadable and not a live stream.
								if (isManual && state == CacheItem.ItemState.QUEUED) {
									if (trackItem.isDownloadable() && !trackItem.trackType.isLiveStream()) {
										cacheService.queueDownload(trackItem.uri);
									}
								} else if ((state == CacheItem.ItemState.PLAYING ||
										state == CacheItem.ItemState.STREAMING) &&
										(!isPlaylistCurrent || !isCurrent)) {
									cacheService.setItemState(id, CacheItem.ItemState.STOPPED);
									changed = true;
								}
							}

							// The service's current track of this list gets STREAMING, PLAYING or
							// PAUSED from the player; any other player state leaves it as it was.
							if (isPlaylistCurrent && isCurrent) {
								if (audioService.isPlaying()) {
									if (audioService.isStreaming()) {
										cacheService.setItemState(id, CacheItem.ItemState.STREAMING);
									} else {
										cacheService.setItemState(id, CacheItem.ItemState.PLAYING);
									}
									changed = true;
								} else if (audioService.isPaused()) {
									cacheService.setItemState(id, CacheItem.ItemState.PAUSED);
									changed = true;
								}
							}
						}
					}
				} else {
					// Without a playback service only the file checks run.
					final int size = playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						trackItem = playlist.getItem(i);
						if (trackItem != null) {
							id = trackItem.uri;
							if (cacheService.isReady(id)) {
								final CacheItem cacheItem = cacheService.getItem(id);
								if (cacheItem.downloaded) {
									if (!hasExt || !activity.isCachedFilePresent(cacheItem.fileName)) {
										cacheService.setItemDownloaded(id, false);
										changed = true;
									}
								} else if (cacheItem.state == CacheItem.ItemState.DOWNLOADED) {
									if (!hasExt || !activity.isCachedFilePresent(cacheItem.fileName)) {
										cacheService.setItemState(id, CacheItem.ItemState.NONE);
									} else {
										cacheService.setItemDownloaded(id, true);
									}
									changed = true;
								}
							}
						}
					}
				}
			} else if (playlist != null) {
				final AudioCacheService service = cacheService;
			}
			return changed;
		}

		@Override
		protected final void onPostExecute(Object _changed) {
			// The background result is always a Boolean, so the cast holds.
			boolean changed = (Boolean)_changed;
			if (!isCancelled()) {
				if (changed && activity.recyclerView != null) {
					final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected final void onCancelled() {
		}
	}

	// A loaded cache is checked against the files and the player; each change redraws the list.
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			cacheFlag();
			// Only the LOADED broadcast starts a cache check; both actions redraw the rows.
			if ("com.mivorio.dev706301.app838127.AudioCache.broadcast.LOADED".equals(intent.getAction())) {
				startCacheTask();
			}
			final RecyclerView.Adapter adapter = recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void startCacheTask() {
		if (cacheTask != null) {
			// Cancelling the previous task keeps only the newest check running.
			cacheTask.cancel(true);
		}
		cacheTask = new PlaylistCacheTask();
		// activity is set before execute because doInBackground reads every field through it.
		cacheTask.activity = this;
		cacheTask.execute();
	}

	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Broadcasts are ignored while the service plays some other list or is not connected.
			if (!isPlayingThisPlaylist()) {
				return;
			}

			if ("com.mivorio.dev706301.app838127.broadcast.STATE_CHANGED".equals(action)) {
				final String stateText = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.STATE");
				intent.getIntExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);

				// The state name is parsed with valueOf, so an unknown name throws.
				switch (AudioService.State.valueOf(stateText)) {
					// Preparing shows the new title and resets the seek bar and the time to
					// "0:00".
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						updatePlayButtons(true);
						resetTimeBlink();

						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00");
						break;

					case Playing:
						playerUpdateFlag();
						updatePlayerUi();
						updatePlayButtons(true);
						resetTimeBlink();
						break;

					case Paused:
						updatePlayButtons(false);
						startTimeBlink();
						break;

					// Stopped resets the seek bar and blanks the title unless it already shows the
					// "no track" string.
					case Stopped:
						resetSeekBar();
						updatePlayButtons(false);
						resetTimeBlink();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;

					default:
						break;
				}
				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev706301.app838127.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates move the seek bar and the time label together.
				if (seekBar != null) {
					final int seekPosition = intent.getIntExtra("com.mivorio.dev706301.app838127.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPosition);
					setCurrentTime(formatTime(seekPosition));
				} else {
					seekBarFlag();
				}
			} else if ("com.mivorio.dev706301.app838127.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				nowPlayingFlag();
				String nowPlaying = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.NOW_PLAYING_TEXT");
				// An empty text becomes the "no track" string; a non-empty text is blanked while
				// the service is stopped and the title is not already "no track".
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = getString(R.string.no_track);
				} else {
					if (audioService != null &&
							audioService.getState() == AudioService.State.Stopped) {
						if (statusText != null &&
								!statusText.equals(getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev706301.app838127.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev706301.app838127.broadcast.ERROR".equals(action)) {
				final String message = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.ERROR_MESSAGE");

				if (message != null) {
					// Error messages replace the track title.
					setTrackTitle(message);
				}
			}
		}
	}

	/**
	 * serviceBound is true once connected; serviceBinding marks a bind in progress, and onStop
	 * clears both.
	 */
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	private ServiceConnection playerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder hands over a reference to the service object; audioService may still be
			// null, which the checks below allow for.
			audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
			serviceBound = true;

			updatePlayerUi();
			seekBarFlag();
			if (audioService != null && isPlayingThisPlaylist() &&
					audioService.getState() == AudioService.State.Paused) {
				startTimeBlink();
			}

			if (playlist != null && audioService != null) {
				final Playlist r = audioService.getPlaylist();
				// A service with no list or an empty list is given this playlist.
				if (r == null || r.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.startPosition = 0;
					audioService.setResumePending(cacheFlag());
				} else if (playlist.isSameList(r)) {
					playlist = r;
					audioService.startPosition = 0;
					audioService.setResumePending(cacheFlag());
					cacheFlag();

					final AudioListAdapter adapter =
							(AudioListAdapter) recyclerView.getAdapter();
					if (adapter != null) {
						adapter.setPlaylist(r);
					}
				}
				cacheFlag();
				// Pending auto-play runs here without the stopped-or-paused check that
				// setupPlaylistView applies.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					startPlaybackPending = false;
				} else {
					if (startPlaybackPending) {
						playTrack(0);
						startPlaybackPending = false;
					}
				}
			}

			updateModeIcons();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is cleared; audioService keeps its last reference.
			serviceBound = false;
		}
	};

	private boolean cacheBound;
	private AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The current cache file is set before the activity's own cache file is merged in, and
			// then a reconciliation task starts.
			cacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
			cacheBound = true;

			cacheService.setCurrentCache("audio_cache.dat");
			cacheService.loadAndMerge("Audio370721_cache.dat");
			cacheFlag();
			startCacheTask();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the bound flag is cleared; cacheService keeps its last reference until onStop
			// sets it to null.
			cacheBound = false;
			metadataTask = null;
			cacheFlag();
		}
	};

	private static final long ONE_SECOND_IN_MILLISECONDS = 1000;
	private static final long ONE_MINUTE_IN_MILLISECONDS = 60 * ONE_SECOND_IN_MILLISECONDS;
	private static final long ONE_HOUR_IN_MILLISECONDS = 60 * ONE_MINUTE_IN_MILLISECONDS;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the maximum playlist age passed to loadPlaylist.
	 */
	private static final long ONE_DAY_MILLISECS = 24 * ONE_HOUR_IN_MILLISECONDS;

	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar == null) {
					seekBarFlag();
					return;
				}
				final int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(formatTime(seekPosition));
				} else {
					seekBar.setProgress(seekPosition);
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(this, ONE_SECOND_IN_MILLISECONDS);
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; the dialog
	 * work in onTrackInfoLoaded and onPrepareDialog is posted through it.
	 */
	private final Handler handler = new Handler();
	private TextView titleView;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;

	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * -1 means no track is waiting to be auto-played; onCreate reads it from the launch intent.
	 */
	private int autoPlayTrack = -1;
	private AudioService audioService;
	/**
	 * These flags gate the context-menu entries and the share action.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	private PlaybackType playerType = PlaybackType.STREAM;
	/**
	 * The last text given to setTrackTitle; it is saved across recreation and compared with the
	 * "no track" string.
	 */
	private String statusText;
	/**
	 * A single toast is reused, so quick toggles replace its text instead of queuing more toasts.
	 */
	private Toast toast = null;
	private LocalBroadcastManager broadcastManager;
	private int primaryColor = -536870913;
	private int secondaryColor = -536870913;
	private boolean blinkVisible = false;
	private int swatchColor;

	// Toggles the current time view between visible and invisible.
	private Blinker blinkHelper = new Blinker(new Runnable() {
		@Override
		public void run() {
			// blinkVisible flips after each toggle, so successive runs alternate the view's
			// visibility.
			if (currentTimeView != null) {
				if (blinkVisible) {
					currentTimeView.setVisibility(View.VISIBLE);
				} else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});

	private void updatePlayerUi() {
		// The seek bar is looked up again on every call, since onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The controls work only while the service plays this list; otherwise everything
			// resets to the idle "no track" state.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The service's text replaces the title only when there is no cached view, no
					// status text, or only the "no track" text.
					if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int value = audioService.getPosition();
					if (value != -1) {
						seekBar.setProgress(value);
						setCurrentTime(TimeFormat.format(value));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					value = audioService.getDuration();
					if (value != -1) {
						setTotalTime(TimeFormat.format(value));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						// Starts the one-second progress loop only while playing.
						seekBar.postDelayed(progressUpdater, ONE_SECOND_IN_MILLISECONDS);
					}
				} else {
					seekBar.setProgress(0);
				}

				final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
						// Only user drags seek the player, and only on this list, so programmatic
						// progress updates do not seek.
						if (fromTouch && audioService != null) {
							if (isPlayingThisPlaylist()) {
								audioService.seekTo(progress);
							}
							setCurrentTime(formatTime(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Nothing's needed.
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Nothing's needed.
					}
				};
				seekBar.setOnSeekBarChangeListener(seekListener);
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayButtons(false);

				setCurrentTime("0:00");
				setTotalTime("0:00");
				setTrackTitle(getString(R.string.no_track));
				resetTimeBlink();

				final RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the second makes the
	 * receiver expand the playlist.
	 */
	private void loadPlaylist(final long maxAge) {
		final Intent intent = new Intent("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.action.LOAD", null,
				this, Audio370721_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", "Audio370721_playlist.json");
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	private void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.action.SAVE", null,
				this, Audio370721_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", "Audio370721_playlist.json");
		// The playlist is put in the manager's shared slot before the service starts, so the
		// manager has it when the save runs.
		Audio370721_PlaylistManager.setSharedPlaylist(playlist);
		startService(intent);
	}

	private void updatePlayButtons(boolean isPlaying) {
		// Playing counts only when this list is the service's, and exactly one of play and pause
		// is visible.
		if (isPlaying && isPlayingThisPlaylist()) {
			isPlaying = true;
		} else {
			isPlaying = false;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void updateShuffleIcon(Playlist.ShuffleMode mode) {
		final ImageButton indicatorShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			switch (mode) {
				case SEQUENTIAL:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicatorShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case SHUFFLE:
					// SHUFFLE keeps the current drawable and only tints it with the primary
					// colour.
					indicatorShuffle.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					indicatorShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateRepeatIcon(Playlist.RepeatMode mode) {
		final ImageView indicatorRepeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (mode) {
				case OFF:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicatorRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case ONE_TRACK:
					// ONE_TRACK switches to the repeat-one drawable; ALL_TRACKS and OFF use the
					// plain repeat drawable with the primary or secondary tint.
					indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					indicatorRepeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				case ALL_TRACKS:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicatorRepeat.setColorFilter(ViewUtils.getColor(this, R.attr.colorPrimary));
					// This later filter is the one in effect, so the icon shows primaryColor.
					indicatorRepeat.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
					break;

				default:
					indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					indicatorRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void setTotalTime(String value) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		// The view is looked up once and cached; setCurrentTime and setTrackTitle follow the same
		// pattern.
		if (totalTimeView != null) {
			totalTimeView.setText(value);
		}
	}

	private void setCurrentTime(String value) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(value);
		}
	}

	private void setTrackTitle(String value) {
		// statusText is stored even when the view is missing, so the text still reaches the saved
		// state.
		statusText = value;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(value);
		}
	}

	private void resetTimeBlink() {
		if (blinkHelper != null) {
			if (currentTimeView != null) {
				// Stops the blink and forces the time visible, so it is not left hidden halfway
				// through a blink.
				blinkHelper.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean isCachedFilePresent(String path) {
		final AudioCacheService service = cacheService;
		// False without a cache service or with a null or empty path; otherwise it checks that the
		// cache file exists on disk.
		return service != null && path != null && path.length() > 0
				&& new File(service.getCacheFilePath(path)).exists();
	}

	private static String formatTime(int position) {
		return TimeFormat.format(position);
	}

	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private void startTimeBlink() {
		if (blinkHelper != null) {
			blinkHelper.start();
		}
	}

	// Hands the given playlist to the audio service, keeping the service's
	// current track selected when both lists describe the same tracks.
	private void syncServicePlaylist(Playlist newList) {
		// Without a service or a list nothing is done; a service with no list simply receives the
		// new one.
		if (audioService != null && newList != null) {
			final Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.syncState();
				// When the service's list does not match the activity's playlist and describes
				// different tracks, the method returns without handing the new list over.
				if (!serviceList.matches((Object) playlist)) {
					if (!serviceList.isSameList(newList)) {
						return;
					}
					int currentIndex = serviceList.getCurrentIndex();
					// The service's index is kept if it still points at the service's current
					// item; otherwise that item is searched in the new list, first as an item,
					// then by URI. Example: the current item was at 4 and is found at 2, so 2
					// becomes the new current index.
					if (currentIndex == -1 ||
							!AudioItem.areSame(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newList.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newList.indexOfUri(currentItem.uri);
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newList.isValidIndex(currentIndex)) {
						newList.setCurrentIndex(currentIndex);
					}
				}
				// The new list takes the player state from the service before it is handed over.
				newList.playerState = audioService.getState();
			}
			audioService.setPlaylist(newList);
			audioService.startPosition = 0;
		}
	}

	private void updateModeIcons() {
		// Repaints both indicators from the saved modes.
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	private static boolean playerUpdateFlag() {
		return true;
	}

	private static boolean seekBarFlag() {
		return false;
	}

	private static boolean nowPlayingFlag() {
		return true;
	}

	private static boolean cacheFlag() {
		return false;
	}

}
