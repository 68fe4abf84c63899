/*
 * Lets the user set their sex with two radio buttons and saves the choice as soon as a button is
 * clicked. onCreate reads user_id and user_sex from the intent, and initViews preselects the
 * matching button. onClick posts user_id and the URL-encoded value for the clicked button to the
 * info-setting URL through a MultipartUploader thread. Each button has its own Handler, and either
 * one closes the screen once a JSON reply is parsed, whatever its code.
 */
package com.dormera.yt.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSexActivity extends UIBaseActivity implements View.OnClickListener {
    private RadioGroup sexGroup;
    private RadioButton manRb, womanRb;
    private String userId="";
    private String userSex="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set with setContentView directly rather than through uiLayer, and the
        // title bar is hidden.
        setContentView(R.layout.act_change_sex);
        uiLayer.setTitleVisible(false);
        Intent intent=getIntent();
        userId=intent.getStringExtra("user_id");
        userSex=intent.getStringExtra("user_sex");

        initViews();
        bindListeners();

    }

    private void initViews() {
        sexGroup = (RadioGroup) findViewById(R.id.ChangeSexRg);
        manRb = (RadioButton) findViewById(R.id.ChangeSexManRb);
        womanRb = (RadioButton) findViewById(R.id.ChangeSexWomanRb);
        // Only an exact match of the literal checks the man button; any other non-empty value
        // checks the woman button, and an empty or missing value leaves both unchecked.
        if(!TextUtils.isEmpty(userSex)){
            if(userSex.equals("男")){
                sexGroup.check(R.id.ChangeSexManRb);
            }else{
                sexGroup.check(R.id.ChangeSexWomanRb);
            }
        }
    }

    private void bindListeners() {
        // Click listeners fire on every tap, including a tap on the already checked button, so
        // re-selecting the current value still sends a request.
        manRb.setOnClickListener(this);
        womanRb.setOnClickListener(this);

    }

    /**
     * The request map is built before the switch, so a click from any view id other than the two
     * buttons builds it but sends nothing.
     */
    @Override
    public void onClick(View v) {
        String infoSetUrl = ApiUrls.infoSetUrl;
        HashMap<String, String> textParams = new HashMap<String, String>();
        textParams.put("user_id", userId);
        switch (v.getId()) {
            case R.id.ChangeSexManRb:
                try {
                    textParams.put("sex", URLEncoder.encode("男","UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Treats what 0 as a no-op and SUCCESS as a JSON reply whose code picks the
                // success or failure toast before finish. Anything else dismisses loading and
                // shows the busy toast.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0:
                                break;
                            case MultipartUploader.SUCCESS:
                                try {
                                    JsonObjectWrapper object = new JsonObjectWrapper(new JSONObject((String) msg.obj));

                                    if (object.getInt("code") == 200) {
                                        uiLayer.showToast(R.string.dataModifySeccess);
                                        finish();
                                    } else {
                                        uiLayer.showCustomToast(R.string.dataModifyFailure, R.drawable.pwdhint);
                                        finish();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            default:
                                uiLayer.dismissLoading();
                                uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
                                break;
                        }
                    }
                };

                MultipartUploader uploader = new MultipartUploader(infoSetUrl, handler, textParams);
                new Thread(uploader).start();
                break;
            case R.id.ChangeSexWomanRb:
                try {
                    textParams.put("sex", URLEncoder.encode("女","UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Unlike handler above, this one has no case 0, so what 0 lands in default and,
                // like every other non-SUCCESS message, only dismisses loading without a toast.
                Handler handler1 = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what){
                            case MultipartUploader.SUCCESS:

                                try {
                                    JsonObjectWrapper object = new JsonObjectWrapper(new JSONObject((String) msg.obj));
                                    if (object.getInt("code") == 200) {
                                        uiLayer.showToast(R.string.dataModifySeccess);
                                        finish();
                                    } else {
                                        uiLayer.showCustomToast(R.string.dataModifyFailure, R.drawable.pwdhint);
                                        finish();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            default:
                                uiLayer.dismissLoading();
                                break;
                        }
                    }
                };
                // Both branches post to the same infoSetUrl with the same user_id; only the sex
                // value differs.
                MultipartUploader uploader1 = new MultipartUploader(infoSetUrl, handler1, textParams);
                new Thread(uploader1).start();
                break;
        }
    }
}
