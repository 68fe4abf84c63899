/*
 * Base activity that gives each screen a UILayer helper, tracks foreground state in a static flag,
 * and plays the theme's close animations when the activity finishes. onCreate builds the UILayer
 * and then reads the close-animation ids from the theme; finish applies them. checkLogin sends the
 * user to LoginActivity through the UILayer when the stored login flag is false. Permission
 * results are reported as toasts, and Bugtags is told about each resume and pause.
 */
package com.dormera.yt.base.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bugtags.library.Bugtags;
import com.dormera.yt.R;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.start.activity.LoginActivity;

public class UIBaseActivity extends FragmentActivity implements UIBaseMarker {
    private String simpleName = getClass().getSimpleName();
    /**
     * Static, so UIBaseActivity and all its subclasses share one flag: the most recent onResume
     * sets it and the most recent onPause clears it.
     */
    public static boolean resumed = false;
    public UILayer uiLayer;

    /**
     * 关闭activity时指定的淡入动画
     */
    protected int closeEnterAnimation;
    /**
     * 关闭activity时指定的淡出动画
     */
    protected int closeExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before readCloseAnimations, so subclasses can use uiLayer as soon as super.onCreate
        // returns.
        uiLayer = new UILayer(this);

        readCloseAnimations();
    }

    /**
     * 处理自定义淡入淡出动画
     */
    private void readCloseAnimations() {
        // The first lookup reads the theme's windowAnimationStyle, which is itself a style
        // resource id; it is 0 if the theme sets none.
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = a.getResourceId(0, 0);
        a.recycle();
        // The second lookup reads the close enter and exit animations from that style, and any
        // missing entry yields 0. Each TypedArray is recycled before the next one is obtained.
        a = getTheme().obtainStyledAttributes(windowAnimationStyleResId, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        closeEnterAnimation = a.getResourceId(0, 0);
        closeExitAnimation = a.getResourceId(1, 0);
        a.recycle();
    }

    public void onVisibilityChanged(boolean visible) {
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        // Bugtags.onResume and Bugtags.onPause are paired with the matching lifecycle callbacks.
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
        Bugtags.onPause(this);
    }

    /**
     * Returns true when the stored login flag is set. Otherwise it starts LoginActivity for a
     * result with request code 101 and returns false. The start goes through uiLayer, so the slide
     * transition is applied, and the result comes back to this activity's onActivityResult.
     */
    public boolean checkLogin() {
        boolean isLogin = SharedPrefsManager.getInstance().getBoolean("xml_login_had");
        LogUtils.debug("TAG", "isLogin:" + isLogin + "user_id:"
                + SharedPrefsManager.getInstance().getString("xml_usr_id"));
        boolean result = true;

        if (!isLogin) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("hasLogin", true);
            uiLayer.startActivityForResult(intent, 101);
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when view is an EditText and the event lies outside its window rectangle;
     * a null view or any other view type gives false. The bounds are strict, so a point exactly on
     * an edge counts as outside. Example: an EditText at (100,200) sized 300x80 covers x 100..400
     * and y 200..280, so a touch at (50,250) returns true. The event's x and y are compared with
     * window coordinates.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {

        boolean isTouchOutside = false;

        if (view != null && view instanceof EditText) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if ((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom)) {
                // 点击的是输入框区域
                isTouchOutside = false;
            } else {
                isTouchOutside = true;
            }
        }

        return isTouchOutside;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows a success toast for each granted entry until the first denied one, then shows one
        // failure toast and stops. Example: granted, denied, granted gives one success toast and
        // one failure toast. An empty result shows nothing.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                uiLayer.showCenterToast(R.string.getFail);
                break;
            } else {
                uiLayer.showCustomToast(R.string.getSuccess, R.drawable.toast_msg_right);
            }
        }
    }

    /**
     * 自定义淡入淡出动画
     */
    @Override
    public void finish() {
        // overridePendingTransition must come right after finish() to replace the close animation.
        // The ids come from readCloseAnimations, and 0 means no animation.
        super.finish();
        // 淡入淡出
        overridePendingTransition(closeEnterAnimation, closeExitAnimation);
    }
}
