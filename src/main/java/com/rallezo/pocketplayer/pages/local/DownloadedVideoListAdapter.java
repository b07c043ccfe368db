/*
 * Adapter for the downloaded list, where each row summarises one FeedChannel and its downloaded
 * videos, and row views are recycled through an ItemHolder kept in the view tag. getView hides
 * rows with a null channel and otherwise chooses the legacy layout, when the id equals
 * LocalVideoTab.oldDonwloadVideoDefaultChannel, or the regular channel layout. In edit mode a row
 * shows a checkbox checked from mSelectedIds, keyed by the channel id as a string. Otherwise it
 * shows either a play button tagged with a video or a more-items icon. Play-button clicks return
 * to onClick.
 */
package com.rallezo.pocketplayer.pages.local;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.pages.player.PlayerPageHelper;
import com.rallezo.upnews.R;

import java.util.Collections;
import java.util.List;

public class DownloadedVideoListAdapter extends TabLocalBaseAdapter<FeedChannel> implements
		View.OnClickListener {

	public DownloadedVideoListAdapter(List<FeedChannel> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedChannel channel = getItem(position);
		ItemHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tab_local_downloaded_list_item, null);
			holder = new ItemHolder();

			holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
			holder.isNew = convertView.findViewById(R.id.isnew);
			holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
			holder.videoInfo = (TextView) convertView.findViewById(R.id.videoinfo);
			holder.oprationLayer = convertView.findViewById(R.id.opration_layout);
			holder.mPlayBtn = (ImageView) convertView.findViewById(R.id.play_btn);
			holder.mMoreItems = (ImageView) convertView.findViewById(R.id.more_items_btn);
			// The listener is attached once per inflated row; the video to play travels in the
			// button's tag, which every bind resets.
			holder.mPlayBtn.setOnClickListener(this);

			holder.isSelected = (CheckBox) convertView.findViewById(R.id.selected);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// 复用的item可能之前被隐藏过
		convertView.setVisibility(View.VISIBLE);

		if (channel == null) {
			// Rows are hidden rather than removed, which is why visibility is reset to VISIBLE
			// above for reused views.
			convertView.setVisibility(View.GONE);
		} else if (channel.getChannelId() == LocalVideoTab.oldDonwloadVideoDefaultChannel) {
			showOldDownloadView(channel, convertView, holder);
		} else {
			showChannleView(channel, convertView, holder);
		}

		return convertView;
	}

	/**
	 * 显示旧版本下载（无频道信息）的视频信息
	 */
	public void showOldDownloadView(FeedChannel channel, View convertView, ItemHolder holder) {
		List<FeedVideo> videos = channel.getVideos();
		if (videos != null && videos.isEmpty() == false) {
			holder.isNew.setVisibility(View.GONE);
			holder.videoName.setText(channel.getChannelName());
			holder.videoInfo.setText("");

			holder.isSelected.setTag(channel);
			holder.isSelected.setChecked(mSelectedIds.contains(String.valueOf(channel.getChannelId())));

			// The tag is cleared so a reused row cannot keep a video from a previously bound
			// channel.
			holder.mPlayBtn.setTag(null);
			if (isEditable() == false) {
				holder.oprationLayer.setVisibility(View.VISIBLE);
				holder.isSelected.setVisibility(View.GONE);
				holder.mPlayBtn.setVisibility(View.GONE);
				holder.mMoreItems.setVisibility(View.VISIBLE);
			} else {
				holder.isSelected.setVisibility(View.VISIBLE);
				holder.oprationLayer.setVisibility(View.GONE);
			}

			// Legacy rows always show the launcher icon instead of a loaded image.
			holder.videoIcon.setImageResource(R.drawable.ic_launcher);
		} else {
			convertView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示有频道信息的视频信息
	 */
	public void showChannleView(FeedChannel channel, View convertView, ItemHolder holder) {
		List<FeedVideo> videos = channel.getVideos();
		if (videos != null && videos.isEmpty() == false) {
			// hasNew becomes true if any non-null video is not yet played, and it drives the new
			// marker.
			boolean hasNew = false;
			for (FeedVideo video : videos) {
				if (video != null && video.isPalyed() == false) {
					hasNew = true;
				}
			}
			holder.isNew.setVisibility(hasNew ? View.VISIBLE : View.GONE);
			holder.videoName.setText(channel.getChannelName());
			holder.videoInfo.setText("");

			holder.isSelected.setTag(channel);
			holder.isSelected.setChecked(mSelectedIds.contains(String.valueOf(channel
					.getChannelId())));

			holder.mPlayBtn.setTag(null);
			FeedVideo video = null;
			// Movie channels show the first video's size. Other channels sort their own video list
			// in place with feedVideoNumberComparator and name its last element.
			if (VideoClass.MOVIE == channel.getVideoClassEmun()) {
				video = channel.getFirstVideo();
				if (video != null) {
					holder.videoInfo.setText(MemoryStatus.size(video.getResourceSize()));
				}
			} else {
				Collections.sort(videos, feedVideoNumberComparator);
				video = videos.get(videos.size() - 1);
				if (video != null) {
					holder.videoInfo.setText("已下载 " + video.getResourceName());
				}
			}

			if (isEditable() == false) {
				video = channel.getFirstVideo();

				// Non-movie channels always show the more icon. A movie channel shows it only when
				// the first video exists and is not itself MOVIE. Otherwise the play button
				// appears, tagged with that video, which may be null.
				boolean showMore = true;
				if (VideoClass.MOVIE != channel.getVideoClassEmun()) {
					showMore = true;
				} else if (video == null || VideoClass.MOVIE == video.getVideoClassEmun()) {
					showMore = false;
				}

				holder.oprationLayer.setVisibility(View.VISIBLE);
				holder.isSelected.setVisibility(View.GONE);
				holder.mPlayBtn.setTag(showMore == true ? null : video);
				holder.mPlayBtn.setVisibility(showMore == true ? View.GONE : View.VISIBLE);
				holder.mMoreItems.setVisibility(showMore == true ? View.VISIBLE : View.GONE);
			} else {
				holder.isSelected.setVisibility(View.VISIBLE);
				holder.oprationLayer.setVisibility(View.GONE);
			}

			// 加载图片
			String imageUrl = channel.getChannelImageUrl();
			// An image load is skipped when the URL equals the path stored under tag_imagepath,
			// and an empty URL clears the bitmap.
			String tagImagepath = (String) holder.videoIcon.getTag(R.string.tag_imagepath);
			if (TextUtils.isEmpty(imageUrl)) {
				holder.videoIcon.setImageBitmap(null);
			} else if (!imageUrl.equals(tagImagepath)) {
				// The image is requested at the 30x30 size plus one pixel in each dimension.
				ImageUtil.setImageViewNoDefaultImage(mContext, holder.videoIcon, imageUrl,
						ImageSize.Size30_30.WIDTH + 1, ImageSize.Size30_30.HEIGTH + 1);
			}
		} else {
			convertView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.play_btn) {
			// The tag was set during binding and holds the video only when the play button is
			// visible.
			FeedVideo video = (FeedVideo) v.getTag();
			PlayerPageHelper.openPlayerPage(mContext, video);
		}
	}

	/**
	 * Caches a row's child views, found once at inflation, so binds avoid repeated findViewById
	 * calls.
	 */
	public class ItemHolder {
		public ImageView videoIcon;
		public View isNew;
		public TextView videoName;
		public TextView videoInfo;
		public View oprationLayer;
		// 操作区
		public ImageView mPlayBtn;
		public ImageView mMoreItems;

		public CheckBox isSelected;
	}
}
