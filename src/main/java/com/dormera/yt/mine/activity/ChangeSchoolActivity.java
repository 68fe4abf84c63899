/*
 * Lets the user pick a school from a server list filtered by typed text, or submit the typed text
 * itself. schoolNames backs the list adapter. loadSchools empties it and requests names for a key,
 * then on response refills it and messages the handler field, which refreshes the adapter. Every
 * text change reloads the list and shows the clear and add controls only while the trimmed text is
 * non-empty. Tapping a row or the add control calls submitSchool, which posts user_id and the
 * encoded school name on a MultipartUploader thread and closes the screen on any parsed reply.
 */
package com.dormera.yt.mine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.parser.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSchoolActivity extends UIBaseActivity implements View.OnClickListener {
    private TextView addTv;
    private ImageView deleteIv;
    private EditText searchEt;
    private ListView schoolList;
    private ArrayAdapter schoolAdapter;
    /**
     * Set from the user_id intent extra in onCreate and sent with every submission; a missing
     * extra leaves it null.
     */
    private String userId="";
    public List<String> schoolNames = new ArrayList();
    /**
     * arg1 123 marks a finished list load, and any other message is ignored.
     */
    Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1==123){
                // the adapter is backed by schoolNames, so only a refresh is needed
                schoolAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_change_school);
        uiLayer.setLeftText(R.string.titleBack);
        uiLayer.setTitle(R.string.selectSchool);
        userId=getIntent().getStringExtra("user_id");
        initViews();
        bindListeners();

    }

    private void initViews() {
        addTv = (TextView) findViewById(R.id.ChangeSchoolTvAdd);
        deleteIv = (ImageView) findViewById(R.id.ChangeSchoolIvDel);
        searchEt = (EditText) findViewById(R.id.ChangeSchoolEt);
        schoolList = (ListView) findViewById(R.id.ChangeSchoolLv);
        schoolAdapter = new ArrayAdapter(this, R.layout.item_change_school, R.id.ChangeSchItemTv, schoolNames);
        schoolList.setAdapter(schoolAdapter);

        // The first load uses an empty key, before anything has been typed.
        loadSchools("");
    }

    private void bindListeners() {
        deleteIv.setOnClickListener(this);
        addTv.setOnClickListener(this);
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
                // Runs on every edit, so each keystroke starts a new request. The trimmed text is
                // URL-encoded because loadSchools appends the key to the query string unchanged;
                // "a b" becomes "a+b".
                String keySchool=searchEt.getText().toString().trim();
                try {
                    loadSchools(URLEncoder.encode(keySchool,"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The clear and add controls are shown and clickable only for non-empty text, so
                // an empty name cannot be submitted through the add control.
                if (keySchool.length() > 0) {
                    deleteIv.setVisibility(View.VISIBLE);
                    addTv.setVisibility(View.VISIBLE);
                    addTv.setClickable(true);
                    deleteIv.setClickable(true);
                } else {
                    deleteIv.setVisibility(View.GONE);
                    addTv.setVisibility(View.GONE);
                    deleteIv.setClickable(false);
                    addTv.setClickable(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // position indexes schoolNames directly, which matches the rows because the adapter
        // displays that list.
        schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submitSchool(schoolNames.get(position));
            }
        });
    }

    private void loadSchools(String key) {
        // Clearing and refreshing before the request removes the previous results while the new
        // ones load.
        schoolNames.clear();
        schoolAdapter.notifyDataSetChanged();
        String url = ApiUrls.schoolListUrl+"?key="+key;
        try {
            uiLayer.requestJson(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                	// Clearing again on arrival makes the list hold exactly this response's parsed
                	// names; the adapter refresh is left to handler.
                	schoolNames.clear();
                	schoolNames.addAll(ResponseParser.parseSchoolNames(ChangeSchoolActivity.this, response));
                	Message mes=new Message();
            	    mes.arg1=123;
            	    handler.sendMessage(mes);                
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error the list stays empty and a busy toast is shown.
                    uiLayer.dismissLoading();
                    uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The school name is URL-encoded before sending. Code 200 shows the success toast and any
     * other code the failure toast, and the screen closes either way. A non-JSON body only logs
     * and leaves the screen open, and a what other than 0 or SUCCESS shows the busy toast.
     */
    private void submitSchool(String schName) {
        String infoSetUrl = ApiUrls.infoSetUrl;
        HashMap<String, String> textParams = new HashMap<String, String>();
        textParams.put("user_id", userId);
        try{
            textParams.put("school", URLEncoder.encode(schName,"UTF-8"));
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ChangeSchoolIvDel:
                // Clearing the text fires onTextChanged, which reloads the list with an empty key
                // and hides both controls.
                searchEt.setText("");
                break;

            case R.id.ChangeSchoolTvAdd:
                // Submits the typed text as it is, whether or not it appears in the list.
                submitSchool(searchEt.getText().toString().trim());
                break;
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same keyboard handling as ChangePwdActivity: hide it when a touch starts outside the
        // focused view, and otherwise dispatch as Activity does.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev))
            return true;
        else
            return onTouchEvent(ev);
    }
}
