/*
 * Subscribes to a channel by app name. Only the "appName" entry is copied from params into a fresh
 * String map for ServerApiManager. The listener is never called here.
 */
package com.rallezo.pocketplayer.actions.tag;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据应用名订阅频道
 *
 */
public class SubChannelByAppNameAction extends BaseAction<IAction.IResultListener>{
    @Override
    protected void onExecute(Context context, Map<String, Object> params, IAction.IResultListener resultListener) throws Exception {
        Map<String, String> submitParams = new HashMap<String, String>();
        // A missing entry puts null under "appName". A non-String value makes the cast throw. A
        // null params map throws here as well.
        submitParams.put("appName", (String) params.get("appName"));
        ServerApiManager.getInstance().subscribeChannelByAppName(context, submitParams);
    }
}
