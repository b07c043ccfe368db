/*
 * Adapts a category's channels to list rows. Each recycled row is inflated from
 * category_channel_list_item once and then filled by the static bindChannel, which other adapters
 * can call on rows of the same layout. The adapter keeps the caller's list reference, so edits to
 * that list appear after notifyDataSetChanged. Row ids are channel ids.
 */
package com.rallezo.pocketplayer.pages.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.upnews.R;

import java.util.List;

/**
 * List rows of a category's channels: poster, name, update or score, subscriptions. Shows the
 * page's own list, which the page changes in place.
 */
public class CategoryChannelListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<FeedChannel> mChannels;

    public CategoryChannelListAdapter(Context context, List<FeedChannel> channels) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mChannels = channels;
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public FeedChannel getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item click listeners therefore receive the channel id as the id argument, not the row
        // position.
        return getItem(position).getChannelId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered. Reused rows are refilled by
            // bindChannel, so every field must be set there on each call.
            convertView = mInflater.inflate(R.layout.category_channel_list_item, null);
        }
        bindChannel(mContext, convertView, getItem(position));
        return convertView;
    }

    /**
     * Fills a category_channel_list_item row; SearchTabListAdapter's channel rows use it too.
     */
    public static void bindChannel(Context context, View row, FeedChannel channel) {
        ((TextView) row.findViewById(R.id.channel_name)).setText(channel.getChannelName());
        // Movies show the score with 分, e.g. "8.5" becomes "8.5分", or nothing if there is no
        // score. Other channels show 无更新 with no episode count, "更新至12集" for an all-digit count
        // such as "12", and any other text as given.
        String info;
        if (channel.getVideoClassEmun() == VideoClass.MOVIE) {
            info = TextUtils.isEmpty(channel.getDetaildoubanScore()) ? "" : channel.getDetaildoubanScore() + "分";
        } else if (TextUtils.isEmpty(channel.getTvNumber())) {
            info = "无更新";
        } else if (TextUtils.isDigitsOnly(channel.getTvNumber())) {
            info = "更新至" + channel.getTvNumber() + "集";
        } else {
            info = channel.getTvNumber();
        }
        ((TextView) row.findViewById(R.id.channel_info)).setText(info);
        ((TextView) row.findViewById(R.id.channel_subscribe)).setText(
                String.format("订阅:%d", channel.getSubscribeNum()));
        // The poster is requested at the Size100_140 dimensions, without a default image.
        ImageUtil.setImageViewNoDefaultImage(context,
                (ImageView) row.findViewById(R.id.channel_logo),
                channel.getChannelImageUrl(), ImageSize.Size100_140.WIDTH, ImageSize.Size100_140.HEIGTH);
    }
}
