/*
 * Hosts the main screen: four fragments behind three bottom buttons, where the first button shows
 * either the upload or the comment fragment depending on the role stored under "xml_usr_role".
 * Role changes arrive through onRefresh, called at start and on every ItemData event, and through
 * getTabIndexForRole when a result with code 109 returns. getTabIndexForRole maps the role to
 * fragment 0 or 1 and relabels the first button. showFragment swaps the visible fragment, and
 * updateTabSelection maps fragment indexes back onto buttons. Back must be pressed twice within
 * two seconds to finish.
 */
package com.dormera.yt.start.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dormera.yt.R;
import com.dormera.yt.base.model.ItemData;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.comment.fragment.CommentContainerFragment;
import com.dormera.yt.complib.fragment.CompLibFragment;
import com.dormera.yt.mine.fragment.MineFragment;
import com.dormera.yt.upload.fragment.UploadFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @ClassName: MainActivity
 * @Description: 主页面
 */
public class MainActivity extends UIBaseActivity {
    /**
     * Counts buttons, not fragments: the fragments array holds four entries, and indexes 0 and 1
     * share the first button.
     */
    private static final int TABCOUNT = 3;
    CommentContainerFragment commentFragment = new CommentContainerFragment();
    UploadFragment uploadFragment = new UploadFragment();
    MineFragment mineFragment = new MineFragment();
    CompLibFragment compLibFragment = new CompLibFragment();
    //上一次按返回键的时间
    private long lastBackPressTime;
    //主页面底部整体的TAB布局
    private LinearLayout tabLayout;
    //各TAB对应的fragment
    private Fragment[] fragments;
    //三个主页面的TAB
    private Button[] tabButtons;
    //当前的TAB
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.inflateContent(R.layout.act_main);
        //注册事件EventBus
        EventBus.getDefault().register(this);
        initViews();
        //验证用户是否登录
        if (!SharedPrefsManager.getInstance().getBoolean("xml_login_had")) {
            //清空上一次的记录
            SharedPrefsManager.getInstance().putString("xml_usr_role", "");
            Intent intent = new Intent();
            intent.setClass(this, StatusSelectActivity.class);
            uiLayer.startActivityForResult(intent, 108);
        }
    }

    /**
     * 初始化View
     */
    private void initViews() {
        tabLayout = (LinearLayout) findViewById(R.id.llytMainTab);
        tabButtons = new Button[TABCOUNT];
        tabButtons[0] = (Button) findViewById(R.id.btnMainTabUpload); //上传
        tabButtons[1] = (Button) findViewById(R.id.btnMainTabComp);
        tabButtons[2] = (Button) findViewById(R.id.btnMainTabMine); //我的
        //添加fragment
        fragments = new Fragment[]{uploadFragment, commentFragment, compLibFragment, mineFragment};
        onRefresh();
    }

    /**
     * 监听事件处理
     */
    @Subscribe
    public void onEventMainThread(ItemData data) {
        // Any non-null ItemData triggers a refresh; the event's fields are not read, because the
        // role comes from SharedPrefsManager.
        if (null != data) {
            onRefresh();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code: 109 from any started activity
        // re-reads the role, relabels the first button and may switch the fragment; the returned
        // index is unused.
        switch (resultCode) {
            case 109:
                getTabIndexForRole();  //获取角色
                break;
            default:
                break;
        }
    }

    /**
     * 刷新
     */
    public void onRefresh() {
        int role = getTabIndexForRole();
        // Fragments change only while currentTab is -1, 0 or 1; on comp library or mine only the
        // first button's label changes. updateUploadTab has usually shown this fragment already,
        // so the call mostly just refreshes the selection.
        if (currentTab < 2) {
            switch (role) {
                case 0:
                    showFragment(0);
                    break;
                case 1:
                    showFragment(1);
                    break;
                default:
                    break;
            }
        }
    }

    private int getTabIndexForRole() {
        int role = 0;
        String id = SharedPrefsManager.getInstance().getString("xml_usr_role");  //角色
        // Example: "001009" and "001010" give 1, the comment fragment; "001011", an empty string
        // or any other value give 0, the upload fragment.
        if (id.equals("001009")) {  //老师
            role = 1;
        } else if (id.equals("001010")) {
            role = 1;
        } else if (id.equals("001011")) {
            role = 0;
        }
        updateUploadTab(role == 0);
        return role;
    }

    public void onTabClicked(View view) {
        int index = 0;
        switch (view.getId()) {
            case R.id.btnMainTabUpload:
                // The first button opens whichever of fragments 0 and 1 the stored role selects;
                // an id that matches no case falls back to index 0.
                index = getTabIndexForRole();
                break;
            case R.id.btnMainTabComp:
                index = 2;
                break;
            case R.id.btnMainTabMine:
                index = 3;
                break;
        }
        showFragment(index);
    }

    private void showFragment(int index) {
        // When the index is already shown, the transaction is skipped, but selection and
        // currentTab are still updated. Each fragment is added once and after that only hidden or
        // shown; commitAllowingStateLoss lets this run from event or result callbacks after state
        // has been saved.
        if (currentTab != index) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentTab != -1) {
                transaction.hide(fragments[currentTab]);
            }
            if (!fragments[index].isAdded()) {
                transaction.add(R.id.fragment_container, fragments[index]);
            }
            transaction.show(fragments[index]);
            transaction.commitAllowingStateLoss();
        }
        updateTabSelection(index);
        currentTab = index;
    }

    private void updateTabSelection(int index) {
        // Example: index 3 selects button 2, and indexes 1 and 0 both clamp to button 0; with
        // currentTab -1, the previous button also clamps to 0.
        int selectedButton = index - 1;  // fragment下标0和1都对应第一个按钮，所以要减1
        if (selectedButton < 0) {
            selectedButton = 0;
        }
        int previousButton = currentTab - 1;  //同上
        if (previousButton < 0) {
            previousButton = 0;
        }
        tabButtons[previousButton].setSelected(false);  //非选中状态
        tabButtons[selectedButton].setSelected(true);  //选中状态
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void updateUploadTab(boolean isParent) {
        // True when the role maps to 0, giving the upload label and icon; otherwise the comment
        // ones. The matching fragment is shown only while currentTab is below 2.
        if (isParent) {
            tabButtons[0].setText(R.string.mainTabUpload);
            Drawable drawable = getResources().getDrawable(R.drawable.selector_main_tab_upload);
            tabButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            if (currentTab < 2) {
                showFragment(0);
            }
        } else {
            tabButtons[0].setText(R.string.mainTabComment);
            Drawable drawable = getResources().getDrawable(R.drawable.selector_main_tab_comment);
            tabButtons[0].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            if (currentTab < 2) {
                showFragment(1);
            }
        }
        tabButtons[0].invalidate();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            // Example: lastBackPressTime starts at 0, so the first press always shows the toast
            // and stores the time; a second press 1500 ms later finishes, and one 2500 ms later
            // shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                uiLayer.showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
