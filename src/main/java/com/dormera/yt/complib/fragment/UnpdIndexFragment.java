/*
 * Lists CompTitleBean rows page by page for the user id that the host PersonIndexActivity gives,
 * all from the single recommListUrl endpoint. initViews sets up the list and requests page 1.
 * Pull-to-refresh and load-more set the shared pageNum field before loadPage builds the request.
 * onResponse reads pageNum to replace the rows on page 1 and append them on later pages, and both
 * answer paths stop the refresh and loading spinners.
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

public class UnpdIndexFragment extends UIBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        Response.ErrorListener, Response.Listener<JSONObject>, RefreshLayout.OnLoadListener {

    private View rootView;
    private ListView listView;
    private PersonIndexAdapter adapter;
    private RefreshLayout refreshLayout;

    private String userUrl = ApiUrls.recommListUrl;

    private List<CompTitleBean> items = new ArrayList<CompTitleBean>();
    private String userId = ""; // 用户id
    private int pageNum = 1;
    /**
     * Holds the URL of the latest request; each call to loadPage overwrites it.
     */
    String requestUrl = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_index_unpd, container, false);
        initViews();
        bindListeners();

        return rootView;
    }

    /**
     * 初始化页面中控件
     */
    private void initViews() {
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.RefreshLayoutIndexunPd);
        listView = (ListView) rootView.findViewById(R.id.lvIndexunPd); // 列表
        adapter = new PersonIndexAdapter(getActivity(), items);
        listView.setAdapter(adapter);

        // 根据用户id加载页面内容
        userId = ((PersonIndexActivity) getActivity()).getUserValues()[1];
        // Page 1 is requested with the id read just above from index 1 of getUserValues. That cast
        // needs the host to be a PersonIndexActivity.
        loadPage(1);
    }

    /**
     * 加载指定页的列表数据
     *
     * @param pageNum 页码
     */
    private void loadPage(int pageNum) {
        // Built from the argument. For example, user id 7 and page 2 give recommListUrl +
        // "?user_id=7&pageNow=2&pageSize=10".
        requestUrl = userUrl + "?user_id=" + userId + "&pageNow=" + pageNum + "&pageSize=10";
        // The fragment is both listeners, so a success goes to onResponse and a failure to
        // onErrorResponse.
        uiLayer.requestJson(requestUrl, this,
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
        if (apiRsp.getCode() == 200) {
            // Under code 200 the items list is emptied before the size check, so afterwards items
            // holds only this page's rows or none at all.
            items.clear();
            if (infoList.size() > 0) {
                // 添入新的数据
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
                // Shown only when a page after the first comes back empty; an empty first page
                // shows no toast.
                uiLayer.showToast(R.string.refreshToastNomore);
            }
            // 结束刷新与加载状态
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);

        }
        // These run for every answer, 200 or not, so the spinners stop even when the list stays as
        // it was.
        adapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 makes onResponse replace the rows instead of appending them.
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
