/*
 * Binds invited-comment entries (CompLibBean) to list rows and routes taps on them. getView reuses
 * a view holder per row and fills in the author, title, time and counts. It then shows either the
 * body text or up to three pictures through the shared Volley ImageLoader, and wires click
 * handlers that send logged-out users to LoginActivity. The refuse icon opens a CommentActionPopup
 * whose result comes back through refuseListener, which removes the row recorded in
 * selectedPosition, so the click must set that field before the popup reports. Praise taps are
 * handed to the caller's InvitedPraiseListener and the list is redrawn.
 */
package com.dormera.yt.comment.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.ListAdapterBase;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.comment.activity.CompDetailsActivity;
import com.dormera.yt.comment.bean.CompLibBean;
import com.dormera.yt.comment.popup.CommentActionPopup;
import com.dormera.yt.complib.activity.PersonIndexActivity;
import com.dormera.yt.start.activity.LoginActivity;

import java.util.List;

public class InvitedCommentAdapter extends ListAdapterBase
{
    /**
     * Called with no null check when a logged-in user taps the praise icon, so callers must pass a
     * listener.
     */
    private InvitedPraiseListener praiseListener;
    /**
     * Assigned at the start of every getView, before any loadImage call; loadImage depends on that
     * order.
     */
    private ImageLoader imageLoader;
    private InvitedHost host;

    /**
     * Position of the row whose refuse icon was tapped last. It is one field for the whole
     * adapter, so if rows 2 and then 5 are tapped before a result arrives, row 5 is the one
     * removed.
     */
    public int selectedPosition;
    /**
     * A result of 1 removes the entry at selectedPosition from the adapter's items and redraws the
     * list; any other result keeps the list as it is and shows a short toast.
     */
    CommentActionPopup.ResultCallback refuseListener = new CommentActionPopup.ResultCallback()
    {
        @Override
        public void onResult(int result)
        {
            if(result == 1)
            {
                items.remove(selectedPosition);
                notifyDataSetChanged();
            }
            else
            {
                Toast.makeText(context, "错误的请求", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The list goes to ListAdapterBase, which getItem reads from; host is only stored.
     */
    public InvitedCommentAdapter(Context context, List<CompLibBean> list, InvitedPraiseListener praiseListener, InvitedHost host) {
        super(context, list);
        this.praiseListener = praiseListener;
        this.host=host;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final InvitedViewHolder holder;

        if(convertView == null)
        {
            holder = new InvitedViewHolder();
            // Inflated without a parent, and the holder is kept as the view's tag so a recycled
            // view skips all the lookups below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_invited, null);

            holder.contentContainer = convertView.findViewById(R.id.viewCompItem);
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivCompLibAuthorPic);
            holder.image1 = (ImageView) convertView.findViewById(R.id.ivs1CompLib);
            holder.image2 = (ImageView) convertView.findViewById(R.id.ivs2CompLib);
            holder.image3 = (ImageView) convertView.findViewById(R.id.ivs3CompLib);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.ivUserPraise);
            holder.authorName = (TextView) convertView.findViewById(R.id.tvCompLibAuthorName);
            holder.authorGrade = (TextView) convertView.findViewById(R.id.tvCompLibAuthorGrade);
            holder.title = (TextView) convertView.findViewById(R.id.tvCompLibTitle);
            holder.time = (TextView) convertView.findViewById(R.id.tvCompLibTime);
            holder.content = (TextView) convertView.findViewById(R.id.tvCompLibContent);
            holder.praiseCount = (TextView) convertView.findViewById(R.id.tvPraiseSub);
            holder.commentCount = (TextView) convertView.findViewById(R.id.tvCommentSub);
            holder.picsContainer = convertView.findViewById(R.id.ivsCompLib);
            holder.refuseIcon = (ImageView) convertView.findViewById(R.id.ivCommentRefuse);
            holder.commentButton = (Button) convertView.findViewById(R.id.btnComment);

            convertView.setTag(holder);
        }
        else
        {
            // 标签重用
            holder = (InvitedViewHolder) convertView.getTag();
        }

        // 图片加载器的初始化
        imageLoader = VolleyManager.getInstance(context).getImageLoader();

        final CompLibBean bean = (CompLibBean) getItem(position);
        loadImage(holder.avatar, bean.getUserPic());
        holder.authorName.setText(bean.getAuthorName());
        holder.authorGrade.setText(bean.getAuthorGrade());
        holder.title.setText(bean.getCompTitle());
        holder.time.setText(bean.getCompTime());
        holder.praiseCount.setText(String.valueOf(bean.getCountLike()));
        holder.commentCount.setText(String.valueOf(bean.getCountComm()));

        // Format 1 shows the body text, prefixed with four spaces, and hides the picture strip;
        // any other format hides the text and shows the pictures instead.
        if(bean.getFormat() == 1)
        {
            holder.content.setVisibility(View.VISIBLE);
            holder.picsContainer.setVisibility(View.GONE);
            holder.content.setText("    " + bean.getCompContent());

        }
        else
        {
            holder.content.setVisibility(View.GONE);
            holder.picsContainer.setVisibility(View.VISIBLE);
            List<CompLibBean.Pic> list = bean.getPics();
            // All slots are hidden first, and loadImage makes a slot visible only when it is
            // filled. Slots that get no picture, or a null list, stay hidden.
            holder.image1.setVisibility(View.INVISIBLE);
            holder.image2.setVisibility(View.INVISIBLE);
            holder.image3.setVisibility(View.INVISIBLE);
            if(list != null)
            {
                // Slots are filled only when every URL in the list is non-empty. For example, two
                // pictures with an empty second URL load neither, and a list of size 0 or more
                // than three fills nothing.
                switch (list.size())
                {
                    case 1:
                        if(!TextUtils.isEmpty(list.get(0).getCompPic()))
                            loadImage(holder.image1, list.get(0).getCompPic());
                        break;
                    case 2:
                        if((!TextUtils.isEmpty(list.get(0).getCompPic())) && (!TextUtils.isEmpty(list.get(1).getCompPic())))
                        {
                            loadImage(holder.image1, list.get(0).getCompPic());
                            loadImage(holder.image2, list.get(1).getCompPic());
                        }
                        break;
                    case 3:
                        if((!TextUtils.isEmpty(list.get(0).getCompPic())) &&
                                (!TextUtils.isEmpty(list.get(1).getCompPic())) &&
                                (!TextUtils.isEmpty(list.get(2).getCompPic())))
                        {
                            loadImage(holder.image1, list.get(0).getCompPic());
                            loadImage(holder.image2, list.get(1).getCompPic());
                            loadImage(holder.image3, list.get(2).getCompPic());
                        }
                        break;
                }
            }
        }

        // Read once per bind and captured by the click handlers below, so a login that happens
        // after the row was drawn only counts once the row is bound again.
        final boolean loggedIn = SharedPrefsManager.getInstance().getBoolean("xml_login_had");

        LogUtils.debug("TAG", bean.getIsLike() + "--like--");
        // The praised icon appears only for a logged-in user whose entry has isLike equal to 1;
        // every other case shows the unpraised icon.
        if(loggedIn)
        {
            if(bean.getIsLike() == 1)//该用户已点赞
            {
                holder.praiseIcon.setBackgroundResource(R.drawable.praisedye);
            }
            else
            {
                holder.praiseIcon.setBackgroundResource(R.drawable.nopraise);
            }
        }
        else
        {
            holder.praiseIcon.setBackgroundResource(R.drawable.nopraise);
        }

        // The row body and the comment button lead to the same place: LoginActivity when logged
        // out, otherwise CompDetailsActivity with the entry's comp_id and format.
        holder.contentContainer.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!loggedIn)
                {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(context, CompDetailsActivity.class);
                    intent.putExtra("comp_id", bean.getCompId());
                    intent.putExtra("format", bean.getFormat());
                    context.startActivity(intent);
                }
            }
        });

        holder.commentButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!loggedIn)
                {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(context, CompDetailsActivity.class);
                    intent.putExtra("comp_id", bean.getCompId());
                    intent.putExtra("format", bean.getFormat());
                    context.startActivity(intent);
                }
            }
        });

        holder.refuseIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stored before the popup opens so that refuseListener knows which row to remove
                // when the result arrives.
                selectedPosition = position;
                // 显示操作框
                new CommentActionPopup(context, 1, bean.getCompId() + "", bean.getCompTitle(), refuseListener)
                        .showAsDropDown(v, 0, 0);
            }
        });

        // Opens the author's page with type "stu" and the author id as a string, or LoginActivity
        // when logged out.
        holder.avatar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!loggedIn)
                {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(context, PersonIndexActivity.class);
                    intent.putExtra("type", "stu");
                    intent.putExtra("author_id", String.valueOf(bean.getAuthorId()));
                    context.startActivity(intent);
                }
            }
        });

        holder.praiseIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!loggedIn)
                {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                else
                {
                    // 赞
                    praiseListener.onPraise(bean.getIsLike(), bean.getCompId());
                    // Redraws every row as soon as the listener returns; the icon then follows the
                    // bean's isLike as it stands at the time of the redraw.
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }


    /**
     * The view is made visible before the URL check, so an empty URL leaves a visible slot and
     * sends no request. Otherwise Volley fetches the image and shows image_bg_error both while it
     * loads and if it fails.
     */
    private void loadImage(ImageView imageView, String url)
    {
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.image_bg_error, R.drawable.image_bg_error);
        if (!TextUtils.isEmpty(url))
        {
            imageLoader.get(url, listener);
        }
    }

    /**
     * Holds the child views of one row; getView fills it on inflation and reads it back from the
     * tag on reuse.
     */
    public class InvitedViewHolder
    {
        public ImageView avatar, image1, image2, image3;
        public TextView authorName, authorGrade, title, time, content, praiseCount, commentCount;
        private View picsContainer, contentContainer;
        private ImageView praiseIcon, refuseIcon;
        private Button commentButton;
    }

    /**
     * 点赞监听器（已邀请评论）
     */
    public interface InvitedPraiseListener
    {
        /**
         * Receives the entry's isLike value as it was at the tap, plus its comp id; the
         * implementer decides what the tap does.
         */
        void onPraise(int isPraised, int compId);
    }

    public interface InvitedHost
    {

    }
}
