/*
 * Asks the server for one page of channels in a category and hands the list to onFinish after
 * onStart; the category id and start come from params, while the page size is fixed here.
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
 * 获取分类下的频道，每页18个
 */
public class FeedChannelByCategoryAction extends BaseAction<FeedChannelByCategoryAction.IChannelsByCategoryListener> {

    public static final String CATEGORY_ID_KEY = "categoryid_key";

    public static final String START = "start";

    /**
     * Sent as the page size with every request; the caller's start value is passed through
     * unchanged, and a failing request skips onFinish and reaches onFail.
     */
    private static final int PAGE_SIZE = 18;

    public static interface IChannelsByCategoryListener extends IAction.IResultListener, IAction.IFailListener {
        public void onStart();

        public void onFinish(List<FeedChannel> channels);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IChannelsByCategoryListener listener) throws MessageException {
        listener.onStart();
        listener.onFinish(ServerApiManager.getInstance().getChannelsByCategory(context, (String) params.get(CATEGORY_ID_KEY),
                (Integer) params.get(START), PAGE_SIZE));
    }
}
