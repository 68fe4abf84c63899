/*
 * Drives one app update download through UpdateService. Unless the screen opens as completed,
 * onCreate starts and binds the service. Once connected, the binder receives this screen's
 * progress listener and is told to start downloading, and progress flows back into the bar and the
 * percentage text. Cancel stops the download, its notification and the service, then closes the
 * screen; onDestroy unbinds only when a bind was made.
 */
package com.dormera.yt.mine.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.mine.service.UpdateService;

/**
 * Download screen of a new version. It starts and binds UpdateService, which downloads the file
 * that CheckVersion found, and shows the progress that the service reports. Leaving the screen
 * keeps the download going; cancel stops it. Opened with the "completed" extra "yes" (from the
 * finished-download notification), it only shows that the download is done.
 */
public class UpdateActivity extends UIBaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView progressText;
    private Button cancelButton;
    /**
     * Null until the service connects and again after it disconnects; every use checks for this.
     */
    private UpdateService.UpdateBinder binder;
    /**
     * Set in onCreate to decide whether the service is bound at all; onDestroy reads it to match.
     */
    private boolean completed;

    /**
     * Told by UpdateService how the download goes: onProgress from the download thread with the
     * percentage done, onFinish on the main thread once the install has been started.
     */
    public interface ProgressListener {
        void onProgress(int progress);

        void onFinish(String result);
    }

    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(final int progress) {
            // Progress arrives from the download thread, and views may only be touched on the main
            // thread, hence the post.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgress(progress);
                }
            });
        }

        @Override
        public void onFinish(String result) {
            // Finishing leads to onDestroy, which unbinds the connection.
            finish();
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast only holds for a binder from this app's own process, as a local service
            // returns.
            binder = (UpdateService.UpdateBinder) service;
            binder.setProgressListener(progressListener);
            // Runs on every new connection, so reopening this screen while a download runs calls
            // startDownload again.
            binder.startDownload();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_update);
        uiLayer.setTitle("版本更新");
        uiLayer.setLeftText(R.string.titleBack);
        progressBar = (ProgressBar) findViewById(R.id.pbUpdate);
        progressText = (TextView) findViewById(R.id.tvUpdateProgress);
        cancelButton = (Button) findViewById(R.id.btnUpdateCancel);
        cancelButton.setOnClickListener(this);

        // Only the exact string "yes" counts; a missing extra or any other value starts the
        // download.
        completed = "yes".equals(getIntent().getStringExtra("completed"));
        if (completed) {
            showProgress(100);
            cancelButton.setVisibility(View.GONE);
        } else {
            // Started as well as bound, so the download outlives this screen.
            Intent intent = new Intent(this, UpdateService.class);
            startService(intent);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        // For example, 42 shows as "42%".
        progressText.setText(progress + "%");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnUpdateCancel:
            // A press before the connection finds no binder, so only the service stop below runs.
            if (binder != null) {
                binder.cancelDownload();
                binder.cancelNotification();
            }
            // A started service that is still bound stays alive until the unbind in onDestroy,
            // which finish triggers.
            stopService(new Intent(this, UpdateService.class));
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding a connection that was never bound throws IllegalArgumentException, so the
        // completed screen must skip it.
        if (!completed) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
