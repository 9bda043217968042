/*
 * Stand-in for the ad service, which is not rebuilt here: it puts a plain placeholder banner into
 * the given container.
 */
package com.mivorio.dev706301.app838127;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdLoader {

    public static void load(Activity activity, LinearLayout container, AdConfig.AdPlacement placement) {
        if (container == null) return;
        container.removeAllViews();
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setMinHeight(Math.round(50 * activity.getResources().getDisplayMetrics().density));
        container.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Starts the ads over; the placeholder banner keeps no state, so there is nothing to reset. */
    public static void reset() {
    }
}
