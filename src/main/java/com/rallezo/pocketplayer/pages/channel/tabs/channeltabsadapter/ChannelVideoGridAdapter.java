/*
 * Shows each FeedVideo of a channel as a square, numbered tile in a grid. A GridItemHolder kept in
 * the view's tag lets recycled views be rebound. Each tile gets a checkbox, visible outside the
 * ONLINE model and checked when its id is in mSelectedIds. The tile's background comes from
 * updateItemBackground, based on the playing id and the play history. The tile's side length is
 * worked out once, in the constructor.
 */
package com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.upnews.R;

import java.util.List;

public class ChannelVideoGridAdapter extends TabChannelDetailBaseAdapter {

	private int size;

	public ChannelVideoGridAdapter(List<FeedVideo> datas, ChannelDetailsPage context) {
		super(datas, context);
		// Tile side is the screen width minus 110dp, split five ways with integer division; e.g.
		// width 1080 px with dip2px giving 330 gives (1080-330)/5 = 150 px.
		size = (ApplicationManager.getInstance().getWidth()-Tools.dip2px(mContext, 110))/5;
	}


	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder holder = null;
		if(convertView == null) {
			holder = new GridItemHolder();
			convertView = mInflater.inflate(R.layout.channel_detail_page_channel_grid_item, null);
			holder.mPlayBtn = (TextView)convertView.findViewById(R.id.paly_btn);
			holder.mSelect = (CheckBox)convertView.findViewById(R.id.selected);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder)convertView.getTag();
		}
		FeedVideo video = getItem(position);
		if(video != null) {
			String numble  = video.getNumber();
			if(TextUtils.isEmpty(numble)) {
				// With no number, the tile shows its 1-based position, so position 0 reads "1".
				numble = ""+(position+1);
			}
			String videoId = video.getId();
			holder.mPlayBtn.setText(numble);
			holder.mPlayBtn.setTag(video);
			holder.mSelect.setVisibility(mModel != Model.ONLINE ? View.VISIBLE : View.GONE);
			holder.mSelect.setChecked(mSelectedIds.contains(videoId));
			updateItemBackground(holder.mPlayBtn, videoId);
			
		}
		// The square size is applied on every bind, even when the item is null, so a recycled tile
		// always keeps the current size.
		ViewGroup.LayoutParams lp = holder.mPlayBtn.getLayoutParams();
		lp.width = size;
		lp.height = size;
		holder.mPlayBtn.setLayoutParams(lp);
		return convertView;
	}

	
	
	class GridItemHolder {

		TextView mPlayBtn;
		CheckBox mSelect;
	}
	
	/**
	 * A playing video takes precedence over history: an id that is both playing and in
	 * mPlayerHistorys gets the playing drawable. An empty mCurPlayingVideoId never matches, so
	 * every tile then falls through to the history check.
	 */
	protected void updateItemBackground(View v, String videoId) {
		if(!TextUtils.isEmpty(mCurPlayingVideoId) && mCurPlayingVideoId.equals(videoId)) {
			v.setBackgroundResource(R.drawable.channel_detail_video_playing);
		} else if(mPlayerHistorys.contains(videoId)) {
			v.setBackgroundResource(R.drawable.channel_detail_video_played);
		} else {
			v.setBackgroundResource(R.drawable.channel_detail_video_noplayed);
		}
	}
	
}
