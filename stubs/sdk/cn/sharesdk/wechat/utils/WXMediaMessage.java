/*
 * Stand-in for ShareSDK's WeChat message (cn.sharesdk.wechat.utils.WXMediaMessage), which no
 * registry serves: the media object that a WeChat request carries.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public Object mediaObject;
}
