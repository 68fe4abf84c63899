/*
 * Lets the user title and grade a set of image files passed in under "image_file" and uploads
 * them. The images are shown in a resized, zooming ViewPager with one indicator dot per page. The
 * grade is picked in DialogActivity, started for result with code 103, and kept in gradeCode and
 * gradeName. Upload goes from onClick to checkAndUpload to uploadImages, which validates title and
 * grade, then starts MultipartUploader on a thread and posts a ToggleState event. The uploader's
 * answer arrives on handler, which on code 200 opens InviteTeacherActivity with comp_id and
 * finishes.
 */
package com.dormera.yt.upload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dormera.yt.R;
import com.dormera.yt.base.MainApp;
import com.dormera.yt.base.model.ToggleState;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.NetworkUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.zoom.ZoomImageView;
import com.dormera.yt.upload.adapter.ImagePagerAdapter;
import com.dormera.yt.upload.adapter.ZoomOutPageTransformer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageActivity extends UIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ViewPager viewPager;
    private ImagePagerAdapter imageAdapter;
    private EditText titleInput;
    private TextView gradeView;
    private ImageView gradeArrow;
    private Button uploadButton;
    private String userId;
    private LinearLayout dotsLayout;
    /**
     * The currently highlighted dot, null until the first selectDot call; it lets selectDot reset
     * the previous one.
     */
    private ImageView currentDot;
    private List<ZoomImageView> pageViews = new ArrayList<>();
    /**
     * Starts empty, so uploadImages refuses to send until a grade is chosen; it is also the value
     * handed to DialogActivity.
     */
    private String gradeCode = "";
    private String gradeName = "";
    /**
     * Assigned only when the intent carries the list. setupViewPager and uploadImages call size()
     * on it, so the activity must be started with "image_file".
     */
    ArrayList<String> imagePaths;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_upload_image);

        uiLayer.setLeftText(R.string.titleBack);
        uiLayer.setTitle(R.string.titleComp);

        if (getIntent() != null) {
            // A null list leaves imagePaths unassigned.
            if (getIntent().getStringArrayListExtra("image_file") != null) {
                imagePaths = getIntent().getStringArrayListExtra("image_file");
            }
        }
        // initViews must run first because setupViewPager adds dots to dotsLayout, which initViews
        // looks up.
        initViews();
        setupViewPager();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 103 is the request code used when opening DialogActivity in onClick. The result
            // carries "gradeCode" and "gradeName". The label changes only for a non-empty name,
            // but both fields are overwritten either way, a missing code with the empty one.
            case 103:
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    gradeCode = bundle.getString("gradeCode", "");
                    // Read without a default, so it may be null; the check below then keeps the
                    // current label.
                    gradeName = bundle.getString("gradeName");
                    if (gradeName != null && !"".equals(gradeName)) {
                        gradeView.setText(gradeName);
                    }
                }
                break;
        }
    }

    public void initViews() {
        dotsLayout = (LinearLayout) findViewById(R.id.llytDots);
        uploadButton = (Button) findViewById(R.id.btnUploadComp);

        titleInput = (EditText) findViewById(R.id.ETUploadTitle);
        gradeView = (TextView) findViewById(R.id.tvUploadGrade);
        gradeArrow = (ImageView) findViewById(R.id.IvSelectGrade);

        gradeView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        // This placeholder label stays until a non-empty gradeName returns from the dialog.
        gradeView.setText(R.string.pleaneSelectGrade);
    }

    public void setupViewPager() {
        imageAdapter = new ImagePagerAdapter(imagePaths, this);
        viewPager = (ViewPager) findViewById(R.id.vpUploadImage);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        LogUtils.debug("tag", params.width + "--before--" + ((MainApp)getApplication()).screenWidth);

        // The pager is sized from the screen width alone, at 0.7 of it wide and 1.5 of it tall,
        // truncated by the int casts. For example, screenWidth 1080 gives 756 by 1620.
        params.width = (int)(((MainApp)getApplication()).screenWidth * 0.7);
        params.height = (int)(((MainApp)getApplication()).screenWidth * 1.5);
        LogUtils.debug("tag", params.width + "--after--");
        viewPager.setLayoutParams(params);

        viewPager.setAdapter(imageAdapter);
        // Keeps two pages on each side of the current one alive, so nearby images are not rebuilt
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The first argument true draws pages in reverse order while ZoomOutPageTransformer scales
        // them.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Dots are built only for more than one image; a single image gets no indicator.
        if (imagePaths.size() > 1) {
            for (int i = 0; i < imagePaths.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(10, 0, 10, 0);
                ImageView dot = new ImageView(this);
                dot.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
                // This call replaces the 15-by-15 params set just above. Each dot therefore uses
                // wrap_content sized by its background drawable, with 10px side margins.
                dot.setLayoutParams(lp);
                dot.setBackgroundResource(R.drawable.dot_nor);
                dotsLayout.addView(dot);
            }
            // Highlights the first dot to match the pager's starting page 0.
            selectDot(0);
        }
    }

    /**
     * Dot i is the i-th child because dots were added in image order, so the page position maps
     * directly to the child index.
     */
    public void selectDot(int position) {
        if (currentDot != null) {
            currentDot.setBackgroundResource(R.drawable.dot_nor);
        }
        ImageView dot = (ImageView) dotsLayout.getChildAt(position);
        dot.setBackgroundResource(R.drawable.dot_sel);
        currentDot = dot;
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override public void onPageScrollStateChanged(int state) {
        }

        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Keeps the highlighted dot in step with the page the user swiped to.
        @Override public void onPageSelected(int position) {
            selectDot(position);
        }
    };

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    /**
     * Runs on the main thread. 200 carries the JSON response string, and code 200 inside it means
     * success; another code or JSON that can't be read shows the data error. Messages 9 and 99
     * only dismiss the loading view.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MultipartUploader.SUCCESS:
                    LogUtils.debug("TAG", (String) msg.obj);
                    // Hides the loading view shown in uploadImages once a response body arrives.
                    uiLayer.dismissLoading();
                    try {
                        JsonObjectWrapper postJson = new JsonObjectWrapper(new JSONObject((String) msg.obj));
                        // The upload reached the server, but the response's own "code" field
                        // decides success.
                        if (postJson.getInt("code") == 200) {
                            Intent intent = new Intent(UploadImageActivity.this, InviteTeacherActivity.class);
                            intent.putExtra("comp_id", postJson.getString("comp_id"));
                            uiLayer.startActivity(intent);
                            UploadImageActivity.this.finish();
                        } else {
                            Toast.makeText(UploadImageActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(UploadImageActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MultipartUploader.HTTP_ERROR:
                case MultipartUploader.FAILURE:
                    uiLayer.dismissLoading();
                    break;

            }

        }
    };

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUploadGrade:
                Intent intent = new Intent();
                intent.setClass(UploadImageActivity.this, DialogActivity.class);
                // Passes the current grade so the dialog receives the existing choice; DialogActivity
                // needs the extra even before a grade is chosen, so the empty code is passed too.
                if (gradeCode != null) {
                    intent.putExtra("gradeCode", gradeCode);
                }
                // The chosen grade comes back through onActivityResult under the same request code
                // 103.
                uiLayer.startActivityForResult(intent, 103);
                break;

            case R.id.btnUploadComp:
                checkAndUpload();
                break;
        }
    }

    /**
     * Files are keyed "0", "1", … in list order. The request is sent only when both the title and
     * gradeCode are non-empty; otherwise a toast is shown and nothing is sent.
     */
    public void uploadImages() {
        // The user id is read from shared prefs at send time and kept in the userId field.
        userId = SharedPrefsManager.getInstance().getString("xml_usr_id");

        HashMap<String, String> textMap = new HashMap<>();
        textMap.put("grade", gradeCode);
        textMap.put("user_id", userId);

        String title = null;
        try {
            // The trimmed title is percent-encoded, so "my essay" becomes "my+essay". Empty input
            // encodes to "", which the check below rejects.
            title = URLEncoder.encode(titleInput.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        textMap.put("title", title);

        HashMap<String, String> fileMap = new HashMap<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            LogUtils.debug("TAG", "--" + imagePaths.get(i).toString());
            fileMap.put("" + i, imagePaths.get(i));
        }
        SharedPrefsManager.getInstance().getString("xml_login_session");
        // The title is checked before the grade, so a missing title is reported even when the
        // grade is also missing.
        if (title != null && !"".equals(title)) {
            if (gradeCode != null && !"".equals(gradeCode)) {
                gradeView.invalidate();
                LogUtils.debug("TAG", ApiUrls.subPicUrl);
                // The four-argument constructor sends the image files from fileMap along with the
                // text fields.
                MultipartUploader uploader = new MultipartUploader(ApiUrls.subPicUrl, handler, textMap, fileMap);
                new Thread(uploader).start();
                // The loading view is shown after the thread starts; handler dismisses it on
                // success or failure.
                uiLayer.showLoading("正在上传数据");
                // ToggleState is posted as soon as the upload starts, without waiting for the
                // server's answer.
                EventBus.getDefault().post(new ToggleState());
                LogUtils.debug("TAG", "fileMap->Size()" + fileMap.size());
            } else {
                uiLayer.showToast(getResources().getString(R.string.selectGradeValue));
            }
        } else {
            uiLayer.showToast(getResources().getString(R.string.inputCompTitle));
        }
    }

    public void checkAndUpload() {
        // When checkLogin returns false this method shows nothing itself; only the missing-network
        // case gets a toast here.
        if (checkLogin()) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                uploadImages();
            } else {
                uiLayer.showCustomToast(R.string.noConnection, R.drawable.item_close_button);
            }
        }
    }
}
