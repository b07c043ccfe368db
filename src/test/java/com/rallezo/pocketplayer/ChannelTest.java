package com.rallezo.pocketplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.PlayerHistory;
import com.rallezo.pocketplayer.pages.channel.ChannelDetailsPage;
import com.rallezo.pocketplayer.pages.share.ShareMaskPage;
import com.rallezo.upnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private AppHost host;
    private Context ctx;
    private Activity page;

    @Before
    public void setUp() {
        host = new AppHost();
        ctx = RuntimeEnvironment.getApplication();
        // HomeTest's helper is applied to both tables that the download and play assertions query.
        HomeTest.clear(PlayerHistory.class);
        HomeTest.clear(FeedVideo.class);
        ApplicationManager.getInstance().mPlayerPlayingVideosIds.clear();
        ((HHApplication) ctx).bindDownloadService(); // as Home does on resume
    }

    private Activity open(String id) {
        // page is reassigned, so later view and click calls target the newest launch. launch
        // returns the top activity, which may differ if the page started another one.
        return page = host.launch(new Intent(ctx, ChannelDetailsPage.class).putExtra(ChannelDetailsPage.CHANNEL_ID_KEY, id));
    }

    private <V extends View> V view(int id) {
        // The cast is unchecked, so a wrong view type fails with ClassCastException at the
        // caller's assignment.
        return (V) page.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        host.settle();
    }

    /** The list of the pager's page at index i. */
    private AbsListView list(int i) {
        // Selecting tab i first makes the pager build that page before its list is searched.
        ViewPager pager = view(R.id.pager);
        pager.setCurrentItem(i);
        host.settle();
        List<AbsListView> out = new ArrayList<AbsListView>();
        // Child i is searched first, then every child, and the first list found is returned. A
        // null child adds nothing because collect neither matches it nor descends into it. If no
        // list is found at all, get(0) throws.
        AppHost.collect(pager.getChildAt(i), AbsListView.class, out);
        for (int c = 0; c < pager.getChildCount(); c++) {
            AppHost.collect(pager.getChildAt(c), AbsListView.class, out);
        }
        return out.get(0);
    }

    private void tap(AbsListView l, int pos) {
        // The row view, position and id are all pos. This assumes the first adapter row is child
        // 0, which holds while the list is not scrolled.
        l.performItemClick(l.getChildAt(pos), pos, pos);
        host.settle();
    }

    private boolean downloaded(String id) {
        // A FeedVideo row with the id exists once the page has queued that video for download.
        return new DbHelper<FeedVideo, String>().query(FeedVideo.class, id) != null;
    }

    @Test // A TV channel: title, episode grid, description, related; subscribe toggle; share; play
    public void tvChannelDetail() {
        open("201");
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("都市情缘", "剧集", "简介", "精彩推荐", "1", "4", "都市里的爱情故事。")));
        // Channel 201 hides the right button; the limited channel 102 uses it for a popup.
        assertEquals(View.GONE, view(R.id.right_image_btn).getVisibility());
        CheckBox sub = view(R.id.subscrib_btn);
        assertFalse(sub.isChecked());
        click(R.id.subscrib_btn);
        assertTrue(sub.isChecked());
        assertEquals(ctx.getString(R.string.sub_tip_sub), HomeTest.toast());
        // The toggle is checked against the server's subscription list as well as against the
        // checkbox.
        assertTrue(AppHost.server().state(ApplicationManager.getInstance().getUid()).getJSONArray("channels").contains(201L));
        click(R.id.subscrib_btn);
        assertFalse(sub.isChecked());
        assertFalse(AppHost.server().state(ApplicationManager.getInstance().getUid()).getJSONArray("channels").contains(201L));
        click(R.id.share_btn);
        assertEquals(ShareMaskPage.class, host.top().getClass());
        host.back();
        // Back from the share page must resume the same page instance, not a new one.
        assertEquals(page, host.top());
        // Tab 2 is the related tab, whose channel names then show among the texts.
        list(2);
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("古城往事", "小城故事")));
        click(R.id.channel_top_play_btn);
        // Playing from the top button records episode 20101 both as playing and in play history.
        assertTrue(ApplicationManager.getInstance().mPlayerPlayingVideosIds.containsValue("20101"));
        assertNotNull(new DbHelper<PlayerHistory, String>().query(PlayerHistory.class, "20101"));
        host.back();
        assertEquals(page, host.top());
        assertEquals(View.VISIBLE, view(R.id.channel_cover_play_btn_layer).getVisibility());
    }

    @Test // Selection mode, a tap toggles, select all and cancel, start downloads the selection
    public void selectionModeDownload() {
        open("101");
        AbsListView l = list(0);
        assertEquals(4, l.getCount());
        click(R.id.download_btn);
        assertEquals(View.VISIBLE, view(R.id.download_opration_layer).getVisibility());
        assertEquals(View.GONE, view(R.id.page_footer_layer).getVisibility());
        assertEquals(View.VISIBLE, l.getChildAt(0).findViewById(R.id.selected).getVisibility());
        assertFalse(view(R.id.start_download_btn).isEnabled());
        // Tapping a row in selection mode selects it and enables start. A second tap deselects it
        // and disables start again.
        tap(l, 1);
        assertTrue(view(R.id.start_download_btn).isEnabled());
        assertTrue(((CheckBox) l.getChildAt(1).findViewById(R.id.selected)).isChecked());
        tap(l, 1);
        assertFalse(view(R.id.start_download_btn).isEnabled());
        click(R.id.select_all_btn);
        assertEquals(ctx.getString(R.string.common_cancel_select_all), ((TextView) view(R.id.select_all_btn)).getText().toString());
        assertTrue(view(R.id.start_download_btn).isEnabled());
        // A second select-all click cancels the selection, so nothing stays checked.
        click(R.id.select_all_btn);
        assertFalse(view(R.id.start_download_btn).isEnabled());
        assertFalse(((CheckBox) l.getChildAt(0).findViewById(R.id.selected)).isChecked());
        tap(l, 0);
        tap(l, 2);
        click(R.id.start_download_btn);
        // Rows 0 and 2 were tapped, so 10101 and 10103 are queued and 10102 is not.
        assertTrue(downloaded("10101") && downloaded("10103"));
        assertFalse(downloaded("10102"));
        assertEquals(View.VISIBLE, view(R.id.page_footer_layer).getVisibility());
        assertEquals(View.GONE, l.getChildAt(0).findViewById(R.id.selected).getVisibility());
        click(R.id.download_btn);
        click(R.id.select_all_btn);
        click(R.id.start_download_btn);
        // Selecting all now queues the remaining two videos. Starting the download also resets the
        // button label to select all.
        assertTrue(downloaded("10102") && downloaded("10104"));
        assertEquals(ctx.getString(R.string.common_select_all), ((TextView) view(R.id.select_all_btn)).getText().toString());
        l.getChildAt(1).findViewById(R.id.opration_layout).performClick(); // a row's play area plays it
        host.settle();
        assertTrue(ApplicationManager.getInstance().mPlayerPlayingVideosIds.containsValue("10102"));
    }

    @Test // A movie has description and related tabs only; download takes its one video at once
    public void movieDownloadsFirstVideo() {
        open("301");
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("星际远航", "简介", "精彩推荐")));
        // A movie page has no "视频" tab text.
        assertFalse(host.texts().contains("视频"));
        click(R.id.download_btn);
        assertTrue(downloaded("30101"));
        assertEquals("已添加到下载列表,并开始下载", HomeTest.toast());
        assertEquals(View.GONE, view(R.id.download_opration_layer).getVisibility());
        Activity before = page; // download mode has no list tab for a movie: cancel only resets the footer
        // The download-model flag opens channel 302 straight in selection mode. Cancel must then
        // keep the page open and only restore the footer.
        page = host.launch(new Intent(ctx, ChannelDetailsPage.class).putExtra(ChannelDetailsPage.CHANNEL_ID_KEY, "302")
                .putExtra(ChannelDetailsPage.IS_DOWNLOAD_MODEL_KEY, true));
        click(R.id.download_cancel_btn);
        assertTrue(host.top() == page && page != before);
        assertEquals(View.VISIBLE, view(R.id.page_footer_layer).getVisibility());
        assertEquals(View.GONE, view(R.id.download_opration_layer).getVisibility());
    }

    @Test // The limited channel's popup; an invalid id closes the page, an unknown one only warns
    public void limitPopupAndBadIds() {
        open("102");
        click(R.id.right_image_btn);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.getContentView().findViewById(R.id.desText)).getText().toString().contains("每日有三个视频"));
        String error = ctx.getString(R.string.channeldetail_get_detail_error);
        // An invalid id "0" makes the new page finish itself, so only the 102 page remains on the
        // stack.
        host.launch(new Intent(ctx, ChannelDetailsPage.class).putExtra(ChannelDetailsPage.CHANNEL_ID_KEY, "0"));
        assertEquals(error, HomeTest.toast());
        assertEquals(1, host.activities().size());
        // Unknown id 999 shows the same error but leaves the page open, with no detail content
        // shown.
        open("999");
        assertEquals(error, HomeTest.toast());
        assertFalse(host.texts().contains("简介"));
    }
}
