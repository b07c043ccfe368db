package com.rallezo.pocketplayer.services.download;

import android.os.RemoteException;

import java.util.List;

/**
 * 下载服务的接口，由 DownloadService 的 Binder 实现（同一进程内绑定）。参数是 FeedVideo 的 id。
 */
public interface IDownloadService {

    /** 把这些视频加入下载队列 */
    void addDownloadItems(List<String> resourceIds) throws RemoteException;

    /** 停止这些视频的下载并标记为已停止；记录已删除的则通知删除 */
    void stopDownloadItems(List<String> resourceIds) throws RemoteException;
}
