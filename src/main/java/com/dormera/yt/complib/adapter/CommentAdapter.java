/*
 * Binds the replies under one comment to list rows and reuses each row's view holder. Each bind
 * sets three listeners that work through shared preferences, the host activity and two callback
 * interfaces. A row tap stores the parent comment id and the reply author's id, forces the
 * keyboard onto the host's etComment field and then calls ReplyListener. A long press calls
 * CommentActionListener with action "1" only for replies whose creator id matches the stored user
 * id. An avatar tap opens PersonIndexActivity with extras chosen by the reply's user type.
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
import com.dormera.yt.complib.activity.CompLibDetailsActivity;
import com.dormera.yt.complib.activity.PersonIndexActivity;
import com.dormera.yt.complib.bean.CompCommentBean;
import com.dormera.yt.mine.adapter.BaseListAdapter;

import java.util.List;

/**
 * Each row shows one reply to the comment identified by commentId. Tapping a row prepares a
 * reply. Long-pressing your own reply raises an action. Tapping the avatar opens the author's
 * index page.
 */
public class CommentAdapter extends BaseListAdapter<CompCommentBean.CompCommentReply> {
    private ImageLoader imageLoader;
    private List<CompCommentBean.CompCommentReply> comments;
    private ReplyListener replyListener;
    private CommentActionListener actionListener;
    /**
     * Id of the comment these replies belong to. Each row tap writes it to shared prefs under
     * xml_comment_id as a decimal string, so 57 is stored as "57".
     */
    private int commentId;

    public CommentAdapter(Context context, List<CompCommentBean.CompCommentReply> comments, ReplyListener replyLis, CommentActionListener actionListener, int commentId) {
        super(context);
        this.comments = comments;
        this.replyListener = replyLis;
        this.actionListener = actionListener;
        this.commentId = commentId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = inflater.inflate(R.layout.item_itemcomp_comment, null);

            holder.avatar = (ImageView) convertView.findViewById(R.id.ivCompItemCommentAuthorPic);
            holder.authorName = (TextView) convertView.findViewById(R.id.tvCompItemCommentAuthorName);
            holder.time = (TextView) convertView.findViewById(R.id.tvCompItemCommentTime);

            holder.content = (TextView) convertView.findViewById(R.id.tvCompItemComment);

            holder.container = convertView.findViewById(R.id.lytCommentitem);


            // Storing the holder as the tag lets recycled rows skip the findViewById calls and
            // take the else branch below.
            convertView.setTag(holder);
        } else holder = (CommentViewHolder) convertView.getTag();
        // The loader is fetched again on every bind. It must be set before loadAvatar runs just
        // below, because loadAvatar reads this field and not a parameter.
        imageLoader = VolleyManager.getInstance(context).getImageLoader();
        final CompCommentBean.CompCommentReply reply = getItem(position);
        loadAvatar(holder.avatar, reply.getProcessUrl());

        holder.authorName.setText(reply.getName());
        holder.time.setText(reply.getCreateTime());
        // The content gets a reply marker and the replied-to real name in front of it. For
        // example, real name X and content ok give "回复 X: ok".
        holder.content.setText("回复 " + reply.getRealName().toString() + ": " + reply.getContent());
        // All three listeners are set again on each bind. That way a recycled row captures the
        // reply at its current position, not the one it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment id and the say-to id are written to shared prefs before onReply
                // is called, so both are stored by the time the listener runs.
                SharedPrefsManager.getInstance().putString("xml_comment_id", String.valueOf(commentId));
                SharedPrefsManager.getInstance().putString("xml_comment_sayto_id", String.valueOf(String.valueOf(reply.getCreatorId())));

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The cast needs the adapter's context to be a CompLibDetailsActivity; any other
                // context makes this tap throw ClassCastException. SHOW_FORCED opens the keyboard
                // on etComment before onReply runs.
                imm.showSoftInput(((CompLibDetailsActivity) context).findViewById(R.id.etComment),
                        InputMethodManager.SHOW_FORCED);//弹出软键盘
                replyListener.onReply(reply.getName());
            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The action is raised only for the reply's author. The stored user id, after
                // trimming, must equal the creator id as a string, so a stored " 15" matches
                // creator 15.
                if (SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim().equals
                        (String.valueOf(reply.getCreatorId()))) {
                    actionListener.onCommentAction(String.valueOf(reply.getId()), "1");
                }
                // Returning false leaves the long press unconsumed, so the row's click handler can
                // also run when the finger lifts.
                return false;
            }
        });

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only user type "001011" opens the student page with author_id. Any other type
                // opens the teacher page with teac_id, and both carry the creator id as a string.
                if (reply.getUserType().equals("001011")) {
                    Intent intent = new Intent(context, PersonIndexActivity.class);
                    intent.putExtra("type", "stu");
                    intent.putExtra("author_id", String.valueOf(reply.getCreatorId()));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, PersonIndexActivity.class);
                    intent.putExtra("type", "teac");
                    intent.putExtra("teac_id", String.valueOf(reply.getCreatorId()));
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Volley's ImageLoader puts the bitmap into img when the request for url completes.
     * user_icon_error is shown both while loading and on failure.
     */
    private void loadAvatar(ImageView img, String url) {
        final ImageLoader.ImageListener listener = ImageLoader.getImageListener(img, R.drawable
                .user_icon_error, R.drawable.user_icon_error);
        imageLoader.get(url, listener);
    }

    public interface ReplyListener {
        void onReply(String replyName);
    }

    public interface CommentActionListener {
        /**
         * msgId is the reply id as a string. This adapter only ever passes actionId "1".
         */
        void onCommentAction(String msgId, String actionId);
    }


    public class CommentViewHolder {
        public ImageView avatar;
        public TextView authorName, time, content;
        private View container;
    }

}
