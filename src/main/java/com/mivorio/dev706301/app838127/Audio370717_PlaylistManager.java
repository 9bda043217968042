/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a cancel request takes effect at once on the main thread through onStartCommand. Each step
 * records its progress in a status that is kept in a volatile field and also written to shared
 * preferences, so the static readers can report it from other components. Loaded or expanded
 * playlists go into the static currentPlaylist, which later EXPAND and SAVE requests read. Every
 * outcome is announced by a local broadcast carrying a file name, playlist id or status.
 */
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

public class Audio370717_PlaylistManager extends IntentService
{
  /**
   * Volatile because onDestroy reads it on the main thread while onHandleIntent changes it on the
   * worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Shared across requests: LOAD and EXPAND replace it on success, and EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist = null;
  /**
   * The file reader or writer of the current request; the main thread cancels it by setting its
   * state, so it is volatile.
   */
  private volatile Playlist.PlaylistFile loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set on the main thread by a CANCEL request and checked by LOAD and EXPAND on the worker
   * thread.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;

  public Audio370717_PlaylistManager()
  {
    super("Audio370717_PlaylistManager");
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  public static String getActionPrefix()
  {
    // Prefix of every action and broadcast string this class uses; the extra keys use a different
    // prefix.
    return "com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.";
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast sent below relies on this manager having been set here.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader that is saving is left alone, so destroying the service does not mark a save in
    // progress as cancelled; a pending or running load is.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistFile.State.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread before the intent is queued, so CANCEL acts at once
    // instead of waiting behind the request it is meant to stop.
    if ((intent != null) && ("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistFile.State.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // The CANCEL intent is still queued, but onHandleIntent does nothing for it.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
      return;
    String action = intent.getAction();
    if ("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME");
      // Defaults to 86,400,000 ms, which is 24 h; createLoadIntent always sends 0 instead.
      long maxAge = intent.getLongExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      // An absent or empty file name fails at once with ERROR_LOADING.
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        sendErrorBroadcast(fileName, null);
        return;
      }
      Playlist playlist = loadPlaylist(fileName, maxAge);
      // Cancellation wins over a result: even a loaded playlist is dropped and reported as
      // CANCELLED_LOADING if any cancel signal was raised meanwhile.
      if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        sendErrorBroadcast(fileName, null);
      }
      else if (playlist != null)
      {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_LOADED");
        loadedIntent.addCategory("android.intent.category.DEFAULT");
        // Stored before the broadcast, so receivers calling getCurrentPlaylist already see the new
        // playlist.
        currentPlaylist = playlist;
        loadedIntent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);
        loadedIntent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        this.broadcastManager.sendBroadcast(loadedIntent);
      }
      else
      {
        Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
        // Carries the status that loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
        notLoadedIntent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.STATUS", this.status.name());
        notLoadedIntent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(notLoadedIntent);
      }
      return;
    }
    if ("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);
      // Expands the playlist loaded or set earlier; without one the request ends with
      // ERROR_EXPANDING.
      Playlist source = currentPlaylist;
      if (source == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, null);
        return;
      }
      // Kept so the cancel and error broadcasts below can still name the source playlist.
      String playlistId = source.id;
      int filesResId = intent.getIntExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME");
      int saveAfterExpanding;
      // Saving needs both the flag and a name that is not empty; a null name still passes this
      // check, and savePlaylist then reports ERROR_SAVING.
      if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
        saveAfterExpanding = 1;
      else
        saveAfterExpanding = 0;
      Playlist expanded = null;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, source.id);
        return;
      }
      else
      {
        Resources resources = getResources();
        // With no resources, expanded stays null and the request ends with ERROR_EXPANDING.
        if (resources != null)
        {
          // Stored in the field before building, so a CANCEL arriving on the main thread can stop
          // it midway.
          this.expander = new Playlist.PlaylistExpander(source.id, source.name);
          String[] files = resources.getStringArray(filesResId);
          String[] titles = resources.getStringArray(titlesResId);
          String[] descriptions = resources.getStringArray(descriptionsResId);
          String[] trackTypes = resources.getStringArray(trackTypesResId);
          Playlist.PlaylistExpander playlistExpander = this.expander;
          // The descriptive fields come from the source playlist; only the tracks come from the
          // resource arrays.
          playlistExpander.className = source.className;
          playlistExpander.author = source.author;
          playlistExpander.imageUrl = source.imageUrl;
          playlistExpander.description = source.description;
          playlistExpander.link = source.link;
          expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
        }
      }
      // Checked after building because the expander may be cancelled while addTracks runs.
      if ((this.expander != null) && (this.expander.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        sendErrorBroadcast(null, playlistId);
        return;
      }
      if (expanded == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        sendErrorBroadcast(null, playlistId);
        return;
      }
      // AudioService is told first, then currentPlaylist is replaced and the broadcast sent;
      // saving comes last, so the status moves on from EXPANDED to SAVING and then SAVED or
      // ERROR_SAVING.
      setStatus(PlaylistStatus.EXPANDED);
      AudioService.onPlaylistExpanded(expanded);
      Intent expandedIntent = new Intent();
      expandedIntent.setAction("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      expandedIntent.addCategory("android.intent.category.DEFAULT");
      currentPlaylist = expanded;
      expandedIntent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
      this.broadcastManager.sendBroadcast(expandedIntent);
      if (saveAfterExpanding != 0)
        savePlaylist(expanded, fileName);
      return;
    }
    if ("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever playlist was last loaded or expanded; a null playlist or a missing name
      // ends in ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME"));
      return;
    }
    "com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.action.CANCEL".equals(action);
  }

  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    // Kept in the field so CANCEL and onDestroy can mark it cancelled while the load runs.
    this.loader = new Playlist.PlaylistFile();
    Playlist playlist = null;
    if (this.loader != null)
      try
      {
        // Taken before loading, so time spent reading the file does not count toward the age.
        long now = System.currentTimeMillis();
        this.loader.load(this, fileName);
        // A cancelled load leaves the status at LOADING and returns null; onHandleIntent then
        // reports it as CANCELLED_LOADING.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          long age = now - this.loader.timestamp;
          // a non-positive maximum age accepts any stored playlist
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            playlist = this.loader.toPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // Only a fresh playlist is handed to AudioService and returned.
            AudioService.onPlaylistLoaded(playlist);
          }
        }
        else if (this.loader.hasFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
      }
      catch (FileNotFoundException notFound)
      {
        // A missing file gets its own status, so receivers of PLAYLIST_NOT_LOADED can tell it
        // apart from a read error.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return playlist;
  }

  private void savePlaylist(Playlist playlist, String fileName)
  {
    // A null playlist, or a null or empty name, skips writing and falls through to ERROR_SAVING.
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field with the writer; onDestroy leaves it alone while the status is
      // SAVING.
      this.loader = new Playlist.PlaylistFile(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        sendSavedBroadcast(fileName);
        // Returns only on success; an IOException falls through to the error status and broadcast
        // below.
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    sendErrorBroadcast(fileName, null);
  }

  private void setStatus(PlaylistStatus newStatus)
  {
    // The field serves this instance; the persisted copy serves the static readers.
    this.status = newStatus;
    storeStatus("STATUS", newStatus);
  }

  private void storeStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager", 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so the stored status is current before any broadcast that
        // follows; mode 0 is Context.MODE_PRIVATE.
        editor.commit();
      }
    }
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    // Reads the persisted status, so the answer reflects the last stored step even when the
    // service is not running.
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager", 0);
    // With nothing stored yet, the result is UNKNOWN.
    if ((preferences != null) && (preferences.contains("STATUS")))
    {
      String storedStatus = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
      playlistStatus = PlaylistStatus.valueOf(storedStatus);
    }
    return playlistStatus;
  }

  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.action.LOAD", null, context, Audio370717_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);
    // A max age of 0 turns off the age check, so loads started this way never end as STALE.
    intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  private void sendSavedBroadcast(String fileName)
  {
    Intent savedIntent = new Intent();
    savedIntent.setAction("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.PLAYLIST_SAVED");
    savedIntent.addCategory("android.intent.category.DEFAULT");
    savedIntent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(savedIntent);
  }

  private void sendErrorBroadcast(String fileName, String playlistId)
  {
    Intent errorIntent = new Intent();
    errorIntent.setAction("com.mivorio.dev706301.app838127.Audio370717.PlaylistManager.broadcast.ERROR");
    errorIntent.addCategory("android.intent.category.DEFAULT");
    // The status name tells receivers which step failed or was cancelled; the file name and
    // playlist id are added only when they are not null.
    errorIntent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      errorIntent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      errorIntent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(errorIntent);
  }
}
