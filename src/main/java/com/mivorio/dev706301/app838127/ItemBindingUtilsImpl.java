/*
 * Fills a tile with its title and a placeholder image. Glide loads the image center-cropped to 320
 * pixels wide and to the height that the aspect ratio gives.
 */
package com.mivorio.dev706301.app838127;

import com.bumptech.glide.Glide;
import com.mivorio.dev706301.app838127.databinding.ItemBinding;

public class ItemBindingUtilsImpl implements ItemBindingUtils {

    /** Width in pixels of the loaded tile image; the height follows the aspect ratio. */
    private static final int IMAGE_WIDTH = 320;

    @Override
    public void bind(ItemBinding binding, String title, String aspectRatio) {
        binding.titleView.setText(title);
        String[] sides = aspectRatio.split(":");
        // For "16:9" the height is 320 × 9 / 16 = 180; a ratio without ":" throws.
        int height = Math.round(IMAGE_WIDTH * Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]));
        Glide.with(binding.getRoot().getContext())
                .load(R.drawable.tile_placeholder)
                .centerCrop()
                .override(IMAGE_WIDTH, height)
                .into(binding.imageView);
    }
}
