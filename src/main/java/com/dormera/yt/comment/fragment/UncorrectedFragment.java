/*
 * Shows the logged-in teacher's paged list of entries still waiting for a comment. On every resume
 * it also asks a remain endpoint whether to switch the adapter into details mode. Both replies
 * land in the one onResponse, which picks its branch by the api field: getunclist for list pages
 * and remain for the flag. Paging follows pageNow and pageSize, with page 1 replacing the rows and
 * failed load-mores stepping back. Likes are sent by onPraise and mirrored locally, and a local
 * broadcast receiver syncs like changes made elsewhere; it removes no rows.
 */
package com.dormera.yt.comment.fragment;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.ui.UIBaseFragment;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.Swipe.SwipeWidget;
import com.dormera.yt.comment.adapter.UncommentAdapter;
import com.dormera.yt.comment.bean.UncorrBean;
import com.dormera.yt.test.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师发起点评接口分页
 */
public class UncorrectedFragment extends UIBaseFragment implements Response.ErrorListener, Response.Listener<JSONObject>, SwipeWidget.SwipeListener, UncommentAdapter.UncommentHost, UncommentAdapter.UncommentPraiseListener {

    private View rootView;
    private UncommentAdapter adapter;
    private String tagName = getClass().getSimpleName();
    /**
     * Per instance, unlike the static list in CompListFragment; initList hands it to the adapter.
     */
    private List<UncorrBean> uncorrList = new ArrayList<UncorrBean>();
    private SwipeWidget swipeWidget;
    private int pageNow = 1;
    private int pageSize = 10;
    private String emptyText = "";
    private boolean loggedIn = false;
    /**
     * Starts true and is pushed to the adapter only when a remain reply arrives.
     */
    private boolean hasCorrection = true;
    /**
     * Set on the empty view while logged out; a tap reloads page 1 once login is set, and
     * otherwise starts checkLogin.
     */
    SwipeWidget.OnEmptyClickListener refreshListener = new SwipeWidget.OnEmptyClickListener() {
        @Override
        public void onEmptyClick() {
            if (SharedPrefsManager.getInstance().getBoolean("xml_login_had")){
                pageNow = 1;
                loadPage(pageNow);
            }else {
                checkLogin();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy.
        registerReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_comment_container_uncomment, container, false);

        // Must precede loadPage, whose logged-out branch uses swipeWidget.
        initList();

        // Loads whatever page the field holds, which is 1 on a new instance.
        loadPage(pageNow);
        return rootView;
    }

    private void loadPage(int pageNow) {

        loggedIn = SharedPrefsManager.getInstance().getBoolean("xml_login_had");
        if (loggedIn) {
            String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
            // For user id 7 on page 3 this asks for
            // teacUncomplistUrl?teac_id=7&pageNow=3&pageSize=10.
            String url = ApiUrls.teacUncomplistUrl + "?teac_id=" + userId
                    + "&pageNow=" + pageNow + "&pageSize=" + pageSize;
            uiLayer.requestJson(url, this, this);
        } else {
            // No request is sent while logged out; refreshView settles the widget and the empty
            // view gets the retry listener.
            refreshView();
            swipeWidget.setEmptyListener(refreshListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume asks the remain endpoint. Its reply arrives in the same onResponse as list
        // pages and is told apart by its api field. Its failure moves no page.
        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
        uiLayer.requestJson(ApiUrls.remainUrl + "?teac_id=" + userId, this, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                uiLayer.showToast(R.string.dataError);
                refreshView();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so a second onDestroy does not unregister twice.
        if (actionReceiver != null) {
            broadcastManager.unregisterReceiver(actionReceiver);
            actionReceiver = null;
        }
    }


    private void initList() {
        swipeWidget = (SwipeWidget) rootView.findViewById(R.id.commSwipeWidget);
        adapter = new UncommentAdapter(getActivity(), uncorrList, this, this);
        swipeWidget.setAdapter(adapter);
        swipeWidget.setSwipeListener(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        uiLayer.showToast(R.string.dataError);
        refreshView();
        // Only list-page failures come here; the remain request has its own error listener above.
        if (pageNow > 1) {
            pageNow--;
        }
    }

    @Override
    public void onResponse(JSONObject response) {

        // Built before branching, so both branches read code, api and msg from one wrapper.
        ApiResponse apiResponse = new ApiResponse(response);
        JsonObjectWrapper json = new JsonObjectWrapper(response);



        // Handles list-page replies; any other api value skips this branch.
        if (apiResponse.getApi().equals("getunclist")){
            if (apiResponse.getCode() == 200) {
                // 下拉刷新，清空之前的
                if (pageNow == 1) {
                    // Unlike in CompListFragment, the clear runs only for code 200, so a failed
                    // refresh keeps the old rows.
                    uncorrList.clear();
                    adapter.notifyDataSetChanged();
                }

                JsonListWrapper data = json.getArray("info");
                if (data.size() > 0) {
                    // 添加条目
                    for (int i = 0; i < data.size(); i++) {
                        UncorrBean uncorrBean = new UncorrBean();
                        uncorrBean.parseFrom(data.getObject(i));
                        uncorrList.add(uncorrBean);
                    }

                }
            }else {
                // A non-200 list reply shows the server's own message rather than the generic
                // error.
                uiLayer.showCustomToast(apiResponse.getMsg(),R.drawable.toast_msg_error);
            }

            refreshView();
            // As in onErrorResponse, a load-more that got no page asks for the same page next time.
            if (apiResponse.getCode() != 200 && pageNow > 1) {
                pageNow--;
            }
        }

        if (apiResponse.getApi().equals("remain")){

            if (apiResponse.getCode()==200){
                // hascorrect 1 sets true and any other value sets false; a non-200 remain reply
                // keeps the last value.
                if (json.getInt("hascorrect") == 1){
                    hasCorrection = true;
                }else {
                    hasCorrection = false;
                }
            }
            // Called on any remain reply, so the adapter gets a value even after a failed check.
            adapter.setDetailsMode(hasCorrection);
            refreshView();
        }
    }

    @Override
    public void onPraise(int action, final int compId) {
        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
        String url = "";
        // 0 为点赞，1 为取消赞
        if (action==0){
            url = ApiUrls.complikeUrl + "?comp_id=" + String.valueOf(compId) + "&user_id=" + userId;
        }else if(action==1){
            url = ApiUrls.compunlikeUrl + "?comp_id=" + String.valueOf(compId) + "&user_id=" + userId;
        }

        uiLayer.requestJson(url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            // Local state flips only when the code string is "200"; a missing code
                            // key goes to the catch without a toast.
                            if (obj.getString("code").equals("200")) {
                                toggleLike(compId);
                            } else {
                                uiLayer.showToast(R.string.dataError);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        uiLayer.showToast(R.string.dataError);
                    }
                });
    }

    /**
     * 点赞/去赞
     */
    public void toggleLike(int compId) {

        // Each row with this id flips: for example, isLike 0 with countLike 3 becomes 1 and 4.
        for (int i = 0; i < uncorrList.size(); i++) {
            if (uncorrList.get(i).getCompId()==compId){
                if (uncorrList.get(i).getIsLike()==1){
                    uncorrList.get(i).setIsLike(0);
                    uncorrList.get(i).setCountLike(uncorrList.get(i).getCountLike()-1);
                }else {
                    uncorrList.get(i).setIsLike(1);
                    uncorrList.get(i).setCountLike(uncorrList.get(i).getCountLike()+1);
                }
            }
        }
        refreshView();
    }

    @Override
    public void onRefresh() {

        // Reset first so that a successful reply counts as page 1 and clears the rows.
        pageNow = 1;
        loadPage(pageNow);
    }

    @Override
    public void onLoadMore() {

        // Bumped before the request; onErrorResponse and a non-200 reply step it back.
        pageNow++;
        loadPage(pageNow);
    }

    LocalBroadcastManager broadcastManager = null;
    public void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter actionFilter = new IntentFilter();
        // Only like updates arrive here; refused or finished entries are not removed from this
        // list.
        actionFilter.addAction("com.dormera.action.praise");//更新赞

        broadcastManager.registerReceiver(actionReceiver, actionFilter);
    }

    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            if (intent != null) {
                if (TextUtils.isEmpty(intent.getAction()))
                    return;

                if (intent.getAction().equals("com.dormera.action.praise")) {
                    int compId = intent.getIntExtra("comp_id", 0);
                    // Missing extras give comp_id 0 and praise 1.
                    int isLike = intent.getIntExtra("praise",1);
                    updatePraise(compId, isLike);
                }

            }
        }
    };

    // 点评前点赞同步
    public void updatePraise(int compId, int isLike){
        // Sets isLike from the broadcast and moves the count by that value alone; for example,
        // praise 0 on countLike 4 gives 3.
        for (int i = 0; i < uncorrList.size(); i++) {
            if (uncorrList.get(i).getCompId()==compId){
                uncorrList.get(i).setIsLike(isLike);
                if (uncorrList.get(i).getIsLike()==1){
                    uncorrList.get(i).setCountLike(uncorrList.get(i).getCountLike()+1);
                }else {
                    uncorrList.get(i).setCountLike(uncorrList.get(i).getCountLike()-1);
                }
            }
        }
        refreshView();
    }

    public void refreshView() {
        // Guards against calls before initList has set swipeWidget.
        if (swipeWidget != null) {
            swipeWidget.setRefreshing(false);
            swipeWidget.finishLoadMore();
            adapter.notifyDataSetChanged();
            // Same empty-state inputs as in CompListFragment: the row count and pageNow *
            // pageSize.
            swipeWidget.updateEmptyState(uncorrList.size(), pageNow * pageSize);
        }
    }
}
