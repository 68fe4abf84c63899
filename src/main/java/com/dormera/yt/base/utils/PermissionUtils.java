/*
 * Checks runtime permissions for a fragment and asks for them when they are missing; a false
 * result means a request went out, and the answer arrives later through the fragment's permission
 * callback with requestCode.
 */
package com.dormera.yt.base.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dormera.yt.base.ui.UIBaseFragment;

public class PermissionUtils {
    public static boolean checkPermissions(UIBaseFragment frag, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            int storagePermission = ActivityCompat.checkSelfPermission(frag.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int cameraPermission = ContextCompat.checkSelfPermission(frag.getActivity(), Manifest.permission.CAMERA);

            // The grant state comes from storage and camera alone, while the request uses the
            // caller's permissions array.
            if (storagePermission != PackageManager.PERMISSION_GRANTED || cameraPermission != PackageManager.PERMISSION_GRANTED) {
                frag.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
