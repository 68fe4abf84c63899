/*
 * Shows one paged list of CompTitleBean rows for the user that the host PersonIndexActivity names,
 * using the student or the teacher endpoint depending on the user type. onCreateView inflates the
 * layout, then initViews wires the list and requests page 1, then bindListeners hooks up
 * pull-to-refresh and load-more. onRefresh and onLoad set the shared pageNum field and call
 * loadPage. The answer arrives in onResponse or onErrorResponse, which read that same field to
 * decide whether to replace or append rows, and both stop the spinners.
 */
package com.dormera.yt.complib.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.ui.UIBaseFragment;
import com.dormera.yt.base.view.RefreshLayout;
import com.dormera.yt.complib.activity.PersonIndexActivity;
import com.dormera.yt.complib.adapter.PersonIndexAdapter;
import com.dormera.yt.complib.bean.CompTitleBean;
import com.dormera.yt.test.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentIndexFragment extends UIBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        Response.ErrorListener, Response.Listener<JSONObject>, RefreshLayout.OnLoadListener {

    private View rootView;
    private ListView listView;
    private PersonIndexAdapter adapter;
    private RefreshLayout refreshLayout;

    private String stuUrl = ApiUrls.stuCedCompUrl;
    private String teacherUrl = ApiUrls.teacCedListUrl;

    private List<CompTitleBean> items = new ArrayList<CompTitleBean>();
    private String userType = ""; // 用户类型(stu,teac)
    private String userId = ""; // 用户id
    /**
     * Page of the latest request, starting at 1. onRefresh resets it, onLoad raises it, and
     * onResponse reads it to choose between replacing and appending.
     */
    private int pageNum = 1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_index_pded, container, false);
        initViews();
        bindListeners();

        return rootView;
    }

    /**
     * 初始化页面中控件
     */
    private void initViews() {
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.RefreshLayoutIndexPded);
        listView = (ListView) rootView.findViewById(R.id.lvIndexPded); // 列表
        adapter = new PersonIndexAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        // 根据用户类型加载页面内容
        String[] values = ((PersonIndexActivity) getActivity()).getUserValues();
        // getUserValues must hold the type at index 0 and the id at index 1. The cast throws
        // ClassCastException if the host activity is not a PersonIndexActivity.
        userType = values[0];
        userId = values[1];

        loadPage(1);
    }

    /**
     * 加载指定页的列表数据
     *
     * @param pageNum 页码
     */
    private void loadPage(int pageNum) {
        // The URL uses the argument, not the field. Any userType other than exactly "stu" takes
        // the teacher endpoint. For example, type "stu", id 7 and page 3 give stuUrl +
        // "?stu_id=7&pageNow=3&pageSize=10".
        String url = "";
        if (this.userType.equals("stu")) {
            url = stuUrl + "?stu_id=" + userId + "&pageNow=" + pageNum + "&pageSize=10";
        } else
            url = teacherUrl + "?teac_id=" + userId + "&pageNow=" + pageNum + "&pageSize=10";

        // The fragment is both the success and the error listener, so every answer lands in
        // onResponse or onErrorResponse.
        uiLayer.requestJson(url, this,
                this);
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        uiLayer.showCustomToast(R.string.systemBusy,
                R.drawable.pwdhint);
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        // Undoes the increment from onLoad so the next load-more asks for the same page again.
        if (pageNum > 1) pageNum--;
    }

    @Override
    public void onResponse(JSONObject response) {
        ApiResponse apiRsp = new ApiResponse(response);
        JsonListWrapper infoList = new JsonObjectWrapper(response).getArray("info");

        JsonListWrapper jsonWrapper = null;
        try {
            jsonWrapper = new JsonListWrapper(response.getJSONArray("info"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only a code of 200 updates the list. Any other answer falls through to the lines after
        // the if, which still stop both spinners.
        if (apiRsp.getCode() == 200) {
            // With an empty info array nothing is cleared or added. A refresh that returns no rows
            // leaves the shown list unchanged, and a later page only shows the no-more toast.
            if (infoList.size() > 0) {
                // 假如有数据，先清空集合，添入新的数据
                items.clear();
                for (int i = 0; i < infoList.size(); i++) {
                    CompTitleBean item = new CompTitleBean();
                    item.parseJson(infoList.getObject(i));
                    items.add(item);
                }
                // 第一页则替换原有数据
                if (pageNum == 1)
                    adapter.updateItems(items, true);
                else
                    // 否则追加到已有数据后面
                    adapter.updateItems(items, false);
            } else if (pageNum > 1) {
                // Reached only when a page after the first comes back empty, for example pageNum 4
                // after onLoad. An empty page 1 shows no toast.
                uiLayer.showToast(R.string.refreshToastNomore);
            }
            // 结束刷新与加载状态，并通知适配器数据有更新
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);

            adapter.notifyDataSetChanged();
        }
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    @Override
    public void onRefresh() {
        // Going back to 1 makes onResponse replace the adapter's rows instead of appending to
        // them.
        pageNum = 1;
        loadPage(pageNum);
        refreshLayout.setOnLoadListener(this); // 刷新后可以再开始监听加载事件
    }

    @Override
    public void onLoad() {
        // The page number goes up before the request is sent. A failed request lowers it again.
        pageNum = pageNum + 1;
        loadPage(pageNum);
    }
}
