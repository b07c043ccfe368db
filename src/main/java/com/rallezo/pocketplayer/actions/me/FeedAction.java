/*
 * Loads one page of the subscribed video feed and reports it with the number of new items; only
 * the first page, with start 0, costs the extra request for the new-resource count.
 */
package com.rallezo.pocketplayer.actions.me;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.List;
import java.util.Map;

/**
 * 获取订阅的视频流。第一页(start为0)先取上次之后的更新数，其余页的更新数为0
 */
public class FeedAction extends BaseAction<FeedAction.IFeedRequsetListener> {

    public static final String START = "start";

    public static final String LIMIT = "limit";

    public static interface IFeedRequsetListener extends IAction.IResultListener, IAction.IFailListener {
        public void onRequestStart();

        public void onFinish(List<FeedVideo> list, int updateCount);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IFeedRequsetListener listener) throws MessageException {
        listener.onRequestStart();
        // start must be present: a missing value fails on unboxing, and ActionController reports
        // that through onFail with the network error string.
        int start = (Integer) params.get(START);
        ServerApiManager api = ServerApiManager.getInstance();
        // For example, start 0 asks the server for the count, while start 20 reports 0 without
        // that request.
        int updateCount = start == 0 ? api.getNewResourceCount(context) : 0;
        listener.onFinish(api.getFeedResources(context, start, (Integer) params.get(LIMIT)), updateCount);
    }
}
