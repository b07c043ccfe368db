package com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the channel detail's video list and grid. Like TabLocalBaseAdapter, selection is kept
 * as video ids; the playing video and the played ones (PlayerHistory ids) are highlighted.
 */
public abstract class TabChannelDetailBaseAdapter extends BaseAdapter {

    protected List<FeedVideo> datas;
    protected ChannelDetailsPage mContext;
    protected LayoutInflater mInflater;
    protected Model mModel = Model.ONLINE;
    protected List<String> mSelectedIds = new ArrayList<String>();
    protected String mCurPlayingVideoId;
    protected Set<String> mPlayerHistorys = new HashSet<String>();

    public TabChannelDetailBaseAdapter(List<FeedVideo> datas, ChannelDetailsPage context) {
        this.datas = datas;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        for (PlayerHistory ph : new DbHelper<PlayerHistory, String>().queryForAll(PlayerHistory.class)) {
            mPlayerHistorys.add(ph.getId());
        }
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FeedVideo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void switchModel(Model model) {
        if (model != null) {
            this.mModel = model;
            notifyDataSetChanged();
        }
    }

    public void seleteAll(boolean seleted) {
        mSelectedIds.clear();
        if (seleted) {
            for (FeedVideo v : datas) {
                mSelectedIds.add(v.getId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A tap on a video: online it plays; otherwise it selects or unselects the video, and the
     * page's start button is enabled while any is selected.
     */
    public void clickVideo(FeedVideo video) {
        if (mModel == Model.ONLINE) {
            mContext.palyVideo(video);
            return;
        }
        if (!mSelectedIds.remove(video.getId())) {
            mSelectedIds.add(video.getId());
        }
        mContext.enableDownloadStartBtn(!mSelectedIds.isEmpty());
        notifyDataSetChanged();
    }

    /**
     * The selected videos, in list order.
     */
    public List<FeedVideo> getSeleted() {
        List<FeedVideo> seleted = new ArrayList<FeedVideo>();
        for (FeedVideo v : datas) {
            if (mSelectedIds.contains(v.getId())) {
                seleted.add(v);
            }
        }
        return seleted;
    }

    /**
     * Marks the playing video; null clears the mark. The video played before counts as played.
     */
    public void setCurPlayingVideoId(String videoId) {
        if (mCurPlayingVideoId != null) {
            mPlayerHistorys.add(mCurPlayingVideoId);
        }
        mCurPlayingVideoId = videoId;
        notifyDataSetChanged();
    }

    public enum Model {
        ONLINE, DOWNLOAD
    }
}
