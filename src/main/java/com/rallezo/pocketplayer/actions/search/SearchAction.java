/*
 * Runs a paged keyword search through SearchManager and hands the result and the keyword back to
 * the listener. onStart fires before the keyword is checked. A listener therefore sees onStart
 * even when the empty-keyword MessageException follows.
 */
package com.rallezo.pocketplayer.actions.search;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.manages.search.SearchManager;
import com.rallezo.upnews.R;

import java.util.Map;

/**
 *
 * 搜索Action，网络搜索 <br/>
 * 数据经由{@link SearchManager#search(Context, String, int, int)}返回
 *
 */
public class SearchAction extends BaseAction<SearchAction.ISearchActionListener>{

    public static final String KEY_WORD = "key_word";

    public static final String PAGEINDEX = "pageIndex";

    /**
     * Page size is fixed. Page index n starts at item n*20; for example, index 3 asks for offset
     * 60 with count 20.
     */
    private static int pageSize = 20;

    public static interface ISearchActionListener extends IAction.IResultListener, IAction.IFailListener{
        public void onStart();
        public void onFinish(SearchResult searchResult, String raw);
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params,ISearchActionListener resultListener) throws MessageException {
        // The listener is used without a null check, so a null listener throws here.
        resultListener.onStart();
        String key = (String)params.get(KEY_WORD);
        if(TextUtils.isEmpty(key)){
            throw new MessageException("", R.string.search_action_no_keyword, "no query keyword","v1_6/search/search.do", "searchAll");
        }
        // A missing page index defaults to 0, the first page. A value that is not an Integer makes
        // the cast throw.
        Integer pageIndex = (Integer)params.get(PAGEINDEX);
        if(pageIndex == null){
            pageIndex = 0;
        }
        SearchManager manager = new SearchManager();
        SearchResult searchResult = manager.search(context, key, pageIndex*pageSize, pageSize);
        // The raw argument receives the search keyword, not the server response.
        resultListener.onFinish(searchResult, key);
    }
}
