/*
 * Lets the user change their password using three masked fields, for the old, new and confirmation
 * password, each paired with a checkbox that shows or masks its text. onsubmit first runs
 * checkInputs on the new pair, then requires a non-empty old password. It then MD5-hashes both
 * passwords with md5 and posts them with the stored user id through a MultipartUploader on a
 * background thread. A Handler created in onsubmit receives the result and closes the screen on
 * code 200 or shows a toast. dispatchTouchEvent hides the soft keyboard when a touch starts
 * outside the focused view.
 */
package com.dormera.yt.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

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

public class ChangePwdActivity extends UIBaseActivity {

    private EditText oldPwdEt;
    private EditText newPwdEt;
    private EditText confirmPwdEt;
    /**
     * Visibility toggles in the same order as the three inputs above; findViews must run before
     * bindListeners, or the listeners would be bound to null fields.
     */
    private CheckBox oldPwdCb;
    private CheckBox newPwdCb1;
    private CheckBox newPwdCb2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_change_pwd);
        uiLayer.setTitleBackground(R.color.color43B7FF);
        uiLayer.setTitle(R.string.dataModifyPassword);
        // A transparent title text colour hides the title text while the coloured title bar stays
        // visible.
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.transparent));
        uiLayer.setLeftText(R.string.titleBack);
        findViews();
        bindListeners();

        // Forces all three fields to start masked whatever the layout says; only toggling a
        // checkbox changes this afterwards.
        oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    private void findViews() {
        oldPwdEt = (EditText) findViewById(R.id.ChangePwdOldPwdEt);
        newPwdEt = (EditText) findViewById(R.id.ChangePwdNewPwdEt1);
        confirmPwdEt = (EditText) findViewById(R.id.ChangePwdNewPwdEt2);

        oldPwdCb = (CheckBox) findViewById(R.id.OldPwdCbVisiable);
        newPwdCb1 = (CheckBox) findViewById(R.id.NewPwdCbVisiable1);
        newPwdCb2 = (CheckBox) findViewById(R.id.NewPwdCbVisiable2);
    }

    private void bindListeners() {
        // HideReturnsTransformationMethod shows the characters as typed, so a checked box reveals
        // its field and an unchecked one masks it again.
        oldPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    oldPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    oldPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        newPwdCb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    newPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    newPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
        newPwdCb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    confirmPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    confirmPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

    }

    /**
     * The new/confirm pair is validated first, and only if it passes is the old password checked
     * for emptiness, so with both wrong only the new-password message appears.
     */
    public void onsubmit(View view) {
        if (checkInputs()) {
            String oldPwd = oldPwdEt.getText().toString().trim();
            if (!TextUtils.isEmpty(oldPwd)) {
                uiLayer.showLoading("修改中");
                String resetPwdUrl=ApiUrls.resetPwdUrl;
                String newPwd=newPwdEt.getText().toString().trim();
                // The user id comes from the shared preferences key xml_usr_id, and both passwords
                // are sent only as uppercase MD5 hex.
                String user_id= SharedPrefsManager.getInstance().getString("xml_usr_id");
                String oldpass=md5(oldPwd);
                String newpass=md5(newPwd);
                HashMap<String, String> textParams=new HashMap<String,String>();
                textParams.put("user_id", user_id);
                textParams.put("old_pass", oldpass);
                textParams.put("new_pass",newpass);

                // The no-argument Handler binds to the looper of the thread running onsubmit, so
                // handleMessage and its UI calls run there rather than on the upload thread;
                // SUCCESS carries the response body as a String in obj.
                Handler handler=new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what){
                            case 0:
                                break;
                            case MultipartUploader.SUCCESS:
                                try {
                                    JsonObjectWrapper object = new JsonObjectWrapper(new JSONObject((String) msg.obj));

                                // Code 200 closes the screen, 401 shows the server's msg text, and
                                // any other code shows the generic failure toast; a body that is
                                // not valid JSON only logs the exception.
                                if (object.getInt("code") == 200) {
                                    uiLayer.showToast(R.string.dataModifySeccess);
                                    finish();
                                } else {
                                    if(object.getInt("code")==401){
                                        uiLayer.dismissLoading();
                                        uiLayer.showToast(object.getString("msg"));
                                    }else{
                                        uiLayer.showCustomToast(R.string.dataModifyFailure,R.drawable.pwdhint);
                                    }
                                }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            default:
                                uiLayer.dismissLoading();
                                uiLayer.showCustomToast(R.string.systemBusy,R.drawable.pwdhint);
                                break;
                        }
                    }
                };
                MultipartUploader uploader=new MultipartUploader(resetPwdUrl,handler,textParams);
                // The upload runs on its own thread and reports back only through handler, so this
                // method returns before any result arrives.
                new Thread(uploader).start();
                uiLayer.dismissLoading();
            } else {
                uiLayer.showCustomToast(R.string.dataInputOldPwd,R.drawable.pwdhint);
            }
        }
    }

    /**
     * Returns true only when the trimmed new and confirmation texts are equal, non-empty and pass
     * isPasswordValid, showing its own toast for each failure. "abc123" and "abc123 " trim equal
     * and pass; "123456" twice matches but fails the format check.
     */
    private boolean checkInputs() {
        String newPwd = newPwdEt.getText().toString().trim();
        String confirmPwd = confirmPwdEt.getText().toString().trim();
        if (newPwd.equals(confirmPwd) && !TextUtils.isEmpty(newPwd)) {
            boolean isValid = isPasswordValid(newPwd);

            if (isValid) {
                return true;
            } else {
                uiLayer.showToast(R.string.startInputFormatError);
                return false;
            }

        } else {
            uiLayer.showCustomToast(R.string.dataInputPwdUn,R.drawable.pwdhint);
        }
        return false;
    }

    /**
     * Accepts 6 to 20 ASCII letters and digits that are neither all digits nor all letters,
     * enforced by the two negative lookaheads. "abc123" passes; "123456", "abcdef" and "ab12"
     * fail.
     */
    public boolean isPasswordValid(String password){
        if(TextUtils.isEmpty(password)){
            return false;
        }else{
            return password.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");
        }

    }
    /**
     * Hashes the UTF-8 bytes of source with MD5 and returns the 16-byte digest as 32 uppercase hex
     * characters; if either caught exception is thrown, the initial empty string is returned.
     */
    public  String md5(String source) {
        String md5="";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes("UTF-8"));
            byte[] digest=messageDigest.digest();

            StringBuffer hexString=new StringBuffer();

            for(int i=0;i<digest.length;i++){
                // 0xFF & turns the signed byte into 0..255, so byte -1 becomes 255, "ff". Values
                // below 16 give one hex digit, so a '0' is prepended, e.g. 10 becomes "0a",
                // keeping every byte two characters wide.
                if(Integer.toHexString(0xFF&digest[i]).length()==1){
                    hexString.append('0').append(Integer.toHexString(0xFF&digest[i]));
                }else{
                    hexString.append(Integer.toHexString(0xFF&digest[i]));
                }
            }
            md5=hexString.toString().toUpperCase();
            return md5;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
        }
        return md5;


    }


    /**
     * 点击其他区域隐藏软键盘
     */

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when isTouchOutside reports the touch outside the
        // focused view, and the event is then dispatched normally.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if(isTouchOutside(v, ev)){
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent, the same path
        // Activity.dispatchTouchEvent takes for them.
        if(getWindow().superDispatchTouchEvent(ev))
            return true;
        else
            return onTouchEvent(ev);
    }


}
