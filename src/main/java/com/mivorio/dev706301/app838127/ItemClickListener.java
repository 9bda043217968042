/*
 * Receives a tile's click with the clicked view and its holder.
 */
package com.mivorio.dev706301.app838127;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View v, ItemViewHolder holder);
}
