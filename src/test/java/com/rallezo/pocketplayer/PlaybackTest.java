/*
 * Robolectric tests that drive the player page, its daily-limit offer page, the browser player
 * page and the feed widget through an AppHost backed by its test server. Helpers fetch a channel's
 * video from the server, write PlayerHistory rows with a chosen modify time, and launch
 * PlayerPage. The launch helper then polls until the page shows a video, shows a dialog or is no
 * longer on top. limitReached loads app info and records four plays of channel 102 for today, so
 * that channel's fifth video reaches the daily limit and opens the offer.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.pocketplayer.pages.payment.AlertDownloadApkPage;
import com.rallezo.pocketplayer.pages.player.PlayerPage;
import com.rallezo.pocketplayer.pages.player.SystemBrowserPlayerPage;
import com.rallezo.pocketplayer.widget.FeedWidgetProvider;
import com.rallezo.upnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private AppHost host;
    private HHApplication app;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = (HHApplication) RuntimeEnvironment.getApplication();
        // ApplicationManager and VideoParserServer state is reached statically and is not
        // recreated here, so it is reset by hand to stop app info, playing ids or parser servers
        // carrying over between tests.
        ApplicationManager.getInstance().mApkInfo = null;
        ApplicationManager.getInstance().mPlayerPlayingVideosIds.clear();
        VideoParserServer.setParserVideoServers(null);
    }

    /**
     * Fetches the channel's detail from the server and returns its video at index i with the
     * channel attached. For example, video("101", 1) is the video the first test expects at
     * /video/10102.mp4.
     */
    static FeedVideo video(String channelId, int i) throws Exception {
        FeedChannel c = ServerApiManager.getInstance().getChannelDetail(RuntimeEnvironment.getApplication(), channelId, null, "test");
        FeedVideo v = c.getVideos().get(i);
        v.setChannel(c);
        return v;
    }

    /**
     * Writes a history row whose modify time is the given instant. limitReached uses the current
     * time, and the cancel test uses a time two days back (2 * 86400000 ms).
     */
    static void played(FeedVideo v, long time) {
        PlayerHistory h = PlayerHistory.newInstance(v);
        h.set__modifyTime(time);
        new DbHelper<PlayerHistory, String>().createOrUpdate(h);
    }

    private Activity play(FeedVideo v) {
        host.launch(new Intent(app, PlayerPage.class).putExtra(PlayerPage.VIDEO_KEY, v));
        // Short-circuiting means uri() is only read while PlayerPage is on top. The wait also ends
        // once the offer page covers the player or a dialog appears.
        until(() -> !(host.top() instanceof PlayerPage) || uri() != null || ShadowDialog.getLatestDialog() != null);
        Activity page = null;
        // Keeps the last PlayerPage in the host's activities, so the player is returned even when
        // the offer page sits above it. The result is null if no PlayerPage exists.
        for (Activity a : host.activities()) {
            page = a instanceof PlayerPage ? a : page;
        }
        return page;
    }

    private void until(BooleanSupplier c) {
        // Checks before each settle and settles at most 40 times. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 40 && !c.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(c.getAsBoolean());
    }

    private String uri() {
        List<VideoView> out = new ArrayList<VideoView>();
        AppHost.collect(host.top().getWindow().getDecorView(), VideoView.class, out);
        // Reads the first VideoView in the top window and fails with an exception if there is
        // none.
        return shadowOf(out.get(0)).getVideoURIString();
    }

    private void tap(int id) {
        // performClick returns true only when the view has a click listener, so a view without one
        // fails the test.
        assertTrue(host.top().findViewById(id).performClick());
        host.settle();
    }

    private void backKey(Activity a) {
        // Sends a full press, down then up, so that handlers acting on either event see it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle();
    }

    private PlayerHistory history(String id) {
        return new DbHelper<PlayerHistory, String>().query(PlayerHistory.class, id);
    }

    private FeedVideo limitReached() throws Exception {
        // Requests app info and waits until it is stored. Then videos 0 to 3 of channel 102 are
        // recorded as played now, and video 4, with id 10205, is returned.
        HHApplication.getApkInfo(app);
        until(() -> ApplicationManager.getInstance().mApkInfo != null);
        for (int i = 0; i < 4; i++) {
            played(video("102", i), System.currentTimeMillis());
        }
        return video("102", 4);
    }

    // Server address, history row, played flag on completion, page closes.
    @Test
    public void playerPagePlaysServerVideoToTheEndAndRecordsHistory() throws Exception {
        FeedVideo v = video("101", 1);
        Activity page = play(v);
        assertTrue(host.texts().contains("下载"));
        // The expected address is the server URL plus the video id: index 1 of channel 101 has id
        // 10102.
        assertEquals(AppHost.server().url() + "/video/10102.mp4", uri());
        // A history row already exists once playback starts, not yet completed and holding channel
        // id 101.
        assertFalse(history("10102").isPlayCompleted());
        assertEquals(101, history("10102").getChannelId());
        host.completePlayback();
        assertTrue(history("10102").isPlayCompleted());
        assertTrue(page.isFinishing());
    }

    // Lock holds back, pause, unlock, mini closes the page.
    @Test
    public void lockKeepsPageOnBackAndMiniCloses() throws Exception {
        Activity page = play(video("101", 0));
        tap(R.id.player_lock);
        // While the lock is on, back leaves the player on top.
        backKey(page);
        assertSame(page, host.top());
        tap(R.id.player_pause);
        assertEquals("播放", ((TextView) page.findViewById(R.id.player_pause)).getText().toString());
        tap(R.id.player_lock);
        backKey(page);
        assertTrue(page.isFinishing());
        page = play(video("101", 0));
        // This second page is a fresh launch of the same video.
        tap(R.id.player_fullscreen);
        assertTrue(page.isFinishing());
    }

    // Unknown video -> error dialog; no video -> toast.
    @Test
    public void missingVideoShowsErrorDialogAndNoExtraShowsToast() throws Exception {
        FeedVideo v = video("101", 0);
        // Gives the video an id the server does not know.
        v.setId("999999");
        play(v);
        assertTrue(host.texts().contains("无法解释，确实是我们的问题"));
        // Launches the player with no video extra at all.
        host.launch(PlayerPage.class);
        assertTrue(host.texts().contains("toast: 无法获取视频信息!"));
    }

    // Limit opens the offer; downloading the app stores id/day and the video plays.
    @Test
    public void dailyLimitOpensOfferAndDownloadingTheAppLetsVideoPlay() throws Exception {
        FeedVideo v = limitReached();
        Activity page = play(v);
        Activity offer = host.top();
        // The fifth video of the day opens the offer page over the player instead of playing.
        assertTrue(offer instanceof AlertDownloadApkPage);
        assertTrue(host.texts().contains("热门游戏"));
        assertTrue(host.texts().contains("下载次数:52000"));
        tap(R.id.alertDownloadApk);
        assertTrue(offer.isFinishing());
        assertSame(page, host.top());
        assertEquals(AppHost.server().url() + "/video/10205.mp4", uri());
        // Downloading stores the offered app id as a JSON array and today's day of year, and
        // writes an 8192-byte APK under the app's Download directory.
        assertEquals("[\"app1\"]", SettingsManager.get("setting", "DOWNLOAD_VERSION_IDS"));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), SettingsManager.getLong("setting", "DOWNLOAD_VERSION"));
        assertEquals(8192, new File(app.getExternalFilesDir("Download"), "热门游戏.apk").length());
    }

    // Cancel drops the history row and closes the player; no app info closes the offer.
    @Test
    public void cancellingOfferDropsHistoryAndClosesPlayer() throws Exception {
        FeedVideo v = limitReached();
        // Also gives the limited video itself a history row, dated two days back, which the cancel
        // must then delete.
        played(v, System.currentTimeMillis() - 2 * 86400000L);
        Activity page = play(v);
        host.back();
        assertTrue(host.top() instanceof AlertDownloadApkPage);
        tap(R.id.alertCancel);
        assertNull(history(v.getId()));
        assertTrue(page.isFinishing());
        // With app info cleared, an offer page launched directly for a video does not stay on top.
        ApplicationManager.getInstance().mApkInfo = null;
        host.launch(new Intent(app, AlertDownloadApkPage.class).putExtra("VIDEOID", "10101"));
        assertFalse(host.top() instanceof AlertDownloadApkPage);
    }

    // SystemBrowserPlayerPage loads videoUrl in its WebView.
    @Test
    public void systemBrowserPageLoadsVideoUrlAndArrowCloses() {
        String url = AppHost.server().url() + "/video/10101.mp4";
        Activity page = host.launch(new Intent(app, SystemBrowserPlayerPage.class).putExtra("videoUrl", url));
        WebView web = (WebView) page.findViewById(R.id.mPlayer_system_browser);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.right_btn).getVisibility());
        tap(R.id.left_image_btn);
        assertTrue(page.isFinishing());
    }

    // Update draws widget_feed; only the refresh event notifies.
    @Test
    public void widgetUpdateBuildsFeedLayoutAndRefreshNotifiesDataChanged() throws Exception {
        AppWidgetManager mgr = AppWidgetManager.getInstance(app);
        final List<Object[]> notified = new ArrayList<Object[]>();
        // AppWidgetManager's internal mService field is replaced with a proxy. The proxy records
        // the arguments of each notifyAppWidgetViewDataChanged call and returns null for every
        // method.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        Field f = AppWidgetManager.class.getDeclaredField("mService");
        f.setAccessible(true);
        f.set(mgr, Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (p, m, a) -> {
            if (m.getName().equals("notifyAppWidgetViewDataChanged")) {
                notified.add(a);
            }
            return null;
        }));
        // Widget id 7 is bound to FeedWidgetProvider, so the update broadcast and getViewFor(7)
        // both refer to it.
        shadowOf(mgr).bindAppWidgetId(7, new ComponentName(app, FeedWidgetProvider.class));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        host.settle();
        List<TextView> texts = new ArrayList<TextView>();
        AppHost.collect(shadowOf(mgr).getViewFor(7), TextView.class, texts);
        // The second TextView of the drawn layout carries the feed title.
        assertEquals("订阅动态", texts.get(1).getText().toString());
        app.sendBroadcast(new Intent(FeedWidgetProvider.ACTION_ON_FEEDWIDGET).setPackage(app.getPackageName())
                .putExtra(FeedWidgetProvider.ACTION_EVENT, FeedWidgetProvider.ACTION_EVENT_ONITEMCLICK));
        host.settle();
        // The item-click event must not notify a data change.
        assertTrue(notified.isEmpty());
        new FeedWidgetProvider(); // Android makes a provider for each broadcast; they share one worker thread
        new FeedWidgetProvider();
        // Counts live threads with that exact name after two more providers are made.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("FeedWidgetProvider-worker")).count());
        app.sendBroadcast(new Intent(FeedWidgetProvider.ACTION_ON_FEEDWIDGET).setPackage(app.getPackageName())
                .putExtra(FeedWidgetProvider.ACTION_EVENT, FeedWidgetProvider.ACTION_EVENT_REFRUSH));
        host.settle();
        assertEquals(1, notified.size());
        // The second argument of the recorded call is the int[] of widget ids.
        assertArrayEquals(new int[]{7}, (int[]) notified.get(0)[1]);
    }
}
