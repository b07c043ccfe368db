package com.rallezo.pocketplayer.common.util;

import android.os.Environment;

import com.rallezo.pocketplayer.common.manager.ApplicationManager;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Storage sizes. The "sdcard" is the storage with the most free space: the external storage when
 * mounted, else (or when it has less room) the app's internal files folder.
 */
public class MemoryStatus {

    public static File getMaxAvailableDir() {
        File internal = ApplicationManager.getInstance().getAppContext().getFilesDir();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sd = Environment.getExternalStorageDirectory();
            if (sd != null && sd.getUsableSpace() >= internal.getUsableSpace()) {
                return sd;
            }
        }
        return internal;
    }

    /**
     * Free bytes on that storage.
     */
    public static long getMaxAvailableSdcardSize() {
        return getMaxAvailableDir().getUsableSpace();
    }

    /**
     * Free space in whole megabytes, as digits.
     */
    public static String getMaxAvailableSdcardSizeM() {
        return String.valueOf(getMaxAvailableSdcardSize() / (1024 * 1024));
    }

    public static long getSdcardTotalBytes() {
        return getMaxAvailableDir().getTotalSpace();
    }

    public static String size(long bytes) {
        return size(bytes, new DecimalFormat("#.##"));
    }

    /**
     * Readable size with the unit B, K, M or G; the number is formatted by df.
     */
    public static String size(long bytes, DecimalFormat df) {
        if (bytes >= 1024L * 1024 * 1024) {
            return df.format(bytes / (1024.0 * 1024 * 1024)) + "G";
        } else if (bytes >= 1024L * 1024) {
            return df.format(bytes / (1024.0 * 1024)) + "M";
        } else if (bytes >= 1024L) {
            return df.format(bytes / 1024.0) + "K";
        }
        return df.format(bytes) + "B";
    }
}
