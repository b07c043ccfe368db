/*
 * Describes one video both as parsed from server replies and as an ORMLite row: every field marked
 * DatabaseField becomes a column, while channel lives only in memory. The integer codes in type
 * and videoClass become VideoType and VideoClass on read, and duration becomes display text. copy
 * moves every instance field declared here into another FeedVideo or a subclass, which is how
 * PlayerHistory.newInstance builds its rows. The nested DownloadStatus enum is persisted by
 * constant name, and VideoResource.toFeedVideo also relies on those names.
 */
package com.rallezo.pocketplayer.entitys.video;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;

import io.vov.vitamio.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频。下载列表存在FeedVideo表里(id为主键)，子类DownloadHistory、PlayerHistory各有自己的表。
 * duration是毫秒数字串；resourceImageId是图片id或http地址；channel不入库。
 */
@DatabaseTable(tableName = "FeedVideo")
public class FeedVideo extends BaseData {

    /**
     * ORMLite stores enum fields by constant name by default, so renaming or removing a constant
     * stops rows saved with that name from mapping back. VideoResource.DownloadStatus converts
     * into this enum by name, so each of its constants needs a match here.
     */
    public enum DownloadStatus {
        DOWNLOADING, DOWNLOAD_ERROR, DOWNLOAD_ERROR_NO_MEMORY, DOWNLOAD_ERROR_NETWORK_TIMEOUT,
        DOWNLOAD_ERROR_NO_FILE_SIZE, DOWNLOAD_ERROR_FILE_SYSTEM_ERROR, DOWNLOAD_ERROR_NOTWIFI,
        DOWNLOAD_READY, DOWNLOAD_WAITING, DOWNLOAD_STOP, DOWNLOAD_PAUSE, DWONLOAD_NOSTARTED, DOWNLOAD_COMPLATE
    }

    /**
     * Primary key, so the table holds at most one row per id; copy carries the same id into
     * PlayerHistory rows.
     */
    @DatabaseField(id = true)
    private String id;

    /**
     * The column names here are given explicitly, so renaming the Java field keeps the existing
     * column.
     */
    @DatabaseField(columnName = "__modifyTime")
    private long __modifyTime;

    @DatabaseField(columnName = "__updataTime")
    private long __updataTime;

    @DatabaseField
    private boolean auto;

    @DatabaseField
    private String category;

    @DatabaseField(columnName = "channelId")
    private long channelId;

    @DatabaseField
    private String channelName;

    @DatabaseField
    private String channelImageUrl;

    @DatabaseField
    private long createTime;

    @DatabaseField
    private int downloadNumber;

    @DatabaseField
    private float downloadPercent;

    @DatabaseField
    private long downloadSpeed;

    @DatabaseField(columnName = "downloadStatus")
    private DownloadStatus downloadStatus;

    @DatabaseField
    private String duration;

    @DatabaseField
    private String ext;

    @DatabaseField
    private int feedType;

    @DatabaseField
    private String gameName;

    @DatabaseField
    private String gameUrl;

    @DatabaseField
    private String gifUrl;

    @DatabaseField
    private String number;

    @DatabaseField
    private String oldExt;

    @DatabaseField
    private boolean online;

    @DatabaseField
    private boolean palyed;

    @DatabaseField
    private String paths;

    @DatabaseField
    private int playNumber;

    @DatabaseField
    private boolean processed;

    @DatabaseField
    private String resolution;

    @DatabaseField
    private String resourceImageId;

    @DatabaseField
    private String resourceName;

    @DatabaseField
    private long resourceSize;

    @DatabaseField
    private String resourceUrl;

    @DatabaseField
    private String source;

    /**
     * Declared as ArrayList because SERIALIZABLE persistence writes the value as serialized bytes
     * and needs a Serializable type. It starts empty, so getTagList on a newly constructed video
     * does not return null.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> tagList = new ArrayList<String>();

    /**
     * Holds VideoType.value; the default 0 reads back through getType as VIDEO.
     */
    @DatabaseField
    private int type;

    @DatabaseField
    private long updateTime;

    @DatabaseField
    private String userWeibo;

    /**
     * Holds VideoClass.value; the default 0 matches no constant, so getVideoClassEmun returns null
     * until the field is set.
     */
    @DatabaseField
    private int videoClass;

    @DatabaseField
    private String videoId;

    @DatabaseField
    private int videoType;

    @DatabaseField
    private boolean danmu;
    /**
     * Carries no DatabaseField, yet copy still transfers it because copy walks all non-static
     * fields.
     */
    private FeedChannel channel;

    /**
     * No-argument constructor that ORMLite and fastjson use to create the object before setting
     * its fields.
     */
    public FeedVideo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long get__modifyTime() {
        return __modifyTime;
    }

    public void set__modifyTime(long __modifyTime) {
        this.__modifyTime = __modifyTime;
    }

    public long get__updataTime() {
        return __updataTime;
    }

    public void set__updataTime(long __updataTime) {
        this.__updataTime = __updataTime;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelImageUrl() {
        return channelImageUrl;
    }

    public void setChannelImageUrl(String channelImageUrl) {
        this.channelImageUrl = channelImageUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDownloadNumber() {
        return downloadNumber;
    }

    public void setDownloadNumber(int downloadNumber) {
        this.downloadNumber = downloadNumber;
    }

    public float getDownloadPercent() {
        return downloadPercent;
    }

    public void setDownloadPercent(float downloadPercent) {
        this.downloadPercent = downloadPercent;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOldExt() {
        return oldExt;
    }

    public void setOldExt(String oldExt) {
        this.oldExt = oldExt;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isPalyed() {
        return palyed;
    }

    public void setPalyed(boolean palyed) {
        this.palyed = palyed;
    }

    public String getPaths() {
        return paths;
    }

    public void setPaths(String paths) {
        this.paths = paths;
    }

    public int getPlayNumber() {
        return playNumber;
    }

    public void setPlayNumber(int playNumber) {
        this.playNumber = playNumber;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getResourceImageId() {
        return resourceImageId;
    }

    public void setResourceImageId(String resourceImageId) {
        this.resourceImageId = resourceImageId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public long getResourceSize() {
        return resourceSize;
    }

    public void setResourceSize(long resourceSize) {
        this.resourceSize = resourceSize;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserWeibo() {
        return userWeibo;
    }

    public void setUserWeibo(String userWeibo) {
        this.userWeibo = userWeibo;
    }

    public int getVideoClass() {
        return videoClass;
    }

    public void setVideoClass(int videoClass) {
        this.videoClass = videoClass;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public boolean isDanmu() {
        return danmu;
    }

    public void setDanmu(boolean danmu) {
        this.danmu = danmu;
    }
    public FeedChannel getChannel() {
        return channel;
    }

    public void setChannel(FeedChannel channel) {
        this.channel = channel;
    }

    /**
     * Returns the live list, so the caller's changes show up in this video and in any object that
     * copy has shared the list with.
     */
    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        // Copies the argument, so later changes to the caller's list don't reach this video; null
        // becomes an empty list.
        this.tagList = tagList != null ? new ArrayList<String>(tagList) : new ArrayList<String>();
    }

    /**
     * 类型，存的是VideoType.value
     */
    public VideoType getType() {
        // VideoType.valueOf(int) scans the constants, so a stored value other than 0 or 1 gives
        // null.
        return VideoType.valueOf(type);
    }

    /**
     * Takes the raw int, so values from the server pass through unchecked and are only mapped in
     * getType.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Same mapping for videoClass: 1 to 5 give a constant, and any other value gives null.
     */
    public VideoClass getVideoClassEmun() {
        return VideoClass.valueOf(videoClass);
    }

    /**
     * 时长的显示文字(分:秒)，没有时长时为空串
     */
    public String getDurationStr() {
        // Any parse failure yields an empty string: a null duration, non-digits or a value beyond
        // long range. For example, null or "3:20" gives "", while "125000" is passed on as 125000
        // milliseconds.
        long ms;
        try {
            ms = Long.parseLong(duration);
        } catch (Exception e) {
            return "";
        }
        // The formatting is left to Vitamio's StringUtils.generateTime, which receives the parsed
        // number unchanged.
        return StringUtils.generateTime(ms);
    }

    /**
     * 把视频的所有字段复制到into(播放历史、或要存进视频表的普通视频)
     */
    public static <V extends FeedVideo> V copy(FeedVideo video, V into) {
        // Walks only the fields declared in FeedVideo itself, so BaseData fields and subclass
        // fields such as PlayerHistory.playCompleted are not copied and keep their values in into.
        for (Field field : FeedVideo.class.getDeclaredFields()) {
            // Static fields are skipped because they belong to the class, not to either object.
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    // setAccessible lets the reflective get and set reach private fields.
                    field.setAccessible(true);
                    // A shallow copy: references such as tagList and channel end up shared between
                    // video and into, so a change to the list through one object shows in the
                    // other.
                    field.set(into, field.get(video));
                } catch (IllegalAccessException e) {
                    // A failure only prints the trace and the loop continues, leaving that field
                    // of into as it was.
                    e.printStackTrace();
                }
            }
        }
        return into;
    }
}
