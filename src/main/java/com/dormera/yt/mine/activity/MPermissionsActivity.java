package com.dormera.yt.mine.activity;

import com.dormera.yt.base.ui.UIBaseActivity;

/**
 * Base for screens that ask for runtime permissions. A subclass passes permissionRequestCode to
 * ActivityCompat.requestPermissions, and the answer comes back through UIBaseActivity's
 * onRequestPermissionsResult, which shows the granted or denied toast.
 */
public class MPermissionsActivity extends UIBaseActivity {
    /**
     * Request code of the permission request. FragmentActivity accepts only the lower 16 bits.
     */
    protected int permissionRequestCode = 1;
}
