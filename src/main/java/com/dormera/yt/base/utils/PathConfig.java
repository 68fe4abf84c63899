package com.dormera.yt.base.utils;

import android.os.Environment;

public class PathConfig {
    /**
     * Computed once when the class loads. The trailing slash lets callers append file names
     * directly.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/dormera/";
    /**
     * Where UpdateService saves the downloaded update; it ends with a slash like BASE_PATH.
     */
    public static final String downloadDir = BASE_PATH + "download/";
}
