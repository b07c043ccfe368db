/*
 * Lists videos in the download queue, one row per video with icon, name, progress, size text,
 * speed and a status icon, and lets the user stop or restart one video by tapping that icon.
 * getView reads the row's video again from DbHelper and tags the row's buttons with it.
 * updateDownloadStatusView then fills the views and calls showDownloadStausBtn to choose which
 * status icon or the selection box is visible. onClick reads the video back from the tapped icon
 * and sends its id to the IDownloadService taken from HHApplication. Selection comes from
 * mSelectedIds and the edit mode from mModel, both held by TabLocalBaseAdapter.
 */
package com.rallezo.pocketplayer.pages.local;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.services.download.IDownloadService;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.upnews.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class DownloadListAdapter extends TabLocalBaseAdapter<FeedVideo>
	implements View.OnClickListener {
	private static final String TAG = "DownloadListAdapter";
    /**
     * Formats sizes with at most one decimal digit, so 1.26 becomes "1.3" and 2.0 becomes "2".
     */
    private DecimalFormat df =new DecimalFormat("#.#");
    /**
     * Stays null when the adapter was built without a context.
     */
    private IDownloadService downloadService;

    public DownloadListAdapter(List<FeedVideo> videos, Context context) {
        super(videos, context);
        if (mContext != null) {
        	downloadService = ((HHApplication) mContext.getApplicationContext()).getDownloadService();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tab_local_downloading_list_item, null);

            holder = new ItemHolder();
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
            holder.downloadSpeed = (TextView) convertView.findViewById(R.id.download_speed);
            holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
            holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.downloadStatusLayer = convertView.findViewById(R.id.download_status_layout);
            holder.fileSize = (TextView) convertView.findViewById(R.id.download_size);
            holder.downloading = (ImageView) convertView.findViewById(R.id.downloading);
            holder.downloading.setOnClickListener(this);
            holder.downloadStop = (ImageView) convertView.findViewById(R.id.download_stop);
            holder.downloadStop.setOnClickListener(this);
            holder.downloadError = (ImageView) convertView.findViewById(R.id.download_error);
            holder.downloadError.setOnClickListener(this);
            holder.downloadWating = (ImageView) convertView.findViewById(R.id.download_wating);
            holder.downloadWating.setOnClickListener(this);
            holder.isSelected = (CheckBox) convertView.findViewById(R.id.selected);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        FeedVideo video = getItem(position);
        // A null list entry hides the row instead of drawing it.
        if (video == null) {
        	convertView.setVisibility(View.GONE);
        } else {
        	convertView.setVisibility(View.VISIBLE);
        	// The row is drawn from a fresh database read by id, not from the list entry, so
        	// status and progress reflect the latest stored values. If no record is found, the
        	// list entry itself is drawn, so the row never keeps another video's data.
        	DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
        	FeedVideo latestVideo = db.query(FeedVideo.class, video.getId());
        	if (latestVideo == null) {
        		latestVideo = video;
        	}
            // Tags are set from the same record that is drawn, so a tap on this row acts on the
            // video shown.
            setViewTag(holder , latestVideo);
            updateDownloadStatusView(holder , latestVideo , parent.getContext());
        }
        return convertView;
    }

    /**
     * Each status icon and the checkbox carry the video, which onClick reads back. Nothing is
     * tagged when the video is null.
     */
    private void setViewTag(ItemHolder holder , FeedVideo video) {
        if (video != null) {
            holder.downloadWating.setTag(video);
            holder.downloading.setTag(video);
            holder.downloadStop.setTag(video);
            holder.downloadError.setTag(video);
            holder.isSelected.setTag(video);
            // Selection is matched against mSelectedIds using the id as a string.
            holder.isSelected.setChecked(mSelectedIds.contains(String.valueOf(video.getId())));
        }
    }

    /**
     * Outside EDITABLE mode, the status layer is shown with one icon chosen by status: the running
     * icon while downloading, the error icon for any error, the waiting icon for ready or waiting,
     * and the stopped icon for stop, pause or not started. In EDITABLE mode the layer is hidden
     * and the checkbox shown instead. The speed text depends on status alone and is visible only
     * while downloading, in either mode.
     */
    private void showDownloadStausBtn(ItemHolder holder , FeedVideo.DownloadStatus status) {
    	
    	if (Model.EDITABLE != mModel) {
    		if (!holder.downloadStatusLayer.isShown()) {
    			holder.downloadStatusLayer.setVisibility(View.VISIBLE);
    		}
    	    holder.isSelected.setVisibility(View.GONE);
    	    switch (status) {
            case DOWNLOADING:
                holder.downloadWating.setVisibility(View.GONE);
                holder.downloading.setVisibility(View.VISIBLE);
                holder.downloadStop.setVisibility(View.GONE);
                holder.downloadError.setVisibility(View.GONE);
                break;
            case DOWNLOAD_ERROR:
            case DOWNLOAD_ERROR_NO_MEMORY:
            case DOWNLOAD_ERROR_NETWORK_TIMEOUT:
            case DOWNLOAD_ERROR_NO_FILE_SIZE:
            case DOWNLOAD_ERROR_FILE_SYSTEM_ERROR:
            case DOWNLOAD_ERROR_NOTWIFI:
                holder.downloadWating.setVisibility(View.GONE);
                holder.downloading.setVisibility(View.GONE);
                holder.downloadStop.setVisibility(View.GONE);
                holder.downloadError.setVisibility(View.VISIBLE);
                break;
            case DOWNLOAD_READY:
            case DOWNLOAD_WAITING:
                holder.downloadWating.setVisibility(View.VISIBLE);
                holder.downloading.setVisibility(View.GONE);
                holder.downloadStop.setVisibility(View.GONE);
                holder.downloadError.setVisibility(View.GONE);
                break;
            case DOWNLOAD_STOP:
            case DOWNLOAD_PAUSE:
            case DWONLOAD_NOSTARTED:
                holder.downloadWating.setVisibility(View.GONE);
                holder.downloading.setVisibility(View.GONE);
                holder.downloadStop.setVisibility(View.VISIBLE);
                holder.downloadError.setVisibility(View.GONE);
                break;
            }
		} else {
			holder.downloadStatusLayer.setVisibility(View.GONE);
            holder.isSelected.setVisibility(View.VISIBLE);
		}
    	
    	if (status == FeedVideo.DownloadStatus.DOWNLOADING) {
            holder.downloadSpeed.setVisibility(View.VISIBLE);
		} else {
			holder.downloadSpeed.setVisibility(View.GONE);
		}
    }

    /**
     * 根据下载状态更新显示的内容
     */
    public void updateDownloadStatusView(ItemHolder holder , FeedVideo video , Context mContext) {
    	// Returns without changes when either argument is null, so a recycled row keeps its old
    	// content.
    	if(video == null || mContext == null) {
    		return;
    	}
    	FeedVideo.DownloadStatus status = video.getDownloadStatus() ;
    	String imageUrl = video.getResourceImageId();
        // The URL stored under R.string.tag_imagepath skips reloading an icon that was already
        // requested; an empty URL clears the image.
        String tagImagepath = (String) holder.videoIcon.getTag(R.string.tag_imagepath);
        if (TextUtils.isEmpty(imageUrl)) {
            holder.videoIcon.setImageBitmap(null);
        } else if (!imageUrl.equals(tagImagepath)) {
            ImageUtil.setImageViewNoDefaultImage(mContext, holder.videoIcon, imageUrl, ImageSize.Size30_30.WIDTH,
                    ImageSize.Size30_30.HEIGTH);
            holder.videoIcon.setTag(R.string.tag_imagepath,imageUrl);
        }
        holder.videoName.setText(video.getResourceName());
        // With no status, only the icon and name are refreshed; progress, size text and speed keep
        // their previous values.
        if (status == null) {
			return;
		}
        // The percentage is truncated, so 37.9 gives progress 37.
        holder.progressbar.setProgress((int) video.getDownloadPercent());
        showDownloadStausBtn(holder , status);
        long downloadSize  = video.getResourceSize();
        // -1 means no text. It stays -1 only when the status matches none of the cases, and the
        // size text then becomes empty.
        int downloadStatusStrId = -1;
        switch (status) {
        case DOWNLOADING:
            downloadStatusStrId = R.string.download_item_percent_size;
            break;
        case DOWNLOAD_ERROR:
            downloadStatusStrId = R.string.download_error;
            break;
        case DOWNLOAD_ERROR_NO_MEMORY:
            downloadStatusStrId = R.string.download_error_sdcard_no_space;
            break;
        case DOWNLOAD_ERROR_NETWORK_TIMEOUT:
            downloadStatusStrId = R.string.download_error_network_timeout;
            break;
        case DOWNLOAD_ERROR_NO_FILE_SIZE:
            downloadStatusStrId = R.string.download_error_no_file_size;
            break;
        case DOWNLOAD_ERROR_FILE_SYSTEM_ERROR:
            downloadStatusStrId = R.string.download_error_sdcard_error;
            break;
        case DOWNLOAD_ERROR_NOTWIFI:
            downloadStatusStrId = R.string.download_error_not_wifi;
            break;
        case DOWNLOAD_READY:
            downloadStatusStrId = R.string.download_ready;
            break;
        case DOWNLOAD_WAITING:
            downloadStatusStrId = R.string.download_wating;
            break;
        case DOWNLOAD_STOP:
            downloadStatusStrId = R.string.download_stop;
            break;
        case DOWNLOAD_PAUSE:
            downloadStatusStrId = R.string.download_pause;
            break;
        case DWONLOAD_NOSTARTED:
            downloadStatusStrId = R.string.download_nostart;
            break;
        case DOWNLOAD_COMPLATE:
            downloadStatusStrId = R.string.download_complate;
            break;
        }
        
        String percentStr ;
        if (downloadStatusStrId > 0) {
            // While downloading, the text shows the downloaded and total sizes, where downloaded
            // is size × percent / 100. For example, a resource size of 2000 at 37.5 percent gives
            // 750.
            if (downloadStatusStrId == R.string.download_item_percent_size) {
        		percentStr = mContext.getString(R.string.download_item_percent_size,
        				MemoryStatus.size((long) (video.getResourceSize() * ((video.getDownloadPercent()) / 100.0f)), df),
    					MemoryStatus.size(video.getResourceSize(), df));
        	} else {
        		percentStr = mContext.getString(downloadStatusStrId);
        	}
        } else {
            percentStr = "";
        }
        
        holder.fileSize.setText(percentStr);
        // The speed text is set for every status, although it is visible only while downloading.
        holder.downloadSpeed.setText(mContext.getString(R.string.download_item_speed, MemoryStatus.size(video.getDownloadSpeed())));
        // Selection is refreshed again here, this time matching the id as returned by getId.
        holder.isSelected.setChecked(mSelectedIds.contains(video.getId()));
    }

	@Override
	public void onClick(View v) {
		// Each clickable icon carries the FeedVideo set in setViewTag. A missing video or an empty
		// id shows an error toast and does nothing else.
		FeedVideo video = (FeedVideo) v.getTag();
		if(video == null ||(TextUtils.isEmpty(video.getId())) ){
			ToastUtil.showShort(mContext, "操作异常!");
			return;
		}
		String resourceId = video.getId();
		int vid = v.getId();
		// Tapping the running or waiting icon stops that one video.
		if (vid == R.id.downloading || vid == R.id.download_wating) {
			try {
				downloadService.stopDownloadItems(Arrays.asList(resourceId));
			} catch (Exception e) {
				// Failures are printed and the tap is otherwise ignored.
				e.printStackTrace();
			}
		} else if(vid == R.id.download_stop || vid == R.id.download_error){
			if(NetworkStatus.isWifiOnly(mContext)){
				try {
					downloadService.addDownloadItems(Arrays.asList(resourceId));
				} catch(RemoteException e){
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showShort(mContext, "当前为非WIFI状体，不能开启下载!");
			}
			
		}
	}
	
	/**
	 * Holds one row's views; it is built once per inflated row and stored as the row's tag.
	 */
	public class ItemHolder {
		public ImageView videoIcon;
		public TextView downloadSpeed;
		public TextView videoName;
		public ProgressBar progressbar;
		public View downloadStatusLayer;//底部的按钮
		public TextView fileSize;
		public ImageView downloading;
		public ImageView downloadStop;
		public ImageView downloadError;
		public ImageView downloadWating;
		public CheckBox isSelected;
	}
}
