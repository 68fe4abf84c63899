package com.dormera.yt.mine.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormera.yt.R;
import com.dormera.yt.common.RoleUtils;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.ui.UIBaseFragment;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.RefreshLayout;
import com.dormera.yt.mine.adapter.ArticleAdapter;
import com.dormera.yt.mine.activity.MyCompActivity;
import com.dormera.yt.mine.callback.Callback;
import com.dormera.yt.mine.model.Article;
import com.dormera.yt.test.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已评改 Fragment
 */
public class CommentedFragment extends UIBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, // Pull down to refresh
        View.OnClickListener, // Buttons click
        Response.ErrorListener, // Volley HTTP request
        Response.Listener<JSONObject>, // Volley HTTP request
        RefreshLayout.OnLoadListener,
        ArticleAdapter.OnCheckChangedListener,
Callback
{
    private RefreshLayout ArticleInviteList; // Pull down to refresh
    private ListView MyArticleLv; // List View
    private LinearLayout bottomBar;
    private Button selectAllButton;
    private Button deleteButton;

    TextView countText;

    private View rootView;
    private List<Article> items = new ArrayList<Article>();
    private ArticleAdapter adapter;
    private int pageNow = 1;
    private String userId = "";
    private String userRole = "";
    private boolean hasEmptyFooter = false;
    private boolean selectMode = false;

    private View emptyFooterView;
    private MyCompActivity activity;
    private View headCountView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.act_fragment_yipd, container, false);
        initViews();
        bindListeners();
        uiLayer.showLoading(getResources().getString(R.string.refreshToastLoading));
        loadPage(1);
        uiLayer.dismissLoading();
        return rootView;
    }

    /**
     * Views are looked up by hand here, so bindListeners and every later use depend on this
     * running first.
     */
    private void initViews() {
        SharedPrefsManager.getInstance().putBoolean("xml_my_commed_status",false);
        ArticleInviteList = (RefreshLayout) rootView.findViewById(R.id.ArticleInviteList);
        MyArticleLv = (ListView) rootView.findViewById(R.id.MyArticleLv);
        adapter = new ArticleAdapter(getActivity(), this);
        MyArticleLv.setDividerHeight(12);
        MyArticleLv.setAdapter(adapter);

        activity = (MyCompActivity)getActivity();
        bottomBar = (LinearLayout) rootView.findViewById(R.id.ArticleShowS);
        selectAllButton =  (Button) rootView.findViewById(R.id.ArticleSAll);
        deleteButton = (Button) rootView.findViewById(R.id.ArticleDelect);

        bottomBar.setVisibility(View.GONE);
        activity.setCommentedEditor(this);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated against the list for layout params only; it is attached as a footer only when
        // the list is empty.
        emptyFooterView = inflater.inflate(R.layout.inf_msg_headview,MyArticleLv, false);

        headCountView = inflater.inflate(R.layout.inf_listview_head_listcount,MyArticleLv,false);
        countText = (TextView) headCountView.findViewById(R.id.tvPDHintView);
        // The count header occupies ListView position 0, one ahead of adapter indices.
        MyArticleLv.addHeaderView(headCountView);
    }

    private void bindListeners() {
        ArticleInviteList.setOnLoadListener(this);
        ArticleInviteList.setOnRefreshListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

    }

    /**
     * 加载列表
     *
     */
    private void loadPage(int pageNo) {

        // 调接口读取作文列表数据
        userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
        userRole = SharedPrefsManager.getInstance().getString("xml_usr_role").toString().trim();
        // Role "1" reads the teacher list keyed by teac_id; every other role reads the student
        // list.
        if (RoleUtils.getRole(userRole).equals("1")) {
            // 老师已点评作文列表
            requestList(ApiUrls.teacCedListUrl,"teac_id",userId,pageNo);
        } else {
            // 学生已点评作文列表（默认）
            requestList(ApiUrls.stuCedCompUrl,"stu_id",userId,pageNo);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPrefsManager.getInstance().putBoolean("xml_my_commed_status",false);
        loadPage(1);
        // Set to 1 so the response to this reload replaces the list instead of appending it.
        pageNow  =  1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void requestList(String url,String idKey,String idValue,int pageNow){
        String pageUrl = url + "?" + idKey + "=" + idValue
                + "&pageNow=" + pageNow + "&pageSize=" + 10;
        uiLayer.requestJson(pageUrl, this, this);

    }

    @Override
    public void onRefresh() {

        loadPage(1);
        pageNow = 1;
    }

    @Override
    public void onClick(View v) {

        List<Article> items =  adapter.getItems();
        switch (v.getId()) {

            case R.id.ArticleSAll:

                for (Article item:items){
                    item.setSelected(true);
                }

                adapter.notifyDataSetChanged();
                break;
            case R.id.ArticleDelect:
                StringBuilder builder = new StringBuilder();
                builder.append("[");
                for (Article item:items){
                    if(item.isSelected()){
                        builder.append(String.valueOf(item.getCompId()));
                        builder.append(",");
                    }
                }
                // Trims the trailing comma only after at least one id: no selection gives "[]",
                // and ids 3 and 7 give "[3,7]".
                if (builder.length() > 2) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                builder.append("]");
                userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
                userRole = SharedPrefsManager.getInstance().getString("xml_usr_role").toString().trim();
                String url;
                if (RoleUtils.getRole(userRole).equals("1")) {
                    // Teachers also send their own id; other roles send only the selected ids.
                    url = ApiUrls.delCorredUrl + "?teac_id=" + userId + "&comp_id=" + builder.toString();
                }else{
                    url = ApiUrls.delCompUrl + "?comp_id=" + builder.toString();
                }

                // Only the string code "200" counts as success and reloads from page 1. Other
                // codes show nothing, and a missing "code" is only logged.
                uiLayer.requestJson(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String code = response.getString("code");
                            if (code.equals("200")) {
                                uiLayer.showToast(R.string.deleteOk);
                                pageNow  = 1;
                                loadPage(pageNow);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        uiLayer.showToast(R.string.deleteFail);
                    }
                });
                break;

        }

    }

    @Override
    public void onLoad() {
        // The page number advances before the request; refresh and a successful delete set it back
        // to 1, and a failed request takes it back.
        pageNow = pageNow + 1;
        loadPage(pageNow);
    }


    @Override
    public void onResult(boolean mode) {

        selectMode =  mode;
        // Unlike the uncommented list, this toggles the bottom bar for every role.
        if(mode){
            bottomBar.setVisibility(View.VISIBLE);
            SharedPrefsManager.getInstance().putBoolean("xml_my_commed_status",true);
        }else{
            // Leaving select mode clears all selections, so the next delete sends only ids picked
            // afterwards.
            bottomBar.setVisibility(View.GONE);
            List<Article> items =  adapter.getItems();
            for (Article item:items){
                item.setSelected(false);
            }
            SharedPrefsManager.getInstance().putBoolean("xml_my_commed_status",false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckChanged() {
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (pageNow > 1) {
            pageNow = pageNow - 1;
        }
        uiLayer.dismissLoading();
        uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
        ArticleInviteList.setRefreshing(false);
        ArticleInviteList.setLoading(false);
    }

    @Override
    public void onResponse(JSONObject response) {
        ApiResponse apiResponse = new ApiResponse(response);
        JsonObjectWrapper json = new JsonObjectWrapper(response);

        try {
            // A missing "count" is only logged, and the header keeps its previous text.
            String count = String.valueOf(response.getInt("count"));
            countText.setText("已评点作文（"+count+"）");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonListWrapper list = json.getArray("info");
        if (apiResponse.getCode() == 200) {

            uiLayer.dismissLoading();
            // items holds only the page from this response, never earlier pages.
            items.clear();
            for (int i = 0; i < list.size(); i++) {
                Article item = new Article();
                item.parseJson(list.getObject(i));
                items.add(item);
            }
            ArticleInviteList.setRefreshing(false);
            ArticleInviteList.setLoading(false);
            // pageNow picks replace (page 1) or append, so every reset must set it to 1 before its
            // response arrives.
            if (pageNow == 1) {
                // 清空适配器并填入数据
                adapter.updateItems(items, true);
            } else {
                // 直接更新数据
                adapter.updateItems(items, false);
            }
            // hasEmptyFooter keeps the empty-state footer attached at most once, adding it on an
            // empty adapter and removing it once items return.
            if(adapter.getItems().size() == 0 && !hasEmptyFooter){
                ImageView emptyImg = (ImageView) emptyFooterView.findViewById(R.id.ivEmptyMsg);
                TextView emptyTxt  = (TextView) emptyFooterView.findViewById(R.id.tvEmptyMsg);
                emptyTxt.setText(R.string.emptyComp);
                Bitmap emptyBm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.emptycomp);
                emptyImg.setImageBitmap(emptyBm);
                MyArticleLv.addFooterView(emptyFooterView);
                adapter.notifyDataSetInvalidated();
                hasEmptyFooter = true;
            }
            if(adapter.getItems().size() > 0  && hasEmptyFooter){
                MyArticleLv.removeFooterView(emptyFooterView);
                adapter.notifyDataSetInvalidated();
                hasEmptyFooter  = false;
            }
        }
        ArticleInviteList.setRefreshing(false);
        ArticleInviteList.setLoading(false);
        uiLayer.dismissLoading();

    }
}
