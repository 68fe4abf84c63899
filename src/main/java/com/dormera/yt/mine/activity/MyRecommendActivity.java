/*
 * Shows a paged list of articles, 10 per request, backed by one of two endpoints chosen by the
 * intent's "type" extra: "comp" or "reco". loadPage builds the URL, and this activity handles both
 * outcomes itself. onResponse parses the "info" array and hands the page to the adapter, flagged
 * by whether pageNumber is 1, and it also shows or hides an empty-list footer. Pull-to-refresh and
 * onResume reset pageNumber to 1, and onLoad advances it. The right title button toggles an edit
 * mode, mirrored into a stored flag, that shows select-all and delete controls. A successful
 * delete reloads page 1.
 */
package com.dormera.yt.mine.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.RefreshLayout;
import com.dormera.yt.mine.adapter.RecommendAdapter;
import com.dormera.yt.mine.model.Article;
import com.dormera.yt.test.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRecommendActivity extends UIBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, Response.ErrorListener,
        Response.Listener<JSONObject>, RefreshLayout.OnLoadListener,
        RecommendAdapter.OnRecommendChangedListener {
    /**
     * Holds only the page just received: onResponse clears it and refills it from "info" before
     * passing it to the adapter.
     */
    private List<Article> articles = new ArrayList<Article>();
    /**
     * The page last requested. onResponse compares it with 1 to choose the adapter flag, onLoad
     * raises it before requesting, and onErrorResponse lowers it again.
     */
    private int pageNumber = 1;
    private RefreshLayout refreshLayout;

    private RecommendAdapter adapter;

    private ListView listView;

    private RadioGroup switchGroup;
    private RadioButton selectAllButton, deleteButton;

    private TextView hintText;
    private boolean normalMode = true; // true if in normal mode, false if in edit mode
    /**
     * "comp" or "reco". It decides the title, the list and delete endpoints, and the hint label.
     */
    private String type = "";
    private boolean loadingFlag = false;
    private boolean emptyViewShown = false;
    private View emptyFooterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_my_recommend);

        // 设置蓝色填充的状态栏
        uiLayer.setStatusBarColor(R.color.color43B7FF);
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.transparent));
        uiLayer.setLeftText(R.string.titleBack);
        uiLayer.setRightText(R.string.common_edit);

        Intent intent = getIntent();
        // The extra read here drives the title below, the URLs in loadPage and onClick, and the
        // hint text in onResponse.
        if (intent != null)
            type = intent.getStringExtra("type");
        if (type.equals("comp")) {
            uiLayer.setTitle(R.string.dataMyCorrection);
        } else {
            uiLayer.setTitle(R.string.dataMyRecommend);
        }
        initViews();
        initListeners();
        loadPage(pageNumber);
    }

    private void initViews() {
        // This stored flag is the reverse of normalMode: false in normal mode, true while editing.
        // Resetting it here makes each visit start in normal mode, as normalMode starts out true.
        SharedPrefsManager.getInstance().putBoolean("xml_my_recomm_status", false);
        switchGroup = (RadioGroup) findViewById(R.id.rgRecommendSwith);
        selectAllButton = (RadioButton) findViewById(R.id.rbRecommendSwithAll);
        deleteButton = (RadioButton) findViewById(R.id.rbRecommendSwithDel);
        hintText = (TextView) findViewById(R.id.tvRecomHint);

        refreshLayout = (RefreshLayout) findViewById(R.id.RecommendInviteList);
        listView = (ListView) findViewById(R.id.MyRecommendLv);
        // The activity is passed as the OnRecommendChangedListener, so adapter changes come back
        // through onRecommendChanged.
        adapter = new RecommendAdapter(this, this);
        listView.setDividerHeight(12);
        // Inflated with listView as the layout parent but not attached; onResponse adds it as a
        // footer only while the adapter is empty.
        emptyFooterView = getLayoutInflater().inflate(R.layout.inf_msg_headview, listView, false);
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);

        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        uiLayer.getRightView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing while the adapter is empty; onResponse also hides this
                        // button in that case.
                        if (adapter.getItems().size() > 0) {
                            // Entering edit mode shows the select-all/delete group. Leaving it
                            // hides the group and clears every selection, so the next edit session
                            // starts with nothing selected.
                            if (normalMode) {
                                uiLayer.setRightText(R.string.api_cancel);
                                switchGroup.setVisibility(View.VISIBLE);
                                SharedPrefsManager.getInstance().putBoolean("xml_my_recomm_status",
                                        true);
                            } else {
                                uiLayer.setRightText(R.string.common_edit);
                                switchGroup.setVisibility(View.GONE);
                                for (Article article : adapter.getItems()) {
                                    article.setSelected(false);
                                }
                                SharedPrefsManager.getInstance().putBoolean("xml_my_recomm_status",
                                        false);
                                adapter.notifyDataSetChanged();
                            }
                            normalMode = !normalMode;
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPage(1);
        // Resetting paging makes the following response take the page-1 branch in onResponse.
        pageNumber = 1;
    }

    private void loadPage(int pageNumber) {
        // The user id comes from stored prefs; both list URLs use the same paging parameters with
        // a fixed page size of 10.
        String userid = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
        String url = "";
        // 加载已评点作文或推荐作文列表
        if (type.equals("comp")) {
            // For example, page 2 of corrected compositions requests
            // teacCedListUrl?teac_id=<id>&pageNow=2&pageSize=10.
            url = ApiUrls.teacCedListUrl + "?teac_id=" + userid + "&pageNow=" + pageNumber
                    + "&pageSize=10";
        } else if (type.equals("reco")) {
            url = ApiUrls.recommListUrl + "?user_id=" + userid + "&pageNow=" + pageNumber
                    + "&pageSize=10";
        }
        // Both outcomes go to this activity's onResponse and onErrorResponse.
        uiLayer.requestJson(url, this, this);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
        pageNumber = 1;
    }

    @Override
    public void onClick(View v) {
        List<Article> articles = adapter.getItems();
        switch (v.getId()) {
        case R.id.rbRecommendSwithAll:
            for (Article article : articles) {
                article.setSelected(true);
            }
            adapter.notifyDataSetChanged();
            break;
        case R.id.rbRecommendSwithDel:
            // Builds the ids as a bracketed, comma-separated list; selected ids 5 and 9 give
            // "[5,9]". The trailing comma is cut only when the length exceeds 2. Any selected id
            // makes it at least "[5,", while with no selection the builder is just "[" and ends as
            // "[]".
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("[");
            for (Article article : articles) {
                if (article.isSelected()) {
                    sBuilder.append(String.valueOf(article.getCompId()));
                    sBuilder.append(",");
                }
            }
            if (sBuilder.length() > 2) {
                sBuilder.deleteCharAt(sBuilder.length() - 1);
            }
            sBuilder.append("]");

            String userid = SharedPrefsManager.getInstance().getString("xml_usr_id").toString()
                    .trim();
            String url = "";
            // The two delete endpoints take the same values with the parameters in a different
            // order.
            if (type.equals("comp")) {
                url = ApiUrls.delCorredUrl + "?teac_id=" + userid + "&comp_id=" + sBuilder.toString();
            } else if (type.equals("reco")) {
                url = ApiUrls.delRecommUrl + "?comp_id=" + sBuilder.toString().trim() + "&user_id="
                        + userid;
            }
            uiLayer.requestJson(url, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Only code "200" reloads page 1, so deleted rows disappear; any other
                        // code leaves the list unchanged.
                        if (response.getString("code").equals("200")) {
                            uiLayer.showToast(R.string.dataModifySeccess);
                            pageNumber = 1;
                            loadPage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    uiLayer.showToast(R.string.dataModifyFailure);
                }
            });
            break;
        default:
            break;
        }
    }

    @Override
    public void onLoad() {
        // The next page number is committed before the request is sent; a failed request takes
        // it back.
        pageNumber++;
        loadPage(pageNumber);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Undoes the increment made in onLoad. Page 1 is never lowered, so a failed refresh stays
        // on 1. Both indicators are stopped so the user can pull or scroll again.
        if (pageNumber > 1) {
            pageNumber--;
        }
        uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
    }

    @Override
    public void onResponse(JSONObject response) {
        // ApiResponse supplies the status code, and JsonObjectWrapper supplies the "info" array.
        ApiResponse apiResponse = new ApiResponse(response);

        JsonObjectWrapper json = new JsonObjectWrapper(response);

        JsonListWrapper list = json.getArray("info");

        String count;
        try {
            // The count is read whatever the status code. If "count" is missing, the JSONException
            // is caught and the hint keeps its previous text.
            count = String.valueOf(response.getInt("count"));
            if (type.equals("comp")) {
                hintText.setText("已评点作文" + "（" + count + "）");
            } else if (type.equals("reco")) {
                hintText.setText("推荐作文" + "（" + count + "）");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only code 200 changes the list; other responses leave it as it is, while the indicators
        // below still stop.
        if (apiResponse.getCode() == 200) {
            // 判断列表中是否有值，有的话，就直接隐藏
            articles.clear();
            for (int i = 0; i < list.size(); i++) {
                Article article = new Article();
                article.parseJson(list.getObject(i));
                articles.add(article);
            }
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            // Page 1 (first load, refresh, resume or after a delete) passes true; later pages pass
            // false.
            if (pageNumber == 1) {
                adapter.updateItems(articles, true);
            } else {
                adapter.updateItems(articles, false);
            }
            // emptyViewShown tracks whether emptyFooterView is attached, so it is added at most
            // once and removed only when present.
            if (adapter.getItems().size() == 0 && !emptyViewShown) {
                ImageView ivEmptyMsg = (ImageView) emptyFooterView.findViewById(R.id.ivEmptyMsg);
                TextView tvEmptyMsg = (TextView) emptyFooterView.findViewById(R.id.tvEmptyMsg);
                tvEmptyMsg.setText(R.string.emptyComp);
                ivEmptyMsg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.emptycomp));

                listView.addFooterView(emptyFooterView);
                adapter.notifyDataSetInvalidated();
                emptyViewShown = true;
            }
            if (adapter.getItems().size() > 0 && emptyViewShown) {
                listView.removeFooterView(emptyFooterView);
                adapter.notifyDataSetInvalidated();
                emptyViewShown = false;
            }
        }
        // Runs for every response, so the spinners stop even when the code is not 200.
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);

        // With nothing to edit, the right button is hidden, which keeps its click handler from
        // entering edit mode on an empty list.
        if (adapter.getItems().size() == 0) {
            uiLayer.getRightView().setVisibility(View.GONE);
        } else {
            uiLayer.getRightView().setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRecommendChanged() {
        adapter.notifyDataSetChanged();
    }
}
