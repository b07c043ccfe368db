/*
 * Fetches the subscribed channels and tags as one mixed list and answers through onResponse with
 * either the data or an ActionError built from the MessageException.
 */
package com.rallezo.pocketplayer.actions.tag;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.List;
import java.util.Map;

/**
 * 查询感兴趣(已订阅)的频道和标签，数据是FeedChannel和Tag。<br/>
 * 失败时回调onResponse(null, error)，不走onFail
 */
public class GetInterestAction extends BaseAction<GetInterestAction.IRespones> {

    public static interface IRespones extends IAction.IResultListener {
        public void onResponse(List<BaseData> datas, IAction.ActionError error);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params, IRespones listener) throws MessageException {
        List<BaseData> datas = null;
        IAction.ActionError error = null;
        // Only MessageException is caught; any other failure goes up to ActionController, and
        // since IRespones is not an IFailListener it is only logged and onResponse is not called.
        try {
            datas = ServerApiManager.getInstance().getInterest(context);
        } catch (MessageException e) {
            error = new IAction.ActionError(e);
        }
        listener.onResponse(datas, error);
    }
}
