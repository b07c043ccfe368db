/*
 * Lists the downloaded videos of one channel, sorted once when the adapter is built. Each row has
 * an icon, name, size and a "new" marker for videos not yet played. Outside edit mode each row
 * shows its play controls; in edit mode it shows a checkbox reflecting mSelectedIds instead. The
 * video is set as the tag of the checkbox and the play button, so a handler on those views can
 * read which video they belong to.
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
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.upnews.R;

import java.util.Collections;
import java.util.List;

/**
 * @Description 已下载文件
 */
public class DownloadedChannelListAdapter extends TabLocalBaseAdapter<FeedVideo> {
    /**
     * Compared with LocalVideoTab.oldDonwloadVideoDefaultChannel to turn off the new marker for
     * that one channel.
     */
    private long mChannelId;

    public DownloadedChannelListAdapter(List<FeedVideo> datas,Context context, long channelId) {
        super(datas,context);
        // Sorts the caller's list in place, so the caller sees the new order too; the list must be
        // modifiable.
        Collections.sort(datas, feedVideoNumberComparator);
        mChannelId = channelId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedVideo video = getItem(position);
        ItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tab_local_downloaded_list_item, null);

            holder = new ItemHolder();
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
            holder.isNew = convertView.findViewById(R.id.isnew);
            holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
            holder.videoInfo = (TextView) convertView.findViewById(R.id.videoinfo);
            holder.oprationLayer = convertView.findViewById(R.id.opration_layout);
            holder.mPlayBtn = (ImageView) convertView.findViewById(R.id.play_btn);
            holder.isSelected = (CheckBox) convertView.findViewById(R.id.selected);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        
        // A null entry hides the row.
        if (video == null) {
        	convertView.setVisibility(View.GONE);
        } else {
        	convertView.setVisibility(View.VISIBLE);
        	// Unplayed videos are marked new, except in the channel checked below.
        	boolean hasNew;
        	if(!video.isPalyed()){
        		hasNew = true;
        	} else {
        		hasNew = false;
        	}
        	String imageUrl = video.getResourceImageId();
        	String tagImagepath = (String) holder.videoIcon.getTag(R.string.tag_imagepath);
        	// An empty URL clears the icon; otherwise the icon is requested whenever its URL
        	// differs from the one stored under R.string.tag_imagepath.
        	if (TextUtils.isEmpty(imageUrl)) {
        		holder.videoIcon.setImageBitmap(null);
        	} else if (!imageUrl.equals(tagImagepath)) {
        		ImageUtil.setImageViewNoDefaultImage(mContext, holder.videoIcon, imageUrl,ImageSize.Size30_30.WIDTH, ImageSize.Size30_30.HEIGTH);
        	}
        	if (mChannelId == LocalVideoTab.oldDonwloadVideoDefaultChannel) {
        		hasNew = false;
        	}
        	holder.isNew.setVisibility(hasNew ? View.VISIBLE : View.GONE);
        	holder.videoName.setText(video.getResourceName());
        	holder.videoInfo.setText(MemoryStatus.size(video.getResourceSize()));
        	holder.isSelected.setTag(video);
        	holder.mPlayBtn.setTag(video);
        	// Both branches set every view that depends on the mode, so a recycled row never keeps
        	// the other mode's layout.
        	if (!isEditable()) {
        		holder.oprationLayer.setVisibility(View.VISIBLE);
        		holder.isSelected.setVisibility(View.GONE);
        	} else {
        		holder.isSelected.setVisibility(View.VISIBLE);
        		holder.isSelected.setChecked(mSelectedIds.contains(video.getId()));
        		holder.oprationLayer.setVisibility(View.GONE);
        	}
        }
        return convertView;
    }

    /**
     * Holds one row's views, stored as the row's tag so they are looked up only once.
     */
    public class ItemHolder {

        public ImageView videoIcon;
        public View isNew;
        public TextView videoName;
        public TextView videoInfo;
        public View oprationLayer;
        public CheckBox isSelected;
        public ImageView mPlayBtn;

    }
}
