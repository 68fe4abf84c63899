/*
 * A non-cancellable loading dialog with a message, centred on screen. The constructor inflates the
 * layout, binds its views through ButterKnife, then installs the bound loading layout as the
 * dialog's content. setLoadingMessage returns the dialog so the call can be chained with show.
 */
package com.dormera.yt.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dormera.yt.R;

/**
 * 加载对话框功能
 */
public class UserLoadDialog extends Dialog {
    private UserLoadDialog dialogInstance = null;

    public UserLoadDialog(Context context) {
        super(context, R.style.UserLoadDialog);
        initView();
    }

    @Bind(R.id.id_tv_loadingmsg)
    TextView loadingMsg;      //提示内容文本

    @Bind(R.id.loading_view)
    LinearLayout loadingLayout;  //加载布局

    private void initView() {
        setContentView(R.layout.dialog_user_loading);
        ButterKnife.bind(this);
        // Installs the bound layout again as the content with wrap-content size, so the dialog is
        // sized to that layout.
        setContentView(loadingLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Back and outside touches do not dismiss it, so the owner must dismiss it once loading
        // ends.
        setCancelable(false);
        getWindow().getAttributes().gravity = Gravity.CENTER;  //居中显示
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (dialogInstance == null) {
        }
    }

    public UserLoadDialog setLoadingMessage(String msg) {
        if (loadingMsg != null) {
            loadingMsg.setText(msg);
        }
        return this;
    }
}
