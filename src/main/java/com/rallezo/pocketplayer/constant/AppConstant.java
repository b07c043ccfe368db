/*
 * Holds app-wide string constants: an ad key, a developer channel name, the Umeng channel meta
 * key, and lookup keys for client parser sites, a search suggest app id and auto notification
 * messages.
 */
package com.rallezo.pocketplayer.constant;

/**
 * App的常量
 */
public class AppConstant {
    public static final String AppSign = "YOUR_APP_SIGN";// 多盟广告key
    //动态注册的开发者渠道名称
    public static final String DEVELOPER_CHANNEL_NAME="Developer";
    //友盟渠道meta的key
    public static final String UMENG_CHANNEL_NAME_KEY="UMENG_CHANNEL";
    public static final String UMENG_CONFIG_CLIENT_PARSER_SITES_KEY = "client_parser_sites";
    public static final String UMENG_CONFIG_YOUKU_SEARCH_SUGGEST_APPID = "youku_search_suggest_appid";
    //自动通知消息key
    public static final String UMENG_CONFIG_AUTO_NOTIFYTION_MSGS_KEY = "auto_notifytion_msgs";

}
