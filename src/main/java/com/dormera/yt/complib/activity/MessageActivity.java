package com.dormera.yt.complib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Description: 消息首页
 */
public class MessageActivity extends UIBaseActivity implements View.OnClickListener, Response.ErrorListener,
        Response.Listener<JSONObject> {

    private LinearLayout backMsgLayout, pdMsgLayout;
    private TextView backMsgCountText, pdMsgCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_msg);
        uiLayer.setTitle(R.string.compMessage);
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.transparent));
        uiLayer.setLeftText(R.string.titleBack);

        initViews();
        bindListeners();
    }

    private void initViews() {
        backMsgLayout = (LinearLayout) findViewById(R.id.linearBackMsg);
        pdMsgLayout = (LinearLayout) findViewById(R.id.linearPdMsg);
        backMsgCountText = (TextView) findViewById(R.id.tvBackMsgSize);
        pdMsgCountText = (TextView) findViewById(R.id.tvPdMsgSize);
    }

    private void bindListeners() {
        backMsgLayout.setOnClickListener(this);
        pdMsgLayout.setOnClickListener(this);

        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString();
        String url = ApiUrls.todoCountUrl + "?user_id=" + userId;
        uiLayer.requestJson(url, MessageActivity.this, MessageActivity.this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The back-message entry opens the comm list, matching the comm count that onResponse
            // puts on its badge.
            case R.id.linearBackMsg:
                intent = new Intent(MessageActivity.this, PdMsgActivity.class);
                intent.putExtra("type", "comm");
                uiLayer.startActivity(intent);
                break;
            case R.id.linearPdMsg:
                intent = new Intent(MessageActivity.this, PdMsgActivity.class);
                intent.putExtra("type", "corr");
                uiLayer.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString();
        String url = ApiUrls.todoCountUrl + "?user_id=" + userId;
        uiLayer.requestJson(url, MessageActivity.this, MessageActivity.this);
    }

    /**
     * Any network or server failure shows the busy toast and leaves the badges as they were.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
    }

    /**
     * Accepts only a code of "200", compared as a string. The comm count goes to the back-message
     * badge and the corr count to the other one. A missing field throws JSONException, which is
     * only printed, so the badges keep their old state.
     */
    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response.getString("code").equals("200")) {
                int corrCount = response.getInt("corr");
                int commCount = response.getInt("comm");

                updateBadge(backMsgCountText, commCount);
                updateBadge(pdMsgCountText, corrCount);
            } else {
                uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the badge for zero or negative counts, shows 1 to 99 as the number itself and caps
     * larger ones, so 150 displays as 99+.
     */
    public void updateBadge(TextView badge, int value) {
        if (value > 0) {
            badge.setVisibility(View.VISIBLE);
            if (value > 99) {
                badge.setText("99+");
            } else {
                badge.setText("" + value);
            }
        } else {
            badge.setVisibility(View.GONE);
        }
    }

}
