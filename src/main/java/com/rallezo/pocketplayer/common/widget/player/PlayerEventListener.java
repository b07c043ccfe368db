package com.rallezo.pocketplayer.common.widget.player;

import com.rallezo.pocketplayer.entitys.video.FeedVideo;

/**
 * 播放器回调。onError 可能在非主线程回调，其余都在主线程。
 */
public interface PlayerEventListener {

    /** 已切换到全屏，isFullScreen() 已为 true */
    void onFullScreen();

    /** 已从全屏恢复到小屏，isFullScreen() 已为 false */
    void onMiniPlayer();

    /** 播放器为该视频显示出来 */
    void onPlayerShown(FeedVideo video);

    /** 播放器被关闭 */
    void onPlayerHiden(FeedVideo video);

    /** 视频准备好开始播放（列表中的每个视频一次） */
    void onPrepare(FeedVideo video);

    /** 地址获取或播放失败 */
    void onError(FeedVideo video);

    /** 列表播放完毕 */
    void onComplete(FeedVideo video);

    /** 用户点击下载当前视频，video 可能为 null */
    void onDownload(FeedVideo video);
}
