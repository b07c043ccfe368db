package com.rallezo.pocketplayer.entitys.video;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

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
        if (video == null) {
            return null;
        }
        PlayerHistory history = new PlayerHistory();
        for (Field field : FeedVideo.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    field.setAccessible(true);
                    field.set(history, field.get(video));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return history;
    }

    public boolean isPlayCompleted() {
        return playCompleted;
    }

    public void setPlayCompleted(boolean playCompleted) {
        this.playCompleted = playCompleted;
    }
}
