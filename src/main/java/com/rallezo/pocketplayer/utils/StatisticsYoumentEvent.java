package com.rallezo.pocketplayer.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Umeng ("Youment") statistics: custom events and page times.
 */
public class StatisticsYoumentEvent {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * An event with attributes; value -1 means no value.
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> attrs, int value) {
        MobclickAgent.onEventValue(context, eventId, attrs, value);
    }

    /**
     * Page shown. An activity passes itself (its session time is counted too); a fragment passes null.
     */
    public static void onPageStart(Context activity, String pageName) {
        MobclickAgent.onPageStart(pageName);
        if (activity != null) {
            MobclickAgent.onResume(activity);
        }
    }

    public static void onPageEnd(Context activity, String pageName) {
        MobclickAgent.onPageEnd(pageName);
        if (activity != null) {
            MobclickAgent.onPause(activity);
        }
    }
}
