/*
 * Supplies one view per image URL, each showing its picture through a Fresco SimpleDraweeView
 * sized by ImageUtils. Views are recycled through a ViewHolder bound by ButterKnife. Tapping an
 * image reports that row's URL to the ImageClickListener given at construction.
 */
package com.dormera.yt.complib.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dormera.yt.R;
import com.dormera.yt.base.utils.ImageUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;

import java.util.List;

public class CompDetailImageAdapter extends BaseAdapter {

	/*
	 * Context
	 */
	private Context hostContext = null;

	/*
	 * Image url list.
	 */
	private List<String> imageUrls = null;

	/*
	 * Layout inflater.
	 */
	protected LayoutInflater inflater = null;

	ImageClickListener listener;

	public CompDetailImageAdapter(Context context, List<String> imageUrls, ImageClickListener imgListener) {
		inflater = LayoutInflater.from(context);
		this.hostContext = context;
		this.imageUrls = imageUrls;
		this.listener = imgListener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return imageUrls == null ? 0 : imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return getUrl(position);
	}

	/**
	 * There is no bounds check: a position outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public String getUrl(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {

		ViewHolder holder;
		if (converView == null) {
			converView = inflater.inflate(R.layout.inf_vpitem_details, null);
			holder = new ViewHolder(converView);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// Captured as final so the click handler set on this bind reports the URL of the current
		// position, even on a recycled view.
		final String url = getUrl(position);
		holder.ivItemVpDetails.setImageURI(Uri.parse(url));
		ImageUtils.fitImageToView(hostContext, holder.ivItemVpDetails);
		SharedPrefsManager.getInstance().getString("xml_usr_role");
		holder.ivItemVpDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The listener must be non-null, because a tap calls it directly.
				listener.onImageClick(url);

			}
		});

		return converView;
	}

	public interface ImageClickListener {

		public void onImageClick(String imgUrl);
	}

	class ViewHolder {
		@Bind(R.id.ivItemVpDetails)
		SimpleDraweeView ivItemVpDetails;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

	}
}
