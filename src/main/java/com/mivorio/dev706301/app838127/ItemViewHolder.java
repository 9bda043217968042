/*
 * Keeps a tile's data binding beside its root view, so the adapter can bind through it.
 */
package com.mivorio.dev706301.app838127;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final ViewDataBinding binding;

    public ItemViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
