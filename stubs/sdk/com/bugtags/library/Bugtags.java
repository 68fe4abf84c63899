/*
 * Stand-in for the Bugtags crash and feedback SDK (com.bugtags.library.Bugtags), which no
 * registry serves. Nothing is reported: the lifecycle calls are accepted and do nothing.
 */
package com.bugtags.library;

import android.app.Activity;

public class Bugtags {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
