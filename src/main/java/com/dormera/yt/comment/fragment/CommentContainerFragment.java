/*
 * Hosts two child pages in a ViewPager, CompListFragment at index 0 and UncorrectedFragment at
 * index 1. It keeps a two-button RadioGroup tab bar and a second background RadioGroup in step
 * with the pager. Checking a tab moves the pager and checks the matching background button;
 * swiping to a page checks the matching tab, which runs the same listener. onActivityCreated sets
 * up the pager before the tabs because the tab listener uses viewPager.
 */
package com.dormera.yt.comment.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseFragment;
import com.dormera.yt.comment.adapter.CommentPagerAdapter;

import java.util.ArrayList;

/**
 * 点评容器分页
 *
 */
public class CommentContainerFragment extends UIBaseFragment {
    private TextView titleView;
    private RadioGroup bgRadioGroup;
    private RadioGroup tabRadioGroup;
    /**
     * Set by initViewPager; the tab listener and the initial tab check rely on it being non-null.
     */
    ViewPager viewPager = null;
    Fragment compListFragment;
    Fragment uncorrectedFragment;

    PagerTabStrip tabStrip = null;
    /**
     * Nothing here adds titles; the list reaches the adapter as it stands.
     */
    ArrayList<String> tabTitles = new ArrayList<String>();

    public String logTag = "tag";
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiLayer.setTitleVisible(true);
        // Must come before initTabs: its final check fires the tab listener, which calls
        // viewPager.setCurrentItem and would fail on a null viewPager.
        initViewPager();
        initTabs();
    }

    private void initTabs(){
        tabRadioGroup = (RadioGroup) getView().findViewById(R.id.ArticleRg);
        bgRadioGroup = (RadioGroup) getView().findViewById(R.id.ArticleRgBg);
        tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Tab ids map to page indexes: Had is 0 and Have is 1. bgRadioGroup is checked
                // with the matching background id, also when onPageSelected checks the tab.
                switch (checkedId){
                    case R.id.ArticleRgHad:
                        bgRadioGroup.check(R.id.ArticleRgBgHad);
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.ArticleRgHave:
                        bgRadioGroup.check(R.id.ArticleRgBgHave);
                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
        // Starts on page 0 with its background checked, through the listener above.
        tabRadioGroup.check(R.id.ArticleRgHad);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.frag_comment_container,container,false);
    }

    public void initViewPager(){

        // Runs after onCreateView, so getView() returns the inflated layout here.
        titleView = (TextView) getView().findViewById(R.id.tv_title_name);

        titleView.setText(R.string.mainTabComment);

        viewPager = (ViewPager) getView().findViewById(R.id.vpContainerComp);

        //标题设置
        uiLayer.setTitle(R.string.mainTabComment);
        //fragment
        compListFragment = new CompListFragment();
        // New child instances each time this runs; the adapter's add order below fixes their page
        // indexes, 0 then 1.
        uncorrectedFragment = new UncorrectedFragment();
        //获取supportManager
        FragmentManager supportManager = getChildFragmentManager();

        CommentPagerAdapter pagerAdapter = new CommentPagerAdapter(supportManager,tabTitles);
        pagerAdapter.addFragment(compListFragment);
        pagerAdapter.addFragment(uncorrectedFragment);

        viewPager.setAdapter(pagerAdapter);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Scroll callbacks only log; position, offset and pixels drive no state.
                Log.d(logTag, "-------scrolled arg0:"+position);
                Log.d(logTag, "-------scrolled arg1:"+positionOffset);
                Log.d(logTag, "-------scrolled arg2:"+positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(logTag, "------selected:"+position);

                // Swiping checks the matching tab, whose listener checks the background and keeps
                // the page already shown.
                switch (position){
                    case 0:
                        tabRadioGroup.check(R.id.ArticleRgHad);
                        break;
                    case 1:
                        tabRadioGroup.check(R.id.ArticleRgHave);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Scroll state changes are only logged.
                Log.d(logTag, "--------changed:"+state);
            }

        };

        // This setter holds one listener, so a later call would replace this one.
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

}
