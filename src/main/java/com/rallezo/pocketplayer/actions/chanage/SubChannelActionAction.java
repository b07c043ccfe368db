/*
 * Toggles a channel subscription on the server: the status the caller passes in decides the
 * direction, and the status the server returns is mapped back to SUBED or NOSUB for the listener.
 */
package com.rallezo.pocketplayer.actions.chanage;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.Map;

/**
 * 订阅/取消订阅频道：点击前未订阅则订阅，已订阅则取消；回调之后的订阅状态
 */
public class SubChannelActionAction extends BaseAction<SubChannelActionAction.ISubChannelListener> {

    public static final String CHANNEL_ID_KEY = "channel_id_key";

    public static final String CHANNEL_STATUS_KEY = "channel_status_key";

    public static final String FROM = "from";

    public static interface ISubChannelListener extends IAction.IResultListener, IAction.IFailListener {
        public void onSubChannelFinish(SubChannelStatus subStatus);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, ISubChannelListener listener) throws MessageException {
        // Anything but SUBED, including a missing status, means subscribe; enum constants are
        // singletons, so the reference comparison is exact.
        boolean subscribe = params.get(CHANNEL_STATUS_KEY) != SubChannelStatus.SUBED;
        int status = ServerApiManager.getInstance().subscribeChannel(context, (String) params.get(CHANNEL_ID_KEY), subscribe,
                (String) params.get(FROM));
        // The listener may be null here; any returned value other than SUBED's value is reported
        // as NOSUB.
        if (listener != null) {
            listener.onSubChannelFinish(status == SubChannelStatus.SUBED.getValue() ? SubChannelStatus.SUBED : SubChannelStatus.NOSUB);
        }
    }
}
