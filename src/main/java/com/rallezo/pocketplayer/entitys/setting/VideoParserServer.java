/*
 * Keeps the list of video-address parser servers in one static field shared by the whole process
 * and resolves which of them to use. setParserVideoServers replaces the list,
 * setSeletctedVideoParserServer stores only a key in SettingsManager, and
 * getSelectedVideoParserServer joins the two at read time. A stored key that no longer matches any
 * server falls back to another server but stays in the settings. ServerApiManager.getVideoUrl
 * takes the chosen server's host as its request base.
 */
package com.rallezo.pocketplayer.entitys.setting;

import com.rallezo.pocketplayer.common.manager.SettingsManager;

import java.util.List;

/**
 * 视频地址解析服务器。启动时取到的列表放在静态表里，选中的服务器按key存在设置中
 */
public class VideoParserServer {

    private static final String SETTING_GROUP = "setting";
    private static final String SELECTED_KEY = "parser_video_server_key";

    private static List<VideoParserServer> sParserVideoServers;

    private String key;
    private String host;
    private String name;
    private boolean isDefault;

    public static List<VideoParserServer> getParserVideoServers() {
        return sParserVideoServers;
    }

    /**
     * 启动时取到服务器列表后调用(HHApplication.getParserVideoServers)
     */
    public static void setParserVideoServers(List<VideoParserServer> servers) {
        sParserVideoServers = servers;
    }

    public static void setSeletctedVideoParserServer(String key) {
        SettingsManager.save(SETTING_GROUP, SELECTED_KEY, key);
    }

    /**
     * 选中的服务器；没有选过或已不在列表中时取默认的，再没有取第一个；列表为空时返回null
     */
    public static VideoParserServer getSelectedVideoParserServer() {
        // Read once into a local, so the whole lookup sees one list even if setParserVideoServers
        // swaps it meanwhile.
        List<VideoParserServer> servers = sParserVideoServers;
        if (servers == null || servers.isEmpty()) {
            return null;
        }
        String key = SettingsManager.get(SETTING_GROUP, SELECTED_KEY);
        // Trace: for servers A, B (default) and C, a saved key c gives C, while a saved key x or
        // no key gives B; with no default it gives A. A key match returns at once, and if several
        // servers are marked default the last one in the list wins.
        VideoParserServer selected = servers.get(0);
        for (VideoParserServer server : servers) {
            if (server.getKey() != null && server.getKey().equals(key)) {
                return server;
            }
            if (server.isDefault()) {
                selected = server;
            }
        }
        return selected;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
