/*
 * Shows search results for the keyword held in tagName in a pull-to-refresh list, with an inline
 * video player inside a draggable layout. onCreateView wires the header and player, then
 * initListView builds the adapter and posts the first loadFeeds. Later pages load when the last
 * item becomes visible, and a pull resets pageIndex to 0. loadFeeds posts a SearchAction whose
 * callbacks hand results to mHandler, where datas (shared with the adapter) is replaced or
 * extended. A receiver registered in onAttach and removed in onDetach slides the tab back into
 * place, and the header button toggles the keyword in the shared user tag set.
 */
package com.rallezo.pocketplayer.pages.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.HomeActivity;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.actions.tag.SubTagsAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.common.util.YoutubeLayout;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.common.widget.player.PlayerEventListener;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.home.HomeSearch;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.pocketplayer.utils.StatisticsYoumentEvent;
import com.rallezo.pocketplayer.utils.ToastUtil;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchTab extends BaseFragment implements View.OnClickListener,
		PlayerEventListener {

	/**
	 * TAG is also returned as the statistics page name below.
	 */
	static String TAG = SearchTab.class.getSimpleName();

	@Override
	public String getStatisticsYoumentPageName() {
		return TAG;
	}

	private View mHomeLeftMenuHeader;
	private View mHomeLeftMenuHeaderMenu;
	private TextView mHomeLeftMenuHeaderTitle;
	private ImageView mHomeLeftMenuHeaderSubscribe;
	private View mHomeLeftMenuHeaderSubscribeWrap;
	private View mHomeLeftMenuSearch;
	private TextView mEmptyView;

	private Activity mContext;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private View mListFooterView;
	public Player mFeedPlayer;
	private TextView mFeedUpdateNum;
	private SearchTabListAdapter searchListAdapter;
	private View mFooterProgressBar;

	YoutubeLayout youtubeLayout;

	/**
	 * Settings are kept in plain fields rather than a Bundle, so an instance made with the no-args
	 * constructor has a null tagName and all three flags false.
	 */
	public SearchTab(String tagName, boolean isNeedHeader,
			boolean isNeedSearchBox, boolean isNeedHeaderMenu) {
		this.tagName = tagName;
		this.isNeedHeader = isNeedHeader;
		this.isNeedSearchBox = isNeedSearchBox;
		this.isNeedHeaderMenu = isNeedHeaderMenu;

	}

	// must have a no-args constructor
	public SearchTab() {

	}

	/**
	 * Registered in onAttach for SEARCHTAB_RECOVER_LOCATION and unregistered in onDetach.
	 */
	private MyBroadcastReceiver4SearchTab mMyBr4SearchTab = new MyBroadcastReceiver4SearchTab();

	public class MyBroadcastReceiver4SearchTab extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Moves the tab container back to y 0, undoing the upward slide that onClick runs
			// before opening HomeSearch.
			ObjectAnimator.ofFloat(mHomeLeftMenuMeTab, "y",
					new float[] { 0 }).setDuration(300).start();
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; every search callback posts
	 * through it before touching datas or views.
	 */
	private Handler mHandler = new Handler();

	/**
	 * pageIndex is the next page to request; 0 means the next result replaces datas instead of
	 * extending it.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	/**
	 * The adapter is given this same list, so changes show only after notifyDataSetChanged.
	 */
	private LinkedList<BaseData> datas = new LinkedList<BaseData>();

	private String tagName;

	public ImageView animationBg = null;

	/**
	 * Guards against overlapping requests: while it is true, loadFeeds does nothing, so repeated
	 * last-item callbacks during a load are dropped.
	 */
	private boolean isFeedLoading = false;

	private boolean isNeedHeader;

	private boolean isNeedSearchBox;

	private boolean isNeedHeaderMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.tab_me, container, false);

		mHomeLeftMenuHeader = v.findViewById(R.id.mHomeLeftMenuHeader);
		mHomeLeftMenuHeaderMenu = v.findViewById(R.id.mHomeLeftMenuHeaderMenu);
		// The header menu and the whole header are hidden independently by their own flags.
		if (!isNeedHeaderMenu) {
			mHomeLeftMenuHeaderMenu.setVisibility(View.GONE);
		}
		mHomeLeftMenuHeaderTitle = (TextView) v
				.findViewById(R.id.mHomeLeftMenuHeaderTitle);

		mHomeLeftMenuHeaderSubscribe = (ImageView) v
				.findViewById(R.id.mHomeLeftMenuHeaderSubscribe);
		mHomeLeftMenuHeaderSubscribeWrap = v
				.findViewById(R.id.mHomeLeftMenuHeaderSubscribeWrap);
		mHomeLeftMenuHeaderSubscribeWrap.setOnClickListener(this);
		if (!isNeedHeader) {
			mHomeLeftMenuHeader.setVisibility(View.GONE);
		}

		mHomeLeftMenuHeaderMenu.setOnClickListener(this);

		// tagName serves both as the header title and as the key_word sent by loadFeeds.
		mHomeLeftMenuHeaderTitle.setText(tagName);
		updateSubTagIcon();
		mHomeLeftMenuMeTab = v.findViewById(R.id.mHomeLeftMenuMeTab);
		animationBg = (ImageView) v.findViewById(R.id.animation_iv);

		mFeedUpdateNum = (TextView) v.findViewById(R.id.updateNum);
		mEmptyView = (TextView) v.findViewById(R.id.empty);

		mFeedPlayer = (Player) v.findViewById(R.id.viewHeader);
		// mContext is set in onAttach, which runs before onCreateView in the fragment lifecycle.
		mFeedPlayer.setActivity(mContext, false);
		mFeedPlayer.setPlayerEventListener(this);
		youtubeLayout = (YoutubeLayout) v.findViewById(R.id.youtubeLayout);
		youtubeLayout.setYoutubeListener(new YoutubeLayout.YoutubeLayoutlistener() {
			@Override
			public void onChanging(View dragView, int left, int top) {
				// Player controls are hidden while the layout is being dragged so they do not
				// float over a moving view.
				if (mFeedPlayer.isShown()) {
					mFeedPlayer.hideMediaController();
					mFeedPlayer.hideLockedView();
				}
			}
		});

		// Starts hidden; onPlayerShown reveals it and onPlayerHiden, onComplete and onError hide
		// it again.
		youtubeLayout.setVisibility(View.GONE);
		initListView(v, inflater);
		return v;
	}

	public void initListView(final View v, LayoutInflater inflater) {
		searchListAdapter = new SearchTabListAdapter(getActivity(), this,
				datas, mFeedPlayer);
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.listView);

		// Only a pull from the top refreshes; further pages come from the last-item listener, not
		// from a pull at the bottom.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						loadFeeds();
					}
				});

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// If a load is already running, loadFeeds returns at once, and the
				// requestPageIndex check in the result handler asks for page 0 afterwards.
				pageIndex = 0;
				loadFeeds();
			}
		});

		mListView = mPullRefreshListView.getRefreshableView();
		mListFooterView = inflater.inflate(R.layout.tab_me_feed_load_more_view,
				null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mListFooterView);
		if (isNeedSearchBox) {
			View listViewHeader = inflater.inflate(
					R.layout.common_header_for_search, null);

			mHomeLeftMenuSearch = listViewHeader
					.findViewById(R.id.mHomeLeftMenuSearch);
			mHomeLeftMenuSearch.setOnClickListener(this);
			mListView.addHeaderView(listViewHeader);
		}
		mFooterProgressBar = mListFooterView
				.findViewById(R.id.loading_progress_bar);
		mListView.setAdapter(searchListAdapter);

		registerForContextMenu(mListView);
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setDrawSelectorOnTop(false);
		// Posted rather than called, so the first request runs after onCreateView returns, ahead
		// of other queued messages.
		mHandler.postAtFrontOfQueue(new Runnable() {
			public void run() {
				loadFeeds();
			}
		});
	}

	/**
	 * if pageIndex == 0 replace datas else addAll the datas
	 */
	private void loadFeeds() {
		if (!this.isFeedLoading) {
			// The network check covers only later pages; a first-page request is sent anyway and
			// reports failure through onFail. For example, with pageIndex 2 and no network, a
			// toast appears, the refresh indicator stops, and no request is sent.
			if (this.pageIndex != 0
					&& !NetworkStatus.isNetworkAvailable(this.mContext)) {
				ToastUtil.showShort(this.mContext,
						R.string.common_network_not_available);
				this.mPullRefreshListView.onRefreshComplete();
				return;
			}
			isFeedLoading = true;
			// Captures the page this request is for, so the result handler can tell whether a pull
			// reset pageIndex in the meantime.
			final int requestPageIndex = pageIndex;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("key_word", tagName);
			params.put("pageIndex", pageIndex);
			ActionController.post(ApplicationManager.getInstance()
					.getAppContext(), SearchAction.class, params,
					new SearchAction.ISearchActionListener() {

						@Override
						public void onFinish(
								final SearchResult searchResult, final String keyWord) {
							// Ids of all stored play history rows are collected and handed to the
							// adapter before the list update is posted.
							final List<String> historyIds = new ArrayList<String>();
							DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
							List<PlayerHistory> phs = db
									.queryForAll(PlayerHistory.class);
							for (PlayerHistory ph : phs) {
								historyIds.add(ph.getId());
							}
							searchListAdapter.setHistoryIds(historyIds);
							mHandler.post(new Runnable() {
								public void run() {
									isFeedLoading = false;
									// A pull reset paging while this page loaded: the first page
									// is asked for in its place.
									if (requestPageIndex != pageIndex) {
										loadFeeds();
										return;
									}
									// A first-page result replaces what the list showed; later
									// pages are appended.
									if (pageIndex == 0) {
										datas.clear();

									}
									List<FeedVideo> list = searchResult.getVideos();
									// pageIndex advances only when videos came back, so an empty
									// page leaves it unchanged and the next scroll asks for the
									// same page again. Example: page 0 with 10 videos and 2
									// channels leaves datas at 12 items and pageIndex at 1.
									if(list != null && !list.isEmpty()){
										pageIndex++;
										datas.addAll(list);
									}
									
									// Channels are appended after the videos of the same page and
									// do not affect paging.
									List<FeedChannel> channels = searchResult.getChannles();
									if(channels != null && !channels.isEmpty()){
										datas.addAll(channels);
									}
									
									// Set on each result; the list shows mEmptyView only while the
									// adapter has no items.
									if (mEmptyView != null) {
										mListView.setEmptyView(mEmptyView);
									}
									mPullRefreshListView.onRefreshComplete();
									searchListAdapter.notifyDataSetChanged();
									mFooterProgressBar.setVisibility(View.GONE);
								}
							});

						}

						@Override
						public void onStart() {
							// Stamps the pull header with the current date and time and shows the
							// footer spinner; any exception while doing so is printed and ignored.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										String label = DateUtils
												.formatDateTime(
														getActivity(),
														System.currentTimeMillis(),
														DateUtils.FORMAT_SHOW_TIME
																| DateUtils.FORMAT_SHOW_DATE
																| DateUtils.FORMAT_ABBREV_ALL);
										mPullRefreshListView
												.getLoadingLayoutProxy()
												.setLastUpdatedLabel(label);
										mFooterProgressBar
												.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
						}

						@Override
						public void onFail(int msgStringId, String errCode,
								final String errorMsg,
								String module, String method) {
							// Clearing isFeedLoading and leaving pageIndex unchanged lets the next
							// scroll or pull retry the same page.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									isFeedLoading = false;
									mPullRefreshListView.onRefreshComplete();
									mFooterProgressBar.setVisibility(View.GONE);
									ToastUtil.showShort(getActivity(),
											errorMsg);
								}
							});
						}

					}, true);
		}
	}

	@Override
	public void onPause() {
		// Download ids are refreshed before the player is paused and the fragment leaves the
		// foreground.
		loadDonwload();
		if (mFeedPlayer != null && mFeedPlayer.isShown()) {
			mFeedPlayer.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFeedPlayer != null && mFeedPlayer.isShown()) {
			mFeedPlayer.resume();
		}
	}

	/**
	 * Reads all saved FeedVideo rows on mThreadPools, passes their ids to the adapter, then
	 * notifies it through mHandler. Does nothing before initListView has created the adapter.
	 */
	private void loadDonwload() {
		if (searchListAdapter != null) {
			this.mThreadPools.execute(new Runnable() {
				@Override
				public void run() {
					DbHelper<FeedVideo, String> downloadDbHelper = new DbHelper<FeedVideo, String>();
					List<FeedVideo> vs = downloadDbHelper
							.queryForAll(FeedVideo.class);
					List<String> downloadIds = new ArrayList<String>();
					if (vs != null && !vs.isEmpty()) {
						for (FeedVideo fv : vs) {
							downloadIds.add(fv.getId());
						}
					}
					searchListAdapter.updateDownloadList(downloadIds);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							searchListAdapter.notifyDataSetChanged();
						}
					});
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		// The cast requires the hosting activity to be a HomeActivity.
		if(viewId==R.id.mHomeLeftMenuHeaderMenu){// left fly button
			HomeActivity mHomeActivity = (HomeActivity) getActivity();
					mHomeActivity.toggleLeftMenu();
		}else if(viewId==R.id.mHomeLeftMenuHeaderSubscribeWrap){
			Logger.e(TAG, ">>>>mHomeLeftMenuHeaderSubscribe onclick  ");
			// Toggles the subscription: a keyword already in the user tag set is unsubscribed,
			// otherwise subscribed.
			Set<String> sets = ApplicationManager.getInstance().getUserTags();
			String title = tagName;
			if (sets.contains(title)) {
				subOrCancelTag(title, false);
			} else {
				subOrCancelTag(title, true);
			}
		}else if(viewId==R.id.mHomeLeftMenuSearch){
			// Slides the tab up by the header height over 300 ms and opens HomeSearch when the
			// slide ends; the SEARCHTAB_RECOVER_LOCATION broadcast slides it back.
			ObjectAnimator animator = ObjectAnimator
					.ofFloat(mHomeLeftMenuMeTab, "y",
							new float[] { -mHomeLeftMenuHeader.getHeight() })
					.setDuration(300);
			animator.start();
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					getActivity().startActivity(
							new Intent(getActivity(), HomeSearch.class));
				}

			});
		}
	}

	/**
	 * A subscribed keyword gets tag_icon_unsubscrobed and any other gets tag_icon_subscribed,
	 * matching the icons subOrCancelTag sets.
	 */
	private void updateSubTagIcon() {
		Set<String> sets = ApplicationManager.getInstance().getUserTags();
		if (sets.contains(tagName)) {
			mHomeLeftMenuHeaderSubscribe
					.setImageResource(R.drawable.tag_icon_unsubscrobed);
		} else {
			mHomeLeftMenuHeaderSubscribe
					.setImageResource(R.drawable.tag_icon_subscribed);
		}
	}

	/**
	 * Local state changes first: a broadcast names the tag, the icon flips and the in-memory tag
	 * set is updated. SubTagsAction is then posted with no listener, so its outcome never alters
	 * that local state.
	 */
	private void subOrCancelTag(String tagName, boolean isSub) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tagName", tagName);
		params.put("isSub", isSub);
		if (isSub) {
			Intent intent = new Intent("user_subscribed_tag");
			intent.putExtra("tagName", tagName);
			getActivity().sendBroadcast(intent);
			mHomeLeftMenuHeaderSubscribe
					.setImageResource(R.drawable.tag_icon_unsubscrobed);
			ApplicationManager.getInstance().getUserTags().add(tagName);
		} else {
			Intent intent = new Intent("user_unsubscribed_tag");
			intent.putExtra("tagName", tagName);
			getActivity().sendBroadcast(intent);
			mHomeLeftMenuHeaderSubscribe
					.setImageResource(R.drawable.tag_icon_subscribed);
			ApplicationManager.getInstance().getUserTags().remove(tagName);
		}
		ActionController.post(getActivity(), SubTagsAction.class, params, null,
				true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mContext is the context used for the player, toasts, orientation changes and receiver
		// registration.
		mContext = activity;
		IntentFilter itf = new IntentFilter();
		itf.addAction(SEARCHTAB_RECOVER_LOCATION);
		mContext.registerReceiver(mMyBr4SearchTab, itf);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregisters with the same activity that registered the receiver in onAttach.
		mContext.unregisterReceiver(mMyBr4SearchTab);
	}

	private AlertDialogImpl impl2;

	private View mHomeLeftMenuMeTab;

	public static final String SEARCHTAB_RECOVER_LOCATION = "searchtab_recover_location";

	private void refreshFeed() {
		HHApplication app = (HHApplication) getActivity().getApplication();
		if (app.hasNewFeedCount > 0 && isVisible()) {
			app.hasNewFeedCount = 0;
			mListView.setSelection(0);
			this.mPullRefreshListView.setRefreshing(false);
			pageIndex = 0;
			loadFeeds();
		}
	}

	@Override
	public void onFullScreen() {
		// Full screen forces landscape and logs an event; onMiniPlayer returns to portrait and
		// logs its own event.
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		StatisticsYoumentEvent.onEvent(mContext, "feed_player_full_screen");
	}

	@Override
	public void onMiniPlayer() {
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		StatisticsYoumentEvent.onEvent(mContext, "feed_player_normal_size");
	}

	@Override
	public void onPlayerHiden(FeedVideo video) {
		// Hiding the player also hides the drag layout, forces portrait and lets the adapter
		// animate the card for that video.
		youtubeLayout.setVisibility(View.GONE);
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		searchListAdapter.changeCardSizeAnimate(video);
	}

	@Override
	public void onPrepare(FeedVideo video) {
		// Each prepared video is counted in the application-wide played number.
		ApplicationManager.getInstance().addFeedPlayedNum(video.getId());
	}

	@Override
	public void onComplete(FeedVideo video) {
		youtubeLayout.setVisibility(View.GONE);
		searchListAdapter.changeCardSizeAnimate(video);
	}

	@Override
	public void onPlayerShown(FeedVideo video) {
		try {
			youtubeLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDownload(FeedVideo video) {
		// A null video gets a toast instead of a download.
		if (video != null) {
			DownloadUtil.download(mContext, video);
		} else {
			ToastUtil.showShort(mContext, R.string.feed_player_no_video_info);
		}
	}

	@Override
	public void onError(FeedVideo video) {
		// The hide is posted through mHandler rather than done directly, so it runs on the
		// handler's thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				youtubeLayout.setVisibility(View.GONE);
			}
		});
	}

}
