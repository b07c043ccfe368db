package com.rallezo.pocketplayer.pages.channel.utils;

import com.rallezo.pocketplayer.common.manager.SettingsManager;

public class TabChannelUtil {

    /** Group that keeps, per channel id, the mark "this subscribed channel has new videos". */
    public static final String SUBED_CHANNEL_NEWS = "subed_channel_news";

    /**
     * Clears the news mark of a channel once its detail page has been opened.
     */
    public static void delSubedChannelNews(String channelId) {
        SettingsManager.remove(SUBED_CHANNEL_NEWS, channelId);
    }
}
