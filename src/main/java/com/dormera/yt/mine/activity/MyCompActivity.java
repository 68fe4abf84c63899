/*
 * Hosts two pages in a ViewPager, index 0 for commented and index 1 for uncommented compositions,
 * and keeps two radio groups in step with whichever page is shown. A tab check calls
 * setCurrentItem, and onPageSelected re-checks both groups to match the page. It also sets the
 * title-bar right label from that page's own edit flag. Tapping the right button sends the current
 * page's flag to the Callback that page registered through its setter, then flips the flag.
 * initViews must run before initTabs, because the tab listener uses the pager and status group
 * built there.
 */
package com.dormera.yt.mine.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.mine.adapter.FragmentTabAdapter;
import com.dormera.yt.mine.callback.Callback;
import com.dormera.yt.mine.fragment.CommentedFragment;
import com.dormera.yt.mine.fragment.UnCommentFragment;

public class MyCompActivity extends UIBaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {
    // 编辑模式回调接口
    private Callback commentedEditor;
    private Callback uncommentedEditor;

    private RadioGroup tabGroup;
    private RadioGroup statusGroup;
    private ViewPager viewPager = null;
    private Fragment commentedFragment = null;
    private Fragment unCommentedFragment = null;
    private FragmentTabAdapter pagerAdapter = null;

    // true in normal mode, false in edit mode
    boolean commentedNormalMode = true;
    /**
     * Each page keeps its own flag, so one page can stay in edit mode while the other is in normal
     * mode.
     */
    boolean uncommentedNormalMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_my_article);

        // 设置蓝色填充的状态栏
        uiLayer.setStatusBarColor(R.color.color43B7FF);
        uiLayer.setTitle(R.string.dataMyComp);
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.transparent));
        uiLayer.setRightText(R.string.common_edit);
        uiLayer.setLeftText(R.string.titleBack);
        // Routes right-button taps to onClick, which toggles edit mode only for the page currently
        // shown.
        uiLayer.getRightView().setOnClickListener(this);

        initViews();
        initTabs();
    }

    // ==========================================================================
    // Private Methods
    // ==========================================================================
    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.ArticlePdedRg);
        statusGroup = (RadioGroup) findViewById(R.id.ArticleunPdRgBg);
        viewPager = (ViewPager) findViewById(R.id.viewpagerid);
        commentedFragment = new CommentedFragment();
        unCommentedFragment = new UnCommentFragment();
        FragmentManager manager = getSupportFragmentManager();
        pagerAdapter = new FragmentTabAdapter(manager);
        // The order of adding sets the page indexes. onPageSelected, onClick and the tab listener
        // all assume 0 is commented and 1 is uncommented.
        pagerAdapter.addFragment(commentedFragment);
        pagerAdapter.addFragment(unCommentedFragment);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    private void initTabs() {
        // 顶部的“标签状态”
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.ArticlePdedRgHadT:
                    // The two groups move as a pair: HadT goes with Had and page 0, and HaveT goes
                    // with Have and page 1.
                    statusGroup.check(R.id.ArticleunPdRgBgHad);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.ArticlePdedRgHaveT:
                    statusGroup.check(R.id.ArticleunPdRgBgHave);
                    viewPager.setCurrentItem(1);
                    break;
                default:
                    break;
                }
            }
        });

        // set default tab state, should be called behind setOnCheckedChangeListener
        tabGroup.check(R.id.ArticlePdedRgHadT);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * tab changed
     * 
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Runs on a swipe and on setCurrentItem from the tab listener, so both groups are
        // re-checked to match the page. The label comes from that page's flag: leaving page 0 in
        // edit mode for page 1 in normal mode shows Edit.
        switch (position) {
        case 0:
            statusGroup.check(R.id.ArticleunPdRgBgHad);
            tabGroup.check(R.id.ArticlePdedRgHadT);
            if (commentedNormalMode)
                uiLayer.setRightText(R.string.common_edit);
            else
                uiLayer.setRightText(R.string.api_cancel);
            break;
        case 1:
            statusGroup.check(R.id.ArticleunPdRgBgHave);
            tabGroup.check(R.id.ArticlePdedRgHaveT);
            if (uncommentedNormalMode)
                uiLayer.setRightText(R.string.common_edit);
            else
                uiLayer.setRightText(R.string.api_cancel);
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Replaces any earlier editor; the commented page's edit toggling uses whatever was set last.
     */
    public void setCommentedEditor(Callback editor) {
        this.commentedEditor = editor;
    }

    public void setUncommentedEditor(Callback editor) {
        this.uncommentedEditor = editor;
    }

    @Override
    public void onClick(View v) {
        // The Callback receives the flag before it is flipped, so true means entering edit mode
        // and false means leaving it. For example, the first tap on page 0 sends true, shows
        // Cancel and sets the flag to false. A second tap sends false, shows Edit and sets it back
        // to true.
        switch (viewPager.getCurrentItem()) {
        case 0:// 已评点作文
            if (commentedNormalMode) {
                commentedEditor.onResult(commentedNormalMode);
                uiLayer.setRightText(R.string.api_cancel);
            } else {
                commentedEditor.onResult(commentedNormalMode);
                uiLayer.setRightText(R.string.common_edit);
            }
            commentedNormalMode = !commentedNormalMode;
            break;
        case 1:// 未评点作文
            if (uncommentedNormalMode) {
                uncommentedEditor.onResult(uncommentedNormalMode);
                uiLayer.setRightText(R.string.api_cancel);
            } else {
                uncommentedEditor.onResult(uncommentedNormalMode);
                uiLayer.setRightText(R.string.common_edit);
            }
            uncommentedNormalMode = !uncommentedNormalMode;
            break;
        }
    }
}
