/*
 * Sends every server call through one private request, which adds the method and uid parameters,
 * fetches through HttpManager, checks the reply code and returns the data field as JSON text. The
 * public methods pick a module and method constant from HttpConstant, build their parameters with
 * params, and turn the data text into beans through object, list or parse. Network, reply-code and
 * bean-parsing failures therefore surface as a MessageException tagged with module and method.
 * getVideoUrl alone sends to a different host, chosen through VideoParserServer.
 */
package com.rallezo.pocketplayer.manages;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.BaseData;
import com.rallezo.pocketplayer.common.exception.MessageException;
import com.rallezo.pocketplayer.common.http.HttpManager;
import com.rallezo.pocketplayer.common.manager.ApplicationManager;
import com.rallezo.pocketplayer.constant.HttpConstant;
import com.rallezo.pocketplayer.constant.ServerAddressUtil;
import com.rallezo.pocketplayer.entitys.Tag;
import com.rallezo.pocketplayer.entitys.channel.FeedChannel;
import com.rallezo.pocketplayer.entitys.downloadApk.DownloadApkInfo;
import com.rallezo.pocketplayer.entitys.setting.VideoParserServer;
import com.rallezo.pocketplayer.entitys.tag.FirstTagsCategoryResult;
import com.rallezo.pocketplayer.entitys.user.User;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.upnews.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器接口。每个请求是 GET API_DOMAIN/模块路径?method=方法名&uid=用户id&参数...，
 * 回复 {"code":"0","msg":"","data":...}；code不是"0"或请求失败时抛MessageException。
 * 方法都是同步的，在action的线程里调用。
 */
public class ServerApiManager {

    private static final String TAG = "ServerApiManager";

    /**
     * Eagerly created single instance; the class has no instance fields.
     */
    private static final ServerApiManager INSTANCE = new ServerApiManager();

    public static ServerApiManager getInstance() {
        return INSTANCE;
    }

    /**
     * 发请求，返回data的JSON文本(data为null时返回null)
     */
    public String request(Context context, String module, String method, Map<String, Object> params) throws MessageException {
        // context is not used; the base is always ServerAddressUtil.API_DOMAIN, unlike in
        // getVideoUrl.
        return request(ServerAddressUtil.API_DOMAIN, module, method, params);
    }

    private String request(String base, String module, String method, Map<String, Object> params) throws MessageException {
        // LinkedHashMap keeps method and uid first and the caller's parameters after them; a
        // caller key equal to method or uid replaces that value in its original position.
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        query.put("method", method);
        query.put("uid", ApplicationManager.getInstance().getUid());
        if (params != null) {
            query.putAll(params);
        }
        // One leading slash is dropped so the joined path has a single separator, e.g. module
        // /user and module user both give base/user.
        String path = module.startsWith("/") ? module.substring(1) : module;
        JSONObject reply;
        try {
            reply = JSON.parseObject(HttpManager.getInstance().get(base + "/" + path, query));
        } catch (MessageException e) {
            // Keeps the error code, message resource and text from HttpManager, and adds module
            // and method so the exception shows which call failed.
            throw new MessageException(e.getmErrCode(), e.getmMsgStringId(), e.getmErrorMsg(), module, method);
        } catch (RuntimeException e) {
            // A runtime failure in the fetch or the parse, such as a body that is not JSON,
            // becomes RESPONSE_PARSER_ERROR with the generic network-error message.
            throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, e.toString(), module, method);
        }
        // JSONObject.getString turns a numeric code into text, so both 0 and "0" pass; a null
        // reply fails here as well.
        if (reply == null || !"0".equals(reply.getString("code"))) {
            Logger.e(TAG, module + " " + method + " refused: " + reply);
            // The server's code and msg are passed on; for example, {"code":"3","msg":"x"} becomes
            // a MessageException with code 3 and text x.
            throw new MessageException(reply == null ? "RESPONSE_PARSER_ERROR" : reply.getString("code"), R.string.common_network_error,
                    reply == null ? "" : reply.getString("msg"), module, method);
        }
        // data comes back as text: an object or array as its JSON, a plain string as itself, and a
        // missing or null data as null.
        return reply.getString("data");
    }

    /**
     * Reads alternating key and value arguments, e.g. params("start", 0, "count", 20) gives
     * {start=0, count=20}. An odd count fails with ArrayIndexOutOfBoundsException, a non-String
     * key fails with ClassCastException, and the HashMap does not keep argument order.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private <T> T object(Context context, String module, String method, Class<T> clazz, Object... keyValues) throws MessageException {
        // Null data passes through parse, where fastjson returns null for null text; that null is
        // what object hands back.
        return parse(request(context, module, method, params(keyValues)), clazz, module, method);
    }

    private static <T> T parse(String data, Class<T> clazz, String module, String method) throws MessageException {
        try {
            return JSON.parseObject(data, clazz);
        } catch (RuntimeException e) {
            // Bean-binding errors are reported the same way as unreadable replies, as
            // RESPONSE_PARSER_ERROR.
            throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, e.toString(), module, method);
        }
    }

    private <T> List<T> list(Context context, String module, String method, Class<T> clazz, Object... keyValues) throws MessageException {
        String data = request(context, module, method, params(keyValues));
        try {
            // An array reply is expected; null data yields null rather than an empty list.
            return JSON.parseArray(data, clazz);
        } catch (RuntimeException e) {
            throw new MessageException("RESPONSE_PARSER_ERROR", R.string.common_network_error, e.toString(), module, method);
        }
    }

    /**
     * 热门搜索标签，失败返回null
     */
    public List<Tag> gethotSearchText(Context context) {
        try {
            // Unlike the other calls, this one logs and swallows the MessageException, so callers
            // only see null.
            return list(context, HttpConstant.SearchConstant.NAME_V18, HttpConstant.SearchConstant.METHOD_HOTSEARCH, Tag.class);
        } catch (MessageException e) {
            Logger.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * 解析服务器列表，JSON对象文本 {key:{host,name},...}
     */
    public String getParserVideoServerList(Context context) throws MessageException {
        // Returns the raw data text without parsing, so the caller has to turn it into the server
        // list.
        return request(context, HttpConstant.GetServer.NAME, HttpConstant.GetServer.METHOD_GETVIDEOSERVERS, null);
    }

    public FirstTagsCategoryResult getFirstTags(Context context, String gender) throws MessageException {
        return object(context, HttpConstant.ModuleCatagory.NAME_V18, HttpConstant.ModuleCatagory.METHOD_GET_FIRST_TAGS,
                FirstTagsCategoryResult.class, "gender", gender);
    }

    public void subscribeChannelByAppName(Context context, Map<String, String> params) throws MessageException {
        // The String map is copied into a new Map<String, Object> because request takes Object
        // values; params must not be null.
        request(context, HttpConstant.AppInfo.NAME_V21, HttpConstant.AppInfo.SUB_CHANNEL_BY_APP, new HashMap<String, Object>(params));
    }

    /**
     * 推荐下载的应用，没有时返回null
     */
    public DownloadApkInfo getApkInfo(Context context) throws MessageException {
        return object(context, HttpConstant.ModulePayment.NAME, HttpConstant.ModulePayment.METHOD_GET_APKINFO, DownloadApkInfo.class);
    }

    /**
     * 自动下载的时间，JSON数组文本 [{"hour":2,"minute":30},...]
     */
    public String getTimerConfig(Context context) throws MessageException {
        return request(context, HttpConstant.UpdateConstant.NAME, HttpConstant.UpdateConstant.METHOD_GET_TIMERCONFIG, null);
    }

    /**
     * 上传各视频的播放次数(视频id -> 次数)
     */
    public void updateFeedPlayRation(Context context, Map<String, Integer> playedNums) throws MessageException {
        // The whole map travels as one JSON parameter, e.g. {v1=3, v2=1} is sent as
        // ration={"v1":3,"v2":1}.
        request(context, HttpConstant.ModuleResource.NAME, HttpConstant.ModuleResource.METHOD_UPLOAD_FEED_PLAYRATION,
                params("ration", JSON.toJSONString(playedNums)));
    }

    public User sinaLogin(Context context, String sinaUid, String name, String avatar) throws MessageException {
        return object(context, HttpConstant.UserConstant.NAME, HttpConstant.UserConstant.METHOD_SINA_LOGIN, User.class,
                "sinaUid", sinaUid, "name", name, "avatar", avatar);
    }

    public void uploadLog(Context context, String action, String param1, String param2) throws MessageException {
        request(context, HttpConstant.UploadConstant.NAME, HttpConstant.UploadConstant.METHOD_UPLOADLOG,
                params("action", action, "param1", param1, "param2", param2));
    }

    /**
     * 视频地址，由设置中选中的解析服务器解析；还没有服务器列表时由API服务器解析
     */
    public ResourceDownloadInfo getVideoUrl(Context context, String videoId) throws MessageException {
        // The server is resolved on every call, so a change to the selected server takes effect on
        // the next request.
        VideoParserServer server = VideoParserServer.getSelectedVideoParserServer();
        String module = HttpConstant.ModuleVideoURLS.NAME;
        String method = HttpConstant.ModuleVideoURLS.METHOD_GETVIDEOURLS;
        // Goes through the private request with the server's host as the base; method, uid and id
        // are still added, and the reply must use the same code and data format.
        return parse(request(server != null ? server.getHost() : ServerAddressUtil.API_DOMAIN, module, method,
                params("id", videoId)), ResourceDownloadInfo.class, module, method);
    }

    public List<FeedChannel> getChannelRelated(Context context, long channelId) throws MessageException {
        return list(context, HttpConstant.ModuleChannel.NAME, HttpConstant.ModuleChannel.METHOD_GET_CHANNEL_RELATED,
                FeedChannel.class, "channelId", channelId);
    }

    /**
     * 频道详情，带全部视频
     */
    public FeedChannel getChannelDetail(Context context, String channelId, String resourceId, String from) throws MessageException {
        return object(context, HttpConstant.ModuleChannel.NAME, HttpConstant.ModuleChannel.METHOD_GET_CHANNELS_DETAIL,
                FeedChannel.class, "channelId", channelId, "resourceId", resourceId, "from", from);
    }

    /**
     * 分类下的频道，categoryId为空时是所有频道
     */
    public List<FeedChannel> getChannelsByCategory(Context context, String categoryId, int start, int count) throws MessageException {
        // start and count go in as boxed Integers; how they are written into the query is up to
        // HttpManager.
        return list(context, HttpConstant.ModuleChannel.NAME, HttpConstant.ModuleChannel.METHOD_GET_CHANNELS_BY_CATEGORY,
                FeedChannel.class, "categoryId", categoryId, "start", start, "count", count);
    }

    public List<FeedChannel> getRecommendedChannels(Context context) throws MessageException {
        return list(context, HttpConstant.ModuleChannel.NAME, HttpConstant.ModuleChannel.METHOD_GET_RECOMMENDED_CHANNELS, FeedChannel.class);
    }

    /**
     * 订阅或取消订阅频道，返回之后的订阅状态值(SubChannelStatus.getValue)
     */
    public int subscribeChannel(Context context, String channelId, boolean subscribe, String from) throws MessageException {
        // The data must be a number, because it is parsed as an Integer and unboxed to int.
        return object(context, HttpConstant.ModuleChannel.NAME, subscribe ? HttpConstant.ModuleChannel.METHOD_SUBSCRIBE_CHANNEL
                : HttpConstant.ModuleChannel.METHOD_CANCEL_CHANNEL, Integer.class, "channelId", channelId, "from", from);
    }

    /**
     * 订阅频道里上次取订阅视频之后新增的视频数
     */
    public int getNewResourceCount(Context context) throws MessageException {
        return object(context, HttpConstant.ModuleResource.NAME, HttpConstant.ModuleResource.METHOD_GET_NEW_RESOURCE_COUNT, Integer.class);
    }

    /**
     * 订阅的视频流，新的在前
     */
    public List<FeedVideo> getFeedResources(Context context, int start, int limit) throws MessageException {
        return list(context, HttpConstant.ModuleResource.NAME, HttpConstant.ModuleResource.METHOD_GET_FEED_RESOURCES,
                FeedVideo.class, "start", start, "limit", limit);
    }

    /**
     * 订阅的频道和标签(FeedChannel和Tag)
     */
    public List<BaseData> getInterest(Context context) throws MessageException {
        // data is read as a JSON object holding channels and tags arrays; channels are added
        // before tags, and null data gives an empty list rather than null.
        JSONObject data = object(context, HttpConstant.TagConstant.NAME, HttpConstant.TagConstant.GET_INTEREST, JSONObject.class);
        List<BaseData> interests = new ArrayList<BaseData>();
        if (data != null) {
            interests.addAll(JSON.parseArray(data.getString("channels"), FeedChannel.class));
            interests.addAll(JSON.parseArray(data.getString("tags"), Tag.class));
        }
        return interests;
    }

    public void subscribeTag(Context context, String tagName, boolean subscribe) throws MessageException {
        // The flag only switches between the subscribe and unsubscribe methods; the tagName
        // parameter is sent either way.
        request(context, HttpConstant.TagConstant.NAME, subscribe ? HttpConstant.TagConstant.METHOD_SUB_TAG
                : HttpConstant.TagConstant.METHOD_UNSUB_TAG, params("tagName", tagName));
    }

    /**
     * 订阅带有这些标签的频道
     */
    public void subscribeChannelByTag(Context context, Collection<String> tags) throws MessageException {
        // The tags are sent as one JSON array parameter, e.g. tags a and b as tags=["a","b"].
        request(context, HttpConstant.UserConstant.NAME, HttpConstant.UserConstant.METHOD_SUBSCRIBE_CHANNLE_BY_TAG,
                params("tags", JSON.toJSONString(tags)));
    }
}
