package com.rallezo.pocketplayer.constant;

/**
 * 服务器地址设置。启动程序和测试会把它们指向本机的服务器
 */
public class ServerAddressUtil {

    /**
     * 接口地址，结尾不带"/"
     */
    public static String API_DOMAIN = "http://127.0.0.1:18080";

    /**
     * 搜索建议词地址
     */
    public static String SEARCH_SUGGEST_URL = "https://openapi.youku.com/v2/searches/keyword/complete.json";
}
