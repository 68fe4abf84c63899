/*
 * Edits the user's self-introduction and submits it as the remark field of the profile-update
 * request. onCreate builds the title bar with a submit action on the right, reads user_id and the
 * current text from the intent, fills the editor, then attaches the submit handler. The upload
 * runs on a MultipartUploader thread and reports back through a UI-thread Handler.
 * dispatchTouchEvent hides the keyboard when a press lands outside the focused view.
 */
package com.dormera.yt.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeIntroduce extends UIBaseActivity {
	private String tag = getClass().getSimpleName();
	private EditText introEdit;
	private String userId = "";
	private String intro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiLayer.setTitleVisible(true);
		uiLayer.inflateContent(R.layout.act_introduce_us);
		uiLayer.setTitleBackground(R.color.color43B7FF);
		uiLayer.setTitle(R.string.personIntroduce);
		uiLayer.getLeftView().setTextColor(getResources().getColor(R.color.transparent));
		uiLayer.setLeftText(R.string.titleBack);
		uiLayer.setRightText(R.string.dataSubmit);
		Intent intent = getIntent();
		userId = intent.getStringExtra("user_id");
		intro = intent.getStringExtra("intro");
		initViews();
		bindListeners();
	}

	private void initViews() {
		introEdit = (EditText) findViewById(R.id.ChangeIntroEt);
		introEdit.setText(intro);
		// Puts the cursor after the last character of the prefilled text; for example, a
		// five-character introduction gives index 5.
		introEdit.setSelection(intro.length());
	}

	private void bindListeners() {
		uiLayer.getRightView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-reads the editor at click time, shadowing the field that held the starting
				// text, so the value sent is whatever is on screen, trimmed.
				String intro = introEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(intro)) {
					String url = ApiUrls.infoSetUrl;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("user_id", userId);
					try {
						params.put("remark",
								URLEncoder.encode(intro, "UTF-8"));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					MultipartUploader uploader = new MultipartUploader(url,
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// SUCCESS parses the body and checks for code 200, and a
									// message whose what is 0 is ignored. Every other value
									// dismisses the loading state and shows a busy toast.
									switch (msg.what) {
									case MultipartUploader.SUCCESS:
										try {
											JsonObjectWrapper json = new JsonObjectWrapper(
													new JSONObject((String) msg.obj));
											int code = json
													.getInt("code");
											if (code == 200) {
												uiLayer.showToast(R.string.dataModifySeccess);
												finish();
											} else {
												uiLayer.showCustomToast(R.string.dataModifyFailure, R.drawable.pwdhint);
												finish();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										break;
									case 0:
										break;
									default:
										uiLayer.dismissLoading();
										uiLayer.showCustomToast(R.string.systemBusy, R.drawable.pwdhint);
										break;
									}
								}
							}, params);
					new Thread(uploader).start();
				} else {
					uiLayer.showCustomToast(R.string.dataInputError, R.drawable.pwdhint);
				}
			}
		});

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean r;
		// Keyboard hiding is checked only on ACTION_DOWN, using the base class's isTouchOutside
		// against the view that holds focus. The event still goes through normal Activity dispatch
		// afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutside(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			r = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go straight to the window and fall back to onTouchEvent when no view
			// consumes them, which matches what Activity.dispatchTouchEvent does for non-down
			// events.
			if (getWindow().superDispatchTouchEvent(ev)) {
				r = true;
			} else {
				r = onTouchEvent(ev);
			}
		}
		return r;
	}

}
