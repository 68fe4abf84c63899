/*
 * Callback through which the crop step hands its result Uri to the hosting activity.
 */
package com.scanlibrary;

import android.net.Uri;

/**
 * Implemented by the activity that hosts ScanFragment. It receives the cropped picture by Uri.
 */
public interface IScanner {

    void onScanFinish(Uri uri);
}
