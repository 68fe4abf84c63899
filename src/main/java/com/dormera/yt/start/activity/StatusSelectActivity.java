/*
 * Lets the user pick teacher or student and returns that choice to the calling screen. Each role
 * tap immediately writes "001010" or "001011" to xml_usr_role and shows that role's selected
 * marker. Submit reads the stored role back, posts it in an ItemData on EventBus, and finishes
 * with result code 109 when a role is present. Because the role lives in SharedPrefsManager rather
 * than a field, an earlier saved role also counts.
 */
package com.dormera.yt.start.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.dormera.yt.R;
import com.dormera.yt.base.model.ItemData;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.SharedPrefsManager;

import org.greenrobot.eventbus.EventBus;

public class StatusSelectActivity extends UIBaseActivity implements View.OnClickListener {
    private RadioButton teacherRadio, studentRadio, teacherSelectedIcon, studentSelectedIcon;
    private Button submitButton;
    /**
     * Holds the intent that started this screen; it is handed back as the result data.
     */
    private Intent callerIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set directly rather than through uiLayer, and the title bar is hidden.
        setContentView(R.layout.act_status_select);
        uiLayer.setTitleVisible(false);
        initViews();
        setListeners();
    }

    private void initViews() {
        if (getIntent() != null)
            callerIntent = getIntent();

        teacherRadio = (RadioButton) findViewById(R.id.StatusTea);
        studentRadio = (RadioButton) findViewById(R.id.StatusStu);
        teacherSelectedIcon = (RadioButton) findViewById(R.id.btnTeacSeleted);
        studentSelectedIcon = (RadioButton) findViewById(R.id.btnStuSeleted);
        submitButton = (Button) findViewById(R.id.btnStatusSubmit);
    }

    private void setListeners() {
        teacherRadio.setOnClickListener(this);
        studentRadio.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.StatusTea:
                //老师
                SharedPrefsManager.getInstance().putString("xml_usr_role", "001010");
                // Only the tapped role's marker is shown, so at most one is visible at a time.
                teacherSelectedIcon.setVisibility(View.VISIBLE);
                studentSelectedIcon.setVisibility(View.GONE);
                break;
            case R.id.StatusStu:
                //学生
                SharedPrefsManager.getInstance().putString("xml_usr_role", "001011");
                studentSelectedIcon.setVisibility(View.VISIBLE);
                teacherSelectedIcon.setVisibility(View.GONE);
                break;
            case R.id.btnStatusSubmit:
                //点击确认提交当前角色
                String usrType = SharedPrefsManager.getInstance().getString("xml_usr_role");
                ItemData item = new ItemData();
                item.checked = true;
                item.role = usrType;//如果当前角色是001010老师，否则学生001011
                // The event is posted even when the role is empty, but only a non-empty role ends
                // the screen.
                EventBus.getDefault().post(item);
                if (!TextUtils.isEmpty(usrType)) {
                    // Returns result code 109 with the caller's own intent as data. An empty role
                    // leaves the screen open.
                    setResult(109, callerIntent);
                    finish();
                }
                break;
        }
    }
}
