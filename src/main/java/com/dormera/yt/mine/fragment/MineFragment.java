/*
 * Shows the user's profile page and routes taps on its entries to other screens. updateView reads
 * the login flag and role from shared preferences, sets which entries are visible and the caption
 * of the compositions entry, and calls loadUserInfo when logged in. That request stores the parsed
 * result in userInfo and posts a message with arg1 123, and the handler then fills in the name and
 * picture. updateView runs from both onCreateView and onResume, so each visit re-reads preferences
 * and, when logged in, issues a fresh request.
 */
package com.dormera.yt.mine.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.common.CompLibParser;
import com.dormera.yt.common.RoleUtils;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.ui.UIBaseFragment;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.complib.activity.MessageActivity;
import com.dormera.yt.mine.activity.MyCompActivity;
import com.dormera.yt.mine.activity.MyRecommendActivity;
import com.dormera.yt.mine.activity.SetActivity;
import com.dormera.yt.mine.activity.UserInfoActivity;
import com.dormera.yt.mine.model.UserInfo;

import org.json.JSONObject;

public class MineFragment extends UIBaseFragment implements View.OnClickListener {

    @Bind(R.id.IvUserSms) ImageView IvUserSms;
    @Bind(R.id.MyArticle) View MyArticle;
    @Bind(R.id.Recommend) View Recommend;
    @Bind(R.id.Set)       View Set;
    @Bind(R.id.ShareUs)   View ShareUs;
    @Bind(R.id.IvUserPhoto) ImageView IvUserPhoto;
    @Bind(R.id.MineUserId) TextView MineUserId;
    @Bind(R.id.MineView)    View MineView;
    @Bind(R.id.MineView2)    View MineView2;
    @Bind(R.id.tvMineMyComptype) TextView tvMineMyComptype;
    /**
     * Refreshed from preferences on every updateView and read only there; onClick relies on
     * checkLogin instead.
     */
    private  boolean loggedIn ;//登录标记
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Holds the stored role string as of the last updateView; onClick compares RoleUtils.getRole
     * of it with "1" to choose the target screen.
     */
    private String userRole="";//用户角色
    /**
     * Assigned only inside handleMessage, just before loadAvatar uses it, so loadAvatar must not
     * run before that message is handled.
     */
    private ImageLoader imageLoader;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_fragment_mine, container, false);
        ButterKnife.bind(this, v);
        ShareSDK.initSDK(getActivity(), "YOUR_SHARESDK_APP_KEY");
        // Runs after binding because it writes to the bound views; onResume repeats it on every
        // return to the page.
        updateView();
        return v;
    }

    /**
     * 1 View 初始化
     */
    private void updateView() {
        loggedIn =  SharedPrefsManager.getInstance().getBoolean("xml_login_had");
        userRole = SharedPrefsManager.getInstance().getString("xml_usr_role");
        MineView2.setVisibility(View.VISIBLE);
        ShareUs.setVisibility(View.VISIBLE);

        if (loggedIn)
        {//已登录
            // Only a role mapped to "1" takes this branch; every other value is handled by the
            // else branch.
            if (RoleUtils.getRole(userRole).equals("1"))
            {//老师角色
                // MineView2 and ShareUs are shown at the top of this method and hidden only here.
                if (SharedPrefsManager.getInstance().getBoolean("xml_platform_teac"))
                {//平台老师登入后隐藏推荐和分享
                    Recommend.setVisibility(View.GONE);
                    MineView.setVisibility(View.GONE);
                    MineView2.setVisibility(View.GONE);
                    ShareUs.setVisibility(View.GONE);
                }
                else {//老师登入就显示作文推荐
                    Recommend.setVisibility(View.VISIBLE);
                    MineView.setVisibility(View.VISIBLE);
                }
                tvMineMyComptype.setText(R.string.dataMyCorrection);
            }
            else
                {//学生角色
                Recommend.setVisibility(View.GONE);
                MineView.setVisibility(View.GONE);
                tvMineMyComptype.setText(R.string.dataMyComp);
            }
            // The name and picture are filled in later by the handler; until the response arrives
            // the views keep what they showed before.
            loadUserInfo();//加载用户图像信息
        }
        else{//未登录

            // In the logged-out state a fixed picture and a prompt text replace any profile shown
            // on an earlier visit.
            Bitmap bitMap = BitmapFactory.decodeResource(this.getBaseActivity().getResources(),R.drawable.touxiang);
            IvUserPhoto.setImageBitmap(bitMap);
            MineUserId.setText(R.string.dataClickToLogin);
            // Entry visibility still follows the stored role here, so whichever role was last
            // saved decides whether Recommend shows.
            if ( RoleUtils.getRole(userRole).equals("1"))
            {//老师角色
                Recommend.setVisibility(View.VISIBLE);
                MineView.setVisibility(View.VISIBLE);
            }else {//学生角色
                Recommend.setVisibility(View.GONE);
                MineView.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Starts as an empty object and is replaced by the parser result in the response listener
     * before the handler reads it.
     */
    private UserInfo userInfo = new UserInfo();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and
     * handleMessage runs there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages whose arg1 is not 123 are ignored; 123 is the only value loadUserInfo
            // sends.
            if (msg.arg1 == 123) {

                imageLoader=VolleyManager.getInstance(MineFragment.this.getActivity()).getImageLoader();

                MineUserId.setText(userInfo.getShowName().toString());//显示用户昵称
                // With no image path, the default picture depends on role and sex. Only sex
                // exactly "男" gives the male picture; any other value gives the female one.
                if (TextUtils.isEmpty(userInfo.getImgPath().toString()))//为空判断（显示老师和学生的默认头像）
                {
                    Bitmap bitMap = RoleUtils.getRole(userRole).equals("1")?
                            userInfo.getSex().equals("男")?
                                    BitmapFactory.decodeResource(MineFragment.this.getBaseActivity().getResources(),R.drawable.mrteac): //老师男性
                                    BitmapFactory.decodeResource(MineFragment.this.getBaseActivity().getResources(),R.drawable.mrsteac)://老师女性
                            userInfo.getSex().equals("男")?
                                    BitmapFactory.decodeResource(MineFragment.this.getBaseActivity().getResources(),R.drawable.mrstu)://学生男性
                                    BitmapFactory.decodeResource(MineFragment.this.getBaseActivity().getResources(),R.drawable.mrsstu);//学生女性
                    IvUserPhoto.setImageBitmap(bitMap);

                } else {

                    loadAvatar(IvUserPhoto, userInfo.getImgPath().toString());

                }

            }
        }

    };
    /**
     * 1 网络请求获取用户信息
     */
    private void loadUserInfo() {
        // The user id comes from preferences and is trimmed of surrounding whitespace before being
        // appended as the user_id query parameter.
        String url = ApiUrls.userInfoUrl+"?user_id="+
                SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
        uiLayer.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // userInfo must be replaced before the message is posted, because the handler
                // reads this field and not the message.
                userInfo = CompLibParser.parseUserInfo(jsonObject);
                Message msg = new Message();
                msg.arg1 = 123;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                // On failure only a toast is shown; userInfo and the views keep their earlier
                // values and no retry is made.
                uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);

            }
    });}



    @Override
    public void onResume() {
        super.onResume();
        // Re-running updateView picks up a login, logout or role change made on another screen,
        // and when logged in it starts another request.
        updateView();
    }
    @Override
    @OnClick({R.id.IvUserSms,R.id.rl_head_container, R.id.MyArticle, R.id.Recommend, R.id.Set, R.id.ShareUs})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_head_container://~~~点击头像修改个人资料~~~
                    // Opening the profile, messages, compositions and recommendations requires
                    // checkLogin to return true; settings and sharing do not.
                    if (checkLogin()){//判断登入
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), UserInfoActivity.class);
                        uiLayer.startActivity(intent);
                    }
                break;
            case R.id.IvUserSms://~~~点击信封图标进入留言界面~~~
                    if (checkLogin()){//判断登入
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        uiLayer.startActivity(intent);
                    }
                break;
            case R.id.MyArticle://~~~我的作文（老师是我的作品批改，学生为我的作品）~~~
                    if (checkLogin()){
                        Intent intent = new Intent();
                        // MyRecommendActivity is reached from two entries and told apart by the
                        // "type" extra: "comp" here and "reco" for the Recommend entry.
                        if(RoleUtils.getRole(userRole).equals("1"))//老师
                        {
                            intent.setClass(getActivity(), MyRecommendActivity.class);
                            intent.putExtra("type", "comp");
                        }else {//学生
                            intent.setClass(getActivity(), MyCompActivity.class);
                        }
                        uiLayer.startActivity(intent);
                    }
                break;
            case R.id.Recommend://~~~推荐作文（老师用户点击）~~~
                    if (checkLogin()){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), MyRecommendActivity.class);
                        intent.putExtra("type", "reco");
                        uiLayer.startActivity(intent);
                    }
                break;
            case R.id.Set://~~~设置~~~
               // This intent is declared at switch level while the other cases declare theirs
               // inside if blocks, so the names do not clash.
               Intent intent = new Intent(getActivity(), SetActivity.class);
               uiLayer.startActivity(intent);
                break;
            case R.id.ShareUs://~~~分享~~~
                       share();
                    break;
        }
    }
        /**
         *  ~~~分享~~~
         */
    private void share() {
        // Called here without a key, after onCreateView has already initialised the SDK with one.
        ShareSDK.initSDK(getActivity());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        //分享标题
        oks.setTitle("一堂作文课");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.writing-class.example");
        // 分享图片
        oks.setImageUrl("http://www.writing-class.example/resources/images/login/saoyisao.png");
        //分享链接
        oks.setUrl("http://www.writing-class.example");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.writing-class.example");
        // 启动分享GUI
        oks.show(getActivity());
    }



    private void loadAvatar(ImageView imageView, final String address) {
        // The same drawable is shown while the image loads and if loading fails.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.user_icon_error, R.drawable.user_icon_error);
        // The request goes through Volley's image loader, which sets the bitmap on imageView when
        // the response arrives.
        imageLoader.get(address, listener);
    }
}
