/*
 * Lists channels related to the current one in a channel detail tab. newInstance creates the
 * adapter over the tab's own list and at once queues a server request on the inherited thread
 * pool. The result is appended inside a runnable posted through the inherited handler, and then
 * the adapter is notified, so the list can still be empty when the view first appears. A tap opens
 * that channel's detail page with the source "relation".
 */
package com.rallezo.pocketplayer.pages.channel.tabs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.RelationVideoAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频精彩推荐: channels related to this one, loaded off the main thread; a tap opens one.
 */
public class RelationVideoTap extends BaseTabFragment implements AdapterView.OnItemClickListener {

    /**
     * The adapter and the click handler share this one list, so a row position indexes straight
     * into it.
     */
    private List<FeedChannel> mChannels = new ArrayList<FeedChannel>();
    private RelationVideoAdapter mAdapter;

    public static RelationVideoTap newInstance(final FeedChannel channel, ChannelDetailsPage page) {
        final RelationVideoTap tab = new RelationVideoTap();
        tab.mAdapter = new RelationVideoAdapter(page, tab.mChannels);
        // The application context is captured, so the background request does not hold the page
        // itself.
        final Context context = page.getApplicationContext();
        tab.mThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<FeedChannel> related = ServerApiManager.getInstance()
                            .getChannelRelated(context, channel.getChannelId());
                    // The list is changed only inside the posted runnable, so the append and the
                    // adapter notification happen together through the handler.
                    tab.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null result leaves the list empty and nothing is shown.
                            if (related != null) {
                                tab.mChannels.addAll(related);
                                tab.mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (MessageException e) {
                    // A failed request is only printed; the tab stays empty and the request is not
                    // repeated.
                    e.printStackTrace();
                }
            }
        });
        return tab;
    }

    @Override
    public String getTitle() {
        return "精彩推荐";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Indexing mChannels by position holds because this list view shows exactly that list,
        // with no header rows added.
        ChannelHelper.openChannelDetailPage(getActivity(), mChannels.get(position), "relation");
    }
}
