/*
 * Shows the dashboard's tiles. The titles are read and the tile count fixed when the adapter is
 * attached to the RecyclerView. Each holder passes its clicks to the ItemClickListener, and
 * binding goes through the callbacks' ItemBindingUtils with one shared aspect ratio.
 */
package com.mivorio.dev706301.app838127;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivorio.dev706301.app838127.databinding.ItemBinding;

/**
 * The dashboard's tiles, one for each title of R.array.activity_000_titles.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private final DashboardCallbacks callbacks;
    private final ItemClickListener clickListener;
    private final String aspectRatio;
    private String[] titles = new String[0];
    /**
     * Stays 0 until onAttachedToRecyclerView runs, so no tile is bound before titles is read.
     */
    private int count;

    public DashboardAdapter(DashboardCallbacks callbacks, ItemClickListener clickListener, String aspectRatio) {
        this.callbacks = callbacks;
        this.clickListener = clickListener;
        this.aspectRatio = aspectRatio;
        // The ids are the positions (see getItemId), which stay stable while titles is unchanged.
        setHasStableIds(true);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        titles = recyclerView.getResources().getStringArray(R.array.activity_000_titles);
        // Only titles that have a class to open are shown.
        count = Math.min(titles.length, callbacks.getClassNamesArray(recyclerView.getContext()).length);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ItemViewHolder holder = new ItemViewHolder(ItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent));
        // One listener is set per holder when it is created, so rebinding a recycled holder does
        // not add another.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Position is always below titles.length because count is capped by it.
        callbacks.getItemBindingUtils().bind((ItemBinding) holder.binding, titles[position], aspectRatio);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return count;
    }
}
