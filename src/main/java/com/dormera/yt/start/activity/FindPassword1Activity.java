/*
 * First step of password recovery. It checks the typed mobile number and asks the SMS SDK to text
 * a verification code to it under zone 86. Once the SDK reports the code was sent, it opens
 * FindPassword2Activity with that number. The SDK callback does no UI work itself: it posts a
 * Message to navigateHandler or errorHandler, and both run on the thread that created this
 * activity. onResume also sends the code again when the shared flag xml_getfindcode_had is true.
 * FindPassword2Activity sets that flag before closing, so the user comes back here and a fresh
 * code goes out.
 */
package com.dormera.yt.start.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;

/**
 * 找回密码第一步界面
 */
public class FindPassword1Activity extends UIBaseActivity {

    private Button nextButton;
    private EditText phoneEdit;
    /**
     * Number last sent to the SDK. navigateHandler passes this value, not the current field text,
     * to step two, so it must be set before getVerificationCode is called.
     */
    private String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_find_password1);
        uiLayer.setTitleBackground(R.color.transparent);
        uiLayer.setTitle(R.string.startForgetPwdHint);
        uiLayer.setLeftText(R.string.titleBack);
        uiLayer.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.color43B7FF));
        uiLayer.getLeftView().setTextColor(getResources().getColor(R.color.color43B7FF));
        uiLayer.getTitleView().setTextSize(20f);

        // initSms runs before initViews so the SDK is set up and its listener registered before
        // the user can tap anything.
        initSms();
        initViews();
    }

    /**
     * Public and taking a View, the signature a layout onClick attribute needs. A valid number
     * shows the sending spinner and requests the code; anything else only shows a toast.
     */
    public void onclick(View view) {
        if (isPhoneValid()) {
            uiLayer.showLoading(getResources().getString(R.string.startSendCoding));
            // The field is read again and trimmed, so the number sent and later passed on is the
            // one just validated.
            phone = phoneEdit.getText().toString().trim();
            // The result comes back later through the EventHandler registered in initSms, not as a
            // return value.
            SMSSDK.getVerificationCode("86", phone);
        } else {
            uiLayer.showToast(R.string.startInputPhoneError);
        }
    }

    private void initViews() {
        nextButton = (Button) findViewById(R.id.act_find_password1_btn);
        phoneEdit = (EditText) findViewById(R.id.act_find_password1_phone_et);

        phoneEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    // Only a hardware Enter key event is consumed (returns true). Soft keyboard
                    // actions arrive with a null event and fall through to default handling.
                    public boolean onEditorAction(TextView v, int actionId,
                                                  android.view.KeyEvent event) {
                        // 软键盘动作键触发时没有按键事件
                        return event != null && event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER;
                    }
                });
    }

    private boolean isPhoneValid() {
        String phone = phoneEdit.getText().toString().trim();
        return isValidPhone(phone);
    }

    /**
     * Static so it needs no activity. Null or empty input returns false before the regex runs. The
     * pattern needs exactly 11 digits: 13812345678 passes, while 12812345678 (second digit 2) and
     * 1381234567 (10 digits) fail.
     */
    public static boolean isValidPhone(String mobiles) {
        boolean flag = false;
        if (!TextUtils.isEmpty(mobiles)) {
            String regex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
            flag = mobiles.matches(regex);
        }
        return flag;
    }

    /**
     * 初始化验证码插件设置
     */
    private void initSms() {
        SMSSDK.initSDK(FindPassword1Activity.this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        SMSSDK.registerEventHandler(new EventHandler() {

            @Override
            public void afterEvent(
                    int event, int result, java.lang.Object data) {

                // Only a completed GET event navigates, and a completed submit event is ignored on
                // this screen. Any result that is not complete ends in the error toast, whatever
                // the event.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {//验证码发送成功
                            Message message = new Message();
                            // arg1 123 marks success. navigateHandler does not read it, while
                            // errorHandler acts only on 100.
                            message.arg1 = 123;
                            navigateHandler.sendMessage(message);
                        }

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

    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.arg1 == 100) {
                uiLayer.showToast(R.string.startVerifyvtCodeErroe);
            }
        }
    };

    Handler navigateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            //验证码发送成功后，进入设置新密码页面
            Intent intent = new Intent(FindPassword1Activity.this, FindPassword2Activity.class);
            // The key "phone" is what FindPassword2Activity reads in its onCreate.
            intent.putExtra("phone", phone);
            startActivity(intent);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every SDK event handler registered so far, not only the one this activity added.
        SMSSDK.unregisterAllEventHandler();
        uiLayer.dismissLoading();
    }

    @Override
    protected void onResume() {
        // Clears any spinner left from a send request, because a successful send navigates away
        // without dismissing it.
        uiLayer.dismissLoading();
        // True only after the resend tap in FindPassword2Activity. The code is requested again for
        // the number still in the field. The flag is then reset so a later resume does not resend.
        boolean isHad = SharedPrefsManager.getInstance().getBoolean("xml_getfindcode_had");
        if (isHad) {
            if (isPhoneValid()) {
                uiLayer.showLoading(getResources().getString(R.string.startSendCoding));
                phone = phoneEdit.getText().toString().trim();
                SMSSDK.getVerificationCode("86", phone);
            } else {
                uiLayer.showToast(R.string.startInputPhoneError);
            }
            SharedPrefsManager.getInstance().putBoolean("xml_getfindcode_had", false);
        }
        super.onResume();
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
