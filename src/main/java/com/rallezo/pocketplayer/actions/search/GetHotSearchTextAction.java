/*
 * Fetches the hot search tag list from ServerApiManager and reports it to the listener through
 * onFinish. A null context throws a MessageException. A null list from the server is reported
 * through onFail with the same string resource. So callers must handle failure on both channels.
 */
package com.rallezo.pocketplayer.actions.search;

import android.content.Context;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.upnews.R;

import java.util.List;
import java.util.Map;

/**
 * 获取热门的搜索文字<br/>
 * ({@link Tag})<br/>
 *     .name:显示的名字<br/>
 *     .value:拿value去搜视频。<br/>
 *
 * 这个不应该叫文字，应该叫TagName<br/>
 *
 */
public class GetHotSearchTextAction extends BaseAction<GetHotSearchTextAction.IGetHotSearchTextListener>{

    /**
     * 回调返回一组Tag
     */
    public static interface IGetHotSearchTextListener extends IAction.IResultListener, IAction.IFailListener {
        public void onFinish(List<Tag> tags );
    }

    @Override
    protected void onExecute(Context context, Map<String, Object> params,IGetHotSearchTextListener listener) throws MessageException {
        List<Tag> tags = null;
        if(context != null){
            tags = ServerApiManager.getInstance().gethotSearchText(context);
            if(tags != null){
                listener.onFinish(tags);
            }else{
                // A null result is reported through onFail rather than thrown, unlike the
                // null-context case below.
                listener.onFail(R.string.get_hot_tags_fail,"","","v1_8/search/search.do","hotSearch");
            }
        }else{
            throw new MessageException("", R.string.get_hot_tags_fail, "","v1_8/search/search.do", "hotSearch");
        }
    }

}
