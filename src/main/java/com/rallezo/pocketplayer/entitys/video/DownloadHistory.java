/*
 * Builds a row for the DownloadHistory table from a FeedVideo: the class inherits the fields of
 * FeedVideo, and newInstance copies values one by one through matching getter and setter pairs so
 * a video can be stored as a download record.
 */
package com.rallezo.pocketplayer.entitys.video;

import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this subclass to its own DownloadHistory table, so the inherited columns are stored
 * there.
 */
@DatabaseTable(tableName = "DownloadHistory")
public class DownloadHistory extends FeedVideo {

    public static DownloadHistory newInstance(FeedVideo video){
        // A null source yields null instead of an empty history, so callers must check the result.
        if(video == null){
            return null;
        }
        DownloadHistory history = new DownloadHistory();
        history.set__modifyTime(video.get__modifyTime());
        history.set__updataTime(video.get__updataTime());
        history.setAuto(video.isAuto());
        history.setCategory(video.getCategory());
        history.setChannel(video.getChannel());
        history.setChannelId(video.getChannelId());
        history.setCreateTime(video.getCreateTime());
        history.setDownloadNumber(video.getDownloadNumber());
        history.setDownloadPercent(video.getDownloadPercent());
        history.setDownloadSpeed(video.getDownloadSpeed());
        history.setDownloadStatus(video.getDownloadStatus());
        history.setDuration(video.getDuration());
        history.setExt(video.getExt());
        history.setFeedType(video.getFeedType());
        history.setGameName(video.getGameName());
        history.setGameUrl(video.getGameUrl());
        history.setGifUrl(video.getGifUrl());
        // The id is carried over, so a history row shares its id with the video it came from.
        history.setId(video.getId());
        history.setNumber(video.getNumber());
        history.setOldExt(video.getOldExt());
        history.setOnline(video.isOnline());
        history.setPalyed(video.isPalyed());
        history.setPaths(video.getPaths());
        history.setPlayNumber(video.getPlayNumber());
        history.setProcessed(video.isProcessed());
        history.setResolution(video.getResolution());
        history.setResourceImageId(video.getResourceImageId());
        history.setResourceName(video.getResourceName());
        history.setResourceSize(video.getResourceSize());
        history.setResourceUrl(video.getResourceUrl());
        history.setSource(video.getSource());
        history.setTagList(video.getTagList());
        // The type is stored as its value field; when the source type is null the setter is
        // skipped and the history keeps its default type.
        if(video.getType() != null) {
            history.setType(video.getType().value);
        }
        history.setUpdateTime(video.getUpdateTime());
        history.setUserWeibo(video.getUserWeibo());
        history.setVideoClass(video.getVideoClass());
        history.setVideoId(video.getVideoId());
        history.setVideoType(video.getVideoType());
        history.setDanmu(video.isDanmu());
        return history;
    }


}
