/*
 * Lists teachers to invite. Each row shows name, school, comment count and an avatar loaded
 * through Volley's ImageLoader. Rows reuse views through a ViewHolder kept in the view tag. The
 * select icon's click handler clears every teacher's flag before toggling its own, so at most one
 * teacher is selected. It then refreshes the whole list so all icons match the model.
 */
package com.dormera.yt.upload.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.ListAdapterBase;
import com.dormera.yt.upload.model.InviteTeacher;

import java.util.List;

public class InviteTeacherAdapter extends ListAdapterBase {

	private ImageLoader imageLoader;
	
	public InviteTeacherAdapter(Context context, List list) {
		super(context, list);
		// One shared ImageLoader from the VolleyManager singleton serves every row.
		imageLoader = VolleyManager.getInstance(context).getImageLoader();
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final InviteTeacher teacher = (InviteTeacher) getItem(position);
		
		// A new row is inflated only when no recycled view exists; otherwise the stored holder is
		// reused and every field is rebound below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_teacher, null);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.ivUserIcon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvInviteName);
			holder.schoolView = (TextView) convertView.findViewById(R.id.tvInviteSchool);
			holder.commentCountView = (TextView) convertView.findViewById(R.id.tvInviteCommentCount);
			holder.selectView = (ImageView) convertView.findViewById(R.id.ivUserSelect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText(teacher.getName());
		holder.schoolView.setText(teacher.getSchool());
		holder.commentCountView.setText(teacher.getCommentCount());
		
		// The same error drawable serves as both the placeholder and the failure image.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.avatarView, R.drawable.user_icon_error, R.drawable.user_icon_error);
		imageLoader.get(teacher.getAvatarUrl(), listener);
		
		holder.commentCountView.setTag(position);
		// Both views are tagged with the row position, so a reused view always carries the
		// position it is currently bound to.
		holder.selectView.setTag(position);
		
		// The icon is always set from the model, because a recycled view may still show another
		// teacher's state.
		if (teacher.isSelected()) {
			holder.selectView.setImageResource(R.drawable.select_teacher_on);
		} else {
			holder.selectView.setImageResource(R.drawable.select_teacher_off);
		}
		
		holder.selectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView currentSelect = (ImageView) v;
				// Read before clearSelections, which would otherwise reset it to false.
				boolean selected = teacher.isSelected();
				
				clearSelections();
				
				// If A is selected and B is clicked, all flags are cleared and B is set. Clicking
				// B again clears everything and leaves nothing selected.
				if (selected) {
					currentSelect.setImageResource(R.drawable.select_teacher_off);
					teacher.setSelected(false);
				} else {
					currentSelect.setImageResource(R.drawable.select_teacher_on);
					teacher.setSelected(true);
				}
				
				// Rebinds every row so that icons of teachers cleared above turn off too.
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		TextView schoolView;
		TextView commentCountView;
		ImageView selectView;
	}
	
	public void clearSelections() {
        // Every element of items must be an InviteTeacher, or the cast throws.
        for (int i = 0; i < items.size(); i++) {
			((InviteTeacher) items.get(i)).setSelected(false);
		}
    }
}
