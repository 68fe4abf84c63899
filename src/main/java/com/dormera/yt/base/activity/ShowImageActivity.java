/*
 * Reads one picture from the launching intent in onCreate and shows it in the image view; the
 * activity is its own click listener, so onClick only has to finish it.
 */
package com.dormera.yt.base.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.ui.UIBaseActivity;

/**
 * 全屏显示一张作文图片，点击图片关闭<br/>
 * show_image_file_bitmap 带有图片字节时直接显示，否则按 show_image_file_url 的地址加载
 */
public class ShowImageActivity extends UIBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiLayer.inflateContent(R.layout.act_show_image);

		ImageView imageView = (ImageView) findViewById(R.id.ivShowImage);
		imageView.setOnClickListener(this);

		Intent intent = getIntent();
		// The byte extra wins when both extras are present; the address is read only when it is
		// missing.
		byte[] data = intent.getByteArrayExtra("show_image_file_bitmap");
		if (data != null) {
			imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		} else {
			String url = intent.getStringExtra("show_image_file_url");
			// The same error drawable serves as the loading placeholder and as the failure image.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
					R.drawable.image_bg_error, R.drawable.image_bg_error);
			VolleyManager.getInstance(this).getImageLoader().get(url, listener);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
