package com.dormera.yt.upload.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

/**
 * One photo in the upload list. addPhoto in ScanActivity sets the thumbnail and id, and sets uri
 * and path only when the path is non-empty.
 */
public class UploadImage implements Serializable {
	private String id;// 照片ID
	private Bitmap bitmap;// 原图
	private Uri uri;
	private Bitmap thumbnail;// 缩略图
	private String path;//图片路径

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
