/*
 * Builds the Intents for the channel detail page and the downloaded-videos page, and starts both
 * through one shared start method that accepts any Context.
 */
package com.rallezo.pocketplayer.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.local.DownloadedChannelVideoPage;

/**
 * Opens the channel pages with the extras they read.
 */
public class ChannelHelper {

    public static void openChannelDetailPage(Context context, FeedChannel channel, String from) {
        // channel is dereferenced directly, so it must not be null; this overload always opens the
        // page outside download mode.
        openChannelDetailPage(context, channel.getChannelId(), false, from);
    }

    /**
     * The id travels as a String, which ChannelDetailsPage reads; downloadModel opens the page in
     * download mode.
     */
    public static void openChannelDetailPage(Context context, long channelId, boolean downloadModel, String from) {
        Intent intent = new Intent(context, ChannelDetailsPage.class);
        intent.putExtra(ChannelDetailsPage.CHANNEL_ID_KEY, String.valueOf(channelId));
        intent.putExtra(ChannelDetailsPage.IS_DOWNLOAD_MODEL_KEY, downloadModel);
        intent.putExtra(ChannelDetailsPage.IS_FROM_KEY, from);
        start(context, intent);
    }

    public static void openDownloadedChannelVideoPage(Context context, long channelId, String channelName) {
        Intent intent = new Intent(context, DownloadedChannelVideoPage.class);
        // Unlike the detail page, which gets the id as a String, this page gets it as a long extra
        // and has to read it as a long.
        intent.putExtra(DownloadedChannelVideoPage.KEY_CHANNEL_ID, channelId);
        intent.putExtra(DownloadedChannelVideoPage.KEY_CHANNEL_NAME, channelName);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Android will not start an activity from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
