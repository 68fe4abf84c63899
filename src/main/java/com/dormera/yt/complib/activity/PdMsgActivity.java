/*
 * Lists the messages of one group, chosen by the type extra (comm or corr from MessageActivity),
 * ten per page. It supports pull-to-refresh, load-more, an edit mode for selecting and deleting
 * messages, and marking single messages read. The field pageNow is shared state: onRefresh,
 * onResume and the delete and read callbacks reset it to 1, onLoad advances it, onErrorResponse
 * rolls it back, and onResponse reads it to tell the first page from later ones. Edit mode is
 * tracked in notEditing and also written to the xml_pd_msg_status preference. When the list is
 * empty, a footer with an empty-state image is shown.
 */
package com.dormera.yt.complib.activity;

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
import com.dormera.yt.complib.adapter.PdMsgAdapter;
import com.dormera.yt.complib.bean.MessageBean;
import com.dormera.yt.test.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Description: 消息列表
 */
public class PdMsgActivity extends UIBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        Response.ErrorListener, Response.Listener<JSONObject>, RefreshLayout.OnLoadListener,
        PdMsgAdapter.StatusChangeListener, PdMsgAdapter.MsgReadListener {

    private RefreshLayout refreshLayout;
    private ListView messageList;
    private RadioGroup switchGroup = null;
    private RadioButton allRadio, delRadio;

    private PdMsgAdapter adapter;
    private String userId;
    private View emptyView;

    /**
     * One-based page number of the latest request. loadPage's own parameter hides this field, so
     * onResponse relies on the field matching the page that was requested.
     */
    private int pageNow = 1;
    /**
     * Holds only the rows parsed from the latest successful response; it is cleared at the start
     * of each one and then handed to the adapter.
     */
    private List<MessageBean> messages = new ArrayList<MessageBean>();
    /**
     * True while the list is in normal mode; the title bar's right button flips it.
     */
    private boolean notEditing = true;

    private String groupType = "";
    /**
     * Records whether emptyView is currently attached as a footer, so it is added or removed only
     * once.
     */
    private boolean emptyShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_pd_msg);
        uiLayer.setTitle(R.string.compPdSms);
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.transparent));
        uiLayer.setLeftText(R.string.titleBack);
        uiLayer.setRightText(R.string.common_edit);

        Intent intent = getIntent();
        if (intent != null) {
            groupType = intent.getStringExtra("type");
        }

        initViews();
        bindListeners();
    }

    private void initViews() {

        // Each opening of this page starts outside edit mode, so the flag is reset before the
        // adapter is built.
        SharedPrefsManager.getInstance().putBoolean("xml_pd_msg_status", false);

        refreshLayout = (RefreshLayout) findViewById(R.id.RefreshLayoutPdMsg);
        messageList = (ListView) findViewById(R.id.lvPdMsg);
        switchGroup = (RadioGroup) findViewById(R.id.rgPdMsgSwith);
        allRadio = (RadioButton) findViewById(R.id.rbPdMsgSwithAll);
        delRadio = (RadioButton) findViewById(R.id.rbPdMsgSwithDel);

        adapter = new PdMsgAdapter(PdMsgActivity.this, this, this);

        emptyView = this.getLayoutInflater().inflate(R.layout.inf_msg_headview, messageList, false);

        messageList.setAdapter(adapter);
        // The first page is requested here and again from onResume, which runs right after
        // onCreate.
        loadPage(1);
    }

    private void bindListeners() {
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setOnRefreshListener(this);

        allRadio.setOnClickListener(this);
        delRadio.setOnClickListener(this);

        uiLayer.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Edit mode can be toggled only while the list has rows. Leaving it clears every
                // check mark, so a later delete starts with nothing selected.
                if (adapter.getItems().size() > 0) {
                    if (notEditing) {
                        uiLayer.setRightText(R.string.cancel);
                        switchGroup.setVisibility(View.VISIBLE);
                        SharedPrefsManager.getInstance().putBoolean("xml_pd_msg_status", true);
                    } else {
                        uiLayer.setRightText(R.string.common_edit);

                        switchGroup.setVisibility(View.GONE);
                        for (MessageBean message : adapter.getItems()) {
                            message.setCheckStatus(false);
                        }
                        SharedPrefsManager.getInstance().putBoolean("xml_pd_msg_status", false);
                        adapter.notifyDataSetChanged();
                    }
                    notEditing = !notEditing;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageNow = 1;
        loadPage(pageNow);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        // Undoes the increment from onLoad so the next load-more asks for the same page again.
        if (pageNow > 1) pageNow--;
    }

    /**
     * Builds the list query from the stored user id, the group type and the given page, ten rows
     * per page; the reply arrives in onResponse or onErrorResponse.
     */
    private void loadPage(int pageNow) {
        userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString();
        String url = ApiUrls.todoListUrl + "?user_id=" + userId + "&group_type=" + groupType + "&pageNow=" + pageNow
                + "&pageSize=10";

        uiLayer.requestJson(url, PdMsgActivity.this, PdMsgActivity.this);
    }

    @Override
    public void onResponse(JSONObject response) {
        ApiResponse res = new ApiResponse(response);
        JsonObjectWrapper wrapper = new JsonObjectWrapper(response);
        JsonListWrapper jsonArray = wrapper.getArray("info");

        // Only a 200 code replaces the rows. On any other code the list is left as it was, though
        // the refresh and load spinners are still stopped below.
        if (res.getCode() == 200) {
            messages.clear();

            for (int i = 0; i < jsonArray.size(); i++) {
                MessageBean message = new MessageBean();
                message.parseJson(jsonArray.getObject(i));
                messages.add(message);
            }
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);

            // true is passed only for the first page, so a refresh or reset can be told apart from
            // a load-more page.
            if (pageNow == 1) {
                adapter.updateItems(messages, true);
            } else {
                adapter.updateItems(messages, false);
            }

            // These two checks keep the footer in step with the rows: it is added the first time
            // the list becomes empty and removed once rows appear. emptyShown prevents a second
            // add, or a remove of a footer that was never added.
            if (adapter.getItems().size() == 0 && !emptyShown) {
                ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.ivEmptyMsg);
                TextView emptyTxt = (TextView) emptyView.findViewById(R.id.tvEmptyMsg);

                emptyTxt.setText(R.string.emptyMsg);
                emptyImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.emptymsg));
                messageList.addFooterView(emptyView);
                adapter.notifyDataSetInvalidated();
                emptyShown = true;
            }

            if (adapter.getItems().size() > 0 && emptyShown) {
                messageList.removeFooterView(emptyView);
                adapter.notifyDataSetInvalidated();
                emptyShown = false;
            }
        }

        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        // Hidden whenever the list holds no rows, so an empty later page leaves it shown.
        // Nothing here shows the button again.
        if (adapter.getItems().size() == 0) {
            uiLayer.getRightView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        pageNow = 1;
        loadPage(pageNow);
        refreshLayout.setOnLoadListener(this);
    }

    @Override
    public void onLoad() {
        // The page is advanced before it is requested. A failed load rolls pageNow back.
        pageNow++;
        loadPage(pageNow);
    }

    @Override
    public void onClick(View v) {

        List<MessageBean> items = adapter.getItems();

        switch (v.getId()) {
            // Select-all sets the check mark on every adapter row; it never clears marks, so
            // tapping it again changes nothing.
            case R.id.rbPdMsgSwithAll:
                for (MessageBean message : items) {
                    message.setCheckStatus(true);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.rbPdMsgSwithDel:
                StringBuilder msgString = new StringBuilder();
                msgString.append("[");

                for (MessageBean message : items) {

                    if (message.isCheckStatus()) {
                        msgString.append(String.valueOf(message.getTodoId()));
                        msgString.append(",");
                    }
                }
                if (msgString.length() > 2) {
                    msgString.deleteCharAt(msgString.length() - 1);
                }
                msgString.append("]");

                String delDeleteUrl = ApiUrls.signTodoUrl + "?todo_id=" + msgString.toString().trim() + "&type=del";
                uiLayer.requestJson(delDeleteUrl, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // After a successful delete the list reloads from page 1; other codes
                            // and failures leave the rows unchanged.
                            if (response.getString("code").equals("200")) {
                                uiLayer.showToast(R.string.deleteOk);
                                pageNow = 1;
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
            default:
                break;
        }

    }

    /**
     * Called by the adapter when a row's state changes; redrawing the rows is all it needs.
     */
    @Override
    public void onStatusChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void markRead(String todoId) {
        String signUrl = ApiUrls.signTodoUrl + "?todo_id=" + todoId + "&type=sign";
        uiLayer.requestJson(signUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pageNow = 1;
                loadPage(pageNow);
            }
        }, null);
    }
}
