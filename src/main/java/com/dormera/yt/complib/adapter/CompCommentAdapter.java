/*
 * Renders the comments on a work's details screen: each row shows the commenter's avatar, name,
 * time and text, plus a nested list of replies fed by its own CommentAdapter. Tapping a row's
 * reply bar stores the comment and creator ids in shared preferences, forces the soft keyboard up
 * on the host's etComment field and passes the creator's name to the reply listener. A long press
 * reports deletion only for the logged-in user's own comment. The host context must be a
 * CompLibDetailsActivity, because the reply handler casts it to one.
 */
package com.dormera.yt.complib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.FixedListView;
import com.dormera.yt.complib.activity.CompLibDetailsActivity;
import com.dormera.yt.complib.activity.PersonIndexActivity;
import com.dormera.yt.complib.bean.CompCommentBean;
import com.dormera.yt.mine.adapter.BaseListAdapter;

import java.util.List;

/** 
 * 作品评论adapter
 */
public class CompCommentAdapter extends BaseListAdapter<CompCommentBean>{

	private ImageLoader imageLoader;
	/**
	 * Rebuilt on every bind, so the field holds only the adapter of the row bound most recently.
	 */
	private CommentAdapter replyAdapter;
	private List<CompCommentBean> comments;
	private CommentReplyListener replyListener;
	private CommentDeleteListener deleteListener;
	/**
	 * Passed to each reply adapter, along with the parent comment's id.
	 */
	private CompLibDetailsActivity activity;

	/**
	 * onCommentReply receives the display name of the comment being answered.
	 */
	public interface CommentReplyListener{
		public abstract void onCommentReply(String replyToName);
	}

	public interface CommentDeleteListener{
		/**
		 * This adapter always passes "0" as the flag.
		 */
		public abstract void onDelete(String commentId,String flag);
	}

	public CompCommentAdapter(Context context,List<CompCommentBean> comments,CommentReplyListener replyListener,CommentDeleteListener deleteListener,CompLibDetailsActivity activity){
		super(context);
		this.comments = comments;
		this.replyListener = replyListener;
		this.deleteListener = deleteListener;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;

		if (convertView == null){
			holder = new CommentViewHolder();
			convertView = inflater.inflate(R.layout.item_comp_comment, null);

			holder.cutLine = convertView.findViewById(R.id.vCutLine);
			holder.avatar = (ImageView)convertView.findViewById(R.id.ivCompCommentAuthorPic);
			holder.authorName = (TextView)convertView.findViewById(R.id.tvCompCommentAuthorName);
			holder.time = (TextView)convertView.findViewById(R.id.tvCompCommentTime);
			holder.content = (TextView)convertView.findViewById(R.id.tvCompComment);
			holder.replyList = (FixedListView)convertView.findViewById(R.id.lvCompLibItemComm);
			holder.replyBar = convertView.findViewById(R.id.lytComment);
			convertView.setTag(holder);
		}else {
			holder = (CommentViewHolder)convertView.getTag();
		}

		// Fetched on every bind, before loadAvatar uses it.
		imageLoader = VolleyManager.getInstance(this.context).getImageLoader();
		final CompCommentBean comment = getItem(position);
		if (comment != null){
			// The first row hides its divider so the list does not open with a line.
			if (position == 0){
				holder.cutLine.setVisibility(View.GONE);
			}else{
				holder.cutLine.setVisibility(View.VISIBLE);
			}

			loadAvatar(holder.avatar,comment.getProcessUrl());
			holder.authorName.setText(comment.getName());
			holder.time.setText(comment.getCreateTime());
			holder.content.setText(comment.getContent());

			List<CompCommentBean.CompCommentReply> replies = comment.getReplies();

			// A new reply adapter per bind means a recycled row never shows the replies of the
			// comment it held before. getReplies must not be null, because size is called on it
			// below.
			replyAdapter = new CommentAdapter(context,replies,activity,activity,comment.getId());
			holder.replyList.setAdapter(replyAdapter);

			if (replies.size() > 0){
				replyAdapter.updateItems(replies,true);
			}

		}

		holder.replyBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The ids of the comment being answered and of its author are stored before
				// onCommentReply runs.
				SharedPrefsManager.getInstance().putString("xml_comment_id", String.valueOf(comment.getId()));
				SharedPrefsManager.getInstance().putString("xml_comment_sayto_id", String.valueOf(String.valueOf(comment.getCreatorId())));

				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Forces the keyboard up on the host's comment field so typing can start at once.
				imm.showSoftInput(((CompLibDetailsActivity)context).findViewById(R.id.etComment), InputMethodManager.SHOW_FORCED);

				replyListener.onCommentReply(comment.getName());

			}
		});

		// Only the author of a comment may delete it
		holder.replyBar.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				// Ids are compared as strings, for example a stored "17" against
				// String.valueOf(17).
				String loginId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();

				if (loginId.equals(String.valueOf(comment.getCreatorId()))){

					deleteListener.onDelete(String.valueOf(comment.getId()), "0");
				}
				// Returning false leaves the long press unconsumed, so the reply-bar click also
				// runs when the finger lifts.
				return false;
			}
		});

		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Only the user-type code "001011" opens the page as "stu" with "author_id"; every
				// other value opens it as "teac" with "teac_id".
				if(comment.getUserType().equals("001011")){
					Intent intent = new Intent(context, PersonIndexActivity.class);
					intent.putExtra("type", "stu");
					intent.putExtra("author_id", String.valueOf(comment.getCreatorId()));
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, PersonIndexActivity.class);
					intent.putExtra("type", "teac");
					intent.putExtra("teac_id", String.valueOf(comment.getCreatorId()));
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * No empty-URL check is made here; the returned request container is stored in the view's tag
	 * so the next bind of this view can cancel it.
	 */
	private void loadAvatar(ImageView avatar, String url) {

		ImageLoader.ImageListener listener = ImageLoader.getImageListener(avatar, R.drawable.user_icon_error, R.drawable.user_icon_error);
		// A recycled view drops the request made for the comment it showed before.
		cancelLoad(avatar);
		avatar.setTag(imageLoader.get(url, listener));
	}

	public class CommentViewHolder {
		public ImageView avatar;

		public TextView authorName;
		public TextView time;
		public TextView content;

		private FixedListView replyList;

		private View replyBar;
		private View cutLine;
	}

}
