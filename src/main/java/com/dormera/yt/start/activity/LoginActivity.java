/*
 * Signs a user in with a phone number and password. onCreate builds the title bar and views, reads
 * the "hasLogin" extra from the starting intent and wires the listeners. onClick checks the phone
 * format, hashes the password with md5 and starts a MultipartUploader on a new thread, giving it a
 * Handler created on the UI thread. That Handler parses the JSON reply. On code 200 it writes the
 * account fields to SharedPrefsManager, posts an ItemData on EventBus and finishes with result
 * 102, returning the starting intent. dispatchTouchEvent hides the soft keyboard when a press
 * lands outside the focused view.
 */
package com.dormera.yt.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.model.ItemData;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LoginActivity
 * @Description: 登录页面
 */
public class LoginActivity extends UIBaseActivity implements View.OnClickListener {
    private Button loginButton;   //登录按钮
    private TextView registerTextView;  //没有账号，快去注册
    private EditText phoneEditText;   //电话号码输入框
    private EditText passwordEditText;   //密码输入框
    private ImageView clearPhoneImageView; //清楚输入框
    private TextView findPasswordTextView; //忘记密码
    private CheckBox passwordLockCheckBox; //密码显示
    /**
     * Copied from the starting intent's "hasLogin" extra, and false when that extra is absent; on
     * success it decides whether the returned intent gets the "hadLogin" extra.
     */
    private boolean hasLogin;
    /**
     * The intent this activity was started with; the success path reuses it as the result data
     * passed to setResult.
     */
    private Intent caller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.uiLayer.setTitleVisible(true);
        this.uiLayer.inflateContent(R.layout.act_login);
        uiLayer.setTitleBackground(R.color.transparent);
        uiLayer.setTitle(R.string.login_btn);
        uiLayer.setLeftText(R.string.titleBack);
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.color43B7FF));
        uiLayer.getLeftView().setTextColor(getResources().getColor(R.color.color43B7FF));
        uiLayer.getTitleView().setTextSize(20);
        // initViews has to run before setListeners, which dereferences every view field that
        // initViews assigns.
        initViews();
        caller = getIntent();
        hasLogin = caller.getBooleanExtra("hasLogin", false);
        setListeners();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        loginButton = (Button) findViewById(R.id.act_login_btn);  //登录按钮
        registerTextView = (TextView) findViewById(R.id.act_login_tv_jumptoregist);  //没有账号，快去注册
        phoneEditText = (EditText) findViewById(R.id.act_login_linearlayout_phone_et); //手机输入框
        passwordEditText = (EditText) findViewById(R.id.act_login_linearlayout_password_et);  //密码输入框
        clearPhoneImageView = (ImageView) findViewById(R.id.act_login_linearlayout_phonenumber_iv_delete); //清楚输入框
        findPasswordTextView = (TextView) findViewById(R.id.act_login_tv_jumptofindpassword1);  //忘记密码
        passwordLockCheckBox = (CheckBox) findViewById(R.id.act_login_linearlayout_password_cb_lock); //密码显示
        // The password field starts masked; the lock checkbox listener switches between this and
        // the plain-text transformation.
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());  //密码1:隐藏；2:明文
    }

    /**
     * 设置监听事件
     */
    private void setListeners() {
        loginButton.setOnClickListener(this);
        registerTextView.setOnClickListener(this);
        findPasswordTextView.setOnClickListener(this);
        clearPhoneImageView.setOnClickListener(this);
        //密码显示
        passwordLockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as typed and unchecked masks it again; the mode
                // follows the checkbox only, not the field's content.
                if (isChecked) {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
            }
        });
        //电话号码输入框变化监听
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible and clickable only while the phone field holds at
                // least one character, so an empty field never offers clearing.
                if (s.length() > 0) {
                    clearPhoneImageView.setVisibility(View.VISIBLE);
                    clearPhoneImageView.setClickable(true);

                } else {
                    clearPhoneImageView.setVisibility(View.GONE);
                    clearPhoneImageView.setClickable(false);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events are consumed, so pressing Enter does nothing here; IME actions
                // can arrive with a null event and fall through to default handling by returning
                // false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same handling as the phone field: a hardware Enter is swallowed, and keyboard
                // actions without an event return false.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 判断输出框中的内容
     */
    private boolean checkPhoneInput() {
        // Trimmed before validation, matching the trimmed value that onClick sends as the account,
        // so surrounding spaces never make a valid number fail.
        String phone = phoneEditText.getText().toString().trim();
        if (!isValidPhone(phone)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any loading indicator a login still in progress left showing when the activity is
        // torn down.
        uiLayer.dismissLoading();

    }

    /**
     * 判断手机
     */
    public static boolean isValidPhone(String mobileNumber) {
        // Null or empty input is rejected before matching. matches() must cover the whole string:
        // 11 digits, the first "1" and the second one of 3, 5, 7 or 8. Example: "13812345678"
        // passes, "12812345678" fails on the second digit and "1381234567" fails with only ten
        // digits.
        if (TextUtils.isEmpty(mobileNumber))
            return false;
        else
            return mobileNumber
                    .matches("[1][3578]\\d{9}");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_login_linearlayout_phonenumber_iv_delete: //清除号码
                // Clearing the phone also empties the password, but only when the phone field had
                // text; with an empty phone field neither field is touched.
                if (phoneEditText.getText().length() > 0) {
                    phoneEditText.setText("");
                    passwordEditText.setText("");
                }
                break;
            case R.id.act_login_btn:   //登录
                final String phone = phoneEditText.getText().toString().trim();
                // For a badly formed number no request is made and only the input-error toast
                // below is shown.
                if (checkPhoneInput()) {
                    uiLayer.showLoading(getResources().getString(R.string.startLogining));
                    //通过handler获取数据等待加载
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case MultipartUploader.SUCCESS:
                                    JsonObjectWrapper wrapper = null;
                                    try {
                                        // On SUCCESS, msg.obj is cast to String and parsed as
                                        // JSON; text that is not a JSON object raises
                                        // JSONException, which the catch below prints.
                                        wrapper = new JsonObjectWrapper(new JSONObject((String) msg.obj));
                                        if (wrapper.getInt("code") == 200) {
                                            // 存储登录信息
                                            SharedPrefsManager.getInstance().putString("xml_usr_id", wrapper.getString("user_Id"));
                                            SharedPrefsManager.getInstance().putString("xml_account", wrapper.getString("account"));
                                            SharedPrefsManager.getInstance().putString("xml_phone", wrapper.getString("phone"));
                                            SharedPrefsManager.getInstance().putString("sessionId", wrapper.getString("sessionId"));
                                            SharedPrefsManager.getInstance().putString("xml_user_type", wrapper.getString("user_type"));
                                            SharedPrefsManager.getInstance().putString("xml_reg_Tpye", wrapper.getString("reg_Tpye"));
                                            SharedPrefsManager.getInstance().putBoolean("xml_login_had", true);
                                            // Reset to false on every successful login so an
                                            // earlier session's value does not carry over; the
                                            // reg_Tpye check below sets it to true only for
                                            // "001009".
                                            SharedPrefsManager.getInstance().putBoolean("xml_platform_teac", false); //其他平台老师
                                            SharedPrefsManager.getInstance().putString("xml_usr_role", wrapper.getString("user_type"));
                                            ItemData itemData = new ItemData();
                                            itemData.checked = true;
                                            itemData.role = wrapper.getString("user_type");
                                            // Posted only after "xml_usr_role" is stored, because
                                            // MainActivity's ItemData subscriber calls onRefresh,
                                            // which reads that key to choose the upload or comment
                                            // fragment.
                                            EventBus.getDefault().post(itemData);
                                            if (wrapper.getString("reg_Tpye").equals("001009")) {
                                                SharedPrefsManager.getInstance().putBoolean("xml_platform_teac", true);  //得到平台老师
                                                LogUtils.debug("TAG", "reg_type");
                                            }
                                            LogUtils.debug("reg_Tpye------", wrapper.getString("reg_Tpye"));
                                            LogUtils.debug("user_type------", wrapper.getString("user_type"));
                                            // The starting intent gains the "hadLogin" extra only
                                            // when it arrived with "hasLogin" set; either way it
                                            // is returned with result code 102.
                                            if (hasLogin && caller != null) {
                                                caller.putExtra("hadLogin", true);
                                            }
                                            setResult(102, caller);
                                            uiLayer.showToast(R.string.startLoginOk);
                                            uiLayer.dismissLoading();
                                            finish();
                                        } else if (wrapper.getInt("code") == 401) {
                                            uiLayer.dismissLoading();
                                            uiLayer.showToast(wrapper.getString("msg"));
                                        } else {
                                            uiLayer.dismissLoading();
                                            uiLayer.showCustomToast(R.string.startLoginError, R.drawable.pwdhint);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // HTTP_ERROR and FAILURE share one branch: loading is dismissed,
                                // the busy toast is shown and the inputs stay as they were.
                                case MultipartUploader.HTTP_ERROR:
                                case MultipartUploader.FAILURE:
                                    uiLayer.dismissLoading();
                                    uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
                                    break;
                            }
                        }
                    };
                    //MD5 加密密码
                    String password = md5(passwordEditText.getText().toString().trim());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("account", phone);
                    map.put("password", password);
                    MultipartUploader mUploader = new MultipartUploader(ApiUrls.loginUrl, handler, map);
                    // The uploader gets the URL, the handler and the form map, and runs on its own
                    // thread so the request stays off the UI thread.
                    new Thread(mUploader).start();
                } else {
                    uiLayer.showCustomToast(R.string.startInputPhoneError, R.drawable.pwdhint);
                }
                break;
            case R.id.act_login_tv_jumptoregist: //立即注册
                startActivity(new Intent(LoginActivity.this,
                        RegistActivity.class));
                break;
            case R.id.act_login_tv_jumptofindpassword1://忘记密码
                startActivity(new Intent(LoginActivity.this, FindPassword1Activity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 密码 MD5 加密大写字母
     */
    public String md5(String str) {
        MessageDigest digest = null;
        try {
            // Hashes the UTF-8 bytes of str into 16 bytes, writes each byte as two hex digits and
            // uppercases the result, giving 32 characters.
            digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes("UTF-8"));
            byte[] md5 = digest.digest();
            StringBuffer buffer = new StringBuffer();
            // 把没一个byte 做一个与运算 0xff;
            for (byte b : md5) {
                // 与运算
                int number = b & 0xff;
                String hexString = Integer.toHexString(number);
                // Values below 16 give a single hex digit and get a leading zero, so every byte
                // takes two characters: byte 10 gives "a", appended as "0a" and later uppercased
                // to "0A".
                if (hexString.length() == 1) {
                    buffer.append("0").append(Integer.toHexString(0xff & b));
                } else {
                    buffer.append(Integer.toHexString(0xff & b));
                }
            }
            // 标准的md5加密后的结果
            return buffer.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }

        // Reached only when MD5 or UTF-8 is unavailable; both exceptions are caught silently and
        // the empty string is returned in place of a hash.
        return "";
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keyboard hiding is checked only on ACTION_DOWN; the event still goes through the normal
        // super dispatch afterwards, so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                //获取InputMethodManager，隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first, and onTouchEvent runs only when nothing in the
        // window handled them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
}
