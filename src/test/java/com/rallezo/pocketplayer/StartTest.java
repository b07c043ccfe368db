/*
 * Runs the app's start path in Robolectric through AppHost: the welcome page and its cache
 * cleanup, the guide pagers, gender and tag onboarding with the minimum the server gives, the
 * splash login, and ActionController's callbacks. Pages are driven by real clicks, synthetic touch
 * events and advances of the main looper's clock, and settle lets posted work finish.
 * Subscriptions and the account are read back from AppHost's server under this install's uid.
 */
package com.rallezo.pocketplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rallezo.pocketplayer.actions.tag.GetFirstTagsAciont;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.common.manager.SettingsManager;
import com.rallezo.pocketplayer.common.manager.UserDataManager;
import com.rallezo.pocketplayer.common.widget.tags.TagListView;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.tag.FirstTagsCategoryResult;
import com.rallezo.pocketplayer.pages.user.Indicator2Page;
import com.rallezo.pocketplayer.pages.user.Indicator3Page;
import com.rallezo.pocketplayer.pages.user.IndicatorPage;
import com.rallezo.pocketplayer.pages.user.SplashLoginPage;
import com.rallezo.pocketplayer.pages.user.UserGuidePage;
import com.rallezo.pocketplayer.pages.user.UserSelectGenderPage;
import com.rallezo.pocketplayer.pages.user.UserSelectTagsPage;
import com.rallezo.pocketplayer.pages.user.WelcomePage;
import com.rallezo.upnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppHost host;
    private String uid;

    @Before
    public void setUp() {
        host = new AppHost();
        // The uid keys this install's state on AppHost's server, where subscribed channels and the
        // account are checked.
        uid = ApplicationManager.getInstance().getUid();
    }

    private void tap(int id) {
        // Fails when the view has no click listener, because performClick then returns false.
        assertTrue(host.top().findViewById(id).performClick());
        host.settle();
    }

    private void waitMs(long ms) {
        // Moves the paused main looper's clock ahead by ms, running the delayed tasks that fall
        // due, such as the 6 s subscribe sequence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        host.settle();
    }

    private void touch(View v, int action, float x) {
        // A single-pointer event at (x, 10) with a down time of 0; only the action and x change
        // between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    // A finger drag to the next page, then frames drawn as a device would (the pager scrolls in computeScroll).
    private void swipeLeft(View v) {
        float w = v.getWidth();
        // Ten moves 16 ms apart walk from 10 px inside the right edge to 10 px from the left. For
        // a 480 px view, x goes 470, 424, … 10, dragging the page left.
        touch(v, MotionEvent.ACTION_DOWN, w - 10);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            touch(v, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10);
        }
        touch(v, MotionEvent.ACTION_UP, 10);
        // After the finger lifts, the pager settles only in computeScroll, which runs on draw;
        // drawing 40 frames of 16 ms (640 ms) into a 1×1 bitmap lets it land.
        Canvas c = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            v.getRootView().draw(c);
        }
    }

    /**
     * Gathers the TextViews of every TagListView in the window, in view order; the tag tests click
     * them by index.
     */
    private List<TextView> tags(Activity a) {
        List<TagListView> lists = new ArrayList<TagListView>();
        AppHost.collect(a.getWindow().getDecorView(), TagListView.class, lists);
        List<TextView> out = new ArrayList<TextView>();
        for (TagListView l : lists) {
            AppHost.collect(l, TextView.class, out);
        }
        return out;
    }

    // Launch: first start subscribes by app name, sets the flag, clears old cache, opens the guide; later starts open Home.
    @Test
    public void launchFirstThenLater() throws Exception {
        // The image cache gets one file dated eight days back and one new file, and the video temp
        // folder gets one partial file.
        File oldImg = new File(SavePathManager.getImagePath(), "old.png");
        File newImg = new File(SavePathManager.getImagePath(), "new.png");
        File temp = new File(SavePathManager.getVideoTempPath(), "part.mp4");
        for (File f : new File[] {oldImg, newImg, temp}) {
            assertTrue(f.createNewFile());
        }
        oldImg.setLastModified(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        // On first launch the app ends at Indicator3Page, the four-page guide.
        assertTrue(host.launch(WelcomePage.class) instanceof Indicator3Page);
        assertTrue(SettingsManager.getBoolean("guide", "guide_key_first_tag_category"));
        // AppHost's server holds channels 101 and 201 as subscribed for this uid.
        assertEquals("[101, 201]", AppHost.server().state(uid).get("channels").toString());
        // The first broadcast the app sends asks the launcher to install a shortcut.
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // Cleanup removes the eight-day-old image and the temp file but keeps the new image, so
        // images are pruned by age and the temp file goes even though it is new.
        assertFalse(oldImg.exists() || temp.exists());
        assertTrue(newImg.exists());
        // The first-start flag is set now, so the same launch leads to Home.
        assertTrue(host.launch(WelcomePage.class) instanceof HomeActivity);
    }

    // Guides: dots follow pages and a touch on the last opens Home; "go on" opens Home; the circle pager's last page opens gender; the hint stores the version.
    @Test
    public void guides() {
        Activity a = host.launch(Indicator3Page.class);
        ViewPager pager = (ViewPager) a.findViewById(R.id.mGuideViewpager);
        ViewGroup dots = (ViewGroup) a.findViewById(R.id.mGuideDots);
        // Pager and dots agree: four pages, four dots, the first dot selected.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // A touch on a page other than the last does nothing.
        touch(pager, MotionEvent.ACTION_DOWN, 10);
        host.settle();
        assertSame(a, host.top());
        // A jump without animation still moves the selection from dot 0 to dot 3.
        pager.setCurrentItem(3, false);
        host.settle();
        assertTrue(dots.getChildAt(3).isSelected() && !dots.getChildAt(0).isSelected());
        touch(pager, MotionEvent.ACTION_DOWN, 10);
        host.settle();
        assertTrue(host.top() instanceof HomeActivity);

        a = host.launch(Indicator2Page.class);
        // Indicator2Page pans its background on a timer, so scrollX changes within 300 ms.
        int x = a.findViewById(R.id.start_up_bg).getScrollX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(x, a.findViewById(R.id.start_up_bg).getScrollX());
        tap(R.id.start_up_goon);
        assertTrue(host.top() instanceof HomeActivity);
        a = host.launch(Indicator2Page.class);
        host.back(); // leaving by back stops the panning too
        // After leaving, the offset stays the same through another 300 ms.
        x = a.findViewById(R.id.start_up_bg).getScrollX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(x, a.findViewById(R.id.start_up_bg).getScrollX());

        a = host.launch(IndicatorPage.class);
        pager = (ViewPager) a.findViewById(R.id.pager);
        assertTrue(host.texts().contains(a.getString(R.string.indicator_lx)));
        // Three swipes from page 0 reach the last page, index 3.
        for (int i = 0; i < 3; i++) {
            swipeLeft(pager);
        }
        assertEquals(3, pager.getCurrentItem());
        // The finger moves right from x 100 by 1.5 times the touch slop, enough to count as a
        // drag; a slop of 8 px, for example, ends it at 112.
        int drag = 100 + ViewConfiguration.get(a).getScaledTouchSlop() * 3 / 2;
        touch(pager, MotionEvent.ACTION_DOWN, 100); // a short drag back stays; a tap after it goes on
        touch(pager, MotionEvent.ACTION_MOVE, drag);
        touch(pager, MotionEvent.ACTION_UP, drag);
        host.settle();
        assertSame(a, host.top());
        touch(pager, MotionEvent.ACTION_DOWN, 100);
        touch(pager, MotionEvent.ACTION_UP, 100);
        host.settle();
        // A plain tap on the last page opens gender selection.
        assertTrue(host.top() instanceof UserSelectGenderPage);

        a = host.launch(UserGuidePage.class);
        // Touching the guide layer closes the page and stores the current version name under
        // guide_feedpage.
        tap(R.id.channels_guide_layer);
        assertTrue(a.isFinishing());
        assertEquals(ApplicationManager.getInstance().getVersionName(), SettingsManager.get("setting", "guide_feedpage"));
    }

    // Onboarding: gender -> tag categories with the server's minimum -> submit -> name sequence -> Home, tags subscribed.
    @Test
    public void onboarding() {
        host.launch(UserSelectGenderPage.class);
        // Choosing female opens the tags page loaded for that gender.
        tap(R.id.female);
        Activity a = host.top();
        assertTrue(a instanceof UserSelectTagsPage);
        assertTrue(host.texts().containsAll(Arrays.asList("浪漫", "轻松", "爱情", "搞笑")));
        // 热血 is not among the categories loaded for female.
        assertFalse(host.texts().contains("热血"));
        Button done = (Button) a.findViewById(R.id.complateBtn);
        // The button text carries the server's minimum of 3 until that many tags are picked.
        assertEquals("至少选择3个", done.getText().toString());
        List<TextView> tags = tags(a);
        for (int i = 0; i < 3; i++) {
            tags.get(i).performClick();
        }
        assertTrue(done.isEnabled());
        assertEquals("完成", done.getText().toString());
        // Submitting starts a timed sequence: within 100 ms the name line reads 正在为你订阅, and after
        // 6 s of looper time Home is on top.
        done.performClick();
        done.performClick(); // a quick second tap starts no second sequence
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(((TextView) a.findViewById(R.id.channelsName)).getText().toString().startsWith("正在为你订阅"));
        waitMs(6000);
        assertTrue(host.top() instanceof HomeActivity);
        // Exactly one HomeActivity exists, so the second tap started nothing more.
        assertEquals(1, host.activities().stream().filter(h -> h instanceof HomeActivity).count());
        assertTrue(SettingsManager.getBoolean("guide", "guide_key_first_tag_category"));
        // The picked tags became channel subscriptions on the server.
        assertFalse(AppHost.server().state(uid).getJSONArray("channels").isEmpty());
    }

    // A failed tag load still reaches Home with a toast.
    @Test
    public void onboardingLoadFailsStillHome() {
        // Port 1 on localhost refuses the connection, so the tag request fails quickly.
        ServerAddressUtil.API_DOMAIN = "http://127.0.0.1:1";
        host.launch(UserSelectTagsPage.class);
        waitMs(1000);
        assertTrue(host.top() instanceof HomeActivity);
        assertTrue(ShadowToast.showedToast("获取推荐订阅失败,下次打开时获取!"));
    }

    // The finish button needs the server minimum: deselecting drops below it again.
    @Test
    public void tagMinimum() {
        // The gender arrives as an extra here instead of coming from the gender page.
        Activity a = host.launch(new Intent(RuntimeEnvironment.getApplication(), UserSelectTagsPage.class)
                .putExtra("gender", "male"));
        Button done = (Button) a.findViewById(R.id.complateBtn);
        assertEquals(View.VISIBLE, done.getVisibility());
        List<TextView> tags = tags(a);
        tags.get(0).performClick();
        tags.get(1).performClick();
        assertFalse(done.isEnabled());
        tags.get(2).performClick();
        assertTrue(done.isEnabled());
        tags.get(2).performClick();
        assertFalse(done.isEnabled());
        assertEquals("至少选择3个", done.getText().toString());
    }

    // Splash: login layer -> Sina login -> tags page with the user stored; same version later -> Home; skip -> tags page.
    @Test
    public void splashLoginThenHome() {
        Activity a = host.launch(SplashLoginPage.class);
        assertTrue(host.texts().containsAll(Arrays.asList("新浪微博登录", "跳过")));
        // The Sina login completes at once; the splash finishes and the tags page opens.
        tap(R.id.login_btn);
        assertTrue(host.top() instanceof UserSelectTagsPage);
        assertTrue(a.isFinishing());
        assertEquals("微博用户", UserDataManager.getUser().getName());
        // The server account's uuid is "sina_" followed by the Sina uid.
        assertEquals("sina_1000000001", AppHost.server().state(uid).getJSONObject("account").getString("uuid"));
        // With the guide version stored, a new splash forwards straight to Home.
        assertTrue(host.launch(SplashLoginPage.class) instanceof HomeActivity);
        // Storing an older guide version makes the splash show its layer again, where skip also
        // leads to the tags page.
        SettingsManager.save("guide", "guide_key", "0.0");
        host.launch(SplashLoginPage.class);
        tap(R.id.skip);
        assertTrue(host.top() instanceof UserSelectTagsPage);
    }

    // ActionController: success reaches onFinish, a refused request reaches onFail as the MessageException, both off the main thread.
    @Test
    public void actionControllerDeliversSuccessAndFailure() throws Exception {
        final Map<String, Object> got = new HashMap<String, Object>();
        // Counts down once per listener call; the third post has no listener and is not counted.
        final CountDownLatch done = new CountDownLatch(2);
        // The server knows no gender "x", so that request fails with code 404.
        for (String gender : new String[] {"female", "x"}) {
            Map<String, Object> p = new HashMap<String, Object>();
            p.put(GetFirstTagsAciont.KEY_SEX, gender);
            final String g = gender;
            ActionController.post(RuntimeEnvironment.getApplication(), GetFirstTagsAciont.class, p,
                    new GetFirstTagsAciont.IGetFirstTagsAciontListener() {
                        public void onStart() {
                        }

                        public void onFinish(FirstTagsCategoryResult r) {
                            // Records min/size/on-main: female gives a minimum of 3, two
                            // categories, and false, because the callback runs off the main
                            // thread.
                            got.put(g, r.getMin() + "/" + r.getData().size() + "/" + (Looper.myLooper() == Looper.getMainLooper()));
                            done.countDown();
                        }

                        public void onFail(int id, String code, String msg, String module, String method) {
                            // Records the failure's message resource id and its code.
                            got.put(g, id + "/" + code);
                            done.countDown();
                        }
                    }, true);
        }
        // A post with empty params and a null listener is also sent; nothing waits on its result.
        ActionController.post(RuntimeEnvironment.getApplication(), GetFirstTagsAciont.class, new HashMap<String, Object>(), null, true);
        // The test thread is Robolectric's main thread, so it can block here only because both
        // callbacks arrive on other threads; callbacks posted to the main looper would stay queued
        // behind this wait.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("3/2/false", got.get("female"));
        // The failure id is the resource id of common_network_error, so the expected text is that
        // number joined to "404".
        assertEquals(R.string.common_network_error + "/404", got.get("x"));
    }
}
