/*
 * Shows short custom toasts centred on screen from one layout that holds a text and an icon,
 * through a lazily created shared instance. Each show method cancels the previous toast first, so
 * a new message replaces the old one instead of queuing behind it. All views and toasts are built
 * from the application context returned by MainApp.
 */
package com.dormera.yt.base.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormera.yt.R;
import com.dormera.yt.base.MainApp;

/**
 * @类名 ToastUtil
 */
public class ToastUtil {
    private TextView textView;
    private ImageView imageView;
    public static ToastUtil instance;

    public static ToastUtil getInstance(){
        // The instance is created on the first call and then reused, so the toast field persists
        // across calls and cancelToast can reach the last toast shown.
        if(instance == null){
            instance = new ToastUtil();
        }
        return instance;
    }

    private Toast toast;

    public void showToast(int resId) {
        cancelToast();
        View toastView = LayoutInflater.from(MainApp.getInstance()).inflate(R.layout.inf_toast, null);
        TextView tv = (TextView) toastView.findViewById(R.id.tvToastText);
        ImageView iv = (ImageView) toastView.findViewById(R.id.ivToastImage);
        tv.setText(resId);
        // This method always uses the hint icon, while showToastWithIcon and showToastWithIconRes
        // take the icon from the caller.
        iv.setBackgroundResource(R.drawable.pwdhint);
        toast = new Toast(MainApp.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    public void showToastWithIcon(String info, int icon) {
        cancelToast();
        View toastView = LayoutInflater.from(MainApp.getInstance()).inflate(R.layout.inf_toast, null);
        // Unlike the other show methods, this one keeps its views in fields, and the next call
        // replaces them.
        textView = (TextView) toastView.findViewById(R.id.tvToastText);
        imageView = (ImageView) toastView.findViewById(R.id.ivToastImage);
        textView.setText(info);
        imageView.setBackgroundResource(icon);
        toast = new Toast(MainApp.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    public void showToastWithIconRes(int stringRes, int iconRes) {
        cancelToast();
        View toastView = LayoutInflater.from(MainApp.getInstance()).inflate(R.layout.inf_toast, null);
        TextView tv = (TextView) toastView.findViewById(R.id.tvToastText);
        ImageView iv = (ImageView) toastView.findViewById(R.id.ivToastImage);
        tv.setText(stringRes);
        iv.setBackgroundResource(iconRes);
        toast = new Toast(MainApp.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    public void showErrorToast(String info) {
        cancelToast();
        View toastView = LayoutInflater.from(MainApp.getInstance()).inflate(R.layout.inf_toast, null);
        TextView tv = (TextView) toastView.findViewById(R.id.tvToastText);
        ImageView iv = (ImageView) toastView.findViewById(R.id.ivToastImage);
        // Error toasts always use the error drawable.
        iv.setBackgroundResource(R.drawable.toast_msg_error);
        tv.setText(info);
        toast = new Toast(MainApp.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Hides the last toast shown through this instance; the field still holds it, so cancelling
     * again only cancels it again.
     */
    public void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
