/*
 * Runs playlist work on the IntentService worker thread: loading from a saved file, expanding with
 * tracks from resource arrays, and saving. A CANCEL intent is handled first in onStartCommand on
 * the main thread. It sets flags and cancels the live task objects, and the worker checks these
 * after each long step. Every status change is stored both in a volatile field and in shared
 * preferences, so the static helpers can report it to other components. A loaded or expanded
 * playlist is put in a static field, and the outcome is announced through local broadcasts.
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

public class Audio370712_PlaylistManager extends IntentService
{
  /**
   * Created in onCreate and used by every broadcast, so no intent is handled before it exists.
   */
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because the worker thread writes it while onDestroy and broadcastError read it.
   * setStatus also copies it to preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Static, so it outlives any one service instance. LOAD and EXPAND fill it; EXPAND and SAVE read
   * it.
   */
  private static Playlist sharedPlaylist;
  private volatile Playlist.PlaylistExpander expandTask;
  /**
   * Holds the current load or save task. It is volatile so that main-thread cancellation sees the
   * object the worker just created.
   */
  private volatile Playlist.PlaylistFile playlistTask;
  /**
   * Set by CANCEL and never cleared here. Any later LOAD or EXPAND run by this instance is
   * reported as cancelled.
   */
  private volatile boolean cancelled;

  public Audio370712_PlaylistManager()
  {
    super("Audio370712_PlaylistManager");
  }

  static void setSharedPlaylist(Playlist playlist)
  {
    sharedPlaylist = playlist;
  }

  static Playlist getSharedPlaylist()
  {
    return sharedPlaylist;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A pending load is marked cancelled when the service is torn down. While the status is SAVING
    // the file task is left unmarked, so a save in progress goes on.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistTask != null) && ((this.playlistTask.isPending()) || (this.playlistTask.isRunning())))
    {
      this.playlistTask.state = Playlist.PlaylistFile.State.CANCELLED;
    }

    if ((this.expandTask != null) && ((this.expandTask.isPending()) || (this.expandTask.isRunning())))
    {
      this.expandTask.cancel();
    }

    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // This runs before the intent is queued, so a cancel takes effect while the worker is busy.
    // The CANCEL intent still reaches onHandleIntent, where no branch matches it.
    if ((intent != null) && ("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;

      if (this.playlistTask != null)
      {
        this.playlistTask.state = Playlist.PlaylistFile.State.CANCELLED;
      }

      if (this.expandTask != null)
      {
        this.expandTask.cancel();
      }

      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent == null)
    {
      return;
    }

    String action = intent.getAction();

    if ("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.action.LOAD".equals(action))
    {
      setStatus(PlaylistStatus.LOADING);
      String fileName = intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME");
      // With no extra the default age limit is one day. createLoadIntent sends 0 instead, which
      // accepts a copy of any age.
      long maxAgeMillis = intent.getLongExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

      // A null or empty name fails at once. The error broadcast then carries no file name when it
      // was null.
      if ((fileName == null) || ("".equals(fileName)))
      {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }

      Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
      // Cancellation is checked after loading, so even a playlist that loaded is dropped and
      // reported as CANCELLED_LOADING.
      if ((this.cancelled) || ((this.playlistTask != null) && (this.playlistTask.isCancelled())) || ((this.expandTask != null) && (this.expandTask.isCancelled())))
      {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }

      if (playlist != null)
      {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_LOADED");
        broadcast.addCategory("android.intent.category.DEFAULT");

        // The shared playlist is set before the broadcast, so receivers can read it through
        // getSharedPlaylist.
        sharedPlaylist = playlist;
        broadcast.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);
        broadcast.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

        this.broadcastManager.sendBroadcast(broadcast);
      }
      else
      {
        Intent broadcast = new Intent();
        broadcast.setAction("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcast.addCategory("android.intent.category.DEFAULT");
        // The status here is the one loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
        broadcast.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.STATUS", this.status.name());
        broadcast.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);

        this.broadcastManager.sendBroadcast(broadcast);
      }

    }
    else if ("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.action.EXPAND".equals(action))
    {
      setStatus(PlaylistStatus.EXPANDING);

      Playlist currentPlaylist = sharedPlaylist;
      if (currentPlaylist == null)
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }

      String playlistId = currentPlaylist.id;
      int filesResId = intent.getIntExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesResId = intent.getIntExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsResId = intent.getIntExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesResId = intent.getIntExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME");
      // True only when the flag is set and the name is not empty. A null name still yields true,
      // and savePlaylist then rejects it with ERROR_SAVING.
      boolean saveAfterExpanding = ("".equals(fileName)) || (!intent.getBooleanExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) ? false : true;

      Playlist expandedPlaylist=null;
      if (this.cancelled)
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, currentPlaylist.id);
        expandedPlaylist = null;
        return;
      }
      else if (currentPlaylist != null)
      {
        Resources resources = getResources();
        if (resources != null)
        {
          // The expander copies the playlist's id, name and metadata. Its tracks come from four
          // resource string arrays.
          this.expandTask = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name);

          if (this.expandTask != null)
          {
            String[] files = resources.getStringArray(filesResId);
            String[] titles = resources.getStringArray(titlesResId);
            String[] descriptions = resources.getStringArray(descriptionsResId);
            String[] trackTypes = resources.getStringArray(trackTypesResId);

            this.expandTask.className = currentPlaylist.className;
            this.expandTask.author = currentPlaylist.author;
            this.expandTask.album = currentPlaylist.album;
            this.expandTask.description = currentPlaylist.description;
            this.expandTask.imageUrl = currentPlaylist.imageUrl;

            expandedPlaylist = this.expandTask.addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }

      // A cancel that arrives during the build drops the result even though one was made.
      if ((this.expandTask != null) && (this.expandTask.isCancelled()))
      {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistId);
        return;
      }

      if (expandedPlaylist != null)
      {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService gets the expanded playlist before the shared field changes and the
        // broadcast goes out.
        AudioService.onPlaylistExpanded(expandedPlaylist);

        if (expandedPlaylist != null)
        {
          Intent broadcast = new Intent();
          broadcast.setAction("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          broadcast.addCategory("android.intent.category.DEFAULT");

          sharedPlaylist = expandedPlaylist;
          broadcast.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);

          this.broadcastManager.sendBroadcast(broadcast);
        }

        if (saveAfterExpanding)
        {
          // The save runs in the same worker pass, so the status moves on from EXPANDED to SAVING
          // and then to SAVED or ERROR_SAVING.
          savePlaylist(expandedPlaylist, fileName);
        }

      }
      else
      {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistId);
      }
    }
    else if ("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.action.SAVE".equals(action))
    {
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever the shared playlist holds now. If it is null, savePlaylist reports
      // ERROR_SAVING.
      savePlaylist(sharedPlaylist, intent.getStringExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME"));
      return;
    }
  }

  /**
   * Returns null when the load is cancelled, fails, is stale, is not found or hits an I/O error,
   * and sets the matching status. AudioService is told only on success.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist playlist = null;

    this.playlistTask = new Playlist.PlaylistFile();

    if (this.playlistTask != null)
    {
      try
      {
        // The clock is read before loading, so the age is measured from when the load began.
        long now = System.currentTimeMillis();

        this.playlistTask.load(this, fileName);

        if ((this.playlistTask.isCancelled()) || (this.playlistTask.hasFailed()))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          return playlist;
        }

        // Example: with a limit of 86400000 and a copy saved two hours earlier, the age is 7200000
        // and the copy is FRESH. A timestamp in the future gives a negative age and is treated as
        // STALE.
        long age = now - this.playlistTask.timestamp;
        // a max age of zero or less accepts any saved copy
        if (maxAgeMillis <= 0L)
        {
          playlist = this.playlistTask.toPlaylist(this);

          setStatus(PlaylistStatus.FRESH);

          AudioService.onPlaylistLoaded(playlist);
        }
        else if ((age < 0L) || (age > maxAgeMillis))
        {
          setStatus(PlaylistStatus.STALE);
        }
        else
        {
          playlist = this.playlistTask.toPlaylist(this);

          setStatus(PlaylistStatus.FRESH);

          AudioService.onPlaylistLoaded(playlist);
        }
      }
      catch (FileNotFoundException notFound) {
      setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioException)
      {
      ioException.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);

      return;
    }

    setStatus(PlaylistStatus.SAVING);

    // Replacing the task lets CANCEL mark the save task. onDestroy leaves it alone while the
    // status is SAVING.
    this.playlistTask = new Playlist.PlaylistFile(playlist);
    if (this.playlistTask == null)
    {
      return;
    }

    try
    {
      this.playlistTask.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(fileName);
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();

      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  private void saveStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences preferences = getSharedPreferences("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager", 0);

    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit() writes synchronously on the worker thread, so getStatus sees the new value as
        // soon as setStatus returns.
        editor.commit();
      }
    }
  }

  /**
   * Returns UNKNOWN when no status has ever been stored.
   */
  static PlaylistStatus getStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

    SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager", 0);
    if ((preferences != null) && (preferences.contains("STATUS")))
    {
      playlistStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return playlistStatus;
  }

  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);

    // Counts EXPANDING as loading as well.
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = getStatus(contextWrapper);

    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.action.LOAD", null, context, Audio370712_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

    return intent;
  }

  private void broadcastSaved(String fileName)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.PLAYLIST_SAVED");
    broadcast.addCategory("android.intent.category.DEFAULT");
    broadcast.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);

    this.broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * The status is always attached. The file name and playlist id are added only when they are
   * non-null.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent broadcast = new Intent();
    broadcast.setAction("com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory("android.intent.category.DEFAULT");
    broadcast.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
    {
      broadcast.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null)
    {
      broadcast.putExtra("com.mivorio.dev706301.app838127.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    this.broadcastManager.sendBroadcast(broadcast);
  }

  public static String getActionPrefix()
  {
    return "com.mivorio.dev706301.app838127.Audio370712.PlaylistManager.";
  }
}
