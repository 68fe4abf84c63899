/*
 * Second step of password recovery. The user types the SMS code and a new password twice. The code
 * is checked with the SMS SDK for the number passed in the "phone" extra; on success the MD5 of
 * the password is posted to the server and the login screen opens. Control runs in order:
 * submitModify checks the form and submits the code, the SDK callback posts to modifyHandler or
 * errorHandler, and modifyHandler starts a MultipartUploader thread whose own Handler reads the
 * reply. A 60-second countdown guards the resend link. Tapping the link sets xml_getfindcode_had
 * and closes this screen, so FindPassword1Activity sends a new code in its onResume.
 */
package com.dormera.yt.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第2步更新密码
 */
public class FindPassword2Activity extends UIBaseActivity implements
        View.OnClickListener {

    private Button submitButton;
    private EditText codeEdit;
    private TextView phoneHint;
    private TextView countdownText;
    private EditText passwordEdit;// 第一次输入的密码
    private EditText confirmEdit;// 确认密码
    /**
     * Taken from the previous screen's extra, and null if the extra is absent. It is shown in
     * phoneHint and sent to the server as account.
     */
    private String phone;
    /**
     * Verification code captured at submit time. modifyHandler sends this stored value, so edits
     * to the field after submitting are not sent.
     */
    private String code;
    private boolean pending = false;
    private CheckBox firstLockBox;// 第一次输入密码输入状况：选中时可视，非选中不可视
    private CheckBox secondLockBox;// 第二次输入密码输入状况：选中时可视，非选中不可视

    /**
     * Counts 60 seconds in 1-second ticks and is started in initViews. Each tick truncates the
     * remaining milliseconds to whole seconds, so 42300 ms shows 42, and keeps the link disabled.
     * onFinish re-enables the link so a click can reach onClick.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        public void onTick(long lMillis) {

            countdownText.setText((lMillis / 1000) + "秒后可重发");
            countdownText.setEnabled(false);
        }

        public void onFinish() {
            countdownText.setEnabled(true);
            countdownText.setText(R.string.startGetCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_find_password2);
        uiLayer.setTitleBackground(R.color.transparent);
        uiLayer.setTitle(R.string.startForgetPwdHint);
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.color43B7FF));
        uiLayer.getLeftView().setTextColor(getResources().getColor(R.color.color43B7FF));
        uiLayer.getTitleView().setTextSize(20f);
        uiLayer.setLeftText(R.string.titleBack);

        initSms();
        // 获取前一个Activity传过来的信息
        Intent intent = getIntent();
        if (null != intent) {
            phone = intent.getStringExtra("phone");
        }

        // Cleared on entry, so the flag is true only after a resend tap on this screen and is
        // never left over from an earlier visit.
        SharedPrefsManager.getInstance().putBoolean("xml_getfindcode_had", false);

        initViews();
        setListeners();
    }

    private void setListeners() {
        countdownText.setOnClickListener(this);
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Same rule as step one: only a hardware Enter key event is consumed, and soft
            // keyboard actions keep their default handling.
            public boolean onEditorAction(TextView p1, int p2,
                                          android.view.KeyEvent event) {
                // 软键盘动作键触发时没有按键事件
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView p1, int p2,
                                          android.view.KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView p1, int p2,
                                          android.view.KeyEvent event) {
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Checked shows the password as plain text and unchecked masks it. Each box controls only
        // its own field.
        firstLockBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            passwordEdit
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        } else {
                            passwordEdit
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                    }

                });
        secondLockBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            confirmEdit
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        } else {
                            confirmEdit
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                    }

                });
    }

    private void initViews() {
        // 初始化控件
        submitButton = (Button) findViewById(R.id.act_find_password2_btn);
        codeEdit = (EditText) findViewById(R.id.act_find_password2_linearlayout_sms_codeet);
        phoneHint = (TextView) findViewById(R.id.act_find_password2_linearlayout_hint_tip_phonenumber);
        countdownText = (TextView) findViewById(R.id.act_find_password2_linearlayout_sms_tvtime);
        passwordEdit = (EditText) findViewById(R.id.act_find_password2_linearlayout_firstpassword_et);
        confirmEdit = (EditText) findViewById(R.id.act_find_password2_linearlayout_secondtpasseord_et);
        // phone was already read in onCreate before initViews runs, so the hint can be filled
        // here.
        phoneHint.setText(phone);
        // The countdown starts on entry because step one has just sent a code.
        countDownTimer.start();
        firstLockBox = (CheckBox) findViewById(R.id.act_find_password2_linearlayout_firstpassword_cb_lock);
        secondLockBox = (CheckBox) findViewById(R.id.act_find_password2_linearlayout_secondpassword_cb_lock);
        // Both password fields start masked, so the text stays hidden until an eye box is checked.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
        confirmEdit.setTransformationMethod(PasswordTransformationMethod
                .getInstance());
    }

    /**
     * Public and taking a View, the signature a layout onClick attribute needs. It only forwards
     * to submitModify.
     */
    public void onclick(View view) {
        submitModify();
    }

    /**
     * 提交信息
     */
    private void submitModify() {
        // The SDK is called only when the passwords match and meet the format. The spinner stays
        // up through the SDK check and the server request until a handler dismisses it.
        if (isFormValid()) {
            uiLayer.showLoading(getResources().getString(R.string.startModifying));
            code = codeEdit.getText().toString().trim();
            SMSSDK.submitVerificationCode("86", phone, code);
        } else {
            uiLayer.showCustomToast(R.string.dataInputPwdUn, R.drawable.pwdhint);
        }
    }

    /**
     * 输入密码的合法性
     */
    private boolean isFormValid() {
        // A mismatch or empty password returns false without a toast here, leaving only the
        // caller's custom toast. A format failure shows its own toast here, and the caller then
        // shows its custom toast as well.
        String first = passwordEdit.getText().toString().trim();
        String second = confirmEdit.getText().toString().trim();
        if (!first.equals(second) || TextUtils.isEmpty(first)) {
            return false;
        }
        if (isValidPassword(first)) {
            return true;
        } else {
            uiLayer.showToast(R.string.startInputFormatError);
        }
        return false;
    }

    /**
     * Null or empty input returns false first. Examples: a1b2c3 passes, 123456 fails (all digits),
     * abcdef fails (all letters), a1b2c fails (5 characters), and a1_b2c fails (underscore).
     */
    public static boolean isValidPassword(String str) {
        boolean flag = false;
        if (!TextUtils.isEmpty(str)) {
            String stringPwd = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";// 验证密码（由字母和数字混合组成，6-20位）
            flag = str.matches(stringPwd);
        }
        return flag;
    }


    @Override
    public void onClick(View v) {
        // Resend: setting the flag and finishing hands control back to FindPassword1Activity,
        // whose onResume requests a new code.
        switch (v.getId()) {
            case R.id.act_find_password2_linearlayout_sms_tvtime:
                SharedPrefsManager.getInstance().putBoolean("xml_getfindcode_had", true);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every SDK event handler registered so far, including any added by other screens.
        SMSSDK.unregisterAllEventHandler();
        uiLayer.dismissLoading();
    }

    private void initSms() {
        SMSSDK.initSDK(FindPassword2Activity.this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        SMSSDK.registerEventHandler(new EventHandler() {

            @Override
            public void afterEvent(
                    int event, int result, java.lang.Object data) {

                // Only a completed submit event moves on, and a completed GET event is ignored
                // here. Any failure dismisses the spinner and reaches errorHandler with arg1 100.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        Message message = new Message();
                        message.arg1 = 123;
                        modifyHandler.sendMessage(message);
                    }
                } else {
                    uiLayer.dismissLoading();
                    Message message = new Message();
                    message.arg1 = 100;
                    errorHandler.sendMessage(message);
                }
            }
        });
    }

    Handler modifyHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.arg1 == 123) {
                // The password is sent as an uppercase MD5 hex string, never as typed.
                String url = ApiUrls.findPwdUrl;
                String password = passwordEdit.getText().toString().trim();
                String finalPwd = md5Hex(password);
                // 请求数据
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("account", phone);
                params.put("pass", finalPwd);
                // The same zone and code that went to the SDK are sent along with the account and
                // hashed password.
                params.put("zone", "86");
                params.put("code", code);
                // This inner Handler is created inside modifyHandler's handleMessage, which runs
                // on the main thread, so its callbacks can touch the UI.
                MultipartUploader uploader = new MultipartUploader(url, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // what 0 is ignored. SUCCESS carries the response body as a String in obj.
                        // Any other value dismisses the spinner and shows the busy toast.
                        switch (msg.what) {
                            case 0:
                                break;
                            case MultipartUploader.SUCCESS:
                                // 请求成功
                                String result = (String) msg.obj;
                                try {
                                    JsonObjectWrapper wrapper = new JsonObjectWrapper(
                                            new JSONObject(result));
                                    // This local code is the server's status and shadows the SMS
                                    // code field; 200 means the password was changed.
                                    int code = wrapper.getInt("code");
                                    if (code == 200) {//修改密码完成，跳转到登录页面重新登录
                                        uiLayer.dismissLoading();
                                        uiLayer.showToast(R.string.dataModifySeccess);

                                        Intent intent = new Intent(FindPassword2Activity.this,
                                                LoginActivity.class);
                                        // Login opens and this screen finishes, so pressing back
                                        // does not return to the form.
                                        uiLayer.startActivity(intent);

                                        finish();
                                    } else {
                                        uiLayer.dismissLoading();
                                        uiLayer.showToast(R.string.dataModifyFailure);
                                    }
                                } catch (JSONException e) {
                                    // A response that is not valid JSON is only printed.
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                uiLayer.dismissLoading();
                                uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
                                break;
                        }
                    }
                }, params);
                // The request runs on its own thread, and nothing here waits for it; the reply
                // arrives through the Handler above.
                new Thread(uploader).start();//启动线程

            } else {
                uiLayer.showCustomToast(R.string.dataModifyFailure, R.drawable.pwdhint);
            }

        }
    };

    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.arg1 == 100) {
                uiLayer.showToast(R.string.startVerifyvtCodeErroe);
            }
        }
    };

    /**
     * Each digest byte is masked to 0–255 and written as two hex digits. Byte 0x0A gives "a",
     * padded to "0a"; byte -1 gives "ff". The 16 bytes give 32 characters, which are then
     * uppercased, for example "0AFF…". If either checked exception is thrown, the result stays
     * empty.
     */
    public String md5Hex(String msg) {
        String hex = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(msg.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                int value = bytes[i] & 0xff;
                if (Integer.toHexString(value).length() == 1) {
                    sb.append("0").append(Integer.toHexString(value));
                } else {
                    sb.append(Integer.toHexString(value));
                }
            }
            hex = sb.toString();
            hex = hex.toUpperCase();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return hex;
    }

    /*
     * （非 Javadoc）键盘弹出时，点击空白处隐藏软键盘
     *
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN it hides the keyboard when the touch is outside the focused view, and the
        // event is still dispatched normally. Other actions go to the window first and reach
        // onTouchEvent only if nothing there consumed them.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutside(view, event)) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                            0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }
}
