/*
 * Shows interest entries, each either a FeedChannel or a Tag, as rows with a name, a subscriber
 * count and an optional icon, and turns a tap on a row into a search. getView binds a row and
 * stores the item's name as the tag of the tappable row view. onClick reads that name back and
 * shows a SearchTab for it through HomeActivity.replaceCenterContentFm. The adapter reads the list
 * it was given on every call, so the owner changes that list and then calls notifyDataSetChanged
 * to refresh.
 */
package com.rallezo.pocketplayer.pages.interset;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallezo.pocketplayer.HomeActivity;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.NumberUtil;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.pages.search.SearchTab;
import com.rallezo.upnews.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class InterestAdapter extends BaseAdapter implements View.OnClickListener{
	List<BaseData> channels = null;
	Context context = null;
	Handler mHandler = new Handler();
	/**
	 * The list is kept by reference, so changes the caller makes to it show on the next refresh.
	 */
	public InterestAdapter(Context context , List<BaseData> channels) {
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A row view is inflated once and then reused; the holder saves the findViewById
			// lookups on later binds.
			convertView = LayoutInflater.from(context).inflate(R.layout.f_search_item,null);
			holder = new ViewHolder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.search_tag_name);
			holder.subscribedNumTv = (TextView) convertView.findViewById(R.id.search_result_subscribed_num);
			holder.iconIv = (ImageView) convertView.findViewById(R.id.search_tag_icon);
			holder.searchHeadTv = (TextView) convertView.findViewById(R.id.search_tag_head);
			holder.searchItem = convertView.findViewById(R.id.search_item);
			// The adapter itself handles taps for every row. The item is found from the view's
			// tag, not from a position, because a recycled view may be showing another item.
			holder.searchItem.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared layout has a head text that this list never shows.
		holder.searchHeadTv.setVisibility(View.GONE);
		
		BaseData baseData = (BaseData) getItem(position);
		// Any item that is not a FeedChannel is cast to Tag.
		if (baseData instanceof FeedChannel) {
			FeedChannel channel = (FeedChannel) baseData;
			holder.nameTv.setText(channel.getChannelName());
			holder.searchItem.setTag(channel.getChannelName());
			int subscribedNum = channel.getSubscribeNum();
			// A zero or negative count is shown as 1, so a channel never reads "0 订阅".
			if (subscribedNum <= 0) {
				subscribedNum = 1;
			}
			holder.subscribedNumTv.setText(subscribedNum+" 订阅");
			
			String img = channel.getChannelImageUrl();
			if (TextUtils.isEmpty(img)) {
				holder.iconIv.setVisibility(View.GONE);
			} else {
				holder.iconIv.setVisibility(View.VISIBLE);
				updateImage(holder.iconIv , img , ImageSize.Size30_30.WIDTH , ImageSize.Size30_30.HEIGTH , -1);
			}
		} else {
			Tag tag = (Tag) baseData;
			holder.nameTv.setText(tag.getName());
			holder.searchItem.setTag(tag.getName());
			
			String subscribedNumStr = tag.getSubscribedNum();
			int subscribedNum;
			Random random = new Random();
			// An empty count, or one that converts to zero or less, falls back to position + 1.
			// For example, the row at position 2 then shows "3 订阅".
			if (TextUtils.isEmpty(subscribedNumStr)) {
				subscribedNum = position+1;
			} else {
				if (NumberUtil.toInt(subscribedNumStr) <= 0) {
					subscribedNum = position+1;
				} else {
					subscribedNum = NumberUtil.toInt(subscribedNumStr);
				}
			}
			holder.subscribedNumTv.setText(subscribedNum+" 订阅");
			
			String img = tag.getTagImg();
			if (TextUtils.isEmpty(img)) {
				holder.iconIv.setVisibility(View.GONE);
			} else {
				holder.iconIv.setVisibility(View.VISIBLE);
				// Tag icons pass 45 as the last argument, while channel icons pass -1.
				updateImage(holder.iconIv , img , ImageSize.Size30_30.WIDTH , ImageSize.Size30_30.HEIGTH , 45);
			}
		}
		return convertView;
	}
	
	/**
	 * Requests the image only when the URL differs from the one recorded on the view under
	 * R.string.tag_imagepath, so a recycled view bound again to the same URL is not reloaded. The
	 * URL is recorded after the load call, and empty URLs are ignored.
	 */
	private void updateImage(ImageView view , String imageUrl , int width ,int height , int roundCorner) {
		String tagImagePath = (String) view.getTag(R.string.tag_imagepath);
		if(!TextUtils.isEmpty(imageUrl)&&!imageUrl.equals(tagImagePath)) {
			ImageUtil.setImageViewNoDefaultImage(context, view, imageUrl, width, height, roundCorner);
			view.setTag(R.string.tag_imagepath,imageUrl);
		}
	}

	static class ViewHolder {
		public TextView nameTv;
		public TextView subscribedNumTv;
		public ImageView iconIv;
		public TextView searchHeadTv;
		public View searchItem;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.search_item) {
			// The tag holds the item name that getView set.
			String keyword = (String) v.getTag();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("key_word", keyword);
			params.put("pageIndex", 0);
			HomeActivity.replaceCenterContentFm(new SearchTab(keyword,true,true,true));
			// From InterestPage the page closes onto Home, which now shows the search.
			if (!(context instanceof HomeActivity)) {
				((Activity) context).finish();
				return;
			}
			((HomeActivity) context).closeLeftMenu();
		}
	}
}
