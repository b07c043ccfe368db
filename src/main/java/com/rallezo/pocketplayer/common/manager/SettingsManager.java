package com.rallezo.pocketplayer.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings: one SharedPreferences file per group, in the application's context. Ints are
 * saved through the long overload and read with getLong. get returns "" when nothing is stored.
 */
public class SettingsManager {

    private static SharedPreferences prefs(String group) {
        return ApplicationManager.getInstance().getAppContext().getSharedPreferences(group, Context.MODE_PRIVATE);
    }

    public static String get(String group, String key) {
        return prefs(group).getString(key, "");
    }

    public static void save(String group, String key, String value) {
        prefs(group).edit().putString(key, value).commit();
    }

    public static void save(String group, String key, boolean value) {
        prefs(group).edit().putBoolean(key, value).commit();
    }

    public static void save(String group, String key, long value) {
        prefs(group).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(String group, String key) {
        return getBoolean(group, key, false);
    }

    public static boolean getBoolean(String group, String key, boolean def) {
        return prefs(group).getBoolean(key, def);
    }

    /**
     * 0 when nothing is stored.
     */
    public static long getLong(String group, String key) {
        return prefs(group).getLong(key, 0L);
    }

    public static void remove(String group, String key) {
        prefs(group).edit().remove(key).commit();
    }
}
