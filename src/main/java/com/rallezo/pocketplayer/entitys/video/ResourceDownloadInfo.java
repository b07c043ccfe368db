/*
 * Public fields that fastjson fills directly when ServerApiManager.getVideoUrl parses the reply.
 */
package com.rallezo.pocketplayer.entitys.video;

/**
 * 视频的播放/下载地址: url是文件的完整http地址，size是字节数，parser是地址的解析方式
 */
public class ResourceDownloadInfo {

    public enum PARSER {
        SERVER, CLIENT
    }

    public String url;

    public long size;

    public PARSER parser;
}
