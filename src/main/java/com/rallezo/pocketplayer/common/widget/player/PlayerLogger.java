/*
 * Sends one player_play statistics event recording whether a video's play address was parsed on
 * the server or the client, and logs the parser at debug level.
 */
package com.rallezo.pocketplayer.common.widget.player;

import android.app.Activity;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;

import java.util.HashMap;

/**
 * 播放上报函数
 */
public class PlayerLogger {

    /**
     * 记录视频播放解析方式
     */
    public static void logPaserVideoAddr(Activity mActivity, ResourceDownloadInfo info) {
        try {
            HashMap<String, String> parmas = new HashMap<String, String>();
            // Only PARSER.SERVER is labeled server parsing; every other value, null included,
            // falls to the client label.
            parmas.put("地址解析方式", info.parser == ResourceDownloadInfo.PARSER.SERVER ? "服务器解析" : "客户端解析");
            Logger.d(">>>>logPaserVideoAddr","地址解析方式>>>"+info.parser);
            StatisticsYoumentEvent.onEvent(mActivity, "player_play", parmas,-1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
