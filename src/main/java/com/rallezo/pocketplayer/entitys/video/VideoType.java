/*
 * Maps display kinds to stored integers: valueOf(int) returns VIDEO for 0, GIF for 1, and null for
 * any other value.
 */
package com.rallezo.pocketplayer.entitys.video;

/**
 * 视频的展示类型，GIF显示gif图标。存的是value
 */
public enum VideoType {
    VIDEO(0), GIF(1);

    public final int value;

    VideoType(int value) {
        this.value = value;
    }

    public static VideoType valueOf(int value) {
        for (VideoType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }
}
