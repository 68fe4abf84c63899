/*
 * Presents a dialog-style prompt about a new version with confirm and cancel buttons. onCreate
 * requests a left icon, sets the layout and icon, and wires both buttons to onClick. Confirm opens
 * UpdateActivity, and either choice closes this screen.
 */
package com.dormera.yt.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dormera.yt.R;

public class AlertDialogActivity extends Activity implements View.OnClickListener {
    private String tag = getClass().getSimpleName();
    private Button confirmButton;
    private Button cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, and the icon drawable can
        // only be set once the feature exists, so these steps keep this order.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setTitle(R.string.findNewVersion);
        setContentView(R.layout.act_dialog_xiaomi);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
        initViews();
    }

    public void initViews() {
        confirmButton = (Button) findViewById(R.id.dialog_activity_confirm);
        cancelButton = (Button) findViewById(R.id.dialog_activity_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_activity_confirm:
                // 去升级
                startUpdate();
                finish();
                break;
            case R.id.dialog_activity_cancel:
                this.finish();
                break;
        }
    }

    public void startUpdate() {
        Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
        // The launch goes through the application context rather than this activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
