/*
 * Drives the settings, sharing and personal screens through AppHost in Robolectric and checks what
 * each one stores, schedules, shows or sends. setUp makes a new host and clears the static parser
 * server list. Each test then opens a screen and steers it with tap, which clicks a view of the
 * top activity and settles before the test asserts. Alarms come from the shadow AlarmManager,
 * toasts and dialogs from Robolectric's shadows, and shares from ShareHelper's controller, counted
 * from a starting point so older posts don't matter.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.helper.ShareHelper;
import com.rallezo.pocketplayer.manages.ServerApiManager;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.history.HistoryPage;
import com.rallezo.pocketplayer.pages.interset.InterestPage;
import com.rallezo.pocketplayer.pages.setting.AboutPage;
import com.rallezo.pocketplayer.pages.setting.SettingPage;
import com.rallezo.pocketplayer.pages.share.ShareMaskPage;
import com.rallezo.upnews.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.db.OauthHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsShareTest {
    /**
     * One host per test: it launches activities, reports the top one and collects the visible
     * texts, with toasts listed under a "toast: " prefix.
     */
    private AppHost host;
    private Context app;
    /**
     * The shadow of the app's AlarmManager service, so scheduled alarms can be counted without any
     * of them firing.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        host = new AppHost();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The parser server list is static and would otherwise keep what an earlier test loaded;
        // storedSettingsReadBack needs it empty so that SettingPage hides the selector.
        VideoParserServer.setParserVideoServers(null);
    }

    /**
     * Clicks a view of the current top activity, then settles the host so that activities, dialogs
     * and toasts started by the click exist before the next assertion.
     */
    private void tap(int id) {
        host.top().findViewById(id).performClick();
        host.settle();
    }

    private CheckBox box(int id) {
        return (CheckBox) host.top().findViewById(id);
    }

    // Settings from Home's menu: stored boxes, Wi-Fi-only alarms, parser server, cache size and clear, about.
    @Test
    public void settings() throws Exception {
        // A 3 MiB (3,145,728 byte) file in the image cache makes the cache label read 3M; the
        // pattern below also accepts decimals such as 3.0M.
        FileOutputStream out = new FileOutputStream(new File(SavePathManager.getImagePath(), "a.png"));
        out.write(new byte[3 * 1024 * 1024]);
        out.close();
        host.launch(HomeActivity.class);
        tap(R.id.personal_setting);
        Activity a = host.top();
        assertTrue(a instanceof SettingPage);
        assertTrue(host.texts().contains(ApplicationManager.getInstance().getApplicationName()));
        assertTrue(host.texts().stream().anyMatch(s -> s.matches("清除缓存（3(\\.\\d+)?M）")));
        // Defaults on a new install: auto check off, Wi-Fi-only download on, offline reminder off,
        // feed auto fullscreen on.
        assertEquals(Arrays.asList(false, true, false, true), Arrays.asList(box(R.id.auto_check_update_video_checkbox).isChecked(),
                box(R.id.download_only_wifi_checkbox).isChecked(), box(R.id.offline_alarm_remind_checkbox).isChecked(),
                box(R.id.feed_auto_fullscreen_checkbox).isChecked()));
        // With Wi-Fi-only download on, Home's start leaves two alarms scheduled; unticking cancels
        // both and toasts, and re-ticking schedules two again.
        assertEquals(2, alarms.getScheduledAlarms().size());
        tap(R.id.download_only_wifi_checkbox);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(host.texts().contains("toast: 已取消自动下载"));
        tap(R.id.download_only_wifi_checkbox);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Each of the other three boxes flips from its default, so the stored values become true,
        // true and false.
        tap(R.id.auto_check_update_video_checkbox);
        tap(R.id.offline_alarm_remind_checkbox);
        tap(R.id.feed_auto_fullscreen_checkbox);
        assertTrue(SettingsManager.getBoolean("setting", "auto_check_videos") && SettingsManager.getBoolean("setting", "offline_notify"));
        assertFalse(SettingsManager.getBoolean("setting", "FEED_PLAYER_AUTOFULLSCREEN", true));

        // Two servers are listed here although setUp cleared the list, so the list was loaded on
        // the way through Home.
        Spinner servers = (Spinner) a.findViewById(R.id.server_selector);
        assertEquals(2, servers.getCount());
        // Choosing index 1 makes it the selected server, and ServerApiManager then builds video
        // URLs as that server's host followed by "/video/".
        servers.setSelection(1);
        host.settle();
        assertEquals(VideoParserServer.getParserVideoServers().get(1).getKey(), VideoParserServer.getSelectedVideoParserServer().getKey());
        assertTrue(ServerApiManager.getInstance().getVideoUrl(a, "10101").url.startsWith(VideoParserServer.getParserVideoServers().get(1).getHost() + "/video/"));

        // Clearing asks first; the positive button of the latest dialog deletes the image cache
        // files, including the 3 MiB one, resets the label to 0M and toasts.
        tap(R.id.clear_cache);
        assertTrue(host.texts().contains("确定要清除缓存吗(不会清除已下载的视频)？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        host.settle();
        assertEquals(0, new File(SavePathManager.getImagePath()).list().length);
        assertTrue(host.texts().containsAll(Arrays.asList("清除缓存（0M）", "toast: 缓存已清除")));

        tap(R.id.about);
        assertTrue(host.top() instanceof AboutPage);
        assertTrue(host.texts().contains("版本 " + ApplicationManager.getInstance().getVersionName()));
    }

    // What SettingPage stored is shown on the next opening and steers Home's start; no server list hides the selector.
    @Test
    public void storedSettingsReadBack() {
        host.launch(SettingPage.class);
        // Launched directly, SettingPage has no server list, so the whole selector layout is GONE,
        // not just the spinner.
        assertEquals(View.GONE, host.top().findViewById(R.id.select_parser_server_lay).getVisibility());
        tap(R.id.download_only_wifi_checkbox);
        tap(R.id.feed_auto_fullscreen_checkbox);
        host.back();
        // The two taps raised toasts of their own; after the reset, the null check shows that
        // opening with the stored unticked boxes raises none.
        ShadowToast.reset();
        host.launch(SettingPage.class);
        assertFalse(box(R.id.download_only_wifi_checkbox).isChecked() || box(R.id.feed_auto_fullscreen_checkbox).isChecked());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Home reads the stored Wi-Fi-only choice at start and, with it off, schedules neither of
        // the two alarms.
        host.launch(HomeActivity.class);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // Share from channel detail: four platforms through ShareHelper; Sina without login authorizes, logs in, then shares.
    @Test
    public void shareFourPlatforms() {
        // The channel is chosen by the id in the extra; its title, 办公室恶作剧, appears in the share
        // text.
        host.launch(new Intent(app, ChannelDetailsPage.class).putExtra(ChannelDetailsPage.CHANNEL_ID_KEY, "101"));
        tap(R.id.share_btn);
        assertTrue(host.top() instanceof ShareMaskPage);
        assertTrue(host.texts().containsAll(Arrays.asList(app.getString(R.string.share_to_weixin_friend),
                app.getString(R.string.share_to_weixin_circle), app.getString(R.string.share_to_sina), app.getString(R.string.share_to_renren))));
        // Posts already held by the controller are counted first, so only the four made here are
        // checked.
        int before = ShareHelper.mController.getPosts().size();
        // Buttons 0, 1, 3 and 2 share to Weixin friend, Weixin circle, Renren and Sina, as the
        // post order below shows. Sina comes last with no Sina authorization yet, so the app must
        // authorize and log in before the post is accepted, and it still ends in the success
        // toast.
        for (int id : new int[] {R.id.button0, R.id.button1, R.id.button3, R.id.button2}) {
            ShadowToast.reset();
            tap(id);
            assertTrue(ShadowToast.showedToast("分享成功"));
        }
        List<String> posts = ShareHelper.mController.getPosts().subList(before, before + 4);
        assertEquals("WEIXIN 我正在看《办公室恶作剧》，一起来看吧！", posts.get(0));
        assertTrue(posts.get(1).startsWith("WEIXIN_CIRCLE ") && posts.get(2).startsWith("RENREN ") && posts.get(3).startsWith("SINA "));
        // That Sina login stores the account name given by the social service as the app user.
        assertEquals("微博用户", UserDataManager.getUser().getName());
        // A FeedChannel with nothing set gives the share page no video, so it refuses with a
        // toast.
        ShareHelper.openSharePage(host.top(), new FeedChannel(), null);
        assertTrue(ShadowToast.showedToast("无法获取视频信息!"));
    }

    // Personal tab in Home's menu: 3 latest plays, login, logout dialog, links; a lapsed Sina authorization logs the user out.
    @Test
    public void personalTab() {
        // Four play records are written straight to the database before Home opens.
        DbHelper<PlayerHistory, String> db = new DbHelper<PlayerHistory, String>();
        // Times sit 100,000,000 ms (about 28 hours) ahead of the clock and rise with i, so pt4 is
        // the newest and pt1 the oldest.
        long now = System.currentTimeMillis() + 100000000L;
        for (int i = 1; i <= 4; i++) {
            PlayerHistory h = new PlayerHistory();
            h.setId("pt" + i);
            h.setResourceName("看过" + i);
            // Durations are in milliseconds: pt4 has 4 × 65000 = 260000 ms, which is 260 s, shown
            // as 04:20.
            h.setDuration(String.valueOf(i * 65000));
            h.setTagList(Arrays.asList("标签" + i));
            // Only pt4 is complete, so it shows 已看完 and the others show 未看完.
            h.setPlayCompleted(i == 4);
            h.set__modifyTime(now + i);
            db.createOrUpdate(h);
        }
        // A stored user with no Sina authorization behind it; Home treats it as lapsed, toasts,
        // clears the user and shows the login button.
        User stale = new User();
        stale.setUuid("sina_old");
        stale.setName("旧用户");
        UserDataManager.saveUser(stale);
        Activity home = host.launch(HomeActivity.class);
        List<String> t = host.texts();
        // Only the three newest records are listed, so pt1 is missing.
        assertTrue(t.containsAll(Arrays.asList("看过4", "看过3", "看过2", "已看完", "未看完", "时长 : 04:20", "标签4")));
        assertFalse(t.contains("看过1") || t.contains("旧用户"));
        assertTrue(ShadowToast.showedToast("微博授权已过期,请重新授权!"));
        assertNull(UserDataManager.getUser());
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_login).getVisibility());

        // Logging in swaps the login button for the logged-in layout, which holds the account
        // name.
        tap(R.id.user_login);
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_logined).getVisibility());
        assertEquals("微博用户", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        // Logout asks in a dialog; accepting deletes the Sina authorization and the stored user.
        tap(R.id.user_logout);
        assertTrue(host.texts().contains("确定要退出登陆吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();
        host.settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.user_login).getVisibility());
        assertFalse(OauthHelper.isAuthenticated(app, SHARE_MEDIA.SINA));
        assertNull(UserDataManager.getUser());

        tap(R.id.personal_history);
        assertTrue(host.top() instanceof HistoryPage);
        // Going back returns to Home, so the next link is tapped there.
        host.back();
        tap(R.id.personal_interesting);
        assertTrue(host.top() instanceof InterestPage);
    }
}
