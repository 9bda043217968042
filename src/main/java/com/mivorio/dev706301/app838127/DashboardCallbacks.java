package com.mivorio.dev706301.app838127;

import android.content.Context;

/**
 * What a dashboard's adapter asks of its screen.
 */
public interface DashboardCallbacks {

    String[] getClassNamesArray(Context context);

    ItemBindingUtils getItemBindingUtils();
}
