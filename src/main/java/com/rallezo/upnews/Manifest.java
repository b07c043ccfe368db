/*
 * Holds the name of the custom JPUSH_MESSAGE permission.
 */
package com.rallezo.upnews;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.rallezo.pocketplayer.permission.JPUSH_MESSAGE";
    }
}
