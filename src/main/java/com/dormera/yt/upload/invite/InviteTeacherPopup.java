/*
 * Shows a teacher-invite popup over a host activity in one of two modes, dimming the host window
 * to 0.6 alpha while shown and restoring it on dismiss. With mode 0 it asks the server for up to
 * three random teachers and shows the first. The user can swap to the next one or confirm the one
 * shown through TeacherPickListener. Any other mode shows the finished layout, and mode 1 also
 * counts down five seconds before closing both the popup and the host. The context must be a
 * UIBaseActivity, and closing requires an InviteTeacherActivity; the shared teachers list, whose
 * head is always the teacher on screen, ties the response, swap and confirm paths together.
 */
package com.dormera.yt.upload.invite;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.view.LoadButton;
import com.dormera.yt.upload.model.UploadInfo;
import com.dormera.yt.upload.activity.InviteTeacherActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteTeacherPopup extends PopupWindow implements OnClickListener, Listener<JSONObject>,
        ErrorListener{

    /**
     * ******************** 声明 ***********************
     */
    private Context context;
    /**
     * 弹窗模式：0 邀请中，1 邀请完成
     */
    private int mode;
    private String inviteInfo;
    private ImageView closeIcon, userIcon;

    public LoadButton confirmButton;
    private TextView userName;
    private TextView changeUserView;
    private TextView connectText;
    private LinearLayout invitingLayout;
    private LinearLayout inviteOverLayout;

    /**
     * 加载布局
     */
    private LayoutInflater inflater;
    private View contentView;
    private ImageLoader imageLoader;

    /**
     * Filled by onResponse, shrunk from the front by refreshTeacher, and read at index 0 by the
     * confirm button, so its head is the teacher currently shown.
     */
    private List<UploadInfo> teachers = new ArrayList<>();

    /**
     * Called with the head of teachers when confirm is pressed in mode 0.
     */
    private TeacherPickListener listener;

    /*接口*/
    public interface TeacherPickListener {
        void onTeacherPicked(UploadInfo upload);
    }

    /**
     * ******************** 声明结束 ********************
     */

    /**
     * 提示框
     *
     * @param context     内容
     * @param mode        弹窗模式：0 邀请中，1 邀请完成
     * @param inviteInfo  邀请信息
     * @param listener   选择老师的接口回调
     */
    @SuppressWarnings("deprecation")
    public InviteTeacherPopup(Context context, int mode, String inviteInfo, TeacherPickListener listener) {
        super(context);

        this.context = context;
        this.inviteInfo = inviteInfo;
        this.listener = listener;
        this.mode = mode;

        imageLoader = VolleyManager.getInstance(context).getImageLoader();

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the PopupWindow, not a view tree, hosts it.
        contentView = this.inflater.inflate(R.layout.pop_invite, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.MyPopupWindow);// 弹入弹出的动画

        // A ColorDrawable with no colour set is fully transparent, so only the inflated layout is
        // visible.
        setBackgroundDrawable(new ColorDrawable());
        this.setFocusable(true);// 弹出窗口获取焦点
        this.setOutsideTouchable(false);// 设置控件之外点击是否有效;
        this.setTouchable(true);// popup里面窗口可点击
        // Together with setOutsideTouchable(false), this keeps the popup open until code dismisses
        // it.
        this.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 拦截窗口外部的点击，点击外部不关闭
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    // Consuming ACTION_OUTSIDE swallows taps outside the popup; returning false
                    // for other events lets them reach the popup's own views.
                    return true;
                }
                return false;
            }
        });
        // Views must be looked up before listeners are attached to them and before any response
        // writes into userIcon and userName.
        bindViews();
        bindListeners();
        if (mode == 0) {
            // limit=3 caps the list at three teachers, which gives at most two swaps; this popup
            // is both the success and the error listener.
            requestTeachers(ApiUrls.randomTeacUrl + "?limit=3"
                    , this
                    , this);
        }

        // 关闭时恢复窗口透明度
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置窗口透明度
                WindowManager.LayoutParams attr = ((UIBaseActivity) context).getWindow().getAttributes();
                attr.alpha = 1.0f; // 设置参数
                ((UIBaseActivity) context).getWindow().setAttributes(attr);
            }
        });
        // 设置窗口透明度
        WindowManager.LayoutParams attr = ((UIBaseActivity) context).getWindow().getAttributes();
        // Dims the host while the popup is up; the cast fails if the context is not a
        // UIBaseActivity.
        attr.alpha = 0.6f; // 设置参数
        ((UIBaseActivity) context).getWindow().setAttributes(attr);
    }

    /**
     * ******************** 提示的一系列监听及点击注册 ********************
     */
    private void bindViews() {
        this.invitingLayout = (LinearLayout) this.contentView.findViewById(R.id.llytInviting);
        this.inviteOverLayout = (LinearLayout) this.contentView.findViewById(R.id.llytInviteOver);
        this.connectText = (TextView) this.contentView.findViewById(R.id.inviteConnect);
        this.closeIcon = (ImageView) this.contentView.findViewById(R.id.ivCloseDialog);
        this.userIcon = (ImageView) this.contentView.findViewById(R.id.ivUserIcon);
        this.userName = (TextView) this.contentView.findViewById(R.id.tvUserName);
        this.changeUserView = (TextView) this.contentView.findViewById(R.id.ivUserChange);
        this.confirmButton = (LoadButton) this.contentView.findViewById(R.id.btnUserConfirm);

        // Any mode other than 0 takes the finished layout.
        if (mode == 0) {
            this.changeUserView.setVisibility(View.VISIBLE);
            this.closeIcon.setVisibility(View.VISIBLE);
            this.invitingLayout.setVisibility(View.VISIBLE);
            this.inviteOverLayout.setVisibility(View.GONE);
            this.connectText.setText(R.string.recommendTeacherAd);
        } else {
            this.userIcon.setImageResource(R.drawable.invite_finish);
            this.changeUserView.setVisibility(View.INVISIBLE);
            this.closeIcon.setVisibility(View.GONE);
            this.inviteOverLayout.setVisibility(View.VISIBLE);
            this.invitingLayout.setVisibility(View.GONE);
            this.connectText.setText(R.string.recommendTeacherAd1);
        }
        // Only mode 1 starts the countdown, so other non-zero modes show the finished layout
        // without closing themselves.
        if (mode == 1) {
            countDownTimer.start();
        }
    }

    /**
     * 注册监听事件
     */
    private void bindListeners() {
        this.confirmButton.setOnClickListener(this);
        this.changeUserView.setOnClickListener(this);
        this.closeIcon.setOnClickListener(this);
    }

    /**
     * Field initialisers run before the constructor body, so this timer already exists when
     * bindViews starts it. It runs 5000 ms with 1000 ms ticks.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 1 * 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left; for example, 4987 ms left shows "4".
            confirmButton.setText((millisUntilFinished / 1000) + "");
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            // Clearing the listener on every tick keeps the button inert during the countdown.
            confirmButton.setOnClickListener(null);
        }
        @Override
        public void onFinish() {
            confirmButton.setText("0");
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            // Dismissing first lets the dismiss listener restore the host's alpha before the host,
            // which must be an InviteTeacherActivity, is finished.
            dismiss();
            ((InviteTeacherActivity)InviteTeacherPopup.this.context).finish();
        }
    };

    /**
     * 点击事件
     *
     * @see OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivCloseDialog:
                ((InviteTeacherActivity)InviteTeacherPopup.this.context).finish();
                this.dismiss();
                break;
            case R.id.ivUserChange:
                // Passes the shared list itself, so the swap changes what confirm will send.
                refreshTeacher(teachers);
                break;
            case R.id.btnUserConfirm:
                // With no teacher offered (the request failed, found none or has not answered)
                // there is nobody to invite.
                if (mode == 0 && !teachers.isEmpty()) {
                    // Showing the loading state and dropping the listener means repeated taps
                    // cannot call onTeacherPicked twice.
                    this.confirmButton.showLoading();
                    this.confirmButton.setOnClickListener(null);
                    listener.onTeacherPicked(teachers.get(0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }

    @Override
    public void onResponse(JSONObject response) {
        // Only a reply with code 200 and api "randomteac" is used below; any other reply leaves
        // teachers unchanged.
        JsonObjectWrapper wrapper = new JsonObjectWrapper(response);
        LogUtils.debug("TAG", response.toString());

        try {
            JsonListWrapper infoList = new JsonListWrapper(response.getJSONArray("info"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (wrapper.getInt("code") == 200 && wrapper.getString("api").equals("randomteac")) {
            // Each entry of "info" is appended in order, so the server's first teacher becomes the
            // head of the list.
            for (int i = 0; i < wrapper.getArray("info").size(); i++) {
                UploadInfo upload = new UploadInfo();
                upload.parseFrom(wrapper.getArray("info").getObject(i));
                teachers.add(upload);

                // Only the first entry is put on screen; the rest wait for swaps. The picture
                // falls back to user_icon_error while loading or on failure.
                if(i == 0) {
                    ImageLoader.ImageListener listener = imageLoader.getImageListener(userIcon
                            , R.drawable.user_icon_error
                            , R.drawable.user_icon_error);
                    imageLoader.get(wrapper.getArray("info").getObject(0).getString(
                            "process_url"), listener);
                    userName.setText(wrapper.getArray("info").getObject(0).getString("name"));
                }
            }
        }
    }

    /**
     * 刷新老师信息
     *
     * @param infos 数据
     */
    public void refreshTeacher(List<UploadInfo> infos) {
        /*判断是否超过一个老师*/
        if (infos.size() > 1) {
            // Drops the head only while more than one teacher remains. With three teachers, the
            // first swap leaves two and shows the second; the second swap leaves one, shows the
            // third and shows the toast. Later swaps keep that last teacher and show the toast
            // again, and an empty list changes nothing.
            infos.remove(0);
        }
        /*判断是否还有老师*/
        if (infos.size() > 0) {
            ImageLoader.ImageListener listener = imageLoader.getImageListener(userIcon
                    , R.drawable.user_icon_error
                    , R.drawable.user_icon_error);
            imageLoader.get(infos.get(0).getProcessUrl(), listener);
            userName.setText(infos.get(0).getName());
        }
        /* 当返回被换光是提示不能换了*/
        if(infos.size()==1) {
            // The toast appears as soon as only one teacher is left to show.
            Toast.makeText(context, "今天的换一换的机会已经用光了", Toast.LENGTH_SHORT).show();
        } else if(infos.size()>1){
            /*继续换*/
        }
    }

    /**
     * 请求页数据
     */
    public void requestTeachers(String url, Listener<JSONObject> listener, ErrorListener errorListener) {
        LogUtils.debug("TAG", url);
        // A GET with an empty body. Volley calls the listeners on the main thread, so onResponse
        // may touch views directly.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET, url, "", listener, errorListener
        );
        // Tagging by simple class name lets the queue cancel all of this popup's requests by that
        // tag.
        jsonRequest.setTag(getClass().getSimpleName());
        // Uses the app-wide request queue from VolleyManager, the same manager that supplies the
        // image loader.
        VolleyManager.getInstance(context).getRequestQueue().add(jsonRequest);
    }
}
