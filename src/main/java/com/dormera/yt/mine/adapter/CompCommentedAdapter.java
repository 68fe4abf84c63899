/*
 * Binds each Article into a row of the corrected-compositions list, showing author, grade, title,
 * time, and either the text or up to three thumbnails. Rows are recycled through a ViewHolder kept
 * in the row's tag. A shared-preference flag turns on selection mode, where a tap toggles the
 * article's selected state and calls the RefreshListener; otherwise a tap opens the composition
 * detail screen. The invite button appears only when getInCorr() is 0 and passes its row position
 * to the InviteListener.
 */
package com.dormera.yt.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.dormera.yt.R;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.utils.GradeUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.complib.activity.CompLibDetailsActivity;
import com.dormera.yt.mine.model.Article;
import com.dormera.yt.mine.view.CircleImageView;

import java.util.List;

/**
 * 我的-作文库-已批改
 */
public class CompCommentedAdapter extends BaseListAdapter<Article> implements View.OnClickListener {
    private InviteListener inviteListener;
    private RefreshListener refreshListener;
    private ImageLoader imageLoader;

    /**
     * Hands the initial list to the base adapter through updateItems. Both listeners must be
     * non-null, because clicks call them directly.
     */
    public CompCommentedAdapter(Context context, List<Article> list, InviteListener inviteListener, RefreshListener refreshListener) {
        super(context);
        this.inviteListener = inviteListener;
        this.refreshListener = refreshListener;
        updateItems(list, true);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_comp_commented, null);
            viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.ivCompLevel);
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.civCompAuthorIcon);
            viewHolder.image1 = (ImageView) convertView.findViewById(R.id.ivCompImage1);
            viewHolder.image2 = (ImageView) convertView.findViewById(R.id.ivCompImage2);
            viewHolder.image3 = (ImageView) convertView.findViewById(R.id.ivCompImage3);
            viewHolder.author = (TextView) convertView.findViewById(R.id.tvCompAuthor);
            viewHolder.grade = (TextView) convertView.findViewById(R.id.tvCompGrade);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tvCompTitle);
            viewHolder.publishTime = (TextView) convertView.findViewById(R.id.tvCompPublishTime);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tvCompContent);
            viewHolder.imagesLayout = (LinearLayout) convertView.findViewById(R.id.llytCompImages);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cbMineCompCommented);
            viewHolder.inviteButton = (Button) convertView.findViewById(R.id.btnInviteTeacher);
            viewHolder.unpdView = convertView.findViewById(R.id.linearUnPdView);
            convertView.setTag(viewHolder);
            GradeUtils.getDrawableForLevel(GradeUtils.ScoreLevel.SCORE_A);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Stored on every bind, because a recycled row may now show a different article; onClick
        // reads it back as an Integer.
        viewHolder.inviteButton.setTag(position);
        // Fetched on each bind, before loadAvatar and loadImage, which both read this field.
        imageLoader = VolleyManager.getInstance(context).getImageLoader();
        final Article article = getItem(position);
        viewHolder.inviteButton.setOnClickListener(this);
        loadAvatar(viewHolder.avatar, article.getUserPic());
        viewHolder.author.setText(article.getAuthorName());
        viewHolder.grade.setText(article.getAuthorGrade());
        viewHolder.title.setText(article.getCompTitle());
        viewHolder.publishTime.setText(article.getCompTime());
        viewHolder.checkBox.setId(position);
        // Format 1 shows the text body and hides the image strip; any other format shows the image
        // strip instead.
        if (article.getFormat() == 1) {
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.imagesLayout.setVisibility(View.GONE);
            viewHolder.content.setText(article.getCompContent());
        } else {
            viewHolder.content.setVisibility(View.GONE);
            viewHolder.imagesLayout.setVisibility(View.VISIBLE);
            List<Article.Pic> pics = article.getPics();
            if (null != pics) {
                // All three slots go back to INVISIBLE first, because a recycled row may still
                // hold images from an earlier article. loadImage makes each slot visible again as
                // it loads.
                viewHolder.image1.setVisibility(View.INVISIBLE);
                viewHolder.image2.setVisibility(View.INVISIBLE);
                viewHolder.image3.setVisibility(View.INVISIBLE);
                // One picture fills the first slot. Two fill two slots only if both URLs are
                // non-empty. Three to five fill three slots only if the first three URLs are
                // non-empty. Zero or more than five leave every slot hidden. For example, four
                // pictures with three non-empty leading URLs show those three and ignore the
                // fourth.
                switch (pics.size()) {
                    case 1:
                        if (!TextUtils.isEmpty(pics.get(0).getPicUrl())) {
                            loadImage(viewHolder.image1, pics.get(0).getPicUrl());
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(pics.get(0).getPicUrl()) && !TextUtils.isEmpty(pics.get(1).getPicUrl())) {
                            loadImage(viewHolder.image1, pics.get(0).getPicUrl());
                            loadImage(viewHolder.image2, pics.get(1).getPicUrl());
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (!TextUtils.isEmpty(pics.get(0).getPicUrl()) && !TextUtils.isEmpty(pics.get(1).getPicUrl()) && !TextUtils.isEmpty(pics.get(2).getPicUrl())) {
                            loadImage(viewHolder.image1, pics.get(0).getPicUrl());
                            loadImage(viewHolder.image2, pics.get(1).getPicUrl());
                            loadImage(viewHolder.image3, pics.get(2).getPicUrl());
                        }
                        break;
                }
            }
        }
        if (article.getInCorr() == 0) {
            viewHolder.inviteButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.inviteButton.setVisibility(View.GONE);
        }
        // Read on every bind, so a change to the flag shows on the next redraw. The final local is
        // captured by the row click listener below.
        final boolean uncommEnabled = SharedPrefsManager.getInstance().getBoolean("xml_my_uncomm_status");
        if (uncommEnabled) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            if (article.isSelected()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so it captures this row's article and the current
        // flag. In selection mode each tap flips isSelected and calls refresh, and the checkbox is
        // set from isSelected on the next bind. Otherwise the tap opens CompLibDetailsActivity
        // with comp_id, format and type 1.
        viewHolder.unpdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uncommEnabled) {
                    if (!article.isSelected()) {
                        article.setSelected(true);
                        refreshListener.refresh();
                    } else {
                        article.setSelected(false);
                        refreshListener.refresh();
                    }
                } else {
                    Intent intent = new Intent(context, CompLibDetailsActivity.class);
                    intent.putExtra("comp_id", article.getCompId());
                    intent.putExtra("format", article.getFormat());
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Uses the user error drawable for both the loading and the failure image. cancelLoad runs on
     * the view before each new request, and the container returned by ImageLoader.get is kept in
     * the view's tag.
     */
    private void loadAvatar(ImageView iv, String url) {
        ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.user_icon_error, R.drawable.user_icon_error);
        cancelLoad(iv);
        iv.setTag(imageLoader.get(url, listener));
    }

    /**
     * Works like loadAvatar but first makes the slot visible, and uses the image error drawable
     * for both loading and failure.
     */
    private void loadImage(ImageView iv, String url) {
        iv.setVisibility(View.VISIBLE);
        ImageListener listener = ImageLoader.getImageListener(iv, R.drawable.image_bg_error, R.drawable.image_bg_error);
        cancelLoad(iv);
        iv.setTag(imageLoader.get(url, listener));
    }

    @Override
    public void onClick(View v) {
        // Relies on the Integer tag set in getView; this listener is attached only to invite
        // buttons.
        int position = (Integer) v.getTag();
        inviteListener.inviteTeacher(position);
    }

    public interface InviteListener {
        void inviteTeacher(int position);
    }

    public interface RefreshListener {
        void refresh();
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        private ImageView levelIcon;
        private CircleImageView avatar;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public TextView author;
        private TextView grade;
        private TextView title;
        private TextView publishTime;
        private TextView content;
        private LinearLayout imagesLayout;
        public CheckBox checkBox;
        private Button inviteButton;
        private View unpdView;
    }

}
