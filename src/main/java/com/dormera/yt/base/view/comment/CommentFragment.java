/*
 * Shows a comment box, a grade slider and an optional return button for one piece of work
 * identified by comp_id, and sends the work back through a network request. Views are wired in
 * onActivityCreated, once the layout from onCreateView exists. The slider keeps score current, and
 * the host reads the results back through getScoreCode and getEncodedContent. A successful return
 * reply marks the fragment refused, broadcasts the work id locally and closes the activity.
 */
package com.dormera.yt.base.view.comment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.ui.UIBaseFragment;
import com.dormera.yt.base.utils.GradeUtils;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.NetworkUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.SeekBar.SeekBarWithMark;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CommentFragment extends UIBaseFragment implements
		View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject> {
	private TextView refuseView;
	private String tag = getClass().getSimpleName();
	/**
	 * Grade string kept until the slider reports a selection; getScoreCode converts it with
	 * GradeUtils.
	 */
	private String score = "010001";
	private EditText contentEdit;
	/**
	 * Set once the server confirms a return; after that, further clicks show a toast instead of
	 * sending again.
	 */
	private boolean refused;
	private int compId;
	private int showRefuse;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_comp_comment, container, false);
	}

	/**
	 * Missing arguments leave compId and showRefuse at 0, and a showRefuse of 0 hides the return
	 * button.
	 */
	public void initViews() {
		Bundle args = getArguments();
		if (args != null) {
			compId = args.getInt("comp_id");
			showRefuse = args.getInt("isShowRefuse");
		}
		contentEdit = (EditText) getView().findViewById(
				R.id.etCommentBaseContent);
		contentEdit.clearFocus();
		refuseView = (TextView) getView().findViewById(
				R.id.ivCommentBaseRefuse);
		refuseView.setOnClickListener(this);
		if (showRefuse == 0) {
			// 如果不显示退回按钮，将退回按钮隐藏。
			refuseView.setVisibility(View.GONE);
			refuseView.invalidate();
		} else {
			refuseView.setVisibility(View.VISIBLE);
			refuseView.invalidate();
		}
		SeekBarWithMark mark = (SeekBarWithMark) getView().findViewById(
				R.id.seekBarCommentBaseScore);
		mark.setSelection(0);
		mark.invalidate();
		mark.setOnSelectItemListener(new SeekBarWithMark.OnSelectItemListener() {
			@Override
			public void onSelectItem(int step, String grade, View view) {
				score = grade;
			}
		});
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(JSONObject response) {
		// 退回
		JsonObjectWrapper jsonObjectWrapper = new JsonObjectWrapper(response);
		LogUtils.debug("TAG", response.toString());
		// 为了拦截用户进行退回的操作。
		if (jsonObjectWrapper.getString("api").equals("refusecorrect")) {
			refused = true;
			refuseView.setText(R.string.compCommented);
			// The broadcast and finish are posted to the UI thread. Listeners get the action with
			// comp_id, and finish is skipped if the fragment is no longer attached.
			getBaseActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 广播作品已退回。
					Intent intent = new Intent("com.dormera.action.refuse");
					intent.putExtra("comp_id", compId);
					LocalBroadcastManager.getInstance(getBaseActivity())
							.sendBroadcast(intent);
					if (getActivity() != null)
						getActivity().finish();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCommentBaseRefuse:// 退回
			if (refused)
				uiLayer.showToast(R.string.toastCompRefuseComment);
			else
				submitRefuse(compId);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends nothing unless the host is a UIBaseActivity with a logged-in user; with no network it
	 * shows a toast instead. The user id from shared preferences goes into the query as teac_id
	 * next to comp_id, and this fragment handles both the reply and the error.
	 */
	public void submitRefuse(int compId) {
		String teacId = SharedPrefsManager.getInstance().getString("xml_usr_id");
		if (getActivity() instanceof UIBaseActivity) {
			if (((UIBaseActivity) getActivity()).checkLogin()) {
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					// 组装退回接口url
					String refuseApiUrl = ApiUrls.refuseCorrectUrl + "?comp_id="
							+ compId + "&teac_id=" + teacId;
					((UIBaseActivity) getActivity()).uiLayer.requestJson(
							refuseApiUrl, this, this);
				} else {
					((UIBaseActivity) getActivity()).uiLayer.showCustomToast(
							R.string.noConnection, R.drawable.item_close_button);
				}
			}
		}
	}

	public String getScoreCode() {
		return GradeUtils.getCodeForGrade(this.score);
	}

	/**
	 * Returns the trimmed text URL-encoded as UTF-8, so "a b" becomes "a+b"; an empty string comes
	 * back unchanged.
	 */
	public String getEncodedContent() {
		String contentStr = contentEdit.getText().toString().trim();
		String encodedContentStr = contentStr;
		if (contentStr == null || "".equals(contentStr))
			return encodedContentStr;

		try {
			encodedContentStr = java.net.URLEncoder.encode(contentStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodedContentStr;
	}
}
