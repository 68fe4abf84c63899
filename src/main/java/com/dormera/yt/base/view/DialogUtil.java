/*
 * Builds a two-button alert dialog with the app theme, shows it at once and returns it so the
 * caller can dismiss it later.
 */
package com.dormera.yt.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.dormera.yt.R;

public class DialogUtil {

    public static AlertDialog showConfirmDialog(final Context context,
                                                String title, String content,
                                                DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.AppTheme));

        builder.setMessage(content);
        builder.setTitle(title);
        // Both buttons share one listener, so it must tell them apart by its which argument:
        // BUTTON_POSITIVE for this button and BUTTON_NEUTRAL for the next.
        builder.setPositiveButton("确定",  listener);
        builder.setNeutralButton("取消", listener);

        AlertDialog dialog = builder.create();
        dialog.show();
        return  dialog;
    }
}
