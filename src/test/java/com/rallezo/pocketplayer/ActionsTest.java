package com.rallezo.pocketplayer;

import static org.junit.Assert.*;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallezo.pocketplayer.actions.chanage.CategoryChannelAction;
import com.rallezo.pocketplayer.actions.chanage.ChannelDetailAction;
import com.rallezo.pocketplayer.actions.chanage.SubChannelActionAction;
import com.rallezo.pocketplayer.actions.download.GetDanmaInfoAction;
import com.rallezo.pocketplayer.actions.me.FeedAction;
import com.rallezo.pocketplayer.actions.search.GetHotSearchTextAction;
import com.rallezo.pocketplayer.actions.search.SearchAction;
import com.rallezo.pocketplayer.actions.setting.GetParserVideoServersAction;
import com.rallezo.pocketplayer.actions.tag.GetFirstTagsAciont;
import com.rallezo.pocketplayer.actions.tag.GetInterestAction;
import com.rallezo.pocketplayer.actions.tag.SubChannelByAppNameAction;
import com.rallezo.pocketplayer.actions.tag.SubChannelByTagsAciont;
import com.rallezo.pocketplayer.actions.tag.SubTagsAction;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.base.BaseAction;
import com.rallezo.pocketplayer.common.base.IAction;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel.SubChannelStatus;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.entitys.tag.FirstTagsCategoryResult;
import com.rallezo.pocketplayer.entitys.tag.TagCategory;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.upnews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    private Context app;
    private String uid;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        new AppHost();
        app = RuntimeEnvironment.getApplication();
        // The uid keys the server-side state that state() reads back.
        uid = ApplicationManager.getInstance().getUid();
    }

    /** Posts the action through ActionController; returns the arguments of its last callback (its name in calls). */
    @SuppressWarnings("rawtypes")
    private Object[] post(Class<? extends BaseAction> action, Class<?> listener, Object... kv) {
        // A one-element array lets the lambda store the arguments while the variable itself stays
        // effectively final.
        final Object[][] last = {null};
        // calls is cleared on each post, so calls and last() only reflect the most recent action.
        calls.clear();
        Map<String, Object> params = new HashMap<String, Object>();
        // kv alternates key and value; for example ("appName", n) gives {appName=n}. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            params.put((String) kv[i], kv[i + 1]);
        }
        // With no listener type, null is passed and calls stays empty. Otherwise every interface
        // method records its name, keeps its argument array and returns null.
        Object l = listener == null ? null : Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, (p, m, a) -> {
            calls.add(m.getName());
            last[0] = a;
            return null;
        });
        ActionController.post(app, action, params, (IAction.IResultListener) l, false);
        // The read happens right after post returns, so callbacks must already have run by then.
        // The result is null when no callback fired, and only the last call's arguments survive
        // when several fire.
        return last[0];
    }

    private String last() {
        // Returns null when the action made no callback.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    private List<String> names(Object list) {
        List<String> out = new ArrayList<String>();
        for (Object o : (List<?>) list) {
            // Each element is mapped to its display name by type. Anything that is not a Tag,
            // FeedChannel or TagCategory is cast to FeedVideo and throws ClassCastException if it
            // is some other type.
            out.add(o instanceof Tag ? ((Tag) o).getName() : o instanceof FeedChannel ? ((FeedChannel) o).getChannelName()
                    : o instanceof TagCategory ? ((TagCategory) o).getName() : ((FeedVideo) o).getResourceName());
        }
        return out;
    }

    private JSONObject state() {
        // The server's recorded subscriptions for this user, which lets assertions check what an
        // action actually changed.
        return AppHost.server().state(uid);
    }

    // Each public action reaches its listener with what the server computed from its data.
    @Test
    public void actionsReachListenersWithServerData() throws Exception {
        assertEquals("[搞笑, 电影, LOL, 美食, 综艺]", names(post(GetHotSearchTextAction.class, GetHotSearchTextAction.IGetHotSearchTextListener.class)[0]).toString());
        List<?> servers = (List<?>) post(GetParserVideoServersAction.class, GetParserVideoServersAction.IGetParserVideoServersListener.class)[0];
        VideoParserServer first = (VideoParserServer) servers.get(0);
        assertEquals(2, servers.size());
        // The default parser's host is built from the server's own address plus "/parse".
        assertTrue(first.isDefault() && "默认解析".equals(first.getName()) && first.getHost().equals(AppHost.server().url() + "/parse"));
        FeedVideo v = new FeedVideo();
        v.setId("10101");
        // The action returns a file path. The file it names is read as UTF-8 JSON and must hold
        // five entries.
        String path = (String) post(GetDanmaInfoAction.class, GetDanmaInfoAction.GetDanmaInfoListener.class,
                GetDanmaInfoAction.VIDEO, v, GetDanmaInfoAction.FROM_KEY, GetDanmaInfoAction.FROM_ONLINE)[0];
        assertEquals(5, JSON.parseArray(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8")).size());

        // With no listener this post only changes server state. The interest and feed results
        // expected below come after this subscription.
        post(SubChannelByAppNameAction.class, null, "appName", ApplicationManager.getInstance().getApplicationName());
        assertEquals("[每日一笑, 都市情缘]", names(post(GetInterestAction.class, GetInterestAction.IRespones.class)[0]).toString());
        // START 0 and LIMIT 3 ask for the first three feed videos, so three names are expected.
        Object[] feed = post(FeedAction.class, FeedAction.IFeedRequsetListener.class, FeedAction.START, 0, FeedAction.LIMIT, 3);
        assertEquals("[办公室恶作剧, 第1集, 猫咪的日常]", names(feed[0]).toString());
        // Posting status NOSUB for channel 301 is expected to return SUBED.
        assertEquals(SubChannelStatus.SUBED, post(SubChannelActionAction.class, SubChannelActionAction.ISubChannelListener.class,
                SubChannelActionAction.CHANNEL_ID_KEY, "301", SubChannelActionAction.CHANNEL_STATUS_KEY, SubChannelStatus.NOSUB)[0]);
        Object[] detail = post(ChannelDetailAction.class, ChannelDetailAction.IChannelDetailListener.class,
                ChannelDetailAction.CHANNEL_ID_KEY, "201", ChannelDetailAction.RESOURCE_ID, "20102");
        assertEquals("都市情缘", ((FeedChannel) detail[0]).getChannelName());
        assertEquals("第2集", ((FeedVideo) detail[1]).getResourceName());
        post(CategoryChannelAction.class, CategoryChannelAction.ICategoryChannelReusltListener.class,
                CategoryChannelAction.ACTION, CategoryChannelAction.ACTION_RECOMMENDED_CHANNELS);
        // The category action reports onStart and then onFinish twice, and all of these come
        // within one post.
        assertEquals("[onStart, onFinish, onFinish]", calls.toString());
        post(SubChannelByTagsAciont.class, null, SubChannelByTagsAciont.TAG_LIST, Arrays.asList("手游"));
        post(SubTagsAction.class, null, SubTagsAction.TAG_NAME, "搞笑", SubTagsAction.IS_SUB, true);
        // Both posts without listeners are checked only through the server state they leave.
        assertTrue(state().getJSONArray("channels").contains(502L));
        assertEquals("[搞笑]", state().getJSONArray("tags").toJavaList(String.class).toString());
        FirstTagsCategoryResult tags = (FirstTagsCategoryResult) post(GetFirstTagsAciont.class,
                GetFirstTagsAciont.IGetFirstTagsAciontListener.class, GetFirstTagsAciont.KEY_SEX, "male")[0];
        // getMin is 3 for the "male" request, and the data holds two tag categories.
        assertEquals(3, tags.getMin());
        assertEquals("[热血, 轻松]", names(tags.getData()).toString());
    }

    // Unknown ids, an empty keyword and an unreachable server reach onFail.
    @Test
    public void unknownIdsAndFailuresReachOnFail() {
        // Channel 999 has no data on the server, so the listener ends in onFail.
        post(ChannelDetailAction.class, ChannelDetailAction.IChannelDetailListener.class, ChannelDetailAction.CHANNEL_ID_KEY, "999");
        assertEquals("onFail", last());
        FeedVideo v = new FeedVideo();
        v.setId("999");
        // The second callback argument carries the error code, which is "404" for an unknown
        // video.
        assertEquals("404", post(GetDanmaInfoAction.class, GetDanmaInfoAction.GetDanmaInfoListener.class, GetDanmaInfoAction.VIDEO, v)[1]);
        post(SubChannelActionAction.class, SubChannelActionAction.ISubChannelListener.class, SubChannelActionAction.CHANNEL_ID_KEY, "abc");
        assertEquals("onFail", last());
        // An empty keyword fails with the no-keyword string id as the first argument.
        assertEquals(R.string.search_action_no_keyword, post(SearchAction.class, SearchAction.ISearchActionListener.class, SearchAction.KEY_WORD, "")[0]);
        String domain = ServerAddressUtil.API_DOMAIN;
        ServerAddressUtil.API_DOMAIN = "http://127.0.0.1:1";
        try {
            assertEquals(R.string.get_hot_tags_fail, post(GetHotSearchTextAction.class, GetHotSearchTextAction.IGetHotSearchTextListener.class)[0]);
            Object[] interest = post(GetInterestAction.class, GetInterestAction.IRespones.class);
            // For a failed interest request the list is null, and the error carries the common
            // network-error string.
            assertNull(interest[0]);
            assertEquals(R.string.common_network_error, ((IAction.ActionError) interest[1]).msgStringId);
            // Only the callback name is checked for this failure.
            post(GetParserVideoServersAction.class, GetParserVideoServersAction.IGetParserVideoServersListener.class);
            assertEquals("onFail", last());
        } finally {
            ServerAddressUtil.API_DOMAIN = domain;
        }
    }

    // parserServerList keeps whole entries, marks only "default", and never fails.
    @Test
    public void parserServerListRules() {
        // Four entries are given: "default" and "d" have host and name, "b" lacks a name, and "c"
        // is not an object. Only the two complete objects are kept, in input order, and only
        // "default" is marked as the default.
        List<VideoParserServer> list = GetParserVideoServersAction.parserServerList(
                "{\"default\":{\"host\":\"h1\",\"name\":\"甲\"},\"b\":{\"host\":\"h2\"},\"c\":5,\"d\":{\"host\":\"h3\",\"name\":\"乙\"}}");
        assertEquals(2, list.size());
        assertTrue(list.get(0).isDefault() && "default".equals(list.get(0).getKey()) && "h1".equals(list.get(0).getHost()));
        assertTrue(!list.get(1).isDefault() && "d".equals(list.get(1).getKey()) && "乙".equals(list.get(1).getName()));
        // Empty, null and malformed input each give an empty list rather than an exception.
        assertTrue(GetParserVideoServersAction.parserServerList("").isEmpty());
        assertTrue(GetParserVideoServersAction.parserServerList(null).isEmpty());
        assertTrue(GetParserVideoServersAction.parserServerList("[not json").isEmpty());
    }
}
