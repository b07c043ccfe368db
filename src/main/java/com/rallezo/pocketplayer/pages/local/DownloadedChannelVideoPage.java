/*
 * Shows the fully downloaded videos of one channel, whose id and name come from the launching
 * intent, with an edit mode for deleting several videos at once and a bar showing used disk space.
 * onCreate reads the extras and builds the views. onResume and each delete refill the shared
 * `videos` list from the database and post an adapter refresh. In normal mode a row tap opens the
 * player. In edit mode a tap toggles the video id in the adapter's mSelectedIds, which the delete
 * and select-all buttons then act on.
 */
package com.rallezo.pocketplayer.pages.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.base.BaseFragmentPage;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.helper.ChannelHelper;
import com.rallezo.pocketplayer.pages.player.PlayerPageHelper;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.pocketplayer.utils.VideoUtil;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DownloadedChannelVideoPage extends BaseFragmentPage implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private String TAG = "DownloadedChannelVideoPage";

	private long mChannelId;
	private String mChannelName;

	private TextView mTitleView;
	private View mHeaderView;
	private View mCancelView;
	private View mEditView;

	// 可编辑模式的view
	private View mEditableView;
	private ListView mListView;
	private TextView mEmptyView;

	private View mDeleteFooterLayer;
	private Button mDeleteBtn;
	private Button mSeletedAllBtn;

	private DownloadedChannelListAdapter mDownloadedChannelAdapter;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
	 * seeing the same instance.
	 */
	private LinkedList<FeedVideo> videos = new LinkedList<FeedVideo>();

	// 磁盘容量
	private TextView mDiskCapacityText;
	private LinearLayout mDiskCapacityStatus;

	public static final String KEY_CHANNEL_ID = "channel_id";
	public static final String KEY_CHANNEL_NAME = "channel_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_local_downloaded_channel);

		// Must run before initView, because the title and the adapter read mChannelId and
		// mChannelName.
		getChannelInfo();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so downloads finished or removed while the page was hidden show
		// up.
		loadDownloadedDataByChannelId();
	}

	private void getChannelInfo() {
		Intent intent = getIntent();
		// A missing extra yields -1, which fails the mChannelId > 0 test in
		// loadDownloadedDataByChannelId and so takes the branch without a channel.
		mChannelId = intent.getLongExtra(KEY_CHANNEL_ID, -1);
		mChannelName = intent.getStringExtra(KEY_CHANNEL_NAME);
	}

	private void initView() {
		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setText(mChannelName);

		mCancelView = findViewById(R.id.cancel_btn);
		mCancelView.setOnClickListener(this);

		mEditView = findViewById(R.id.edit_btn);
		mEditView.setOnClickListener(this);

		mEditableView = findViewById(R.id.editable_mode_layout);

		// 初始化删除悬浮层
		mDeleteFooterLayer = findViewById(R.id.delete_footer_layer);
		mDeleteBtn = (Button) mDeleteFooterLayer.findViewById(R.id.delete_btn);
		mSeletedAllBtn = (Button) mDeleteFooterLayer.findViewById(R.id.seleted_all_btn);
		mSeletedAllBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);

		mEmptyView = (TextView) findViewById(R.id.empty);

		// The adapter gets the same `videos` instance that loading later mutates.
		mDownloadedChannelAdapter = new DownloadedChannelListAdapter(videos, this, mChannelId);

		mListView = (ListView) findViewById(R.id.listView);
		// 当不是旧版本的数据时，显示频道头
		if (mChannelId != LocalVideoTab.oldDonwloadVideoDefaultChannel) {
			// The header's own click listener is this page; onClick recognises it by the header
			// layout id and opens the channel detail page.
			mHeaderView = LayoutInflater.from(this).inflate(
					R.layout.tab_local_downloaded_channel_list_header, null);
			mHeaderView.setOnClickListener(this);
			mListView.addHeaderView(mHeaderView);
		}
		registerForContextMenu(mListView);
		mListView.setAdapter(mDownloadedChannelAdapter);
		mListView.setOnItemClickListener(this);

		mDiskCapacityText = (TextView) findViewById(R.id.disk_capacity_text);
		mDiskCapacityStatus = (LinearLayout) findViewById(R.id.disk_capacity_status);

		loadDiskCapacityStatus();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions count header rows, so the header count is subtracted to get the
		// adapter index. For example, with one header, position 1 maps to item 0.
		int headerCount = mListView.getHeaderViewsCount();
		FeedVideo video = mDownloadedChannelAdapter.getItem(position - headerCount);
		if (mDownloadedChannelAdapter.isEditable()) {
			if (video != null) {
				String videoId = String.valueOf(video.getId());
				// Selection holds ids as strings, so the id is converted before it is checked and
				// toggled.
				if (mDownloadedChannelAdapter.mSelectedIds.contains(videoId)) {
					mDownloadedChannelAdapter.mSelectedIds.remove(videoId);
				} else {
					mDownloadedChannelAdapter.mSelectedIds.add(videoId);
				}
				mDownloadedChannelAdapter.notifyDataSetChanged();
			}
		} else {
			PlayerPageHelper.openPlayerPage(this, video);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.edit_btn) {
			// Edit mode shows the editable layout and hides the edit button. Cancel does the
			// reverse and returns the adapter to NORMAL.
			mEditableView.setVisibility(View.VISIBLE);
			mEditView.setVisibility(View.GONE);
			mDownloadedChannelAdapter.switchModel(TabLocalBaseAdapter.Model.EDITABLE);
		} else if (vid == R.id.cancel_btn) {
			mEditableView.setVisibility(View.GONE);
			mEditView.setVisibility(View.VISIBLE);
			mDownloadedChannelAdapter.switchModel(TabLocalBaseAdapter.Model.NORMAL);
		} else if (vid == R.id.tab_local_downloaded_channel_list_header) {
			ChannelHelper.openChannelDetailPage(this, mChannelId, true, "downloaded");
		} else if (vid == R.id.delete_btn) {
			List<FeedVideo> selecteds = mDownloadedChannelAdapter.getSeleted();
			// Deletes only when something is selected; otherwise it shows a toast.
			if (selecteds != null && selecteds.isEmpty() == false) {
				List<FeedVideo> selectedFeedVideos = selecteds;
				List<String> vrIds = new ArrayList<String>();
				for (FeedVideo video : selectedFeedVideos) {
					vrIds.add(video.getId());
				}

				// 删除文件
				if (mChannelId == LocalVideoTab.oldDonwloadVideoDefaultChannel) {
					// The legacy channel uses the old-download removal path, matching the records
					// it was loaded from.
					VideoUtil.removeOldDownloadVideos(vrIds);
				} else {
					VideoUtil.removeDownloadVideos(vrIds);
				}

				// 清除选中项，刷新UI
				mDownloadedChannelAdapter.clearSeleted();
				loadDownloadedDataByChannelId();
			} else {
				ToastUtil.showShort(this, "您未选择任何内容!");
			}
		} else if (vid == R.id.seleted_all_btn) {
			boolean isSelectedAll = mDownloadedChannelAdapter.isSelectedAll();
			// Acts as a toggle: if all rows are already selected it deselects all, otherwise it
			// selects all.
			mDownloadedChannelAdapter.seleteAll(isSelectedAll == true ? false : true);
		}
	}

	private void loadDownloadedDataByChannelId() {
		// A positive id loads FeedVideo rows for that channel, ordered by __modifyTime, and keeps
		// only those whose status is DOWNLOAD_COMPLATE.
		if (mChannelId > 0) {
			DbHelper<FeedVideo, String> dbHelper = new DbHelper<FeedVideo, String>();
			List<FeedVideo> vs = dbHelper.queryForAllOrderby(FeedVideo.class, "channelId",
					mChannelId, "__modifyTime", false);
			List<FeedVideo> vsResults = new ArrayList<FeedVideo>();
			if (vs != null) {
				for (FeedVideo v : vs) {
					FeedVideo.DownloadStatus status = v.getDownloadStatus();
					if (FeedVideo.DownloadStatus.DOWNLOAD_COMPLATE == status) {
						vsResults.add(v);
					}
				}
			}

			videos.clear();
			if (vsResults != null) {
				videos.addAll(vsResults);
			}

			// The adapter refresh is posted through mHandler and runs after the list has been
			// refilled.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDownloadedChannelAdapter.notifyDataSetChanged();
				}
			});
		} else {
			/**
			 * 旧版本没有频道的视频处理
			 */
			DbHelper<VideoResource, String> dbHelper = new DbHelper<VideoResource, String>();
			// Legacy branch: reads every VideoResource row with no channel filter, keeps completed
			// ones and converts each with toFeedVideo.
			List<VideoResource> vs = dbHelper.queryForAllOrderby(VideoResource.class,
					"__modifyTime", false);
			List<FeedVideo> vsResults = new ArrayList<FeedVideo>();
			if (vs != null) {
				for (VideoResource v : vs) {
					VideoResource.DownloadStatus status = v.getDownloadStatus();
					if (VideoResource.DownloadStatus.DOWNLOAD_COMPLATE == status) {
						vsResults.add(v.toFeedVideo());
					}
				}
			}

			videos.clear();
			if (vsResults != null && !vsResults.isEmpty()) {
				videos.addAll(vsResults);
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDownloadedChannelAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void loadDiskCapacityStatus() {
		// Used space is total minus available, and the text shows used and available sizes.
		long mAvailableSdcardSize = MemoryStatus.getMaxAvailableSdcardSize();
		long mSdcardTotalBytes = MemoryStatus.getSdcardTotalBytes();
		mDiskCapacityText.setText(getString(R.string.disk_capacity, MemoryStatus
				.size(mSdcardTotalBytes - mAvailableSdcardSize), MemoryStatus
				.size(mAvailableSdcardSize)));

		// 计算宽度
		float mProgress = (float) (mSdcardTotalBytes - mAvailableSdcardSize) / mSdcardTotalBytes;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDiskCapacityStatus.getLayoutParams();
		lp.width = (int) (ApplicationManager.getInstance().getWidth() * mProgress);
		mDiskCapacityStatus.setLayoutParams(lp);
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}
}
