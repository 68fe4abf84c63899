/*
 * Builds storage paths for camera output: a folder for each type under the app's files area, and a
 * time-based file name to place inside it.
 */
package com.dormera.yt.test;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Folders and names for the files that the camera writes.
 */
public class MediaFileUtils {

    /**
     * The folder for one kind of camera file under the app's external files folder (its internal
     * one when there is no external storage): type 1 photos, 2 thumbnails, any other videos, each
     * under rootPath when one is given. The folder is not created here.
     */
    public static String buildMediaPath(Context context, int type, String rootPath) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // A null and an empty rootPath both mean no subfolder. For example, type 2 with rootPath
        // "test" gives base/test/thumbnail, and type 7 without one gives base/video.
        if (rootPath != null && !"".equals(rootPath)) {
            base = new File(base, rootPath);
        }
        String folder;
        if (type == 1) {
            folder = "photo";
        } else if (type == 2) {
            folder = "thumbnail";
        } else {
            folder = "video";
        }
        return new File(base, folder).getPath();
    }

    /**
     * A file name from the current time to the millisecond, e.g. "20170302_153012_045.jpg" for the
     * suffix ".jpg".
     */
    public static String buildTimestampName(String suffix) {
        // A new formatter on each call means no SimpleDateFormat is shared between threads. Two
        // calls within one millisecond return the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date()) + suffix;
    }
}
