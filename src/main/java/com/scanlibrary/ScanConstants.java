/*
 * Holds the path of a scanSample folder on external storage.
 */
package com.scanlibrary;

import android.os.Environment;

public class ScanConstants {

    public final static String sampleDirectory = Environment.getExternalStorageDirectory().getPath() + "/scanSample";
}
