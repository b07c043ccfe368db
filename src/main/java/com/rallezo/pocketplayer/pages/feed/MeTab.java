/*
 * Fragment that shows a paged list of feed videos with pull-to-refresh, plus an inline player
 * inside a draggable container. onAttach keeps the host activity and registers a broadcast
 * receiver, and onDetach unregisters it. onCreateView wires the player and container, then
 * initListView builds the list and queues the first loadFeeds call. loadFeeds posts a FeedAction
 * request using pageIndex and pageSize, and each callback hands its UI work to mHandler.
 * pageIndex, isFeedLoading and the feeds list (which the adapter also holds) are shared by every
 * load path: pull, reaching the list end, and the refresh broadcast.
 */
package com.rallezo.pocketplayer.pages.feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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
import com.umeng.socom.DeviceConfig;
import com.rallezo.pocketplayer.HHApplication;
import com.rallezo.pocketplayer.HomeActivity;
import com.rallezo.pocketplayer.actions.me.FeedAction;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseFragment;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.util.NetworkStatus;
import com.rallezo.pocketplayer.common.util.YoutubeLayout;
import com.rallezo.pocketplayer.common.widget.AlertDialogImpl;
import com.rallezo.pocketplayer.common.widget.player.Player;
import com.rallezo.pocketplayer.common.widget.player.PlayerEventListener;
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

/**
 * Also listens to its own Player, showing or hiding youtubeLayout and switching screen orientation
 * as playback starts, ends, fails or changes size.
 */
public class MeTab extends BaseFragment implements View.OnClickListener, PlayerEventListener {
    YoutubeLayout youtubeLayout;
    private String TAG = "MeTab";

    private ListView mListView;
    private FeedListAdapter mFeedListAdapter;
    private Activity mContext;
    private Handler mHandler = new Handler();
    private PullToRefreshListView mPullRefreshListView;
    private View mListFooterView;
    private TextView mEmptyView;
    private Player mFeedPlayer;
    private View mHomeLeftMenuHeaderMenu;
    private View mHomeLeftMenuMeTab;
    private View mHomeLeftMenuSearch;
    private View mHomeLeftMenuHeaderSubscribe;
    private TextView mHomeLeftMenuHeaderTitle;
    private TextView mFeedUpdateNum;
    private View mFooterProgressBar;
    /**
     * The adapter is built over the same feeds list that loadFeeds fills, so new rows appear once
     * notifyDataSetChanged is called. mFeedPlayer must already be set, which onCreateView does
     * before calling this.
     */
    public void initListView(View v, LayoutInflater inflater){
        mFeedListAdapter = new FeedListAdapter(mContext, this, feeds, mFeedPlayer);
        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.listView);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the end asks for the page at the current pageIndex, which is the next
                // unread page. If a load is already running, the call does nothing.
                loadFeeds();
            }
        });
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull restarts paging at offset 0; if a load is already running, loadFeeds
                // returns, and that load's answer asks for the first page instead of showing.
                pageIndex = 0;
                loadFeeds();
            }
        });
        mListView = mPullRefreshListView.getRefreshableView();
        // The footer holds the progress bar that onRequestStart shows and every finish or failure
        // path hides.
        mListFooterView = inflater.inflate(R.layout.tab_me_feed_load_more_view, null);
        mListView.addFooterView(mListFooterView);

        View listViewHeader = inflater.inflate(R.layout.common_header_for_search, null);
        mHomeLeftMenuSearch = listViewHeader.findViewById(R.id.mHomeLeftMenuSearch);
        mHomeLeftMenuSearch.setOnClickListener(this);
        // The header and footer are added before setAdapter, because older ListView versions
        // reject header views added after an adapter is set.
        mListView.addHeaderView(listViewHeader);
        mFooterProgressBar = mListFooterView.findViewById(R.id.loading_progress_bar);
        mListView.setAdapter(mFeedListAdapter);
        registerForContextMenu(mListView);
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setDrawSelectorOnTop(false);
        // The first page load is queued at the front of the handler's queue rather than run
        // inline, so it starts after onCreateView has returned the view.
        mHandler.postAtFrontOfQueue(new Runnable() {

            @Override
            public void run() {
                loadFeeds();
            }
        });
    }

    /**
     * pageIndex counts the non-empty pages received since the last reset, and the request offset
     * is pageIndex * pageSize. For example, pageIndex 2 gives start 20 and limit 10.
     */
    private int pageIndex= 0;
    private int pageSize = 10;
    private LinkedList<FeedVideo> feeds = new LinkedList<FeedVideo>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_me, container, false);
        animationBg = (ImageView) v.findViewById(R.id.animation_iv);
        mFeedUpdateNum = (TextView) v.findViewById(R.id.updateNum);
        mHomeLeftMenuHeaderTitle = (TextView) v.findViewById(R.id.mHomeLeftMenuHeaderTitle);
        // The header title shows the application name rather than a fixed string.
        mHomeLeftMenuHeaderTitle.setText(DeviceConfig.getAppName(getActivity()));
        mHomeLeftMenuMeTab = v.findViewById(R.id.mHomeLeftMenuMeTab);
        mHomeLeftMenuHeaderMenu = v.findViewById(R.id.mHomeLeftMenuHeaderMenu);
        mHomeLeftMenuHeaderMenu.setOnClickListener(this);
        mHomeLeftMenuHeaderSubscribe = v.findViewById(R.id.mHomeLeftMenuHeaderSubscribe);
        mHomeLeftMenuHeaderSubscribe.setVisibility(View.GONE);
        mEmptyView = (TextView) v.findViewById(R.id.empty);
        mFeedPlayer = (Player) v.findViewById(R.id.viewHeader);
        // mContext is assigned in onAttach, which runs before onCreateView, so it is non-null
        // here.
        mFeedPlayer.setActivity(mContext, false);
        mFeedPlayer.setPlayerEventListener(this);
        youtubeLayout = (YoutubeLayout) v.findViewById(R.id.youtubeLayout);
        // While the player container is dragged, the player's controller and lock overlays are
        // hidden so they do not float over a moving view.
        youtubeLayout.setYoutubeListener(new YoutubeLayout.YoutubeLayoutlistener() {
            @Override
            public void onChanging(View dragView, int left, int top) {
                if(mFeedPlayer.isShown()) {
                    mFeedPlayer.hideMediaController();
                    mFeedPlayer.hideLockedView();
                }
            }
        });
        // The container starts hidden; onPlayerShown makes it visible.
        youtubeLayout.setVisibility(View.GONE);
        initListView(v, inflater);
        return v;
    }
    
    /**
     * Only one request runs at a time. The isFeedLoading flag is set here and cleared only inside
     * the handler-posted failure and finish callbacks.
     */
    private void loadFeeds(){
        if(isFeedLoading) {
            return ;
        } else {
            // The network check applies only to later pages. A first-page request is sent even
            // when offline, and any failure then comes back through onFail.
            if(pageIndex != 0 && !NetworkStatus.isNetworkAvailable(mContext)){
                // On this offline path isFeedLoading stays false and pageIndex is unchanged, so
                // the next scroll or pull retries the same page.
                ToastUtil.showShort(mContext, R.string.common_network_not_available);
                mPullRefreshListView.onRefreshComplete();
            }else {
                isFeedLoading = true;
                // Captures the page this request was made for, so onFinish can tell whether a pull
                // reset pageIndex meanwhile.
                final int requestPageIndex = pageIndex;
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("start", pageIndex * pageSize);
                params.put("limit", pageSize);
                ActionController.post(ApplicationManager.getInstance().getAppContext(), FeedAction.class, params, new FeedAction.IFeedRequsetListener() {
                    @Override
                    public void onFail(final int msgStringId, String errCode, String errorMsg, String module,
                            String method) {
                        // Each callback posts to mHandler, so views and isFeedLoading are changed
                        // only on the handler's thread.
                        mHandler.post(new Runnable() {
                            public void run() {
                                // Clearing the flag without touching pageIndex means the next
                                // attempt asks for the same offset again.
                                isFeedLoading = false;
                                ToastUtil.showShort(mContext, msgStringId);
                                mPullRefreshListView.onRefreshComplete();
                                mFooterProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
        
                    @Override
                    public void onRequestStart() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Stamps the pull header's last-updated label with the current
                                    // date and time. Any exception is printed and ignored, so the
                                    // request itself carries on.
                                    String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
                                    mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                                    mFooterProgressBar.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
        
                    @Override
                    public void onFinish(final List<FeedVideo> list, final int updateCount) {
                        // The play-history ids are read from the database in the callback before
                        // posting, so the adapter can mark videos already watched.
                        List<String> historyIds = new ArrayList<String>();
                        DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
                        List<PlayerHistory> phs = db.queryForAll(PlayerHistory.class);
                        for(PlayerHistory ph : phs){
                            historyIds.add(ph.getId());
                        }
                        mFeedListAdapter.setHistoryIds(historyIds);
                        mHandler.post(new Runnable() {
                            public void run() {
                                isFeedLoading = false;
                                // A pull reset paging while this page loaded: the first page is
                                // asked for in its place.
                                if(requestPageIndex != pageIndex) {
                                    loadFeeds();
                                    return;
                                }
                                // A first-page answer replaces the list instead of appending to
                                // it.
                                if(pageIndex==0) {
                                    feeds.clear();
                                }
                                if(pageIndex==0){
                                    // The adapter is notified right after the clear, so the
                                    // emptied list is shown before the new rows are added.
                                    mFeedListAdapter.notifyDataSetChanged();
                                    mFeedUpdateNum.setVisibility(View.GONE);
                                    // Sends a broadcast announcing that a first-page load
                                    // completed, then shows the update count from the server.
                                    mContext.sendBroadcast(new Intent("com.rallezo.pocketplayer.intent.manual_refrush_feed"));
                                    showOrHidenFeedUpdateCountLabel(updateCount);
                                }
                                // pageIndex advances only on a non-empty page. For example, with
                                // pageIndex 2, an empty answer leaves it at 2, so the next
                                // end-of-list load asks for start 20 again.
                                if(list != null && !list.isEmpty()){
                                    pageIndex++;
                                    feeds.addAll(list);
                                }
                                if(mEmptyView != null){
                                    // The empty placeholder is attached only after the first
                                    // answer, so it is not shown while the first page is still
                                    // loading.
                                    mListView.setEmptyView(mEmptyView);
                                }
                                mPullRefreshListView.onRefreshComplete();
                                mFeedListAdapter.notifyDataSetChanged();
                                mFooterProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }, true);
            }
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen refreshes the downloaded-ids list in the background and pauses the
        // player if it is on screen.
        loadDonwload();
        if(mFeedPlayer != null && mFeedPlayer.isShown())
        mFeedPlayer.pause();
        super.onPause();
    }

    /**
     * Shows a label with the new-item count, with the number in colour and bold, for 2000 ms. A
     * count of zero or less just hides the label. The work is queued at the front of the handler's
     * queue.
     */
    private void showOrHidenFeedUpdateCountLabel(final int updateCount) {
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
            if(updateCount>0){
                mFeedUpdateNum.setVisibility(View.VISIBLE);
                String text = getString(R.string.feed_update_count, updateCount);
                // The number's span is found by searching the formatted label for its decimal
                // text. For a count of 5 the search looks for "5" and styles its first occurrence,
                // from start to start + 1.
                String mNum = String.format("%d", updateCount);
                SpannableString msp = new SpannableString(text);
                int start = text.indexOf(mNum);
                int end = start + mNum.length();
                msp.setSpan(new ForegroundColorSpan(mContext
                        .getResources().getColor(R.color.search_result_num_text_color)), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                msp.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mFeedUpdateNum.setText(msp);
                // A separate delayed post hides the label 2000 ms after it is shown.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mFeedUpdateNum.setVisibility(View.GONE);
                    }
                }, 2000);
            }else{
                mFeedUpdateNum.setVisibility(View.GONE);
            }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if(mFeedPlayer != null && mFeedPlayer.isShown())
        mFeedPlayer.resume();
    }

    /**
     * Gathers the ids of all stored FeedVideo rows on mThreadPools, passes them to the adapter,
     * then posts the redraw to mHandler. Nothing is done before initListView has created the
     * adapter.
     */
    private void loadDonwload(){
        if(mFeedListAdapter != null){
            mThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
                    List<FeedVideo> vs = db.queryForAll(FeedVideo.class);
                    final List<String> downloadIds = new ArrayList<String>();
                    // A null or empty query result leaves downloadIds empty, so the adapter still
                    // receives an empty list.
                    if(vs != null && !vs.isEmpty()){
                        for(FeedVideo fv : vs){
                            downloadIds.add(fv.getId());
                        }
                    }
                    mFeedListAdapter.updateDownloadList(downloadIds);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mFeedListAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The menu button assumes the host activity is a HomeActivity and lets it toggle the side
        // menu.
        if (viewId == R.id.mHomeLeftMenuHeaderMenu) {
            HomeActivity mHomeActivity = (HomeActivity) getActivity();
            mHomeActivity.toggleLeftMenu();
        } else if (viewId == R.id.mHomeLeftMenuSearch) {
            // The search header slides up by the menu bar's height over 300 ms, and HomeSearch
            // opens only when the slide ends. The notify_metab_recover_place broadcast slides it
            // back to 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mHomeLeftMenuMeTab, "translationY",new float[] {-mHomeLeftMenuHeaderMenu.getHeight()});
            animator.setDuration(300);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    getActivity().startActivity(
                            new Intent(getActivity(), HomeSearch.class));
                }
            });
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver is registered on attach and unregistered in onDetach. It therefore stays
        // active between onDestroyView and onDetach, when the list views may be gone.
        mContext = activity;
        Logger.e(">>>>", "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.rallezo.pocketplayer.intent.weibologined");
        filter.addAction("com.rallezo.pocketplayer.intent.refrush_feed");
        filter.addAction("com.rallezo.pocketplayer.intent.resmall_size");
        filter.addAction("notify_metab_recover_place");
        mContext.registerReceiver(mMySubTabNewsReceiver,filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        mContext.unregisterReceiver(mMySubTabNewsReceiver);
    }
    
    /**
     * Runs only when the application holds a positive new-feed count and the fragment is visible.
     * The visibility check keeps it from touching list views that do not exist. It uses up the
     * count, scrolls to the top, shows the refresh indicator and reloads from page 0.
     */
    private void refreshFeed() {
        HHApplication app = (HHApplication) getActivity().getApplication();
        if (app.hasNewFeedCount > 0 && this.isVisible()) {
            app.hasNewFeedCount = 0;
            mListView.setSelection(0);
            mPullRefreshListView.setRefreshing(false);
            pageIndex = 0;
            loadFeeds();
        }
    }
    
    /**
     * Dispatches on the broadcast action: refresh_feed reloads, resmall_size shrinks a visible
     * player, and notify_metab_recover_place slides the header back into place.
     */
    public class SubTabNewsReceiver extends BroadcastReceiver {

        public static final int ACTION_UNSUB = 0;
        public static final int ACTION_SUB = 1;
        public static final String SubedChannelIdKey = "SubedChannelIdKey";
        public static final String SubedChannelActionKey = "SubedChannelActionKey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction is used without a null check, so a broadcast with no action would throw at
            // the equals calls below.
            Logger.e(">>>>>", action);
            if (action.equals("com.rallezo.pocketplayer.intent.weibologined")) {
                // login broadcast needs no handling here
            } else if (action.equals("com.rallezo.pocketplayer.intent.refrush_feed")) {
                refreshFeed();
            } else if(action.equals("com.rallezo.pocketplayer.intent.resmall_size")) {
                // The player is shrunk only when it is on screen.
                if(mFeedPlayer != null && mFeedPlayer.isShown())
                mFeedPlayer.miniPlayer();
            } else if(action.equals("notify_metab_recover_place")) {
                ObjectAnimator.ofFloat(mHomeLeftMenuMeTab, "translationY",new float[] {0}).setDuration(300).start();
            }
        }
    }

    private SubTabNewsReceiver mMySubTabNewsReceiver = new SubTabNewsReceiver();
    public ImageView animationBg = null;
    /**
     * Guards loadFeeds against overlapping requests. It is read and written on the handler's
     * thread and at the start of loadFeeds.
     */
    private boolean isFeedLoading = false;
    @Override
    public void onFullScreen() {
        // Full screen forces landscape; onMiniPlayer and onPlayerHiden return to portrait.
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        StatisticsYoumentEvent.onEvent(mContext, "feed_player_full_screen");
    }
    @Override
    public void onMiniPlayer() {
        mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StatisticsYoumentEvent.onEvent(mContext, "feed_player_normal_size");
    }
    private AlertDialogImpl impl2;
    boolean isPlaying = false;
    @Override
    public void onPlayerHiden(FeedVideo video) {
        // Hiding the player closes the container, restores portrait and animates the card size for
        // that video. Any exception is printed and ignored.
        try {
            youtubeLayout.setVisibility(View.GONE);
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mFeedListAdapter.changeCardSizeAnimate(video);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepare(FeedVideo video) {
        // Each prepared video adds one play to the count kept for its id.
        ApplicationManager.getInstance().addFeedPlayedNum(video.getId());
    }

    @Override
    public void onComplete(FeedVideo video) {
        youtubeLayout.setVisibility(View.GONE);
        // On completion the container closes and the card size is animated back, as on hide, but
        // the orientation is not changed.
        mFeedListAdapter.changeCardSizeAnimate(video);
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
        // A null video cannot be downloaded, so the user sees a toast instead.
        if(video != null){
            DownloadUtil.download(mContext, video);
        }else {
            ToastUtil.showShort(mContext, R.string.feed_player_no_video_info);
        }
    }

    @Override
    public String getStatisticsYoumentPageName() {
        // The TAG value is reported as this page's statistics name.
        return TAG;
    }

    @Override
    public void onError(FeedVideo video) {
        // The error callback posts the hide to mHandler rather than changing the view directly.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                youtubeLayout.setVisibility(View.GONE);
            }
        });
    }
}
