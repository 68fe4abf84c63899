/*
 * Shows one composition (title, author, HTML text or a picture list, like state and any teacher
 * correction) and lets the user submit a scored comment on it. onCreate reads the comp_id, format
 * and isShowRefuse extras, then initViews starts the comment-list request, the detail request and
 * embeds a CommentFragment given the same id and flag. The detail response replaces detailInfo and
 * showDetails fills the views from it; the like button and the picture click listener read that
 * same field later. Submitting gathers text and score from the fragment and uploads on a worker
 * thread whose outcome returns through resultHandler.
 */
package com.dormera.yt.comment.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.base.activity.ShowImageActivity;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.NetworkUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.comment.CommentFragment;
import com.dormera.yt.comment.popup.CommentActionPopup;
import com.dormera.yt.complib.adapter.CompDetailImageAdapter;
import com.dormera.yt.complib.bean.CompCommentBean;
import com.dormera.yt.complib.bean.CompDetailsBean;
import com.dormera.yt.common.CompLibParser;
import com.dormera.yt.test.ApiResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CompDetailsActivity extends UIBaseActivity implements
		View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject>,
		CompDetailImageAdapter.ImageClickListener {
	/**
	 * Read from the launching intent's extras and defaulting to 0 when the intent has none; format
	 * 1 selects the text layout, any other value the picture list.
	 */
	private int compId;
	private int format;
	private int showRefuse; // 名师点评传1，精批不传

	/**
	 * URL fields are appended with query strings in place, so each one already carries its
	 * parameters after the first request built from it.
	 */
	private String detailUrl = ApiUrls.getCompUrl;
	private String commentUrl = ApiUrls.commListUrl;
	private String commentAddUrl = ApiUrls.commAddUrl;
	private String commentDelUrl = ApiUrls.commDelUrl;
	private String unlikeUrl = ApiUrls.compunlikeUrl;

	private ImageLoader imageLoader;

	private CompDetailsBean detailInfo = new CompDetailsBean();
	/**
	 * Cleared and refilled by the comment-list response in onResponse.
	 */
	private List<CompCommentBean> commentList = new ArrayList<>();

	private ImageView authorPic, teacherPic;
	private TextView praiseView;

	private TextView titleView;
	private TextView authorNameView;
	private TextView authorGradeView;
	private TextView timeView;
	private TextView contentView;

	private TextView teacherNameView;
	private TextView teacherTimeView;
	private TextView teacherPdView;

	private Button submitButton;

	private ListView picListView = null;
	private CompDetailImageAdapter imageAdapter = null;

	private EditText commentInput;

	/**
	 * Reply target state for comments; the empty string means the comment is not a reply.
	 */
	private String replyId = "";

	private LinearLayout selectedLayout = null;
	private String replyName = "";
	private String replyText = "";

	// 评分评论大框
	CommentFragment commentFragment = new CommentFragment();

	/**
	 * Title bar and content layout must be set up before initViews, because its findViewById calls
	 * look up views inside the inflated act_comment_details layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiLayer.setTitleVisible(true);
		uiLayer.inflateContent(R.layout.act_comment_details);
		uiLayer.setTitle("名师点评");
		uiLayer.setLeftText(R.string.titleBack);
		uiLayer.setRightIcon(R.drawable.shengluehao);
		uiLayer.getRightImageView().setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			compId = intent.getIntExtra("comp_id", 0);
			format = intent.getIntExtra("format", 0);
			// isShowRefuse defaults to 1 when the caller does not send it.
			showRefuse = intent.getIntExtra("isShowRefuse", 1);
		}

		initViews();
	}

	private void initViews() {
		submitButton = (Button) findViewById(R.id.btnCommentSubmit);
		commentInput = (EditText) findViewById(R.id.etComment);

		// With compId 42 the comment list is requested from commentUrl plus
		// "?comp_id=42&sourceType=011001".
		commentUrl += "?comp_id=" + String.valueOf(compId) + "&sourceType=011001";

		initDetailViews();
		// 获取评论列表数据
		uiLayer.requestJson(commentUrl, this, this);

		submitButton.setOnClickListener(this);

		// Starts each screen with no stored comment id, so a new comment is not attached to a
		// reply left over from earlier.
		SharedPrefsManager.getInstance().putString("xml_comment_id", "");

		// 添加评分评论
		Bundle bundle = new Bundle();
		bundle.putInt("comp_id", compId);
		bundle.putInt("isShowRefuse", showRefuse);
		commentFragment.setArguments(bundle);
		// The fragment gets the same comp_id and isShowRefuse values; postComment later reads the
		// typed content and score from this instance.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, commentFragment).show(commentFragment).commit();
	}

	private void initDetailViews() {
		selectedLayout = (LinearLayout) findViewById(R.id.linearCompSelected);
		selectedLayout.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tvCompLibDetailsTitle);
		authorNameView = (TextView) findViewById(R.id.tvCompLibDetailsAuthorName);
		authorGradeView = (TextView) findViewById(R.id.tvCompLibDetailsAuthorGrade);
		picListView = (ListView) findViewById(R.id.vpCompLibDetailsPic);
		timeView = (TextView) findViewById(R.id.tvCompLibDetailsTime);
		contentView = (TextView) findViewById(R.id.tvCompLibDetailsContent);
		authorPic = (ImageView) findViewById(R.id.ivCompLibDetailsAuthorPic);
		praiseView = (TextView) findViewById(R.id.tvDetailsPraise);
		praiseView.setOnClickListener(this);

		teacherNameView = (TextView) findViewById(R.id.tvCompLibDetailsPdTeacName);
		teacherTimeView = (TextView) findViewById(R.id.tvCompLibDetailsPdTime);
		teacherPdView = (TextView) findViewById(R.id.tvCompLibDetailsPd);
		teacherPic = (ImageView) findViewById(R.id.ivCompLibDetailsPdTeacPic);

		// Only one of the two content views is visible: text for format 1, the picture list
		// otherwise; showDetails fills whichever one is shown.
		if (format == 1) {
			contentView.setVisibility(View.VISIBLE);
			picListView.setVisibility(View.GONE);
		} else {
			picListView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}

		picListView.setOnItemClickListener(itemClickListener);

		// Runs after all views are bound, since the response callback calls showDetails, which
		// writes to them.
		loadDetail();
	}

	private void loadDetail() {
		String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();

		// With compId 42, user id "7" and format 0 the query becomes
		// "?comp_id=42&user_id=7&type=1&format=0"; the user id is trimmed first.
		detailUrl += "?comp_id=" + String.valueOf(compId) + "&user_id="
				+ userId + "&type=1&format=" + String.valueOf(format);

		uiLayer.requestJson(detailUrl, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Replaces detailInfo with the parsed object before showDetails reads it.
				detailInfo = CompLibParser.parseCompDetails(response);
				showDetails();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				uiLayer.showToast("作文请求失败");
			}
		});
	}

	/**
	 * type is the current liked flag: 0 sends the like request, 1 the unlike request. For example,
	 * with liked 0 and code "200" returned, liked becomes 1, the button switches to the liked
	 * style and a broadcast carries comp_id and praise 1.
	 */
	public void togglePraise(int type, final int compId) {
		String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
		String url = "";
		if (type == 0) {
			url = ApiUrls.complikeUrl + "?comp_id=" + String.valueOf(compId) + "&user_id=" + userId;  // 点赞
		} else if (type == 1) {
			url = ApiUrls.compunlikeUrl + "?comp_id=" + String.valueOf(compId) + "&user_id=" + userId;  // 取消赞
		}
		uiLayer.requestJson(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					String returnCode = response.getString("code");
					// The local flag is flipped only when the server returns code "200"; any other
					// code leaves the state and button unchanged.
					if (returnCode.equals("200")) {
						if (detailInfo.getLiked() == 1) {
							detailInfo.setLiked(0);
						} else {
							detailInfo.setLiked(1);
						}
						updatePraiseButton();

						// Sent through LocalBroadcastManager, so only receivers registered in this
						// app get the new like state.
						Intent intent = new Intent("com.dormera.action.praise");
						intent.putExtra("comp_id", compId);
						intent.putExtra("praise", detailInfo.getLiked());
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
								intent);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				uiLayer.showCenterToast(R.string.dataError);
			}
		});
	}

	public void showDetails() {
		// loadImage depends on imageLoader, so loadImage must not run before showDetails has
		// assigned it.
		imageLoader = VolleyManager.getInstance(this).getImageLoader();
		titleView.setText(detailInfo.getCompTitle());
		authorNameView.setText(detailInfo.getAuthorName());
		authorGradeView.setText(detailInfo.getAuthorGrade());
		timeView.setText(detailInfo.getCompTime());
		if (format == 1) { // 文本作文、图片作文
			if (!TextUtils.isEmpty(detailInfo.getCompContent())) {
				Spanned span = Html.fromHtml(detailInfo.getCompContent());
				contentView.setText(span);
			}
		} else {
			// A null picture list in a picture composition gives a failure toast and no adapter is
			// set.
			if (detailInfo.getPics() != null) {
				List<CompDetailsBean.CompDetailsPic> pics = detailInfo.getPics();
				imageAdapter = new CompDetailImageAdapter(
						getApplicationContext(), getImageUrls(pics), this);
				picListView.setAdapter(imageAdapter);
			} else {
				uiLayer.showCustomToast(R.string.getFail, R.drawable.pwdhint);
			}
		}

		// The author avatar is requested only when a URL is present; the teacher picture below is
		// requested whenever corrected is 1.
		if (!TextUtils.isEmpty(detailInfo.getUserPic())) {
			loadImage(authorPic, detailInfo.getUserPic());
		}

		updatePraiseButton();

		if (detailInfo.getCorrected() == 1) { // 已精批
			teacherNameView.setText(detailInfo.getTeacherName());
			teacherTimeView.setText(detailInfo.getCorrTime());
			teacherPdView.setText(detailInfo.getCorrComment());
			loadImage(teacherPic, detailInfo.getTeacherPic());
		}
	}

	/**
	 * Picks the icon, label and color from detailInfo's liked flag alone, so it must run after
	 * that flag changes.
	 */
	public void updatePraiseButton() {
		Drawable drawable;
		if (detailInfo.getLiked() == 1) {
			drawable = getResources().getDrawable(R.drawable.praiseget);
			praiseView.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);
			praiseView.setText("取消赞");
			praiseView.setTextColor(0xFF43B7FF);
		} else {
			drawable = getResources().getDrawable(R.drawable.praiselost);
			praiseView.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
					null, null);
			praiseView.setText("赞一下");
			praiseView.setTextColor(0xFF999999);
		}
	}

	// 上传评论
	public void submitComment() {
		// checkLogin returning false stops here before the network check and upload.
		if (!checkLogin()) {
			return;
		}

		if (NetworkUtils.isNetworkAvailable(this)) {
			postComment();
		} else {
			uiLayer.showCustomToast(R.string.noConnection, R.drawable.item_close_button);
		}
	}

	public void postComment() {
		// The direct parameter is always sent as "1".
		String dir = "1";

		String userId = SharedPrefsManager.getInstance().getString("xml_usr_id");
		HashMap<String, String> textParams = new HashMap<>();
		textParams.put("teac_id", userId);
		textParams.put("comp_id", compId + "");
		textParams.put("content", "content");

		textParams.put("mark", "submit");
		textParams.put("direct", dir);

		String commContent = commentFragment.getEncodedContent();

		// Null or empty fragment content stops before the upload, so no loading dialog is shown.
		if (commContent == null || "".equals(commContent)) {
			uiLayer.showToast(getResources().getString(R.string.inputCorrectContent));
			return;
		}
		textParams.put("commContent", commContent);
		textParams.put("score_id", commentFragment.getScoreCode());

		// The uploader gets resultHandler and runs on a new thread; the loading dialog shown next
		// is dismissed by that handler's FAILURE, HTTP_ERROR or SUCCESS branch.
		MultipartUploader up = new MultipartUploader(ApiUrls.submitUrl,
				resultHandler, textParams);
		new Thread(up).start();
		uiLayer.showLoading("正在上传数据");
	}

	// 精批完成监听
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MultipartUploader.FAILURE:
			case MultipartUploader.HTTP_ERROR:
				uiLayer.dismissLoading();
				uiLayer.showCenterToast(R.string.fail);
				break;
			case MultipartUploader.SUCCESS:
				uiLayer.showCustomToast(R.string.success, R.drawable.toast_msg_right);
				uiLayer.dismissLoading();
				// finish only marks the activity to close; the lines after it still run, so the
				// correct.finish broadcast with comp_id is sent afterwards.
				finish();

				Intent intent = new Intent("com.dormera.action.correct.finish");
				intent.putExtra("comp_id", compId);
				LocalBroadcastManager.getInstance(
						getApplicationContext()).sendBroadcast(intent);
				break;
			}
		}
	};

	/**
	 * Keeps the order of the picture list, so adapter position i matches picture i of detailInfo.
	 */
	public List<String> getImageUrls(List<CompDetailsBean.CompDetailsPic> imageData) {
		List<String> list = new ArrayList<>();

		for (int i = 0; i < imageData.size(); i++) {
			list.add(imageData.get(i).getCompPic());
		}
		return list;
	}

	/**
	 * Both the placeholder and the error image are user_icon_error, so a failed load leaves that
	 * icon in place.
	 */
	private void loadImage(ImageView imageView, String url) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				imageView, R.drawable.user_icon_error,
				R.drawable.user_icon_error);
		imageLoader.get(url, listener);
	}

	// 现在是重写Response.Listener<JSONObject>
	@Override
	public void onResponse(JSONObject response) {
		ApiResponse ar = new ApiResponse(response);
		// Example: info = [{},{},{}]
		JsonListWrapper jlw = new JsonObjectWrapper(response).getArray("info");
		JsonListWrapper jlw2 = null;
		try {
			jlw2 = new JsonListWrapper(response.getJSONArray("info"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only a response whose code is 200 changes commentList; an empty info array clears it and
		// shows the empty-comment toast.
		if (ar.getCode() == 200) {
			commentList.clear();
			if (jlw.size() > 0) {
				for (int i = 0; i < jlw.size(); i++) {
					CompCommentBean cc = new CompCommentBean();
					// Each entry of the info array becomes one CompCommentBean, added in array
					// order.
					cc.parseJson(jlw.getObject(i));

					commentList.add(cc);
				}
			} else {
				uiLayer.showCustomToast("评论为空", R.drawable.pwdhint);
			}
		}
	}

	// 重写 ErrorListener
	@Override
	public void onErrorResponse(VolleyError error) {
		uiLayer.showCustomToast("数据请求失败", R.drawable.pwdhint);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCommentSubmit:
			submitComment();
			break;
		case R.id.tvDetailsPraise:
			// Passes the current liked flag, which togglePraise reads as the action: unlike if
			// already liked, like otherwise.
			togglePraise(detailInfo.getLiked(), compId);
			break;
		case R.id.iv_title_right:
			// The popup gets 2, the composition id as a string and the title; its result comes
			// back through recommendListener.
			CommentActionPopup popup = new CommentActionPopup(this, 2, compId + "", detailInfo.getCompTitle(), recommendListener);
			popup.showAsDropDown(v, 0, 0);
			break;
		case R.id.linearCompSelected:
			// Clearing both stored ids and restoring the default hint takes the input out of reply
			// mode, so the next comment is a top-level one.
			SharedPrefsManager.getInstance().putString("xml_comment_sayto_id", "");
			SharedPrefsManager.getInstance().putString("xml_comment_id", "");
			commentInput.setHint("评论一下");
			break;
		}
	}

	com.dormera.yt.comment.popup.CommentActionPopup.ResultCallback recommendListener = new com.dormera.yt.comment.popup.CommentActionPopup.ResultCallback() {

		@Override
		public void onResult(int code) {
			// Result code 1 means the recommendation succeeded; any other code shows the
			// request-error toast.
			if (code == 1) {
				uiLayer.showCustomToast(R.string.recommendSuccess, R.drawable.toast_msg_right);
			} else {
				uiLayer.showCenterToast(R.string.requestError);
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Guards against clicks before the detail response has supplied a picture list.
			if (detailInfo == null || detailInfo.getPics() == null) {
				uiLayer.showCustomToast(R.string.getFail, R.drawable.pwdhint);
				return;
			}
			LogUtils.debug("TAG", "----------1111111111111111");
			ImageView picView = (ImageView) view.findViewById(R.id.ivItemVpDetails);
			// Requires the clicked row's image to hold a BitmapDrawable; it is PNG-encoded at
			// quality 100 and passed as bytes along with the picture entry at the same position.
			Bitmap bitmap = ((BitmapDrawable) picView
					.getDrawable()).getBitmap();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] data = baos.toByteArray();

			Intent intent = new Intent(CompDetailsActivity.this, ShowImageActivity.class);
			intent.putExtra("show_image_file_bitmap", data);
			intent.putExtra("show_image_file_url",
					detailInfo.getPics().get(position));
			uiLayer.startActivity(intent);
		}
	};

	@Override
	public void onImageClick(String url) {
		Intent intent = new Intent(this, ShowImageActivity.class);
		intent.putExtra("show_image_file_url", url);
		startActivity(intent);
	}
}
