/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping the resulting playlist in a static field and reporting each outcome through local
 * broadcasts. Cancel requests are caught in onStartCommand on the main thread, before they are
 * queued, so they can stop a load or expansion that is already running. Each step sets a status
 * that is held in memory and also written to SharedPreferences, so the static helpers can query
 * progress without a service instance. Expansion needs a current playlist, set by an earlier load
 * or by setCurrentPlaylist, and can be followed by a save.
 */
package com.mivorio.dev706301.app838127;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio370720_PlaylistManager extends IntentService {

    /**
     * Package-visible preference key, written by persistStatus and read back by readStatus.
     */
    static final String PREF_STATUS = "STATUS";

    /**
     * Name of the preferences file shared by the writer (setStatus) and the static readers.
     */
    private static final String PREFS_NAME = "com.mivorio.dev706301.app838127.Audio370720.PlaylistManager";

    /**
     * Action and broadcast names are built in the static block from getActionPrefix.
     */
    private static final String ACTION_LOAD;
    private static final String ACTION_EXPAND;
    private static final String ACTION_SAVE;
    private static final String ACTION_CANCEL;

    private static final String EXTRA_MAX_AGE_MILLISECS;
    private static final String EXTRA_FILENAME;
    private static final String EXTRA_FILES_RES_ID;
    private static final String EXTRA_TITLES_RES_ID;
    private static final String EXTRA_DESCRIPTIONS_RES_ID;
    private static final String EXTRA_TRACK_TYPES_RES_ID;
    private static final String EXTRA_SAVE_AFTER_EXPANDING;

    private static final String BROADCAST_PLAYLIST_LOADED;
    private static final String BROADCAST_PLAYLIST_NOT_LOADED;
    private static final String BROADCAST_PLAYLIST_EXPANDED;
    private static final String BROADCAST_PLAYLIST_SAVED;

    private static final String BROADCAST_ERROR;

    private static final String EXTRA_STATUS;
    private static final String EXTRA_PLAYLIST_ID;

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread writes it while onDestroy and onStartCommand read it on
     * the main thread.
     */
    private volatile PlaylistStatus status;
    /**
     * Set only from onStartCommand and never cleared, so once set it holds for every intent this
     * instance still handles.
     */
    private volatile boolean cancelled;
    /**
     * The most recent load or save helper, kept so that cancel and onDestroy can reach whichever
     * one is active.
     */
    private volatile Playlist.PlaylistFile fileLoader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so it outlives a single service instance; it is replaced only by a successful load,
     * a successful expand, or setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    static {
        final String prefix = Audio370720_PlaylistManager.getActionPrefix();
        // Extras use a shorter prefix than actions and broadcasts
        final String extraPrefix = "com.mivorio.dev706301.app838127.PlaylistManager.";

        ACTION_LOAD = prefix + "action.LOAD";
        ACTION_EXPAND = prefix + "action.EXPAND";
        ACTION_SAVE = prefix + "action.SAVE";
        ACTION_CANCEL = prefix + "action.CANCEL";

        EXTRA_MAX_AGE_MILLISECS =  extraPrefix + "extra.MAX_AGE_MILLISECS";
        EXTRA_FILENAME = extraPrefix + "extra.FILENAME";
        EXTRA_FILES_RES_ID = extraPrefix + "extra.FILES_RES_ID";
        EXTRA_TITLES_RES_ID = extraPrefix + "extra.TITLES_RES_ID";
        EXTRA_DESCRIPTIONS_RES_ID = extraPrefix + "extra.DESCRIPTIONS_RES_ID";
        EXTRA_TRACK_TYPES_RES_ID = extraPrefix + "extra.TRACK_TYPES_RES_ID";
        EXTRA_SAVE_AFTER_EXPANDING = extraPrefix + "extra.SAVE_AFTER_EXPANDING";

        BROADCAST_PLAYLIST_LOADED = prefix + "broadcast.PLAYLIST_LOADED";
        BROADCAST_PLAYLIST_NOT_LOADED = prefix + "broadcast.PLAYLIST_NOT_LOADED";
        BROADCAST_PLAYLIST_EXPANDED = prefix + "broadcast.PLAYLIST_EXPANDED";
        BROADCAST_PLAYLIST_SAVED = prefix + "broadcast.PLAYLIST_SAVED";

        BROADCAST_ERROR = prefix + "broadcast.ERROR";

        EXTRA_STATUS = extraPrefix + "extra.STATUS";
        EXTRA_PLAYLIST_ID = extraPrefix + "extra.PLAYLIST_ID";
    }

    public Audio370720_PlaylistManager() {
        super("Audio370720_PlaylistManager");

        // Starts as UNKNOWN in memory only; nothing is persisted until the first setStatus call.
        this.status = PlaylistStatus.UNKNOWN;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio370720_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return Audio370720_PlaylistManager.currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created here so that it exists before the first onHandleIntent call, which needs it to
        // broadcast.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left alone, so destroying the service never marks a write as
        // cancelled; a pending or running load is marked cancelled instead.
        if (this.status != PlaylistStatus.SAVING && this.fileLoader != null
                && (this.fileLoader.isPending() || this.fileLoader.isRunning())) {
            this.fileLoader.state = Playlist.PlaylistFile.State.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // the worker is still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.fileLoader != null) {
                    this.fileLoader.state = Playlist.PlaylistFile.State.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                this.stopSelf();
            }
        }

        // Every intent, cancel included, is still passed on and queued; onHandleIntent then
        // ignores the cancel.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the maximum age is one day: 1000 * 60 * 60 * 24 = 86,400,000 ms.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000L * 60 * 60 * 24);

                // A null or empty file name is reported as ERROR_LOADING without touching any
                // file.
                if (filename != null && !"".equals(filename)) {
                    Intent broadcastIntent;

                    final Playlist newPlaylist = this.loadPlaylist(filename, maxAge);

                    // Cancellation is checked only after loadPlaylist returns, and it wins over
                    // any loaded result, so a cancelled load leaves currentPlaylist unchanged.
                    if (this.cancelled || this.fileLoader != null && this.fileLoader.isCancelled()
                            || this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, (String)null);
                    } else {
                        // A non-null playlist here means loadPlaylist found a file that was
                        // present, unfailed and fresh enough.
                        if (newPlaylist != null) {
                            if (newPlaylist != null) {
                                broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = newPlaylist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                                this.broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // The receiver gets the status loadPlaylist left behind, such as
                            // STALE, NOT_FOUND or ERROR_LOADING, to tell why nothing was loaded.
                            broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, (String)null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);

                Playlist newPlaylist = null;
                // Works on a snapshot of the static playlist, so a concurrent setCurrentPlaylist
                // does not change which playlist gets expanded.
                final Playlist oldPlaylist = currentPlaylist;
                boolean saveAfterExpanding = false;

                if (oldPlaylist != null) {
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this check, because "".equals(null) is false;
                    // savePlaylist then rejects it and reports ERROR_SAVING.
                    saveAfterExpanding =  !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Reports the cancel here; the CANCELLED_EXPANDING status then stops the check
                    // after the expansion from sending a second error.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError((String)null, oldPlaylist.id);
                    } else if (oldPlaylist != null) {
                        final Resources oldPlaylistResources = this.getResources();
                        if (oldPlaylistResources != null) {
                            this.expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
                            if (this.expander != null) {
                                // Every resource-id extra must name a string-array of this app,
                                // because getStringArray throws Resources.NotFoundException for an
                                // id it cannot resolve, and 0 is the default.
                                final String[] files = oldPlaylistResources.getStringArray(filesResId);
                                final String[] titles = oldPlaylistResources.getStringArray(titlesResId);
                                final String[] descriptions = oldPlaylistResources.getStringArray(descriptionsResId);
                                final String[] trackTypes = oldPlaylistResources.getStringArray(trackTypesResId);
                                // Copies the old playlist's identity and display fields, so the
                                // expanded playlist replaces it under the same id.
                                final Playlist.PlaylistExpander expander = this.expander;
                                expander.className = oldPlaylist.className;
                                expander.title = oldPlaylist.title;
                                expander.description = oldPlaylist.description;
                                expander.subtitle = oldPlaylist.subtitle;
                                expander.imageUrl = oldPlaylist.imageUrl;
                                newPlaylist = expander
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel that arrives during the expansion discards the newly built
                    // playlist.
                    if (this.cancelled || this.expander != null && this.expander.isCancelled()) {
                        if (this.status != PlaylistStatus.CANCELLED_EXPANDING) {
                            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            this.broadcastError((String)null, oldPlaylist.id);
                        }
                    } else if (newPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast goes out and before
                        // currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        if (newPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                            this.broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if (saveAfterExpanding) {
                            // The save is only attempted after the EXPANDED broadcast, so
                            // listeners see EXPANDED first and then SAVED or an error.
                            this.savePlaylist(newPlaylist, saveFilename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError((String)null, oldPlaylist.id);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a file name nor a playlist id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError((String)null, (String)null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);

                // Saves whatever playlist is current; if it is null, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String saveFileName = intent.getStringExtra(EXTRA_FILENAME);

                this.savePlaylist(playlist, saveFileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing here, cancel is handled in onStartCommand
            }
        }
    }

    /**
     * Returns a playlist only when the file loaded without being cancelled or failing and is no
     * older than maxAge; in every other case it returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        this.fileLoader = new Playlist.PlaylistFile();
        if (this.fileLoader != null) {
            try {
                // The time is taken before the load, so the time spent reading the file does not
                // count toward the file's age.
                final long accessTime = System.currentTimeMillis();
                this.fileLoader.load(this, filename);
                if (!this.fileLoader.isCancelled() && !this.fileLoader.hasFailed()) {
                    final long age = accessTime - this.fileLoader.timestamp;
                    // maxAge of zero or less turns the check off; for example, a maxAge of
                    // 86,400,000 with a timestamp 90,000,000 ms before accessTime gives STALE, and
                    // a timestamp in the future (age below 0) is treated as stale too.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = this.fileLoader.toPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (this.fileLoader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Always ends in SAVED or ERROR_SAVING, each with its own broadcast, so callers never need to
     * report the result themselves.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces fileLoader with a writer built from the playlist, so cancel reaches the
            // save, while onDestroy skips it because the status is SAVING.
            this.fileLoader = new Playlist.PlaylistFile(playlist);
            if (this.fileLoader != null) {
                try {
                    this.fileLoader.save(this, filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (saved) {
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(filename);
        } else {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, (String)null);
        }
    }

    /**
     * Updates the in-memory and the persisted status together, so the static readers stay in step
     * with the worker.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.persistStatus(PREF_STATUS, status);
    }

    private void persistStatus(String key, PlaylistStatus value) {
        final SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a readStatus call made after setStatus returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Gives UNKNOWN when nothing has been stored; the stored string always comes from name() in
     * persistStatus, so valueOf maps it back to a constant.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = wrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(Audio370720_PlaylistManager.PREF_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(Audio370720_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so any component
     * with a context can call them.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return Audio370720_PlaylistManager.readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = Audio370720_PlaylistManager.readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = Audio370720_PlaylistManager.readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String fileName) {
        final Intent intent = new Intent(ACTION_LOAD, (Uri)null, context, Audio370720_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a saved file of any age
        // is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastSaved(String fileName) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Always includes the current status name, so the caller must set the status first; the file
     * name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for action and broadcast names only; the extras use a different prefix.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev706301.app838127.Audio370720.PlaylistManager.";
    }
}
