package com.rallezo.pocketplayer.pages.channel.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.ChannelVideoGridAdapter;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.ChannelVideoListAdapter;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.TabChannelDetailBaseAdapter;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.TabChannelDetailBaseAdapter.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel's videos: numbered squares for TV episodes, rows otherwise. A tap plays the video,
 * or selects it in download mode.
 */
public class ChannelVideoListTab extends BaseTabFragment implements AdapterView.OnItemClickListener {

    public TabChannelDetailBaseAdapter mAdapter;
    public List<FeedVideo> mVideos = new ArrayList<FeedVideo>();
    public AbsListView mGridView;
    private boolean mIsGrid;

    /**
     * The adapter exists from here on, because the page uses it before the tab's view is built.
     */
    public static ChannelVideoListTab newInstance(FeedChannel channel, ChannelDetailsPage page, Model model) {
        ChannelVideoListTab tab = new ChannelVideoListTab();
        if (channel.getVideos() != null) {
            tab.mVideos.addAll(channel.getVideos());
        }
        tab.mIsGrid = channel.getVideoClassEmun() == VideoClass.TV;
        tab.mAdapter = tab.mIsGrid ? new ChannelVideoGridAdapter(tab.mVideos, page)
                : new ChannelVideoListAdapter(tab.mVideos, page);
        tab.mAdapter.switchModel(model);
        if (!tab.mVideos.isEmpty()) {
            page.setFirstViedo(tab.mVideos.get(0));
        }
        return tab;
    }

    @Override
    public String getTitle() {
        return mIsGrid ? "剧集" : "视频";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mIsGrid) {
            // 15dp padding on each side, 10dp between the five columns and the cells' own 4dp
            // padding add up to the 110dp that ChannelVideoGridAdapter takes off the screen width.
            GridView grid = new GridView(getActivity());
            int pad = Tools.dip2px(getActivity(), 15);
            int spacing = Tools.dip2px(getActivity(), 10);
            grid.setNumColumns(5);
            grid.setPadding(pad, pad, pad, pad);
            grid.setHorizontalSpacing(spacing);
            grid.setVerticalSpacing(spacing);
            mGridView = grid;
        } else {
            mGridView = new ListView(getActivity());
        }
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        return mGridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mAdapter.clickVideo(mAdapter.getItem(position));
    }

    /**
     * The player prepares this video: it takes the playing mark.
     */
    public void willPlay(FeedVideo video) {
        if (video != null) {
            mAdapter.setCurPlayingVideoId(video.getId());
        }
    }
}
