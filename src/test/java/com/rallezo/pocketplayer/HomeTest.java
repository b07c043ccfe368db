/*
 * Drives the home screen under Robolectric through AppHost. setUp sets a connected Wi-Fi network,
 * resets ApplicationManager's player state fields, empties the play-history and video tables, and
 * subscribes channels 101, 102 and 201 so the feed has content. Tests launch HomeActivity and act
 * through clicks, broadcasts, and synthetic scroll and touch events. They then assert on views,
 * toasts, database rows, alarms and started services. Helpers read feed items from the adapter
 * wrapped behind the list's header adapter and collect TextViews from view trees.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.pocketplayer.pages.history.HistoryPage;
import com.rallezo.pocketplayer.pages.home.HomeLeftMenu;
import com.rallezo.pocketplayer.pages.home.HomeLocalOffline;
import com.rallezo.pocketplayer.pages.home.HomeSearch;
import com.rallezo.pocketplayer.pages.player.PlayerPage;
import com.rallezo.pocketplayer.pages.setting.SettingPage;
import com.rallezo.upnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private AppHost host;
    private Context ctx;
    /**
     * Set by home(); feedList(), gridNames() and send() read it, so each test calls home() before
     * using them.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        ctx = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // -1 and the cleared id map reset player state left by earlier tests; the inline-player
        // test asserts values 0 and 1 here.
        ApplicationManager.getInstance().mFeedPlayerState = -1;
        ApplicationManager.getInstance().mPlayerPlayingVideosIds.clear();
        clear(PlayerHistory.class);
        clear(FeedVideo.class);
        for (String id : new String[]{"101", "102", "201"}) {
            ServerApiManager.getInstance().subscribeChannel(ctx, id, true, "test");
        }
    }

    /**
     * Removes every row one at a time by id, for any FeedVideo subclass table.
     */
    static <T extends FeedVideo> void clear(Class<T> c) {
        DbHelper<T, String> db = new DbHelper<T, String>();
        for (T row : db.queryForAll(c)) {
            db.remove(c, row.getId());
        }
    }

    /** The latest toast's text, an icon toast's included. */
    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // A plain text toast has no custom view, so Robolectric's text is used; otherwise the
        // first TextView in the toast's view tree is returned, or null if there is none.
        if (t == null || t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        List<TextView> tvs = new ArrayList<TextView>();
        AppHost.collect(t.getView(), TextView.class, tvs);
        return tvs.isEmpty() ? null : tvs.get(0).getText().toString();
    }

    private Activity home() {
        return home = host.launch(HomeActivity.class);
    }

    private <V extends View> V view(int id) {
        // Unchecked cast to the type the caller expects; a mismatch fails with ClassCastException
        // at the call site.
        return (V) host.top().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        host.settle();
    }

    private PullToRefreshListView feedList() {
        return (PullToRefreshListView) home.findViewById(R.id.listView);
    }

    private List<FeedVideo> feeds() {
        // Reading the wrapped adapter skips header and footer rows, so the result holds only
        // FeedVideo items.
        HeaderViewListAdapter a = (HeaderViewListAdapter) feedList().getRefreshableView().getAdapter();
        List<FeedVideo> out = new ArrayList<FeedVideo>();
        for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
            out.add((FeedVideo) a.getWrappedAdapter().getItem(i));
        }
        return out;
    }

    private void scrollToEnd() {
        ListView lv = feedList().getRefreshableView();
        int n = lv.getAdapter().getCount();
        // Reports the last of n rows as visible, then the idle state, and settles; the tests use
        // this to load the next page.
        feedList().onScroll(lv, n - 1, 1, n);
        feedList().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        host.settle();
    }

    private void refresh() {
        PullToRefreshListView p = feedList();
        long t = android.os.SystemClock.uptimeMillis();
        // Eleven events at x=100: DOWN at screen y 50, nine MOVEs 40 px apart, UP at y 450, with
        // event times t to t+400 ms.
        for (int y = 0; y <= 400; y += 40) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 400 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, 50 + y, 0));
        }
        host.settle();
    }

    private List<String> gridNames() {
        List<String> out = new ArrayList<String>();
        List<TextView> tvs = new ArrayList<TextView>();
        AppHost.collect(home.findViewById(R.id.mHomeLeftMenuGridView), TextView.class, tvs);
        for (TextView t : tvs) {
            out.add(t.getText().toString());
        }
        return out;
    }

    private void send(String action, String tag) {
        // The tag travels in the tagName extra of a broadcast sent from the home activity.
        home.sendBroadcast(new Intent(action).putExtra("tagName", tag));
        host.settle();
    }

    @Test // Menu toggle, interest grid and its broadcasts, menu entries, landscape, start-up fetches
    public void homeMenuGridEntriesAndStartup() {
        home();
        // The failure message lists every visible text.
        assertTrue(host.texts().toString(), host.texts().contains("UP!新闻"));
        assertFalse(((com.rallezo.pocketplayer.widget.CustomSlidingMenu) view(R.id.mHome_CustomSlidingMenu)).isOpen());
        click(R.id.mHomeLeftMenuHeaderMenu);
        assertTrue(((com.rallezo.pocketplayer.widget.CustomSlidingMenu) view(R.id.mHome_CustomSlidingMenu)).isOpen());
        assertTrue(gridNames().toString(), gridNames().containsAll(java.util.Arrays.asList("每日一笑", "官人我要", "都市情缘")));
        send(HomeLeftMenu.USER_SUBSCRIBED_TAG, "美食");
        assertTrue(gridNames().contains("美食"));
        send(HomeLeftMenu.USER_UNSUBSCRIBED_TAG, "官人我要");
        assertFalse(gridNames().contains("官人我要"));
        int n = gridNames().size();
        // Unsubscribing a tag that was never subscribed must leave the grid size unchanged.
        send(HomeLeftMenu.USER_UNSUBSCRIBED_TAG, "没订阅过");
        assertEquals(n, gridNames().size());
        // With the menu open, back closes it instead of finishing the activity.
        host.back();
        assertFalse(((com.rallezo.pocketplayer.widget.CustomSlidingMenu) view(R.id.mHome_CustomSlidingMenu)).isOpen());
        assertFalse(home.isFinishing());
        Object[][] entries = {{R.id.mHomeLeftMenuRecent, HistoryPage.class}, {R.id.mHomeLeftMenuOffline, HomeLocalOffline.class},
                {R.id.mHomeLeftMenuSetting, SettingPage.class}};
        // Each entry must open its page, and finishing that page must return to home.
        for (Object[] e : entries) {
            click((Integer) e[0]);
            assertEquals(e[1], host.top().getClass());
            host.top().finish();
            host.settle();
            assertEquals(home, host.top());
        }
        // Landscape hides the left menu and sets the centre width to 1280; portrait shows the menu
        // again.
        Configuration c = new Configuration(home.getResources().getConfiguration());
        c.orientation = Configuration.ORIENTATION_LANDSCAPE;
        home.onConfigurationChanged(c);
        assertEquals(View.GONE, view(R.id.mHomeLeftMenuWrapper).getVisibility());
        assertEquals(1280, view(R.id.mHomeCenterContentWrapper).getLayoutParams().width);
        c.orientation = Configuration.ORIENTATION_PORTRAIT;
        home.onConfigurationChanged(c);
        assertEquals(View.VISIBLE, view(R.id.mHomeLeftMenuWrapper).getVisibility());
        // Start-up must have fetched two parser servers and scheduled two alarms.
        assertEquals(2, VideoParserServer.getParserVideoServers().size());
        assertEquals(2, shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        Intent started;
        boolean wifiStart = false;
        // Drains every started service, looking for the download-service start that carries the
        // wifi_Connection flag.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            wifiStart |= "com.newplayer.app.downloadservice".equals(started.getAction()) && started.getBooleanExtra("wifi_Connection", false);
        }
        assertTrue(wifiStart);
    }

    @Test // Sina login through the menu entry, then logout through its dialog
    public void homeSinaLoginLogout() {
        home();
        // The first click logs in, and the account is then stored in the test server's state for
        // the current uid; the second click asks to log out.
        click(R.id.mHomeLeftMenuUserLogin);
        assertEquals("微博用户", ((TextView) view(R.id.mHomeLeftMenuUserName)).getText().toString());
        assertTrue(toast().startsWith("登陆成功"));
        assertNotNull(AppHost.server().state(ApplicationManager.getInstance().getUid()).get("account"));
        click(R.id.mHomeLeftMenuUserLogin);
        assertTrue(host.texts().contains("确定要退出登陆吗？"));
        List<TextView> buttons = new ArrayList<TextView>();
        AppHost.collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, buttons);
        // The confirm dialog's buttons are found among its TextViews by the common_ok text.
        for (TextView b : buttons) {
            if (b.getText().toString().equals(ctx.getString(R.string.common_ok))) {
                b.performClick();
            }
        }
        host.settle();
        assertEquals("微博登陆", ((TextView) view(R.id.mHomeLeftMenuUserName)).getText().toString());
    }

    @Test // Back twice within 2 s exits; a slower second press only warns again
    public void backTwiceExits() throws Exception {
        home();
        String warn = ctx.getString(R.string.press_back_again_exit);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(warn, toast());
        // 2100 ms is past the 2 s window, so the next press only warns again; resetting the toasts
        // makes sure the warning checked is a new one.
        Thread.sleep(2100);
        ShadowToast.reset();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(warn, toast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test // First page, update count, paging, empty page, refresh reset, failed answer
    public void feedPagingRefreshAndFailure() throws Exception {
        home();
        // The first page holds 10 items, and the update count reports 13.
        assertEquals(10, feeds().size());
        assertTrue(((TextView) home.findViewById(R.id.updateNum)).getText().toString().contains("13"));
        scrollToEnd();
        // One scroll loads the remaining 3; a second adds nothing.
        assertEquals(13, feeds().size());
        scrollToEnd();
        assertEquals(13, feeds().size());
        // After subscribing channel 103, a refresh resets to 10 items, and one scroll now reaches
        // 15.
        ServerApiManager.getInstance().subscribeChannel(ctx, "103", true, "test");
        refresh();
        assertEquals(10, feeds().size());
        scrollToEnd();
        assertEquals(15, feeds().size());
        String api = ServerAddressUtil.API_DOMAIN;
        // An unreachable address makes the refresh fail with a network-error toast while the 15
        // items stay; finally restores the domain for the next refresh and for other tests.
        ServerAddressUtil.API_DOMAIN = "http://127.0.0.1:1";
        try {
            refresh();
        } finally {
            ServerAddressUtil.API_DOMAIN = api;
        }
        assertEquals(ctx.getString(R.string.common_network_error), toast());
        assertEquals(15, feeds().size());
        refresh();
        assertEquals(10, feeds().size());
        String first = feeds().get(0).getId();
        ListView lv = feedList().getRefreshableView();
        feedList().onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
        feedList().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        refresh(); // a pull while the next page loads shows the first page, not that later one
        assertEquals(first, feeds().get(0).getId());
    }

    @Test // A card plays inline, downloads from the player; back in full screen only shrinks it; search header
    public void feedInlinePlayerDownloadAndSearch() {
        home();
        FeedVideo first = feeds().get(0);
        ListView lv = feedList().getRefreshableView();
        View card = null;
        // Picks the first visible child whose tag is a FeedVideo, skipping header rows.
        for (int i = 0; i < lv.getChildCount() && card == null; i++) {
            card = lv.getChildAt(i).getTag() instanceof FeedVideo ? lv.getChildAt(i) : null;
        }
        card.performClick();
        host.settle();
        // The card plays inline, stores a play-history row and marks the card as seen.
        assertEquals(View.VISIBLE, view(R.id.youtubeLayout).getVisibility());
        assertNotNull(new DbHelper<PlayerHistory, String>().query(PlayerHistory.class, first.getId()));
        assertEquals("已看过", ((TextView) card.findViewById(R.id.feed_status)).getText().toString());
        click(R.id.player_download);
        assertNotNull(new DbHelper<FeedVideo, String>().query(FeedVideo.class, first.getId()));
        assertEquals(0, ApplicationManager.getInstance().mFeedPlayerState);
        // After one lock click, back leaves the state at 0; after a second lock click, back leaves
        // the state at 1 and does not finish home.
        click(R.id.player_lock);
        host.back();
        assertEquals(0, ApplicationManager.getInstance().mFeedPlayerState);
        click(R.id.player_lock);
        host.back();
        assertFalse(home.isFinishing());
        assertEquals(1, ApplicationManager.getInstance().mFeedPlayerState);
        assertEquals(View.VISIBLE, view(R.id.youtubeLayout).getVisibility());
        ShadowToast.reset();
        // With the player still shown, back gives the exit warning; closing the player hides it.
        home.onBackPressed();
        assertEquals(ctx.getString(R.string.press_back_again_exit), toast());
        click(R.id.player_close);
        assertEquals(View.GONE, view(R.id.youtubeLayout).getVisibility());
        click(R.id.mHomeLeftMenuSearch);
        assertEquals(HomeSearch.class, host.top().getClass());
    }

    @Test // The last 20 plays newest first, a tap plays it; no plays shows an empty list
    public void historyNewestTwenty() throws Exception {
        // With no plays, the page shows its title and an empty list.
        Activity empty = host.launch(HistoryPage.class);
        assertTrue(host.texts().contains("历史记录"));
        assertEquals(0, ((ListView) empty.findViewById(R.id.history_lv)).getAdapter().getCount());
        host.top().finish();
        host.settle();
        // More channels are subscribed so the feed returns at least 22 videos.
        for (String id : new String[]{"202", "301", "302", "401", "501", "502", "103"}) {
            ServerApiManager.getInstance().subscribeChannel(ctx, id, true, "test");
        }
        List<FeedVideo> vs = ServerApiManager.getInstance().getFeedResources(ctx, 0, 30);
        DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
        for (int i = 0; i < 22; i++) {
            PlayerHistory h = PlayerHistory.newInstance(vs.get(i));
            // Modify times 1000 to 1021 make vs[21] the newest of the 22.
            h.set__modifyTime(1000L + i);
            db.createOrUpdate(h);
        }
        Activity page = host.launch(HistoryPage.class);
        ListView lv = (ListView) page.findViewById(R.id.history_lv);
        // Only 20 entries are shown, newest first.
        assertEquals(20, lv.getAdapter().getCount());
        assertEquals(vs.get(21).getId(), ((PlayerHistory) lv.getAdapter().getItem(0)).getId());
        assertTrue(host.texts().contains(vs.get(21).getResourceName()));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        host.settle();
        assertEquals(PlayerPage.class, host.top().getClass());
        // The tapped video's id must be among the values of the playing-ids map.
        assertTrue(ApplicationManager.getInstance().mPlayerPlayingVideosIds.containsValue(vs.get(21).getId()));
    }
}
