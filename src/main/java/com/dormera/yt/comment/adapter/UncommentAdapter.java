/*
 * Binds not-yet-reviewed entries (UncorrBean) to list rows in the same way as the invited list,
 * with an added mode switch. getView fills in the author, counts, and either the text or up to
 * three pictures, then wires click handlers that send logged-out users to LoginActivity. Where a
 * logged-in tap leads depends on detailsMode and on whether the static CompListFragment.compList
 * is empty, and both are read at the moment of the tap. The uncomment button's visibility is
 * decided from the same two values when the row is bound. Praise taps go to the caller's
 * UncommentPraiseListener, and the list is then redrawn.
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

import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.ListAdapterBase;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.comment.activity.CompDetailsActivity;
import com.dormera.yt.comment.bean.UncorrBean;
import com.dormera.yt.comment.fragment.CompListFragment;
import com.dormera.yt.complib.activity.CompLibDetailsActivity;
import com.dormera.yt.complib.activity.PersonIndexActivity;
import com.dormera.yt.start.activity.LoginActivity;

import java.util.List;

public class UncommentAdapter extends ListAdapterBase
{
    /**
     * Called with no null check on a logged-in praise tap, so callers must supply one.
     */
    private UncommentPraiseListener praiseListener;

    /**
     * Assigned at the start of every getView so that loadImage has a loader before it is first
     * used.
     */
    private ImageLoader imageLoader;
    private UncommentHost host;

    // 控制未被点评列表的行为模式
    private boolean detailsMode = true;

    /**
     * The list goes to ListAdapterBase, which getItem reads from; host is only stored.
     */
    public UncommentAdapter(Context context, List<UncorrBean> list, UncommentPraiseListener praiseListener, UncommentHost host) {
        super(context, list);
        this.praiseListener = praiseListener;
        this.host = host;
    }

    /**
     * The click handlers read the field when they run, so routing changes for taps right away. The
     * uncomment button's visibility only changes once rows are bound again, for example after
     * notifyDataSetChanged.
     */
    public void setDetailsMode(boolean detailsMode) {
        this.detailsMode = detailsMode;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UncommentViewHolder holder;

        if (convertView == null) {
            holder = new UncommentViewHolder();
            // Inflated without a parent, and the holder is stored as the tag so a recycled row
            // skips the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_uncomment, null);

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
            holder.unCommentButton = (Button) convertView.findViewById(R.id.btnUnComment);

            convertView.setTag(holder);
        } else {
            holder = (UncommentViewHolder) convertView.getTag();
        }

        // 图片加载器的初始化
        imageLoader = VolleyManager.getInstance(context).getImageLoader();

        final UncorrBean bean = (UncorrBean) getItem(position);
        loadImage(holder.avatar, bean.getUserPic());
        holder.authorName.setText(bean.getAuthorName());
        holder.authorGrade.setText(bean.getAuthorGrade());
        holder.title.setText(bean.getCompTitle());
        holder.time.setText(bean.getCompTime());
        holder.praiseCount.setText(String.valueOf(bean.getCountLike()));
        holder.commentCount.setText(String.valueOf(bean.getCountComm()));

        // Format 1 shows the text body with a four-space prefix and hides the pictures; any other
        // format shows the picture strip instead.
        if (bean.getFormat() == 1) {
            holder.content.setVisibility(View.VISIBLE);
            holder.picsContainer.setVisibility(View.GONE);
            holder.content.setText("    " + bean.getCompContent());

        } else {
            holder.content.setVisibility(View.GONE);
            holder.picsContainer.setVisibility(View.VISIBLE);
            List<UncorrBean.UncorrPic> list = bean.getPics();
            // All slots are hidden first, and loadImage shows only filled slots. A null or empty
            // list, or more than three pictures, leaves all slots hidden.
            holder.image1.setVisibility(View.INVISIBLE);
            holder.image2.setVisibility(View.INVISIBLE);
            holder.image3.setVisibility(View.INVISIBLE);
            if (list != null) {
                // For sizes 1 to 3, slots are filled only when every URL is non-empty; for
                // example, three pictures with an empty middle URL load none of them.
                switch (list.size()) {
                    case 1:
                        if (!TextUtils.isEmpty(list.get(0).getCompPic()))
                            loadImage(holder.image1, list.get(0).getCompPic());
                        break;
                    case 2:
                        if ((!TextUtils.isEmpty(list.get(0).getCompPic())) && (!TextUtils.isEmpty(list.get(1).getCompPic()))) {
                            loadImage(holder.image1, list.get(0).getCompPic());
                            loadImage(holder.image2, list.get(1).getCompPic());
                        }
                        break;
                    case 3:
                        if ((!TextUtils.isEmpty(list.get(0).getCompPic())) &&
                                (!TextUtils.isEmpty(list.get(1).getCompPic())) &&
                                (!TextUtils.isEmpty(list.get(2).getCompPic()))) {
                            loadImage(holder.image1, list.get(0).getCompPic());
                            loadImage(holder.image2, list.get(1).getCompPic());
                            loadImage(holder.image3, list.get(2).getCompPic());
                        }
                        break;
                }
            }
        }

        // Read once per bind and captured by the handlers, so a login state change only reaches
        // this row after it is bound again.
        final boolean loggedIn = SharedPrefsManager.getInstance().getBoolean("xml_login_had");

        LogUtils.debug("TAG", bean.getIsLike() + "--like--");

        // The praised icon appears only when logged in and isLike is 1; otherwise the unpraised
        // icon is shown.
        if (loggedIn) {
            if (bean.getIsLike() == 1) {
                holder.praiseIcon.setBackgroundResource(R.drawable.praisedye);
            } else {
                holder.praiseIcon.setBackgroundResource(R.drawable.nopraise);
            }
        } else {
            holder.praiseIcon.setBackgroundResource(R.drawable.nopraise);
        }

        holder.contentContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loggedIn) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    // With detailsMode on and compList empty, the tap opens CompDetailsActivity
                    // with isShowRefuse set from a second check of that list. With detailsMode on
                    // and compList holding, say, two entries, or with detailsMode off, it opens
                    // CompLibDetailsActivity with only comp_id and format.
                    if (detailsMode) {
                        if (CompListFragment.compList.size() == 0) {
                            Intent intent = new Intent(context, CompDetailsActivity.class);
                            intent.putExtra("comp_id", bean.getCompId());
                            intent.putExtra("format", bean.getFormat());
                            if (CompListFragment.compList.size() == 0) {
                                intent.putExtra("isShowRefuse", 0);
                            } else {
                                intent.putExtra("isShowRefuse", 1);
                            }
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, CompLibDetailsActivity.class);
                            intent.putExtra("comp_id", bean.getCompId());
                            intent.putExtra("format", bean.getFormat());
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, CompLibDetailsActivity.class);
                        intent.putExtra("comp_id", bean.getCompId());
                        intent.putExtra("format", bean.getFormat());
                        context.startActivity(intent);
                    }
                }
            }
        });

        // Decided at bind time from the same two values the row tap checks, so the button shows
        // only in the case that routes to CompDetailsActivity.
        if (detailsMode && CompListFragment.compList.size() == 0) {
            holder.unCommentButton.setVisibility(View.VISIBLE);
        } else {
            holder.unCommentButton.setVisibility(View.GONE);
        }

        holder.unCommentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loggedIn) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    // In detailsMode this always opens CompDetailsActivity with isShowRefuse 0,
                    // without looking at compList; otherwise it opens CompLibDetailsActivity.
                    if (detailsMode) {
                        Intent intent = new Intent(context, CompDetailsActivity.class);
                        intent.putExtra("comp_id", bean.getCompId());
                        intent.putExtra("format", bean.getFormat());
                        intent.putExtra("isShowRefuse", 0);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CompLibDetailsActivity.class);
                        intent.putExtra("comp_id", bean.getCompId());
                        intent.putExtra("format", bean.getFormat());
                        context.startActivity(intent);
                    }
                }
            }
        });

        // Opens the author's page with type "stu" and the author id as a string, or LoginActivity
        // when logged out.
        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loggedIn) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, PersonIndexActivity.class);
                    intent.putExtra("type", "stu");
                    intent.putExtra("author_id", String.valueOf(bean.getAuthorId()));
                    context.startActivity(intent);
                }
            }
        });

        holder.praiseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loggedIn) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    // 赞
                    praiseListener.onPraise(bean.getIsLike(), bean.getCompId());
                    // Redraws all rows after the listener returns; the icon then shows the bean's
                    // isLike as it is at redraw time.
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }


    /**
     * The view is made visible first. Unlike the invited adapter, only a null URL skips the
     * request, so an empty string is still passed to the loader. image_bg_error shows both while
     * loading and on failure.
     */
    private void loadImage(ImageView imageView, String url) {
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.image_bg_error, R.drawable.image_bg_error);
        if (url != null) {
            imageLoader.get(url, listener);
        }
    }

    /**
     * Holds the child views of one row; getView fills it on inflation and reads it from the tag on
     * reuse.
     */
    public class UncommentViewHolder {
        public ImageView avatar, image1, image2, image3;
        public TextView authorName, authorGrade, title, time, content, praiseCount, commentCount;
        private View picsContainer, contentContainer;
        private ImageView praiseIcon;
        private Button unCommentButton;
    }

    /**
     * 点赞监听器（未被点评）
     */
    public interface UncommentPraiseListener {
        /**
         * Receives the entry's isLike value as it was at the tap, plus its comp id.
         */
        void onPraise(int isPraised, int compId);
    }

    public interface UncommentHost {

    }
}
