/*
 * Opens the ShareSDK one-key share dialog for a composition, using its title and a link to its
 * view page built from compId.
 */
package com.dormera.yt.base.utils;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dormera.yt.R;
import com.dormera.yt.base.net.ApiUrls;

public class ShareUtils {

    public static void showShare(Context context, String compId, String compTitle) {

        // initSDK runs on each call before the OnekeyShare is configured and shown.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(compTitle);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(ApiUrls.compviewUrl + "?comp_id=" + compId);
        // text是分享文本
        oks.setText("您身边的作文专家");
        // 图片的网络地址
        oks.setImageUrl("http://203.0.113.12:8101/files/app/images/icon.png");
        // 分享链接
        oks.setUrl(ApiUrls.compviewUrl + "?comp_id=" + compId);
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.share-site.example");

        // 启动分享GUI
        oks.show(context);
    }
}
