/*
 * Reports an event to the server's log upload away from the calling thread, through
 * ActionController. The action name is lowercased before sending, so AUTO_DOWNLOAD_ON goes out as
 * auto_download_on, along with the two parameters.
 */
package com.rallezo.pocketplayer.utils;

import android.content.Context;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.manages.ServerApiManager;

/**
 * Events reported to the app's own server (uploadLog), on a background thread.
 */
public class StatisticsSystemEvent {

    public static enum EventAction {
        AUTO_DOWNLOAD_ON, AUTO_DOWNLOAD_OFF
    }

    public static void onEvent(final EventAction action, final String param1, final String param2, final Context context) {
        // Only the application context is captured, so the queued task holds no reference to an
        // activity.
        final Context app = context.getApplicationContext();
        ActionController.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerApiManager.getInstance().uploadLog(app, action.name().toLowerCase(), param1, param2);
                } catch (MessageException e) {
                    Logger.e("StatisticsSystemEvent", action + " not sent: " + e.getMessage());
                }
            }
        });
    }
}
