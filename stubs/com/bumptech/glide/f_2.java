/*
 * Stand-in under the obfuscated name of Glide's GlideBuilder as GlideConfiguration sees it: g is
 * the decode format, handed on to the real GlideBuilder by d.a_2.
 */
package com.bumptech.glide;

import com.bumptech.glide.load.DecodeFormat;

public class f_2 {

    public DecodeFormat g;
}
