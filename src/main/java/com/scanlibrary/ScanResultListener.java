/*
 * Callbacks that report captured and saved images by Uri.
 */
package com.scanlibrary;

import android.net.Uri;

public interface ScanResultListener {

    void onImageCaptured(Uri uri);

    void onImageSaved(Uri uri);
}
