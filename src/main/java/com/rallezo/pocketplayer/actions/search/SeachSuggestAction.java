/*
 * Requests search suggestions for a keyword from SEARCH_SUGGEST_URL and parses the response with
 * fastjson into a SearchSuggestResult. The caller's params map is sent as the query and gains a
 * client_id entry. That entry is read from Umeng online config, or from a string resource when the
 * config is empty. Bad input ends with no callback at all: a missing listener, a missing keyword
 * key or an empty keyword.
 */
package com.rallezo.pocketplayer.actions.search;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpManager;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.search.SearchSuggestResult;
import com.rallezo.upnews.R;

import java.util.Map;

/**
 * 搜索建议，联想搜索的action
 * 此类用于获取搜索建议
 *
 */
public class SeachSuggestAction extends BaseAction<SeachSuggestAction.ISearchSuggestActionListener>{
    /**
     * 搜索建议关键字
     */
    public static final String KEY_WORD = "keyword";

    @Override
    protected void onExecute(Context context, Map<String, Object> params, final ISearchSuggestActionListener resultListener) throws MessageException {

        // This guard returns quietly instead of failing, so onFail is never called for bad input.
        if(resultListener == null || params == null || params.isEmpty() || !params.containsKey(KEY_WORD)){

            return ;
        }
        String suggestKeyword = (String) params.get(KEY_WORD);

        if(!TextUtils.isEmpty(suggestKeyword)){
            String appid = MobclickAgent.getConfigParams(context, "youku_search_suggest_appid");
            if(TextUtils.isEmpty(appid)){
                appid = context.getString(R.string.youku_search_suggest_appid);
            }
            // This writes into the caller's own map, so a map that is reused still carries
            // client_id on the next call.
            params.put("client_id", appid);
            // The whole params map is sent as the request parameters, keyword included.
            String content = HttpManager.getInstance().get(ServerAddressUtil.SEARCH_SUGGEST_URL, params);

            SearchSuggestResult result = JSON.parseObject(content, SearchSuggestResult.class);

            resultListener.onFinish(result);

        }
    }

    /**
     * 监听搜索建议词
     */
    public static interface ISearchSuggestActionListener extends IAction.IResultListener, IAction.IFailListener{

        public void onFinish(SearchSuggestResult searchSuggestResult);
    }
}
