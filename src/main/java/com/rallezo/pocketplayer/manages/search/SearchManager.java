/*
 * Searches videos and channels by keyword through the shared server API client. The keyword and
 * paging window go into a parameter map, the request returns a JSON string, and fastjson maps that
 * string onto a SearchResult. A failed request reaches the caller as MessageException.
 */
package com.rallezo.pocketplayer.manages.search;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.constant.HttpConstant;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 按关键字搜索视频和频道
 */
public class SearchManager {

    /**
     * 关键字匹配的视频和频道，各取从start开始的count个
     */
    public SearchResult search(Context context, String keyword, int start, int count) throws MessageException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("keyword", keyword);
        // start and count are passed to the server exactly as given, with no range check here.
        params.put("start", start);
        params.put("count", count);
        String data = ServerApiManager.getInstance().request(context, HttpConstant.SearchConstant.NAME,
                HttpConstant.SearchConstant.METHOD_SEARCH, params);
        return JSON.parseObject(data, SearchResult.class);
    }
}
