/*
 * Shows a two-second fade-in splash image, and during that time sets up the analytics agent and
 * starts the CheckVersion service with its msg extra set to false. When the animation ends it
 * compares the version name saved under xml_app_version with the installed one. A match opens
 * MainActivity and a difference opens GuidedActivity, and in both cases the splash finishes.
 * onResume and onPause report page and session timing, using the class's simple name as the page
 * name.
 */
package com.dormera.yt.start.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.mine.service.CheckVersion;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends UIBaseActivity {

    private ImageView splashImage;
    private Context context;
    /**
     * Used as the page name for page start and end tracking, so it matches the reports in onResume
     * and onPause.
     */
    private String pageName = getClass().getSimpleName();//当前界面类名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.inflateContent(R.layout.act_splash);
        context = this;
        //统计设置
        MobclickAgent.setDebugMode(true);
        // Automatic activity tracking is turned off because pages are reported manually in
        // onResume and onPause.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //开启版本更新检查服务
        Intent it = new Intent(SplashActivity.this, CheckVersion.class);
        // The extra is false for this launch-time check.
        it.putExtra("msg", false);
        startService(it);

        //===========start 程序启动动画效果===================//
        splashImage = (ImageView) findViewById(R.id.ivSplash);
        //启动图片由透明转向不透明
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        //动画时间
        mAlphaAnimation.setDuration(2000);
        // Fades the image from 30% to full opacity over 2000 ms; navigation happens only when it
        // ends.
        Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                /**
                 * 如果是第一次启动，则先进入功能引导页
                 */
                SharedPrefsManager preference = SharedPrefsManager.getInstance();
                String oldVersion = preference.getString("xml_app_version");
                String newVersion = getVersionName();
                // Any difference, including a first run with nothing stored, sends the user to the
                // guide. An empty name returned by getVersionName is compared the same way.
                if (oldVersion.equals(newVersion)) {
                    Intent mIntent = new Intent();
                    mIntent.setClass(SplashActivity.this, MainActivity.class);
                    uiLayer.startActivity(mIntent);
                } else {
                    Intent mIntent = new Intent();
                    mIntent.setClass(SplashActivity.this, GuidedActivity.class);
                    uiLayer.startActivity(mIntent);
                }
                // The splash finishes after starting either screen, so Back does not return to it.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        //持续开启动画
        splashImage.startAnimation(mAlphaAnimation);
        mAlphaAnimation.setAnimationListener(mAnimationListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page and session reporting are paired: onResume starts both and onPause ends them.
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(context);
    }

    /**
     * 获取当前版本名
     */
    private String getVersionName() {
        PackageManager manager = getPackageManager();
        // Stays empty when the package lookup fails, so the caller compares against an empty
        // string.
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
