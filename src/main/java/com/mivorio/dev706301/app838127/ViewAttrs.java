package com.mivorio.dev706301.app838127;

/**
 * The attribute sets that custom views read.
 */
public class ViewAttrs {
    public static class Styleable {
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
    }
}
