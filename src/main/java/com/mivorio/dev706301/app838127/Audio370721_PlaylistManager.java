package com.mivorio.dev706301.app838127;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading and saving playlists, and optionally expanding playlists from resource arrays.
 * 
 * Clients and AudioService communicate via broadcasts sent with a LocalBroadcastManager.
 * Clients can check progress by periodically calling the helper method isExpanding, isLoading, or isSaving, or recording the
 *  output of readStatus (each call to readStatus opens the SharedPreferences file again).
 */
public class Audio370721_PlaylistManager extends IntentService {
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistFile loader;
	private volatile  Playlist.PlaylistExpander expander;
	/** Used to cancel an operation. */
	private volatile boolean cancelled;

	private LocalBroadcastManager broadcaster;

	/** The Playlist that is currently loaded and/or expanded. A shared reference between AudioService and PlaylistManager. */
	private static Playlist sharedPlaylist;

	public Audio370721_PlaylistManager() {
		super("Audio370721_PlaylistManager");
	}

	/** Sets the shared Playlist object used to help synchronize AudioService with PlaylistManager. */
	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	/** Gets the shared Playlist object used to help synchronize AudioService with PlaylistManager. */
	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// cancel any operations in progress
		if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isRunning() || this.loader.isPending()))
			this.loader.state = Playlist.PlaylistFile.State.CANCELLED;	// cancel
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending()))
			this.expander.cancel();

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL must be handled here rather than in onHandleIntent, because IntentService queues
		// Intents and a CANCEL would otherwise wait behind the very operation it is meant to stop.
		if (intent != null)
			if (CANCEL.equals(intent.getAction()))
			{
				// The flag is never reset, so it only affects Intents handled before this instance
				// is destroyed; stopSelf below lets the next start create a fresh instance.
				this.cancelled = true;

				// cancel any operations in progress
				if (this.loader != null)
					this.loader.state = Playlist.PlaylistFile.State.CANCELLED;	// cancel
				if (this.expander != null)
					this.expander.cancel();

				this.stopSelf();
			}

		return super.onStartCommand(intent, flags, startId);
	}

	/** Handles LOAD, EXPAND and SAVE Intents sent by the client.
	 * Results are broadcast via LocalBroadcastManager.
	 *  */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD.equals(action)) {
				// Load the file
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Only used when the LOAD Intent carries no max-age extra; loadIntent always puts
				// 0, so playlists it starts are accepted at any age.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 24 hours
				Playlist loadedPlaylist = null;
				if (filename != null && !"".equals(filename)) {
					loadedPlaylist = loadPlaylist(filename, maxAge);
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.sendErrorBroadcast(filename, null);
					return;
				}

				// did the client cancel this operation?
				if (this.cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.sendErrorBroadcast(filename, null);
					return;
				}

				// success or failure
				if (loadedPlaylist != null) {
					// success
					if (loadedPlaylist != null) {
						// Broadcast the loaded playlist
						final Intent intentPLaylistLoaded = new Intent();
						intentPLaylistLoaded.setAction(ACTION_PLAYLIST_LOADED);
						intentPLaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// The shared reference is replaced before the broadcast goes out, so
						// receivers reading getSharedPlaylist see the new playlist.
						sharedPlaylist = loadedPlaylist;
						intentPLaylistLoaded.putExtra(EXTRA_FILENAME, filename);
						intentPLaylistLoaded.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						broadcaster.sendBroadcast(intentPLaylistLoaded);
					}
				}
				else
				{
					// failure
					final Intent intentErrorLoading = new Intent();
					intentErrorLoading.setAction(ACTION_PLAYLIST_NOT_LOADED);
					intentErrorLoading.addCategory(Intent.CATEGORY_DEFAULT);
					// At this point status holds the reason loadPlaylist recorded, such as
					// NOT_FOUND, STALE or ERROR_LOADING, and receivers can tell the failures apart
					// by it.
					intentErrorLoading.putExtra(EXTRA_STATUS, this.status.name());
					intentErrorLoading.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(intentErrorLoading);
				}
			} else if (EXPAND.equals(action)) {
				// Expand the Playlist
				this.setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on whatever LOAD or setSharedPlaylist last stored, so a LOAD must
				// have succeeded first or this reports ERROR_EXPANDING with no id.
				final Playlist playlist = sharedPlaylist;
				Playlist expandedPlaylist = null;

				if (playlist != null) {
					final String playlistID = playlist.id;
					// A missing extra gives resource id 0, which getStringArray cannot resolve and
					// which throws rather than yielding an empty array.
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descripionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int videoTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this test; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(saveFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// expand the playlist from the resource arrays given in the Intent
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, playlist.id);
						return;
					}
					else
					if (playlist != null) {
						Resources res = this.getResources();
						if (res != null)
						{
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander!= null) {
								String files[] = res.getStringArray(filesResID);
								String titles[] = res.getStringArray(titlesResID);
								String descriptions[] = res.getStringArray(descripionsResID);
								String videoTypes[] = res.getStringArray(videoTypesResID);
								expander.className = playlist.className;
								expander.description = playlist.description;
								expander.author = playlist.author;
								expander.imageUrl = playlist.imageUrl;
								expander.category = playlist.category;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, videoTypes).build();
							}
						}
					}

					if (this.expander != null && expander.isCancelled()) {
						// cancelled before it completed
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendErrorBroadcast(null, playlistID);
						return;
					}
					else
					if (expandedPlaylist != null) {
						// success: notify AudioService
						this.setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							// Broadcast the expanded playlist:
							final Intent intentPLaylistExpanded = new Intent();
							intentPLaylistExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
							intentPLaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							sharedPlaylist = expandedPlaylist;
							intentPLaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(intentPLaylistExpanded);
						}

						// should we save it?
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, saveFilename);
						}
					}
					else // failure -- playlist not expanded
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.sendErrorBroadcast(null, playlistID);
					}
				}
				else
				{
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.sendErrorBroadcast(null, null);
					return;
				}
			}
			else if (SAVE.equals(action)) {
				// Save the Playlist
				this.setStatus(PlaylistStatus.SAVING);
				savePlaylist(sharedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (CANCEL.equals(action))
			{
				// this Intent is handled by onStartCommand
			}
		}
	}

	/**
	 * Returns null for a cancelled, failed, stale or missing file; the reason is left in status
	 * rather than returned.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist loadedPlaylist = null;

		// Load the playlist and compare its last-modified time with the current time
		loader = new Playlist.PlaylistFile();
		if (loader != null)
			try {
				long millisBefore = System.currentTimeMillis();

				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long lastModified = loader.timestamp;
					final long delta = millisBefore - lastModified;
					// delta is measured from before the load began, so a file written during the
					// load gives a negative delta and is treated as stale unless maxAge is zero or
					// less. Example: maxAge 86,400,000 and a file modified 90,000,000 ms earlier
					// is stale.
					if (maxAge <= 0 || (0 <= delta && delta <= maxAge)) {
						loadedPlaylist = loader.toPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(loadedPlaylist);
					} else { // playlist is old
						this.setStatus(PlaylistStatus.STALE);
						// loaded playlist is null
					}
				} else if (loader.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					// loaded playlist is null
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
				// loaded playlist is null
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				// loaded playlist is null
			}

		return loadedPlaylist;
	}

	private void savePlaylist(final Playlist playlistToSave, final String saveFilename) {
		if (playlistToSave != null && saveFilename != null && !"".equals(saveFilename)) {
			this.setStatus(PlaylistStatus.SAVING);

			// Saving reuses the loader field, so a later cancel or onDestroy sees the save through
			// it; onDestroy skips it only while status is SAVING.
			loader = new Playlist.PlaylistFile(playlistToSave);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, saveFilename);
				this.setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(saveFilename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for a null playlist, an empty or null filename, or an IOException while writing.
		this.setStatus(PlaylistStatus.ERROR_SAVING);
		this.sendErrorBroadcast(saveFilename, null);
	}

	/** setStatus sets the private 'status' field and records it in a SharedPreferences file,
	 *  so it can be read from other components.
	 *  */
	private void setStatus(final PlaylistStatus newStatus) {
		this.status = newStatus;
		this.saveStatusPref(PrefsKey_Status, newStatus);
	}

	private void saveStatusPref(final String key, PlaylistStatus status) {
		// This file name must match the one in readStatus or readers never see the written status.
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN until the service has recorded a status. valueOf throws if the stored string
	 * is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev706301.app838127.Audio370721.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains(PrefsKey_Status)) {
			status = PlaylistStatus.valueOf(prefs.getString(PrefsKey_Status, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean isExpanding = readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
		return isExpanding;
	}

	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		boolean isLoading = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;	/* expanding counts as loading */
		return isLoading;
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		// An expansion can end in a save when SAVE_AFTER_EXPANDING is set, so EXPANDING is
		// reported as saving too.
		boolean isSaving = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;	/* expanding implies saving */
		return isSaving;
	}

	static Intent loadIntent(Context context, final String loadFilename) {
		Intent intentLoadPlaylist = new Intent(LOAD, null, context, Audio370721_PlaylistManager.class);
		intentLoadPlaylist.putExtra(EXTRA_FILENAME, loadFilename);
		// Zero or less disables the age check in loadPlaylist, so a file of any age is accepted.
		final long maxAgeMilliseconds = 0;	// when this is zero, it's ignored
		intentLoadPlaylist.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMilliseconds);
		return intentLoadPlaylist;
	}

	private void sendSavedBroadcast(String saveFilename) {
		final Intent intentPLaylistSaved = new Intent();
		intentPLaylistSaved.setAction(ACTION_PLAYLIST_SAVED);
		intentPLaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
		intentPLaylistSaved.putExtra(EXTRA_FILENAME, saveFilename);
		broadcaster.sendBroadcast(intentPLaylistSaved);
	}

	private void sendErrorBroadcast(String filename, String playlistID) {
		final Intent intentError = new Intent();
		intentError.setAction(ACTION_ERROR);
		intentError.addCategory(Intent.CATEGORY_DEFAULT);
		intentError.putExtra(EXTRA_STATUS, this.status.name());
		if (filename !=null) intentError.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null) intentError.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		this.broadcaster.sendBroadcast(intentError);
	}

	/** Action to load a Playlist. isLoading returns true while the Playlist is loading. */
	private static final String LOAD = getActionPrefix() + "action.LOAD";

	/** Action to expand the shared Playlist. isExpanding returns true while it is expanding. */
	private static final String EXPAND = getActionPrefix() + "action.EXPAND";

	/** Action to save a Playlist. */
	private static final String SAVE = getActionPrefix() + "action.SAVE";

	/** Action to cancel a load, expand, or save operation in progress. */
	private static final String CANCEL = getActionPrefix() + "action.CANCEL";

	/** Maximum age of a loaded playlist file; zero or less accepts any age. */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev706301.app838127.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev706301.app838127.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev706301.app838127.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev706301.app838127.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev706301.app838127.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev706301.app838127.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static String getActionPrefix() {
		return "com.mivorio.dev706301.app838127.Audio370721.PlaylistManager.";
	}

	public static final String EXTRA_FILENAME = "com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME";
	private static final String PrefsKey_Status = "STATUS";
	public static final String EXTRA_STATUS = "com.mivorio.dev706301.app838127.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev706301.app838127.PlaylistManager.extra.PLAYLIST_ID";

	public static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

	public static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
}
