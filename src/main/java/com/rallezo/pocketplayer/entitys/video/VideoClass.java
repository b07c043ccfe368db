/*
 * Maps each video class to the integer used in server replies and database rows.
 */
package com.rallezo.pocketplayer.entitys.video;

/**
 * 频道/视频的类别。服务器和数据库里存的是value
 */
public enum VideoClass {
    SHORT_VIDEO(1), TV(2), MOVIE(3), VARIETY_SHOWS(4), GAME_VIDEO(5);

    public final int value;

    VideoClass(int value) {
        this.value = value;
    }

    /**
     * 未知的值返回null
     */
    public static VideoClass valueOf(int value) {
        // Linear scan over the five constants; for example, 3 gives MOVIE, while 0 or 6 give null.
        for (VideoClass c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
