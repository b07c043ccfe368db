package com.rallezo.pocketplayer.common.util;

import java.io.File;

public class FileUtil {

    /**
     * Bytes of a file, or of all files in a folder tree; 0 when it does not exist.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
