/*
 * Shows local downloads in two tabs that share one ListView. The left tab lists finished downloads
 * grouped into channels through videoAdapter over downloadChannels. The right tab lists unfinished
 * downloads through downloadAdapter over videos. Each reload queries the database on mThreadPools,
 * then refills the shared list and notifies its adapter in a Handler callback. A broadcast
 * receiver, registered in onAttach and unregistered in onDetach, turns download-service events
 * into list refreshes or toasts. Edit mode switches the active adapter's model so taps select
 * rows, and the delete button removes the selection and reloads the visible tab.
 */
package com.rallezo.pocketplayer.pages.local;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.services.download.DownloadService;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.pocketplayer.utils.VideoUtil;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LocalVideoTab extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String TAG = "LocalVideoTab";
	/**
	 * Channel id of the synthetic group built from completed VideoResource rows. Deletion and item
	 * taps compare against it to send that group to its own calls.
	 */
	public static long oldDonwloadVideoDefaultChannel =  -1000; 
	
	private Activity mContext;

	private View mEditView;
	private View mEditableView;
	private View mCancelView;
	private ListView mListView;
	private DownloadListAdapter downloadAdapter;
	private DownloadedVideoListAdapter videoAdapter;
	private TextView mEmptyView;

	private View mLeftTabLayout;
	private View mRightTabLayout;
	private CheckBox mLeftTab;
	private CheckBox mRightTab;
	private Button mSeletedAllBtn;
	private Button mDeleteBtn;
	private View mNavigationBar;
	private View mDeleteFooterLayer;
	private TextView mDiskCapacityText;
	private LinearLayout mDiskCapacityStatus;
	/**
	 * Both handlers use the looper of the thread that constructs the fragment. renderDLVideo posts
	 * through mHander; all other code here posts through mHandler.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Backing list of downloadAdapter (right tab), passed by reference, so refilling it or
	 * removing from it changes what that adapter shows. Every change to it here happens inside a
	 * Handler callback.
	 */
	private LinkedList<FeedVideo> videos = new LinkedList<FeedVideo>();
	/**
	 * Backing list of videoAdapter (left tab), with one FeedChannel per channel id holding its
	 * completed videos. It is replaced wholesale in renderDLVideo's posted callback.
	 */
	private List<FeedChannel> downloadChannels = new ArrayList<FeedChannel>();
	private Handler mHander = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_local, container, false);

		mCancelView = v.findViewById(R.id.cancel_btn);
		mCancelView.setOnClickListener(this);

		mEditView = v.findViewById(R.id.edit_btn);
		mEditView.setOnClickListener(this);

		mEditableView = v.findViewById(R.id.editable_mode_layout);
		mNavigationBar = v.findViewById(R.id.local_navigation_bar);
		mDeleteFooterLayer = v.findViewById(R.id.delete_footer_layer);
		mDeleteBtn = (Button) mDeleteFooterLayer.findViewById(R.id.delete_btn);
		mSeletedAllBtn = (Button) mDeleteFooterLayer.findViewById(R.id.seleted_all_btn);
		mSeletedAllBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);

		mLeftTabLayout = v.findViewById(R.id.left_tab_layout);
		mRightTabLayout = v.findViewById(R.id.right_tab_layout);
		mLeftTabLayout.setOnClickListener(this);
		mRightTabLayout.setOnClickListener(this);

		mLeftTab = (CheckBox)v.findViewById(R.id.left_tab);
		mLeftTab.setText(R.string.tab_label_local_downloaded_tab_label);
		mRightTab = (CheckBox) v.findViewById(R.id.right_tab);
		mRightTab.setText(R.string.tab_label_local_downloading_tab_label);
		
		mEmptyView = (TextView) v.findViewById(R.id.empty);

		// mContext is already set here because onAttach runs before onCreateView. Both adapters
		// keep these field lists, so later clear/addAll calls on the lists are what the ListView
		// displays.
		downloadAdapter = new DownloadListAdapter(videos, mContext);
		videoAdapter = new DownloadedVideoListAdapter(downloadChannels, mContext);
		mListView = (ListView) v.findViewById(R.id.listView);
		mListView.setAdapter(videoAdapter);

		mListView.setOnItemClickListener(this);

		// Acts as a tap on the left tab so the downloaded list is the starting view; it reloads
		// only when mLeftTab is not yet checked. It runs before the disk views are looked up,
		// which onClick does not touch.
		onClick(mLeftTabLayout);

		mDiskCapacityText = (TextView) v.findViewById(R.id.disk_capacity_text);
		mDiskCapacityStatus = (LinearLayout) v.findViewById(R.id.disk_capacity_status);

		return v;
	}

	/**
	 * Computes used space as total minus available and sizes the bar to that fraction of
	 * ApplicationManager's width. Example: total 32, available 8 gives used 24 and progress 0.75,
	 * so a width of 1080 yields a bar of 810.
	 */
	private void  loadDiskCapacityStatus() {
		long mAvailableSdcardSize = MemoryStatus.getMaxAvailableSdcardSize();
		long mSdcardTotalBytes = MemoryStatus.getSdcardTotalBytes();
		mDiskCapacityText.setText( mContext.getString(R.string.disk_capacity, MemoryStatus.size(mSdcardTotalBytes - mAvailableSdcardSize),  MemoryStatus.size(mAvailableSdcardSize)));
		float mProgress = ((float)(mSdcardTotalBytes - mAvailableSdcardSize) / (float)mSdcardTotalBytes);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDiskCapacityStatus.getLayoutParams();
		lp.width = (int) (ApplicationManager.getInstance().getWidth() * mProgress);
		mDiskCapacityStatus.setLayoutParams(lp);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only the checked tab's data, then refreshes the disk bar, which is first filled
		// here after the view is created.
		if (mLeftTab.isChecked())
			renderDLVideo();
		else
			renderUnDLVideo();
		loadDiskCapacityStatus();
	}

	private void renderDLVideo() {
		// Redraws at once with the current channels; the fresh grouping arrives later through the
		// posted callback.
		videoAdapter.notifyDataSetChanged();
		mThreadPools.execute(new Runnable() {

			@Override
			public void run() {
				DbHelper<FeedVideo, String> db1 = new DbHelper<FeedVideo, String>();
				// Completed FeedVideo rows ordered on __modifyTime. The grouping below keeps this
				// order inside each channel and lists channels in order of first appearance.
				List<FeedVideo> vs = db1.queryForAllOrderby(FeedVideo.class, "downloadStatus", FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE, "__modifyTime", false);
			
				List<FeedChannel> downloadChannelsTemp = new ArrayList<FeedChannel>();
				
				DbHelper<VideoResource, String> db2 = new DbHelper<VideoResource, String>();
				// Completed VideoResource rows are read separately. When any exist they form one
				// synthetic channel with id oldDonwloadVideoDefaultChannel, added first so it
				// heads the list.
				List<VideoResource> oldVersionDownloads = db2.queryForAllOrderby(VideoResource.class, "downloadStatus", FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE, "__modifyTime", false);
				if( oldVersionDownloads != null && !oldVersionDownloads.isEmpty() ) {
					FeedChannel c = new FeedChannel();
					c.setChannelId(oldDonwloadVideoDefaultChannel);
					c.setChannelName("老版本下载的视频");
					for( VideoResource resource : oldVersionDownloads ) {
						// Null rows are skipped; each other row is converted with toFeedVideo
						// before joining the group.
						if( resource != null ){
							c.getVideos().add(resource.toFeedVideo());
						}
					}
					downloadChannelsTemp.add(c);
				}
				
				// Groups videos by channel id with a linear search over the channels built so far.
				// Example: videos A (channel 5), B (channel 7), C (channel 5) give channel 5 with
				// [A, C], then channel 7 with [B]. A video already in its channel, by
				// FeedVideo.equals, is not added twice.
				if( vs != null && !vs.isEmpty() ) {
					for( FeedVideo v : vs ) {
						boolean hasCurChannel = false;
						for( FeedChannel channel : downloadChannelsTemp ){
							if( channel.getChannelId() == v.getChannelId() ) { //已经访问过了
								hasCurChannel = true;
								List<FeedVideo> videos = channel.getVideos();
								if(videos.contains(v)) {
									//already exists in this channel
								} else {
									videos.add(v);
								}
								break;	//there is only 1 macthed channel, so no need to interate the channels.
							}
						}
						
						if(!hasCurChannel) {
							// A channel seen for the first time takes its name, class and image
							// from the video that introduced it.
							FeedChannel c = new FeedChannel();
							c.setChannelId(v.getChannelId());
							c.setChannelName(v.getChannelName());
							c.setVideoClass(v.getVideoClass());
							c.setChannelImageUrl(v.getChannelImageUrl());
							c.getVideos().add(v);
							downloadChannelsTemp.add(c);
						}
						
					}
				}
				
				mHander.post(new Runnable() {

					@Override
					public void run() {
						// The empty view is attached only here, once a query result is about to be
						// shown.
						if (mEmptyView != null) {
							mListView.setEmptyView(mEmptyView);
						}
						// The shared list is swapped on the main thread, after the full grouping is
						// built and just before the notification, so the list view never sees it
						// half-built or changed unannounced.
						downloadChannels.clear();
						downloadChannels.addAll(downloadChannelsTemp);
						videoAdapter.notifyDataSetChanged();
					}
				});
			}
		});

	}

	/**
	 * Collects every video whose status is not DOWNLOAD_COMPLATE, then refills the list and notifies
	 * the adapter on the main thread 10 ms later.
	 */
	private void renderUnDLVideo() {
		mThreadPools.execute(new Runnable() {

			@Override
			public void run() {
				DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
				List<FeedVideo> videoAll = db.queryForAll(FeedVideo.class);
				List<FeedVideo> videoNoComplate = new ArrayList<FeedVideo>();
				// Any status other than DOWNLOAD_COMPLATE counts as unfinished; the filter runs in
				// memory over every row.
				for (FeedVideo video : videoAll) {
					if (video.getDownloadStatus() != FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE)
						videoNoComplate.add(video);
				}

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The list object held by downloadAdapter is cleared and refilled in one
						// main-thread step, so the adapter is never notified while the list is
						// half filled.
						videos.clear();
						videos.addAll(videoNoComplate);
						downloadAdapter.notifyDataSetChanged();
					}
				}, 10);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The edit, delete and select-all branches act on
		// whatever adapter the list currently holds, so the tab choice decides which data they
		// affect.
		int viewId = v.getId();
		if (viewId == R.id.edit_btn) {
			mEditableView.setVisibility(View.VISIBLE);
			mEditView.setVisibility(View.GONE);
			// Entering edit mode switches the active adapter to EDITABLE, and row taps in
			// onItemClick then toggle selection.
			TabLocalBaseAdapter<?> adapter = (TabLocalBaseAdapter<?>) mListView.getAdapter();
			adapter.switchModel(TabLocalBaseAdapter.Model.EDITABLE);

		} else if (viewId == R.id.cancel_btn) {
			mEditableView.setVisibility(View.GONE);
			mEditView.setVisibility(View.VISIBLE);
			TabLocalBaseAdapter<?> adapter = (TabLocalBaseAdapter<?>) mListView.getAdapter();
			adapter.switchModel(TabLocalBaseAdapter.Model.NORMAL);

		} else if (viewId == R.id.empty
				|| viewId == R.id.left_tab_layout) {
			// The adapter is swapped and the data reloaded only when this tab was not already
			// checked. The checkbox states are set either way, so exactly one tab ends up checked.
			// The empty view's id is handled like the left tab.
			if (!mLeftTab.isChecked()) {
				mLeftTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg_focused);
				mRightTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg);

				mListView.setAdapter(videoAdapter);
				renderDLVideo();
			}
			mRightTab.setChecked(false);
			mLeftTab.setChecked(true);

		} else if (viewId == R.id.right_tab_layout) {

			// Same pattern for the right tab: it switches to downloadAdapter and reloads
			// unfinished videos only on a real change.
			if (!mRightTab.isChecked()) {
				mRightTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg_focused);
				mLeftTabLayout.setBackgroundResource(R.drawable.common_navigation_tab_bg);

				mListView.setAdapter(downloadAdapter);
				renderUnDLVideo();
			}
			mRightTab.setChecked(true);
			mLeftTab.setChecked(false);

		} else if (viewId == R.id.delete_btn) {
			TabLocalBaseAdapter<?> adapter = (TabLocalBaseAdapter<?>) mListView
					.getAdapter();
			// getSeleted returns the adapter's rows whose ids are selected, in list order.
			List<?> selecteds = adapter.getSeleted();
			if (selecteds != null && !selecteds.isEmpty()) {
				Object m = selecteds.get(0);
				// A null first element only ends edit mode; nothing is deleted.
				if ( m == null ) {
					mEditableView.setVisibility(View.GONE);
					mEditView.setVisibility(View.VISIBLE);
					adapter.switchModel(TabLocalBaseAdapter.Model.NORMAL);
				} else {
					
					// The first element's type decides how the whole selection is deleted.
					// Channels remove all their downloads, with the synthetic channel going
					// through removeOldDownloadVideos. Videos are removed by id, and the download
					// service is asked to stop them.
					if( m instanceof FeedChannel ) {
						List<FeedChannel> selectedChannels = (List<FeedChannel>) selecteds;
						for( FeedChannel c : selectedChannels ) {
							long channelId = c.getChannelId();
							if( channelId == oldDonwloadVideoDefaultChannel ) {
								VideoUtil.removeOldDownloadVideos();
							} else {
								VideoUtil.removeDownloadVideosByChannelId(c.getChannelId());
							}
							
						}
					}else if ( m instanceof FeedVideo) {
						List<FeedVideo> selectedFeedVideos = (List<FeedVideo>) selecteds;
						List<String> vrIds = new ArrayList<String>();

						for (FeedVideo video : selectedFeedVideos) {
							vrIds.add(video.getId());
						}
						
						VideoUtil.removeDownloadVideos(vrIds);
						// Any exception while reaching the download service or stopping the items
						// is printed and ignored, so the list still reloads and edit mode still
						// ends.
						try {
							ApplicationManager
									.getInstance()
									.getAppContext()
									.getDownloadService()
									.stopDownloadItems(vrIds);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// Reloads the tab matching the active adapter, then leaves edit mode and
					// clears the selection so the next edit starts empty.
					if (adapter instanceof DownloadedVideoListAdapter) {
						renderDLVideo();
					} else if (adapter instanceof DownloadListAdapter){
						renderUnDLVideo();
					}
		
					mEditableView.setVisibility(View.GONE);
					mEditView.setVisibility(View.VISIBLE);
					adapter.switchModel(TabLocalBaseAdapter.Model.NORMAL);
					adapter.clearSeleted();
					
				}
			} else
				ToastUtil.showShort(mContext, "您未选择任何内容!");
			
			
		} else if (viewId == R.id.seleted_all_btn) {
			TabLocalBaseAdapter<?> adapter = (TabLocalBaseAdapter<?>) mListView
					.getAdapter();
			// Toggles select-all from the adapter's own flag, which only seleteAll and
			// clearSeleted change. So after every row is selected by hand, the first tap still
			// selects all rather than clearing.
			boolean isSelectedAll = adapter.isSelectedAll();
			adapter.seleteAll(!isSelectedAll);

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// The receiver is registered here and unregistered in onDetach, so it lives while the
		// fragment is attached. Unregistering a receiver that was never registered throws
		// IllegalArgumentException, so the two calls must stay paired.
		IntentFilter filter = new IntentFilter("com.rallezo.pocketplayer.downloadbroadcastreiver");
		mContext.registerReceiver(downloadReceiver, filter);

	}

	@Override
	public void onDetach() {
		mContext.unregisterReceiver(downloadReceiver);
		super.onDetach();
	}

	/**
	 * Each broadcast is handled in a Runnable posted to mHandler. The action is checked again
	 * there, and the resource id and event code are read from the extras.
	 */
	public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					if ("com.rallezo.pocketplayer.downloadbroadcastreiver".equals(intent.getAction())) {
						Bundle bundle = intent.getExtras();
						if (bundle != null) {
							String resourceId = bundle.getString("downloadresourceid");
							int event = bundle.getInt("downloadevent");

							// Error, stopped, progress, ready and waiting events only redraw
							// downloadAdapter. Finished and deleted events also drop the item from
							// videos, and the no-resource and low-battery events show toasts.
							if (event == DownloadService.EVENT_ERROR) {
								errorDownload(resourceId);

							} else if (event == DownloadService.EVENT_FINISHED) {
								finishDownload(resourceId);

							} else if (event == DownloadService.EVENT_STOPPED) {
								stopDownload(resourceId);

							} else if (event == DownloadService.EVENT_PROGRESS) {
								updateProcess(resourceId);

							} else if (event == DownloadService.EVENT_ALL_FINISHED) {
								finishAll();

							} else if (event == DownloadService.EVENT_READY) {
								readyToDownload(resourceId);

							} else if (event == DownloadService.EVENT_NO_RESOURCE) {
								ToastUtil.showShort(mContext, "获取下载资源失败");
							} else if (event == DownloadService.EVENT_WAITING) {
								waitingDownload(resourceId);
							}else if (event == DownloadService.EVENT_DELETED) {
								delDownload(resourceId);								
								// A deletion also broadcasts a reload of the tab count.
								mContext.sendBroadcast(new Intent("com.rallezo.pocketplayer.reloadtab_num"));
							}else if (event == DownloadService.EVENT_BATTERY_LOW) {
								ToastUtil.showShort(mContext, "电量过低，请连接电源下载");
							}
						}
					}

				}

				private void finishAll() {
					// The completion toast appears only when NetworkStatus.isWifiOnly returns true
					// for mContext.
					if (NetworkStatus.isWifiOnly(mContext))
						ToastUtil.showShort(mContext, "全部下载完成");
				}
			});
		}
	};

	public void errorDownload(String resourceId) {
		downloadAdapter.notifyDataSetChanged();
	}

	public void finishDownload(String resourceId) {
		// Finds the first video with this id, removes it and redraws both tabs, then refreshes the
		// disk bar 100 ms later. When no video matches, removeVideo stays null and
		// LinkedList.remove(null) leaves the list unchanged.
		FeedVideo removeVideo = null;
		for (FeedVideo v : videos) {
			if (v.getId().equals(resourceId)) {
				removeVideo = v;
				break;
			}
		}
		
		videos.remove(removeVideo);
		if( downloadAdapter != null ){
			downloadAdapter.notifyDataSetChanged();
		}
		if( videoAdapter != null )
			videoAdapter.notifyDataSetChanged();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadDiskCapacityStatus();
			}
		}, 100);
	}

	public void waitingDownload(String resourceId) {
		downloadAdapter.notifyDataSetChanged();
	}

	public void delDownload(String resourceId) {
		// Same lookup as finishDownload, but only the unfinished list is redrawn and the disk bar
		// is not refreshed.
		FeedVideo removeVideo = null;
		for (FeedVideo v : videos) {
			if (v.getId().equals(resourceId)) {
				removeVideo = v;
				break;
			}
		}
		if (removeVideo != null)
			videos.remove(removeVideo);

		downloadAdapter.notifyDataSetChanged();
	}

	public void readyToDownload(String resourceId) {
		downloadAdapter.notifyDataSetChanged();
	}

	public void stopDownload(String resourceId) {
		downloadAdapter.notifyDataSetChanged();
	}

	public void updateProcess(String resourceId) {
		downloadAdapter.notifyDataSetChanged();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// While hidden, both adapters are invalidated. On showing again only the unfinished list
		// is reloaded, whichever tab is checked, and both adapters redraw.
		if (hidden) {
			downloadAdapter.notifyDataSetInvalidated();
			videoAdapter.notifyDataSetInvalidated();
		}
		else {
			renderUnDLVideo();
			downloadAdapter.notifyDataSetChanged();
			videoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Left-tab rows are channels. In edit mode a tap toggles the channel id in
		// videoAdapter.mSelectedIds as a decimal string, "42" for id 42, which is the form
		// getSeleted matches. Outside edit mode the synthetic group and non-MOVIE channels open
		// the downloaded-channel page, and MOVIE channels open the detail page.
		if (mLeftTab.isChecked()) {
			FeedChannel channel = videoAdapter.getItem(position);
			if(channel != null) {
				String channelId = String.valueOf(channel.getChannelId());
				if(videoAdapter.mModel == TabLocalBaseAdapter.Model.EDITABLE) {
					if(videoAdapter.mSelectedIds.contains(channelId)) {
						videoAdapter.mSelectedIds.remove(channelId);
					} else {
						videoAdapter.mSelectedIds.add(channelId);
					}
					videoAdapter.notifyDataSetChanged();
				} else {
					if( channel.getChannelId() == oldDonwloadVideoDefaultChannel ) {
						ChannelHelper.openDownloadedChannelVideoPage(mContext, oldDonwloadVideoDefaultChannel, channel.getChannelName());
					} else {
						if( channel.getVideoClassEmun() != VideoClass.MOVIE ){
							ChannelHelper.openDownloadedChannelVideoPage(mContext, channel.getChannelId(), channel.getChannelName());
						}else {
							ChannelHelper.openChannelDetailPage(mContext, channel, "downloaded");
						}
						
					}
				}
			}
		} else {
			// Right-tab rows react only in edit mode, where a tap toggles the video id; in normal
			// mode a tap does nothing.
			if( downloadAdapter.isEditable() ) {
				FeedVideo video = downloadAdapter.getItem(position);
				if(video != null) {
					String videoId = video.getId();
					if(downloadAdapter.mSelectedIds.contains(videoId)) {
						downloadAdapter.mSelectedIds.remove(videoId);
					} else {
						downloadAdapter.mSelectedIds.add(videoId);
					}
					downloadAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
