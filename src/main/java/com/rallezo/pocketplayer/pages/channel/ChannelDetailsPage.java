/*
 * Shows one channel's details: it reads the channel id, optional resource id, download flag and
 * origin from the launching Intent, then asks ChannelDetailAction for the channel and builds the
 * cover, footer and tabs once the result is posted back through mHandler. Before the channel
 * arrives, only the back button responds; every other click is ignored. The footer has two states:
 * the normal subscribe, share and download bar, and a download bar with select-all, start and
 * cancel that puts the video list adapter into Model.DOWNLOAD. Player callbacks switch the screen
 * orientation, the title bar and the cover layer between mini and full-screen playback.
 */
package com.rallezo.pocketplayer.pages.channel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.actions.chanage.ChannelDetailAction;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseTabFragment;
import com.rallezo.pocketplayer.common.base.BaseTabsPage;
import com.rallezo.pocketplayer.common.base.BaseTabsPagerAdapter;
import com.rallezo.pocketplayer.common.http.image.ImageUtil;
import com.rallezo.pocketplayer.common.util.Tools;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.common.widget.player.PlayerEventListener;
import com.rallezo.pocketplayer.constant.ImageSize;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.VideoClass;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.pages.channel.tabs.ChannelVideoListTab;
import com.rallezo.pocketplayer.pages.channel.tabs.DescriptionTab;
import com.rallezo.pocketplayer.pages.channel.tabs.RelationVideoTap;
import com.rallezo.pocketplayer.pages.channel.tabs.channeltabsadapter.TabChannelDetailBaseAdapter.Model;
import com.rallezo.pocketplayer.pages.channel.utils.TabChannelUtil;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道详情页
 * 
 */
public class ChannelDetailsPage extends BaseTabsPage implements
		View.OnClickListener, PlayerEventListener {
	/**
	 * Intent extra keys read in onCreate; CHANNEL_ID_KEY is also used as the request parameter
	 * name for the channel id.
	 */
	public static final String CHANNEL_ID_KEY = "channel_id_key";
	public static final String RESOURCE_ID_KEY = "resource_id_key";
	public static final String IS_DOWNLOAD_MODEL_KEY = "download_model_key";
	/**
	 * Values a caller can pass under IS_FROM_KEY; whichever one is present is sent to the server
	 * as the "from" parameter.
	 */
	public static final String FROM_SQUARE = "square";
	public static final String FROM_CATEGORY = "category";
	public static final String FROM_POSTER = "poster";
	public static final String FROM_FEED = "feed";
	public static final String FROM_TOPIC = "topic";
	public static final String FROM_SUBSCRIB = "subscrib";
	public static final String FROM_SEARCH = "search";
	public static final String FROM_DOWNLOADED = "downloaded";
	public static final String FROM_NOTIFICATION = "Notification";
	public static final String IS_FROM_KEY = "is_from";
	public ViewPager pager;
	protected TabPageIndicator indicator;
	protected FragmentPagerAdapter adapter;
	protected List<String> fragmentTtile = new ArrayList<String>();
	/**
	 * Null or "0" makes onCreate close the page at once, so every later method can assume a real
	 * id.
	 */
	protected String mChannelId = null;
	protected String mResourceId = null;
	/**
	 * Starting mode for the list adapter and for the footer; it becomes DOWNLOAD only when the
	 * Intent sets IS_DOWNLOAD_MODEL_KEY to true.
	 */
	protected Model mModel = Model.ONLINE;
	/**
	 * Stays null until the detail request succeeds; onClick uses this to decide whether buttons
	 * other than back are active.
	 */
	protected FeedChannel mChannel = null;
	/**
	 * Video returned with the channel details; when present it is played automatically and is
	 * preferred by the top play button.
	 */
	protected FeedVideo mVideo = null;
	/**
	 * Cleared and filled again by initTabs, so the pager never holds tabs from an earlier build.
	 */
	protected List<BaseTabFragment> fragments = new ArrayList<BaseTabFragment>();
	protected FragmentManager fragmentManager;
	/**
	 * Null for MOVIE channels because initTabs never creates the list tab for them, which is why
	 * every use checks it first.
	 */
	private ChannelVideoListTab mChannelVideoListTab;
	private RelationVideoTap mRelationVideoTab;
	private DescriptionTab mDescriptionTab;
	protected View mChannelCoverPlayBtnLayer;

	private TextView mTitle;
	private View mTitleBar;
	protected Player mPlayer;
	protected ImageButton mLeftImageBtn;
	protected ImageButton mRightImageBtn;
	private View mFooterLayer;
	private CheckBox mSubscribeBox;
	private View mShareBtn;
	private View mDownloadBtn;
	protected View mPlayBtn;
	protected ImageView mChannelCover;
	private View mFooterDownloadOprationLayer;
	private Button mSelectedAllBtn;
	private Button mStartDownloadBtn;
	private Button mCancelBtn;
	protected String mFrom;
	/**
	 * Created only when the channel's limit is above -1; otherwise the right image button stays
	 * without a listener.
	 */
	private PopupWindow mAlertPopupWindow;
	/**
	 * Also returned as the page name for statistics.
	 */
	private String TAG = "ChannelDetailsPage";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Follows the device rotation: portrait shows the status bar and shrinks a full-screen
		// player, landscape hides it and enlarges a small one, and the isFullScreen checks avoid
		// switching a player that is already in the target state.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showStatusBar();
			if (mPlayer.isFullScreen()) {
				mPlayer.miniPlayerByOrientationDetector();
			}
		} else {
			hideStatusBar();
			if (!mPlayer.isFullScreen()) {
				mPlayer.fullScreenByOrientationDetector();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_detail_page);

		Intent i = this.getIntent();
		this.mChannelId = i.getStringExtra(CHANNEL_ID_KEY);
		this.mResourceId = i.getStringExtra(RESOURCE_ID_KEY);
		boolean isDownloadModel = i.getBooleanExtra(IS_DOWNLOAD_MODEL_KEY,
				false);
		this.mModel = isDownloadModel ? Model.DOWNLOAD : Model.ONLINE;
		this.mFrom = i.getStringExtra(IS_FROM_KEY);
		// An empty id or the literal "0" cannot be fetched, so the page shows an error and closes
		// without building views; finish then sees a null mPlayer.
		if (TextUtils.isEmpty(this.mChannelId) || "0".equals(this.mChannelId)) {
			ToastUtil.showShort(this.getApplicationContext(),
					R.string.channeldetail_get_detail_error);
			this.finish();
		} else {
			// Views must exist before the request is sent, because its result fills them.
			this.initViews();
			this.getChannelData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Keeps the progress dialog from staying up while the page is not visible.
		hiddenCustomProgressDialog(this);
	}

	private void initViews() {
		this.mTitleBar = this.findViewById(R.id.title_bar);
		this.mTitle = (TextView) this.findViewById(R.id.title);
		this.mTitle.setOnClickListener(this);
		this.mChannelCover = (ImageView) this
				.findViewById(R.id.channel_cover);
		this.mChannelCoverPlayBtnLayer = this
				.findViewById(R.id.channel_cover_play_btn_layer);
		this.mPlayBtn = this.findViewById(R.id.channel_top_play_btn);
		this.mPlayBtn.setOnClickListener(this);
		this.mPlayer = (Player) this.findViewById(R.id.topPlayer);
		// Registers this page for player callbacks such as full-screen, hidden and error.
		this.mPlayer.setActivity(this, false);
		this.mPlayer.setPlayerEventListener(this);

		/** 处理左右按钮 **/
		View leftBtn = this.findViewById(R.id.left_btn);
		View rightBtn = this.findViewById(R.id.right_btn);
		// These plain text title buttons are optional in the layout and are hidden whenever
		// present; the image buttons below are used instead.
		if (leftBtn != null) {
			leftBtn.setVisibility(View.INVISIBLE);
		}
		if (rightBtn != null) {
			rightBtn.setVisibility(View.INVISIBLE);
		}

		this.mLeftImageBtn = (ImageButton) this
				.findViewById(R.id.left_image_btn);
		if (this.mLeftImageBtn != null) {
			this.mLeftImageBtn.setVisibility(View.VISIBLE);
			this.mLeftImageBtn.setOnClickListener(this);
		}
		this.mRightImageBtn = (ImageButton) this
				.findViewById(R.id.right_image_btn);
		// The icon is set here, but the button is shown and given a listener only in
		// initRightBtnAndPopupWindow.
		this.mRightImageBtn.setImageResource(R.drawable.channel_detail_right_btn_sec);
		/** 底部Tab **/
		this.mFooterLayer = this.findViewById(R.id.page_footer_layer);
		this.mSubscribeBox = (CheckBox) this
				.findViewById(R.id.subscrib_btn);
		this.mSubscribeBox.setOnClickListener(this);
		this.mShareBtn = this.findViewById(R.id.share_btn);
		this.mShareBtn.setOnClickListener(this);
		this.mDownloadBtn = this.findViewById(R.id.download_btn);
		this.mDownloadBtn.setOnClickListener(this);
		this.mFooterDownloadOprationLayer = this
				.findViewById(R.id.download_opration_layer);
		this.mSelectedAllBtn = (Button) this
				.findViewById(R.id.select_all_btn);
		this.mSelectedAllBtn.setOnClickListener(this);
		this.mStartDownloadBtn = (Button) this
				.findViewById(R.id.start_download_btn);
		this.mStartDownloadBtn.setOnClickListener(this);
		this.mCancelBtn = (Button) this
				.findViewById(R.id.download_cancel_btn);
		this.mCancelBtn.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Before the channel loads, only the back button is handled; taps on anything else do
		// nothing.
		if (this.mChannel != null || viewId == R.id.left_image_btn) {
			if (viewId == R.id.right_image_btn) {
				// The popup exists only for channels with a limit, so this click has no effect
				// otherwise.
				if (this.mAlertPopupWindow != null) {
					hidenLockerView();
					this.mAlertPopupWindow.showAsDropDown(v, 0,
							Tools.dip2px(this, 3));
				}
			} else if (viewId == R.id.left_image_btn) {
				this.finish();
			} else if (viewId == R.id.download_btn) {
				// A MOVIE channel has no list tab, so its first video is downloaded at once; other
				// classes switch the list into selection mode and swap to the download footer.
				if (this.mChannel != null
						&& this.mChannel.getVideoClassEmun() != null
						&& this.mChannel.getVideoClassEmun() == VideoClass.MOVIE) {
					FeedVideo videoMovie = this.mChannel.getFirstVideo();
					if (videoMovie != null) {
						videoMovie.setChannel(this.mChannel);
						DownloadUtil.download(this, videoMovie);
					}
				} else if (mChannelVideoListTab != null
						&& mChannelVideoListTab.mAdapter != null) {
					mChannelVideoListTab.mAdapter
							.switchModel(Model.DOWNLOAD);
					this.mFooterLayer.setVisibility(View.GONE);
					this.mFooterDownloadOprationLayer
							.setVisibility(View.VISIBLE);
				}
			} else if (viewId == R.id.select_all_btn) {
				if (this.mChannelVideoListTab != null
						&& this.mChannelVideoListTab.mAdapter != null
						&& mSelectedAllBtn != null) {
					String mSelectedAllBtnText = mSelectedAllBtn.getText()
							.toString();
					// The button text is the toggle state: "select all" selects everything and
					// changes to "cancel select all", and the reverse clears the selection. Start
					// is enabled only when the selection ends up non-empty.
					if (getString(R.string.common_select_all).equals(
							mSelectedAllBtnText)) {
						mSelectedAllBtn
								.setText(getString(R.string.common_cancel_select_all));
						mChannelVideoListTab.mAdapter.seleteAll(true);
						if (!mChannelVideoListTab.mAdapter.getSeleted()
								.isEmpty()) {
							mStartDownloadBtn.setEnabled(true);
						}
					} else {
						mSelectedAllBtn
								.setText(getString(R.string.common_select_all));
						mChannelVideoListTab.mAdapter.seleteAll(false);
						mStartDownloadBtn.setEnabled(false);
					}
				}
			} else if (viewId == R.id.start_download_btn) {
				if (this.mChannelVideoListTab != null
						&& this.mChannelVideoListTab.mAdapter != null) {
					List<FeedVideo> videos = this.mChannelVideoListTab.mAdapter
							.getSeleted();
					DownloadUtil.download(this, videos);
				}

				// The footer is reset even when no list tab exists, so the page always returns to
				// the normal bar.
				hideDownloadFooter();
			} else if (viewId == R.id.download_cancel_btn) {
				hideDownloadFooter();
			} else if (viewId == R.id.share_btn) {
				ShareHelper.openSharePage(this, this.mChannel,
						null);
			} else if (viewId == R.id.subscrib_btn) {
				subChannel();
			} else if (viewId == R.id.channel_top_play_btn) {
				// Prefers the video returned with the details and falls back to the channel's
				// first video; if neither exists nothing plays.
				if (this.mVideo != null) {
					this.palyVideo(mVideo);
				} else {
					FeedVideo video = this.mChannel.getFirstVideo();
					if (video != null) {
						this.palyVideo(video);
					}
				}
			} else if (viewId == R.id.title) {
				// Tapping the title scrolls the video grid back to its first item.
				if (this.mChannelVideoListTab != null
						&& this.mChannelVideoListTab.mGridView != null) {
					this.mChannelVideoListTab.mGridView.setSelection(0);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only a player that is visible, so a hidden player does not start again.
		if (this.mPlayer.isShown()) {
			this.mPlayer.resume();
		}
		HHApplication.getApkInfo(this);
	}

	/**
	 * 获取频道详情
	 */
	protected synchronized void getChannelData() {
		// The listener reports start, success and failure, and success is handed to the main
		// thread before any view is touched.
		if (!TextUtils.isEmpty(this.mChannelId)) {
			Map<String, Object> params = new HashMap<String, Object>(1);
			params.put(CHANNEL_ID_KEY, this.mChannelId);
			params.put("resourceId", this.mResourceId);
			if (!TextUtils.isEmpty(this.mFrom)) {
				params.put("from", this.mFrom);
			}
			ActionController.post(this, ChannelDetailAction.class, params,
					this.mChannelDetaillistener, true);
		}
	}

	@Override
	public void finish() {
		// Null when onCreate closed the page before initViews ran; otherwise the player is stopped
		// before the activity ends.
		if (this.mPlayer != null) {
			this.mPlayer.exit(false);
		}
		super.finish();
	}

	/**
	 * 获取到详情后
	 */
	private void onGetChannelDetailFinish() {
		// Runs on the main thread after a successful load and builds everything that depends on
		// mChannel.
		initRightBtnAndPopupWindow();
		// The footer starts in the state matching the Intent's download flag.
		if (mModel == Model.DOWNLOAD) {
			this.mFooterLayer.setVisibility(View.GONE);
			this.mFooterDownloadOprationLayer.setVisibility(View.VISIBLE);
		} else {
			this.mFooterLayer.setVisibility(View.VISIBLE);
			this.mFooterDownloadOprationLayer.setVisibility(View.GONE);
		}
		if (this.mChannel != null) {
			// The play button is shown only when there is a first video to play.
			if (this.mChannel.getFirstVideo() != null) {
				this.mPlayBtn.setVisibility(View.VISIBLE);
			}
			if (mTitle != null) {
				mTitle.setText(this.mChannel.getChannelName());
			}
			this.initTabs();
			ImageUtil.setImageViewNoDefaultImage(this, this.mChannelCover,
					this.mChannel.getResourceImageUrl(), ImageSize.Size360_180.WIDTH,
					ImageSize.Size360_180.HEIGTH);
			if (mSubscribeBox != null) {
				if (this.mChannel.getSubsribedStatusEnum() == SubChannelStatus.SUBED) {
					mSubscribeBox.setChecked(true);
				} else {
					mSubscribeBox.setChecked(false);
				}
			}
			// A video sent with the details starts playing as soon as the page is built.
			if (this.mVideo != null) {
				this.palyVideo(this.mVideo);
			}
		} else {
			this.showToast("无法获取视频信息!");
		}
	}

	private void initTabs() {
		fragments.clear();
		pager = (ViewPager) this.findViewById(R.id.pager);
		// Tabs depend on the video class: MOVIE gets description and related videos, TV gets list,
		// description and related, and any other class gets list and description.
		if (this.mChannel.getVideoClassEmun() != VideoClass.MOVIE) {// 非点播类显示列表
			this.mChannelVideoListTab = ChannelVideoListTab.newInstance(
					this.mChannel, this, mModel);
			fragments.add(mChannelVideoListTab);
		}
		this.mDescriptionTab = DescriptionTab.newInstance(this.mChannel, this);
		fragments.add(this.mDescriptionTab);
		if ((this.mChannel.getVideoClassEmun() == VideoClass.MOVIE
				|| this.mChannel.getVideoClassEmun() == VideoClass.TV)) {// 视频精彩推荐
			this.mRelationVideoTab = RelationVideoTap.newInstance(
					this.mChannel, this);
			fragments.add(this.mRelationVideoTab);
		}
		// The adapter is created on every call from the cleared fragments list, so the pager shows
		// only the tabs chosen here.
		fragmentManager = getSupportFragmentManager();
		adapter = new BaseTabsPagerAdapter(fragmentManager, fragments);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}

	/**
	 * 设置频道的第一个视频
	 * 
	 * @param video
	 */
	public void setFirstViedo(FeedVideo video) {
		// Only fills an empty channel: when it already has a first video, or either argument is
		// null, nothing changes. Requires initViews to have run, since it shows mPlayBtn.
		if (video != null && this.mChannel != null
				&& this.mChannel.getFirstVideo() == null) {
			List<FeedVideo> videos = this.mChannel.getVideos();
			if (videos == null) {
				// A channel without a video list gets a new one attached, so the added video
				// becomes its first video.
				videos = new ArrayList<FeedVideo>();
				this.mChannel.setVideos(videos);
			}

			this.mPlayBtn.setVisibility(View.VISIBLE);
			videos.add(video);
		}
	}

	public void enableDownloadStartBtn(boolean enable) {
		this.mStartDownloadBtn.setEnabled(enable);
	}

	/**
	 * 频道订阅
	 */
	protected void subChannel() {
		if (this.mChannel != null) {
			Map<String, Object> params = new HashMap<String, Object>(2);
			params.put(CHANNEL_ID_KEY,
					String.valueOf(this.mChannel.getChannelId()));
			params.put("from", "channelDetail");
			SubChannelStatus subStatus = this.mChannel
					.getSubsribedStatusEnum();
			params.put("channel_status_key", subStatus);
			Intent i = new Intent("com.rallezo.pocketplayer.intent.SubTabNewsReceiverIntent");
			i.putExtra("SubedChannelIdKey", String.valueOf(this.mChannel.getChannelId()));
			ToastUtil.showShort(this, subStatus == SubChannelStatus.SUBED ? R.string.sub_tip_unsub:R.string.sub_tip_sub);
			i.putExtra("SubedChannelActionKey", subStatus == SubChannelStatus.NOSUB ? 1:0 );
			this.sendBroadcast(i);
			ActionController.post(this, SubChannelActionAction.class,
					params, new SubChannelActionAction.ISubChannelListener() {

						@Override
						public void onSubChannelFinish(final SubChannelStatus subStatus) {
							// The reported status updates both the checkbox and the stored channel
							// status on the main thread, so the next toggle starts from the new
							// value.
							mHandler.post(new Runnable() {
								public void run() {
									if (mSubscribeBox != null) {
										if (subStatus == SubChannelStatus.SUBED) {
											mSubscribeBox.setChecked(true);
											mChannel.setSubcribedStatus(SubChannelStatus.SUBED.getValue());
										} else {
											mSubscribeBox.setChecked(false);
											mChannel.setSubcribedStatus(SubChannelStatus.NOSUB.getValue());
										}
									}
								}

							});
						}

						@Override
						public void onFail(int msgStringId, String errCode,
								String errorMsg, String module, String method) {
							// The change did not take: the box shows the stored status again.
							showToast(msgStringId);
							mHandler.post(new Runnable() {
								public void run() {
									mSubscribeBox.setChecked(mChannel.getSubsribedStatusEnum() == SubChannelStatus.SUBED);
								}
							});
						}
					}, true);
		}
	}

	private void hideDownloadFooter() {
		// Returns everything download mode changed: button text, start button, selection, adapter
		// mode and the two footers.
		mSelectedAllBtn.setText(getString(R.string.common_select_all));
		mStartDownloadBtn.setEnabled(false);
		if (mChannelVideoListTab != null && mChannelVideoListTab.mAdapter != null) {
			mChannelVideoListTab.mAdapter.seleteAll(false);
			mChannelVideoListTab.mAdapter.switchModel(Model.ONLINE);
		}
		this.mFooterLayer.setVisibility(View.VISIBLE);
		this.mFooterDownloadOprationLayer.setVisibility(View.GONE);
	}

	protected ChannelDetailAction.IChannelDetailListener mChannelDetaillistener = new ChannelDetailAction.IChannelDetailListener() {

		@Override
		public void onStart() {
			// Shows the progress dialog while the detail request runs.
			showCustomProgressDialog(ChannelDetailsPage.this);
		}

		@Override
		public void onFinish(FeedChannel channel, FeedVideo video) {
			// A null channel counts as a failure and goes through onFail.
			if (channel != null) {
				mChannel = channel;
				mVideo = video;
				// Removes saved subscription news for this channel once it has been opened.
				TabChannelUtil.delSubedChannelNews(String
						.valueOf(mChannel.getChannelId()));
				// 不在主线程调用，一定要让其在主线程调用！！！
				mHandler.post(new Runnable() {
					public void run() {
						onGetChannelDetailFinish();
						hiddenCustomProgressDialog(ChannelDetailsPage.this);
					}
				});

			} else {
				onFail(R.string.channeldetail_get_detail_error, "", "", "", "");
			}

		}

		@Override
		public void onFail(int msgStringId, String errCode, String errorMsg,
				String module, String method) {
			// Always shows the generic detail error, whatever message id the action supplied.
			showToast(R.string.channeldetail_get_detail_error);
			hiddenCustomProgressDialog(ChannelDetailsPage.this);
		}
	};

	public void palyVideo(FeedVideo video) {
		// A video without an id is ignored. Otherwise the cover layer is hidden and, when a list
		// tab exists, its videos become the playlist and the playing item is marked; without one,
		// only the single video is played.
		if (video != null && !TextUtils.isEmpty(video.getId())) {
			video.setChannel(this.mChannel);
			mChannelCoverPlayBtnLayer.setVisibility(View.INVISIBLE);
			if (mChannelVideoListTab != null
					&& mChannelVideoListTab.mAdapter != null) {
				mChannelVideoListTab.mAdapter.setCurPlayingVideoId(video
						.getId());
				mPlayer.playVideos(mChannelVideoListTab.mVideos, video);
			} else {
				mPlayer.playVideos(null, video);
			}
		}
	}

	/********************************* 播放器回调 *************************************/
	@Override
	public void onFullScreen() {
		// Full screen locks the page to landscape and hides the title bar; onMiniPlayer does the
		// reverse.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		StatisticsYoumentEvent.onEvent(this,
				"feed_player_full_screen");
		this.mTitleBar.setVisibility(View.GONE);
	}

	@Override
	public void onMiniPlayer() {
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		StatisticsYoumentEvent.onEvent(this,
				"feed_player_normal_size");
		this.mTitleBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDownload(FeedVideo video) {
		if (video != null) {
			DownloadUtil.download(this, video);
		} else {
			ToastUtil.showShort(this, R.string.feed_player_no_video_info);
		}
	}

	@Override
	public void onPlayerShown(FeedVideo video) {
		// Adds the full-screen window flag while the player is showing.
		WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		this.getWindow().setAttributes(attrs);
	}

	@Override
	public void onPlayerHiden(FeedVideo video) {
		// Puts the page back to its idle look: portrait, title bar and cover layer shown, and no
		// item marked as playing in the list.
		try {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.mTitleBar.setVisibility(View.VISIBLE);
			this.mChannelCoverPlayBtnLayer.setVisibility(View.VISIBLE);
			if (this.mChannelVideoListTab != null) {
				if (this.mChannelVideoListTab.mAdapter != null) {
					this.mChannelVideoListTab.mAdapter.setCurPlayingVideoId(null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepare(FeedVideo video) {
		// Lets the list tab react to the video that is about to play; MOVIE channels have no list
		// tab, so nothing happens.
		if (this.mChannelVideoListTab != null) {
			this.mChannelVideoListTab.willPlay(video);
		}
	}

	@Override
	public void onComplete(FeedVideo video) {

	}

	@Override
	public void onError(FeedVideo video) {
		// The error toast is posted through mHandler rather than shown directly.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				ToastUtil.showShort(ChannelDetailsPage.this, "请下载播放!");
			}
		});

	}

	@Override
	public void onBackPressed() {
		// A locked player consumes back completely. In full screen, back only closes the player
		// and shows the cover layer again; otherwise it stops the player and leaves the page.
		if (!mPlayer.isLocked()) {
			if (mPlayer.isFullScreen()) {
				mPlayer.exit(false);
				mChannelCoverPlayBtnLayer.setVisibility(View.VISIBLE);
			} else {
				mPlayer.exit(false);
				super.onBackPressed();
			}
		}
	}

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	// 设置右上按钮的弹出页
	private void initRightBtnAndPopupWindow() {
		if (this.mChannel != null) {
			// A limit above -1 shows the right button and builds its popup: full width, 200 dp
			// tall, with a fixed message that ends in an icon.
			if (this.mChannel.getLimit() > -1) {
				mRightImageBtn.setVisibility(View.VISIBLE);
				mRightImageBtn.setOnClickListener(this);
				View view = LayoutInflater.from(this).inflate(
						R.layout.channel_detail_popwindow, null);
				TextView mDesTextView = (TextView) view
						.findViewById(R.id.desText);
				String strMsg = "“官人我要”频道是小编每日的流鼻血力作，每日有三个视频的播放和下载的上限，之后只要免费下载个热门游戏，就能全天观看，感谢对小编继续加油的支持";
				mDesTextView.setText(setAlertTitleSpan(strMsg));
				mAlertPopupWindow = new PopupWindow(view,
						LayoutParams.MATCH_PARENT,
						Tools.dip2px(this, 200));
				mAlertPopupWindow.setFocusable(true);
				// A background drawable together with outside touch lets taps outside the popup
				// close it.
				mAlertPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mAlertPopupWindow.setOutsideTouchable(true);
			}
		}
	}

	private Spannable setAlertTitleSpan(String str) {
		// Appends the seven-character "[smile]" placeholder and covers it with the icon; for a
		// 10-character message, the span covers positions 10 to 17.
		SpannableStringBuilder ssb = new SpannableStringBuilder((str + "[smile]"));
		// 获取Drawable资源
		Drawable d = getResources().getDrawable(
				R.drawable.player_alertview_text_end_enmoj);
		// An ImageSpan draws its drawable inside its bounds, so they are set to the image's own
		// size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

		// 创建一个 ImageSpan
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		// 用 ImageSpan 替换."[smile]"
		ssb.setSpan(span, str.length(), str.length() + "[smile]".length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return ssb;
	}

	private void hidenLockerView() {
		// Plays the disappear animation on the right button, then after 300 ms plays the appear
		// animation, so the button briefly fades while the popup opens.
		Animation animationStart = AnimationUtils.loadAnimation(this,
				R.anim.channel_feed_footer_like_plus_disappear);
		animationStart.setFillEnabled(true);
		mRightImageBtn.startAnimation(animationStart);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation animationEnd = AnimationUtils.loadAnimation(
						ChannelDetailsPage.this,
						R.anim.channel_feed_footer_like_plus_appear);
				animationEnd.setFillEnabled(true);
				mRightImageBtn.startAnimation(animationEnd);
			}
		}, 300);
	}
}
