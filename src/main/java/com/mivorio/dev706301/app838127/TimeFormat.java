package com.mivorio.dev706301.app838127;

import java.util.Locale;

/**
 * Track times as the players show them.
 */
public class TimeFormat {

    /** "m:ss", or "h:mm:ss" from an hour on; 0 (or less) gives "0:00". */
    public static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
