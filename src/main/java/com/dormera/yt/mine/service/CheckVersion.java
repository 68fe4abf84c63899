/*
 * Asks the server for the latest version when started, and compares the reply's "version" field
 * with this app's versionName. If they match and the start intent carried the "msg" extra, a toast
 * says the app is current. If they differ, most devices get a system-window alert dialog offering
 * the download. Devices that pass isXiaomi instead get AlertDialogActivity, and only when the
 * "about" extra was set. The request goes through Volley with this service as both listeners, and
 * onStartCommand stores the extras in fields that onResponse reads later.
 */
package com.dormera.yt.mine.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dormera.yt.R;
import com.dormera.yt.base.MainApp;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.GlobalState;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.NetworkUtils;
import com.dormera.yt.base.view.ToastUtil;
import com.dormera.yt.mine.activity.AlertDialogActivity;
import com.dormera.yt.mine.activity.UpdateActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看版本更新的服务
 *
 */
public class CheckVersion extends Service implements Response.ErrorListener, Response.Listener<JSONObject> {
	
	private String url = ApiUrls.lastVersionUrl;
	private MainApp app;
	private boolean showResult;
	private String latestVersion;
	private String downloadUrl;
	
	/**
	 * Set only from a start intent's "about" extra; a null start intent leaves the previous value,
	 * which is false at first.
	 */
	private boolean fromAbout=false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Marks the application ready as soon as the service is created; UpdateService clears the
		// flag again in its onDestroy.
		app = (MainApp) getApplication();
		app.setReady(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The request is queued before the extras are read; the flags below are used only by
		// onResponse, which runs once the reply arrives.
		requestUpdate(ApiUrls.lastVersionUrl);
        if(intent!=null){
        	showResult = intent.getBooleanExtra("msg", false);
        	fromAbout=intent.getBooleanExtra("about", false);
        }else{
        	showResult = false;
        }
		       
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 检查版本回调错误
	 * */
	@Override
	public void onErrorResponse(VolleyError error) {
		System.out.println("版本更新error="+error.toString());
	}

	/**
	 *  检查版本回调响应
	 *  */
	@Override
	public void onResponse(JSONObject response) {
		System.out.println("版本更新response="+response.toString());
		try {
			latestVersion = response.getString("version");
			downloadUrl = response.getString("download_url");
			// The URL is stored in GlobalState.downloadUrl because UpdateService's download task
			// reads its source address from there.
			GlobalState.downloadUrl = downloadUrl;
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}	

		// Plain string equality: a server "1.2" against an installed "1.2.0" counts as different
		// and offers the update, and the "" that getVersionName returns on a failed lookup also
		// differs.
		if(latestVersion.equals(getVersionName(this))) {
			if(showResult)
				Toast.makeText(this, "已是最新版本!", Toast.LENGTH_SHORT).show();
		} else {
			// Non-Xiaomi devices always get the dialog; Xiaomi devices get the activity only when
			// started with the "about" extra, and otherwise nothing is shown.
			if(!isXiaomi()){
				showUpdateDialog(this);
			} 
			if(isXiaomi()&&fromAbout){
				Intent intent=new Intent();
				intent.setClass(this, AlertDialogActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}


	DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() { 

		public void onClick(DialogInterface dialog, int which) {
			GlobalState.downloadUrl = downloadUrl;
			Intent intent = new Intent(CheckVersion.this, UpdateActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			dialog.dismiss();
			stopSelf();
		}
	};

	DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() { 

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			stopSelf();
		}
	};

	private void showUpdateDialog(Context context) {
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
			builder.setTitle("检测到新版本");
			builder.setMessage("是否下载更新?");
			
			
			// Download publishes the URL again and opens UpdateActivity in a new task, since the
			// caller is a service, then stops this service; cancel only dismisses the dialog and
			// stops the service.
			builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GlobalState.downloadUrl = downloadUrl;
					Intent intent = new Intent(CheckVersion.this,UpdateActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					dialog.dismiss();
					stopSelf();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					stopSelf();
				}
			});
			
			AlertDialog dialog = builder.create();
			Window window = dialog.getWindow();
			// A service has no activity window, so the dialog is given a toast window type to be
			// displayed from this context.
			window.setType(WindowManager.LayoutParams.TYPE_TOAST);	
			dialog.show();
	}
	
	/**
	 * 请求服务器查看版本更新
	 * 
	 * @param url
	 *            请求的url
	 */
	public void requestUpdate(String url) {
		// Without a network only a toast appears: no request is queued, onResponse never runs and
		// requestSent is left as it was.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			sendVersionRequest(url);
			((MainApp)getApplicationContext()).requestSent=true;
		} else {
			ToastUtil.getInstance().showToastWithIconRes(R.string.noConnection,
					R.drawable.item_close_button);
		}
	}

	public void sendVersionRequest(String url) {
		LogUtils.debug("TAG", url);
		JsonObjectRequest versionRequest = new JsonObjectRequest(Request.Method.GET, url, "",
				this, this);
		// Tagging with the simple class name "CheckVersion" lets the request be cancelled by tag
		// on the shared queue.
		versionRequest.setTag(this.getClass().getSimpleName());
		VolleyManager.getInstance(this).getRequestQueue()
				.add(versionRequest);
	}
	 
	
	public static boolean isXiaomi() {
		LogUtils.debug("TAG", Build.BRAND);
		// True when Build.BRAND occurs inside the literal "Xiaomi", for example a brand of exactly
		// "Xiaomi"; the match is case-sensitive.
		return "Xiaomi".indexOf(android.os.Build.BRAND) != -1;
	}
    
	public static String getVersionName(Context context) {
		// Stays "" when the package lookup fails.
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}


	
}
