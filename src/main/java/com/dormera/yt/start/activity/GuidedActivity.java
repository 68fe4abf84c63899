/*
 * First-run guide. A full-screen ViewPager shows two image pages and a third inflated page whose
 * button opens MainActivity, saves the installed version name under xml_app_version, and closes
 * the guide. All three page views are built once in onCreate and kept in pages. GuidePagerAdapter
 * reads that list for both its page count and the views it shows.
 */
package com.dormera.yt.start.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;

import java.util.ArrayList;

/**
 * 引导界面
 */
public class GuidedActivity extends UIBaseActivity {

    /**
     * List order is page order. The views live as long as the activity and are re-added, not
     * rebuilt, whenever the pager needs them again.
     */
    ArrayList<View> pages = new ArrayList<View>();
    GuidePagerAdapter pagerAdapter;
    LayoutInflater inflater;//对象:将xml格式的界面文件,转化成一个view树结构
    LinearLayout itemLayout;
    Button enterButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is inflated first so that the pager and item layout below can be found. The
        // window flag set next hides the status bar.
        uiLayer.inflateContent(R.layout.activity_guide);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        inflater = getLayoutInflater();

        // Two plain image pages, each with its picture set as the background.
        View pageOne = new ImageView(this);
        pageOne.setBackgroundResource(R.drawable.guide_one);
        View pageTwo = new ImageView(this);
        pageTwo.setBackgroundResource(R.drawable.guide_two);
        pages.add(pageOne);
        pages.add(pageTwo);

        // Inflated with no parent; the pager attaches it later in instantiateItem.
        View pageThree = inflater.inflate(R.layout.inf_guide_three, null);
        enterButton = (Button) pageThree.findViewById(R.id.btnEnterMainAct);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(GuidedActivity.this, MainActivity.class);//跳转主界面
                startActivity(intent);

                //记录版本信息
                PackageManager manager = GuidedActivity.this.getPackageManager();
                // getPackageInfo throws when the package name is not found, and that exception is
                // only printed.
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(GuidedActivity.this.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                //保存当前版本
                SharedPrefsManager.getInstance().putString("xml_app_version", info.versionName);
                // MainActivity was started first, so finishing removes the guide from the back
                // stack.
                finish();
            }
        });
        // Added last, so the button page is the final swipe.
        pages.add(pageThree);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new GuidePagerAdapter();
        pager.setAdapter(pagerAdapter);

        itemLayout = (LinearLayout) findViewById(R.id.guided_view_item);
        // The item strip is hidden.
        itemLayout.setVisibility(View.GONE);
        for (int i = 0; i < pages.size(); i++) {
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * Uses the older View-container callbacks. instantiateItem adds the stored view at index 0 and
     * returns that same view as the page key, which is why isViewFromObject compares identity.
     * destroyItem only detaches the view, and the list still holds it for the next time that page
     * is shown.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Log.i("INFO", "instantiate item:" + position);
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            Log.i("INFO", "destroy item:" + position);
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
