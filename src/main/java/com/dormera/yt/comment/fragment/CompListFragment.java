/*
 * Shows a paged, pull-to-refresh list of comment entries for the logged-in user, picking a teacher
 * or student endpoint from a saved flag. Loads go through loadComments with the current pageNow
 * and pageSize. onResponse clears the list when pageNow is 1 and appends each parsed CompLibBean,
 * then refreshView stops the spinners and updates the empty state. Like and unlike requests change
 * local rows only after the server answers 200. A local broadcast receiver, registered in
 * onActivityCreated and unregistered in onDestroy, syncs likes and drops refused or finished
 * entries. compList is static, so every instance of this fragment shares one set of rows.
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
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.Swipe.SwipeWidget;
import com.dormera.yt.comment.adapter.InvitedCommentAdapter;
import com.dormera.yt.comment.bean.CompLibBean;
import com.dormera.yt.test.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点评列表分页
 *
 */
public class CompListFragment extends UIBaseFragment implements
        Response.ErrorListener, Response.Listener<JSONObject>, SwipeWidget.SwipeListener, InvitedCommentAdapter.InvitedHost, InvitedCommentAdapter.InvitedPraiseListener {

    private View rootView;
    private InvitedCommentAdapter adapter;
    private String tagName = getClass().getSimpleName();
    /**
     * Static, so it outlives any one fragment; it is emptied only by a page-1 response or by
     * removeComment, and initList hands it to the adapter.
     */
    public static List<CompLibBean> compList = new ArrayList<CompLibBean>();
    private SwipeWidget swipeWidget;
    /**
     * Page index starting at 1. onRefresh resets it to 1, onLoadMore advances it before loading,
     * and a failed load-more steps it back.
     */
    private int pageNow = 1;
    /**
     * Also used by refreshView as the expected row count, pageNow times pageSize.
     */
    private int pageSize = 10;
    private boolean loggedIn = false;
    /**
     * Attached to the empty view when no user is logged in; a tap reloads from page 1 once login
     * is set, or else starts checkLogin.
     */
    SwipeWidget.OnEmptyClickListener refreshListener = new SwipeWidget.OnEmptyClickListener() {
        @Override
        public void onEmptyClick() {
            if (SharedPrefsManager.getInstance().getBoolean("xml_login_had")){
                pageNow = 1;
                loadComments(pageNow);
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
        // initList must run first: the logged-out branch of loadComments calls
        // swipeWidget.setEmptyListener.
        initList();
        // A view created again for this instance starts from page 1, not the page last loaded.
        pageNow=1;
        loadComments(pageNow);

        return rootView;
    }
    //    加载点评信息
    private void loadComments(int pageNow) {

        // The parameter shadows the field; responses read the field pageNow, which callers set
        // before calling.
        loggedIn = SharedPrefsManager.getInstance().getBoolean("xml_login_had");
        boolean teac = SharedPrefsManager.getInstance().getBoolean("xml_platform_teac");

        if (loggedIn) {
            String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
            // For example, with the teacher flag set, user id 42 and page 2, this requests
            // getInstUnncompUrl?inst_id=42&pageNow=2&pageSize=10; without the flag it uses
            // studentInviteListUrl with teac_id.
            String targetUrl = teac ? ApiUrls.getInstUnncompUrl + "?inst_id=" + userId + "&pageNow=" + pageNow + "&pageSize=" + pageSize : ApiUrls.studentInviteListUrl + "?teac_id=" + userId + "&pageNow=" + pageNow + "&pageSize=" + pageSize;
            uiLayer.requestJson(targetUrl, this, this);
        } else {
            // When logged out, no request is sent, so refreshView ends any spinner and the empty
            // view gets the retry listener.
            refreshView();
            swipeWidget.setEmptyListener(refreshListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            broadcastManager.unregisterReceiver(actionReceiver);
            // Nulling the field stops a second onDestroy from unregistering again.
            actionReceiver = null;
        }
    }


    private void initList() {
        swipeWidget = (SwipeWidget) rootView.findViewById(R.id.commSwipeWidget);
        adapter = new InvitedCommentAdapter(getActivity(), compList, this, this);
        swipeWidget.setAdapter(adapter);
        swipeWidget.setSwipeListener(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        uiLayer.showToast(R.string.dataError);
        refreshView();
        // A failed load-more steps back, so the next load-more asks for the same page; page 1
        // never drops below 1.
        if (pageNow > 1) {
            pageNow--;
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // This clear runs before the response code is checked, so a failed page-1 reply still
        // empties the list.
        if (pageNow == 1) {
            compList.clear();
            adapter.notifyDataSetChanged();
        }


        ApiResponse apiResponse = new ApiResponse(response);
        JsonObjectWrapper json = new JsonObjectWrapper(response);
        JsonListWrapper data = json.getArray("info");
        if (apiResponse.getCode() == 200) {
            // A missing or empty info array adds no rows.
            if (data != null && data.size() > 0) {
// 添加条目
                for (int i = 0; i < data.size(); i++) {
                    CompLibBean compLibBean = new CompLibBean();
                    compLibBean.parseFrom(data.getObject(i));
                    CompListFragment.compList.add(compLibBean);
                }

            }
        }

        refreshView();
        // As in onErrorResponse, a load-more that got no page asks for the same page next time.
        if (apiResponse.getCode() != 200 && pageNow > 1) {
            pageNow--;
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
                            // The code is read as a string; the row changes only on "200", and a
                            // missing code key lands in the catch with no toast.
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

        // Flips every row with this id: for example, isLike 1 and countLike 5 become 0 and 4, and
        // isLike 0 and countLike 5 become 1 and 6.
        for (int i = 0; i < compList.size(); i++) {
            if (compList.get(i).getCompId()==compId){
                if (compList.get(i).getIsLike()==1){
                    compList.get(i).setIsLike(0);
                    compList.get(i).setCountLike(compList.get(i).getCountLike()-1);
                }else {
                    compList.get(i).setIsLike(1);
                    compList.get(i).setCountLike(compList.get(i).getCountLike()+1);
                }
            }
        }
        refreshView();
    }

    @Override
    public void onRefresh() {

        pageNow = 1;
        loadComments(pageNow);
    }

    @Override
    public void onLoadMore() {

        // Advanced before the request; the error paths step it back.
        pageNow++;
        loadComments(pageNow);
    }

    LocalBroadcastManager broadcastManager = null;
    public void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.dormera.action.praise");//更新赞
        actionFilter.addAction("com.dormera.action.refuse");//拒绝点评
        actionFilter.addAction("com.dormera.action.correct.finish");// 点评完毕

        broadcastManager.registerReceiver(actionReceiver, actionFilter);
    }

    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            if (intent != null) {
                if (TextUtils.isEmpty(intent.getAction()))
                    return;

                String action = intent.getAction();
                LogUtils.debug("TAG",action);

                if (action.equals("com.dormera.action.praise")) {
                    // A missing comp_id reads as 0 and a missing praise as 1.
                    int compId = intent.getIntExtra("comp_id", 0);
                    int isLike = intent.getIntExtra("praise",1);
                    updatePraise(compId, isLike);
                }

                if (action.equals("com.dormera.action.refuse")) {
                    int compId = intent.getIntExtra("comp_id", 0);
                    removeComment(compId);
                }

                if (action.equals("com.dormera.action.correct.finish")) {
                    int compId = intent.getIntExtra("comp_id", 0);
                    removeComment(compId);
                }
            }
        }
    };

    // 点评前点赞同步
    public void updatePraise(int compId, int isLike){
        // Unlike toggleLike, this sets isLike from the broadcast and moves the count by direction
        // alone: praise 1 on a row with countLike 5 gives 6, whatever isLike was before.
        for (int i = 0; i < compList.size(); i++) {
            if (compList.get(i).getCompId()==compId){
                compList.get(i).setIsLike(isLike);
                if (compList.get(i).getIsLike()==1){
                    compList.get(i).setCountLike(compList.get(i).getCountLike()+1);
                }else {
                    compList.get(i).setCountLike(compList.get(i).getCountLike()-1);
                }
            }
        }
        refreshView();
    }

    //    删除已点评或拒绝点评条目
    public void removeComment(int compId) {
        for (int i = 0; i < compList.size(); i++) {
            if (compList.get(i).getCompId()==compId){
                // i-- keeps the loop on the element that shifted into slot i, so adjacent rows
                // with the same id are all removed.
                compList.remove(i--);
            }
        }

        refreshView();
    }

    public void refreshView() {
        // Does nothing until initList has set swipeWidget.
        if (swipeWidget != null) {
            swipeWidget.setRefreshing(false);
            swipeWidget.finishLoadMore();
            adapter.notifyDataSetChanged();
            // Passes the row count and pageNow * pageSize, for example 20 on page 2.
            swipeWidget.updateEmptyState(compList.size(), pageNow * pageSize);
        }
    }
}
