/*
 * Binds FeedVideo items to list rows that show a thumbnail, a GIF marker, the name and an info
 * line. Taps on the play button or the operation area are sent to the page's palyVideo. getView
 * builds or reuses a ListItemHolder and stores the video as the tag of the clickable views so
 * onClick can read it back. The model picks which control shows: ONLINE shows the operation area,
 * and any other model shows the selection checkbox. updateItemBackground then colours the row by
 * its playing or played state.
 */
package com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.entitys.video.VideoType;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.upnews.R;

import java.util.List;

public class ChannelVideoListAdapter extends TabChannelDetailBaseAdapter implements View.OnClickListener{


	
	public ChannelVideoListAdapter(List<FeedVideo> datas, ChannelDetailsPage context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder = null;
		if(convertView == null) {
			holder = new ListItemHolder();
			convertView = mInflater.inflate(R.layout.channel_detail_page_channel_list_item, null);
			holder.mVideoIcon = (ImageView)convertView.findViewById(R.id.video_icon);
			holder.mIsNewIcon = (ImageView)convertView.findViewById(R.id.isnew);
			holder.mIsGifIcon = (ImageView)convertView.findViewById(R.id.gif_icon);
			holder.mVideoName = (TextView)convertView.findViewById(R.id.video_name);
			holder.mVideoInfo = (TextView)convertView.findViewById(R.id.videoinfo);
			holder.mOprationLayout = convertView.findViewById(R.id.opration_layout);
			// The adapter itself is the click listener, attached once at inflation; recycled rows
			// keep it and only their tags change per bind.
			holder.mOprationLayout.setOnClickListener(this);
			holder.mPlayBtn = (ImageView)convertView.findViewById(R.id.play_btn);
			holder.mPlayBtn.setOnClickListener(this);
			holder.mIsSelected = (CheckBox)convertView.findViewById(R.id.selected);
			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder)convertView.getTag();
		}
		FeedVideo video = getItem(position);
		if(video != null) {
			holder.mPlayBtn.setTag(video);
			holder.mOprationLayout.setTag(video);
			String imageUrl = video.getResourceImageId();
			// The icon's tag_imagepath tag records the URL it last loaded, so a recycled row
			// already showing the same URL skips the reload. It is cleared when the default image
			// is set, so a later URL is not wrongly skipped.
			String tagImagepath = (String)holder.mVideoIcon.getTag(R.string.tag_imagepath);
			if(TextUtils.isEmpty(imageUrl)) {
				holder.mVideoIcon.setImageResource(R.drawable.default_image);
				holder.mVideoIcon.setTag(R.string.tag_imagepath, null);
			} else if(!imageUrl.equals(tagImagepath)){
				ImageUtil.setImageView(mContext, holder.mVideoIcon, imageUrl, ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH);
				holder.mVideoIcon.setTag(R.string.tag_imagepath, imageUrl);
			}
			if(video.getType() == VideoType.GIF) {
				holder.mIsGifIcon.setVisibility(View.VISIBLE);
			} else {
				holder.mIsGifIcon.setVisibility(View.GONE);
			}
			holder.mVideoName.setText(video.getResourceName());
			String updateNumble = video.getNumber();
			String duration = video.getDurationStr();
			String mVideoInfo = "";
			VideoClass mVideoClass =  video.getVideoClassEmun();
			// Short and game videos show their duration; all other classes show the update number,
			// filtered below.
			if(mVideoClass == VideoClass.SHORT_VIDEO || mVideoClass == VideoClass.GAME_VIDEO) {
				mVideoInfo = duration;
			} else {
				// Worked cases: "12" shows "12", "0" shows nothing because it is not above zero,
				// and "-1" or "3a" show nothing because they are not plain digits.
				try {
					if(TextUtils.isEmpty(updateNumble) || !TextUtils.isDigitsOnly(updateNumble) || "-1".equals(updateNumble)) {
						mVideoInfo = "";
					} else {
						Integer numble = Integer.parseInt(updateNumble);
						if(numble.intValue() > 0) {
							mVideoInfo = updateNumble;
						}
					}
				} catch (Exception e) {
					// number too large to parse: show it as it is
					mVideoInfo = updateNumble;
				}
			}
			
			// With no info text, the name may wrap to two lines in the space of the hidden info
			// line; otherwise the name is held to one line.
			if(TextUtils.isEmpty(mVideoInfo)) {
				holder.mVideoName.setSingleLine(false);
				holder.mVideoName.setLines(2);
				holder.mVideoInfo.setVisibility(View.GONE);
			} else {
				holder.mVideoName.setLines(1);
				holder.mVideoName.setSingleLine(true);
				holder.mVideoInfo.setVisibility(View.VISIBLE);
			}
			holder.mVideoInfo.setText(mVideoInfo);
			
			holder.mIsSelected.setTag(video);
			String videoId = video.getId();
			holder.mIsSelected.setChecked(mSelectedIds.contains(videoId));
			holder.mIsSelected.setVisibility(mModel != Model.ONLINE ? View.VISIBLE : View.GONE);
			// The checkbox and the operation area are never shown together: ONLINE shows only the
			// operation area, and every other model shows only the checkbox.
			holder.mOprationLayout.setVisibility(mModel == Model.ONLINE ? View.VISIBLE : View.GONE);
			updateItemBackground(convertView, videoId, holder);
			
		}
		return convertView;
	}

	private class ListItemHolder {
		ImageView mVideoIcon;
		ImageView mIsNewIcon;
		ImageView mIsGifIcon;
		TextView mVideoName;
		TextView mVideoInfo;
		
		View mOprationLayout;
		ImageView mPlayBtn;
		CheckBox mIsSelected;
	}
	
	/**
	 * Text colours are set in every branch because rows are recycled and would otherwise keep the
	 * previous item's gray or black. A playing row gets the playing drawable with black text; a
	 * played row gets white with gray text; others get white with black text.
	 */
	protected void updateItemBackground(View v, String videoId, ListItemHolder holder) {
		if(!TextUtils.isEmpty(mCurPlayingVideoId) && mCurPlayingVideoId.equals(videoId)) {
			v.setBackgroundResource(R.drawable.channel_detail_video_playing);
			holder.mVideoName.setTextColor(v.getResources().getColor(R.color.black));
			holder.mVideoInfo.setTextColor(v.getResources().getColor(R.color.black));
		} else if(mPlayerHistorys.contains(videoId)) {
			v.setBackgroundResource(android.R.color.white);
			holder.mVideoName.setTextColor(v.getResources().getColor(R.color.gray));
			holder.mVideoInfo.setTextColor(v.getResources().getColor(R.color.gray));
		} else {
			v.setBackgroundResource(android.R.color.white);
			holder.mVideoName.setTextColor(v.getResources().getColor(R.color.black));
			holder.mVideoInfo.setTextColor(v.getResources().getColor(R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		// The play button and the operation area carry their FeedVideo as their tag, set in getView.
		FeedVideo video = (FeedVideo)v.getTag();
		// Only the two ids wired up in getView start playback; any other view passed in is
		// ignored.
		int vid = v.getId();
		if(vid == R.id.play_btn || vid == R.id.opration_layout) {
			mContext.palyVideo(video);
		} 
	}

}
