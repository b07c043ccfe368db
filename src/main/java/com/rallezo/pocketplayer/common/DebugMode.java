package com.rallezo.pocketplayer.common;

import com.rallezo.upnews.BuildConfig;

/**
 * Gates extra debug logging; follows the build's DEBUG flag.
 */
public class DebugMode {
    public static boolean debug = BuildConfig.DEBUG;
}
