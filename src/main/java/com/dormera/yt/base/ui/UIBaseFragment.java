/*
 * Base fragment that gives each fragment its own UILayer, bound to the host activity and created
 * in onCreate. It tracks resume state in a static flag shared by UIBaseFragment and its
 * subclasses. getContext is redirected to the host, cast to UIBaseActivity. checkLogin and
 * onRequestPermissionsResult follow the same rules as UIBaseActivity's versions, using the
 * fragment's UILayer.
 */
package com.dormera.yt.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dormera.yt.R;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.start.activity.LoginActivity;

public class UIBaseFragment extends Fragment implements UIBaseMarker {
    private String simpleName = getClass().getSimpleName();
    public static boolean resumed = false;
    protected UILayer uiLayer;
    private int requestCode = 153;
    private final int firstValue = 1;
    private final int secondValue = 2;

    @Override
    public Context getContext() {
        return getBaseActivity();
    }

    /**
     * Once onCreate has run, this uses the activity captured by uiLayer; before that, it falls
     * back to getActivity(). The host must be a UIBaseActivity, or the cast throws
     * ClassCastException.
     */
    public UIBaseActivity getBaseActivity() {
        if (uiLayer != null) {
            return (UIBaseActivity) uiLayer.activity;
        }
        return (UIBaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUILayer(getActivity());
    }

    private void initUILayer(Activity activity) {
        uiLayer = new UILayer(activity);
    }

    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
        LogUtils.info(getClass().getSimpleName(), "onPause");
    }

    /**
     * Must run after onCreate, which creates uiLayer. The LoginActivity request goes through the
     * host activity's startActivityForResult, so the result with code 101 arrives at the
     * activity's onActivityResult.
     */
    public boolean checkLogin() {
        boolean isLogin = SharedPrefsManager.getInstance().getBoolean("xml_login_had");
        LogUtils.debug("TAG", "isLogin:" + isLogin + "user_id:"
                + SharedPrefsManager.getInstance().getString("xml_usr_id"));
        boolean result = true;

        if (!isLogin) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            intent.putExtra("hasLogin", true);
            uiLayer.startActivityForResult(intent, 101);
            result = false;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same toast rule as UIBaseActivity: one success toast per granted entry up to the first
        // denial, then a single failure toast and the loop stops.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                uiLayer.showCenterToast(R.string.getFail);
                break;
            } else {
                uiLayer.showCustomToast(R.string.getSuccess, R.drawable.toast_msg_right);
            }
        }
    }
}
