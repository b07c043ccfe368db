package com.rallezo.pocketplayer.utils.lpd;

/**
 * A loading indicator; both calls run on the main thread.
 */
public interface LoadProgressDialog {

    void start();

    void stop();
}
