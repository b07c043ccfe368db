/*
 * Shows a channel's description as padded, 15sp black text inside a scroll view, and falls back to
 * 暂无简介 when the description is null or empty. The view is built in code each time onCreateView
 * runs, reading the channel that newInstance stored.
 */
package com.rallezo.pocketplayer.pages.channel.tabs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.upnews.R;

/**
 * The channel's description.
 */
public class DescriptionTab extends BaseTabFragment {

    private FeedChannel mChannel;

    /**
     * newInstance is the only place mChannel is set, and onCreateView dereferences it, so tabs
     * must be built through this factory.
     */
    public static DescriptionTab newInstance(FeedChannel channel, ChannelDetailsPage page) {
        DescriptionTab tab = new DescriptionTab();
        tab.mChannel = channel;
        return tab;
    }

    @Override
    public String getTitle() {
        return "简介";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        TextView text = new TextView(getActivity());
        // 15dp is converted to pixels for the screen density and applied on all four sides.
        int pad = Tools.dip2px(getActivity(), 15);
        text.setPadding(pad, pad, pad, pad);
        text.setTextSize(15);
        text.setTextColor(getResources().getColor(R.color.black));
        String description = mChannel.getDescription();
        // TextUtils.isEmpty treats both null and "" as missing, so neither reaches setText.
        text.setText(TextUtils.isEmpty(description) ? "暂无简介" : description);
        scroll.addView(text);
        return scroll;
    }
}
