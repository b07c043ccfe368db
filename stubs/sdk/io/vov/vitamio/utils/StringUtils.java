// Stand-in for the Vitamio player library's io.vov.vitamio.utils.StringUtils (no registry serves it).
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * A duration in milliseconds as a player shows it: mm:ss, or hh:mm:ss from an hour up
     * (65000 gives 01:05, 3725000 gives 01:02:05).
     */
    public static String generateTime(long time) {
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
