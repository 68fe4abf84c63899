/*
 * Shows the signed-in user's name with registration type, a teacher or student label, and an
 * avatar, and links to the profile detail editor, password change and a personal index page. Every
 * onResume fetches the profile; loadUserInfo replaces userInfo and calls refreshViews, and a
 * failed fetch shows a toast and closes the screen. The role is read from the stored
 * "xml_usr_role" value for both the label and the index link.
 */
package com.dormera.yt.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.common.CompLibParser;
import com.dormera.yt.common.RoleUtils;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.complib.activity.PersonIndexActivity;
import com.dormera.yt.mine.model.UserInfo;

import org.json.JSONObject;

public class UserInfoActivity extends UIBaseActivity implements View.OnClickListener {
	private View baseSmsRow;
	private View changePwdRow;

	private ImageView photoImage;
	private TextView nameAndIdText;
	private TextView typeText;
	// 用户信息
	private UserInfo userInfo = new UserInfo();
	//得到缓存
	private ImageLoader imageLoader;
	// 关于简介
	 private LinearLayout introRow;
	/**
	 * No fetch starts here; the onResume that follows onCreate sends the first one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiLayer.setTitleVisible(true);
		uiLayer.inflateContent(R.layout.act_person_data);
		uiLayer.setTitleBackground(R.color.color43B7FF);
		uiLayer.setTitle(R.string.dataPersonData);
		// 隐藏右边的正方形
		uiLayer.getRightView().setTextColor(getResources().getColor(R.color.transparent));
		//左边的一个小箭头，返回
		uiLayer.setLeftText(R.string.titleBack);
		// 查找控件
		findViews();
		// 绑点击事件
		bindClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on each resume shows changes made in UserDetailActivity when the user
		// returns.
		loadUserInfo();
	}

	private void findViews() {
		baseSmsRow = this.findViewById(R.id.PsonDataBaseSms);

		changePwdRow = this.findViewById(R.id.PsonDataChangePwd);

		photoImage = (ImageView) findViewById(R.id.ivPersonDatePic);

		nameAndIdText = (TextView) findViewById(R.id.PsonDataNameAndId);

		typeText = (TextView) findViewById(R.id.tvPersonDataType);

		introRow = (LinearLayout) findViewById(R.id.PSonData_Introduce);
		
	}

	private void bindClickListeners() {
		baseSmsRow.setOnClickListener(this);
		changePwdRow.setOnClickListener(this);
		//引介
		introRow.setOnClickListener(this);
	}

	// 在加载个人信息的时候加载以下内容
	public void refreshViews() {
		//缓存文件--图片
		imageLoader = VolleyManager.getInstance(this).getImageLoader();
		// Example: show name "A" and registration type "B" display as "A (B)".
		nameAndIdText
				.setText(userInfo.getShowName() + " (" + userInfo.getRegistType() + ")");
		String id = SharedPrefsManager.getInstance()
				.getString("xml_usr_id").toString().trim();
		String role = SharedPrefsManager.getInstance()
				.getString("xml_usr_role").toString().trim();
		// Teacher when RoleUtils.getRole gives "1"; every other value counts as student.
		if (RoleUtils.getRole(role).equals("1")) {
			typeText.setText(R.string.dataTeacher);
		} else {
			typeText.setText(R.string.dataStudent);
		}
		// With no server image, the default is picked the same way as in UserDetailActivity: any
		// sex other than exactly "男" takes the female drawable.
		if (TextUtils.isEmpty(userInfo.getImgPath())) {
			Bitmap bm;
			//角色如果是教师
			if(RoleUtils.getRole(role).equals("1")){
				if(userInfo.getSex().equals("男")){
					//加载头像--男老师
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.mrteac);
				}else{
					//女老师
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.mrsteac);
				}
			}else{
				//学生
				if(userInfo.getSex().equals("男")){
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.mrstu);
				}else{
					//女学生
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.mrsstu);
				}
			}
			// 加载默认头像
			photoImage.setImageBitmap(bm);
		} else {
			// imageLoader was assigned at the top of this method, which loadAvatar needs.
			loadAvatar(photoImage, userInfo.getImgPath());
		}
	}

	private void loadUserInfo() {
		// 获取用户id
		String userId = SharedPrefsManager.getInstance()
				.getString("xml_usr_id").toString().trim();
		// 拼接url
		String url = ApiUrls.USER_INFO + "?user_id=" + userId;
		// The stored user id is appended to the query without encoding.
		uiLayer.requestJson(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						userInfo = CompLibParser.parseUserInfo(response);
						refreshViews();
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						uiLayer.dismissLoading();
						uiLayer.showCustomToast(R.string.systemBusy,
								R.drawable.pwdhint);
						// A failed fetch closes the screen.
						finish();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Used only by the two cases below the first; the introduce case builds its own intent.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 引介关于简介
		case R.id.PSonData_Introduce:
			String person_id = SharedPrefsManager.getInstance()
					.getString("xml_usr_id").toString().trim();
			Intent dataIntent = new Intent(this, PersonIndexActivity.class);
			// Compares the raw stored role with "001010", unlike refreshViews, which goes through
			// RoleUtils.getRole.
			boolean isTeacher = SharedPrefsManager.getInstance()
					.getString("xml_usr_role").toString().trim()
					.equals("001010");
			// 是教师则teac_id有值
			// 用type区分是学生还是教师
			if (isTeacher) {
				// A teacher's id goes out as teac_id with type "teac", a student's as author_id
				// with type "stu".
				dataIntent.putExtra("teac_id", person_id);
				dataIntent.putExtra("type", "teac");
			} else {
				dataIntent.putExtra("type", "stu");
				dataIntent.putExtra("author_id", person_id);
			}
			uiLayer.startActivity(dataIntent);
			break;
		// 基本资料
		case R.id.PsonDataBaseSms:
			intent.setClass(this, UserDetailActivity.class);
			uiLayer.startActivity(intent);
			break;
		case R.id.PsonDataChangePwd:
			intent.setClass(this, ChangePwdActivity.class);
			uiLayer.startActivity(intent);
			// There is no default case; clicks on any other id do nothing.
			break;
		}
	}
	
	/**
	 * Needs imageLoader from refreshViews; the error drawable is used for both loading and failure.
	 */
	private void loadAvatar(ImageView imageView, String avatarUrl) {
		ImageLoader.ImageListener listener = ImageLoader
				.getImageListener(imageView, R.drawable.user_icon_error,
						R.drawable.user_icon_error);
		// 使用新的图片url地址覆盖旧的地址，表示要新加载的图片
		imageLoader.get(avatarUrl, listener);
	}

}
