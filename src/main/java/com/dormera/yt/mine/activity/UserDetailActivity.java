/*
 * Shows the signed-in user's profile fields and lets each row change one of them: through an
 * editor screen, a grade picker, or an avatar pick-and-crop flow. loadUserInfo runs in onCreate
 * and again in every onResume, so a first start sends two fetches; each success replaces userInfo
 * and redraws through refreshViews, and each failure closes the screen. An avatar change runs
 * chooser (request 100), then crop (request 200), then handlePickedImage, then saveField, while a
 * grade choice returns on request 103 and goes straight to saveField. saveField hands off to
 * uploadData, which runs a MultipartUploader on a new thread. Its outcome arrives on handler,
 * which reloads the profile when the server answers code 200.
 */
package com.dormera.yt.mine.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.common.RoleUtils;
import com.dormera.yt.common.CompLibParser;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.MultipartUploader;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.NetworkUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.mine.model.UserInfo;
import com.dormera.yt.upload.activity.DialogActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends MPermissionsActivity, whose permissionRequestCode is passed to the permission request in
 * pickAvatar.
 */
public class UserDetailActivity extends MPermissionsActivity implements
		View.OnClickListener {
	/**
	 * Clickable row containers; onClick dispatches on their ids.
	 */
	private View photoRow;
	private View nameRow;
	private View sexRow;
	private View schoolRow;
	private View gradeRow;
	private View classRow;
	private View emailRow;
	private View areaRow;
	private View introRow;

	/**
	 * Value labels filled by refreshViews; gradeText is also set directly in onActivityResult as
	 * soon as a grade comes back, before any save.
	 */
	private TextView nameText;
	private TextView sexText;
	private TextView schoolText;
	private TextView gradeText;
	private TextView classText;
	private TextView emailText;
	private TextView areaText;
	private TextView introText;

	private ImageView photoImage;

	// 用来装拍照的图片
	private File photoFile;
	private String photoPath = "";

	// 缓存图片
	private ImageLoader imageLoader;

	// 个人信息的model
	private UserInfo userInfo = new UserInfo();

	// 用于存放年级名和代码
	private String gradeCode = "";
	/**
	 * Replaced on each grade result and then overwritten with its UTF-8 URL-encoded form before it
	 * is sent, so after a save it no longer holds the display text.
	 */
	private String gradeName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiLayer.setTitleVisible(true);
		uiLayer.inflateContent(R.layout.act_base_sms);
		uiLayer.setTitleBackground(R.color.color43B7FF);
		uiLayer.setTitle(R.string.baseData);
		// Hides the right-hand title text by painting it transparent; the view itself stays in
		// place.
		uiLayer.getRightView().setTextColor(getResources().getColor(R.color.transparent));
		uiLayer.setLeftText(R.string.titleBack);
		// Views must be found before listeners are bound and before the fetch answers, because
		// refreshViews writes into them.
		findViews();
		bindClickListeners();
		// Closed by refreshViews on success or by the error listener in loadUserInfo.
		uiLayer.showLoading("数据加载中");
		loadUserInfo();
	}

	/**
	 * Runs only from the fetch success listener; imageLoader is assigned here, so loadAvatar works
	 * only after this method has run at least once.
	 */
	public void refreshViews() {
		//关闭转圈
		uiLayer.dismissLoading();
		// 缓存
		imageLoader = VolleyManager.getInstance(this).getImageLoader();
		nameText.setText(userInfo.getShowName());
		sexText.setText(userInfo.getSex());
		schoolText.setText(userInfo.getSchool());
		classText.setText(userInfo.getUserType());
		gradeText.setText(userInfo.getGrade());
		emailText.setText(userInfo.getUserEmail());
		areaText.setText(userInfo.getProvince() + " " + userInfo.getCity() + " "
				+ userInfo.getRegion());
		introText.setText(userInfo.getRemark());
		// A server image URL wins; otherwise a bundled default is picked from role and sex.
		if (!TextUtils.isEmpty(userInfo.getImgPath())) {
			loadAvatar(photoImage, userInfo.getImgPath());
		} else {
			// The stored role string goes through RoleUtils.getRole; "1" counts as teacher and any
			// other value as student.
			String role = RoleUtils.getRole(SharedPrefsManager.getInstance()
					.getString("xml_usr_role").toString().trim());
			Bitmap bm;
			//角色如果是教师
			if(role.equals("1")){
				// Any sex value other than exactly "男", including an empty string, takes the
				// female drawable.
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
			
			photoImage.setImageBitmap(bm);
		}
	}

	// 在加载个人信息的时候加载以下内容
	private void loadUserInfo() {
		// 获取用户id
		String userId = SharedPrefsManager.getInstance()
				.getString("xml_usr_id").toString().trim();
		// 拼接url
		String url = ApiUrls.USER_INFO + "?user_id=" + userId;
		// The stored user id is appended without encoding, e.g. id "42" gives USER_INFO +
		// "?user_id=42".
		uiLayer.requestJson(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Replaces the whole model, so onClick always reads values from the latest
						// response.
						userInfo = CompLibParser.parseUserInfo(response);
						refreshViews();
					}
				},
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						uiLayer.dismissLoading();
						uiLayer.showCustomToast(R.string.dataError,
								R.drawable.pwdhint);
						// A failed fetch leaves the screen instead of showing blank fields.
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on each resume makes values changed in the editor screens opened from onClick
		// appear on return.
		loadUserInfo();
	}

	// 查找控件
	private void findViews() {
		photoRow = findViewById(R.id.BasePhoto);

		nameRow = findViewById(R.id.BaseName);

		sexRow = findViewById(R.id.BaseSex);

		schoolRow = findViewById(R.id.BaseSchool);

		gradeRow = findViewById(R.id.BaseGrade);

		classRow = findViewById(R.id.BaseClass);

		emailRow = findViewById(R.id.BaseEmail);

		areaRow = findViewById(R.id.BaseArea);
		// The area row is hidden, yet it still gets a click listener and refreshViews still fills
		// its text; onClick has no case for it.
		areaRow.setVisibility(View.GONE);

		introRow = findViewById(R.id.BaseIntroduce);

		nameText = (TextView) findViewById(R.id.BaseNameTv);

		sexText = (TextView) findViewById(R.id.BaseSexTv);

		schoolText = (TextView) findViewById(R.id.BaseSchoolTv);

		gradeText = (TextView) findViewById(R.id.BaseGradeTv);

		classText = (TextView) findViewById(R.id.BaseClassTv);

		emailText = (TextView) findViewById(R.id.BaseEmailTv);

		areaText = (TextView) findViewById(R.id.BaseAreaTv);

		introText = (TextView) findViewById(R.id.BaseIntroduceTv);

		photoImage = (ImageView) findViewById(R.id.BasePhotoIv);
	}

	// 绑定点击事件
	private void bindClickListeners() {
		// All rows share this activity as their listener.
		photoRow.setOnClickListener(this);
		nameRow.setOnClickListener(this);
		sexRow.setOnClickListener(this);
		schoolRow.setOnClickListener(this);
		gradeRow.setOnClickListener(this);
		classRow.setOnClickListener(this);
		emailRow.setOnClickListener(this);
		areaRow.setOnClickListener(this);
		introRow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each editor receives user_id plus the current value where one is edited.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.BasePhoto:
			pickAvatar();
			break;
		// Name and email both open ChangeNameActivity; only the user_code and sms extras differ.
		case R.id.BaseName:
			intent = new Intent(this, ChangeNameActivity.class);
			if (userInfo != null) {
				// 个人信息的code
				intent.putExtra("user_code", "name");
				intent.putExtra("sms", userInfo.getShowName());
				intent.putExtra("user_id", userInfo.getUserId().toString());
			}
			uiLayer.startActivity(intent);
			break;
		case R.id.BaseSex:
			intent = new Intent(this, ChangeSexActivity.class);
			if (userInfo != null) {
				intent.putExtra("user_id", userInfo.getUserId().toString());
				intent.putExtra("user_sex", userInfo.getSex().toString());
			}
			uiLayer.startActivity(intent);
			break;
		case R.id.BaseSchool:
			intent = new Intent(this, ChangeSchoolActivity.class);
			intent.putExtra("user_id", userInfo.getUserId().toString());
			uiLayer.startActivity(intent);
			break;
		case R.id.BaseGrade:
			intent = new Intent();
			intent.setClass(this, DialogActivity.class);
			if (gradeCode != null || !gradeCode.equals("")) {
				intent.putExtra("gradeCode", gradeCode);
			}
			// Request code 103 is handled in onActivityResult, which reads the gradeCode and
			// gradeName extras.
			uiLayer.startActivityForResult(intent, 103);
			break;

		case R.id.BaseClass:
			intent = new Intent(this, ChangeClassActivity.class);
			intent.putExtra("user_id", userInfo.getUserId().toString());
			intent.putExtra("user_grade", userInfo.getGrade().toString());
			uiLayer.startActivity(intent);
			break;
		case R.id.BaseEmail:
			intent = new Intent(this, ChangeNameActivity.class);
			if (userInfo != null) {
				intent.putExtra("user_code", "eamil");
				intent.putExtra("sms", userInfo.getUserEmail());
				intent.putExtra("user_id", userInfo.getUserId().toString());
			}
			uiLayer.startActivity(intent);
			break;
		case R.id.BaseIntroduce:
			intent = new Intent(this, ChangeIntroduce.class);
			if (userInfo != null) {
				intent.putExtra("user_id", userInfo.getUserId().toString());
				intent.putExtra("intro", userInfo.getRemark());
			}
			uiLayer.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择头像
	 */
	private void pickAvatar() {
		// 检查动态权限
		if (ContextCompat.checkSelfPermission(this,
				"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this,
						"android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
			// 申请权限
			ActivityCompat.requestPermissions(
					this,
					new String[] {
							"android.permission.WRITE_EXTERNAL_STORAGE",
							"android.permission.CAMERA" },
					permissionRequestCode);
		} else {
			// Both permissions are required; if either is missing, both are requested and this tap
			// ends without opening a chooser.
			Intent picIntent = new Intent(Intent.ACTION_PICK);
			picIntent.setDataAndType(Media.EXTERNAL_CONTENT_URI, "image/*");
			// 拍照选择头像
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定存储路径（保证程序可以读写该图片），指定图片名称以系统时间命名
			photoFile = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					System.currentTimeMillis() + ".jpg");
			// photoFile is kept in a field because a camera capture written to EXTRA_OUTPUT may
			// return no data Uri, and case 100 then crops this file.
			photoPath = photoFile.getAbsolutePath();
			Uri uri = Uri.fromFile(photoFile);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			// 让用户在图库和相机之间选择
			Intent chooser = Intent.createChooser(picIntent, "选择头像...");
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { cameraIntent });
			startActivityForResult(chooser, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Three request codes arrive here: 100 from the chooser, 103 from the grade picker, and
		// 200 from the crop screen.
		switch (requestCode) {
		case 100:
			// A gallery result carries its image Uri; otherwise the photo is expected at
			// photoFile, where the camera wrote it.
			if (resultCode == RESULT_OK && data != null) {
				cropImage(data.getData(), 200);
			} else {
				cropImage(Uri.fromFile(photoFile), 200);
			}
			break;
		case 103:
			// Only a non-empty gradeName is shown and saved; the returned gradeCode is stored
			// either way for the next picker launch.
			if (data != null) {
				Bundle bundle = data.getExtras();
				gradeCode = bundle.getString("gradeCode");
				gradeName = bundle.getString("gradeName");
				LogUtils.debug("TAG", "mCompName=" + gradeName + "mGradecode="
						+ gradeCode);
				if ((gradeName != null) && !"".equals(gradeName)) {
					gradeText.setText(gradeName);
					LogUtils.debug("TAG", "mCompName=" + gradeName + "mGradecode="
							+ gradeCode);
					// 防止中文乱码
					try {
						// Example: "Grade 1" becomes "Grade+1". UTF-8 is supported on every Java
						// platform, so the catch keeps the raw text only in theory.
						gradeName = URLEncoder.encode(gradeName.trim(), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A null file path makes this a text-only upload of the grade field.
					saveField("grade", gradeName, null);
				}
			}
			break;
		case 200:
			if (resultCode == RESULT_OK && data != null) {
				handlePickedImage(data);
			}
			break;
		default:
			break;
		}

	}

	// 选取图片
	private void handlePickedImage(Intent data) {

		// Resolves the returned Uri to a filesystem path, because the uploader is given a path
		// rather than a Uri.
		String filePath = null;

		Uri selectedImage = data.getData();

		Cursor cursor = getContentResolver().query(selectedImage,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// Moves to the first row; column 0 is the only requested column, MediaStore DATA.
			cursor.moveToNext();
			filePath = cursor.getString(0);
			cursor.close();
		} else if (selectedImage != null && null != selectedImage.getPath()
				&& !TextUtils.isEmpty(selectedImage.getPath())) {
			filePath = selectedImage.getPath();
		}

		// 保存操作
		saveField("", "", filePath);
	}

	/**
	 * 保存信息
	 * 
	 */
	public void saveField(String fieldName, String value, String filePath) {
		// 首先判断有无网络连接
		if (checkLogin() && NetworkUtils.isNetworkAvailable(this)) {
			// The same no-connection toast also covers a false checkLogin().
			uploadData(fieldName, value, filePath);
		} else {
			uiLayer.showCustomToast(R.string.noConnection, R.drawable.item_close_button);
		}
	}

	/**
	 * 上传数据
	 * 
	 * @param fieldName
	 *            个人信息的key
	 * @param value
	 *            个人信息的value
	 * @param filePath
	 *            要上传图片的地址
	 */
	public void uploadData(String fieldName, String value, String filePath) {
		// Example: a grade save sends {user_id, grade=encoded name} with no files, and an avatar
		// save sends {user_id} with Files mapped to the image path.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(
				"user_id",
				SharedPrefsManager.getInstance()
						.getString("xml_usr_id").toString().trim());
		// 上传文本信息
		if (!"".equals(fieldName)) {
			params.put(fieldName, value);
		}
		// 上传文件路径
		HashMap<String, String> files = new HashMap<String, String>();
		if ((filePath != null) && !"".equals(filePath)) {
			files.put("Files", filePath);
		}
		// 开启网络请求
		MultipartUploader uploader = new MultipartUploader(ApiUrls.USER_INFO_UPDATE,
				handler, params, files);
		// The upload runs off the main thread and posts its result to handler.
		new Thread(uploader).start();
		uiLayer.showLoading("正在上传数据");
	}

	/**
	 * Created while the activity is constructed, so it binds to the main thread's Looper, and
	 * handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Transport errors and failures only close the spinner and show no message.
			case MultipartUploader.HTTP_ERROR:
			case MultipartUploader.FAILURE:
				uiLayer.dismissLoading();
				break;
			// On success loading is not closed here; the loadUserInfo call below ends in
			// refreshViews, which closes it.
			case MultipartUploader.SUCCESS:// 更新成功则提示更新成功
				try {
					// msg.obj is parsed as the response body string; a server "code" of 200 means
					// the update was accepted.
					JsonObjectWrapper result = new JsonObjectWrapper(new JSONObject(
							(String) msg.obj));
					if (result.getInt("code") == 200) {
						uiLayer.showToast(R.string.dataModifySeccess);
						loadUserInfo();
					} else {
						uiLayer.dismissLoading();
						uiLayer.showToast(R.string.dataModifyFailure);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Needs imageLoader from refreshViews; the error drawable serves as both the placeholder and
	 * the failure image.
	 */
	private void loadAvatar(ImageView imageView, String avatarUrl) {
		ImageLoader.ImageListener listener = ImageLoader
				.getImageListener(imageView, R.drawable.user_icon_error,
						R.drawable.user_icon_error);
		// 使用新的图片url地址覆盖旧的地址，表示要新加载的图片
		imageLoader.get(avatarUrl, listener);
	}

	/**
	 * Opens the system crop action; the result returns under requestCode, which both callers set
	 * to 200.
	 */
	private void cropImage(Uri imageUri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N on, read and write access to the Uri is granted to the camera package
			// and flagged on the intent.
			grantUriPermission("com.android.camera", imageUri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION
							| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.putExtra("crop", "true");// 可裁剪
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// No bitmap comes back in the result intent; handlePickedImage reads the result's data Uri
		// instead.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 图片格式
		intent.setDataAndType(imageUri, "image/*");
		startActivityForResult(intent, requestCode);
	}
}
