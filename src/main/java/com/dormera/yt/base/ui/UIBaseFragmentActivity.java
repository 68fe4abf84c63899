/*
 * Base FragmentActivity with its own UILayer, created in onCreate. It hides the soft keyboard when
 * a touch starts outside the focused EditText. It also handles the back key, optionally requiring
 * two presses within two seconds to exit. The resumed flag is static and shared by this class and
 * its subclasses.
 */
package com.dormera.yt.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dormera.yt.base.utils.LogUtils;

public class UIBaseFragmentActivity extends FragmentActivity implements UIBaseMarker {
    private String tag = "UIBaseFragmentActivity";
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * When true, the back key needs a second press within 2000 ms to finish the activity; when
     * false, one press finishes it.
     */
    public boolean exitOnDoubleBack = false;
    public static boolean resumed = false;
    public UILayer uiLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info(tag, "onCreate");
        uiLayer = new UILayer(this);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isHandled;

        // Only ACTION_DOWN checks the keyboard, so the check runs once per gesture. isTouchOutside
        // returns true only for a non-null EditText, so getWindowToken is reached only with a
        // focused EditText.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            // 点击输入框以外的区域时收起软键盘
            if (isTouchOutside(currentFocus, ev)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(
                            currentFocus.getWindowToken(), 0);
                }
            }
            isHandled = super.dispatchTouchEvent(ev);
        } else {
            // Every other event goes straight to the window's view tree and falls back to
            // onTouchEvent when no view consumes it.
            if (getWindow().superDispatchTouchEvent(ev)) {
                isHandled = true;
            } else {
                isHandled = onTouchEvent(ev);
            }
        }

        return isHandled;
    }

    /**
     * Same rule as UIBaseActivity.isTouchOutside: true only for an EditText and a point outside
     * its window rectangle, with edges counting as outside. A null view or any other view type
     * gives false.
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Acts only on the first down event of a back press; repeat events from holding the key
        // fall through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {

            if (exitOnDoubleBack) {
                // Example: presses at 10000 ms and 11500 ms differ by 1500, which is not over
                // 2000, so the second press finishes the activity. Presses 2500 ms apart show the
                // toast again and restart the window. The event is consumed in both cases.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    uiLayer.showToast("再按一次退出程序");
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            } else {
                // Without double-back, the activity finishes and the event still goes on to
                // super.onKeyDown.
                finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }
}
