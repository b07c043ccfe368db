/*
 * Loads the first-level tag categories for a gender value through ServerApiManager. onExecute
 * first checks the context, the params map, the presence of the gender key and the listener. If
 * any check fails it throws a MessageException before any callback runs. After the checks pass,
 * onStart and then onFinish run in that order.
 */
package com.rallezo.pocketplayer.actions.tag;

import android.content.Context;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.tag.FirstTagsCategoryResult;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.upnews.R;

import java.util.Map;

/**
 *
 * 获取第一级标签目录<br/>
 *
 */
public class GetFirstTagsAciont extends BaseAction<GetFirstTagsAciont.IGetFirstTagsAciontListener>{

    public static final String TAG = "GetFirstTagsAciont";
    /**
     * The check only tests whether this key is present. A key mapped to null passes and sends null
     * as the gender. A non-String value makes the cast at the lookup throw.
     */
    public static final String KEY_SEX = "gender";

    @Override
    protected void onExecute(Context context, Map<String, Object> params,IGetFirstTagsAciontListener listener) throws MessageException {

        // The checks run before onStart, so a listener never sees onStart for a call that fails
        // validation.
        if(context == null || params == null || !params.containsKey(KEY_SEX) || listener == null ){
            Logger.e(TAG, "context is null, them nust has value! or KEY_SEX not exits in params");
            throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, "参数错误",
                    "/v1_8/category/category.do", "getFirstTags");
        }
        listener.onStart();
        String sex = (String) params.get(KEY_SEX);

        FirstTagsCategoryResult categoriesResult = ServerApiManager.getInstance().getFirstTags(context, sex);

        // The result is forwarded without a null check.
        listener.onFinish(categoriesResult);

    }

    public static interface IGetFirstTagsAciontListener extends IAction.IResultListener, IAction.IFailListener{

        public void onStart();

        public void onFinish(FirstTagsCategoryResult categoriesResult);

    }
}
