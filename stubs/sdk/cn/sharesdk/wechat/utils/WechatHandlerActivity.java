/*
 * Stand-in for ShareSDK's WeChat entry activity (cn.sharesdk.wechat.utils.WechatHandlerActivity),
 * which no registry serves. WeChat is not rebuilt: the request comes in the starting Intent, its
 * extra "wx_command" being "get" or "show" and "wx_ext_info" the app-extend text, and is handed to
 * the subclass as a WXMediaMessage.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = new WXMediaMessage();
        if (intent.hasExtra("wx_ext_info")) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra("wx_ext_info");
            msg.mediaObject = obj;
        }
        if ("show".equals(intent.getStringExtra("wx_command"))) {
            onShowMessageFromWXReq(msg);
        } else if ("get".equals(intent.getStringExtra("wx_command"))) {
            onGetMessageFromWXReq(msg);
        }
        finish();
    }

    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
