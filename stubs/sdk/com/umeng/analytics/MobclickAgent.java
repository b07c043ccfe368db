// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (no registry serves it).
// It keeps the events and page visits it receives, in order, as text lines; getConfigParams has
// no online parameters, so it answers "" and the app's bundled values apply.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> sEvents = new ArrayList<String>();
    private static boolean sActivityDurationTrack = true;

    private static synchronized void keep(String line) {
        sEvents.add(line);
    }

    /**
     * What has been received so far, e.g. "event feed_click_login_btn" or "pageStart HomeActivity".
     */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(sEvents);
    }

    public static void updateOnlineConfig(Context context) {
        keep("updateOnlineConfig");
    }

    public static void openActivityDurationTrack(boolean track) {
        sActivityDurationTrack = track;
    }

    public static String getConfigParams(Context context, String key) {
        return "";
    }

    public static void onEvent(Context context, String eventId) {
        keep("event " + eventId);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attrs, int value) {
        keep("event " + eventId + " " + attrs + " " + value);
    }

    public static void onResume(Context context) {
        if (sActivityDurationTrack) {
            keep("resume " + context.getClass().getSimpleName());
        }
    }

    public static void onPause(Context context) {
        if (sActivityDurationTrack) {
            keep("pause " + context.getClass().getSimpleName());
        }
    }

    public static void onPageStart(String pageName) {
        keep("pageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        keep("pageEnd " + pageName);
    }
}
