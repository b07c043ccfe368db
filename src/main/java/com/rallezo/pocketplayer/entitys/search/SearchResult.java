/*
 * Groups one search reply into three separate lists: matching videos, matching channels and
 * tag-cloud words. It only holds them and applies no filtering, so any list is null until it is
 * set.
 */
package com.rallezo.pocketplayer.entitys.search;

import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果:视频、频道，以及标签云
 */
public class SearchResult implements Serializable {

    private List<FeedVideo> videos;
    /**
     * Read and written through getChannles and setChannles, so a serializer that binds by property
     * name uses the name channles as spelled.
     */
    private List<FeedChannel> channles;
    private List<String> tagClouds;

    public List<FeedVideo> getVideos() {
        return videos;
    }

    public void setVideos(List<FeedVideo> videos) {
        this.videos = videos;
    }

    public List<FeedChannel> getChannles() {
        return channles;
    }

    public void setChannles(List<FeedChannel> channles) {
        this.channles = channles;
    }

    public List<String> getTagClouds() {
        return tagClouds;
    }

    public void setTagClouds(List<String> tagClouds) {
        this.tagClouds = tagClouds;
    }
}
