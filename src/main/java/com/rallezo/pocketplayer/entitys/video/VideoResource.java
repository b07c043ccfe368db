/*
 * Reads the download rows of the VideoResource table and turns each into a FeedVideo with
 * toFeedVideo, carrying over only the columns this table has.
 */
package com.rallezo.pocketplayer.entitys.video;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 老版本下载的视频记录(没有频道)，只读
 */
@DatabaseTable(tableName = "VideoResource")
public class VideoResource {

    /**
     * 与FeedVideo.DownloadStatus同名，按名字存储
     */
    public enum DownloadStatus {
        DOWNLOADING, DOWNLOAD_ERROR, DOWNLOAD_STOP, DWONLOAD_NOSTARTED, DOWNLOAD_COMPLATE
    }

    @DatabaseField(id = true)
    private String id;
    @DatabaseField(columnName = "__modifyTime")
    private long __modifyTime;
    @DatabaseField(columnName = "downloadStatus")
    private DownloadStatus downloadStatus;
    @DatabaseField
    private String resourceName;
    @DatabaseField
    private String resourceImageId;
    @DatabaseField
    private long resourceSize;
    @DatabaseField
    private boolean palyed;

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    /**
     * Fields this table lacks, such as channelId or the tag list, stay at their FeedVideo defaults
     * in the result.
     */
    public FeedVideo toFeedVideo() {
        FeedVideo video = new FeedVideo();
        video.setId(id);
        video.set__modifyTime(__modifyTime);
        video.setResourceName(resourceName);
        video.setResourceImageId(resourceImageId);
        video.setResourceSize(resourceSize);
        video.setPalyed(palyed);
        if (downloadStatus != null) {
            // The conversion goes by constant name, and every constant of this enum also exists in
            // FeedVideo.DownloadStatus, so valueOf succeeds for each of them; a null status is
            // left null instead of failing on name().
            video.setDownloadStatus(FeedVideo.DownloadStatus.valueOf(downloadStatus.name()));
        }
        return video;
    }
}
