/*
 * getPath turns a file or content Uri back into a path and getUriForFile makes a file Uri, so a
 * path sent through getUriForFile, e.g. /sdcard/p.jpg, comes back unchanged from getPath.
 */
package com.dormera.yt.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Converts between picture files and the Uris that the upload screens pass around.
 */
public class FileUriUtils {

    /**
     * The file path behind a Uri: the path of a file Uri, or the DATA column of a content Uri
     * such as a gallery pick or a media store entry. Null when the Uri names no file.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme, such as http, falls through and returns null.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                // Only the first row is read; an empty result leaves path null, and the cursor is
                // closed either way.
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * A file Uri for the file; the app declares no FileProvider.
     */
    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
