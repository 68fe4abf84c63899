/*
 * Shows a paged, pull-to-refresh list of recommended compositions with a search box and a message
 * icon. loadData builds a request from the login flag, the user id, pageNow, pageSize and the
 * encoded search text. onResponse appends the parsed items to compList, the list handed to the
 * adapter, after clearing it on page 1. onErrorResponse steps pageNow back, so the next load-more
 * asks for the same page again. Likes go through onPraise, which changes the local entry only
 * after the server answers code 200. Local broadcasts adjust like and comment counts and rerun the
 * search from page 1.
 */
package com.dormera.yt.complib.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.ui.UIBaseFragment;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.utils.StringUtils;
import com.dormera.yt.base.view.Swipe.SwipeWidget;
import com.dormera.yt.complib.activity.CompSearchActivity;
import com.dormera.yt.complib.activity.MessageActivity;
import com.dormera.yt.complib.adapter.CompLibAdapter;
import com.dormera.yt.complib.bean.CompLibBean;
import com.dormera.yt.start.activity.LoginActivity;
import com.dormera.yt.test.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompLibFragment extends UIBaseFragment implements View.OnClickListener,
        Response.ErrorListener, Response.Listener<JSONObject>,
        SwipeWidget.SwipeListener, CompLibAdapter.LoginRequiredListener,
        CompLibAdapter.PraiseListener {
    @Bind(R.id.tvSearchContent)
    TextView tvSearchContent;
    @Bind(R.id.linearytJumpToSearchComp)
    LinearLayout linearytJumpToSearchComp;
    @Bind(R.id.ivComplibMsg)
    ImageView ivComplibMsg;
    @Bind(R.id.commSwipeWidget)
    SwipeWidget mSwipeWidget;

    private String className = this.getClass().getSimpleName();
    private CompLibAdapter adapter;
    private List<CompLibBean> compList = new ArrayList<>();
    /**
     * One-based page number that is always set before loadData is called. onLoadMore increments it
     * before the request, and onErrorResponse undoes that.
     */
    private int pageNow = 1;
    private int pageSize = 10;
    private boolean isLoggedIn = false;
    /**
     * Stays null until registerReceiver runs, so it also records whether the receiver has been
     * registered.
     */
    LocalBroadcastManager localBroadcastManager = null;

    /**
     * Missing extras fall back to comp_id 0, praise 1 and comment 1. A praise broadcast without
     * the extra therefore marks the entry liked and adds one to its count.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (!TextUtils.isEmpty(intent.getAction()))) {
                String action = intent.getAction();
                if (action.equals("com.dormera.action.praise")) {
                    int compId = intent.getIntExtra("comp_id", 0);
                    int praise = intent.getIntExtra("praise", 1);
                    updatePraiseCount(compId, praise);
                }
                if (action.equals("com.dormera.action.comment")) {
                    int compId = intent.getIntExtra("comp_id", 0);
                    int comment = intent.getIntExtra("comment", 1);
                    updateCommentCount(compId, comment);
                }
                if (action.equals("com.dormera.action.search.comp")) {
                    //搜索关键字
                    String searchKey = intent.getStringExtra("searchKey");
                    // The search text must be set before loadData, because loadData reads the key
                    // from tvSearchContent and not from the intent.
                    tvSearchContent.setText(searchKey);
                    pageNow = 1;
                    loadData(pageNow);
                }
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs again each time the view is made again: the receiver is registered only once.
        if (localBroadcastManager == null) registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View v = inflater.inflate(R.layout.act_fragment_complib, container,
                false);
        // Binding must come first: initAdapter uses mSwipeWidget, and loadData reads
        // tvSearchContent.
        ButterKnife.bind(this, v);
        //初始化头部标志  状态为否  表示未进行点赞
        SharedPrefsManager.getInstance().putBoolean("xml_comp_parise_status", false);
        initAdapter();
        bindClickListeners();
        pageNow = 1;
        loadData(pageNow);
        return v;
    }

    /**
     * The parameter shadows the field of the same name, while onResponse and finishRefresh read
     * the field, so callers set the field first. With login, user id 42 and page 2 the URL is
     * recommCompAltUrl?user_id=42&pageNow=2&pageSize=10&key=<encoded text>.
     */
    private void loadData(int pageNow) {
        isLoggedIn = SharedPrefsManager.getInstance().getBoolean("xml_login_had");
        String searchKey = StringUtils.encode(tvSearchContent.getText().toString().trim());
        String url;
        if (isLoggedIn) {
            String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString()
                    .trim();
            url = ApiUrls.recommCompAltUrl + "?user_id=" + userId + "&pageNow=" + pageNow + "&pageSize=" +
                    pageSize + "&key=" + searchKey;
        } else {
            //未登录时user_id为空
            url = ApiUrls.recommCompAltUrl + "?user_id=" + "&pageNow=" + pageNow + "&pageSize=" + pageSize
                    + "&key=" + searchKey;
        }
        // The fragment handles both outcomes, so every page request ends in onResponse or
        // onErrorResponse, and both read the current pageNow.
        uiLayer.requestJson(url, this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //重新初始化点赞状态可点击
        SharedPrefsManager.getInstance().putBoolean("xml_comp_parise_status", true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because receiver is nulled afterwards, a repeated onDestroy skips the unregister call.
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        receiver = null;
    }

    private void initAdapter() {
        // The fragment serves as both the login-required listener and the praise listener for the
        // rows.
        adapter = new CompLibAdapter(getActivity(), compList, this, this);
        mSwipeWidget.setAdapter(adapter);
        mSwipeWidget.setSwipeListener(this);
    }

    private void bindClickListeners() {
        linearytJumpToSearchComp.setOnClickListener(this);
        ivComplibMsg.setOnClickListener(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        finishRefresh();
        // A failed load-more from page 3 sets pageNow back to 2, so the next load-more asks for 3
        // again. The guard stops a failed page-1 refresh at 0 instead of going negative.
        if (pageNow > 0) pageNow--;
    }

    @Override
    public void onResponse(JSONObject response) {
        ApiResponse resp = new ApiResponse(response);
        JsonObjectWrapper wrapper = new JsonObjectWrapper(response);
        // The info array is read before the code is checked but is used only when the code is 200.
        JsonListWrapper arr = wrapper.getArray("info");
        // A code other than 200 leaves the list as it was and is handled as a failed request.
        if (resp.getCode() == 200) {
            // Clearing on page 1 makes a refresh or a new search replace the list instead of
            // appending to it.
            if (pageNow == 1) {
                compList.clear();
                adapter.notifyDataSetChanged();
            }
            if (arr != null && arr.size() > 0) {
                for (int i = 0; i < arr.size(); i++) {
                    CompLibBean item = new CompLibBean();
                    item.parseJson(arr.getObject(i));
                    compList.add(item);
                }
            }
            finishRefresh();
        } else {
            // A non-200 code goes through the error path, so it also steps pageNow back and
            // finishes the refresh indicators.
            onErrorResponse(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearytJumpToSearchComp://跳转搜索
                Intent intent = new Intent(getActivity(), CompSearchActivity.class);
                //传递搜索框内搜索text
                intent.putExtra("searchKey", tvSearchContent.getText().toString().trim());
                uiLayer.startActivity(intent);
                break;
            case R.id.ivComplibMsg://跳转个人消息中心
                // The login flag is read again here, so a login made after the last load still
                // opens the message center.
                isLoggedIn = SharedPrefsManager.getInstance().getBoolean("xml_login_had");
                if (isLoggedIn) {
                    Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
                    uiLayer.startActivity(messageIntent);
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    uiLayer.startActivity(loginIntent);
                }
                break;
        }
    }

    @Override
    public void onPraise(int isPraised, final int compId) {
        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
        String url = "";
        if (isPraised == 0) {
            // isPraised 0 likes and 1 unlikes. Any other value leaves the url empty.
            url = ApiUrls.complikeUrl + "?comp_id=" + String.valueOf(compId) + "&user_id=" + userId;
        } else if (isPraised == 1) {
            url = ApiUrls.compunlikeUrl + "?comp_id=" + String.valueOf(compId) + "&user_id=" +
                    userId;
        }
        uiLayer.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The code is compared as the string "200". A response without a code throws
                    // JSONException, which is only printed, so neither the toggle nor a toast
                    // happens.
                    if (jsonObject.getString("code").equals("200")) {
                        togglePraise(compId);
                    } else {
                        uiLayer.showToast(R.string.dataError);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                uiLayer.showToast(R.string.dataError);
            }
        });
    }


    /**
     * Flips every entry with this id and moves its count by one: liked 1 with count 5 becomes
     * liked 0 with count 4. Any liked value other than 1 is treated as unliked and becomes 1 with
     * one more like.
     */
    public void togglePraise(int compId) {
        for (int i = 0; i < compList.size(); i++) {
            if (compList.get(i).getCompId() == compId) {
                if (compList.get(i).getLiked() == 1) {
                    compList.get(i).setLiked(0);
                    compList.get(i).setLikeCount(compList.get(i).getLikeCount() - 1);
                } else {
                    compList.get(i).setLiked(1);
                    compList.get(i).setLikeCount(compList.get(i).getLikeCount() + 1);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoginRequired() {
        checkLogin();
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent within this app's process through the
     * same manager.
     */
    public void registerReceiver() {
        /*注册广播接收器,用于更新点赞数、评论数及搜索结果*/
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dormera.action.comment");
        filter.addAction("com.dormera.action.praise");
        filter.addAction("com.dormera.action.search.comp");
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * Sets liked from the broadcast, then adds one if it is 1 and subtracts one otherwise. For
     * example, praise 0 on count 5 gives 4. The previous state is not checked, so a repeated
     * broadcast moves the count again.
     */
    public void updatePraiseCount(int compId, int praise) {
        for (int i = 0; i < compList.size(); i++) {
            if (compList.get(i).getCompId() == compId) {
                compList.get(i).setLiked(praise);
                if (compList.get(i).getLiked() == 1) {
                    compList.get(i).setLikeCount(compList.get(i).getLikeCount() + 1);
                } else {
                    compList.get(i).setLikeCount(compList.get(i).getLikeCount() - 1);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Adds the broadcast amount, which may be negative, to each matching entry: count 3 plus
     * comment 1 gives 4.
     */
    public void updateCommentCount(int compId, int comment) {
        for (int i = 0; i < compList.size(); i++) {
            if (compList.get(i).getCompId() == compId) {
                compList.get(i).setCommentCount(compList.get(i).getCommentCount() + comment);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        pageNow = 1;
        loadData(pageNow);
    }

    @Override
    public void onLoadMore() {
        pageNow++;
        loadData(pageNow);
    }

    /**
     * Stops both indicators and redraws the list, then passes the item count and the item capacity
     * of the pages requested so far. For example, 23 items on page 3 pass 23 and 30.
     */
    public void finishRefresh() {
        mSwipeWidget.setRefreshing(false);
        mSwipeWidget.finishLoadMore();
        adapter.notifyDataSetChanged();
        mSwipeWidget.updateEmptyState(compList.size(), pageNow * pageSize);
    }
}
