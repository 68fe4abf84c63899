/*
 * Stand-in for ShareSDK's one-key share panel (cn.sharesdk.onekeyshare.OnekeyShare), which no
 * registry serves. Sharing is not rebuilt: show() writes to the log what it was handed.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;

    /**
     * This stub's body is empty; ShareSDK's own OnekeyShare uses this call to switch off single
     * sign-on when authorizing.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void show(Context context) {
        Log.i("OnekeyShare", "share title=" + title + " titleUrl=" + titleUrl + " text=" + text
                + " imageUrl=" + imageUrl + " url=" + url + " site=" + site + " siteUrl=" + siteUrl);
    }
}
