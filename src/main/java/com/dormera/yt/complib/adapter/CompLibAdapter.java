/*
 * Renders rows of the platform-reviewed works list: author and teacher avatars, title and time,
 * either text or up to three sample pictures, the teacher's review, a grade icon, and like and
 * comment counts. Login state is read from preferences on each bind and gates every action. When
 * logged out, row and avatar taps go to the LoginRequiredListener, and the like button opens
 * LoginActivity itself. When logged in, the row opens CompLibDetailsActivity, the avatars open
 * PersonIndexActivity as "stu" or "teac", and the like button hands the work's current flag to the
 * PraiseListener. Every image request is stored in its view's tag and cancelled on rebind.
 */
package com.dormera.yt.complib.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.GradeUtils;
import com.dormera.yt.base.utils.ListAdapterBase;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.complib.activity.CompLibDetailsActivity;
import com.dormera.yt.complib.activity.PersonIndexActivity;
import com.dormera.yt.complib.bean.CompLibBean;
import com.dormera.yt.mine.adapter.BaseListAdapter;
import com.dormera.yt.start.activity.LoginActivity;

import java.util.List;

/**
 * 平台评作品列表适配器
 */
public class CompLibAdapter extends ListAdapterBase<CompLibBean> {

	/**
	 * Caches one row's views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	public class ItemViewHolder {
		public ImageView authorPic;
		public ImageView sampleImage1;
		public ImageView sampleImage2;
		public ImageView sampleImage3;
		public ImageView teacherPic;

		public ImageView gradeIcon;

		public TextView authorName;
		public TextView authorGrade;
		public TextView title;
		public TextView time;
		public TextView content;
		public TextView teacherName;
		public TextView teacherPdTime;
		public TextView teacherPd;

		public TextView praiseCount;
		public TextView commentCount;
		private View imageGroup;
		private View itemView;
		private ImageView praiseButton;
	}

	public interface PraiseListener {
		/**
		 * isPraised is the work's current liked flag (1 = liked), not the requested new state.
		 */
		public abstract void onPraise(int isPraised, int compId);
	}

	public interface LoginRequiredListener {
		public abstract void onLoginRequired();
	}

	private Context hostContext = null;

	private PraiseListener praiseListener;
	private LoginRequiredListener loginListener;

	private ImageLoader imageLoader;

	/**
	 * 平台评作品列表适配器构造方法
	 * 
	 * @param context
	 * @param list
	 */
	public CompLibAdapter(Context context, List<CompLibBean> list, PraiseListener listener, LoginRequiredListener loginRequiredListener) {
		super(context, list);
		hostContext = context;
		praiseListener = listener;
		loginListener = loginRequiredListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;

		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comp_lib, null);
			holder.itemView = convertView.findViewById(R.id.viewCompItem);
			holder.authorPic = (ImageView) convertView.findViewById(R.id.ivCompLibAuthorPic);
			holder.sampleImage1 = (ImageView) convertView.findViewById(R.id.ivs1CompLib);
			holder.sampleImage2 = (ImageView) convertView.findViewById(R.id.ivs2CompLib);
			holder.sampleImage3 = (ImageView) convertView.findViewById(R.id.ivs3CompLib);
			holder.teacherPic = (ImageView) convertView.findViewById(R.id.ivCompLibTeacPic);
			holder.praiseButton = (ImageView) convertView.findViewById(R.id.ivUserPraise);
			holder.authorName = (TextView) convertView.findViewById(R.id.tvCompLibAuthorName);
			holder.authorGrade = (TextView) convertView.findViewById(R.id.tvCompLibAuthorGrade);
			holder.title = (TextView) convertView.findViewById(R.id.tvCompLibTitle);
			holder.time = (TextView) convertView.findViewById(R.id.tvCompLibTime);
			holder.content = (TextView) convertView.findViewById(R.id.tvCompLibContent);
			holder.teacherName = (TextView) convertView.findViewById(R.id.tvCompLibTeacName);
			holder.teacherPdTime = (TextView) convertView.findViewById(R.id.tvCompLibTeacPdTime);
			holder.teacherPd = (TextView) convertView.findViewById(R.id.tvCompLibTeacPd);
			holder.praiseCount = (TextView) convertView.findViewById(R.id.tvPraiseSub);
			holder.commentCount = (TextView) convertView.findViewById(R.id.tvCommentSub);

			holder.imageGroup = convertView.findViewById(R.id.ivsCompLib);

			holder.gradeIcon = (ImageView) convertView.findViewById(R.id.ivCompLibGradeLevel);

			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}

		// Fetched on every bind, before any loadAvatar or loadSampleImage call below uses it.
		imageLoader = VolleyManager.getInstance(hostContext).getImageLoader();

		final CompLibBean bean = getItem(position);

		loadAvatar(holder.authorPic, bean.getUserPic());
		holder.authorName.setText(bean.getAuthorName());
		holder.authorGrade.setText(bean.getAuthorGrade());
		holder.title.setText(bean.getCompTitle());
		holder.time.setText(bean.getCompTime());
		loadAvatar(holder.teacherPic, bean.getTeacherPic());
		holder.teacherName.setText(bean.getTeacherName());
		holder.teacherPdTime.setText(bean.getCorrTime());
		holder.teacherPd.setText(bean.getCorrComment());

		// The click handlers keep this bind-time value, so a login made later only takes effect
		// after the row is bound again.
		final boolean isLoggedIn = SharedPrefsManager.getInstance().getBoolean("xml_login_had");

		holder.commentCount.setText(String.valueOf(bean.getCommentCount()));
		// Format 1 is a text work, otherwise up to three pictures are shown
		if (bean.getFormat() == 1) {
			holder.content.setVisibility(View.VISIBLE);
			holder.imageGroup.setVisibility(View.GONE);
			// The four leading spaces indent the first line of the text.
			holder.content.setText("    " + bean.getCompContent());
		} else {
			holder.content.setVisibility(View.GONE);
			holder.imageGroup.setVisibility(View.VISIBLE);
			List<CompLibBean.CompLibPic> picUrls = bean.getPics();
			// All three slots are reset first so a recycled row cannot keep pictures from its
			// previous work. INVISIBLE keeps each slot's space, and loadSampleImage makes a slot
			// visible again only when it is used.
			holder.sampleImage1.setVisibility(View.INVISIBLE);
			holder.sampleImage2.setVisibility(View.INVISIBLE);
			holder.sampleImage3.setVisibility(View.INVISIBLE);
			if (picUrls != null) {
				// With one to three pictures, a single empty URL shows none of them; for example,
				// two pictures with the second URL empty leave both slots hidden. With four or
				// more pictures, the first three load with no emptiness check.
				switch (picUrls.size()) {
				case 0:
					break;
				case 1:
					if (!TextUtils.isEmpty(picUrls.get(0).getCompPic()))
						loadSampleImage(holder.sampleImage1, picUrls.get(0).getCompPic());
					break;

				case 2:
					if (!TextUtils.isEmpty(picUrls.get(0).getCompPic()) && !TextUtils.isEmpty(picUrls.get(1).getCompPic())) {
						loadSampleImage(holder.sampleImage1, picUrls.get(0).getCompPic());
						loadSampleImage(holder.sampleImage2, picUrls.get(1).getCompPic());
					}
					break;

				case 3:
					if (!TextUtils.isEmpty(picUrls.get(0).getCompPic()) && !TextUtils.isEmpty(picUrls.get(1).getCompPic())
							&& !TextUtils.isEmpty(picUrls.get(2).getCompPic())) {
						loadSampleImage(holder.sampleImage1, picUrls.get(0).getCompPic());
						loadSampleImage(holder.sampleImage2, picUrls.get(1).getCompPic());
						loadSampleImage(holder.sampleImage3, picUrls.get(2).getCompPic());
					}
					break;
				default:
					loadSampleImage(holder.sampleImage1, picUrls.get(0).getCompPic());
					loadSampleImage(holder.sampleImage2, picUrls.get(1).getCompPic());
					loadSampleImage(holder.sampleImage3, picUrls.get(2).getCompPic());
					break;
				}
			}
		}

		holder.praiseCount.setText("" + bean.getLikeCount());

		// The grade icon is set only when isCorrected is "1" and cleared otherwise. The score is
		// turned into a drawable by GradeUtils.
		if (bean.getIsCorrected().equals("1")) {
			holder.gradeIcon.setImageResource(GradeUtils.getDrawableForCode(bean.getCorrScore()));
		} else {
			holder.gradeIcon.setImageDrawable(null);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isLoggedIn) {
					loginListener.onLoginRequired();
				} else {
					Intent intent = new Intent(hostContext, CompLibDetailsActivity.class);
					// Extras sent to the details screen: the work id, its format, and a fixed type
					// of 2.
					intent.putExtra("comp_id", bean.getCompId());
					intent.putExtra("format", bean.getFormat());
					intent.putExtra("type",2);

					hostContext.startActivity(intent);
				}

			}
		});

		holder.authorPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isLoggedIn) {
					loginListener.onLoginRequired();
				} else {
					Intent intent = new Intent(hostContext, PersonIndexActivity.class);
					intent.putExtra("type", "stu");
					intent.putExtra("author_id", String.valueOf(bean.getAuthorId()));
					hostContext.startActivity(intent);
				}
			}
		});

		holder.teacherPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!isLoggedIn) {
					loginListener.onLoginRequired();
				} else {
					Intent intent = new Intent(hostContext, PersonIndexActivity.class);

					intent.putExtra("type", "teac");
					intent.putExtra("teac_id", String.valueOf(bean.getTeacherId()));
					hostContext.startActivity(intent);
				}
			}
		});

		// When logged out, the icon is always the unliked one, whatever the bean's flag.
		if (isLoggedIn) {
			if (bean.getLiked() == 1) {
				holder.praiseButton.setBackgroundResource(R.drawable.praisedye);
			} else {
				holder.praiseButton.setBackgroundResource(R.drawable.nopraise);
			}
		} else {
			holder.praiseButton.setBackgroundResource(R.drawable.nopraise);
		}

		holder.praiseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (!isLoggedIn) {
					Intent intent = new Intent(hostContext, LoginActivity.class);
					hostContext.startActivity(intent);

				} else {
					// Sends the flag as it is now, so 1 means the work is currently liked.
					// notifyDataSetChanged redraws the rows, but the icon only changes once the
					// bean's liked flag has changed.
					praiseListener.onPraise(bean.getLiked(), bean.getCompId());

					notifyDataSetChanged();

				}

			}
		});

		return convertView;
	}

	/**
	 * Unlike the sample pictures, avatars are requested even with an empty URL.
	 */
	private void loadAvatar(ImageView imageView, String url) {

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.user_icon_error, R.drawable.user_icon_error);

		// A recycled view drops the request made for the row it showed before, which would
		// otherwise overwrite this row's image when it completes.
		BaseListAdapter.cancelLoad(imageView);
		imageView.setTag(imageLoader.get(url, listener));
	}

	private void loadSampleImage(ImageView imageView, String url) {

		// Makes the slot visible before the request, undoing the INVISIBLE reset in getView.
		imageView.setVisibility(View.VISIBLE);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.image_bg_error, R.drawable.image_bg_error);
		BaseListAdapter.cancelLoad(imageView);
		imageView.setTag(imageLoader.get(url, listener));
	}

}
