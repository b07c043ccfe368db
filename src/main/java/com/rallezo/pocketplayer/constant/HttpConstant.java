/*
 * Groups the relative request paths and method names of the server API, one nested class per
 * module. Each module pairs a NAME path, sometimes with versioned variants such as NAME_V18, with
 * METHOD_ strings naming the operation on that path. Every field is a compile-time String
 * constant, so it can be read as HttpConstant.Module.FIELD without creating any instance, even
 * from the non-static inner classes.
 */
package com.rallezo.pocketplayer.constant;

/**
 * http相关常量定义
 *
 */
public class HttpConstant {

    /**
     * Payment module; DOWNLOAD_APK starts with a slash and ends with id= so an id is appended
     * straight onto it, while NAME carries no leading slash.
     */
    public class ModulePayment{
        public static final String NAME = "payment/payment.do";
        public static final String DOWNLOAD_APK = "/payment/download.do?id=";

        // 获取软件包信息
        public static final String METHOD_GET_APKINFO = "getAppPackage";
    }


    public class ModuleVideoURLS{
        /**
         * This path already carries a query string, so any parameters added after it belong after
         * an ampersand rather than a second question mark.
         */
        public static final String NAME = "api/huohuaId2Url?nojump=1";

        // 获取视频地址
        public static final String METHOD_GETVIDEOURLS = "getVideoUrl";
    }

    /**
     * Module giving the video server lookup; its NAME has no version prefix.
     */
    public class GetServer{
        public static final String NAME = "api/getServer";

        // 获取视频服务器
        public static final String METHOD_GETVIDEOSERVERS = "getServer";

    }

    /**
     * 应用信息模块
     */
    public class AppInfo{
        /**
         * App info module, with only a v2_1 path; SUB_CHANNEL_BY_APP is the method name paired
         * with it.
         */
        public static final String NAME_V21 = "v2_1/app/app.do";
        public static final String SUB_CHANNEL_BY_APP = "subByApp";
    }

    /**
     * 话题
     */
    public class ModuleTopic{
        /**
         * This path begins with a slash, as do the versioned paths of the category, resource and
         * channel modules, while the search and app info paths do not.
         */
        public static final String NAME_V19 = "/v1_9/topic/topic.do";
        public static final String METHOD_GET_TOPICS = "getTopics";
        public static final String METHOD_GET_DETAIL_TOPICS = "getTopicDetail";
    }
    /**
     * 分类
     *
     */
    public class ModuleCatagory{
        /**
         * Category module; the first-level tag method lives here rather than in TagConstant.
         */
        public static final String NAME_V18 = "/v1_8/category/category.do";
        // 获取一级分类
        public static final String METHOD_GET_FIRST_CATEGORYS = "getFirstCategories";
        // 获取所有分类
        public static final String METHOD_GET_ALL_CATEGORYS = "getAllCateogries";

        //获取一级的标签
        public static final String METHOD_GET_FIRST_TAGS = "getFirstTags";
    }

    /**
     * 资源相关接口
     *
     */
    public class ModuleResource{
        /**
         * Four paths for the resource module, one unversioned and three versioned; the method
         * names below do not state which path they belong to.
         */
        public static final String NAME = "resource/resource.do";
        public static final String NAME_V18 = "/v1_8/resource/resource.do";
        public static final String NAME_V19 = "/v1_9/resource/resource.do";
        public static final String NAME_V21 ="/v2_1/resource/resource.do";
        // 获取自有视频流
        public static final String METHOD_GET_FEED_RESOURCES = "getResource";
        // 获取下拉更新自有视频流
        public static final String METHOD_GET_AUTORESOURCES = "getAutoResource";
        // 获取资源详情
        public static final String METHOD_GET_RESOURCE_DETAIL = "getResourceDetail";
        // 发送喜欢不喜欢请求
        public static final String METHOD_SEND_LIKE = "likeResource";
        public static final String METHOD_SEND_DISLIKE = "dislikeResource";

        /**
         * Names the discard operation, separate from the dislike method above.
         */
        public static final String METHOD_POST_THROW = "discardResource";

        // 获取弹幕消息
        public static final String METHOD_GET_DANMU_INFO = "getDanmu";
        // 获取弹幕消息2
        public static final String METHOD_GET_DANMU_INFO2 = "getDanmu2";
        // 设置弹幕消息2
        public static final String METHOD_SET_DANMU = "setDanmu2";
        // 获取评论
        public static final String METHOD_GET_COMMENTS = "getComments";
        // 发布评论
        public static final String METHOD_SEND_COMMENT = "sendComment";
        // 获取标签列表
        public static final String METHOD_GET_TAGLIST_RANDOM = "getTagListRandom";
        // 订阅标签
        public static final String METHOD_SUB_TAG = "subscribeTag";
        // 退订标签
        public static final String METHOD_UNSUB_TAG = "unSubscribeTag";
        // 上传每个视频播放比例
        public static final String METHOD_UPLOAD_FEED_PLAYRATION = "updateFeedPlayRation";
        // 获取频道视频内容
        public static final String METHOD_GET_CHANNEL_RESOURCES = "getChannelResource";
        // 获取新资源数量
        public static final String METHOD_GET_NEW_RESOURCE_COUNT = "getNewResourceCount";
    }

    /**
     *搜索相关接口
     *
     */
    public static class SearchConstant{
        /**
         * NAME holds the v1_6 path and NAME_V18 the v1_8 path; neither begins with a slash.
         */
        public static final String NAME = "v1_6/search/search.do";
        public static final String NAME_V18 = "v1_8/search/search.do";
        // 获取所有搜索热词
        public static final String METHOD_HOTSEARCH = "hotSearch";
        // 搜索全部
        public static final String METHOD_SEARCH = "searchAll";
    }

    /**
     *频道相关接口
     *
     */
    public class ModuleChannel{
        /**
         * Channel module, with an unversioned path and a slash-prefixed v1_8 path.
         */
        public static final String NAME = "channel/channel.do";
        public static final String NAME_V18 = "/v1_8/channel/channel.do";
        // 获取我的频道
        public static final String METHOD_GET_MYCHANNELS = "getMyChannels";
        //获取推荐频道
        public static final String METHOD_GET_RECOMMENDED_CHANNELS = "getRecommendedChannels";
        // 获取频道详情
        public static final String METHOD_GET_CHANNELS_DETAIL = "getChannelDetail";
        //获取相关频道
        public static final String METHOD_GET_CHANNEL_RELATED = "getChannelRelated";
        // 获取广场分类频道
        public static final String METHOD_GET_SQUARE_CATEGOR_CHANNELS = "getSquareCategoryChannels";
        //获取当前分类下的频道
        public static final String METHOD_GET_CHANNELS_BY_CATEGORY = "getChannelsByCategory";
        // 获取首发频道
        public static final String METHOD_GET_PREMIERE_CHANNELS = "getPremiereChannels";

        //取消订阅频道
        public static final String METHOD_CANCEL_CHANNEL = "cancelChannel";
        // 订阅频道
        public static final String METHOD_SUBSCRIBE_CHANNEL = "subscribeChannel";

        //频道列表订阅
        public static final String METHOD_SUBSCRIBE_CHANNELS = "subscribeChannelList";

        //获取我的所有频道更新数量
        public static final String METHOD_GET_MY_CHANNELS_UPDATE_COUNT = "getChannelUpdateNumber";
    }

    /**
     * 升级和安装相关接口
     *
     */
    public static class UpdateConstant{
        /**
         * Shares its path system/system.do with UploadConstant, so the two differ only by method
         * name.
         */
        public static final String NAME = "system/system.do";
        // 升级
        public static final String METHOD_CHECK_VERSION = "checkVersion";
        // 获取后台控制开关
        public static final String METHOD_GET_TIMERCONFIG = "getTimerConfig";

    }

    /**
     *标签相关接口
     *
     */
    public static class TagConstant{
        /**
         * Tag module; its subscribe and unsubscribe method names equal those in ModuleResource, so
         * only the path tells the two requests apart.
         */
        public static final String NAME = "tag/tag.do";
        // 兴趣标签
        public static final String GET_INTEREST = "getInterest";
        // 提交订阅
        public static final String METHOD_SUB_TAG = "subscribeTag";
        // 提交退订
        public static final String METHOD_UNSUB_TAG = "unSubscribeTag";

    }

    /**
     * 上传相关接口
     *
     */
    public static class UploadConstant{
        public static final String NAME = "system/system.do";
        // 上传日志
        public static final String METHOD_UPLOADLOG = "uploadLog";
        // 上传搜索热词
        public static final String METHOD_SEARCHKEYWORD = "searchKeyword";
    }

    /**
     * 用户相关接口
     *
     */
    public static class UserConstant{
        /**
         * User module for login and for subscribing to channels by a custom tag.
         */
        public static final String NAME = "user/user.do";
        // 用户登录
        public static final String METHOD_SINA_LOGIN = "sinaLogin";
        // 对自定义标签订阅
        public static final String METHOD_SUBSCRIBE_CHANNLE_BY_TAG = "subscribeChannelByTag";
    }
}
