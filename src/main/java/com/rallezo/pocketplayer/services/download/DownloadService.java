/*
 * Downloads queued videos one at a time on a single worker thread. It writes status, progress,
 * speed and size back to each FeedVideo row and announces every change with a broadcast posted on
 * the main thread. The binder calls add and stop: add fills mQueue and starts a worker when none
 * runs, and work takes ids from the front until the queue is empty. download streams one file and
 * resumes a partial file with an HTTP Range request. Before each write, save checks the stop flag
 * and the row under the queue lock, which is how a stop or a deletion ends a running download.
 */
package com.rallezo.pocketplayer.services.download;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.db.DbHelper;
import com.rallezo.pocketplayer.common.manager.SavePathManager;
import com.rallezo.pocketplayer.entitys.video.FeedVideo;
import com.rallezo.pocketplayer.entitys.video.FeedVideo.DownloadStatus;
import com.rallezo.pocketplayer.entitys.video.ResourceDownloadInfo;
import com.rallezo.pocketplayer.manages.ServerApiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 视频下载服务：按队列逐个下载到 SavePathManager.getVideoPath()+id+"/"，把状态、进度、速度、大小写回 FeedVideo 记录，
 * 并用广播 ACTION 通知（LocalVideoTab 接收）。启动参数 "auto"（定时）或 "wifi_Connection"（连上 Wi-Fi）时继续未完成的下载。
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    public static final String ACTION = "com.rallezo.pocketplayer.downloadbroadcastreiver";
    /**
     * Sent as the downloadevent extra; receivers tell events apart by these values.
     */
    public static final int EVENT_ERROR = 0, EVENT_FINISHED = 1, EVENT_STOPPED = 2, EVENT_PROGRESS = 3,
            EVENT_ALL_FINISHED = 4, EVENT_READY = 5, EVENT_NO_RESOURCE = 6, EVENT_DELETED = 7, EVENT_WAITING = 8,
            EVENT_BATTERY_LOW = 9;

    /**
     * Ids waiting to download, in order. The running id is taken out of this list and held in
     * mCurrent.
     */
    private final LinkedList<String> mQueue = new LinkedList<String>();
    // 以下三个由 mQueue 加锁保护
    private String mCurrent;
    private boolean mStopCurrent;
    private Thread mWorker;
    private final DbHelper<FeedVideo, String> mDb = new DbHelper<FeedVideo, String>();
    /**
     * Bound to the main looper, so broadcasts leave from the main thread whichever thread calls
     * broadcast.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IBinder mBinder = new LocalBinder();

    /** 下载完成的视频文件 */
    public static File getVideoFile(String id) {
        // Each id gets its own folder holding a file named video. work deletes that whole folder
        // when a record is removed during its download.
        return new File(SavePathManager.getVideoPath() + id + "/", "video");
    }

    class LocalBinder extends Binder implements IDownloadService {
        @Override
        public void addDownloadItems(List<String> resourceIds) {
            add(resourceIds);
        }

        @Override
        public void stopDownloadItems(List<String> resourceIds) {
            stop(resourceIds);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an auto or Wi-Fi start resumes work. It queues every record that is not complete,
        // and add skips ids that are already queued or running. START_NOT_STICKY means the system
        // does not restart the service after killing it.
        if (intent != null && (intent.getBooleanExtra("auto", false)
                || intent.getBooleanExtra("wifi_Connection", false))) {
            List<String> ids = new ArrayList<String>();
            for (FeedVideo v : mDb.queryForAll(FeedVideo.class)) {
                if (v.getDownloadStatus() != DownloadStatus.DOWNLOAD_COMPLATE) {
                    ids.add(v.getId());
                }
            }
            add(ids);
        }
        return START_NOT_STICKY;
    }

    private void add(List<String> ids) {
        synchronized (mQueue) {
            for (String id : ids) {
                // Skips null ids, ids already queued, and the running id unless it is being
                // stopped. A stopped running id can be queued again and restarts after the current
                // round ends.
                if (id == null || mQueue.contains(id) || (id.equals(mCurrent) && !mStopCurrent)) {
                    continue;
                }
                FeedVideo v = mDb.query(FeedVideo.class, id);
                // Missing or completed records are never queued, so add never fetches a finished
                // file again.
                if (v == null || v.getDownloadStatus() == DownloadStatus.DOWNLOAD_COMPLATE) {
                    continue;
                }
                v.setDownloadStatus(DownloadStatus.DOWNLOAD_WAITING);
                mDb.createOrUpdate(v);
                mQueue.add(id);
                broadcast(id, EVENT_WAITING);
            }
            // A worker starts only when none exists. work clears mWorker under this same lock just
            // before exiting, so an add that races with the end of the loop either lands in a
            // queue the worker still reads or starts a new worker.
            if (mWorker == null && !mQueue.isEmpty()) {
                mWorker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, TAG);
                mWorker.start();
            }
        }
    }

    private void stop(List<String> ids) {
        for (String id : ids) {
            boolean deleted;
            synchronized (mQueue) {
                // Removing the id covers a waiting item. For the running item only the flag is
                // set, and the worker notices it at its next save.
                mQueue.remove(id);
                if (id.equals(mCurrent)) {
                    mStopCurrent = true;
                }
                FeedVideo v = mDb.query(FeedVideo.class, id);
                // A missing row means the record was deleted, so EVENT_DELETED is reported instead
                // of EVENT_STOPPED.
                deleted = v == null;
                // Completed records keep their status. Only unfinished records are marked stopped,
                // with speed 0.
                if (v != null && v.getDownloadStatus() != DownloadStatus.DOWNLOAD_COMPLATE) {
                    v.setDownloadStatus(DownloadStatus.DOWNLOAD_STOP);
                    v.setDownloadSpeed(0);
                    mDb.createOrUpdate(v);
                }
            }
            // Sent outside the lock for every id, including ids that were neither queued nor
            // running.
            broadcast(id, deleted ? EVENT_DELETED : EVENT_STOPPED);
        }
    }

    private void work() {
        int finished = 0;
        while (true) {
            String id;
            synchronized (mQueue) {
                // Both are reset at the start of each round, so a stop meant for the previous
                // download cannot cancel the next one.
                mCurrent = null;
                mStopCurrent = false;
                if (mQueue.isEmpty()) {
                    mWorker = null;
                    break;
                }
                id = mCurrent = mQueue.removeFirst();
            }
            // download returns false on an error, a stop, low battery or a deletion. Only a
            // deleted record loses its folder, so a stopped download keeps its partial file to
            // resume later.
            if (download(id)) {
                finished++;
            } else if (mDb.query(FeedVideo.class, id) == null) {
                // 下载中被删除：删掉可能刚写入的文件
                SavePathManager.deleteAll(getVideoFile(id).getParentFile());
            }
        }
        // Carries a null id and is sent only if at least one download in this run completed.
        if (finished > 0) {
            broadcast(null, EVENT_ALL_FINISHED);
        }
    }

    /** 下载一个视频，完成时返回 true */
    private boolean download(String id) {
        FeedVideo v = mDb.query(FeedVideo.class, id);
        if (v == null) {
            return false;
        }
        // On low battery the item is paused and dropped from this run; it is not put back in the
        // queue.
        if (isBatteryLow()) {
            v.setDownloadStatus(DownloadStatus.DOWNLOAD_PAUSE);
            save(v, id, EVENT_BATTERY_LOW);
            return false;
        }
        v.setDownloadStatus(DownloadStatus.DOWNLOAD_READY);
        // save returns false once the item was stopped or deleted, which ends the download before
        // any network request.
        if (!save(v, id, EVENT_READY)) {
            return false;
        }
        ResourceDownloadInfo info = null;
        try {
            info = ServerApiManager.getInstance().getVideoUrl(this, id);
        } catch (Exception e) {
            Logger.e(TAG, "getVideoUrl " + id + ": " + e);
        }
        // A failed request or an empty URL both mark the item as an error and send
        // EVENT_NO_RESOURCE.
        if (info == null || TextUtils.isEmpty(info.url)) {
            v.setDownloadStatus(DownloadStatus.DOWNLOAD_ERROR);
            save(v, id, EVENT_NO_RESOURCE);
            return false;
        }
        File file = getVideoFile(id);
        file.getParentFile().mkdirs();
        // 已有的部分文件接着下载
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // The network step is skipped when a partial file already holds at least the recorded
            // size, and the file is treated as complete. For example, a resource size of 5000 with
            // 5000 bytes on disk goes straight to completion.
            if (done == 0 || v.getResourceSize() <= 0 || done < v.getResourceSize()) {
                conn = (HttpURLConnection) new URL(info.url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (done > 0) {
                    // Requests only the bytes after those on disk. For example, 4096 bytes on disk
                    // gives bytes=4096-.
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                // Any answer other than 206 means the whole file is coming, so the count restarts
                // at 0 and the file is opened for overwriting rather than appending.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    done = 0;
                }
                // The total is the bytes already held plus the announced length, for example 4096
                // + 10000 = 14096. Without an announced length, the size from the URL info is
                // used.
                long total = conn.getContentLength() > 0 ? done + conn.getContentLength() : info.size;
                v.setResourceSize(total);
                in = conn.getInputStream();
                out = new FileOutputStream(file, done > 0);
                v.setDownloadStatus(DownloadStatus.DOWNLOADING);
                if (!save(v, id, EVENT_PROGRESS)) {
                    return false;
                }
                byte[] buffer = new byte[16384];
                long lastTime = System.currentTimeMillis(), lastDone = done;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    long now = System.currentTimeMillis();
                    // Progress is saved at most every 500 ms. Speed is bytes per second over that
                    // interval: 65536 bytes in 512 ms gives 128000. The percent is capped at 100
                    // and stays 0 when the total is unknown.
                    if (now - lastTime >= 500) {
                        v.setDownloadSpeed((done - lastDone) * 1000 / (now - lastTime));
                        v.setDownloadPercent(total > 0 ? Math.min(100f, done * 100f / total) : 0f);
                        lastTime = now;
                        lastDone = done;
                        // A stop or a deletion is detected here and ends the download, and finally
                        // closes the streams.
                        if (!save(v, id, EVENT_PROGRESS)) {
                            return false;
                        }
                    }
                }
            }
            // The final size is the bytes actually received, which may differ from the announced
            // total.
            v.setResourceSize(done);
            v.setDownloadPercent(100f);
            v.setDownloadSpeed(0);
            v.set__modifyTime(System.currentTimeMillis());
            v.setDownloadStatus(DownloadStatus.DOWNLOAD_COMPLATE);
            return save(v, id, EVENT_FINISHED);
        } catch (IOException e) {
            Logger.e(TAG, "download " + id + ": " + e);
            v.setDownloadSpeed(0);
            // A timeout gets its own status, and any other I/O failure is a plain error. The
            // partial file is kept for a later resume.
            v.setDownloadStatus(e instanceof SocketTimeoutException
                    ? DownloadStatus.DOWNLOAD_ERROR_NETWORK_TIMEOUT : DownloadStatus.DOWNLOAD_ERROR);
            save(v, id, EVENT_ERROR);
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 写回记录并广播；已被停止或记录已删除时不写，返回 false */
    private boolean save(FeedVideo v, String id, int event) {
        synchronized (mQueue) {
            FeedVideo row = mDb.query(FeedVideo.class, id);
            // The worker calls save only for mCurrent, so the stop flag read here applies to the
            // item being saved.
            if (mStopCurrent || row == null) {
                return false;
            }
            // 播放器可能在下载中标记了已播放
            v.setPalyed(row.isPalyed());
            mDb.createOrUpdate(v);
        }
        broadcast(id, event);
        return true;
    }

    private boolean isBatteryLow() {
        // Registering with a null receiver only returns the last sticky battery broadcast and
        // subscribes to nothing.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        // Low means under 15 percent while unplugged: level 14 of scale 100 gives 1400 < 1500. A
        // missing level (-1) never counts as low.
        return !plugged && level >= 0 && level * 100 < scale * 15;
    }

    /** 在主线程发送下载事件广播 */
    private void broadcast(final String id, final int event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ACTION);
                intent.putExtra("downloadresourceid", id);
                intent.putExtra("downloadevent", event);
                sendBroadcast(intent);
            }
        });
    }
}
