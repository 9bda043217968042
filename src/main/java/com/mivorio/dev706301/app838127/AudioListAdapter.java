/*
 * Each row is filled from the current playlist, and its status comes from looking the track's uri
 * up in AudioCacheService's shared cache map. The cache status is read only while a row is bound,
 * so a change in the cache shows up only when the rows are rebound, for example after setPlaylist.
 * TrackViewHolder passes taps and long presses to the two listeners by adapter position. For a
 * long press the screen builds its menu entries first, and addTrackActions then appends the
 * track's own entries.
 */
package com.mivorio.dev706301.app838127;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A player's track list: one row per track of the playlist, the current track in bold, with the
 * track's state in the players' cache (waiting, downloading, downloaded, failed). A tap on a row
 * selects its track; a long press opens the track's context menu, which the screen builds and to
 * which the list adds the cache and player actions (groups 11 to 19) that the screens handle.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.TrackViewHolder> {

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public interface ContextMenuListener {
        void buildContextMenu(ContextMenu contextMenu, int position);
    }

    private final LayoutInflater inflater;
    private final OnItemSelectedListener clickListener;
    private final ContextMenuListener contextMenuListener;
    private final int rowLayout;
    /**
     * May be null; getItemCount then returns 0, so no row is bound against a missing playlist.
     */
    private Playlist playlist;

    public AudioListAdapter(Context context, OnItemSelectedListener clickListener,
                            ContextMenuListener contextMenuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.contextMenuListener = contextMenuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /** The AudioItem at position, or null. */
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // A new playlist can differ in size and current index, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        // The playlist is non-null here, because with a null playlist getItemCount is 0 and no row
        // is bound.
        AudioItem item = playlist.getItem(position);
        holder.title.setText(item.title);
        holder.title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        holder.description.setText(item.description);
        // A null or empty description is hidden so the row collapses to its title.
        holder.description.setVisibility(item.description != null && item.description.length() > 0 ? View.VISIBLE : View.GONE);
        int status = statusText(cacheItemOf(item));
        // 0 means there is no status to show; setText(0) would fail to find a resource with that
        // id, hence the guard.
        holder.status.setVisibility(status != 0 ? View.VISIBLE : View.GONE);
        if (status != 0) {
            holder.status.setText(status);
        }
    }

    /** The track's entry in the players' shared cache; an empty item when there is none. */
    private static CacheItem cacheItemOf(AudioItem item) {
        AudioCacheMap cache = AudioCacheService.getSharedCacheMap();
        // Falls back to CacheItem.empty() so callers can read state, downloaded and progress
        // without null checks.
        return cache != null && item != null && item.uri != null ? cache.getItem(item.uri) : CacheItem.empty();
    }

    private static int statusText(CacheItem cached) {
        switch (cached.state) {
            case QUEUED:
                return R.string.cache_state_queued;
            case DOWNLOADING:
                return R.string.cache_state_downloading;
            case ERROR:
                return R.string.cache_state_error;
            // Any other state shows only the downloaded flag: a downloaded track reads
            // "downloaded", and any other track returns 0 and shows no status.
            default:
                return cached.downloaded ? R.string.cache_state_downloaded : 0;
        }
    }

    /** Groups 11-19 as the screens handle them, offered by the track's cache state. */
    private void addTrackActions(ContextMenu menu, int position) {
        AudioItem item = playlist.getItem(position);
        CacheItem cached = cacheItemOf(item);
        // While a download is queued or running, the download entries are replaced by a cancel
        // entry.
        boolean loading = cached.state == CacheItem.ItemState.QUEUED || cached.state == CacheItem.ItemState.DOWNLOADING;
        if (item.isDownloadable() && !item.trackType.isLiveStream() && !cached.downloaded && !loading) {
            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
            menu.add(12, position, 0, R.string.audio_context_menu_download);
        }
        if (loading) {
            menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
        }
        // The group tells the screen whether the cached copy plays; the item id is the row
        // position. For example, a downloaded current track that is not loading gets groups 15,
        // 16, 17, 18 and 19.
        menu.add(cached.downloaded ? 15 : 14, position, 0, R.string.audio_context_menu_play);
        if (playlist.isCurrentIndex(position)) {
            menu.add(16, position, 0, R.string.audio_context_menu_pause);
            menu.add(17, position, 0, R.string.audio_context_menu_stop);
        }
        // Play from start is offered when the track is current or the cache records a position in
        // it.
        if (playlist.isCurrentIndex(position) || cached.progress > 0) {
            menu.add(18, position, 0, R.string.audio_context_menu_play_from_start);
        }
        if (cached.downloaded) {
            menu.add(19, position, 0, R.string.audio_context_menu_delete_download);
        }
    }

    class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final TextView status;

        TrackViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.track_row_title);
            description = row.findViewById(R.id.track_row_description);
            status = row.findViewById(R.id.track_row_status);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the list is being updated; a tap at
            // that moment is ignored.
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onItemSelected(position);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int position = getAdapterPosition();
            // Track entries are added only when a context menu listener is set, and always after
            // the screen's entries.
            if (contextMenuListener != null && position != RecyclerView.NO_POSITION) {
                contextMenuListener.buildContextMenu(menu, position);
                // Rechecks the position against the playlist, because the playlist may have
                // changed since the row was bound.
                if (playlist != null && playlist.isValidIndex(position)) {
                    addTrackActions(menu, position);
                }
            }
        }
    }
}
