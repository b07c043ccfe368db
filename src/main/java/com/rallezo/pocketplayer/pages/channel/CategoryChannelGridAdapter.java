/*
 * Binds FeedChannel entries to grid cells whose height, labels and cover image depend on one
 * VideoClass fixed at construction. getView reuses a recycled cell through its ItemHolder tag,
 * then takes one of three branches: short and game videos, variety shows, or anything else handled
 * as movie or TV. The list passed in is stored as given and read for the count, items and ids, so
 * a caller can fill it and then call notifyDataSetChanged.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类频道列表数据适配器
 */
public class CategoryChannelGridAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list; the adapter reads it but never changes it.
	 */
	private List<FeedChannel> mChannels = new ArrayList<FeedChannel>();
	private LayoutInflater mInflater;
	private Context mContext;
    /**
     * Set once for the whole grid, so every cell takes the same branch in getView.
     */
    private VideoClass mVideoClass;

	public CategoryChannelGridAdapter(Context context,
			List<FeedChannel> channels, VideoClass videoClass) {
		this.mChannels = channels;
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mVideoClass = videoClass;
	}

	@Override
	public int getCount() {
		return this.mChannels.size();
	}

	@Override
	public FeedChannel getItem(int position) {
		return this.mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the channel ids, so an item's id equals getChannelId of the channel at that
		// position.
		return mChannels.get(position).getChannelId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// A new cell is inflated and its child views are cached in an ItemHolder tag; a recycled
		// cell reuses that tag, so each shown field must be set again below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_channels_grid_item,null);
			holder = new ItemHolder();
			holder.channelLogo = (ImageView) convertView.findViewById(R.id.channelLogo);
			holder.channelName = (TextView) convertView.findViewById(R.id.channel_name);
			holder.coverLabel1 = (TextView) convertView.findViewById(R.id.cover_label1);
			holder.coverLabel2 = (TextView) convertView.findViewById(R.id.cover_label2);
			holder.channelSubtitle = (TextView) convertView.findViewById(R.id.channel_subtitle);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		FeedChannel channel = getItem(position);
		if (channel != null) {

            holder.channelLogo.setVisibility(View.VISIBLE); // 默认都展示封面

			// Reset to one line before the branches; only short and game cells raise it to two.
			holder.channelName.setMaxLines(1);

			String mChannelScore = channel.getDetaildoubanScore();
			String subtile = channel.getSubtitle();
			String mUpdateNumble = channel.getTvNumber();
			// Builds the update label: digits only become an episode count, so "12" gives 更新至12集;
			// other text is kept as it is; null or empty text gives 无更新.
			if (!TextUtils.isEmpty(mUpdateNumble)) {
				if (TextUtils.isDigitsOnly(mUpdateNumble)) {
					mUpdateNumble = "更新至" + mUpdateNumble + "集";
				}
			} else {
				mUpdateNumble = "无更新";
			}

			String channelName = channel.getChannelName();

            int subscribeNum = channel.getSubscribeNum(); // 视频订阅数量

			// New params on each call; only the height is set below, by branch, while the width
			// fills the column.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);

            // Short and game cells hide the update label and subtitle, show the subscriber count,
            // such as 订阅:1200, allow a two-line name and load the 160x90 resource image.
            if (mVideoClass == VideoClass.SHORT_VIDEO
                    || mVideoClass == VideoClass.GAME_VIDEO) { // 视频类型为短视频或游戏视频
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.category_channels_short_video_heigth);
                holder.coverLabel1.setVisibility(View.GONE); // 隐藏label1
                holder.coverLabel2.setText(String.format("订阅:%d",subscribeNum));
                holder.channelSubtitle.setVisibility(View.GONE);
                holder.channelName.setMaxLines(2);
                holder.channelName.setText(channelName);
                // 加载图片
                ImageUtil.setImageViewNoDefaultImage(mContext, holder.channelLogo, channel.getResourceImageUrl(),ImageSize.Size160_90.WIDTH,ImageSize.Size160_90.HEIGTH);
            } else if(mVideoClass == VideoClass.VARIETY_SHOWS) {// 综艺
                // Variety cells show the update label, the subscriber count, a one-line name and
                // the subtitle, also with the 160x90 resource image.
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.category_channels_variety_shows_heigth);
                holder.coverLabel1.setText(mUpdateNumble);
                holder.coverLabel2.setText(String.format("订阅:%d",subscribeNum));
                holder.channelName.setMaxLines(1);
                holder.channelName.setText(channelName);
                holder.channelSubtitle.setText(subtile);
                ImageUtil.setImageViewNoDefaultImage(mContext, holder.channelLogo, channel.getResourceImageUrl(),ImageSize.Size160_90.WIDTH,ImageSize.Size160_90.HEIGTH);
            }  else {  //默认按照电影、ＴＶ剧进行处理
                // Movie, TV and any other class load the 100x140 channel image, hide the update
                // label and subtitle, and end a long name with an ellipsis.
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.category_channels_item_movietv_heigth);
                holder.coverLabel1.setVisibility(View.GONE);                  // 隐藏label1
                holder.channelSubtitle.setVisibility(View.GONE);
                holder.channelName.setMaxLines(1);
                holder.channelName.setEllipsize(TextUtils.TruncateAt.END);   // 限制标题长度
                holder.channelName.setText(channelName);
                if(mVideoClass == VideoClass.MOVIE){                // 判断分类 如果是电影就显示豆瓣评分
                    // A score of 8.5 shows as 8.5分, and an empty score leaves the label blank.
                    holder.coverLabel2.setText(TextUtils.isEmpty(mChannelScore) ? "" : mChannelScore+"分");
                }else{
                    // Classes other than movie reuse the update label built above, such as 更新至12集.
                    holder.coverLabel2.setText(mUpdateNumble);
                }
                ImageUtil.setImageViewNoDefaultImage(mContext, holder.channelLogo, channel.getChannelImageUrl(),ImageSize.Size100_140.WIDTH,ImageSize.Size100_140.HEIGTH);
            }
			// Applied on each bind, which gives the cell the height of its branch.
			convertView.setLayoutParams(layoutParams);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one cell so that getView does not look them up again when the cell
	 * is reused.
	 */
	private class ItemHolder {
        ImageView channelLogo; // 封面
        TextView channelName; // 频道名
		TextView coverLabel1; // 更新标识
        TextView coverLabel2; // 订阅 or 评分 or 更新标识
        TextView channelSubtitle;
	}
}
