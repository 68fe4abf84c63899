/*
 * Lets the user enter a composition title, pick a grade through DialogActivity and write the body
 * in a WebView, then hands the result to ShowTextCompActivity. The complete view in the title bar
 * runs the page's getComposion() script; the page sends its HTML back through the JsBridge object
 * registered as "contact", and JsBridge.call stores it and runs submit. submit checks grade,
 * content and title in that order and only then starts the next screen with an UploadMeta. The
 * activity listens on EventBus from onCreate until onDestroy and closes itself on a SwitchState
 * event. Touch dispatch is overridden so that a tap outside the focused view hides the soft
 * keyboard.
 */
package com.dormera.yt.upload.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.model.SwitchState;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.upload.model.UploadMeta;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @desc 作文编辑页面
 */
public class EditTextCompActivity extends UIBaseActivity implements View.OnClickListener {

    private String tag = getClass().getSimpleName();
    private WebView webView;
    private EditText titleEdit;
    private TextView gradeView;

    /**
     * Holds the HTML last sent by the page through JsBridge; it stays null until the first call,
     * and submit treats null or empty as missing content.
     */
    private String content;
    /**
     * gradeCode and gradeName start empty and change only in onActivityResult; submit refuses to
     * continue while gradeCode is empty.
     */
    private String gradeCode = "";
    private String gradeName = "";
    private String userId = "";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registration here pairs with unregister in onDestroy; while registered, a posted
		// SwitchState closes this screen through onEventMainThread.
		EventBus.getDefault().register(this);

		uiLayer.setTitleVisible(true);
		uiLayer.inflateContent(R.layout.act_edit_text_comp);

        uiLayer.setTitle("上传作文");
		uiLayer.setRightText(R.string.complete);
        uiLayer.setLeftText(R.string.titleBack);
        // The right title view acts as the complete button; onClick tells it apart by the id
        // tv_title_right.
        uiLayer.getRightView().setOnClickListener(this);

		initViews();
	}

	/**
	 * @Desc 初始化视图，加载作文编辑网页
	 */
	public void initViews() {

		titleEdit = (EditText)findViewById(R.id.etCompTitle);
		gradeView = (TextView)findViewById(R.id.tvCompGrade);

		gradeView.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.wvCompContent);

		// JavaScript must be on for the page's getComposion() script and for the JsBridge added
		// below to work.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

		});

		webView.loadUrl(ApiUrls.composionContentUrl);
			
		LogUtils.debug(tag, ApiUrls.composionContentUrl);

		// Page script reaches JsBridge.call as contact.call(html); this is the only path by which
		// content is filled in.
		webView.addJavascriptInterface(new JsBridge(), "contact");

		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect rect = new Rect();
				v.getFocusedRect(rect);

				Log.d("TAG", rect.centerX() + "____X");
				Log.d("TAG", rect.exactCenterY() + "____Y");

				// Focus is requested on every touch so the WebView can take keyboard input for the
				// composition body.
				v.requestFocus();

				// On API levels below 10 only, text selection is tried by reflection with
				// selectText, then emulateShiftHeld, and lastly by dispatching a left-shift
				// key-down to the WebView; newer levels skip the whole block.
				if (Build.VERSION.SDK_INT < 10) {
					try {
						WebView.class.getMethod("selectText").invoke(this);
					} catch (Exception e) {
						try {
							WebView.class.getMethod("emulateShiftHeld").invoke(this);
						} catch (Exception e2) {
							KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
							shiftPressEvent.dispatch(webView);
						}
					}
				}
				
				// Returning false leaves the event unconsumed, so the WebView still handles
				// scrolling and caret placement itself.
				return false;
			}
		});

	}

	/**
	 * Its annotated public methods are callable from page script; WebView runs such calls on its
	 * own background thread, not the main thread.
	 */
	private final class JsBridge {

		@JavascriptInterface
		public void call(String html) {
			content = html;
			submit();
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_right:

        	// Only asks the page for its content; the answer arrives later through JsBridge.call,
        	// which runs submit, so no validation happens here.
        	webView.loadUrl("javascript:getComposion()");

            break;
        case R.id.tvCompGrade: // 选择年级
            Intent intent = new Intent();
            intent.setClass(EditTextCompActivity.this, DialogActivity.class);
            // DialogActivity needs the extra even before a grade is chosen, so the empty code is
            // passed too.
            if (gradeCode != null) {
                intent.putExtra("gradeCode", gradeCode);
            }
            // Request code 103 is matched in onActivityResult to read the picked grade code and
            // name.
            uiLayer.startActivityForResult(intent, 103);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 103: // 年级
            if (data != null) {
                Bundle bundle = data.getExtras();
                this.gradeCode = bundle.getString("gradeCode", "");// 年级值
                this.gradeName = bundle.getString("gradeName");// 年级名称
                // The label changes only for a non-empty name, but gradeCode is overwritten even
                // when the picker returns none, with the empty code.
                if (gradeName != null && !"".equals(gradeName)) {
                    gradeView.setText(gradeName);
                }
            }
            break;
        default:
            break;
        }
    }


	/**
	 * @desc 校验输入并跳转到作文显示页面
	 */
	public void submit() {

		// The user id is reread from SharedPrefsManager on each submit rather than kept from an
		// earlier one.
		userId = SharedPrefsManager.getInstance().getString("xml_usr_id");

		Map<String, String> compParams = new HashMap<>();
		compParams.put("grade", gradeCode); // 年级
		compParams.put("user_id", userId); // 用户ID
		String title = titleEdit.getText().toString().trim();
		compParams.put("text", content); // 内容
		compParams.put("title", title); // 标题

		String sessionId = SharedPrefsManager.getInstance().getString("xml_login_session");

		// Only the first failing check is shown: with no grade and an empty title, for example,
		// just the selectGradeValue toast appears.
		if (gradeCode == null || "".equals(gradeCode)) {
			uiLayer.showToast(getResources().getString(R.string.selectGradeValue));
		} else if (content == null || "".equals(content)) {
			uiLayer.showToast(getResources().getString(R.string.inputCompContent));
		} else if (title == null || "".equals(title)) {
			uiLayer.showToast(getResources().getString(R.string.inputCompTitle));
		} else {
			Intent intent = new Intent(EditTextCompActivity.this, ShowTextCompActivity.class);
			// Fields go in through UploadMeta's own setters: remark holds the content, key the
			// title, status the grade code and token the user id, and the object travels as the
			// serializable "textcomp" extra.
			UploadMeta upLoadMeta = new UploadMeta();
			upLoadMeta.setRemark(content);
			upLoadMeta.setKey(title);
			upLoadMeta.setStatus(gradeCode);
			upLoadMeta.setToken(userId);

			Bundle bundle = new Bundle();
			bundle.putSerializable("textcomp", upLoadMeta);
			intent.putExtras(bundle);
			uiLayer.startActivity(intent);
		}
	}


	/**
	 * @Desc 收到事件后关闭页面
	 */
	@Subscribe
	public void onEventMainThread(SwitchState req) {
		// Any non-null SwitchState closes the page; none of the event's fields are read.
		if (req != null) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps later events from reaching an activity that
		// is being torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 解决点击输入框外面不能自动隐藏键盘的问题 EditText失去焦点
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean ret = false;
		// 获取触摸动作，如果ACTION_DOWN
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isTouchOutside(view, event)) { // 点击在输入框以外，间隐藏键盘
				InputMethodManager imm = (InputMethodManager) EditTextCompActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(event);
		} else {
			// 必不可少，否则所有的组件都不会有响应，完成Touch事件的传递
			if (getWindow().superDispatchTouchEvent(event)) {
				ret = true;
			} else {
				ret = onTouchEvent(event);
			}
		}

		return ret;
	}
}
