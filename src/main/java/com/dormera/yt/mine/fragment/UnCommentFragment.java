package com.dormera.yt.mine.fragment;

import android.content.Intent;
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

import butterknife.Bind;
import butterknife.ButterKnife;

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
import com.dormera.yt.mine.adapter.CompCommentedAdapter;
import com.dormera.yt.mine.activity.MyCompActivity;
import com.dormera.yt.mine.callback.Callback;
import com.dormera.yt.mine.model.Article;
import com.dormera.yt.upload.activity.InviteTeacherActivity;
import com.dormera.yt.test.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未评改
 */

public class UnCommentFragment extends UIBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, // Pull down to refresh
        View.OnClickListener, // Buttons click
        Response.ErrorListener, // Volley HTTP request
        Response.Listener<JSONObject>, // Volley HTTP request
        RefreshLayout.OnLoadListener,
        CompCommentedAdapter.InviteListener,
        CompCommentedAdapter.RefreshListener ,
Callback
{

    @Bind(R.id.ArticleInviteList)
    RefreshLayout       ArticleInviteList;      // Pull down to refresh
    @Bind(R.id.MyArticleLv)
    ListView            MyArticleLv;            // List View
    @Bind(R.id.ArticleShowS)
    LinearLayout        ArticleShowS;
    @Bind(R.id.ArticleSAll)
    Button              ArticleSAll;
    @Bind(R.id.ArticleDelect)
    Button              ArticleDelect;
    TextView            countText;

    private List<Article> items = new ArrayList<Article>();
    private CompCommentedAdapter adapter;
    /**
     * 1-based number of the most recently requested page.
     */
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
        View v = inflater.inflate(R.layout.act_fragment_yipd, container, false);
        ButterKnife.bind(this, v);
        initViews();
        bindListeners();
        uiLayer.showLoading(getResources().getString(R.string.refreshToastLoading));
        loadPage(1);
        uiLayer.dismissLoading();
        return v;
    }

    private void initViews() {
        SharedPrefsManager.getInstance().putBoolean("xml_my_uncomm_status",false);
        adapter = new CompCommentedAdapter(getActivity(), items,this,this);
        MyArticleLv.setDividerHeight(12);
        MyArticleLv.setAdapter(adapter);
        activity = (MyCompActivity)getActivity();
        ArticleShowS.setVisibility(View.GONE);
        activity.setUncommentedEditor(this);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated against the list to get layout params but not attached; it is added as a footer
        // only when the list is empty.
        emptyFooterView = inflater.inflate(R.layout.inf_msg_headview,MyArticleLv, false);

        headCountView = inflater.inflate(R.layout.inf_listview_head_listcount,MyArticleLv,false);
        countText = (TextView) headCountView.findViewById(R.id.tvPDHintView);
        // The header takes ListView position 0, so list positions run one ahead of adapter
        // indices.
        MyArticleLv.addHeaderView(headCountView);
    }

    private void bindListeners() {
        ArticleInviteList.setOnLoadListener(this);
        ArticleInviteList.setOnRefreshListener(this);
        ArticleSAll.setOnClickListener(this);
        ArticleDelect.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPrefsManager.getInstance().putBoolean("xml_my_uncomm_status",false);
        // 重新加载列表
        loadPage(1);
        // Back to 1 so the response to this reload replaces the list instead of being appended.
        pageNow = 1;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载列表
     *
     */
    private void loadPage(int pageNo) {

        // 调接口读取作文列表数据
        userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
        userRole = SharedPrefsManager.getInstance().getString("xml_usr_role").toString().trim();
        // Role "1" uses the teacher endpoint keyed by teac_id; every other role falls back to the
        // student endpoint.
        if (RoleUtils.getRole(userRole).equals("1")) {
            // 老师未点评作文列表
            requestList(ApiUrls.teacUnclistUrl,"teac_id",userId,pageNo);
        } else {
            // 学生未点评作文列表（默认）
            requestList(ApiUrls.stuNnCompUrl,"stu_id",userId,pageNo);
        }

    }

    private void requestList(String url,String idKey,String idValue,int pageNow){
        // Page size is always 10; a request looks like url?stu_id=<id>&pageNow=2&pageSize=10.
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
                // Marks every item the adapter holds, including those loaded from earlier pages.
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
                // Trims the trailing comma only once at least one id was added. No selection gives
                // "[]", ids 5 and 9 give "[5,9]", and a single id 5 goes from "[5," (length 3) to
                // "[5]".
                if (builder.length() > 2) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                builder.append("]");
                userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
                userRole = SharedPrefsManager.getInstance().getString("xml_usr_role").toString().trim();
                String url;
                if (RoleUtils.getRole(userRole).equals("1")) {
                    // Teachers send their own id along with the ids; other roles send only the
                    // ids.
                    url = ApiUrls.delCorredUrl + "?teac_id=" + userId + "&comp_id=" + builder.toString();
                }else{
                    url = ApiUrls.delCompUrl + "?comp_id=" + builder.toString();
                }

                // Success counts only when "code" reads as the string "200", and the list then
                // restarts at page 1. Any other code shows nothing, and a missing "code" is only
                // logged.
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

        }
    }

    @Override
    public void onLoad() {
        // The page number advances before the request is made; onRefresh and a successful delete
        // set it back to 1, and a failed request takes it back.
        pageNow = pageNow + 1;
        loadPage(pageNow);
    }


    @Override
    public void onResult(boolean mode) {
        selectMode = mode;
        userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
        userRole = SharedPrefsManager.getInstance().getString("xml_usr_role").toString().trim();
        // Only role "2" toggles the selection bar. For other roles the mode is recorded but the
        // view is left as it is.
        if (RoleUtils.getRole(userRole).equals("2")) {
            // 学生未点评作文列表（默认）
            if(mode){
                ArticleShowS.setVisibility(View.VISIBLE);
                // The stored flag follows select mode; initViews and onResume reset it to false.
                SharedPrefsManager.getInstance().putBoolean("xml_my_uncomm_status",true);
            }else{
                // Leaving select mode clears every selection, so a later delete sends only ids
                // chosen afterwards.
                ArticleShowS.setVisibility(View.GONE);
                List<Article> items =  adapter.getItems();
                for (Article item:items){
                    item.setSelected(false);
                }
                SharedPrefsManager.getInstance().putBoolean("xml_my_uncomm_status",false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void inviteTeacher(int id) {
        final Intent intent = new Intent(getActivity(),InviteTeacherActivity.class);
        // id is an index into adapter.getItems(), not a ListView position, which the count header
        // shifts by one.
        intent.putExtra("comp_id", "" + adapter.getItems().get(id).getCompId());
        uiLayer.startActivity(intent);
    }

    @Override
    public void refresh() {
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
        JsonListWrapper list = json.getArray("info");
        try {
            // If "count" is absent, the exception is only logged and the header keeps its previous
            // text.
            String count = String.valueOf(response.getInt("count"));
            countText.setText("未评点作文（"+count+"）");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (apiResponse.getCode() == 200) {

            uiLayer.dismissLoading();
            // Rebuilt from this response alone, so items never holds more than one page.
            items.clear();
            for (int i = 0; i < list.size(); i++) {
                Article item = new Article();
                item.parseJson(list.getObject(i));
                items.add(item);
            }
            ArticleInviteList.setRefreshing(false);
            ArticleInviteList.setLoading(false);
            // pageNow decides whether this page replaces the adapter's list (page 1) or is added
            // to it. Every reset must therefore set pageNow to 1 before its response is handled.
            if (pageNow == 1) {
                // 清空适配器并填入数据
                adapter.updateItems(items, true);
            } else {
                // 直接更新数据
                adapter.updateItems(items, false);
            }
            // hasEmptyFooter keeps the empty-state footer attached at most once. It is added when
            // the adapter holds no items, and the next block removes it once items arrive.
            if(adapter.getItems().size() == 0 && ! hasEmptyFooter){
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
                hasEmptyFooter = false;
            }
        }
        ArticleInviteList.setRefreshing(false);
        ArticleInviteList.setLoading(false);
        uiLayer.dismissLoading();
        try {
            // Decided from everything the adapter shows. Any exception here is ignored.
            if(adapter.getItems().size()==0){
                activity.uiLayer.getRightView().setVisibility(View.GONE);
            }else{
                activity.uiLayer.getRightView().setVisibility(View.VISIBLE);
            }
        }catch (Exception e){

        }
    }
}
