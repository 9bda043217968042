/*
 * Runs an audio screen: a RecyclerView of tracks plus a transport bar, with playback done by a
 * bound AudioService and downloaded copies kept by a bound AudioCacheService. The playlist is
 * built from resource arrays in onCreate or, when Playlist.isExpandable says so, produced by
 * Audio370717_PlaylistManager, which answers through local broadcasts and hands the list over in
 * its static current-playlist slot. The activity's playlist and the service's playlist are
 * compared with isSameList, and most playback UI updates apply only when the two match. onStart
 * binds both services and registers four receivers, onStop undoes each, and onServiceConnected
 * reconciles the playlists and runs any pending auto-play.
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
 * Acts as its own click listener for the transport buttons and as both listeners AudioListAdapter
 * takes, which is why refreshPlaylistAdapter passes this three times when it builds the adapter.
 */
public class Audio370717 extends MivorioActivity
        implements View.OnClickListener, AudioListAdapter.OnItemSelectedListener, AudioListAdapter.ContextMenuListener {
    private static boolean sEnabled = true;

    /**
     * Static, so one ThemeHelper is shared by every instance of this activity; isParentReachable
     * asks it about the "material" theme.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

    /**
     * Keys in this activity's private preferences from getPreferences. saveListState writes all
     * three, but restoreListPosition reads back only the list index.
     */
    private static final String kListPositionValueName = "listIndex";
    private static final String kPlayerState_CurrentTrackValueName = "currentTrack";
    private static final String kPlayerState_PlayerStateValueName = "playerState";

    /**
     * Set only when onToolbarSwatchReady receives a swatch other than -1, and then painted as the
     * background of the music controls bar.
     */
    private int toolbarSwatchColor;
    /**
     * Holds the last text passed to setTrackTitle, even when no title view exists. It survives
     * recreation through the "StatusText" bundle key, and several methods compare it against the
     * no_track string to decide whether the title may be overwritten.
     */
    private String statusText;

    /**
     * Taken from the binder's serviceRef in onServiceConnected and cleared only in onDestroy, so
     * it can be null before the first connection. Nearly every use checks it for null first.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Takes bindService's return value in onStart, so a bind that fails leaves it false and the
     * next onStart tries again. onStop unbinds only while it is true.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * At most one sync runs at a time: startCacheSync cancels the old task before it starts a new
     * one, and onStop cancels and clears it.
     */
    private CacheSyncTask cacheSyncTask;
    private AudioCacheServiceReceiver cacheServiceReceiver;

    /**
     * Inflated in onCreateDialog for dialog 2. onPrepareDialog fills it, and onSaveInstanceState
     * reads its scroll offset from it.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog. It is saved only while the dialog is showing, restored in
     * onCreate with a default of 0, and applied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being looked up while progress dialog 3 is open. It is saved as a
     * Parcelable, so after recreation onPrepareDialog for dialog 3 finds it and starts the look-up
     * again.
     */
    AudioItem pendingItem;
    /**
     * Running info look-up. Cancelling the progress dialog or destroying the activity cancels it,
     * and showTrackInfoDialog clears it once a result arrives.
     */
    TrackInfoTask pendingTask;
    /**
     * Compared in hasTrackChanged so that a stream whose URL last failed is not queried again. It
     * is volatile, so a write made on any thread is seen by reads on the UI thread, and it is kept
     * across recreation under the "LastBad7Html" key.
     */
    volatile String lastFailedUrl;

    /**
     * True when the playlist must be loaded or expanded by Audio370717_PlaylistManager instead of
     * being built in place. It turns on the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, refreshPlaylistAdapter and onServiceConnected play track 0 once both a playlist
     * and the service exist, and then clear it.
     */
    private boolean pendingAutoStart;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause, which resets it.
     */
    private boolean retainingInstance;

    protected RecyclerView trackList;
    protected LinearLayoutManager listLayoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh menu item exists. onCreateOptionsMenu
     * starts the spinner when the flag is set, and startRefreshSpinner clears it once the spinner
     * has run.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set whenever the playlist
     * is expandable and is kept across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the info dialog is meant to be on screen. The dialog's OK button and its cancel
     * clear it, and onCreate reads it back to choose the load age.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    /**
     * Dropped when the cache service disconnects.
     */
    private AudioCacheApi infoTask;
    private SeekBar progressBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private TextView trackTitleText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Passed to ShareHelper.getDefaultText to build fallback share text when neither the service
     * nor the playlist gives any. It starts at -1.
     */
    int lastPlayedIndex = -1;
    /**
     * Sound request code, 1 for ringtone, 2 for notification, 3 for alarm, kept while a permission
     * or settings dialog is open so the follow-up call knows which sound to set. -1 means nothing
     * is pending.
     */
    private int pendingRequestCode = -1;
    /**
     * Track index given to checkStoragePermissionAndSet or showWriteSettingsDialog as ringtoneMode
     * and kept for the permission or settings result. -1 means nothing is pending.
     */
    private int pendingRingtoneType = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackType playerType = PlaybackType.STREAM;
    /**
     * A single Toast reused by showToast, so quick repeated taps change its text instead of
     * stacking new toasts.
     */
    private Toast toast = null;
    /**
     * Tint for active controls. applyColors replaces it with an override colour, or with the
     * toolbar theme's tint when that theme resolves.
     */
    private int primaryColor = -536870913;
    /**
     * Tint for the shuffle and repeat indicators while they are off. applyColors derives it from
     * primaryColor.
     */
    private int secondaryColor = -536870913;
    /**
     * serviceBound is set only in onServiceConnected. bindingInProgress stops onStart from binding
     * a second time while a bind is pending, and onStop clears both after unbinding.
     */
    private boolean serviceBound = false;
    private boolean bindingInProgress = false;

    /**
     * Switches that decide which context menu entries buildContextMenu adds and which ones
     * onContextItemSelected acts on.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share action in the toolbar or removes it.
     */
    private boolean shareOptionEnabled = true;

    /**
     * Flips on each Blinker tick, so the current-time text alternates between shown and hidden.
     */
    private boolean timeBlinkVisible = false;
    /**
     * Created on the thread that builds the activity, so Runnables posted to it, such as the
     * dialog changes in showTrackInfoDialog, run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation of the default display, recorded once in onCreate; it stays -1 when no display is
     * returned.
     */
    private int displayRotation = -1;
    /**
     * Index from the "AutoPlayTrack" extra of a fresh launch. It is used once, by
     * onServiceConnected or refreshPlaylistAdapter, whichever sees both playlist and service
     * first, and then reset to -1.
     */
    private int autoPlayTrackIndex = -1;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to ServiceBinder, and the service instance is read from its
            // serviceRef.
            audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            serviceBound = true;

            // Draws the transport bar as soon as the service is known, because the onStart call
            // ran before the connection and drew the idle state.
            updatePlaybackUi();
            isProgressLoggingEnabled();

            // A paused track on this activity's playlist shows by a blinking time display, so the
            // blink starts again after reconnecting.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.State.Paused) {
                startTimeBlink();
            }

            // Reconciles the two playlists. If the service already holds an equal non-empty list,
            // the activity adopts the service's object so both work on the same instance. If the
            // service has no list or an empty one, it receives the activity's list. A different
            // non-empty list in the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameList(servicePlaylist)) {
                        // Adopt the service's copy of the same playlist
                        playlist = servicePlaylist;
                        audioService.startPosition = 0;
                        audioService.setResumePending(isCachingEnabled());
                        isCachingEnabled();

                        AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setResumePending(isCachingEnabled());
                }
                isCachingEnabled();

                // An index from the launch intent comes before pendingAutoStart, and each is used
                // only once. Both are cleared after a play, so a later reconnection does not play
                // again.
                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    pendingAutoStart = false;
                } else if (pendingAutoStart) {
                    playTrack(0);
                    pendingAutoStart = false;
                }
            }

            // Mode icons are redrawn after the connection because getShuffleMode and getRepeatMode
            // can fall back to the service's values.
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. audioService keeps its reference until onDestroy, so
            // playTrack rebinds when it sees serviceBound false.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            cacheServiceBound = true;
            // The current cache file is selected before this activity's own cache file is merged
            // in, and only then does startCacheSync check the entries against files on storage and
            // against the player.
            audioCacheService.setCurrentCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Audio370717_cache.dat");
            isCachingEnabled();
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Clearing the flag lets onStart bind again. onStop clears the service reference
            // itself when it unbinds.
            cacheServiceBound = false;
            infoTask = null;
            isCachingEnabled();
        }
    };

    /**
     * Each tick shows the current-time view if the flag is set and hides it otherwise, then flips
     * the flag. Starting from false, the ticks give hidden, shown, hidden and so on. stopTimeBlink
     * forces the view visible but leaves the flag as it is.
     */
    private Blinker timeBlinker = new Blinker(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeText != null) {
                if (timeBlinkVisible) {
                    currentTimeText.setVisibility(View.VISIBLE);
                } else {
                    currentTimeText.setVisibility(View.INVISIBLE);
                }
                timeBlinkVisible = !timeBlinkVisible;
            }
        }
    });

    /**
     * Posts itself again every 1000 ms while the service reports playing, so the seek bar and time
     * text follow the track. It stops once playback stops, or when progressBar is null, which
     * onStop ensures. A position of -1 is shown as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (progressBar != null) {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        progressBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormat.format(currentPosition));
                    } else {
                        progressBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(progressUpdater, 1000L);
                    }
                    return;
                }
                isProgressLoggingEnabled();
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        return themeHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio370717_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio370717_activity_title);

        // The controls layout goes into the stub at runtime. setInflatedId(View.NO_ID) lets the
        // inflated root keep the id from its own layout, and the stub is hidden if inflating
        // returns nothing.
        ViewStub v = (ViewStub) findViewById(R.id.music_controls);
        if (v != null) {
            v.setLayoutResource(R.layout.music_controls);
            v.setInflatedId(View.NO_ID);

            if (v.inflate() == null) {
                v.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached in fields because updatePlayPauseButtons toggles
        // their visibility many times. The remaining buttons only need their click listener set.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton ib = (ImageButton) findViewById(R.id.prev);
        if (ib != null) ib.setOnClickListener(this);
        ib = (ImageButton) findViewById(R.id.next);
        if (ib != null) ib.setOnClickListener(this);
        ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) ib.setOnClickListener(this);
        ib = (ImageButton) findViewById(R.id.indicator_repeat);
        if (ib != null) ib.setOnClickListener(this);

        // trackList is used without null checks in many later methods, so the layout must contain
        // R.id.recycler.
        trackList = (RecyclerView) findViewById(R.id.recycler);
        trackList.setHasFixedSize(true);

        listLayoutManager = new LinearLayoutManager(this);
        trackList.setLayoutManager(listLayoutManager);

        boolean needTrackInfoUpdate;
        // Restores the track info dialog state. needTrackInfoUpdate becomes true when the dialog
        // was showing or a look-up was still pending, and it then makes the playlist load accept
        // only a fresh file.
        if (savedInstanceState != null) {
            needTrackInfoUpdate = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = needTrackInfoUpdate;
            lastFailedUrl = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needTrackInfoUpdate = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored status goes straight to the title view, so the last now-playing text
            // shows before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            needTrackInfoUpdate = false;
        }

        Intent intent = getIntent();
        // Launch extras are read only on a fresh start, so recreating the activity, for example
        // after a rotation, does not auto-play again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoStart = false;

        // When the playlist manager is already loading or expanding, no new request is sent; the
        // result will arrive through PlaylistManagerReceiver. Otherwise an expandable playlist is
        // requested from the manager, and a plain one is built here at once.
        if (!Audio370717_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio370717_track_types, R.array.Audio370717_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist up to a day old is reused unless track info is being shown
                requestPlaylistLoad(!showingTrackInfo && !needTrackInfoUpdate ? 86400000L : 0L);
            } else {
                // The id matches the one set in expandPlaylist, and the shuffle and repeat modes
                // come from the saved preferences.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audio370717/playlist_40";
                Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Audio370717_track_files,
                        R.array.Audio370717_track_titles,
                        R.array.Audio370717_track_descriptions,
                        R.array.Audio370717_track_types);
                tracks.updateMode = Playlist.UpdateMode.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.className = getClass().getName();

                playlist = tracks.build();

                refreshPlaylistAdapter();
            }
        } else {
            // On recreation these flags were already restored from the bundle, so they are
            // recomputed only on a fresh start while the manager is busy.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio370717_track_types,
                        R.array.Audio370717_track_files);
            }
            if (Audio370717_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }

        // -1 tells applyColors to take the colours from the toolbar theme instead of an override.
        applyColors(-1);
    }

    /**
     * -1 is the marker for taking the tint from the toolbar theme. An override of -1 can therefore
     * never be applied as a colour. When the theme attribute does not resolve, primaryColor keeps
     * its previous value.
     */
    private void applyColors(int overrideColor) {
        if (overrideColor == -1) {
            int themeId = ViewUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                primaryColor = ViewUtils.getTintColor(ViewUtils.getThemedContext(this, themeId));
            }
        } else {
            primaryColor = overrideColor;
        }

        // The secondary tint starts equal to the primary and is replaced by the theme's inactive
        // variant when a toolbar theme exists. Play, pause, skip, title and times get the primary
        // tint, and the shuffle and repeat indicators get the secondary one until their icon
        // methods switch them.
        secondaryColor = primaryColor;

        int themeId = ViewUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            secondaryColor = ViewUtils.getInactiveTintColor(ViewUtils.getThemedContext(this, themeId), primaryColor);
        }

        ImageView iv = (ImageView) findViewById(R.id.play);
        if (iv != null)
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        iv = (ImageView) findViewById(R.id.pause);
        if (iv != null)
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null)
            tv.setTextColor(primaryColor);

        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null)
            tv.setTextColor(primaryColor);

        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null)
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null)
            iv.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);

        iv = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iv != null)
            iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null)
            iv.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null)
            tv.setTextColor(primaryColor);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int overrideColor) {
        // A swatch of -1 means there is none, so the bar keeps its background. The control tints
        // are applied again in either case.
        if (swatchColor != -1) {
            toolbarSwatchColor = swatchColor;

            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(toolbarSwatchColor);
            }
        }

        applyColors(overrideColor);
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();

        // The playback type is read again on each start, so a preference changed on another screen
        // applies once this one is visible again.
        playerType = PodcastPreferences.getPlaybackType(this);

        // Binding uses the START action with player type 0. BIND_AUTO_CREATE creates the service
        // if it is not running. bindingInProgress keeps a second onStart from binding again before
        // the first connection arrives.
        if (!serviceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent startServiceIntent = new Intent("com.mivorio.dev706301.app838127.audio.action.START", null, this,
                    AudioService.class);
            startServiceIntent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
            bindService(startServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is registered only when its field is null, and onStop unregisters it and
        // nulls the field, so every start and stop pair registers each receiver once.
        if (cacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev706301.app838127.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev706301.app838127.AudioCache.broadcast.LOADED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(cacheServiceReceiver, intentFilter);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev706301.app838127.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev706301.app838127.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev706301.app838127.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Draws the idle state until onServiceConnected draws the real one.
        updatePlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // An expandable playlist is refreshed on return to the screen according to the manager's
        // stored status. EXPANDED expands again, with saving after it. SAVED loads the saved file
        // if it is at most a day old. Other statuses do nothing here.
        if (playlistExpandable) {
            AdLoader.reset();

            PlaylistStatus status = Audio370717_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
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

        // The scroll position and player state are stored on every pause, so restoreListPosition
        // can scroll back after a new adapter or a new start.
        saveListState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding, so two
        // writes to the same file do not overlap.
        if (playlistExpandable && !Audio370717_PlaylistManager.isSavingOrExpanding(this)) {
            requestPlaylistSave();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
            audioCacheService = null;
        }
        if (cacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }

        // The service is unbound even when only a bind is in progress, because bindService was
        // already called for that connection.
        if (serviceBound || bindingInProgress) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindingInProgress = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Nulling these makes updatePlaybackUi look up the title again on the next start and stops
        // progressUpdater from posting itself, since it checks progressBar.
        trackTitleText = null;
        progressBar = null;

        stopRefreshSpinner();
        timeBlinker.stop();
    }

    @Override
    public void onDestroy() {
        // A running look-up is cancelled so no result comes back to a destroyed activity, and the
        // pending item is dropped with it.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is kept through a configuration change. onPause clears the flag
        // again.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is stored only when a look-up is running. onCreate uses its presence to
        // bring the info flow back.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastFailedUrl);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows. Otherwise no offset
        // is written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks Audio370717_PlaylistManager to expand the playlist from the four resource arrays and
     * then save it to "Audio370717_playlist.json". A shell playlist carrying id, modes and class
     * name is placed in the manager's static slot first. The result comes back as
     * PLAYLIST_EXPANDED, or as ERROR, which stops the spinner started here.
     */
    private void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio370717_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio370717/playlist_40";
        expander.updateMode = Playlist.UpdateMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.className = getClass().getName();

        Audio370717_PlaylistManager.setCurrentPlaylist(expander.build());

        i.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILES_RES_ID", R.array.Audio370717_track_files);
        i.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio370717_track_titles);
        i.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio370717_track_descriptions);
        i.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio370717_track_types);

        i.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", "Audio370717_playlist.json");
        i.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);

        startRefreshSpinner();
    }

    /**
     * Creates the adapter once and afterwards only gives it the new playlist, then restores the
     * saved scroll position. With both playlist and service present, a pending auto-play runs only
     * when the service is stopped, or is paused on a different list. For example, a service paused
     * on this same list is not restarted.
     */
    private void refreshPlaylistAdapter() {
        if (trackList == null) {
            return;
        }

        if (trackList.getAdapter() == null) {
            trackList.setAdapter(new AudioListAdapter(this, this, this, playlist, R.layout.audio_list_row_audio370717));
        } else {
            AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isUsing = playlist.isSameList(audioService.getPlaylist());
                // && binds tighter than ||, so this reads as stopped, or paused with another list.
                if (audioService.isStopped() || audioService.isPaused() && !isUsing) {
                    playTrack(autoPlayTrackIndex);
                }
                // The launch index is used up even when nothing was played, so it can't fire on a
                // later refresh.
                autoPlayTrackIndex = -1;
            } else {
                if (!pendingAutoStart) {
                    // Without a pending auto-start there is nothing to do, and the flag is left
                    // unchanged.
                    return;
                }
                boolean isUsing = playlist.isSameList(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isUsing) {
                    playTrack(0);
                }
            }
            pendingAutoStart = false;
        }
    }

    @Override
    public final void onItemSelected(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The playlist's current index is set first. Playback starts only when the adapter has an item
     * at that position and the service is known. The service then gets the playlist, a start
     * position of 0 and no pending resume, and receives a play command with TRACK_INDEX.
     */
    private void playTrack(int position) {
        if (playlist != null) playlist.setCurrentIndex(position);

        AudioListAdapter adapter = (AudioListAdapter) trackList.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(position) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setResumePending(false);

            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra("com.mivorio.dev706301.app838127.extra.TRACK_INDEX", position);
            startService(i);

            // Clearing the cached title view makes updatePlaybackUi fetch the new now-playing
            // text.
            trackTitleText = null;
            // After a disconnect the old service reference is kept, so the same intent is used to
            // bind again. The UI is then updated in onServiceConnected instead of here.
            if (!serviceBound) {
                bindingInProgress = true;
                bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    /**
     * Holds the shuffle and repeat modes shared by every activity that opens this name. It is a
     * separate file from this activity's own getPreferences file.
     */
    private SharedPreferences getAudioPreferences() {
        return getSharedPreferences("com.mivorio.dev706301.app838127.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, to the activity's playlist, to the icon and to
     * preferences in that order. commit writes synchronously, so getRepeatMode sees the new value
     * right away. The toast appears only for a non-empty message.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", mode.name());
                e.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * The activity's list is shuffled whenever SHUFFLE is chosen. The service's list is shuffled
     * separately only when the activity has no list or the two differ in order, so one shared
     * instance is not shuffled twice. The mode is then stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleType, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleType;
            if (shuffleType == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService == null ? null : audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleType;
            if (shuffleType == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleType);

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", shuffleType.name());
                e.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0)
            showToast(toastMessage);
    }

    /**
     * The saved preference wins. loadSavedRepeatMode returns a value whenever the preferences
     * exist, OFF when the key is missing, so the playlist, service and OFF fallbacks apply only
     * when getAudioPreferences returns null. A stored name that is not a RepeatMode makes valueOf
     * throw.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();

        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * Chooses a shuffle mode in the same order as getRepeatMode: saved preference, then playlist,
     * then service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffle = loadSavedShuffleMode();

        if (shuffle == null) {
            if (playlist != null)
                shuffle = playlist.shuffleMode;
            else if (audioService != null)
                shuffle = audioService.getShuffleMode();
            else
                shuffle = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return shuffle;
    }

    /**
     * A missing key gives OFF, so the result is null only when the preferences themselves are
     * null.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            String enumVal = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(enumVal);
        }

        return mode;
    }

    /**
     * A missing key gives SEQUENTIAL, so the result is null only when the preferences themselves
     * are null.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        Playlist.ShuffleMode shuffle = null;

        SharedPreferences prefs = getAudioPreferences();
        if (prefs != null) {
            String enumVal = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffle = Playlist.ShuffleMode.valueOf(enumVal);
        }

        return shuffle;
    }

    /**
     * Scrolls to the stored first visible row, or to row 0 when none is stored.
     */
    private void restoreListPosition() {
        int index = 0;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {
            index = prefs.getInt(kListPositionValueName, index);

            if (listLayoutManager != null)
                listLayoutManager.scrollToPosition(index);
        }
    }

    private void saveListState() {
        if (listLayoutManager != null) {
            // NO_POSITION is returned when no row is fully visible, for example on an empty list,
            // and it is stored as 0.
            int visibleIndex = listLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (visibleIndex == RecyclerView.NO_POSITION) visibleIndex = 0;

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor e = prefs.edit();
                if (e != null) {
                    e.putInt(kListPositionValueName, visibleIndex);
                    // The player state and current index are written only when a playlist exists.
                    // The list position is written in any case.
                    if (playlist != null) {
                        e.putString(kPlayerState_PlayerStateValueName, playlist.playerState.name());
                        e.putInt(kPlayerState_CurrentTrackValueName, playlist.getCurrentIndex());
                    }
                    e.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // With sharing on, the share item is forced into the toolbar with a share icon. With
        // sharing off, it is removed from the menu.
        if (shareOptionEnabled) {
            MenuItem mi = menu.findItem(R.id.share);
            if (mi != null) {
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (mi != null) {
                    mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    mi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only when the playlist can be refreshed. A spinner request made
        // before the menu existed is carried out now that the item is there.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                // Any shuffle mode other than SEQUENTIAL checks the "on" entry.
                Playlist.ShuffleMode shuffle = getShuffleMode();

                MenuItem mi = sub.findItem(shuffle == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (mi != null) mi.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                Playlist.RepeatMode repeat = getRepeatMode();

                // Repeat modes other than ONE_TRACK and ALL_TRACKS check the "off" entry.
                int id = R.id.repeat_mode_off;
                switch (repeat) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem mi = sub.findItem(id);
                if (mi != null) mi.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // Scrolls to the current track only when the service holds this activity's list
                // and an index is set. Otherwise it shows a toast.
                if (isCurrentPlaylistPlaying() && playlist.getCurrentIndex() != -1) {
                    listLayoutManager.scrollToPositionWithOffset(playlist.getCurrentIndex(), 0);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first, because the expanded playlist later restores
                // it in refreshPlaylistAdapter.
                saveListState();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;

            // The repeat entries count as handled only when a playlist exists. Without one, the
            // item falls through to super.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.share: {
                String text = "";
                // Builds the share text from the service when it has a track, as listening_to
                // applied to the now-playing text, plus a space and the URI when the item's URI
                // can be shared. Without a service track, the playlist's current item is used. If
                // the text is still empty, ShareHelper's default text is used.
                if (audioService != null && audioService.hasTrack()) {
                    String trackText = audioService.getNowPlayingText();
                    if (trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, trackText);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (text.length() > 0) text += " ";
                        text += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildNowPlayingText(playlist.getCurrentItem());
                }

                String shareText = text.length() == 0
                        ? getString(R.string.listening_to, ShareHelper.getDefaultText(this, lastPlayedIndex)) : text;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);

                handled = true;
                break;
            }

            // The shuffle entries apply the mode but report not handled, so
            // super.onOptionsItemSelected still receives them.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True whenever the service holds a list equal to this activity's one, whether or not it is
     * actually playing.
     */
    private boolean isCurrentPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }

    /**
     * Each entry carries the track position as its item id, and its group tells the meaning: 6
     * info, 1 ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected reads both back.
     * An invalid position produces no entries.
     */
    @Override
    public final void buildContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // A ringtone entry appears only when the device has a phone service.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Items with id -1 carry no track position, so super handles them.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        switch (groupId) {
            case 6:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(itemId);
                    if (trackItem != null) {
                        // The item is kept in pendingItem before dialog 3 opens, because
                        // onPrepareDialog reads it from there to start the look-up.
                        pendingItem = trackItem;
                        showDialog(3);
                    }
                }
                break;

            // Groups 1 to 3 are also used as request codes, and checkStoragePermissionAndSet turns
            // them into ringtone, notification or alarm types. Without the write-settings
            // permission, the user is first sent to the system settings screen.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(1, itemId);
                    } else {
                        showWriteSettingsDialog(1, itemId);
                    }
                }
                break;

            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(2, itemId);
                    } else {
                        showWriteSettingsDialog(2, itemId);
                    }
                }
                break;

            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        checkStoragePermissionAndSet(3, itemId);
                    } else {
                        showWriteSettingsDialog(3, itemId);
                    }
                }
                break;

            case 4:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(itemId);

                        if (trackItem != null) {
                            String text = buildNowPlayingText(trackItem);

                            if (text.length() == 0)
                                text = getString(R.string.listening_to, ShareHelper.getDefaultText(this, lastPlayedIndex));

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;

            // Two PendingIntents are made, each with its own request code from
            // RequestCodes.next(). Android treats PendingIntents with the same request code and an
            // equal Intent as one, so separate codes keep the play intent and the playlist load
            // intent apart. They are immutable from API 23 on.
            case 11:
                // Download the track to the cache and play it when done
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(itemId);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.trackType.isLiveStream()) {
                        int requestCode = RequestCodes.next();
                        Playlist loadPlaylist = playlist;
                        String title = trackItem.title;

                        Intent intent = new Intent("com.mivorio.dev706301.app838127.audio.action.PLAY", null, this,
                                AudioService.class);
                        intent.putExtra("com.mivorio.dev706301.app838127.extra.TRACK_INDEX", itemId);
                        intent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
                        if (loadPlaylist != null) {
                            intent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYLIST_ID", loadPlaylist.id);
                        }
                        intent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio370717_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.mivorio.dev706301.app838127.extra.TITLE", title);
                        }
                        Intent loadIntent = Audio370717_PlaylistManager.createLoadIntent(this, "Audio370717_playlist.json");
                        intent.putExtra("com.mivorio.dev706301.app838127.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent,
                                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, intent,
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                        if (autoPlayIntent != null) {
                            // A bound cache service receives the download directly. Otherwise the
                            // same request, with its auto-play intent, is sent as a DOWNLOAD start
                            // command.
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackItem.uri, false, true, autoPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev706301.app838127.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", trackItem.uri);
                                downloadIntent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY_INTENT", autoPlayIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Queues the download without auto-play. Live streams and items that are not
            // downloadable are skipped.
            case 12:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(itemId);
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.trackType.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.queueDownload(trackItem.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev706301.app838127.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", trackItem.uri);
                            intent.putExtra("com.mivorio.dev706301.app838127.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling is possible only through a bound cache service. There is no start
                // command fallback here.
                if (playlist != null && audioCacheService != null) {
                    AudioItem trackItem = playlist.getItem(itemId);
                    if (trackItem != null) {
                        audioCacheService.cancelDownload(trackItem.uri);
                    }
                }
                break;

            case 14:
            case 15:
                playTrack(itemId);

                getEventName();
                getActivityTitleForAnalytics();
                break;

            case 16:
                // Pause and stop act only when the chosen row is the current track of the list the
                // service holds.
                if (audioService != null && playlist != null
                        && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startPosition = 0;
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.startPosition = 0;
                    audioService.setResumePending(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                // Restart the track from the beginning
                if (audioService != null && playlist != null) {
                    boolean restarted = false;
                    // Restarting the current track seeks the service to 0 and resets the cached
                    // progress. For any other track only the cached progress is reset, which needs
                    // the bound cache service. The list is redrawn whenever something was reset.
                    if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.startPosition = 0;
                        audioService.setResumePending(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
                        }
                        restarted = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemProgress(playlist.getUri(itemId), 0);
                        restarted = true;
                    }
                    if (restarted) {
                        RecyclerView.Adapter adapter = trackList.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached copy through the bound service, or through a DELETE start command
            // when the service is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(itemId);
                    if (trackItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(trackItem.uri);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev706301.app838127.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev706301.app838127.extra.FROM_URI", trackItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Stores the request code and track index in the pending fields so the rationale dialog or
     * onRequestPermissionsResult can continue. With the storage permission already granted,
     * request codes 1, 2 and 3 map to the ringtone, notification and alarm types. The pending
     * fields are cleared afterwards.
     */
    private void checkStoragePermissionAndSet(int requestCode, int ringtoneMode) {
        this.pendingRequestCode = requestCode;
        this.pendingRingtoneType = ringtoneMode;

        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the platform asks for a rationale, the permission is requested only after the
            // user accepts the dialog. Declining or cancelling clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio370717.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRequestCode = -1;
                                        pendingRingtoneType = -1;
                                        return;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            }
                        });
                return;
            }

            // The result arrives in onRequestPermissionsResult under the same request code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return;
        }

        switch (requestCode) {
            case 1:
                setItemAsSound(ringtoneMode, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setItemAsSound(ringtoneMode, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setItemAsSound(ringtoneMode, RingtoneManager.TYPE_ALARM);
                break;
            default:
                break;
        }
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons, and its which argument tells OK from Cancel.
        // Dismissing the dialog any other way goes to cancelListener.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults, as when the request is interrupted, counts as denied. The
                // stored track index chooses the item.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Pending values are cleared after every result, including codes handed to super.
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    private void showWriteSettingsDialog(int requestCode, int ringtoneMode) {
        this.pendingRequestCode = requestCode;
        this.pendingRingtoneType = ringtoneMode;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Opens the system write-settings screen for this package. Request
                                // code 50 brings the answer back to onActivityResult.
                                Intent manageIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                manageIntent.setData(Uri.parse("package:com.mivorio.dev706301.app838127"));
                                startActivityForResult(manageIntent, 50);
                                return;
                            }
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                return;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
    }

    private boolean canWriteSettings() {
        boolean canWriteSettings = true;
        // Below API 23 no separate permission is needed, so writing counts as allowed.
        if (Build.VERSION.SDK_INT >= 23) {
            canWriteSettings = Settings.System.canWrite(this);
        }

        return canWriteSettings;
    }

    void showTrackInfoDialog(final AudioItem item, final LoadResult result) {
        // The pending look-up is cleared right away, so cancelling the progress dialog after this
        // point no longer cancels anything.
        pendingTask = null;
        pendingItem = null;

        if (handler != null) {
            // The dialog changes are posted to the activity's handler and run after the current
            // work. removeDialog(3) also discards the progress dialog, so the next showDialog(3)
            // builds it again and runs onPrepareDialog, which starts a new look-up.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    setTrackInfo(item, result);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    hasTrackChanged(item.uri);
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
        pendingTask = null;
        pendingItem = null;
    }

    /**
     * True only for a non-null URL that differs from the last failed one. For example, with
     * lastFailedUrl equal to u, u gives false, v gives true, and null gives false.
     */
    private boolean hasTrackChanged(String url) {
        return url != null && !url.equals(lastFailedUrl);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // OK and cancel both clear the flag, so a later recreation does
                                // not reopen the dialog.
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
                break;

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog cancels a running look-up and removes the
                        // dialog. Without a task, the cancel leaves the dialog as it is.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;

                            removeDialog(3);
                        }
                    }
                });
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Each section's heading, divider and text are shown only when that field is
            // non-empty, and hidden with GONE otherwise. A missing title shows the
            // track_has_no_title text instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Restoring the scroll is posted to the ScrollView so it runs after
                        // layout, when the description's height is known.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (textView != null) textView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Opening dialog 3 starts the look-up for pendingItem. For a live stream,
            // StreamInfoTask runs unless hasTrackChanged is false; the item's own info is then
            // posted at once. Other items use an asset task or a URL task, and the matching
            // listener fills the fields later.
            final AudioItem trackInfoItem = pendingItem;
            if (trackInfoItem != null) {
                if (trackInfoItem.trackType.isLiveStream()) {
                    if (hasTrackChanged(trackInfoItem.uri)) {
                        pendingItem = trackInfoItem;
                        StreamInfoTask streamTask = new StreamInfoTask(new Audio370717_StreamStatusListener(this, trackInfoItem), new Audio370717_TrackInfoFailure(this));
                        pendingTask = streamTask;
                        streamTask.execute(new String[]{trackInfoItem.uri});
                        return;
                    }
                    // A stream whose URL last failed is shown at once with the item's own info.
                    handler.post(new Audio370717_PlainTrackInfo(this, trackInfoItem));
                    return;
                }

                pendingItem = trackInfoItem;
                TrackInfoListener fileListener = new Audio370717_TrackTagsListener(this, trackInfoItem);
                if (trackInfoItem.isAsset()) {
                    AssetTrackInfoTask assetTask = new AssetTrackInfoTask(fileListener, new Audio370717_TrackInfoFailure(this));
                    pendingTask = assetTask;
                    try {
                        String url = trackInfoItem.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Assets are opened relative to the playlist folder. With folder music and
                        // uri a.mp3 the path is music/a.mp3. With an empty or null folder it is
                        // a.mp3.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + url : url;
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // If the asset can't be opened, the dialog still opens, with no result, so
                        // setTrackInfo uses only the item's title and description.
                        e.printStackTrace();
                        pendingTask = null;
                        pendingItem = null;
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showTrackInfoDialog(trackInfoItem, null);
                                }
                            });
                        }
                        return;
                    }
                }
                UrlInfoTask fileTask = new UrlInfoTask(fileListener, new Audio370717_TrackInfoFailure(this));
                pendingTask = fileTask;
                fileTask.execute(new String[]{trackInfoItem.uri});
                return;
            }

            // Without a pending item, as when dialog 3 comes back after its look-up already ended,
            // the progress dialog is removed again.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the write-settings screen continues the saved request, but only when
        // permission was granted and both pending values are set. Otherwise the pending values are
        // cleared.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 && pendingRingtoneType != -1) {
                    checkStoragePermissionAndSet(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone service. Only PHONE_TYPE_NONE makes
        // this false.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * for ringtones a phone service. Each failure shows its own toast. On success,
     * SetRingtoneService receives the item, the playlist folder and the RingtoneManager type, and
     * reports back through SetRingtoneReceiver.
     */
    private void setItemAsSound(int ringtoneMode, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(ringtoneMode)) {
                    item = playlist.getItem(ringtoneMode);
                }

                if (item != null) {
                    if (item.trackType.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent i = new Intent(this, SetRingtoneService.class);
                    i.putExtra("com.mivorio.dev706301.app838127.SetRingtoneService.AUDIO_ITEM", item);
                    i.putExtra("com.mivorio.dev706301.app838127.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    i.putExtra("com.mivorio.dev706301.app838127.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(i);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the three RingtoneManager types to their display names. Every caller in this class
     * passes one of these three, and any other value throws.
     */
    private String getSoundTypeName(int type) {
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
     * Builds title (album, artist, year), leaving out empty parts. For example, title T, album
     * empty, artist A and year Y give "T (A, Y)". The URI is added after a space when it can be
     * shared, and a missing title falls back to the URI alone. Non-empty text is wrapped in
     * listening_to. An empty string means the caller should use its own fallback.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";

        if (item != null) {
            String itemText = item.title;

            if (itemText != null && itemText.length() > 0) {
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    itemText += " (";
                    if (hasAlbum) {
                        itemText += album;

                        if (hasArtist) {
                            itemText += ", " + artist;
                        }
                        if (hasYear) {
                            itemText += ", " + year;
                        }
                    } else if (hasArtist) {
                        itemText += artist;

                        if (hasYear)
                            itemText += ", " + year;
                    } else if (hasYear) {
                        itemText += year;
                    }
                    itemText += ")";
                }

                if (item.hasShareableUri()) {
                    if (itemText.length() > 0) itemText += " ";
                    itemText += item.uri;
                }

                text = itemText;
            } else {
                String url = item.uri;

                if (url != null && url.length() > 0)
                    text = item.uri;
            }
        }

        return text.length() > 0 ? getString(R.string.listening_to, text) : text;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int buttonId = v.getId();
            if (buttonId == R.id.play) {
                // Play hands the activity's playlist to the service and starts its current index,
                // or 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;

                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.mivorio.dev706301.app838127.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);
                    startService(i);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.prev) {
                // Skip buttons go to the service when it plays this list. Otherwise only the
                // activity's own index moves and the list is redrawn, so the chosen row is ready
                // for the next play.
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = trackList.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (buttonId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK,
                // ALL_TRACKS and back to OFF, with a toast naming the new mode each time.
                Playlist.ShuffleMode mode = getShuffleMode();

                if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (buttonId == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();

                switch (mode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view when the item exists. Before the menu exists, it only
     * sets a flag that onCreateOptionsMenu acts on.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
            return;
        }
        startProgressWhenReady = true;
    }

    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }

        startProgressWhenReady = false;
    }

    /**
     * Finds the seek bar again on each call, since onStop nulls it. When the service holds this
     * list and has a track, it sets the bar range to the duration and fills in title and times,
     * showing 0:00 for -1. It starts progressUpdater while playing. Otherwise it shows the idle
     * state.
     */
    private void updatePlaybackUi() {
        progressBar = (SeekBar) findViewById(R.id.seekbar);

        if (progressBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                progressBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    progressBar.setMax(audioService.getDuration());

                    // The title is replaced only when no title view is cached, no status text
                    // exists, or the status is the no_track text, so a newer broadcast title is
                    // kept.
                    if (trackTitleText == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        progressBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormat.format(currentPosition));
                    } else {
                        progressBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                        progressBar.postDelayed(progressUpdater, 1000L);
                } else {
                    progressBar.setProgress(0);
                }
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only when the service plays this list.
                        // Otherwise just the time text follows the thumb.
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }

            progressBar.setEnabled(false);
            progressBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopTimeBlink();

            // The list is redrawn in the idle state so rows lose any playing marks.
            RecyclerView.Adapter adapter = trackList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The manager answers with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes
     * PlaylistManagerReceiver expand the playlist instead. maxAge is in milliseconds.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent i = new Intent("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.action.LOAD", null, this,
                Audio370717_PlaylistManager.class);
        i.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", "Audio370717_playlist.json");
        i.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    private void requestPlaylistSave() {
        Intent i = new Intent("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.action.SAVE", null, this,
                Audio370717_PlaylistManager.class);
        i.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", "Audio370717_playlist.json");
        // The manager reads the list to save from its static slot, so it must be set before the
        // service starts.
        Audio370717_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    private void updatePlayPauseButtons(boolean visible) {
        // The flag means playing. It counts only when the service holds this list, and when both
        // buttons exist exactly one of play and pause is visible.
        visible = visible && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode shuffle) {
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (ib != null) {
            switch (shuffle) {
                case SEQUENTIAL:
                    // SEQUENTIAL and unknown modes get the shuffle icon with the inactive tint.
                    // SHUFFLE keeps the current icon and gets the active tint.
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    ib.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    ib.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    ib.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeat) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeat) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    // ONE_TRACK switches to the repeat-one icon. ALL_TRACKS and OFF use the plain
                    // repeat icon and differ only in tint.
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ViewUtils.getColor(this, R.attr.colorPrimary));
                    // The second setColorFilter replaces the first, so ALL_TRACKS ends with
                    // primaryColor in SRC_IN mode.
                    indicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(String message) {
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

    private void setTotalTimeText(String text) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeText != null)
            totalTimeText.setText(text);
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeText != null)
            currentTimeText.setText(text);
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when no title view exists, so the text is still saved in
        // onSaveInstanceState.
        statusText = title;
        if (trackTitleText == null)
            trackTitleText = (TextView) findViewById(R.id.track_title);

        if (trackTitleText != null)
            trackTitleText.setText(title);
    }

    private void stopTimeBlink() {
        // Does nothing until the current-time view has been cached by setCurrentTimeText. After
        // stopping, the view is forced visible so it isn't left hidden mid-blink.
        if (timeBlinker != null && currentTimeText != null) {
            timeBlinker.stop();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    private void setTrackInfo(AudioItem item, LoadResult result) {
        // A result other than the shared empty one, compared by identity, adds two line breaks and
        // the song title under the item title, and fills the status block with online state,
        // listeners, peak, max and bitrate. Artist, album and year are always blanked, so
        // onPrepareDialog hides those sections.
        if (result != null && result != LoadResult.empty()) {
            String newLine = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + newLine + newLine + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            trackInfoShoutcast = new StringBuilder()
                    .append(getString(result.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(newLine)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners)))
                    .append(newLine)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners)))
                    .append(newLine)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners)))
                    .append(newLine)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate)))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    private void resetProgress() {
        // Finds the seek bar again if onStop nulled it. The time text resets even when no bar
        // exists.
        if (progressBar == null) {
            progressBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    // Hands the given playlist to the service, keeping the service's current track where possible
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service already has a list, this sets the new list's current index to the
        // service's current item, found first by item and then by URI. If the service list matches
        // neither the activity's list nor the new one, nothing is handed over. The new list always
        // takes the service's player state before the service receives it with start position 0.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.syncState();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSameList(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only when its item equals the service's
                    // current item. Otherwise the item is searched for in the new list, and -1
                    // leaves the index unchanged.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private static boolean shouldRefreshPlaybackUi() {
        return true;
    }

    private static boolean isProgressLoggingEnabled() {
        return false;
    }

    private static boolean isNowPlayingTextEnabled() {
        return true;
    }

    private static boolean isCachingEnabled() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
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
    protected void onUserLeaveHint() {
    }

    /**
     * Gets the RINGTONE_SET and ERROR broadcasts from SetRingtoneService. It is registered only
     * between onStart and onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.mivorio.dev706301.app838127.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev706301.app838127.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // playlistMatch ends false when there is no service or the service holds a different
            // list, so the service is handed the new list only when it already plays the old one.
            // Because a null service also sets it false, the later audioService calls under this
            // flag always have a service.
            boolean playlistMatch = true;

            if ("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameList(playlist)) {
                    playlistMatch = false;
                }
                // The current modes are read before the loaded list replaces the field, and then
                // put on it, so the user's saved shuffle and repeat override those stored in the
                // file.
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist loaded = Audio370717_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateModeIcons();
                    // A loaded list is saved again at once, while an expanded list was already
                    // saved by the manager because SAVE_AFTER_EXPANDING was set.
                    requestPlaylistSave();
                    if (playlistMatch) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    shouldRefreshPlaybackUi();
                    updatePlaybackUi();
                    isProgressLoggingEnabled();
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.State.Paused) {
                        startTimeBlink();
                    }
                    isCachingEnabled();
                }
                return;
            }

            // No usable saved file was found, so the playlist is built again by expanding.
            if ("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
                return;
            }

            if ("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSameList(playlist)) {
                    playlistMatch = false;
                }
                Playlist.RepeatMode repeat = getRepeatMode();
                Playlist.ShuffleMode shuffle = getShuffleMode();

                Playlist expanded = Audio370717_PlaylistManager.getCurrentPlaylist();
                if (expanded != null) {
                    playlist = expanded;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateModeIcons();
                    if (playlistMatch) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                    isCachingEnabled();
                }
                stopRefreshSpinner();
                return;
            }

            // SAVED needs no action. For ERROR, only an expanding failure stops the spinner. A
            // status name that is not a PlaylistStatus makes valueOf throw.
            if (!"com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus plStatus = PlaylistStatus.valueOf(status);
                    switch (plStatus) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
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
            isCachingEnabled();
            // LOADED means the cache data has just been read, so it is checked again against files
            // and the player. Every broadcast, STATUS_CHANGE included, redraws the list.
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
     * A fresh task is made each time because an AsyncTask can be executed only once. The activity
     * is set before execute so doInBackground can read it.
     */
    private void startCacheSync() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service plays this activity's list, so another
            // screen's playback does not change this transport bar.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.mivorio.dev706301.app838127.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.STATE");
                intent.getIntExtra("com.mivorio.dev706301.app838127.extra.PLAYER_TYPE", 0);

                // valueOf throws when the STATE extra is missing or unknown. Preparing shows the
                // new title and the pause button and resets the time. Stopped resets progress and
                // clears a real title. Playing redraws everything. Paused shows play and starts
                // blinking the time.
                switch (AudioService.State.valueOf(newState)) {
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        shouldRefreshPlaybackUi();
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;

                    case Paused:
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;

                    default:
                        break;
                }

                RecyclerView.Adapter adapter = trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            // The bar and time text follow the service's SEEK_POSITION when the bar exists. A
            // missing extra gives 0.
            if ("com.mivorio.dev706301.app838127.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev706301.app838127.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                    return;
                }
                isProgressLoggingEnabled();
                return;
            }

            if ("com.mivorio.dev706301.app838127.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                isNowPlayingTextEnabled();
                String text = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no_track text. A new text that arrives while
                // the service is stopped and a title is still shown clears the title instead.
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.State.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }
                setTrackTitle(text);
                return;
            }

            // TRACK_CHANGED needs no work here. ERROR shows its message as the title when one is
            // present.
            if (!"com.mivorio.dev706301.app838127.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev706301.app838127.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev706301.app838127.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }
    }

    // Brings the cache service's per-track states in line with the playlist and the player
    final class CacheSyncTask extends AsyncTask {
        Audio370717 activity;

        @Override
        protected final void onPostExecute(Object obj) {
            // The list is redrawn only when the sync changed something and was not cancelled in
            // the meantime.
            Boolean altered = (Boolean) obj;
            if (!isCancelled() && altered && activity.trackList != null) {
                RecyclerView.Adapter adapter = activity.trackList.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean altered = false;
            AudioCacheService cacheService = activity.audioCacheService;
            if (currentPlaylist != null && cacheService != null) {
                boolean checkCacheFiles = StorageUtils.isExternalStorageAvailable();
                boolean resumePendingDownloads = StorageUtils.isDownloadAllowed();
                if (activity.audioService != null) {
                    boolean isPlayingList = currentPlaylist.isSameList(activity.audioService.getPlaylist());
                    // For another list, the empty item stands in for the playing one, so
                    // track.matches finds no playing track there.
                    AudioItem playingItem = isPlayingList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = currentPlaylist.size();
                    altered = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String sourcePath = track.uri;
                            boolean isPlayingTrack = track.matches(playingItem);
                            if (cacheService.isReady(sourcePath)) {
                                CacheItem cacheItem = cacheService.getItem(sourcePath);
                                if (cacheItem.downloaded) {
                                    // A downloaded flag is dropped when its file is missing, and
                                    // also whenever storage can't be checked. For example, with
                                    // checkCacheFiles false the test is not (false and ...), which
                                    // is true, so the item is marked not downloaded.
                                    if (!(checkCacheFiles && cachedFileExists(cacheService, cacheItem.fileName))) {
                                        cacheService.setItemDownloaded(sourcePath, false);
                                        altered = true;
                                    }
                                } else if (cacheItem.state == CacheItem.ItemState.DOWNLOADED) {
                                    if (checkCacheFiles && cachedFileExists(cacheService, cacheItem.fileName)) {
                                        cacheService.setItemDownloaded(sourcePath, true);
                                    } else {
                                        cacheService.setItemState(sourcePath, CacheItem.ItemState.NONE);
                                    }
                                    altered = true;
                                }
                                CacheItem.ItemState state = cacheItem.state;
                                // Queued downloads are resumed only when downloading is allowed
                                // and the track can be downloaded. PLAYING or STREAMING is left
                                // only on the track the service is actually playing.
                                if (resumePendingDownloads && state == CacheItem.ItemState.QUEUED) {
                                    if (track.isDownloadable() && !track.trackType.isLiveStream()) {
                                        cacheService.queueDownload(track.uri);
                                    }
                                } else if ((state == CacheItem.ItemState.PLAYING || state == CacheItem.ItemState.STREAMING)
                                        && (!isPlayingList || !isPlayingTrack)) {
                                    cacheService.setItemState(sourcePath, CacheItem.ItemState.STOPPED);
                                    altered = true;
                                }
                            }
                            // The playing track is marked STREAMING or PLAYING while playing, or
                            // PAUSED while paused. In any other service state it is skipped and
                            // does not count as a change.
                            if (isPlayingList && isPlayingTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        cacheService.setItemState(sourcePath, CacheItem.ItemState.STREAMING);
                                    } else {
                                        cacheService.setItemState(sourcePath, CacheItem.ItemState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    cacheService.setItemState(sourcePath, CacheItem.ItemState.PAUSED);
                                }
                                altered = true;
                            }
                        }
                    }
                } else {
                    // With no service, only the file checks run. An entry counts as changed only
                    // when its flag or state was actually corrected.
                    int count = currentPlaylist.size();
                    altered = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = currentPlaylist.getItem(i);
                        if (track != null) {
                            String sourcePath = track.uri;
                            if (cacheService.isReady(sourcePath)) {
                                CacheItem cacheItem = cacheService.getItem(sourcePath);
                                if (cacheItem.downloaded) {
                                    if (checkCacheFiles && cachedFileExists(cacheService, cacheItem.fileName)) {
                                        continue;
                                    }
                                    cacheService.setItemDownloaded(sourcePath, false);
                                } else {
                                    if (cacheItem.state != CacheItem.ItemState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (checkCacheFiles && cachedFileExists(cacheService, cacheItem.fileName)) {
                                        cacheService.setItemDownloaded(sourcePath, true);
                                    } else {
                                        cacheService.setItemState(sourcePath, CacheItem.ItemState.NONE);
                                    }
                                }
                                altered = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return altered;
        }

        /**
         * A null or empty file name counts as missing without touching storage. Otherwise the
         * cache service gives the full path and the file must exist there.
         */
        private boolean cachedFileExists(AudioCacheService service, String fileName) {
            return fileName != null && fileName.length() > 0
                    && new File(service.getCacheFilePath(fileName)).exists();
        }

        @Override
        protected final void onCancelled() {
        }
    }
}
