/*
 * Downloads the update package from GlobalState.downloadUrl on a worker thread into a fixed file,
 * showing progress in a custom ongoing notification and passing it to UpdateActivity's listener. A
 * client binds, gets UpdateBinder, sets a listener and calls startDownload, which posts the
 * progress notification and runs downloadTask on its own thread. The worker messages the handler:
 * 1 for each new percentage point and 0 when the stream ends, while the binder's
 * cancelNotification sends 2. On 0 the file is installed only if it carries this app's package
 * name and installed signatures. The cancelled flag is shared by binder calls and the worker loop.
 */
package com.dormera.yt.mine.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.dormera.yt.R;
import com.dormera.yt.base.MainApp;
import com.dormera.yt.base.utils.GlobalState;
import com.dormera.yt.base.utils.PathConfig;
import com.dormera.yt.mine.activity.UpdateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * 下载升级的服务
 *
 */
public class UpdateService extends Service {
	/**
	 * Single fixed target: every download overwrites this same file, which installApk reads back.
	 */
	private static final String apkPath = PathConfig.downloadDir + "ytzwk.apk";
	Notification notification;
	private NotificationManager notificationManager;
	private int progress;
	private boolean cancelled;
	private UpdateActivity.ProgressListener progressListener;
	private Thread downloadThread;
	private UpdateBinder binder;
	private boolean completed = false;
	private Context context = this;
	private MainApp app;
	/**
	 * Built on the thread that constructs the service, so notification updates and the installer
	 * launch run there rather than on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				app.setReady(false);
				notificationManager.cancel(0);
				installApk();
				break;
			case 1:
				int rate = msg.arg1;
				app.setReady(true);
				if (rate < 100) {
					RemoteViews contentview = notification.contentView;
					contentview.setTextViewText(R.id.tv_progress, rate + "%");
					contentview.setProgressBar(R.id.progressbar, 100, rate, false);
				} else {
					System.out.println("下载完毕!!!!!!!!!!!");

					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentView = null;
					Intent intent = new Intent(context, UpdateActivity.class);
					intent.putExtra("completed", "yes");

					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.BASE) {
						
					}
					// API levels 10 through 15 take the legacy builder path; 16 and above use
					// build().
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						showLegacyCompletedNotification(contentIntent);
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						showCompletedNotification();
					}
					completed = true;
					stopSelf();
				}
				break;
			case 2:
				app.setReady(false);
				notificationManager.cancel(0);
				break;
			}
		};
	};
	/**
	 * Last percentage sent to the handler; a new message goes out only when progress is at least
	 * one point above it.
	 */
	private int lastProgress = 0;
	private Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			try {
				// The source URL is the download_url that CheckVersion stored in
				// GlobalState.downloadUrl.
				URL url = new URL(GlobalState.downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Returns -1 when the server sends no length; progress then goes negative and no
				// progress message is sent.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(PathConfig.downloadDir);
				if (!file.exists()) {
					file.mkdirs();
				}
				File apkFile = new File(apkPath);
				FileOutputStream fos = new FileOutputStream(apkFile);
				 
				int count = 0;
				byte buf[] = new byte[1024];
				do {
					int numread = is.read(buf);
					count += numread;
					// With length 2048 and two full 1024-byte reads, progress is 50 after the
					// first read and 100 after the second.
					progress = (int) (((float) count / length) * 100);
					// 更新進度
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					// Because progress is posted before the end-of-stream check, the 100% message
					// is queued ahead of message 0 and is handled before the install step.
					if (progress >= lastProgress + 1) { 
						handler.sendMessage(msg);
						lastProgress = progress;
						if (progressListener != null) {
							progressListener.onProgress(progress);
						}
					}
					// read returns -1 at end of stream; that -1 is already added to count, but the
					// loop leaves before writing. Setting cancelled ends the do-while, and
					// cancelDownload ends it the same way after the current write.
					if (numread <= 0) {
						handler.sendEmptyMessage(0);
						cancelled = true;// 下载完成
						break;
					}
					fos.write(buf, 0, numread);
				} while (!cancelled);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();

			}
		}
	};

	@SuppressWarnings("deprecation")
	public void showLegacyCompletedNotification(PendingIntent pi) {
		Notification.Builder builder = new Notification.Builder(this);

		// 设置内容
		builder.setContentText("下载完成");
		builder.setContentTitle("下载完成");

		// 设置小图标
		builder.setSmallIcon(R.drawable.icon);

		// 提示消息
		builder.setTicker("新消息");

		// 设置自己消除自己
		builder.setAutoCancel(true);

		// 显示的时间
		builder.setWhen(System.currentTimeMillis());

		// 设置点击效果
		builder.setContentIntent(pi);

		// getNotification is the pre-API-16 way to obtain the built notification.
		android.app.Notification notify = builder.getNotification();

		// 执行通知的显示
		notificationManager.notify(0, notify);
	}

	@SuppressWarnings("null")
	@SuppressLint("NewApi")
	public void showCompletedNotification() {
		Notification.Builder builder = new Notification.Builder(context);

		builder.setContentInfo("应用已下载完毕");
		// 设置内容
		builder.setContentText("下载完成");
		builder.setContentTitle("下载完成");
		

		// 设置小图标
		builder.setSmallIcon(R.drawable.icon);

		// 提示消息
		builder.setTicker("新消息");

		// 设置自己消除自己
		builder.setAutoCancel(true);

		// 显示的时间
		builder.setWhen(System.currentTimeMillis());

		Intent intent = new Intent(context, UpdateActivity.class);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a tap
		// opens UpdateActivity without the "completed" extra set in the handler.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// 设置点击效果
		builder.setContentIntent(contentIntent);

		Notification notify = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notify = builder.build();
		}
		// 执行通知的显示
		notificationManager.notify(0, notify);
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("是否执行了 onBind");
		 
		// Returns the binder made in onCreate; every client shares it.
		return binder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("downloadservice ondestroy");
		// Clears the ready flag that CheckVersion sets when it is created.
		app.setReady(false);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("downloadservice onUnbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		System.out.println("downloadservice onRebind");
	}

	public class UpdateBinder extends Binder {

		/**
		 * A new download starts only when no download thread exists or the last one has ended;
		 * otherwise the call does nothing.
		 */
		public void startDownload() {
			if (downloadThread == null || !downloadThread.isAlive()) {
				progress = 0;
				showProgressNotification();
				new Thread() {
					public void run() {
						restartDownload();
					}
				}.start();
			}
		}

		public void cancelDownload() {
			// Only sets the flag; the worker sees it after its current read and write, and the
			// partly written file stays in place.
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public void cancelNotification() {
			// Routed through the handler so the notification is cancelled on the handler's thread,
			// whatever thread calls this.
			handler.sendEmptyMessage(2);
		}

		public void setProgressListener(UpdateActivity.ProgressListener progressListener) {
			UpdateService.this.progressListener = progressListener;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new UpdateBinder();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		app = (MainApp) getApplication();
	}

	/**
	 * Clears cancelled before the worker starts, because a finished download leaves it true and
	 * the do-while would otherwise stop after one pass.
	 */
	private void restartDownload() {
		cancelled = false;
		startDownloadThread();
	}

	private void showProgressNotification() {
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.icon, "开始下载", when);
		// The ongoing flag keeps the notification from being swiped away while the handler
		// rewrites its RemoteViews at each percentage point.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentview = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		contentview.setTextViewText(R.id.name, getAppName() + " 正在下载...");
		notification.contentView = contentview;

		Intent notificationIntent = new Intent(this, UpdateActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		System.out.println("==============PendingIntent");
		// Request code 1 keeps this intent apart from the code-0 intents built for the completion
		// notification.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		notificationManager.notify(0, notification);
	}

	private void startDownloadThread() {
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	private void installApk() {
		File apkfile = new File(apkPath);
		// Both checks return silently, so a missing or mismatched file launches no installer and
		// triggers no onFinish call.
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedBySameKey(apkfile)) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		context.startActivity(i);
		// Expects a listener to have been set through the binder before the download ends.
		progressListener.onFinish("finish");
	}

	private boolean isSignedBySameKey(File apk) {
		PackageManager pm = getPackageManager();
		// The archive must parse, carry signatures and declare this app's package name before any
		// signatures are compared.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element, in order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getAppName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// applicationInfo stays null if the lookup fails.
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}

}
