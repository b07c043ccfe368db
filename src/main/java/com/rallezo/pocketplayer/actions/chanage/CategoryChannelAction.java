/*
 * Runs a channel request chosen by the ACTION parameter and reports it in a fixed callback order:
 * onStart, then for ACTION_RECOMMENDED_CHANNELS the server's recommended channels through
 * onFinish(List), then onFinish(). A thrown MessageException skips the remaining callbacks and
 * goes to onFail through ActionController.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.List;
import java.util.Map;

/**
 * 频道操作，"action"选择操作。{@link #ACTION_RECOMMENDED_CHANNELS}取推荐(未订阅的)频道，
 * 回调onFinish(List)后再回调onFinish()
 */
public class CategoryChannelAction extends BaseAction<CategoryChannelAction.ICategoryChannelReusltListener> {

    public static final String ACTION = "action";

    public static final int ACTION_RECOMMENDED_CHANNELS = 8;

    public static interface ICategoryChannelReusltListener extends IAction.IResultListener, IAction.IFailListener {
        public void onStart();

        public void onFinish(List<FeedChannel> channels);

        public void onSubOrUnSubFinish(FeedChannel channel);

        public void onFinish();

        public void onSubChannelStatus(int subChannelStatus);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, ICategoryChannelReusltListener listener) throws MessageException {
        listener.onStart();
        // The null check comes before the comparison because unboxing a missing ACTION would
        // throw; a missing or other value gets only onStart and onFinish().
        Integer action = (Integer) params.get(ACTION);
        if (action != null && action == ACTION_RECOMMENDED_CHANNELS) {
            listener.onFinish(ServerApiManager.getInstance().getRecommendedChannels(context));
        }
        // Runs for every action value, so it is the one end signal that each successful run gives.
        listener.onFinish();
    }
}
