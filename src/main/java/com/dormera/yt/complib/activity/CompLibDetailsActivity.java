/*
 * Shows one essay from the essay library with its comment thread, and lets the user like it,
 * comment, reply, delete comments and open author, teacher or picture screens. onCreate reads the
 * essay id, format and display type from the intent before initViews, because header setup and
 * every request URL depend on them. The detail request fills compDetail and showDetails renders it
 * into the list headers, while the comment-list request, answered in this class's own onResponse,
 * refills comments for the adapter. Like, comment and delete actions call the server and, on code
 * 200, update local state, reload the comment list or send a local broadcast.
 */
package com.dormera.yt.complib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dormera.yt.R;
import com.dormera.yt.common.CompLibParser;
import com.dormera.yt.common.RoleUtils;
import com.dormera.yt.base.activity.ShowImageActivity;
import com.dormera.yt.base.net.ApiUrls;
import com.dormera.yt.base.net.JsonListWrapper;
import com.dormera.yt.base.net.JsonObjectWrapper;
import com.dormera.yt.base.net.VolleyManager;
import com.dormera.yt.base.ui.UIBaseActivity;
import com.dormera.yt.base.utils.GradeUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.base.view.DialogUtil;
import com.dormera.yt.comment.popup.CommentActionPopup;
import com.dormera.yt.complib.adapter.CommentAdapter;
import com.dormera.yt.complib.adapter.CompCommentAdapter;
import com.dormera.yt.complib.adapter.CompDetailImageAdapter;
import com.dormera.yt.complib.bean.CompCommentBean;
import com.dormera.yt.complib.bean.CompDetailsBean;
import com.dormera.yt.test.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作文库详情
 */
public class CompLibDetailsActivity extends UIBaseActivity
        implements DialogInterface.OnClickListener, View.OnClickListener, Response.ErrorListener, Response.Listener<JSONObject>,
        CompDetailImageAdapter.ImageClickListener, CompCommentAdapter.CommentDeleteListener,
        CompCommentAdapter.CommentReplyListener, CommentAdapter.CommentActionListener, CommentAdapter.ReplyListener {

    // view
    private ListView detailListView;// 详情
    /**
     * Holds the essay's pictures when format is not 1; it lives inside the first header of
     * detailListView rather than in the activity layout.
     */
    private ListView picListView;// 多图片显示ListView
    /**
     * Headers are added in the order detail, optional teacher, count; the empty footer is attached
     * only while the comment total is zero.
     */
    private View detailHeaderView, teacherHeaderView, countHeaderView, emptyFooterView;
    private TextView titleView, authorNameView, authorGradeView, timeView, contentView, praiseButton,// 作文题目/作者/年级/时间/作文内容/点赞按钮
            teacherNameView, teacherTimeView, teacherPdView,// 点评老师/点评时间/点评内容
            countView;// 评论统计
    /**
     * Looked up from the first header; the onClick case for its id clears the stored reply target
     * and restores the comment hint.
     */
    private LinearLayout selectedLayout;
    private ImageView authorAvatar, teacherAvatar, praiseLevelIcon;// 头像
    private EditText commentInput;// 评论内容输入框
    private Button submitButton;// 评论按钮
    // data
    private static final int TYPE_DETAILS1 = 1;// 只显示作文正文
    /**
     * Only when displayType equals this is the teacher header added to the list.
     */
    private static final int TYPE_DETAILS2 = 2;// 显示作文+点评
    /**
     * Query strings are appended to these base URLs: detailUrl in loadDetail and commentListUrl in
     * initViews, each once per screen, so later reloads reuse the full comment-list URL.
     */
    private String detailUrl = ApiUrls.getCompUrl;// 作文详情接口
    private String commentListUrl = ApiUrls.commListUrl;// 某个资源评论列表接口
    private String submitCommentUrl = ApiUrls.commAddUrl;// 添加评论或文章接口
    private String deleteCommentUrl = ApiUrls.commDelUrl;// 删除评论或文章接口
    private String praiseUrl = ApiUrls.complikeUrl;// 作文点赞接口
    private String cancelPraiseUrl = ApiUrls.compunlikeUrl;// 取消点赞接口
    /**
     * Replaced by the parsed bean in loadDetail; being non-null from the start lets handlers such
     * as the like button read it before the response arrives.
     */
    private CompDetailsBean compDetail = new CompDetailsBean();// 作文详情 bean
    private int compId;// 作文id
    /**
     * 1 shows the HTML text view; any other value, including the default 0 when the extra is
     * absent, shows the picture list.
     */
    private int format;// 作文的形式1文字2图片
    private String fromActivity;
    private int displayType;// 显示的类型1显示评论和点赞数2显示评论，点赞数以及老师点评内容
    private List<CompCommentBean> comments = new ArrayList<CompCommentBean>();// 评论列表
    /**
     * Values of compDetail's liked flag; togglePraise takes the current flag and requests the
     * opposite state.
     */
    private static final int NOLIKE = 0;
    private static final int HASLIKE = 1;
    private ImageLoader imageLoader;// 图片加载
    private CompDetailImageAdapter imageAdapter = null;// 多图片适配器
    /**
     * Opaque ARGB text colours for the liked and not-liked states of the like button.
     */
    private static final int commentPraiseColor = 0xff43b7ff;
    private static final int commentNoPraiseColor = 0xff999999;
    private String submitUrl = "";// 添加评论或文章页面提交的url
    private CompCommentAdapter commentAdapter;// 评论列表适配器
    
    /**
     * Set by the two delete callbacks before the confirm dialog opens and read by its
     * positive-button branch; a successful delete resets them to empty.
     */
    private String deleteId = "";// 要删除的id
    private String deleteType = "";// 要删除的类型
    /**
     * Tracks whether emptyFooterView is attached, so it is added only once and removed only when
     * present.
     */
    private boolean emptyShown = false;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiLayer.setTitleVisible(true);
        uiLayer.inflateContent(R.layout.act_complib_details);
        uiLayer.setTitle(R.string.compDetails);
        uiLayer.getTitleView().setTextColor(getResources().getColor(R.color.White));
        uiLayer.setRightIcon(R.drawable.shengluehao);
        uiLayer.setLeftText(R.string.titleBack);
        // Extras must be read before initViews: the comment URL uses compId, header setup branches
        // on format and displayType, and loadDetail sends compId and format.
        Intent intent = getIntent();
        if (intent != null) {
            compId = intent.getIntExtra("comp_id", 0);// 获取作文id
            format = intent.getIntExtra("format", 0);
            displayType = intent.getIntExtra("type", TYPE_DETAILS1);// 获取评论列表模式
            fromActivity = intent.getStringExtra("fromActivity");// 获取跳转过来的activity
        }

        initViews();
        // The right title icon opens the action popup handled in the iv_title_right case of
        // onClick.
        uiLayer.getRightImageView().setOnClickListener(this);
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.btnSubmitComment);// 评论按钮
        commentInput = (EditText) findViewById(R.id.etComment);// 评论输入框
        detailListView = (ListView) findViewById(R.id.lvCompLibDetails);
        // Built once here; the same URL is reused for every reload after a comment is posted or
        // deleted.
        commentListUrl = commentListUrl + "?comp_id=" + String.valueOf(compId) + "&sourceType=011001";// 该资源评论列表接口地址
        // 显示评论列表
        commentAdapter = new CompCommentAdapter(this, comments, this, this, this);
        // 整个detail加载
        LayoutInflater mInflater = getLayoutInflater();
        // Inflated with the list as parent but not attached, so layout params suit the ListView
        // while addHeaderView decides placement.
        detailHeaderView = mInflater.inflate(R.layout.inf_detail_head1, detailListView, false);
        teacherHeaderView = mInflater.inflate(R.layout.inf_detail_head2, detailListView, false);
        countHeaderView = mInflater.inflate(R.layout.inf_detail_head3, detailListView, false);
        emptyFooterView = mInflater.inflate(R.layout.inf_msg_headview, detailListView, false);// 空评论
        // Binding also starts the detail request through loadDetail, so it is sent before the
        // comment-list request below.
        bindHeaderViews(detailHeaderView, teacherHeaderView, countHeaderView);
        // ListView on older Android versions needs headers added before setAdapter, so all header
        // calls come first.
        detailListView.addHeaderView(detailHeaderView);
        // 判断当前页面是否显示老师点评，显示则添加老师点评布局,否则不显示
        if (displayType == TYPE_DETAILS2) {
        	detailListView.addHeaderView(teacherHeaderView);
        }
        detailListView.addHeaderView(countHeaderView);
        // The activity itself receives the comment-list response and error, in onResponse and
        // onErrorResponse.
        detailListView.setAdapter(commentAdapter);
        // 获取评论列表数据
        uiLayer.requestJson(commentListUrl, this, this);
       
        submitButton.setOnClickListener(this);// 提交评论按钮监听器
        // Clearing the stored comment id means the first submit posts a top-level comment rather
        // than a reply.
        SharedPrefsManager.getInstance().putString("xml_comment_id", "");
        detailHeaderView.setOnClickListener(this);
        
    }

    /**
     * Looks up the widgets in the three headers; showDetails writes into them, so this must finish
     * before the detail response is handled, which is why loadDetail is only started at the end.
     */
    private void bindHeaderViews(View headView1, View headView2, View headView3) {
        selectedLayout = (LinearLayout) headView1.findViewById(R.id.linearCompSelected);
        // 头布局1
        titleView = (TextView) headView1.findViewById(R.id.tvCompLibDetailsTitle);
        authorNameView = (TextView) headView1.findViewById(R.id.tvCompLibDetailsAuthorName);
        authorGradeView = (TextView) headView1.findViewById(R.id.tvCompLibDetailsAuthorGrade);
        picListView = (ListView) headView1.findViewById(R.id.vpCompLibDetailsPic);// 作文图片显示
        timeView = (TextView) headView1.findViewById(R.id.tvCompLibDetailsTime);
        contentView = (TextView) headView1.findViewById(R.id.tvCompLibDetailsContent);
        authorAvatar = (ImageView) headView1.findViewById(R.id.ivCompLibDetailsAuthorPic);// 作者头像
        // 作者批注等级
        praiseLevelIcon = (ImageView) headView1.findViewById(R.id.ivCompLibDetailsPraiseLevel);
        praiseButton = (TextView) headView1.findViewById(R.id.tvDetailsPraise);// 作文点赞按钮
        praiseButton.setOnClickListener(this);// 点赞按钮监听器
        // 头布局2
        teacherNameView = (TextView) headView2.findViewById(R.id.tvCompLibDetailsPdTeacName);
        teacherTimeView = (TextView) headView2.findViewById(R.id.tvCompLibDetailsPdTime);
        teacherPdView = (TextView) headView2.findViewById(R.id.tvCompLibDetailsPd);
        teacherAvatar = (ImageView) headView2.findViewById(R.id.ivCompLibDetailsPdTeacPic);// 点评老师头像
        // 头布局3
        countView = (TextView) headView3.findViewById(R.id.tvDetailsHead3Count);
        // 根据不同的作文形式切换显示样式
        if (format == 1) {
            // Format 1 shows only the text view; format 2 or 0 shows only the picture list.
            contentView.setVisibility(View.VISIBLE);
            picListView.setVisibility(View.GONE);
        } else {
            picListView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
        // The teacher avatar gets a listener even when the teacher header is not in the list;
        // onClick checks visibility before navigating.
        teacherAvatar.setOnClickListener(this);// 教师头像监听器
        authorAvatar.setOnClickListener(this);
        loadDetail();// 详情
    }

    /**
     * 获取详情
     */
    private void loadDetail() {
        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();// 获取用户id
        // Example: comp id 42, format 2 and stored user id u1 give
        // detailUrl?comp_id=42&user_id=u1&type=1&format=2.
        detailUrl = detailUrl + "?comp_id=" + String.valueOf(compId) + "&user_id=" + userId + "&" + "type=" + TYPE_DETAILS1
                + "&format=" + String.valueOf(format);
        uiLayer.requestJson(detailUrl, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The parsed bean replaces the placeholder; showDetails then reads every field
                // from it.
                compDetail = CompLibParser.parseCompDetails(response);// 解析并获取作文详情
                showDetails();
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the headers keep their layout defaults and imageLoader stays unset,
                // since only showDetails assigns it.
                uiLayer.showToast("作文请求失败");
                
            }
        });
    }

    /**
     * 点赞处理
     * 
     * @param status 表示要点赞或者取消点赞
     * @param compId 作文id
     */
    public void togglePraise(final int status, final int compId) {
        String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
        String url = "";
        // Example: clicking while liked is 0 sends the like URL; on code 200 the flag becomes 1
        // and the button switches to its liked look, and the next click sends the unlike URL.
        if (status == NOLIKE) {// 点赞
            url = ApiUrls.complikeUrl + "?comp_id=" + String.valueOf(compId) + "&user_id=" + userId;// 作文点赞接口地址
        } else if (status == HASLIKE) {// 取消点赞
            url = ApiUrls.compunlikeUrl + "?comp_id=" + String.valueOf(compId) + "&user_id=" + userId;// 作文取消点赞接口地址
        }
        uiLayer.requestJson(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any code other than 200 leaves the flag and button as they were, with no
                    // message.
                    if (response.getString("code").equals("200")) {// 请求成功
                        // The local flag is set to the state this request asked for, only after
                        // the server returns code 200. The new value is then broadcast with the
                        // essay id so other screens can update.
                        if (status == HASLIKE) {// 该作文已经点赞
                            compDetail.setLiked(NOLIKE);// 执行取消点赞操作
                        } else {// 该作文还未点赞
                            compDetail.setLiked(HASLIKE);// 执行点赞操作
                        }
                        updatePraiseButton();
                        // Receivers get the essay id under comp_id and the new flag, 0 or 1, under
                        // praise.
                        Intent intentPraise = new Intent("com.dormera.action.praise");
                        intentPraise.putExtra("comp_id", compId);
                        intentPraise.putExtra("praise", compDetail.getLiked());
                        LocalBroadcastManager.getInstance(CompLibDetailsActivity.this).sendBroadcast(intentPraise);
                    }
                } catch (JSONException e) {
                    // A response without a code field is only logged; the button keeps its old
                    // state.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                uiLayer.showToast(R.string.dataError);
            }
        });
    }

    /**
     * 加载数据
     */
    public void showDetails() {

        // loadImage uses this loader, so avatars can only be loaded after showDetails has run.
        imageLoader = VolleyManager.getInstance(this).getImageLoader();
        // Runs only from the detail response, so all header views are already bound.
        titleView.setText(compDetail.getCompTitle());// 作文标题
        authorNameView.setText(compDetail.getAuthorName());// 作者名字
        authorGradeView.setText(compDetail.getAuthorGrade());// 作者年级
        timeView.setText(compDetail.getCompTime());// 作文时间
        // 判断作文是否被点评
        if (String.valueOf(compDetail.getCorrected()).equals("1")) {// 被点评
            // getCorrected() is compared as text here and as an int further down; both treat 1 as
            // corrected, and uncorrected essays keep the layout's level icon.
            praiseLevelIcon.setImageResource(GradeUtils.getDrawableForCode(compDetail.getCorrScore()));// 作文批注等级
        }
        if (format == 1) {
            if (!TextUtils.isEmpty(compDetail.getCompContent())) {
                // The content is HTML and is rendered as styled text; empty or null content leaves
                // the view unchanged.
                Spanned compConetnt = Html.fromHtml(compDetail.getCompContent());
                contentView.setText(compConetnt);// 作文内容
            }

        } else {
            if (compDetail.getPics() != null) {// 加载作文图片
                List<CompDetailsBean.CompDetailsPic> picsList = compDetail.getPics();
                // The adapter receives plain URL strings in page order and reports taps back
                // through onImageClick.
                imageAdapter = new CompDetailImageAdapter(getApplicationContext(), extractImageUrls(picsList), this);
                picListView.setAdapter(imageAdapter);
            } else {
                // A picture-format essay with no picture list shows a failure toast instead.
                uiLayer.showCustomToast(R.string.getFail, R.drawable.pwdhint);
            }
        }
        // The author avatar loads only with a non-empty URL; the teacher avatar below is loaded
        // without that check.
        if (!TextUtils.isEmpty(compDetail.getUserPic())) {
            loadImage(authorAvatar, compDetail.getUserPic());// 作者头像
        }
        updatePraiseButton();
        // A corrected essay fills the teacher header; otherwise the header is taken out of the
        // list, which also covers displayType 2 with no review.
        if (compDetail.getCorrected() == 1) {
            teacherNameView.setText(compDetail.getTeacherName());// 点评老师名字
            teacherTimeView.setText(compDetail.getCorrTime());// 点评时间
            teacherPdView.setText(compDetail.getCorrComment());// 点评具体内容
            loadImage(teacherAvatar, compDetail.getTeacherPic());// 点评老师头像
        }else{
           detailListView.removeHeaderView(teacherHeaderView);
           commentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 更新点赞按钮
     */
    public void updatePraiseButton() {
        // Any liked value other than HASLIKE, including NOLIKE, gets the not-liked look.
        if (compDetail.getLiked() == HASLIKE) {
            Drawable topDrawable = getResources().getDrawable(R.drawable.praiseget);
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
            praiseButton.setText("取消赞");
            praiseButton.setTextColor(commentPraiseColor);
        } else {
            Drawable topDrawable = getResources().getDrawable(R.drawable.praiselost);
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
            praiseButton.setText("赞一下");
            praiseButton.setTextColor(commentNoPraiseColor);
        }
    }
    
    /**
     * 提取作文图片在CompDetailsPic 中的 图片链接
     * 
     * @return 图片链接列表
     */
    public List<String> extractImageUrls(List<CompDetailsBean.CompDetailsPic> inputList) {
        // Keeps input order, so picture N of the essay becomes row N of the list; an empty input
        // gives an empty result.
        List<String> outputList = new ArrayList<String>();
        int size = inputList.size();
        for (int i = 0; i < size; i++) {
            outputList.add(inputList.get(i).getCompPic());
        }
        return outputList;
    }

    /**
     * Failures of the comment-list request show nothing and leave the current list as it was.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        
    }

    /**
     * 评论列表数据返回
     */
    @Override
    public void onResponse(JSONObject response) {

        // ApiResponse supplies the status code, while the wrapper gives the info array that holds
        // the comments.
        ApiResponse result = new ApiResponse(response);
        JsonObjectWrapper jsonObject = new JsonObjectWrapper(response);
        JsonListWrapper jsonListInform = jsonObject.getArray("info");
        try {
            new JsonListWrapper(response.getJSONArray("info"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int code = result.getCode();
        if (code == 200) {// 获取评论请求数据
            // Clearing first makes each reload replace the list rather than add to it.
            comments.clear();// 添加评论之前首先清空列表
          
            if (jsonListInform.size() > 0) {// 向评论列表添加数据
                for (int i = 0; i < jsonListInform.size(); i++) {
                    CompCommentBean comment = new CompCommentBean();
                    comment.parseJson(jsonListInform.getObject(i));
                    comments.add(comment);// 填充数据
                }
            }
            // Counts top-level comments plus their replies; example: two comments with three and
            // zero replies give 5, shown as 作文评论（5）.
            int total = 0;
            for(CompCommentBean comment: comments){
                total++;
                for(CompCommentBean.CompCommentReply reply: comment.getReplies()){
                    total++;
                }
            }
            
            countView.setText("作文评论（"+String.valueOf(total)+"）");

            // The two checks switch the empty footer on at the first zero total and off at the
            // first non-zero total; emptyShown stops repeated adds or removes.
            if (total == 0 && !emptyShown) {
                getLayoutInflater();
                ImageView emptyCommentView = (ImageView) emptyFooterView.findViewById(R.id.ivEmptyMsg);
                TextView emptyTextView = (TextView) emptyFooterView.findViewById(R.id.tvEmptyMsg);
                emptyTextView.setText(R.string.emptyComment);
                emptyCommentView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.emptycomment));
                detailListView.addFooterView(emptyFooterView);
                commentAdapter.notifyDataSetInvalidated();// 更新评论数据
                emptyShown = true;
            }

            if (total > 0 && emptyShown) {
                detailListView.removeFooterView(emptyFooterView);
                commentAdapter.notifyDataSetInvalidated();// 更新评论数据
                emptyShown = false;
            }
            commentAdapter.updateItems(comments, true);// 更新评论数据
        }

    }

    @Override
    public void onClick(View v) {
        // One handler serves every clickable view wired in this activity, chosen by view id.
        switch (v.getId()) {
            case R.id.tvDetailsPraise:// 点赞按钮监听器
                // Passes the current flag, so the same button both likes and unlikes.
                togglePraise(compDetail.getLiked(), compId);// 作文点赞
                break;
            case R.id.btnSubmitComment:// 提交评论
                // 首先判空
                String commentText = commentInput.getText().toString().trim();
                String userId = SharedPrefsManager.getInstance().getString("xml_usr_id").toString().trim();
                String commentId = SharedPrefsManager.getInstance().getString("xml_comment_id").toString()
                        .trim();
                // Blank or whitespace-only text sends nothing.
                if (!TextUtils.isEmpty(commentText)) {
                    try {
                        // The text is URL-encoded as UTF-8 so it fits in the query string; for
                        // example a space becomes +.
                        String commentsUTF8 = URLEncoder.encode(commentText, "UTF-8");
                        // A non-empty stored comment id turns the post into a reply (type=1) to
                        // that comment and its say_to user; otherwise it is a top-level comment
                        // (type=0).
                        if (TextUtils.isEmpty(commentId)) {// 评论
                            submitUrl = submitCommentUrl + "?comp_id=" + String.valueOf(compId) + "&sourceType=011001"
                                    + "&content=" + commentsUTF8 + "&type=0"
                                    + "&user_id=" + userId;
                        } else {// 回复
                            String sayToId = SharedPrefsManager.getInstance().getString("xml_comment_sayto_id")
                                    .toString().trim();
                            submitUrl = submitCommentUrl + "?comp_id=" + String.valueOf(compId) + "&sourceType=011001"
                                    + "&content=" + commentsUTF8 + "&comm_id=" + commentId
                                    + "&type=1" + "&user_id=" + userId + "&say_to=" + sayToId;
                        }
                        uiLayer.requestJson(submitUrl, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // The reply target is cleared as soon as any response arrives, so
                                // the next post defaults to a top-level comment.
                                SharedPrefsManager.getInstance().putString("xml_comment_id", "");
                                try {
                                    Intent commentIntent =new Intent("com.dormera.action.comment");
                                    commentIntent.putExtra("comp_id", compId);
                                    // On code 200 the input is reset and the list reloaded through
                                    // onResponse; the broadcast's comment extra is 1 on success
                                    // and 0 otherwise.
                                    if (response.getString("code").equals("200")) {
                                        uiLayer.showToast(R.string.successfulCommment);
                                        commentInput.setText("");
                                        commentInput.setHint(R.string.clickComment);
                                        uiLayer.requestJson(commentListUrl, CompLibDetailsActivity.this, CompLibDetailsActivity.this);
                                        commentIntent.putExtra("comment", 1);
                                    } else {
                                        uiLayer.showToast(R.string.dataError);
                                        SharedPrefsManager.getInstance().putString("xml_comment_id", "");
                                        commentIntent.putExtra("comment", 0);
                                    }
                                    LocalBroadcastManager.getInstance(CompLibDetailsActivity.this).sendBroadcast(commentIntent);// 发送提交广播
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure keeps the typed text and the stored reply
                                // target.
                                uiLayer.showToast(R.string.failureComment);
                            }
                        });
                    }  catch (UnsupportedEncodingException e) {
                        // Java guarantees UTF-8 support, so this branch is not expected to run.
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.linearCompSelected:// 取消回复

                // Clearing both keys returns the next submit to top-level comment mode.
                SharedPrefsManager.getInstance().putString("xml_comment_sayto_id", "");
                SharedPrefsManager.getInstance().putString("xml_comment_id", "");
                commentInput.setHint(R.string.clickComment);

                break;
            case R.id.iv_title_right:
                CommentActionPopup popup = null;
                // The popup mode depends on the stored role: role value 1 gets mode 2, any other
                // role mode 3.
                if (RoleUtils.getRole(SharedPrefsManager.getInstance().getString("xml_usr_role")).equals("1")) {
                    popup = new CommentActionPopup(this, 2, compId + "", compDetail.getCompTitle(), null);
                } else {
                    popup = new CommentActionPopup(this, 3, compId + "", compDetail.getCompTitle(), null);
                }
                popup.showAsDropDown(v, 0, 0);
                break;
            case R.id.ivCompLibDetailsAuthorPic:
                // Opens the author's profile screen, passing the id as a string.
                Intent authorIntent = new Intent(this, PersonIndexActivity.class);
                authorIntent.putExtra("type", "stu");
                authorIntent.putExtra("author_id", String.valueOf(compDetail.getAuthorId()));
                uiLayer.startActivity(authorIntent);
                break;
            case R.id.ivCompLibDetailsPdTeacPic:
                // Navigates only when the teacher header is visible, so taps on an avatar in a
                // hidden header do nothing.
                if(teacherHeaderView.getVisibility()==View.VISIBLE){
                    Intent teacherIntent = new Intent(this, PersonIndexActivity.class);
                    teacherIntent.putExtra("type", "teac");
                    teacherIntent.putExtra("teac_id", String.valueOf(compDetail.getTeacherId()));
                    uiLayer.startActivity(teacherIntent);
                }
                break;
            default:
                break;
        }
    }

    private void loadImage(ImageView iv, String url) {
        // 设置默认图片
        ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(iv, R.drawable.user_icon_error, R.drawable.user_icon_error);
        // Needs imageLoader, which showDetails sets; both the placeholder and the error image are
        // user_icon_error.
        imageLoader.get(url, imageListener);
    }

    @Override
    public void onCommentReply(String reply) {
        // Reply callbacks only change the hint; the reply target itself is read from shared
        // preferences at submit time.
        commentInput.setHint("回复" + reply);
    }

    @Override
    public void onReply(String reply) {
        commentInput.setHint("回复" + reply);
    }

	@Override
	public void onDelete(String commentid, String type) {
		// Both delete callbacks store the target and ask for confirmation; the request is sent
		// only from the dialog's positive button.
		deleteId = commentid;
		deleteType = type;
		DialogUtil.showConfirmDialog(this, "删除评论", "您确定要删除吗", this);
	}

	@Override
	public void onCommentAction(String commentId, String type) {
		deleteId = commentId;
		deleteType = type;
		DialogUtil.showConfirmDialog(this, "删除评论", "您确定要删除吗", this);
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
        switch(which) {
        	case DialogInterface.BUTTON_POSITIVE:
        		// Example: id 17 and type 1 give deleteCommentUrl?comm_id=17&type=1.
        		String url = deleteCommentUrl + "?comm_id=" + deleteId + "&type="+deleteType;
				uiLayer.requestJson(url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
				            // On code 200 the list is reloaded and the stored target reset; other
				            // codes show nothing and keep it.
				            if(response.getString("code").equals("200")) {
				            	uiLayer.showToast(R.string.deleteOk);
							    uiLayer.requestJson(commentListUrl, CompLibDetailsActivity.this, CompLibDetailsActivity.this);
							    deleteId = "";
				            	deleteType = "";
				            }
			            } catch (JSONException e) {
				            e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						uiLayer.showToast(R.string.deleteFail);
					}
				});
        		break;
        	case DialogInterface.BUTTON_NEGATIVE:
        		// Cancel just closes the dialog; deleteId and deleteType keep their values until
        		// the next delete callback overwrites them.
        		dialog.cancel();
        		break;	
		}
		
	}

	@Override
	public void onImageClick(String url) {
		// The tapped picture's URL is handed to the full-screen viewer under show_image_file_url.
		Intent showIntent = new Intent(this, ShowImageActivity.class);
		showIntent.putExtra("show_image_file_url", url);
		startActivity(showIntent);
		
	}

}
