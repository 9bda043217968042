package com.mivorio.dev706301.app838127;

import com.mivorio.dev706301.app838127.databinding.ItemBinding;

/**
 * Fills a dashboard tile.
 */
public interface ItemBindingUtils {

    /** Shows the title and the tile's image, cropped to the aspect ratio ("width:height"). */
    void bind(ItemBinding binding, String title, String aspectRatio);
}
