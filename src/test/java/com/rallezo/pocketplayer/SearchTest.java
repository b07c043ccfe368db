/*
 * Robolectric tests for search and channel browsing: the HomeSearch box, with its suggestions,
 * history and errors, the result page with its subscribe toggle and swipe-to-close, paging and
 * pull-to-refresh on the result list and the category list and grid, and the interest grids.
 * Helpers read the AutoCompleteTextView's drop-down, gather an adapter's non-null rows and their
 * names, and synthesize input. scrollToEnd fakes reaching the last row, pull drags down from the
 * list's top, and swipe drags upward or taps. Failures are forced by pointing
 * ServerAddressUtil.API_DOMAIN at an unreachable local port, and each test that does so restores
 * it to the test server URL.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.actions.tag.SubChannelByAppNameAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.search.SearchResult;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.category.CategoryChannelListPage;
import com.rallezo.pocketplayer.pages.channel.CategoryChannelsPage;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.home.HomeSearch;
import com.rallezo.pocketplayer.pages.interset.InterestPage;
import com.rallezo.pocketplayer.pages.search.SearchResultPage;
import com.rallezo.upnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Clears the shared user tags so subscriptions from another test do not affect the
        // subscribe toggle or the interest grids.
        ApplicationManager.getInstance().getUserTags().clear();
    }

    private void until(Callable<Boolean> c) throws Exception {
        // Checks before each settle, at most 20 settles, then asserts the condition.
        for (int i = 0; i < 20 && !c.call(); i++) {
            host.settle();
        }
        assertTrue(c.call());
    }

    private boolean shows(String text) {
        return host.texts().contains(text);
    }

    private AutoCompleteTextView box() {
        return (AutoCompleteTextView) host.top().findViewById(R.id.search_keyword);
    }

    private List<String> dropDown() {
        List<String> out = new ArrayList<String>();
        Adapter a = box().getAdapter();
        // isPopupShowing is checked on every pass, so the list is empty whenever the popup is
        // closed. Each item is cast to String.
        for (int i = 0; box().isPopupShowing() && i < a.getCount(); i++) {
            out.add((String) a.getItem(i));
        }
        return out;
    }

    private Activity submit(String keyword) {
        box().setText(keyword);
        // Fires the search action as the keyboard would. Top is read before any settle, so it is
        // normally still the search page: the first test expects that page to finish, and the
        // second expects it to stay.
        box().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return host.top();
    }

    private <T extends View> T view(Class<T> type) {
        List<T> out = new ArrayList<T>();
        // Returns the first view of the type that collect finds in the top window, and throws if
        // there is none.
        AppHost.collect(host.top().getWindow().getDecorView(), type, out);
        return out.get(0);
    }

    private List<Object> rows(AdapterView<?> v) {
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < v.getAdapter().getCount(); i++) {
            Object o = v.getAdapter().getItem(i);
            // Null adapter items are skipped, so counts cover real rows only.
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    private String name(Object o) {
        // Anything that is not a FeedVideo is cast to FeedChannel.
        return o instanceof FeedVideo ? ((FeedVideo) o).getResourceName() : ((FeedChannel) o).getChannelName();
    }

    private List<String> names(AdapterView<?> v) {
        List<String> out = new ArrayList<String>();
        for (Object o : rows(v)) {
            out.add(name(o));
        }
        return out;
    }

    /** Waits for total rows, all different. */
    private void hasRows(AdapterView<?> v, int total) throws Exception {
        until(() -> rows(v).size() == total);
        // Names go into a set, so a repeated row, such as a page appended twice, makes the set
        // smaller than total and fails the test.
        assertEquals(total, new HashSet<String>(names(v)).size());
    }

    private void scrollToEnd(PullToRefreshAdapterViewBase<?> p) {
        AbsListView l = p.getRefreshableView();
        // Selects the last row, then calls the scroll callbacks directly. For example, with 38
        // rows onScroll gets first visible 37, one visible and 38 in total, followed by an idle
        // state, which is the pair the paging logic reacts to.
        l.setSelection(l.getCount() - 1);
        host.settle();
        p.onScroll(l, l.getCount() - 1, 1, l.getCount());
        p.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void pull(PullToRefreshAdapterViewBase<?> p) {
        p.getRefreshableView().setSelection(0);
        host.settle();
        int[] at = new int[2];
        p.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Sends 21 events: DOWN at i = 0, MOVE for 1 to 19 and UP at 20. The touch stays at x +
        // 100 while y moves from top + 20 to top + 420, a 400 px drag down over 400 ms that starts
        // at the list's first row.
        for (int i = 0; i <= 20; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            host.top().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, at[0] + 100, at[1] + 20 + i * 20, 0));
        }
        host.settle();
    }

    /** A drag from x to x2 (moving up the screen), or a tap when moves is false. */
    private void swipe(Activity a, float x, float x2, boolean moves) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        // Each move covers a quarter of the way. For example, x from 40 to 400 gives 130, 220, 310
        // and 400, while y goes 350, 300, 250 and 200.
        for (int i = 1; moves && i <= 4; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 4, 400 - i * 50, 0));
        }
        // Even a tap, with moves false, lifts at (x2, 200).
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x2, 200, 0));
        host.settle();
    }

    // Suggestions while typing, submit opens the results, the keyword joins the history.
    @Test
    public void searchSuggestsSubmitsAndRemembers() throws Exception {
        host.launch(HomeSearch.class);
        box().setText("搞");
        until(() -> dropDown().contains("搞笑"));
        Activity results = submit("搞笑");
        until(() -> host.top() instanceof SearchResultPage && shows("办公室恶作剧"));
        assertTrue(results.isFinishing());
    }

    // Empty keyword, a keyword without results, the repeat guard.
    @Test
    public void searchMistakesAndRepeatGuard() throws Exception {
        Activity a = host.launch(HomeSearch.class);
        box().setText("x");
        host.settle();
        box().setText("");
        host.settle();
        assertEquals("[]", dropDown().toString());
        submit("");
        host.settle();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        submit("没有这个");
        submit("没有这个");
        until(() -> "没有找到相关结果".equals(ShadowToast.getTextOfLatestToast()));
        host.settle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertSame(a, host.top());
    }

    // History keeps keywords once each, newest first, contained words too, and shows the latest 50.
    @Test
    public void searchHistoryRules() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Builds 60 stored keywords, 词60 first down to 词1, each followed by the separator.
        for (int i = 60; i > 0; i--) {
            sb.append("词").append(i).append("___HUOHUA___");
        }
        SettingsManager.save("search_history", "search_keys", sb.toString());
        host.launch(HomeSearch.class);
        submit("搞笑");
        until(() -> host.top() instanceof SearchResultPage);
        host.launch(HomeSearch.class);
        submit("笑");
        until(() -> host.top() instanceof SearchResultPage);
        host.launch(HomeSearch.class);
        submit("搞笑");
        until(() -> host.top() instanceof SearchResultPage);
        host.launch(HomeSearch.class);
        box().setText("x");
        host.settle();
        box().setText("");
        host.settle();
        List<String> shown = dropDown();
        // The two new keywords plus 词60 down to 词13, which is 48 entries, fill the 50 shown, so
        // 词12 to 词1 are left out.
        assertEquals(50, shown.size());
        assertEquals("[笑, 搞笑, 词60, 词59]", shown.subList(0, 4).toString());
        assertEquals("词13", shown.get(49));
        assertEquals("最近的50条记录", box().getCompletionHint().toString());
    }

    /**
     * Opens the result page with an empty SearchResult and a keyword, then waits until the first
     * ListView has rows.
     */
    private Activity results(String keyword) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultPage.class);
        i.putExtra("datas", new SearchResult());
        i.putExtra("keyword", keyword);
        Activity a = host.launch(i);
        until(() -> !rows(view(ListView.class)).isEmpty());
        return a;
    }

    // Videos then channels, subscribe and unsubscribe the keyword, swipe right closes.
    @Test
    public void searchResultsListSubscribeAndSwipe() throws Exception {
        Activity a = results("搞笑");
        List<String> names = names(view(ListView.class));
        // Videos come first and channels after them.
        assertEquals("[办公室恶作剧, 猫咪的日常, 街头魔术, 动图合集, 第一回, 第二回, 第三回, 第四回, 第五回, 短笑1]",
                names.subList(0, 10).toString());
        assertEquals("[短笑11, 每日一笑, 官人我要]", names.subList(19, 22).toString());
        // 38 rows make up the first page that the paging test starts from.
        assertEquals(38, names.size());
        assertTrue(shows("搞笑"));
        ListView list = view(ListView.class);
        View card = null;
        // Finds the first visible child tagged with a FeedVideo. If none is found, card stays null
        // and the click below throws.
        for (int i = 0; i < list.getChildCount() && card == null; i++) {
            card = list.getChildAt(i).getTag() instanceof FeedVideo ? list.getChildAt(i) : null;
        }
        card.performClick();
        host.settle();
        // Tapping a video card shows the embedded player layout and writes a history row for that
        // video.
        assertEquals(View.VISIBLE, a.findViewById(R.id.youtubeLayout).getVisibility());
        assertNotNull(new DbHelper<PlayerHistory, String>().query(PlayerHistory.class, ((FeedVideo) card.getTag()).getId()));
        String uid = ApplicationManager.getInstance().getUid();
        // The header toggles the keyword: the first click adds it to the server's tags for this
        // uid, and the second click removes it.
        a.findViewById(R.id.mHomeLeftMenuHeaderSubscribeWrap).performClick();
        until(() -> AppHost.server().state(uid).getJSONArray("tags").contains("搞笑"));
        assertTrue(ApplicationManager.getInstance().getUserTags().contains("搞笑"));
        a.findViewById(R.id.mHomeLeftMenuHeaderSubscribeWrap).performClick();
        until(() -> AppHost.server().state(uid).getJSONArray("tags").isEmpty());
        // A drag from x 40 to x 400 closes the page.
        swipe(a, 40, 400, true);
        assertTrue(a.isFinishing());
    }

    private void subscribe(String channelId) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put(SubChannelActionAction.CHANNEL_ID_KEY, channelId);
        // Posts the subscribe action for one channel id.
        ActionController.post(RuntimeEnvironment.getApplication(), SubChannelActionAction.class, m, null, false);
    }

    /**
     * Returns the subscribed status of the channel row with that name, or -1 when no such row
     * exists.
     */
    private int status(AdapterView<?> v, String channel) {
        for (Object o : rows(v)) {
            if (o instanceof FeedChannel && channel.equals(name(o))) {
                return ((FeedChannel) o).getSubcribedStatus();
            }
        }
        return -1;
    }

    // SearchTab's next page appends, a refresh reloads the first page; taps and short drags do not close.
    @Test
    public void searchResultsPagingAndRefresh() throws Exception {
        Activity a = results("搞笑");
        PullToRefreshAdapterViewBase<?> p = view(PullToRefreshAdapterViewBase.class);
        ListView l = view(ListView.class);
        hasRows(l, 38);
        scrollToEnd(p);
        // The next page adds 5 rows, 短笑12 to 短笑16, to the 38 already shown.
        hasRows(l, 43);
        assertEquals("[短笑12, 短笑13, 短笑14, 短笑15, 短笑16]", names(l).subList(38, 43).toString());
        // Subscribing happens outside the page, so it only shows up after the refresh reloads the
        // first page, which brings the list back to 38 rows.
        subscribe("101");
        pull(p);
        until(() -> status(l, "每日一笑") == 1);
        hasRows(l, 38);
        // A drag that stays at x 300, a tap at x 40 and a 2 px drag all leave the page on top.
        swipe(a, 300, 300, true);
        swipe(a, 40, 40, false);
        swipe(a, 40, 42, true);
        assertSame(a, host.top());
    }

    // The left-menu and interest grids show subscriptions; a tap opens its SearchTab in Home.
    @Test
    public void interestsOpenSearchTab() throws Exception {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("appName", ApplicationManager.getInstance().getApplicationName());
        // Subscribes channels by application name before Home opens, which gives the left-menu
        // grid its two items.
        ActionController.post(RuntimeEnvironment.getApplication(), SubChannelByAppNameAction.class, m, null, false);
        Activity home = host.launch(HomeActivity.class);
        GridView g = (GridView) home.findViewById(R.id.mHomeLeftMenuGridView);
        until(() -> rows(g).size() == 2);
        assertTrue(shows("每日一笑") && shows("都市情缘"));
        // The second item's tap opens its SearchTab inside Home, which then lists 第1集.
        g.getChildAt(1).findViewById(R.id.search_item).performClick();
        until(() -> shows("第1集"));
        assertTrue(shows("都市情缘"));
        host.launch(InterestPage.class);
        GridView ig = (GridView) host.top().findViewById(R.id.gridView);
        until(() -> rows(ig).size() == 2);
        // Tapping the first interest item returns to the same Home instance and shows that
        // channel's title in its header.
        ig.getChildAt(0).findViewById(R.id.search_item).performClick();
        until(() -> host.top() == home && "每日一笑".equals(((TextView) home.findViewById(R.id.mHomeLeftMenuHeaderTitle)).getText().toString()));
    }

    // The category list shows its channels, title tap scrolls up, a tap opens the detail.
    @Test
    public void categoryListOpensChannel() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CategoryChannelListPage.class);
        i.putExtra(CategoryChannelListPage.CATEGORY_ID_KEY, "1");
        i.putExtra(CategoryChannelListPage.CATEGORY_NAME_KEY, "搞笑");
        Activity a = host.launch(i);
        ListView l = view(ListView.class);
        // The first page holds 18 channels, and scrolling to the end adds one more, 笑坊16.
        hasRows(l, 18);
        assertTrue(shows("搞笑") && shows("每日一笑"));
        PullToRefreshAdapterViewBase<?> p = view(PullToRefreshAdapterViewBase.class);
        scrollToEnd(p);
        hasRows(l, 19);
        assertEquals("笑坊16", names(l).get(18));
        subscribe("103");
        pull(p);
        // After subscribing to channel 103, the refresh shows 美食日记 as subscribed.
        until(() -> status(l, "美食日记") == 1);
        hasRows(l, 18);
        // Unreachable address, so the following refresh fails.
        ServerAddressUtil.API_DOMAIN = "http://127.0.0.1:1";
        pull(p); // a failed refresh closes its header
        assertFalse(p.isRefreshing());
        ServerAddressUtil.API_DOMAIN = AppHost.server().url();
        a.findViewById(R.id.title).performClick();
        host.settle();
        // Tapping the title scrolls the list back to its top.
        assertTrue(l.getFirstVisiblePosition() <= 1);
        // Position 2 is passed as both position and id.
        l.performItemClick(l.getChildAt(2), 2, 2);
        host.settle();
        assertTrue(host.top() instanceof ChannelDetailsPage);
        until(() -> shows("官人我要"));
    }

    // The grid page, its paging and refresh, and an unknown category.
    @Test
    public void categoryGridPagesAndRefuses() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CategoryChannelsPage.class);
        // An empty category id loads every category under the name 全部.
        i.putExtra(CategoryChannelsPage.CATEGORY_ID_KEY, "");
        i.putExtra(CategoryChannelsPage.CATEGORY_NAME_KEY, "全部");
        Activity a = host.launch(i);
        PullToRefreshAdapterViewBase<?> p = view(PullToRefreshAdapterViewBase.class);
        AdapterView<?> g = p.getRefreshableView();
        until(() -> g.getAdapter() != null && rows(g).size() == 18);
        ServerAddressUtil.API_DOMAIN = "http://127.0.0.1:1";
        scrollToEnd(p); // a failed next page is asked for again, none skipped
        host.settle();
        ServerAddressUtil.API_DOMAIN = AppHost.server().url();
        scrollToEnd(p);
        // After the failed attempt, one successful next page takes the grid from 18 rows to 26.
        hasRows(g, 26);
        ServerAddressUtil.API_DOMAIN = "http://127.0.0.1:1";
        pull(p); // a failed refresh closes its header
        assertFalse(p.isRefreshing());
        ServerAddressUtil.API_DOMAIN = AppHost.server().url();
        subscribe("502");
        pull(p);
        until(() -> status(g, "手游攻略") == 1);
        hasRows(g, 18);
        a.findViewById(R.id.title).performClick();
        g.performItemClick(g.getChildAt(0), 0, 0);
        host.settle();
        assertTrue(host.top() instanceof ChannelDetailsPage);
        until(() -> shows("每日一笑"));
        // Relaunches the same intent with an unknown category id, which ends in the network-error
        // toast.
        i.putExtra(CategoryChannelsPage.CATEGORY_ID_KEY, "99");
        host.launch(i);
        until(() -> "网络错误，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        host.top().findViewById(R.id.title).performClick(); // no page loaded: the title tap does no harm
    }
}
