/*
 * Shows an about screen inside the shared title layout and fills a version label with the
 * installed package's version name. onCreate sets up the title bar and content first, then
 * showVersion finds the label and asks getVersionName for the package's versionName.
 */
package com.dormera.yt.mine.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;

public class AboutUsActivity extends UIBaseActivity {

    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_about_us);
        uiLayer.setTitle(R.string.aboutUs);
        uiLayer.setLeftText(R.string.titleBack);
        uiLayer.getLeftView().setTextColor(getResources().getColor(R.color.White));
        uiLayer.getRightView().setBackgroundResource(R.drawable.shengluehao);
        showVersion();
    }

    /**
     * Looks the label up only here, so it must run after inflateContent has added act_about_us. A
     * null or empty name leaves the layout's own text, and a failed package lookup is only logged.
     */
    private void showVersion() {
        versionText = (TextView) findViewById(R.id.tvVersion);
        try {
            String versionName = getVersionName();
            if (!TextUtils.isEmpty(versionName)) {
                versionText.setText("版本号" + versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packageInfo.versionName;
    }
}
