/*
 * Data holder for a channel: its metadata, subscription state, daily usage limit and videos. Raw
 * int codes from the server sit alongside enum views. getVideoClassEmun converts the class code
 * through VideoClass.valueOf, and getSubsribedStatusEnum maps the subscription code. The two list
 * fields start empty, and their setters replace null with an empty list, so getFirstVideo can call
 * isEmpty without a check.
 */
package com.rallezo.pocketplayer.entitys.channel;

import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道。limit是每天播放+下载的上限，-1及以下表示不限
 */
public class FeedChannel extends BaseData {

    /**
     * 订阅状态，value是服务器和setSubcribedStatus用的原始值
     */
    public enum SubChannelStatus {
        /**
         * NOSUB is 0 and SUBED is 1. Decoding compares against getValue, not the ordinal.
         */
        NOSUB(0), SUBED(1);

        private final int value;

        SubChannelStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private long channelId;
    private String channelName;
    private String channelImageUrl;
    private String resourceImageUrl;
    private int videoClass;
    private int subcribedStatus;
    /**
     * Defaults to unlimited for channels whose data never sets a limit.
     */
    private int limit = -1;
    private String detaildoubanScore;
    private String subtitle;
    private String tvNumber;
    private int subscribeNum;
    private List<String> detailLeadingRole = new ArrayList<String>();
    private String description;
    private List<FeedVideo> videos = new ArrayList<FeedVideo>();

    public FeedChannel() {
    }

    /**
     * 频道id，与getChannelId相同(下载历史按channelId过滤)
     */
    public long getId() {
        return channelId;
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

    public String getResourceImageUrl() {
        return resourceImageUrl;
    }

    public void setResourceImageUrl(String resourceImageUrl) {
        this.resourceImageUrl = resourceImageUrl;
    }

    public int getVideoClass() {
        return videoClass;
    }

    public void setVideoClass(int videoClass) {
        this.videoClass = videoClass;
    }

    public VideoClass getVideoClassEmun() {
        // Passes the raw code straight to VideoClass.valueOf; what an unknown code yields depends
        // on that method.
        return VideoClass.valueOf(videoClass);
    }

    public int getSubcribedStatus() {
        return subcribedStatus;
    }

    public void setSubcribedStatus(int subcribedStatus) {
        this.subcribedStatus = subcribedStatus;
    }

    public SubChannelStatus getSubsribedStatusEnum() {
        // Any code other than 1, including 2 or a negative value, reads as NOSUB.
        return subcribedStatus == SubChannelStatus.SUBED.getValue() ? SubChannelStatus.SUBED : SubChannelStatus.NOSUB;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getDetaildoubanScore() {
        return detaildoubanScore;
    }

    public void setDetaildoubanScore(String detaildoubanScore) {
        this.detaildoubanScore = detaildoubanScore;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTvNumber() {
        return tvNumber;
    }

    public void setTvNumber(String tvNumber) {
        this.tvNumber = tvNumber;
    }

    public int getSubscribeNum() {
        return subscribeNum;
    }

    public void setSubscribeNum(int subscribeNum) {
        this.subscribeNum = subscribeNum;
    }

    public List<String> getDetailLeadingRole() {
        return detailLeadingRole;
    }

    public void setDetailLeadingRole(List<String> detailLeadingRole) {
        // Replaces null with a fresh empty list so the getter never hands out null. A non-null
        // list is stored by reference, so later changes by the caller show up here.
        this.detailLeadingRole = detailLeadingRole != null ? detailLeadingRole : new ArrayList<String>();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<FeedVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<FeedVideo> videos) {
        // Same null guard as for the leading roles. getFirstVideo relies on it, since it calls
        // isEmpty without a null check.
        this.videos = videos != null ? videos : new ArrayList<FeedVideo>();
    }

    /**
     * 第一个视频，没有视频时返回null
     */
    public FeedVideo getFirstVideo() {
        return videos.isEmpty() ? null : videos.get(0);
    }
}
