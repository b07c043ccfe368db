/*
 * Stores a played video as its own row, built from a FeedVideo by newInstance and extended with a
 * completion flag.
 */
package com.rallezo.pocketplayer.entitys.video;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 播放历史，自己的表；id是播放的视频id，__modifyTime是最后播放时间
 */
@DatabaseTable(tableName = "PlayerHistory")
public class PlayerHistory extends FeedVideo {

    @DatabaseField
    private boolean playCompleted;

    /**
     * 复制视频的所有字段(同DownloadHistory.newInstance)，空视频返回null
     */
    public static PlayerHistory newInstance(FeedVideo video) {
        // copy only transfers fields declared in FeedVideo, so playCompleted starts false on every
        // new instance.
        return video == null ? null : copy(video, new PlayerHistory());
    }

    public boolean isPlayCompleted() {
        return playCompleted;
    }

    public void setPlayCompleted(boolean playCompleted) {
        this.playCompleted = playCompleted;
    }
}
