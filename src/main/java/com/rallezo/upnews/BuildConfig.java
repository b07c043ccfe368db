package com.rallezo.upnews;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
