/*
 * Stand-in for Mob's ShareSDK (cn.sharesdk.framework.ShareSDK), which no registry serves.
 * Sharing is not rebuilt: initSDK only records that it ran.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    public static void initSDK(Context context) {
        Log.i("ShareSDK", "initSDK");
    }

    public static void initSDK(Context context, String appKey) {
        Log.i("ShareSDK", "initSDK " + appKey);
    }
}
