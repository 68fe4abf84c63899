/*
 * Edits either the user's name or email, chosen by the user_code extra, and posts the new value to
 * the profile-update endpoint. onCreate inflates the layout, binds views, reads user_id, user_code
 * and the current value from the intent, adapts the title and hints, then attaches listeners. A
 * text watcher keeps the clear icon in step with the field. The submit action validates and
 * uploads through a MultipartUploader thread, and a UI-thread Handler reports the result.
 */
package com.dormera.yt.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.ui.UIBaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends UIBaseActivity implements View.OnClickListener {
	private EditText nameEdit;
	private ImageView deleteIcon;
	private TextView hintText;

	private String userId = "";
	private String userCode = "";
	private String currentText = "";
	/**
	 * Reset to true on each submit and cleared when the email check fails, which stops the upload
	 * for that click.
	 */
	private boolean valid = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiLayer.setTitleVisible(true);
		uiLayer.inflateContent(R.layout.act_change_name);
		// Must run before fillViews, which writes into hintText and nameEdit.
		initViews();
		Intent intent = getIntent();
		if (null != intent) {
			userId = intent.getStringExtra("user_id");
			userCode = intent.getStringExtra("user_code");
			currentText = intent.getStringExtra("sms");
		}
		fillViews();
		uiLayer.setTitleBackground(R.color.color43B7FF);
		uiLayer.getLeftView().setTextColor(getResources().getColor(R.color.transparent));
		uiLayer.setLeftText(R.string.titleBack);
		uiLayer.setRightText(R.string.dataSubmit);
		bindListeners();
	}

	private void fillViews() {
		// Any user_code other than exactly "name" is treated as email mode, which swaps the title,
		// the explanatory text and the input hint.
		if (userCode.equals("name")) {
			uiLayer.setTitle("修改名字");
		} else {
			uiLayer.setTitle("修改邮箱");
			hintText.setText("提交后，我们可以向您的邮箱发送邮件");
			nameEdit.setHint("请输入新邮箱账号");
		}
		if (!TextUtils.isEmpty(currentText)) {
			nameEdit.setText(currentText);
		}
	}

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.ChangeNameEt);
		deleteIcon = (ImageView) findViewById(R.id.ChangeNameIvDelete);
		hintText = (TextView) findViewById(R.id.ChangeNameHint);
	}

	private void bindListeners() {
		deleteIcon.setOnClickListener(this);
		nameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows and enables the clear icon while the field has at least one character, and
				// hides and disables it once the field is empty, including after a clear.
				if (s.length() > 0) {
					deleteIcon.setVisibility(View.VISIBLE);
					deleteIcon.setClickable(true);
				} else {
					deleteIcon.setVisibility(View.GONE);
					deleteIcon.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		uiLayer.getRightView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {
					valid = true;
					String url = ApiUrls.infoSetUrl;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("user_id", userId);
					// Name mode sends real_name URL-encoded as UTF-8. Email mode sends userEmail
					// as typed, without encoding, and checks its format before anything is
					// uploaded.
					if (userCode.equals("name")) {
						try {
							params.put("real_name", URLEncoder.encode(name, "UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					} else {
						params.put("userEmail", name);
						if (!isValidEmail(name)) {
							valid = false;
							uiLayer.showToast(R.string.startInputEmailError);
						}
					}
					if (valid) {
						MultipartUploader uploader = new MultipartUploader(url, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case MultipartUploader.SUCCESS:
									try {
										JsonObjectWrapper json = new JsonObjectWrapper(new JSONObject((String) msg.obj));
										int code = json.getInt("code");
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
								// A message whose what is 0 is ignored, and values other than
								// SUCCESS and 0 dismiss loading and show a busy toast. A body that
								// fails to parse as JSON is only logged.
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
					}
				} else {
					uiLayer.showCustomToast(R.string.dataInputError, R.drawable.pwdhint);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ChangeNameIvDelete:
			if (nameEdit.getText().length() > 0) {
				nameEdit.setText("");
			}
			break;
		default:
			break;
		}
	}

	private boolean isValidEmail(String mail) {
		// The whole string must match. The local part starts with a letter or digit and, if longer
		// than one character, also ends with one. The domain is one or more dot-terminated labels
		// of letters, digits, hyphens or underscores, then a final label of at least two letters,
		// so a one-letter last label is rejected.
		String check = "^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9])?@([A-Za-z0-9-_]+\\.)+([A-Za-z]{2,})"; // 邮箱正则表达式

		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(mail);
		boolean isMatched = matcher.matches();
		if (isMatched) {
			return true;
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean r;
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
			if (getWindow().superDispatchTouchEvent(ev)) {
				r = true;
			} else {
				r = onTouchEvent(ev);
			}
		}
		return r;
	}
}
