/*
 * Shows a composition received in the intent under "textcomp" and uploads it as text. The title
 * comes from getKey and the body is rendered as HTML from getRemark. Tapping the button checks
 * login and network, then sends grade, user id, encoded text and title to ApiUrls.subTextUrl
 * through MultipartUploader on a background thread. The uploader answers through handler, and a
 * response with code 200 opens InviteTeacherActivity with the returned comp_id and closes this
 * screen. A SwitchState event is posted on EventBus as soon as the upload starts, before any
 * answer arrives.
 */
package com.dormera.yt.upload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.model.SwitchState;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.NetworkUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.upload.model.UploadMeta;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowTextCompActivity extends UIBaseActivity implements View.OnClickListener {
    /**
     * Log tag taken from the runtime class's simple name.
     */
    private String tag = getClass().getSimpleName();
    private TextView titleView, contentView;
    private Button uploadButton;
    /**
     * Set once in initViews from the intent and null when the extra is missing; uploadComposition
     * then shows requestError instead of sending.
     */
    private UploadMeta composition;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        // The layout must be inflated before initViews, because its findViewById calls look up
        // views in this content.
        uiLayer.inflateContent(R.layout.act_show_text_comp);
        uiLayer.setTitle("上传作文");
        uiLayer.setLeftText(R.string.titleBack);
        initViews();
    }

    public void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing "textcomp" extra yields null here, which leads to the dataError toast
            // below.
            composition = (UploadMeta) intent.getSerializableExtra("textcomp");
        }
        titleView = (TextView) findViewById(R.id.tvShowTitle);
        contentView = (TextView) findViewById(R.id.tvShowContent);
        uploadButton = (Button) findViewById(R.id.btnUploadTextComp);
        // The listener is set even when composition is null, so uploadComposition repeats the null
        // check.
        uploadButton.setOnClickListener(this);
        if (composition == null) {
            uiLayer.showToast(R.string.dataError);
        } else {
            titleView.setText(composition.getKey());
            // Only the display is rendered as HTML; the upload sends the raw remark string, not
            // this rendered text.
            contentView.setText(Html.fromHtml(composition.getRemark()));
            LogUtils.debug(tag, composition.getKey());
            LogUtils.debug(tag, composition.getRemark());
        }
    }

    public void attemptUpload() {
        // Because of short-circuiting, the network is checked only after checkLogin passes, and
        // either failure shows the same noConnection toast.
        if (checkLogin() && NetworkUtils.isNetworkAvailable(this)) {
            uploadComposition();
        } else {
            uiLayer.showCustomToast(R.string.noConnection, R.drawable.item_close_button);
        }
    }

    public void uploadComposition() {
        if (composition == null) {
            uiLayer.showToast(R.string.requestError);
        } else {
            String user_id = SharedPrefsManager.getInstance().getString("xml_usr_id");
            HashMap<String, String> map = new HashMap<>();
            // The grade sent is the composition's status value.
            map.put("grade", composition.getStatus());
            map.put("user_id", user_id);
            String content = null;
            try {
                // The trimmed remark is percent-encoded as UTF-8, so "a b" becomes "a+b". Java
                // always supports UTF-8, so the catch is not reached in practice; if it were, null
                // would be stored.
                content = URLEncoder.encode(composition.getRemark().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put("text", content);
            String title = null;
            try {
                // The title is read back from the view. initViews filled it from
                // composition.getKey().
                title = URLEncoder.encode(titleView.getText().toString().trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            map.put("title", title);

            LogUtils.debug("TAG", ApiUrls.subTextUrl);
            // The uploader runs on its own thread and reports back only through handler, which
            // runs on the main thread.
            MultipartUploader uploader = new MultipartUploader(ApiUrls.subTextUrl, handler, map);
            new Thread(uploader).start();
            // The loading view is hidden again by handleMessage on every answer.
            uiLayer.showLoading("正在上传数据");
            EventBus.getDefault().post(new SwitchState());
        }
    }

    /**
     * The handler is created with the activity, so handleMessage runs on the main thread. Every
     * answer hides the loading view. 200 carries the response body as a String; another code in it,
     * JSON that can't be read, 9 (another HTTP status) and 99 (a failed request) show requestError.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            uiLayer.dismissLoading();
            switch (msg.what) {
                case MultipartUploader.SUCCESS:
                    LogUtils.debug("TAG", (String) msg.obj);
                    try {
                        JsonObjectWrapper postJson = new JsonObjectWrapper(new JSONObject((String) msg.obj));
                        // The transport succeeded, but the server's own "code" field decides
                        // success.
                        if (postJson.getInt("code") == 200) {
                            Intent intent = new Intent(ShowTextCompActivity.this, InviteTeacherActivity.class);
                            // The comp_id from the response is the only data passed on, and finish
                            // removes this screen from the back stack.
                            intent.putExtra("comp_id", postJson.getString("comp_id"));
                            uiLayer.startActivity(intent);
                            ShowTextCompActivity.this.finish();
                        } else {
                            uiLayer.showToast(R.string.requestError);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiLayer.showToast(R.string.requestError);
                    }
                    break;
                case MultipartUploader.HTTP_ERROR:
                case MultipartUploader.FAILURE:
                    uiLayer.showToast(R.string.requestError);
                    break;
            }
        }
    };

    @Override public void onClick(View v) {
        // Only the upload button registers this listener, so other ids fall through to default.
        switch (v.getId()) {
            case R.id.btnUploadTextComp:
                attemptUpload();
                break;
            default:
                break;
        }
    }
}
