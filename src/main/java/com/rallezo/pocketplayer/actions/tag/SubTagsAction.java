/*
 * Subscribes to or unsubscribes from a single tag by name, passing TAG_NAME and IS_SUB straight to
 * the server; success gives no callback, while a MessageException reaches onFail only when the
 * listener passed in is an IFailListener.
 */
package com.rallezo.pocketplayer.actions.tag;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.Map;

/**
 * 订阅(isSub为true)或退订标签，没有回调
 */
public class SubTagsAction extends BaseAction<IAction.IResultListener> {

    public static final String TAG_NAME = "tagName";

    public static final String IS_SUB = "isSub";

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IAction.IResultListener listener) throws MessageException {
        ServerApiManager.getInstance().subscribeTag(context, (String) params.get(TAG_NAME), (Boolean) params.get(IS_SUB));
    }
}
