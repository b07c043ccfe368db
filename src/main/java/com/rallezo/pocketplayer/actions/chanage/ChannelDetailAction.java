/*
 * Fetches one channel with its videos from the server, passing the channel id, resourceId and from
 * parameters unchanged, then picks out the video whose id equals resourceId. The listener gets
 * onStart first and onFinish(channel, video) last; a MessageException from the request skips
 * onFinish and reaches onFail through ActionController.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.Map;

/**
 * 获取频道详情<br/>
 * 回调频道(带视频)和resourceId对应的视频(没有时为null)
 */
public class ChannelDetailAction extends BaseAction<ChannelDetailAction.IChannelDetailListener> {

    public static final String CHANNEL_ID_KEY = "channel_id_key";

    public static final String RESOURCE_ID = "resourceId";

    public static final String FROM = "from";

    public static interface IChannelDetailListener extends IAction.IResultListener, IAction.IFailListener {
        public void onStart();

        public void onFinish(FeedChannel channel, FeedVideo video);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IChannelDetailListener listener) throws MessageException {
        listener.onStart();
        String resourceId = (String) params.get(RESOURCE_ID);
        FeedChannel channel = ServerApiManager.getInstance().getChannelDetail(context, (String) params.get(CHANNEL_ID_KEY),
                resourceId, (String) params.get(FROM));
        // Stays null when the server returns no channel, no resourceId was given, or no video
        // carries that id.
        FeedVideo video = null;
        if (channel != null && resourceId != null) {
            // The loop does not stop at a match, so when several videos share the id the last one
            // is reported.
            for (FeedVideo v : channel.getVideos()) {
                if (resourceId.equals(v.getId())) {
                    video = v;
                }
            }
        }
        listener.onFinish(channel, video);
    }
}
