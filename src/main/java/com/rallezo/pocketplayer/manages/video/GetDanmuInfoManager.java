/*
 * Fetches a video's danmu data from the server and caches it as danmu.json in that video's own
 * directory, then returns the file's absolute path. The server request runs first, so a request
 * failure throws before any file is touched. A write failure is rethrown as a MessageException
 * carrying the same module and method names as the request.
 */
package com.rallezo.pocketplayer.manages.video;

import android.content.Context;

import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.constant.HttpConstant;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.upnews.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 取视频的弹幕，存到视频目录下的danmu.json
 */
public class GetDanmuInfoManager {

    /**
     * 返回danmu.json的路径
     */
    public String cacheDanmuInfoAndGetCachePath(Context context, FeedVideo video, String from) throws MessageException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", video.getId());
        params.put("from", from);
        String danmu = ServerApiManager.getInstance().request(context, HttpConstant.ModuleResource.NAME,
                HttpConstant.ModuleResource.METHOD_GET_DANMU_INFO, params);
        // The path is the video root, then the id, then a separator, e.g. root "/v/" and id "42"
        // give "/v/42/". The root must end with a separator for the id folder to nest under it.
        File dir = new File(SavePathManager.getVideoPath() + video.getId() + File.separator);
        File file = new File(dir, "danmu.json");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // String.valueOf turns a null response into the text "null" instead of throwing, so a
            // file is written whenever the request returns.
            out.write(String.valueOf(danmu).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // Wrapping the IOException with the request's module and method lets callers treat a
            // disk failure like a network failure, shown with the network-error string.
            throw new MessageException("FILE_ERROR", R.string.common_network_error, e.toString(),
                    HttpConstant.ModuleResource.NAME, HttpConstant.ModuleResource.METHOD_GET_DANMU_INFO);
        }
        return file.getAbsolutePath();
    }
}
