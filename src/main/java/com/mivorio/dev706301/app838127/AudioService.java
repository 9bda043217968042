package com.mivorio.dev706301.app838127;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a player screen's playlist with MediaPlayer. The screens bind to it (START action) to hand
 * it their playlist and read its state, and start it with the PLAY, PAUSE, STOP, NEXT and PREVIOUS
 * actions; it tells them what changes through local broadcasts. Once started it keeps playing,
 * in the foreground, when the screen goes away.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public enum State {Stopped, Paused, Preparing, Playing}

    private static final String ACTION = "com.mivorio.dev706301.app838127.audio.action.";
    private static final String EXTRA = "com.mivorio.dev706301.app838127.extra.";
    private static final String BROADCAST = "com.mivorio.dev706301.app838127.broadcast.";
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 37070;

    /** The running service, for the playlist managers' hooks. */
    private static AudioService instance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Where, in milliseconds, the next prepared track starts when a resume is pending. */
    public int startPosition;
    private boolean resumePending;

    private Playlist playlist;
    private AudioItem currentItem;
    private int currentIndex = -1;
    private MediaPlayer player;
    private boolean prepared;
    private State state = State.Stopped;
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    private int playerType;
    /** A PLAY for a playlist that is still being loaded: its id and track. */
    private String waitingPlaylistId;
    private int waitingIndex = -1;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
            int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            String playlistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
            PendingIntent loadPlaylist = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
            if (playlistId != null && loadPlaylist != null && (playlist == null || !playlistId.equals(playlist.id))) {
                // The track is in another playlist: its manager loads it, then onPlaylistLoaded plays it.
                waitingPlaylistId = playlistId;
                waitingIndex = index;
                try {
                    loadPlaylist.send();
                } catch (PendingIntent.CanceledException e) {
                    waitingPlaylistId = null;
                }
            } else {
                play(index);
            }
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            if (playlist != null) {
                int index = playlist.next(Playlist.AdvanceMode.MANUAL);
                if (index != -1) {
                    play(index);
                }
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.size() > 0) {
                play(playlist.previous());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public String getPreviousAction() {
        return ACTION + "PREVIOUS";
    }

    /** Hook for the playlist managers (any thread): a playlist was loaded from its file. */
    static void onPlaylistLoaded(Playlist playlist) {
        handOver(playlist);
    }

    /** Hook for the playlist managers (any thread): the playlist was expanded. */
    static void onPlaylistExpanded(Playlist playlist) {
        handOver(playlist);
    }

    /** Plays a waiting PLAY's track once the playlist it names is there. */
    private static void handOver(final Playlist loaded) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                if (service != null && loaded != null && loaded.id != null
                        && loaded.id.equals(service.waitingPlaylistId)) {
                    service.waitingPlaylistId = null;
                    service.setPlaylist(loaded);
                    service.play(service.waitingIndex);
                }
            }
        });
    }

    /** Takes the playlist; the loaded track stays the current one where the new list holds it. */
    public void setPlaylist(Playlist playlist) {
        int index = playlist != null && playlist != this.playlist && hasTrack() ? playlist.indexOf(currentItem) : -1;
        if (index != -1) {
            currentIndex = index;
            playlist.setCurrentIndex(index);
        }
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setResumePending(boolean resumePending) {
        this.resumePending = resumePending;
    }

    public State getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == State.Playing;
    }

    public boolean isPaused() {
        return state == State.Paused;
    }

    public boolean isStopped() {
        return state == State.Stopped;
    }

    /** True while a track from the network (not a bundled asset) is loaded. */
    public boolean isStreaming() {
        return hasTrack() && !currentItem.isAsset();
    }

    /** True while a track is loaded (preparing, playing or paused). */
    public boolean hasTrack() {
        return currentItem != null && state != State.Stopped;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The current track's title (its address when it has none); "" when there is no track. */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        return currentItem.title != null && currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
    }

    /** The position in the track in milliseconds, -1 when unknown. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    /** The track's length in milliseconds, -1 when unknown. */
    public int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public void seekTo(int millis) {
        if (prepared) {
            player.seekTo(millis);
            broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", millis));
        }
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : repeatMode;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    /**
     * Plays the playlist's track at index; -1 plays the current track, or the first one. The
     * paused current track goes on where it was.
     */
    private void play(int index) {
        if (playlist == null || playlist.size() == 0) {
            sendError(getString(R.string.error_no_playlist));
            return;
        }
        if (index < 0) {
            index = playlist.getCurrentIndex() >= 0 ? playlist.getCurrentIndex() : playlist.next(Playlist.AdvanceMode.MANUAL);
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            sendError(getString(R.string.error_could_not_get_selected_item));
            return;
        }
        playlist.setCurrentIndex(index);
        if (state == State.Paused && prepared && index == currentIndex && item.matches(currentItem)) {
            player.start();
            setState(State.Playing);
            return;
        }
        releasePlayer();
        currentIndex = index;
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                String folder = playlist.folder;
                AssetFileDescriptor afd = getAssets().openFd(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                player.setDataSource(downloadedFile(item.uri));
            }
        } catch (IOException | RuntimeException e) {
            failed();
            return;
        }
        setState(State.Preparing);
        broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
        player.prepareAsync();
    }

    /** The track's downloaded file in the players' cache when it is there, else its address. */
    private static String downloadedFile(String uri) {
        AudioCacheMap cache = AudioCacheService.getSharedCacheMap();
        if (cache != null && cache.getItem(uri).downloaded && new File(cache.getKeyFilePath(uri)).exists()) {
            return cache.getKeyFilePath(uri);
        }
        return uri;
    }

    private void pause() {
        if (state == State.Playing) {
            player.pause();
            setState(State.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        setState(State.Stopped);
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (resumePending && startPosition > 0) {
            mp.seekTo(startPosition);
        }
        resumePending = false;
        startPosition = 0;
        mp.start();
        setState(State.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        int index = playlist != null ? playlist.next(Playlist.AdvanceMode.COMPLETED) : -1;
        if (index != -1) {
            play(index);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        failed();
        return true;
    }

    /** The current track can't be played: the screens show why, and playback stops. */
    private void failed() {
        String title = currentItem != null ? getNowPlayingText() : "";
        releasePlayer();
        setState(State.Stopped);
        sendError(getString(R.string.error_unable_to_play_track, title));
    }

    private void releasePlayer() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(State newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        if (newState == State.Playing) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (newState == State.Stopped) {
            stopForeground(true);
        }
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name())
                .putExtra(EXTRA + "PLAYER_TYPE", playerType));
    }

    private void sendError(String message) {
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.sendBroadcast(intent);
    }

    /** The playing notification; a tap opens the screen that owns the playlist. */
    private android.app.Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_service_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_arrow_black_24dp)
                .setContentTitle(getString(R.string.audio_service_name))
                .setContentText(getNowPlayingText())
                .setOngoing(true);
        if (playlist != null && playlist.className != null) {
            Intent open = new Intent().setClassName(this, playlist.className).putExtra("fromNotification", true);
            builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }
}
