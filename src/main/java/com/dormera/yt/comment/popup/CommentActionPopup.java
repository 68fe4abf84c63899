/*
 * Shows a small popup menu over a UIBaseActivity and turns its taps into refuse, recommend or
 * share actions on one composition, chosen by the integer type. Types 1 to 3 each inflate one
 * layout and wire only that layout's rows to onClick, while type 0 inflates nothing and just sends
 * a GET request from the constructor. Refuse and recommend requests go through the activity's
 * uiLayer with this popup as both success and error listener, so onResponse tells their replies
 * apart by the "api" field of the returned JSON. The host window is dimmed when a layout popup is
 * built and restored in the dismiss listener.
 */
package com.dormera.yt.comment.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.NetworkUtils;
import com.dormera.yt.base.utils.ShareUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.ToastUtil;

import org.json.JSONObject;

/**
 * 作文操作弹出菜单，type 决定使用的布局：<br />
 * 0：不加载布局，只发起请求<br />
 * 1：拒绝点评<br />
 * 2：分享、推荐<br />
 * 3：分享作文<br />
 */
public class CommentActionPopup extends PopupWindow implements View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {
    private LayoutInflater inflater;
    /**
     * Only the rows of the chosen layout are looked up and the rest stay null, which is why
     * onClick can switch on view ids without checking type.
     */
    private LinearLayout refuseLayout,shareLayout,recommendLayout,shareCompLayout;
    private View popupView;
    private Context context;
    private String targetId,shareTitle;
    /**
     * Receives the refuse outcome; it may be null, in which case a failed request shows a toast
     * instead.
     */
    private ResultCallback callback;

    /**
     * Reports the outcome of a refuse request: 1 when the server answers code 200, 0 for any
     * other code, and 0 when a request of this popup fails.
     */
    public interface ResultCallback {
        public void onResult(int status);
    }

    private int type;
    //在这个方法中初始化布局对象
    public CommentActionPopup(Context context, int type, String targetId,String shareTitle,ResultCallback callback) {
        super(context);

        this.context = context;
        this.targetId = targetId;
        this.shareTitle = shareTitle;
        this.callback = callback;
        this.type = type;

        // TextUtils.isEmpty covers both null and "", so the share sheet falls back to the app name
        // in either case.
        if(TextUtils.isEmpty(this.shareTitle)){
            this.shareTitle = context.getResources().getString(R.string.app_name);
        }

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Any type other than 1, 2 or 3, including 0, inflates nothing, leaving popupView null for
        // the content view and skipping the dimming step further down.
        if (type == 1) {
            popupView = inflater.inflate(R.layout.pop_comment_list_refuse, null);
            refuseLayout = (LinearLayout) popupView.findViewById(R.id.llytPopRefuse);
            refuseLayout.setOnClickListener(this);
        } else if (type == 2) {
            popupView = inflater.inflate(R.layout.pop_comment_right_top, null);
            shareLayout = (LinearLayout) popupView.findViewById(R.id.llytPopShard);
            recommendLayout = (LinearLayout) popupView.findViewById(R.id.llytPopRecommend);

            shareLayout.setOnClickListener(this);
            recommendLayout.setOnClickListener(this);
        } else if (type == 3) {
            popupView = inflater.inflate(R.layout.pop_share_right_top, null);
            shareCompLayout = (LinearLayout) popupView.findViewById(R.id.llytPopShardComp);
            shareCompLayout.setOnClickListener(this);
        }

        //设置为View
        this.setContentView(popupView);
        //设置宽度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可以动画
        this.setAnimationStyle(R.style.MyPopupWindow);

        // An empty ColorDrawable draws nothing, so only the inflated layout is visible.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setFocusable(true);// 设置window如果聚集不能被外面的事件触发
        this.setOutsideTouchable(false);// 外面的事件传递不到window
        this.setTouchable(true);
        //实现一个ontouch监听器
        this.setTouchInterceptor(new View.OnTouchListener() {
            // Returning true consumes the outside touch after dismissing; every other event
            // returns false so it still reaches the row click listeners.
            public boolean onTouch(View v, MotionEvent event) {
                //设置window在触摸outside的时候dismiss
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // The random-teacher request uses this popup as its listeners, so its reply reaches
        // onResponse, which acts only when the api field is refusecorrect or addrecomm, and a
        // failure reaches onErrorResponse.
        if (type == 0) {
            sendRequest(ApiUrls.randomTeacUrl+"?limit=3", this, this);
        }

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.6 alpha set in the constructor, restoring the host window to full
                // opacity; the cast needs the context to be a UIBaseActivity.
                WindowManager.LayoutParams lp = ((UIBaseActivity) CommentActionPopup.this.context).getWindow().getAttributes();
                lp.alpha = 1f;
                ((UIBaseActivity) CommentActionPopup.this.context).getWindow().setAttributes(lp);
            }
        });
        // The host window dims to 60% as soon as the popup is constructed, not when it is shown.
        // Type 0 has no view and is never shown or dismissed, so it leaves the window as it is.
        if (popupView != null) {
            WindowManager.LayoutParams lp = ((UIBaseActivity) context).getWindow().getAttributes();
            lp.alpha = 0.6f;
            ((UIBaseActivity) context).getWindow().setAttributes(lp);
        }

    }

    @Override
    public void onClick(View v) {
        // Both share rows call the same share helper with the composition id and title; only the
        // layout they sit in differs.
        switch (v.getId()){
            case R.id.llytPopRefuse:
                submitRefuse(targetId);
                break;
            case R.id.llytPopShard:
                ShareUtils.showShare(this.context, targetId, shareTitle);
                break;
            case R.id.llytPopRecommend:
                submitRecommend(targetId);
                break;
            case R.id.llytPopShardComp:
                ShareUtils.showShare(this.context, targetId, shareTitle);
                break;
        }
    }

    /**
     * 提交拒绝点评请求
     */
    public void submitRefuse(final String compId){
        // Sends the refuse request only when the context is a UIBaseActivity, the user passes
        // checkLogin and the network is up, with a toast instead when offline. The composition id
        // goes in comp_id and the stored user id in teac_id, so compId "42" gives refuseCorrectUrl
        // + "?comp_id=42&teac_id=" + userId.
        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id");
        if(context instanceof UIBaseActivity){
            if(((UIBaseActivity)context).checkLogin()){
                if(NetworkUtils.isNetworkAvailable(context)){
                    String url = ApiUrls.refuseCorrectUrl + "?comp_id=" + compId + "&teac_id=" + userId;
                    ((UIBaseActivity) context).uiLayer.requestJson(url, this, this);
                }else{
                    ((UIBaseActivity) context).uiLayer.showCustomToast(R.string.noConnection,R.drawable.item_close_button);
                }
            }
        }
        // Dismissal runs whichever branch was taken, including a failed login check or no network.
        dismiss();
    }

    public void submitRecommend(final String compId) {
        // Same checks as submitRefuse, but the stored user id is sent as user_id to the recommend
        // endpoint, and the reply is reported by toast in onResponse rather than through the
        // callback.
        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id");
        if (context instanceof UIBaseActivity) {
            if (((UIBaseActivity) context).checkLogin()) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String url = ApiUrls.addRecommUrl + "?comp_id=" + compId + "&user_id=" + userId;
                    ((UIBaseActivity) context).uiLayer.requestJson(url, this, this);
                } else {
                    ((UIBaseActivity) context).uiLayer.showCustomToast(R.string.noConnection, R.drawable.item_close_button);
                }
            }
        }
        dismiss();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any network or server error reports 0 to the callback when one was given, otherwise it
        // only shows the generic request-error toast.
        if (callback != null) {
            callback.onResult(0);
        } else {
            ToastUtil.getInstance().showToast(R.string.requestError);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // Refuse and recommend replies both arrive here, so the "api" field picks the branch; a
        // reply whose api value is neither of the two changes nothing.
        JsonObjectWrapper wrapper = new JsonObjectWrapper(response);
        LogUtils.debug("TAG", response.toString());
        if(wrapper.getString("api").equals("refusecorrect")){
            if(wrapper.getInt("code")==200){
                callback.onResult(1);
            }else{
                callback.onResult(0);
            }
        }
        if (wrapper.getString("api").equals("addrecomm")) {
            // For addrecomm, 200 shows the fixed success string, 401 shows the server's msg text
            // with the same tick icon as success, and any other code shows msg as an error toast,
            // e.g. code 500 with msg "x" shows an error toast reading "x".
            if(wrapper.getInt("code")==200){
                ToastUtil.getInstance().
                        showToastWithIconRes(R.string.recommendSuccess, R.drawable.toast_msg_right);
            }else if(wrapper.getInt("code")==401){
                ToastUtil.getInstance().
                        showToastWithIcon(wrapper.getString("msg"), R.drawable.toast_msg_right);
            }else{
                ToastUtil.getInstance().showErrorToast(wrapper.getString("msg"));
            }
        }
    }

    public void sendRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        LogUtils.debug("TAG", url);
        // The empty string is the request body argument, so the GET carries no body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, "", listener, errorListener);

        /**
         * 以类名作为请求标识
         */
        request.setTag(this.getClass().getSimpleName());
        // The request joins the queue held by the VolleyManager instance; the tag, the simple
        // class name "CommentActionPopup", lets requests from every instance be cancelled together
        // with RequestQueue.cancelAll.
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }
}
