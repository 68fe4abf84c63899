/*
 * Settings screen offering an about page, an update check, a contact dial and logout. The login
 * flag is read once in onCreate. It decides whether the logout button is visible and is checked
 * again before logging out. The update check runs as the CheckVersion service rather than a
 * screen. Logout clears the stored flag, opens the login screen and finishes this one.
 */
package com.dormera.yt.mine.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.mine.service.CheckVersion;
import com.dormera.yt.start.activity.LoginActivity;

/**
 * @ClassName: SetActivity
 * @Description: 设置
 * 
 */
public class SetActivity extends UIBaseActivity implements View.OnClickListener {
    private View aboutUsView, contactView, findNewView;
    private Button exitLoginButton;
    /**
     * Snapshot of the stored login flag taken in onCreate; it is not re-read if the flag changes
     * while this screen is open.
     */
    private boolean loggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_set);

        // 设置蓝色填充的状态栏
        uiLayer.setStatusBarColor(R.color.color43B7FF);
        uiLayer.setTitle(R.string.dataSet);
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.transparent));
        uiLayer.setLeftText(R.string.titleBack);

        // Read once at creation. initViews depends on it, so it must be set first.
        loggedIn = SharedPrefsManager.getInstance().getBoolean("xml_login_had");
        initViews();
        initListeners();
    }
 // ==========================================================================
    // Private Methods
 // ==========================================================================
    /**
     * 初始化
     */
    private void initViews() {
        exitLoginButton = (Button) findViewById(R.id.BtnExitLogin);
        aboutUsView = findViewById(R.id.AboutUs);
        contactView = findViewById(R.id.CContactB);
        findNewView = findViewById(R.id.FindNewVb);
        // Hides the logout button entirely when not logged in, so it takes no space.
        if (loggedIn) {
            exitLoginButton.setVisibility(View.VISIBLE);
        } else {
            exitLoginButton.setVisibility(View.GONE);
        }
    }
    
    private void initListeners() {
        exitLoginButton.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
        findNewView.setOnClickListener(this);
        contactView.setOnClickListener(this);
    }

  //==========================================================================
    // Implemented Methods
    //==========================================================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.AboutUs:
            Intent intent = new Intent(this, AboutUsActivity.class);
            uiLayer.startActivity(intent);
            break;
        case R.id.FindNewVb:
            // Starts the CheckVersion service with both "msg" and "about" set to true; the service
            // decides what these extras do.
            Intent serviceIntent = new Intent(this, CheckVersion.class);
            serviceIntent.putExtra("msg", true);
            serviceIntent.putExtra("about", true);
            startService(serviceIntent);
            break;
        case R.id.CContactB:
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call, so no call permission is needed.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "01000000000"));
            uiLayer.startActivity(callIntent);
            break;
        case R.id.BtnExitLogin:
            // The button is hidden when logged out, and this check repeats that guard, so a tap
            // never logs out an already logged-out user.
            if (loggedIn) {// 如果已经登录
                // The stored flag is cleared before the login screen opens, so later reads see a
                // logged-out state. finish() removes this settings screen from the back stack.
                SharedPrefsManager.getInstance().putBoolean("xml_login_had", false);
                Intent loginIntent = new Intent(this, LoginActivity.class);
                uiLayer.startActivity(loginIntent);
                finish();
            }
            break;
        default:
            break;
        }
    }  
}
