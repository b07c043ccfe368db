/*
 * Resolves a path to a danmu JSON file for the FeedVideo in the params map and hands it to the
 * listener. onExecute picks the source by download status. A completed download is looked up under
 * SavePathManager's video path. Any other status goes through GetDanmuInfoManager, which caches
 * the info and returns a path. An empty path from either branch, or a null listener, ends in a
 * MessageException instead of a callback.
 */
package com.rallezo.pocketplayer.actions.download;

import android.content.Context;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.video.GetDanmuInfoManager;
import com.rallezo.upnews.R;

import java.io.File;
import java.util.Map;

/**
 *
 * 1、如果视频已下载那么返回本地缓存的弹幕信息，否则去缓存本次的danmutag到本地<br/>
 *
 */
public class GetDanmaInfoAction extends BaseAction<IAction.IResultListener>{

    /**
     * Params key whose value must be a FeedVideo. If the entry is missing, onExecute returns with
     * neither a callback nor an exception.
     */
    public static final String VIDEO = "resourceId";

    /**
     * Params key for a String passed unchanged to both path lookups. FROM_DOWNLOAD and FROM_ONLINE
     * are the values declared for it, but onExecute does not check it against them.
     */
    static public final String FROM_KEY = "FROM_KEY";

    static public final String FROM_DOWNLOAD = "DOWNLOAD";

    static public final String FROM_ONLINE = "ONLINE";
    @Override
    protected void onExecute(Context context, Map params, IAction.IResultListener resultListener) throws MessageException {
        FeedVideo video = (FeedVideo)params.get(VIDEO);
        if(video != null){
            String danmuPath = null;
            String from = (String)params.get(FROM_KEY);
            if(video.getDownloadStatus() == FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE){
                //返回本地缓存的
                danmuPath = getLocalDanmuPath(context,video,from);
            }else{
                danmuPath = getDanmuPathFromServer(context,video,from);
            }
            // A null from getLocalDanmuPath (file absent or empty) also lands here. So a finished
            // download with no saved danmu file fails instead of falling back to the server. On
            // success the listener is cast to GetDanmaInfoListener.
            if(TextUtils.isEmpty(danmuPath) || resultListener == null){
                //方法返回空就认为弹幕获取失败
                throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, "弹幕获取失败",
                        "user/user.do", "subscribeChannelByTag");
            }
            ((GetDanmaInfoListener)resultListener).onGetDanmaInfoSuccess(danmuPath);
        }
    }

    private String getLocalDanmuPath(Context context,FeedVideo video,String from){
        String danmuPath = null;
        // The path is built by plain concatenation: video path + video id + separator +
        // "danmu.json". For id 42 it ends in "42/danmu.json". The file sits inside the video
        // directory only if getVideoPath ends with a separator.
        danmuPath = SavePathManager.getVideoPath() +  video.getId()+ File.separator + "danmu.json";
        File file = new File(danmuPath);
        // A zero-length file is treated the same as a missing one and yields null.
        if (file.exists() && file.length() > 0)
        {
            //直接返回
            return danmuPath;
        }
        return null;
    }

    private String getDanmuPathFromServer(Context context,FeedVideo video,String from) throws MessageException{
        GetDanmuInfoManager getDanmuInfoManager = new GetDanmuInfoManager();
        return getDanmuInfoManager.cacheDanmuInfoAndGetCachePath(context,video,from);
    }

    /**
     * onExecute casts the result listener to this type, so callers must pass an implementation of
     * it or the cast throws ClassCastException.
     */
    public static interface GetDanmaInfoListener extends IAction.IResultListener, IAction.IFailListener{

        public void onGetDanmaInfoSuccess(String danmaPath);

    }
}
