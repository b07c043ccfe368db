/*
 * Downloads a recommended app's installer on a new background thread. The HTTP response is
 * streamed into a file named after the title, with an .apk ending, in the app's external Download
 * directory, or in internal storage when getExternalFilesDir returns null. Each downLoad call
 * starts its own thread, and the outcome is only logged. When the copy fails, the partial file is
 * deleted.
 */
package com.rallezo.pocketplayer.manages.video;

import android.content.Context;
import android.os.Environment;

import com.rallezo.pocketplayer.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台把推荐应用的安装包下载到存储里(Download目录，文件名是应用名.apk)
 */
public class AppDownloadManager {

    private static final String TAG = "AppDownloadManager";

    private final Context mContext;
    private final String mTitle;

    public AppDownloadManager(Context context, String title) {
        // The application context is kept, so the background thread holds no reference to the
        // caller's activity.
        this.mContext = context.getApplicationContext();
        this.mTitle = title;
    }

    public void downLoad(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (dir == null) {
                    dir = mContext.getFilesDir();
                }
                // The title is used as the file name unchanged, so downloading the same title
                // again truncates and overwrites the earlier file.
                File file = new File(dir, mTitle + ".apk");
                HttpURLConnection conn = null;
                try {
                    dir.mkdirs();
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at the end of the stream, so the loop copies chunks of up to
                    // 8192 bytes until then.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    Logger.d(TAG, "downloaded " + file);
                } catch (Exception e) {
                    Logger.e(TAG, "download " + url + " failed: " + e);
                    // Deleting here keeps a truncated .apk from being left behind when the
                    // connection or a write fails midway.
                    file.delete();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, TAG).start();
    }
}
