/*
 * Extends the feed list adapter so that search results can mix feed items with FeedChannel items.
 * Non-channel positions are handed to the parent's own views and click handling. Channel positions
 * get a separate row layout, filled by CategoryChannelListAdapter, and open the channel detail
 * page when tapped. Each row's tag carries the channel from getView to onClick.
 */
package com.rallezo.pocketplayer.pages.search;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.pages.category.CategoryChannelListAdapter;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.feed.FeedListAdapter;
import com.rallezo.upnews.R;

import java.util.LinkedList;

/**
 * Search results: the feed's video cards, then channel rows that open the channel.
 */
public class SearchTabListAdapter extends FeedListAdapter {

    public SearchTabListAdapter(FragmentActivity context, SearchTab tab, LinkedList<BaseData> datas,
            Player player) {
        super(context, datas, player);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled channel rows and feed rows apart: type 1 is a channel and
        // type 0 is everything else.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof FeedChannel ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!(getItem(position) instanceof FeedChannel)) {
            return super.getView(position, convertView, parent);
        }
        if (convertView == null) {
            // The click listener is set once, at inflation. The channel is read from the tag at
            // click time, so a reused row opens whichever channel it currently shows.
            convertView = mInflater.inflate(R.layout.category_channel_list_item, null);
            convertView.setOnClickListener(this);
        }
        FeedChannel channel = (FeedChannel) getItem(position);
        convertView.setTag(channel);
        CategoryChannelListAdapter.bindChannel(mContext, convertView, channel);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Views without a FeedChannel tag belong to feed rows and go to the parent's handler.
        if (v.getTag() instanceof FeedChannel) {
            ChannelHelper.openChannelDetailPage(mContext, (FeedChannel) v.getTag(),
                    ChannelDetailsPage.FROM_SEARCH);
        } else {
            super.onClick(v);
        }
    }
}
