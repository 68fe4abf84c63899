/*
 * Lets the user type a new grade and posts it to the profile-update endpoint. onCreate reads
 * user_id and user_grade from the launching intent, then wires the cancel and submit radio buttons
 * to onClick. Submit builds a parameter map and hands it to a MultipartUploader on its own thread.
 * The result comes back as a Message to a Handler, which reports the outcome and closes the
 * screen.
 */
package com.dormera.yt.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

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

/**
 * 修改等级
 */
public class ChangeClassActivity extends UIBaseActivity implements View.OnClickListener {
	private EditText gradeEdit;
	private RadioButton cancelRadio;
	private RadioButton submitRadio;
	private String userId = "";
	private String userGrade = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_change_grade);
		uiLayer.setTitleVisible(false);
		Intent intent = getIntent();
		userId = intent.getStringExtra("user_id");
		userGrade = intent.getStringExtra("user_grade");
		findViews();
		bindListeners();
	}

	private void findViews() {
		gradeEdit = (EditText) findViewById(R.id.ChangeGradeEt);

		cancelRadio = (RadioButton) findViewById(R.id.ChangeGradeCancle);
		submitRadio = (RadioButton) findViewById(R.id.ChangeGradeSubmit);
	}

	private void bindListeners() {
		cancelRadio.setOnClickListener(this);
		submitRadio.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ChangeGradeCancle:
			finish();
			break;
		case R.id.ChangeGradeSubmit:
			// The trimmed text decides the path: an empty or whitespace-only entry shows an
			// input-error toast and sends nothing.
			String grade = gradeEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(grade)) {
				String url = ApiUrls.infoSetUrl;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("user_id", userId);
				try {
					// The grade is URL-encoded as UTF-8 before upload; if encoding throws, the map
					// goes out with only user_id.
					params.put("grade",
							URLEncoder.encode(grade, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				MultipartUploader uploader = new MultipartUploader(url,
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
								case MultipartUploader.SUCCESS:
									try {
										JsonObjectWrapper json = new JsonObjectWrapper(
												new JSONObject((String) msg.obj));
										// Only a code of exactly 200 counts as success; any other
										// code shows the failure toast, and both paths finish. A
										// body that is not valid JSON is only logged, and the
										// screen stays open.
										int code = json.getInt("code");
										if (code == 200) {
											uiLayer.showToast(R.string.dataModifySeccess);
											finish();
										} else {
											uiLayer.showCustomToast(R.string.dataModifyFailure,
													R.drawable.pwdhint);
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									break;
								default:
									uiLayer.dismissLoading();
									break;
								}
							}
						}, params);
				new Thread(uploader).start();
			}
			else {
				uiLayer.showCustomToast(R.string.dataInputError, R.drawable.pwdhint);
			}
			break;
		default:
			break;
		}
	}


}
