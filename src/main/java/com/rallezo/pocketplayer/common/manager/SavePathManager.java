package com.rallezo.pocketplayer.common.manager;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallezo.pocketplayer.common.Logger;
import com.rallezo.pocketplayer.common.base.ActionController;
import com.rallezo.pocketplayer.common.util.MemoryStatus;
import com.rallezo.pocketplayer.utils.ToastUtil;

import java.io.File;

/**
 * The app's folders, under huohuacache on the storage with the most free space (chosen once and
 * kept in the settings, so downloads stay where they were put). Every path ends with a separator.
 */
public class SavePathManager {

    private static final String TAG = "SavePathManager";

    private static synchronized String getRootPath() {
        String root = SettingsManager.get("setting", "save_root");
        if (TextUtils.isEmpty(root)) {
            root = new File(MemoryStatus.getMaxAvailableDir(), "huohuacache").getAbsolutePath() + File.separator;
            SettingsManager.save("setting", "save_root", root);
        }
        return root;
    }

    private static String getDir(String name) {
        File dir = new File(getRootPath(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Downloaded videos: one folder per video id (getVideoPath() + id + "/").
     */
    public static String getVideoPath() {
        return getDir("videos");
    }

    public static String getImagePath() {
        return getDir("images");
    }

    public static String getVideoTempPath() {
        return getDir("temp");
    }

    /**
     * Deletes, on a background thread, the files under the given folders last changed more than
     * maxAgeMs ago (0: all of them). The folders themselves stay. With a handler, a toast tells
     * when it is done.
     */
    public static void clearCacheFile(final Context ctx, final long maxAgeMs, final Handler handler, final String... paths) {
        ActionController.execute(new Runnable() {
            @Override
            public void run() {
                long before = System.currentTimeMillis() - maxAgeMs;
                int count = 0;
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path)) {
                        File[] files = new File(path).listFiles();
                        if (files != null) {
                            for (File f : files) {
                                count += delete(f, maxAgeMs > 0 ? before : Long.MAX_VALUE);
                            }
                        }
                    }
                }
                Logger.d(TAG, "clearCacheFile removed " + count + " files");
                if (handler != null) {
                    ToastUtil.showByMainThreadHander(ctx, handler, "缓存已清除", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Deletes the file, or the files of the folder tree, changed before the given time; a folder
     * left empty goes too. Returns the number of files deleted.
     */
    private static int delete(File file, long before) {
        int count = 0;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    count += delete(f, before);
                }
            }
            String[] left = file.list();
            if (left == null || left.length == 0) {
                file.delete();
            }
        } else if (file.lastModified() < before && file.delete()) {
            count++;
        }
        return count;
    }

    /**
     * Deletes a file or a whole folder tree.
     */
    public static void deleteAll(File file) {
        delete(file, Long.MAX_VALUE);
    }
}
