/*
 * Deletes downloaded videos, removing each one's database row and the folder named by its id under
 * the video save path. The channel and old-version removals first gather ids, then hand them to
 * the list-based removers. Each list-based remover deletes the row and then the folder for every
 * id. delDeletedVideoFile works the other way: it scans the save path and deletes any entry whose
 * name matches no row in either table.
 */
package com.rallezo.pocketplayer.utils;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Removes downloaded videos: their rows and their folders (SavePathManager.getVideoPath() + id).
 * FeedVideo rows are this version's downloads; VideoResource rows are left by the old version.
 * Everything is done when a method returns.
 */
public class VideoUtil {

    /**
     * The folder path is the video path with the id appended directly, and no separator is added
     * here. delDeletedVideoFile later reads the id back as the folder's name.
     */
    private static void deleteFiles(String videoId) {
        SavePathManager.deleteAll(new File(SavePathManager.getVideoPath() + videoId));
    }

    /**
     * Ids are handled in list order. An empty list does nothing, and a null list throws when the
     * loop starts.
     */
    public static void removeDownloadVideos(List<String> ids) {
        DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
        for (String id : ids) {
            db.remove(FeedVideo.class, id);
            deleteFiles(id);
        }
    }

    /**
     * The finished downloads of one channel.
     */
    public static void removeDownloadVideosByChannelId(long channelId) {
        DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
        List<FeedVideo> vs = db.queryForAllOrderby(FeedVideo.class, "channelId", channelId, "__modifyTime", false);
        List<String> ids = new ArrayList<String>();
        // A null query result counts as no rows, so removeDownloadVideos gets an empty list and
        // deletes nothing.
        if (vs != null) {
            for (FeedVideo v : vs) {
                // Only completed downloads are removed; rows in any other download status and
                // their folders stay.
                if (v.getDownloadStatus() == FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE) {
                    ids.add(v.getId());
                }
            }
        }
        removeDownloadVideos(ids);
    }

    /**
     * All downloads of the old version.
     */
    public static void removeOldDownloadVideos() {
        DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
        List<VideoResource> vs = db.queryForAllOrderby(VideoResource.class, "__modifyTime", false);
        List<String> ids = new ArrayList<String>();
        if (vs != null) {
            for (VideoResource v : vs) {
                // The id is taken through toFeedVideo, so old rows map to folder names in the same
                // way as current ones.
                ids.add(v.toFeedVideo().getId());
            }
        }
        removeOldDownloadVideos(ids);
    }

    public static void removeOldDownloadVideos(List<String> ids) {
        DbHelper<VideoResource, String> db = new DbHelper<VideoResource, String>();
        for (String id : ids) {
            db.remove(VideoResource.class, id);
            deleteFiles(id);
        }
    }

    /**
     * Deletes the video folders that no download row refers to any more.
     */
    public static void delDeletedVideoFile() {
        File[] dirs = new File(SavePathManager.getVideoPath()).listFiles();
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted.
        if (dirs == null) {
            return;
        }
        DbHelper<FeedVideo, String> videoDb = new DbHelper<FeedVideo, String>();
        DbHelper<VideoResource, String> oldDb = new DbHelper<VideoResource, String>();
        for (File dir : dirs) {
            String id = dir.getName();
            // An entry is kept if either table still has a row for its name. Plain files in the
            // save path are checked the same way as folders.
            if (videoDb.query(FeedVideo.class, id) == null && oldDb.query(VideoResource.class, id) == null) {
                SavePathManager.deleteAll(dir);
            }
        }
    }
}
