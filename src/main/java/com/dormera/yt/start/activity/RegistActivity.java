/*
 * Drives phone-number sign-up in three stages. The user requests an SMS code, enters the same
 * valid password twice, and submits. SMSSDK then checks the code before the account is created on
 * the server. initSmsSdk registers one SDK callback that sends a message with arg1 123 to
 * registerHandler on success, or arg1 100 to verifyErrorHandler on any failure. registerHandler
 * posts the type, account and MD5 password through MultipartUploader on a background thread. It
 * reads phoneAccount, which submitRegistration stores before asking the SDK to verify, so that
 * step must come first. On success the activity stores the profile, posts the role on EventBus and
 * opens MainActivity.
 */
package com.dormera.yt.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dormera.yt.R;
import com.dormera.yt.app.UserTypeManager;
import com.dormera.yt.base.model.ItemData;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机注册页面
 */
public class RegistActivity extends UIBaseActivity implements View.OnClickListener {
    /**
     * View references are filled by initViews and are only valid after onCreate has run it.
     */
    private EditText phoneEdit, smsCodeEdit, passwordEdit, confirmPasswordEdit;
    private TextView sendCodeText, loginLinkText;
    private RadioGroup userTypeGroup;
    private RadioButton studentRadio, teacherRadio;
    private RadioGroup bgGroup;
    private Button registerButton;
    private ImageView phoneClearIcon;
    private CheckBox passwordToggle, confirmToggle;
    /**
     * Set in submitRegistration just before verification, and read later by registerHandler as the
     * account to register, so the phone field can change afterwards without affecting the request.
     */
    private String phoneAccount;//获取电话号码
    private String smsCode;//获取验证码
    /**
     * Resend throttle: runs for 60 seconds and ticks once a second, keeping the send-code text
     * disabled until onFinish re-enables it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeText.setEnabled(false);
            // Integer division drops the fraction, e.g. 45300 ms left shows "45秒后可重发".
            sendCodeText.setText(millisUntilFinished / 1000 + "秒后可重发");
        }

        @Override
        public void onFinish() {
            // Restores the clickable get-code label so another code can be requested.
            sendCodeText.setEnabled(true);
            sendCodeText.setText(R.string.startGetCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_regist);
        uiLayer.setTitleBackground(R.color.transparent);
        uiLayer.setTitle(R.string.startRegist);
        uiLayer.setLeftText(R.string.titleBack);
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.color43B7FF));
        uiLayer.getLeftView().setTextColor(getResources().getColor(R.color.color43B7FF));
        uiLayer.getTitleView().setTextSize(20);
        // The SDK handler is registered before the views get listeners, so no code request or
        // submit can happen before a callback is in place.
        initSmsSdk();
        initViews();
        setListeners();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.act_regist_linearlayout_phonenumber_et);
        smsCodeEdit = (EditText) findViewById(R.id.act_regist_linearlayout_sms_codeet);
        passwordEdit = (EditText) findViewById(R.id.act_regist_linearlayout_firstpassword_et);
        confirmPasswordEdit = (EditText) findViewById(R.id.act_regist_linearlayout_secondtpasseord_et);
        phoneClearIcon = (ImageView) findViewById(R.id.act_regist_linearlayout_phonenumber_iv_delete);
        sendCodeText = (TextView) findViewById(R.id.act_regist_linearlayout_sms_tvtime);
        loginLinkText = (TextView) findViewById(R.id.act_regist_hyperlink_tologin);
        registerButton = (Button) findViewById(R.id.act_regist_btn);
        userTypeGroup = (RadioGroup) findViewById(R.id.act_regist_rg);
        studentRadio = (RadioButton) findViewById(R.id.act_regist_rb_student);
        teacherRadio = (RadioButton) findViewById(R.id.act_regist_rb_teacher);
        bgGroup = (RadioGroup) findViewById(R.id.act_regist_rg_bg);
        passwordToggle = (CheckBox) findViewById(R.id.act_login_linearlayout_firstpassword_cb_lock);
        confirmToggle = (CheckBox) findViewById(R.id.act_login_linearlayout_secondpassword_cb_lock);
        // Both password fields start masked; the lock checkboxes switch them between masked and
        // plain text.
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * 设置监听器
     */
    private void setListeners() {
        sendCodeText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneClearIcon.setOnClickListener(this);
        loginLinkText.setOnClickListener(this);
        // Consumes only a hardware Enter key event; IME action buttons pass a null event, return
        // false and keep their default handling.
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        smsCodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });
        confirmPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            }
        });

        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked means show the password as typed; unchecked puts the masking
                    // transformation back.
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
            }
        });
        confirmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                } else {
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown and clickable only while the phone field has text, so
                // onClick's clear branch is reachable only then.
                if (s.length() > 0) {
                    phoneClearIcon.setVisibility(View.VISIBLE);
                    phoneClearIcon.setClickable(true);
                } else {
                    phoneClearIcon.setVisibility(View.GONE);
                    phoneClearIcon.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        userTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the decorative background group in step with the chosen user type; other
                // ids leave it unchanged.
                switch (checkedId) {
                    case R.id.act_regist_rb_teacher:
                        bgGroup.check(R.id.act_regist_rb_teacher_bg);
                        break;
                    case R.id.act_regist_rb_student:
                        bgGroup.check(R.id.act_regist_rb_student_bg);
                        break;
                }
            }
        });

        // Runs after the listener above is attached, so the default student choice also selects
        // the student background.
        userTypeGroup.check(R.id.act_regist_rb_student);
    }


    /**
     * 单机事件
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.act_regist_linearlayout_phonenumber_iv_delete:
                // Clearing an empty field is skipped, which avoids a needless text change event.
                if (phoneEdit.getText().length() > 0) {
                    phoneEdit.setText("");
                }
                break;
            case R.id.act_regist_linearlayout_sms_tvtime://单机获取验证码事件进行提交获取验证码并倒计时
                // Taking focus away from the inputs before validating means the current phone text
                // is what gets checked.
                sendCodeText.requestFocus();
                if (isPhoneInputValid()) {
                    // The same "86" argument and trimmed phone are used again in
                    // submitRegistration, so the code is verified against the number it was sent
                    // to.
                    SMSSDK.getVerificationCode("86", phoneEdit.getText().toString().trim());
                    // The countdown starts as soon as the request is made, not when the SDK
                    // reports that the SMS was sent.
                    countDownTimer.start();
                } else {
                    uiLayer.showCustomToast(R.string.startInputPhoneError, R.drawable.pwdhint);
                }
                break;
            case R.id.act_regist_btn://点击注册
                submitRegistration();
                break;
            case R.id.act_regist_hyperlink_tologin://点击登录，直接跳转到登录页面
                // Going to login finishes this page, so Back from login does not return to
                // registration.
                Intent toLogin = new Intent(this, LoginActivity.class);
                uiLayer.startActivity(toLogin);
                finish();
                break;
        }
    }

    /**
     * 处理注册呢登录注册人信息设置
     */
    private void submitRegistration() {
        // Checks run in order: phone first, then passwords. Loading is shown only once both pass,
        // and the SDK result is what later dismisses it.
        if (isPhoneInputValid()) {
            if (checkPasswords()) {
                uiLayer.showLoading(getResources().getString(R.string.startRegisting));
                phoneAccount = phoneEdit.getText().toString().trim();
                smsCode = smsCodeEdit.getText().toString().trim();
                // Starts SDK verification only. The server request is made later, from
                // registerHandler, when the SDK reports EVENT_SUBMIT_VERIFICATION_CODE complete.
                SMSSDK.submitVerificationCode("86", phoneAccount, smsCode);
            }
        } else {
            uiLayer.showCustomToast(R.string.startInputPhoneError, R.drawable.pwdhint);
        }
    }

    /**
     * 验证密码
     */
    private boolean checkPasswords() {
        String password = passwordEdit.getText().toString().trim();
        String confirm = confirmPasswordEdit.getText().toString().trim();
        boolean result = false;
        // A mismatch or an empty first password shows the mismatch toast. A matching pair that
        // breaks the format rule shows the format toast instead.
        if (!TextUtils.isEmpty(password) && password.equals(confirm)) {
            if (isValidPassword(password)) {
                result = true;
            } else {
                uiLayer.showToast(R.string.startInputFormatError);
            }
        } else {
            uiLayer.showCustomToast(R.string.dataInputPwdUn, R.drawable.pwdhint);
        }
        return result;
    }

    /**
     * 操作completed，注销事件句柄
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every SMSSDK event handler so the callback from initSmsSdk no longer reaches
        // this destroyed activity.
        SMSSDK.unregisterAllEventHandler();
        uiLayer.dismissLoading();
    }

    private boolean isPhoneInputValid() {
        return isValidPhone(phoneEdit.getText().toString().trim());
    }

    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        } else {
            // matches() tests the whole string: 11 digits with the second digit 3, 5, 7 or 8. For
            // example "13812345678" passes, while "12812345678" and a 10-digit number fail.
            return phone.matches("[1][3578]\\d{9}");
        }
    }

    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        } else {
            // Accepts 6 to 20 letters or digits, and the two lookaheads reject strings made only
            // of digits or only of letters. "abc123" passes; "123456", "abcdef" and "abc_12" fail.
            return password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
        }
    }

    /**
     * 验证码校验通过后提交注册信息到服务器
     */
    Handler registerHandler = new Handler() {
        // Created as a field initializer, so it is bound to the main thread's looper. The SDK
        // callback delivers messages here, and the UI work below therefore runs on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            /**
             * 当没有错误的时候在实行
             */
            if (msg.arg1 == 123) {
                //提交基本信息到服务器
                String url = ApiUrls.registerUrl;
                // The teacher radio maps to "001010"; anything else, including the default student
                // choice, sends "001011".
                String userType = userTypeGroup.getCheckedRadioButtonId() == R.id.act_regist_rb_teacher ? "001010" : "001011";
                // The password is read from the field when the message arrives, while the account
                // comes from phoneAccount captured at submit time.
                String password = passwordEdit.getText().toString().trim();
                String newMd5 = null;
                // The server receives only the uppercase hex digest, never the typed password.
                newMd5 = md5(password);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", userType);
                params.put("account", phoneAccount);//phone
                params.put("password", newMd5);
                // The uploader reports back through this main-thread handler, distinguishing
                // outcomes by msg.what.
                MultipartUploader multipartUploader = new MultipartUploader(url, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case MultipartUploader.SUCCESS:
                                try {
                                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                                    JsonObjectWrapper jsonObjectWrapper = new JsonObjectWrapper(jsonObject);
                                    // Only code 200 counts as success. Code 401 shows the server's
                                    // own msg text, and any other code shows the generic failure
                                    // toast.
                                    if (jsonObjectWrapper.getInt("code") == 200) {
                                        // These keys hold the session and profile for later
                                        // screens. xml_login_had marks the user as logged in.
                                        SharedPrefsManager.getInstance().putString("xml_usr_id", jsonObjectWrapper.getString("user_Id"));
                                        SharedPrefsManager.getInstance().putString("xml_account", jsonObjectWrapper.getString("account"));
                                        SharedPrefsManager.getInstance().putString("xml_phone", jsonObjectWrapper.getString("phone"));
                                        SharedPrefsManager.getInstance().putString("sessionId", jsonObjectWrapper.getString("sessionId"));
                                        SharedPrefsManager.getInstance().putString("xml_user_type", jsonObjectWrapper.getString("user_type"));
                                        SharedPrefsManager.getInstance().putString("xml_reg_Tpye", jsonObjectWrapper.getString("reg_Tpye"));
                                        SharedPrefsManager.getInstance().putBoolean("xml_login_had", true);
                                        uiLayer.dismissLoading();
                                        uiLayer.showToast(R.string.startRegistOk);
                                        // Reset to false first, so it is true only when this
                                        // response's reg_Tpye is exactly "001009".
                                        SharedPrefsManager.getInstance().putBoolean("xml_platform_teac", false);
                                        if (!TextUtils.isEmpty(jsonObjectWrapper.getString("reg_Tpye")) && jsonObjectWrapper.getString("reg_Tpye").equals("001009")) {
                                            SharedPrefsManager.getInstance().putBoolean("xml_platform_teac", true);
                                        }
                                        Intent intent = new Intent(RegistActivity.this, MainActivity.class);
                                        UserTypeManager.setUserType(jsonObjectWrapper.getString("user_type"));
                                        String usrRole = jsonObjectWrapper.getString("user_type");
                                        //将角色写入缓存
                                        SharedPrefsManager.getInstance().putString("xml_usr_role", usrRole);
                                        // The role is broadcast with checked set true so EventBus
                                        // subscribers can react to the new user type. The same
                                        // role is also stored under xml_usr_role.
                                        ItemData item = new ItemData();
                                        item.checked = true;
                                        item.role = usrRole;//角色
                                        EventBus.getDefault().post(item);
                                        uiLayer.startActivity(intent);
                                        finish();
                                    } else if (jsonObjectWrapper.getInt("code") == 401) {
                                        uiLayer.dismissLoading();
                                        uiLayer.showToast(jsonObjectWrapper.getString("msg"));
                                    } else {
                                        uiLayer.dismissLoading();
                                        uiLayer.showCustomToast(R.string.startRegistFail, R.drawable.pwdhint);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // A what of 0 is ignored here, and no toast is shown.
                            case 0:
                                break;
                            // Any other uploader result counts as a transport failure: loading is
                            // dismissed and the busy message is shown.
                            default:
                                uiLayer.dismissLoading();
                                uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
                                break;
                        }

                    }
                }, params);
                new Thread(multipartUploader).start();
            }
        }
    };
    /**
     * 验证码校验失败提示
     */
    Handler verifyErrorHandler = new Handler() {
        // Like registerHandler, this is bound to the main looper, so the toast is shown on the UI
        // thread.
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 100) {
                uiLayer.showToast(R.string.startVerifyvtCodeErroe);
            }
        }
    };

    /**
     * 初始化SMSSDK
     */
    private void initSmsSdk() {
        // 初始化SMSSDK
        SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // One handler serves every SDK event. Only a completed EVENT_SUBMIT_VERIFICATION_CODE
        // leads to registration, and a completed code request does nothing.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == SMSSDK.RESULT_COMPLETE) {//回调完成
                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {//验证码验证成功
                        Message msg = new Message();
                        msg.arg1 = 123;
                        registerHandler.sendMessage(msg);
                    }
                } else {
                    // Any non-complete result, including a failed code request, dismisses loading
                    // and shows the verification-error toast.
                    uiLayer.dismissLoading();
                    Message msg = new Message();
                    msg.arg1 = 100;
                    verifyErrorHandler.sendMessage(msg);
                }
            }
        });
    }

    /*
      *32位加密
      */
    public String md5(String string) {
        // Returns an empty string when MD5 or UTF-8 is unavailable, because both exceptions are
        // caught and nothing else is set.
        String hex = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes("UTF-8"));
            byte[] result = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                // Masking turns the signed byte into 0 to 255, e.g. byte -1 becomes 255 and gives
                // "ff".
                int val = result[i] & 0xFF;
                // Single-digit values get a leading zero, e.g. 10 becomes "0a", so each byte gives
                // exactly two characters and the 16-byte digest gives 32.
                if (Integer.toHexString(val).length() == 1) {
                    sb.append("0").append(Integer.toHexString(val));
                } else {
                    sb.append(Integer.toHexString(val));
                }
            }
            // Uppercasing makes the result look like "0AFF…", which is the form sent as the
            // password parameter.
            hex = sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            //ignore
        } catch (UnsupportedEncodingException e) {
            //ignore
        }
        return hex;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // The keyboard is hidden only on finger-down, and only when isTouchOutside reports the
        // touch is outside the focused view. The event is still dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window first and fall back to onTouchEvent only when the
            // window does not consume them.
            ret = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
        }
        return ret;
    }
}
