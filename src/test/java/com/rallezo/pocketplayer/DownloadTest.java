/*
 * Exercises the download feature end to end under Robolectric. Each test seeds the FeedVideo
 * table, drives pages or DownloadUtil, and calls AppHost's settle() repeatedly until the service,
 * the database and the views reach the expected state. setUp binds the download service and
 * registers a receiver for DownloadService.ACTION. That receiver records every broadcast as
 * "resourceId:event" in a shared list, so tests can assert which events arrived and in what order.
 * Helpers poll with a bounded loop, seed rows with optional empty video files, click and settle,
 * and replay service starts captured by the shadow application.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.video.DownloadHistory;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.FeedVideo.DownloadStatus;
import com.rallezo.pocketplayer.entitys.video.VideoResource;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.home.HomeLocalOffline;
import com.rallezo.pocketplayer.pages.local.DownloadedChannelVideoPage;
import com.rallezo.pocketplayer.pages.payment.AlertDownloadApkPage;
import com.rallezo.pocketplayer.pages.player.PlayerPage;
import com.rallezo.pocketplayer.services.download.DownloadService;
import com.rallezo.pocketplayer.utils.AutoActionAlarm;
import com.rallezo.pocketplayer.utils.DownloadUtil;
import com.rallezo.upnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Host that launches activities and reports the top activity and visible texts; every helper
     * calls its settle() after an action and before checking state.
     */
    private AppHost host;
    private HHApplication app;
    /**
     * Keyed by the video id string; row(), status() and the assertions all read and write
     * FeedVideo rows through this one helper.
     */
    private final DbHelper<FeedVideo, String> db = new DbHelper<FeedVideo, String>();
    /**
     * Synchronized list, so appends from the receiver and reads in until() share one lock; entries
     * look like "10101:3".
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        app = (HHApplication) RuntimeEnvironment.getApplication();
        // Cleared so a value left by an earlier test does not leak in; the daily-limit test waits
        // for it to become non-null again after getApkInfo.
        ApplicationManager.getInstance().mApkInfo = null;
        app.bindDownloadService();
        // Settles after binding, so that work runs before the receiver is registered and before
        // any test body starts.
        host.settle();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without a resource id is recorded as "null:<event>", and one without
                // an event as "<id>:-1".
                events.add(intent.getStringExtra("downloadresourceid") + ":" + intent.getIntExtra("downloadevent", -1));
            }
        }, new IntentFilter(DownloadService.ACTION));
    }

    /**
     * Settles at most 40 times, stopping early once the condition holds, then asserts it once
     * more, so a condition never met fails the test instead of looping forever.
     */
    private void until(BooleanSupplier c) {
        for (int i = 0; i < 40 && !c.getAsBoolean(); i++) {
            host.settle();
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * Stores a PlaybackTest video with the given status; ids are built from channel and index,
     * e.g. row("103", 1) gives "10302". Subtracting i from the current time gives rows created in
     * one loop distinct modify times, with index 0 the latest.
     */
    private FeedVideo row(String channel, int i, DownloadStatus s) throws Exception {
        FeedVideo v = PlaybackTest.video(channel, i);
        v.setDownloadStatus(s);
        v.set__modifyTime(System.currentTimeMillis() - i);
        db.create(v);
        // Completed rows get an empty file at the service's video path, creating parent
        // directories first, so code that checks for the file finds it.
        if (s == DownloadStatus.DOWNLOAD_COMPLATE) {
            File file = DownloadService.getVideoFile(v.getId());
            file.getParentFile().mkdirs();
            new FileOutputStream(file).close();
        }
        return v;
    }

    /**
     * Returns null once the row is deleted, which the delete tests check with assertNull.
     */
    private DownloadStatus status(String id) {
        FeedVideo v = db.query(FeedVideo.class, id);
        return v == null ? null : v.getDownloadStatus();
    }

    private void tap(int id) {
        // performClick returns false when the view has no click listener, so a button that is not
        // wired fails here.
        assertTrue(host.top().findViewById(id).performClick());
        host.settle();
    }

    /** 编辑 shows 完成 with the delete footer; 完成 brings back 编辑. */
    private void leaveEditMode() {
        tap(R.id.edit_btn);
        assertTrue(host.top().findViewById(R.id.cancel_btn).isShown());
        tap(R.id.cancel_btn);
        assertTrue(host.top().findViewById(R.id.edit_btn).isShown());
        assertFalse(host.top().findViewById(R.id.delete_btn).isShown());
    }

    private ListView list() {
        return (ListView) host.top().findViewById(R.id.listView);
    }

    /**
     * Drains the shadow's started-service queue, skipping intents without an action, and returns
     * the first one with an action, or null when the queue runs out.
     */
    private Intent startedService() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null && i.getAction() == null) {
        }
        return i;
    }

    private void startService(Intent intent) {
        // Checks that the intent resolves to DownloadService through the package manager, then
        // builds the service with a copy of the intent and delivers it with flags 0 and start id
        // 1.
        assertEquals(DownloadService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildService(DownloadService.class, new Intent(intent)).create().startCommand(0, 1);
    }

    private void wifi() {
        // Installs a connected Wi-Fi network as the active one; the downloading-tab test calls
        // this between two restart taps to change the outcome.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    // Player download -> row, file, status/percent/size, events; repeat, missing and null video.
    @Test
    public void playerDownloadButtonStoresRowAndServiceDownloadsWithEvents() throws Exception {
        // The video for channel 101, index 0 has id 10101 and is not stored yet; the download
        // button must create its row.
        host.launch(new Intent(app, PlayerPage.class).putExtra(PlayerPage.VIDEO_KEY, PlaybackTest.video("101", 0)));
        tap(R.id.player_download);
        // Waits for event 4 from a broadcast that carried no resource id.
        until(() -> events.contains("null:4"));
        FeedVideo v = db.query(FeedVideo.class, "10101");
        assertEquals(DownloadStatus.DOWNLOAD_COMPLATE, v.getDownloadStatus());
        assertEquals(100f, v.getDownloadPercent(), 0f);
        // Expected size is 16384 + 95 * 16 = 17904 bytes, and the file on disk must be exactly
        // that long.
        assertEquals(16384 + 95 * 16, v.getResourceSize());
        assertEquals(v.getResourceSize(), DownloadService.getVideoFile("10101").length());
        assertNotNull(new DbHelper<DownloadHistory, String>().query(DownloadHistory.class, "10101"));
        int waiting = events.indexOf("10101:8"), ready = events.indexOf("10101:5"), progress = events.indexOf("10101:3");
        // indexOf gives -1 for a missing entry, so this chain also requires events 8 and 1 to
        // exist, with 8, 5, 3 and 1 for 10101 arriving in that order.
        assertTrue(waiting >= 0 && waiting < ready && ready < progress && progress < events.indexOf("10101:1"));
        // A second tap on a completed video only shows a toast.
        tap(R.id.player_download);
        assertEquals("该视频已被下载完成,请在已下载列表中查看", ShadowToast.getTextOfLatestToast());
        FeedVideo missing = PlaybackTest.video("101", 1);
        // An id no other video uses; download() still accepts it (returns true), but the service
        // ends with event 6 and an error status.
        missing.setId("999999");
        assertTrue(DownloadUtil.download(app, missing));
        until(() -> events.contains("999999:6"));
        assertEquals(DownloadStatus.DOWNLOAD_ERROR, status("999999"));
        // A null video is refused with a toast and false, before any row is written.
        assertFalse(DownloadUtil.download(app, (FeedVideo) null));
        assertEquals("无法获取视频信息!", ShadowToast.getTextOfLatestToast());
    }

    // Wi-Fi start and the server-timed daily alarm resume unfinished items; cancelAll.
    @Test
    public void wifiStartAndDailyAlarmResumeUnfinishedDownloads() throws Exception {
        row("103", 0, DownloadStatus.DOWNLOAD_STOP);
        // Only queues a service start; the test fetches that intent, checks its wifi_Connection
        // flag and runs it by hand.
        DownloadUtil.startServiceWhileWifiContected(app);
        Intent wifiStart = startedService();
        assertTrue(wifiStart.getBooleanExtra("wifi_Connection", false));
        startService(wifiStart);
        until(() -> status("10301") == DownloadStatus.DOWNLOAD_COMPLATE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The time config answer must schedule two alarms, the first repeating daily, and store
        // notify_time as 13 h = 46,800,000 ms.
        app.getTimeConfig(false);
        until(() -> alarms.getScheduledAlarms().size() == 2);
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());
        assertEquals(13 * 3600000L, SettingsManager.getLong("setting", "notify_time"));
        Calendar now = Calendar.getInstance(); // a time already reached this hour first runs tomorrow
        // E.g. at 14:30 the alarm is set for 14:29, already passed, so its trigger time must lie
        // after now; at minute 0 the max keeps the minute at 0.
        AutoActionAlarm.setAutoStartTime(app, Math.max(now.get(Calendar.MINUTE) - 1, 0), now.get(Calendar.HOUR_OF_DAY), 0);
        assertTrue(alarms.getScheduledAlarms().get(0).getTriggerAtMs() > System.currentTimeMillis());
        // This error row is added after the alarm is set, so the alarm's start must also pick up
        // items in the error state.
        row("103", 1, DownloadStatus.DOWNLOAD_ERROR);
        // Takes the intent saved inside the alarm's PendingIntent and runs it, standing in for the
        // alarm firing.
        Intent auto = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertTrue(auto.getBooleanExtra("auto", false));
        startService(auto);
        until(() -> status("10302") == DownloadStatus.DOWNLOAD_COMPLATE);
        AutoActionAlarm.cancelAll(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // Downloaded list grouped by channel with the old-version group, disk bar, edit/delete.
    @Test
    public void localTabGroupsDownloadsByChannelAndDeletesSelectedGroups() throws Exception {
        // Three completed videos in two channels plus one stopped video; the stopped one is never
        // listed here and must survive both deletes.
        row("101", 0, DownloadStatus.DOWNLOAD_COMPLATE);
        row("101", 1, DownloadStatus.DOWNLOAD_COMPLATE);
        row("201", 0, DownloadStatus.DOWNLOAD_COMPLATE);
        row("103", 0, DownloadStatus.DOWNLOAD_STOP);
        // A legacy VideoResource row with private fields set by reflection; it forms the extra
        // group, so the list expects three groups with that one at position 0.
        VideoResource old = new VideoResource();
        for (String[] kv : new String[][]{{"id", "old1"}, {"resourceName", "旧视频"}}) {
            Field f = VideoResource.class.getDeclaredField(kv[0]);
            f.setAccessible(true);
            f.set(old, kv[1]);
        }
        Field st = VideoResource.class.getDeclaredField("downloadStatus");
        st.setAccessible(true);
        st.set(old, VideoResource.DownloadStatus.DOWNLOAD_COMPLATE);
        new DbHelper<VideoResource, String>().create(old);
        host.launch(HomeLocalOffline.class);
        until(() -> list().getAdapter().getCount() == 3);
        assertEquals("老版本下载的视频", ((FeedChannel) list().getAdapter().getItem(0)).getChannelName());
        assertTrue(host.texts().containsAll(Arrays.asList("每日一笑", "都市情缘")));
        assertFalse(((TextView) host.top().findViewById(R.id.disk_capacity_text)).getText().toString().isEmpty());
        leaveEditMode();
        tap(R.id.edit_btn);
        // Delete with nothing selected only toasts.
        tap(R.id.delete_btn);
        assertEquals("您未选择任何内容!", ShadowToast.getTextOfLatestToast());
        // The 都市情缘 group's position is not fixed, so all three items are scanned; clicking it in
        // edit mode selects it.
        for (int i = 0; i < 3; i++) {
            if ("都市情缘".equals(((FeedChannel) list().getAdapter().getItem(i)).getChannelName())) {
                list().performItemClick(null, i, 0);
            }
        }
        tap(R.id.delete_btn);
        until(() -> list().getAdapter().getCount() == 2);
        // Deleting the group removes both the row and its video file.
        assertNull(status("20101"));
        assertFalse(DownloadService.getVideoFile("20101").exists());
        tap(R.id.edit_btn);
        // Select-all then delete empties the list and removes the legacy row too, but the stopped
        // row keeps its status.
        tap(R.id.seleted_all_btn);
        tap(R.id.delete_btn);
        until(() -> list().getAdapter().getCount() == 0);
        assertNull(status("10102"));
        assertNull(new DbHelper<VideoResource, String>().query(VideoResource.class, "old1"));
        assertEquals(DownloadStatus.DOWNLOAD_STOP, status("10301"));
        assertTrue(host.texts().contains("暂无视频"));
    }

    // Stop and restart (Wi-Fi only) from the downloading list; finished moves over.
    @Test
    public void downloadingTabStopsRestartsAndMovesFinishedVideo() throws Exception {
        row("103", 0, DownloadStatus.DOWNLOAD_WAITING);
        host.launch(HomeLocalOffline.class);
        // The right tab shows unfinished downloads, so the waiting row is its only item.
        tap(R.id.right_tab_layout);
        until(() -> list().getAdapter().getCount() == 1);
        // The item view is built from the adapter and rebuilt after each change, because the first
        // view still shows the old button.
        View item = list().getAdapter().getView(0, null, list());
        assertEquals(View.VISIBLE, item.findViewById(R.id.download_wating).getVisibility());
        item.findViewById(R.id.download_wating).performClick();
        // Tapping the waiting button stops the download: event 2 and status DOWNLOAD_STOP.
        until(() -> events.contains("10301:2"));
        assertEquals(DownloadStatus.DOWNLOAD_STOP, status("10301"));
        item = list().getAdapter().getView(0, null, list());
        assertEquals(View.VISIBLE, item.findViewById(R.id.download_stop).getVisibility());
        item.findViewById(R.id.download_stop).performClick();
        // Without Wi-Fi the restart is refused with a toast; after wifi() the same tap runs the
        // download to completion and the item leaves this tab.
        assertEquals("当前为非WIFI状体，不能开启下载!", ShadowToast.getTextOfLatestToast());
        wifi();
        item.findViewById(R.id.download_stop).performClick();
        until(() -> list().getAdapter().getCount() == 0);
        assertEquals(DownloadStatus.DOWNLOAD_COMPLATE, status("10301"));
        // The finished video now appears on the left tab under its channel group.
        tap(R.id.left_tab_layout);
        until(() -> list().getAdapter().getCount() == 1);
        assertTrue(host.texts().contains("美食日记"));
    }

    // Channel page plays the local file; select-all after a pick then unpick deletes the rest.
    @Test
    public void downloadedChannelPagePlaysLocalFileAndDeletesOnlySelected() throws Exception {
        for (int i = 0; i < 3; i++) {
            row("101", i, DownloadStatus.DOWNLOAD_COMPLATE);
        }
        host.launch(HomeLocalOffline.class);
        // Three videos of one channel form a single group; tapping it opens the channel page.
        until(() -> list().getAdapter().getCount() == 1);
        list().performItemClick(null, 0, 0);
        host.settle();
        assertTrue(host.top() instanceof DownloadedChannelVideoPage);
        assertEquals("每日一笑", ((TextView) host.top().findViewById(R.id.title)).getText().toString());
        // Four items are the three videos plus an entry at position 0; position 1 is the first
        // video, and the child at position 0 opens ChannelDetailsPage at the end.
        until(() -> list().getAdapter().getCount() == 4);
        FeedVideo first = (FeedVideo) list().getAdapter().getItem(1);
        list().performItemClick(null, 1, 0);
        host.settle();
        List<VideoView> views = new ArrayList<VideoView>();
        AppHost.collect(host.top().getWindow().getDecorView(), VideoView.class, views);
        String file = Uri.fromFile(DownloadService.getVideoFile(first.getId())).toString();
        // Waits until the player's VideoView points at the local file URI rather than a remote
        // one, and the row is marked as played.
        until(() -> file.equals(shadowOf(views.get(0)).getVideoURIString()));
        assertTrue(db.query(FeedVideo.class, first.getId()).isPalyed());
        host.back();
        assertTrue(host.top() instanceof DownloadedChannelVideoPage);
        leaveEditMode();
        tap(R.id.edit_btn);
        // Pick item 1, select all, then unpick item 1: the other two videos are deleted, leaving
        // the entry plus the first video and one database row.
        list().performItemClick(null, 1, 0);
        tap(R.id.seleted_all_btn);
        list().performItemClick(null, 1, 0);
        tap(R.id.delete_btn);
        until(() -> list().getAdapter().getCount() == 2);
        assertEquals(1, db.queryForAll(FeedVideo.class).size());
        assertNotNull(db.query(FeedVideo.class, first.getId()));
        // Select-all twice clears the selection again, so delete only toasts.
        tap(R.id.seleted_all_btn);
        tap(R.id.seleted_all_btn);
        tap(R.id.delete_btn);
        assertEquals("您未选择任何内容!", ShadowToast.getTextOfLatestToast());
        list().getChildAt(0).performClick();
        host.settle();
        assertTrue(host.top() instanceof ChannelDetailsPage);
    }

    // DownloadUtil.canContinuePlayOrDownload counts today's plays and downloads per channel.
    @Test
    public void dailyLimitCountsTodaysPlaysAndDownloadsPerChannel() throws Exception {
        FeedVideo[] v = new FeedVideo[5];
        for (int i = 0; i < 5; i++) {
            // Five videos of channel 102: three played now, and v[3] played 2 * 86,400,000 ms ago,
            // outside today.
            v[i] = PlaybackTest.video("102", i);
        }
        for (int i = 0; i < 3; i++) {
            PlaybackTest.played(v[i], System.currentTimeMillis());
        }
        PlaybackTest.played(v[3], System.currentTimeMillis() - 2 * 86400000L);
        assertTrue(DownloadUtil.canContinuePlayOrDownload(v[4]));
        HHApplication.getApkInfo(app);
        until(() -> ApplicationManager.getInstance().mApkInfo != null);
        // With the apk info loaded, three plays today still allow v[4].
        assertTrue(DownloadUtil.canContinuePlayOrDownload(v[4]));
        DownloadHistory d = DownloadHistory.newInstance(v[3]);
        d.set__modifyTime(System.currentTimeMillis());
        new DbHelper<DownloadHistory, String>().create(d);
        d = DownloadHistory.newInstance(v[0]);
        d.set__modifyTime(System.currentTimeMillis());
        new DbHelper<DownloadHistory, String>().create(d);
        // After today's downloads of v[3] and v[0], the asserts show that v[4] is blocked. Videos
        // already counted (v[0], v[3]) and a video of channel 101 stay allowed.
        assertFalse(DownloadUtil.canContinuePlayOrDownload(v[4]));
        assertTrue(DownloadUtil.canContinuePlayOrDownload(v[0]));
        assertTrue(DownloadUtil.canContinuePlayOrDownload(v[3]));
        assertTrue(DownloadUtil.canContinuePlayOrDownload(PlaybackTest.video("101", 0)));
        Activity page = host.launch(PlayerPage.class);
        // A refused download returns false, writes no row, and starts AlertDownloadApkPage with
        // the video id in VIDEOID.
        assertFalse(DownloadUtil.download(page, v[4]));
        assertNull(status(v[4].getId()));
        Intent offer = shadowOf(page).getNextStartedActivity();
        assertEquals(AlertDownloadApkPage.class.getName(), offer.getComponent().getClassName());
        assertEquals(v[4].getId(), offer.getStringExtra("VIDEOID"));
        // Saving today's day of year under DOWNLOAD_VERSION lifts the block for v[4].
        SettingsManager.save("setting", "DOWNLOAD_VERSION", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        assertTrue(DownloadUtil.canContinuePlayOrDownload(v[4]));
    }
}
