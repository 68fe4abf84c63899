/*
 * Helper created by the base activities and fragments. It wraps the host activity to build a
 * shared layout with a title bar above a content container. It also offers toasts, a loading
 * dialog, Volley JSON GET requests, and activity starts with slide transitions. The order of calls
 * matters: call setTitleVisible before inflateContent. inflateContent sets the content view,
 * inflates the screen's layout and only then looks up the title views, so most title setters do
 * nothing until it has run. The title bar's alpha can follow a slide offset through onSlideOffset,
 * or be set fully transparent or opaque.
 */
package com.dormera.yt.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dormera.yt.R;
import com.dormera.yt.base.MainApp;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.NetworkUtils;
import com.dormera.yt.base.view.SildingFinishLayout;
import com.dormera.yt.base.view.ToastUtil;
import com.dormera.yt.base.view.UserLoadDialog;

import org.json.JSONObject;

public class UILayer {
    private String tag = "UILayer";
    /**
     * Host activity for every view lookup, window call and transition call. It is set once by the
     * package-private constructor.
     */
    protected Activity activity;
    public SildingFinishLayout slidingLayout;
    private View titleBar;
    private TextView titleView;
    private TextView leftView;
    private TextView rightView;
    private ImageView rightImageView;
    private UserLoadDialog loadingDialog;
    /**
     * Read once by inflateContent to show or hide the title container, so it must be set before
     * that call.
     */
    private boolean titleVisible;
    private ViewGroup contentContainer;
    private int pendingValue;
    /**
     * One Toast reused by both showToast overloads, so a new message replaces the text of the
     * current toast instead of queuing another. It is built on the MainApp application context.
     */
    private Toast toast;

    UILayer(Activity activity) {
        this.activity = activity;
    }

    public void showToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(MainApp.getInstance(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void showToast(int resId) {
        if (toast == null) {
            toast = Toast.makeText(MainApp.getInstance(), resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }

    /**
     * 当父容器填充了子View后执行
     */
    public void onContentInflated(ViewGroup contens) {
        initTitleBar();
    }

    /**
     * Sends the request only when NetworkUtils reports a connection; it then queues the request
     * and sets MainApp.requestSent. Without a connection it shows the no-connection toast, and
     * neither listener is called.
     */
    public void requestJson(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (NetworkUtils.isNetworkAvailable(MainApp.getInstance())) {
            addJsonRequest(url, listener, errorListener);
            MainApp application = (MainApp) activity.getApplicationContext();
            application.requestSent = true;
        } else {
            showToast(R.string.net_no_connect);
        }
    }

    /**
     * 添加请求到请求队列
     */
    public void addJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        LogUtils.debug("TAG", url);
        // GET request with an empty string body. The tag is this object's runtime class simple
        // name, so requests from every plain UILayer share the tag "UILayer".
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, "", listener, errorListener);
        jsonRequest.setTag(this.getClass().getSimpleName());
        VolleyManager.getInstance(activity).getRequestQueue().add(jsonRequest);
    }

    public void showCustomToast(String tips, int resId) {
        ToastUtil.getInstance().showToastWithIcon(tips, resId);
    }

    public void showCustomToast(int tipsId, int resId) {
        ToastUtil.getInstance().showToastWithIconRes(tipsId, resId);
    }

    public void showCenterToast(int tipsId) {
        ToastUtil.getInstance().showToast(tipsId);
    }

    /**
     * The dialog is created on first use and reused; each call updates its message before showing
     * it.
     */
    public void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new UserLoadDialog(activity);
        }
        loadingDialog.setLoadingMessage(message);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void startActivity(Intent intent) {
        if (activity != null) {
            activity.startActivity(intent);
        }
        // Applies the default slide transition after the start.
        applyTransition();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
        applyTransition();
    }

    /**
     * Exactly two ids override the enter and exit animations. No ids, or any other count, keep the
     * default slide-in-right and slide-out-left pair. Example: applyTransition(a, b) uses a and b,
     * while applyTransition(a) uses the defaults.
     */
    public void applyTransition(int... resIds) {
        int enterId = R.anim.slide_in_right;
        int exitId = R.anim.slide_out_left;
        if (resIds != null && resIds.length == 2) {
            enterId = resIds[0];
            exitId = resIds[1];
        }

        activity.overridePendingTransition(enterId, exitId);
    }

    /**
     * Sets comm_uibase as the content view. It shows title_container only when the host implements
     * UIBaseMarker and titleVisible is set. It then inflates layoutId into the container view,
     * wires the title views, and hands this UILayer to the SildingFinishLayout found as
     * parentContainer.
     */
    public void inflateContent(int layoutId) {
        activity.setContentView(R.layout.comm_uibase);
        titleBar = activity.findViewById(R.id.title_container);
        // 判断是否需要展示标题
        if (activity instanceof UIBaseMarker && titleVisible) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }
        contentContainer = (ViewGroup) activity.findViewById(R.id.container);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(layoutId, contentContainer);

        // onContentInflated calls initTitleBar, which fills the title fields; title setters called
        // before this point find null fields and do nothing. initTitleBar also points titleBar at
        // view_title instead of title_container.
        onContentInflated(contentContainer);

        slidingLayout = (SildingFinishLayout) activity.findViewById(R.id.parentContainer);
        slidingLayout.setUILayer(this);
    }

    /**
     * Example: with a screen width of 1080, offset -540 gives alpha 0.5 and offset 0 gives 1.
     */
    public void onSlideOffset(int offset) {
        setTitleBarAlpha(computeSlideAlpha(offset));
    }

    private void initTitleBar() {
        // Views are looked up in the whole content view. tv_title_left must be present, since a
        // click listener that finishes the activity is set on it without a null check.
        titleBar = activity.findViewById(R.id.view_title);
        titleView = (TextView) activity.findViewById(R.id.tv_title_name);
        if (titleView != null) {
            titleView.setText(activity.getTitle());
        }
        leftView = (TextView) activity.findViewById(R.id.tv_title_left);
        rightView = (TextView) activity.findViewById(R.id.tv_title_right);
        rightImageView = (ImageView) activity.findViewById(R.id.iv_title_right);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    private void setTitleBarAlpha(float alpha) {
        // View.setAlpha exists from API 11, so older devices leave the title bar unchanged;
        // nothing happens while titleBar is null.
        if (titleBar != null && Build.VERSION.SDK_INT >= 11) {
            titleBar.setAlpha(alpha);
        }
    }

    /**
     * 设置标题栏透明
     */
    public void setTitleBarTransparent(boolean isTitleBarTransparent) {
        if (isTitleBarTransparent) {
            LogUtils.debug(tag, "0");
            setTitleBarAlpha(0f);
        } else {
            LogUtils.debug(tag, "1");
            setTitleBarAlpha(1f);
        }
    }

    /**
     * Float division of the offset by the MainApp screen width, plus 1. It gives 1 at offset 0 and
     * drops by 1 for each full screen width of negative offset.
     */
    private float computeSlideAlpha(float offset) {
        return offset / ((MainApp) activity.getApplication()).getScreenWidth() + 1;
    }

    public void setTitle(CharSequence text) {
        if (titleView != null) {
            // This overload also makes the title visible; the resource overload only sets the
            // text.
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
    }

    public void setTitle(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setLeftText(CharSequence text) {
        if (leftView != null) {
            leftView.setVisibility(View.VISIBLE);
            leftView.setText(text);
        }
    }

    public void setLeftText(int resId) {
        if (leftView != null) {
            leftView.setVisibility(View.VISIBLE);
            leftView.setText(resId);
        }
    }

    public void setLeftIcon(int resId) {
        if (leftView != null) {
            leftView.setVisibility(View.VISIBLE);
            // setCompoundDrawables uses the drawable's current bounds, so they are first set to
            // its minimum size. The icon replaces any left drawable and clears the other three
            // sides.
            Drawable drawableLeft = activity.getResources().getDrawable(resId);

            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            leftView.setCompoundDrawables(drawableLeft, null, null, null);
        }
    }

    public TextView getLeftView() {
        return leftView;
    }

    public void setRightText(CharSequence text) {
        if (rightView != null) {
            // Right text and right icon are exclusive: showing one hides the other.
            rightView.setVisibility(View.VISIBLE);
            rightImageView.setVisibility(View.GONE);
            rightView.setText(text);
        }
    }

    public void setRightText(int resId) {
        if (rightView != null) {
            rightView.setVisibility(View.VISIBLE);
            rightImageView.setVisibility(View.GONE);
            rightView.setText(resId);
        }
    }

    public TextView getRightView() {
        return rightView;
    }

    public void setRightIcon(int resId) {
        if (rightImageView != null) {
            rightImageView.setVisibility(View.VISIBLE);
            rightView.setVisibility(View.GONE);
            rightImageView.setImageResource(resId);
        }
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    /**
     * Only affects the title container if called before inflateContent. Afterwards it just makes
     * the left view visible and leaves the container as it is.
     */
    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        if (leftView != null) {
            leftView.setVisibility(View.VISIBLE);
        }
    }

    public View getTitleBar() {
        return titleBar;
    }

    public void setTitleBackground(int resId) {
        // Needs titleBar, which is set by inflateContent.
        titleBar.setBackgroundResource(resId);
    }

    /**
     * Fills the status bar with a colour resource; the window has a coloured status bar from
     * API 21.
     */
    public void setStatusBarColor(int colorResId) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
        }
    }

    public void setPendingValue(int pendingValue) {
        this.pendingValue = pendingValue;
    }
}
