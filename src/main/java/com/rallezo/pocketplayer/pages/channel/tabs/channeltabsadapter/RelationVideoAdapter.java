/*
 * Lists related FeedChannel entries, reusing the video list row layout with a white background and
 * the play button hidden. Each row shows the channel name, a "主演:" line of the leading roles, and
 * the channel image loaded without a default placeholder. Count and items are read straight from
 * the list given to the constructor, which must not be null, and each item id is its position.
 */
package com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.upnews.R;

import java.util.List;

public class RelationVideoAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<FeedChannel> mChannels;
	
	public RelationVideoAdapter(Context context, List<FeedChannel> channels) {
		mContext = context;
		mChannels = channels;
	}
	
	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.channel_detail_page_channel_list_item, null);
			// The background and the hidden play button are set only at inflation; since nothing
			// later changes them, recycled rows keep both.
			convertView.setBackgroundResource(android.R.color.white);
			holder.mVideoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.mVideoName = (TextView) convertView.findViewById(R.id.video_name);
			holder.mVideoInfo = (TextView) convertView.findViewById(R.id.videoinfo);
			holder.mPlayBtn = (ImageView) convertView.findViewById(R.id.play_btn);
			holder.mPlayBtn.setVisibility(View.GONE);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		FeedChannel channel = (FeedChannel) getItem(position);
		holder.mVideoName.setText(channel.getChannelName());
		// Each role is followed by "、", and the last character is then cut off; e.g. roles
		// ["A","B"] build "主演:A、B、" and display "主演:A、B".
		StringBuilder builder = new StringBuilder("主演:");
		for(String str : channel.getDetailLeadingRole()) {
			builder.append(str+"、");
		}
		
		holder.mVideoInfo.setText(builder.substring(0, builder.length()-1));
		// The image is requested on every bind, with no check of the URL previously loaded into
		// the view.
		ImageUtil.setImageViewNoDefaultImage(mContext, holder.mVideoIcon, channel.getChannelImageUrl(), ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH);
		return convertView;
	}

	final class ViewHolder {
		ImageView mVideoIcon;
		ImageView mIsNewIcon;
		ImageView mIsGifIcon;
		TextView mVideoName;
		TextView mVideoInfo;
		
		View mOprationLayout;
		ImageView mPlayBtn;
		CheckBox mIsSelected;
	}

}
