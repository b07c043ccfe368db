/*
 * Holds one recommended app as returned by ServerApiManager.getApkInfo, where fastjson builds it
 * with the no-argument constructor and fills it through the setters.
 */
package com.rallezo.pocketplayer.entitys.downloadApk;

/**
 * 推荐下载的应用信息
 */
public class DownloadApkInfo {

    private String id;
    private String name;
    private String url;
    private String imageUrl;
    /**
     * An int, so a reply that omits this field leaves it at 0 rather than null.
     */
    private int downNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getDownNum() {
        return downNum;
    }

    public void setDownNum(int downNum) {
        this.downNum = downNum;
    }
}
