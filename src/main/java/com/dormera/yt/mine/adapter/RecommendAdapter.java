/*
 * Renders each Article into a recycled item_show_article row. The row shows author details, title
 * and time, then either the text body or up to three pictures loaded through Volley's ImageLoader.
 * The row's ViewHolder sits in the row view's tag. Each ImageView's tag holds its running request,
 * which cancelLoad stops before a new load starts. On each bind, the "xml_my_recomm_status"
 * preference decides whether a tap flips the Article's selected flag and calls onRecommendChanged,
 * or opens CompLibDetailsActivity for that work.
 */
package com.dormera.yt.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.complib.activity.CompLibDetailsActivity;
import com.dormera.yt.mine.model.Article;

import java.util.List;

public class RecommendAdapter extends BaseListAdapter<Article> {
	private ImageLoader imageLoader;
	/**
	 * Called on every selection toggle without a null check, so it must be set whenever selection
	 * mode can be on.
	 */
	private OnRecommendChangedListener listener;

	public RecommendAdapter(Context context, OnRecommendChangedListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated only when there is no recycled row. The views looked up here are cached in
			// the holder, so rebinding skips findViewById.
			convertView = inflater.inflate(R.layout.item_show_article, null);
			// 头像
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.AuthorPicIv);
			// 插图
			holder.image1 = (ImageView) convertView
					.findViewById(R.id.AirticleIvs1);
			holder.image2 = (ImageView) convertView
					.findViewById(R.id.AirticleIvs2);
			holder.image3 = (ImageView) convertView
					.findViewById(R.id.AirticleIvs3);
			// 姓名
			holder.authorName = (TextView) convertView
					.findViewById(R.id.AuthorNameTv);
			// 年级
			holder.authorGrade = (TextView) convertView
					.findViewById(R.id.AuthorGradeTv);
			// 标题
			holder.title = (TextView) convertView
					.findViewById(R.id.ArticleTitleTv);
			// 时间
			holder.time = (TextView) convertView
					.findViewById(R.id.ArticleTimeTv);
			// 属性是纯文本，一变成图文就隐藏
			holder.content = (TextView) convertView
					.findViewById(R.id.AirticleContentTv);
			// 图文就隐藏纯文本，显示图片，一变成纯文本就隐藏图片，显示纯文本
			holder.contentImages = convertView.findViewById(R.id.AirticleIvs);
			// 是否选中
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.SelectCb);

			holder.recommendLayout = convertView
					.findViewById(R.id.linearRecom);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must be assigned before loadAvatar and loadImage run, since both read this field.
		imageLoader = VolleyManager.getInstance(context).getImageLoader();

		final Article article = getItem(position);
		// 加载头像
		loadAvatar(holder.avatar, article.getUserPic());
		// 姓名
		holder.authorName.setText(article.getAuthorName());
		// 年级
		holder.authorGrade.setText(article.getAuthorGrade());
		// 标题
		holder.title.setText(article.getCompTitle());
		// 时间
		holder.time.setText(article.getCompTime());
		// 当文章作品是纯文本时，隐藏图片

		if (article.getFormat() == 1) {
			// Format 1 is text only; every other format value shows the picture block instead.
			holder.content.setVisibility(View.VISIBLE);
			holder.contentImages.setVisibility(View.GONE);
			holder.content.setText(article.getCompContent());

		} else {
			// 内容隐藏 图片显示
			holder.content.setVisibility(View.GONE);
			holder.contentImages.setVisibility(View.VISIBLE);
			// 当文章作品是纯图片时,隐藏文字
			List<Article.Pic> pics = article.getPics();
			if (pics != null) {
				// All three image views start hidden but keep their space,
				// and loadImage shows only those it loads. With one picture, image2 and image3
				// stay hidden.
				holder.image1.setVisibility(View.INVISIBLE);
				holder.image2.setVisibility(View.INVISIBLE);
				holder.image3.setVisibility(View.INVISIBLE);
				// For example, 5 pictures load the first three, and 6 or more reach default, which
				// loads none.
				switch (pics.size()) {
				case 0:
					break;
				// 如果只有一张图片，则显示第一张图片
				case 1:
					if (!TextUtils.isEmpty(pics.get(0).getPicUrl())) {

						loadImage(holder.image1, pics.get(0).getPicUrl());
					}
					break;
				// 如果只有两张图片，则显示前两张图
				case 2:
					// Both URLs must be non-empty, or neither picture is requested and both views
					// stay invisible.
					if (!TextUtils.isEmpty(pics.get(0).getPicUrl())
							&& !TextUtils.isEmpty(pics.get(1).getPicUrl())) {
						loadImage(holder.image1, pics.get(0).getPicUrl());
						loadImage(holder.image2, pics.get(1).getPicUrl());
					}
					break;
				// 大于两张图片，显示前三张图片
				case 3:
				case 4:
				case 5:
					if (!TextUtils.isEmpty(pics.get(0).getPicUrl())
							&& !TextUtils.isEmpty(pics.get(1).getPicUrl())
							&& !TextUtils.isEmpty(pics.get(2).getPicUrl())) {
						loadImage(holder.image1, pics.get(0).getPicUrl());
						loadImage(holder.image2, pics.get(1).getPicUrl());
						loadImage(holder.image3, pics.get(2).getPicUrl());
					}
					break;

				default:
					break;
				}
			}
		}

		// Read on each bind and captured by the listener below, so a new flag value reaches a row
		// only once that row is bound again.
		final boolean statusOn = SharedPrefsManager.getInstance().getBoolean(
				"xml_my_recomm_status");
		if (statusOn) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if (article.isSelected()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		// Replaced on each bind, so a tap on a recycled row acts on the Article it now shows.
		holder.recommendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (statusOn) {
					if (!article.isSelected()) {
						// Only the model flag flips here; the check box catches up when the row is
						// next bound.
						article.setSelected(true);
						listener.onRecommendChanged();
					} else {
						article.setSelected(false);
						listener.onRecommendChanged();
					}
				} else {
					// Outside selection mode, a tap starts the detail screen with the work's id,
					// its format and type 2.
					Intent intent = new Intent(context, CompLibDetailsActivity.class);
					intent.putExtra("comp_id", article.getCompId());
					intent.putExtra("format", article.getFormat());
					intent.putExtra("type", 2);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public ImageView avatar;
		public TextView authorName;
		public TextView authorGrade;
		public TextView title;
		public TextView time;
		public TextView content;

		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		/**
		 * 图片模块（纯文件隐藏）
		 */
		private View contentImages;

		public CheckBox checkBox;
		private View recommendLayout;
	}

	private void loadAvatar(final ImageView view, String url) {

		// The error drawable also serves as the placeholder while loading.
		ImageLoader.ImageListener listener = imageLoader.getImageListener(view,
				R.drawable.user_icon_error, R.drawable.user_icon_error);
		// Cancel first, because setTag below drops the only reference to the old request.
		cancelLoad(view);
		view.setTag(imageLoader.get(url, listener));
	}

	private void loadImage(final ImageView view, String url) {
		// Shown before the request, which reverses the INVISIBLE reset in getView for this one
		// view.
		view.setVisibility(View.VISIBLE);
		ImageLoader.ImageListener listener = imageLoader.getImageListener(view,
				R.drawable.image_bg_error, R.drawable.image_bg_error);
		cancelLoad(view);
		view.setTag(imageLoader.get(url, listener));
	}

	public interface OnRecommendChangedListener {
		void onRecommendChanged();
	}

}
