/*
 * Subscribes to channels by the chosen tag names in one server call; the listener is never used.
 */
package com.rallezo.pocketplayer.actions.tag;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.Collection;
import java.util.Map;

/**
 * 按选中的标签订阅频道，没有回调
 */
public class SubChannelByTagsAciont extends BaseAction<IAction.IResultListener> {

    public static final String TAG_LIST = "tagList";

    @SuppressWarnings("unchecked")
    @Override
    protected void onExecute(Context context, Map<String, Object> params, IAction.IResultListener listener) throws MessageException {
        Collection<String> tags = (Collection<String>) params.get(TAG_LIST);
        // A missing or empty tag collection sends no request, so selecting nothing does nothing;
        // the unchecked cast does not look at the elements.
        if (tags != null && !tags.isEmpty()) {
            ServerApiManager.getInstance().subscribeChannelByTag(context, tags);
        }
    }
}
