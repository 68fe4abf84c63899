/*
 * Renders message rows in one of two modes, read mode or edit mode, chosen by a shared-preferences
 * flag. The status label on each row comes from getStatusText, which maps the message type. In
 * edit mode a checkbox mirrors each bean's check state, and a tap flips that state and calls
 * StatusChangeListener. Outside edit mode a tap first asks MsgReadListener to mark an unread
 * message read, then opens a detail screen chosen by the message type. The flag is read again on
 * every getView, so a mode change only shows after the host refreshes the list.
 */
package com.dormera.yt.complib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.utils.SharedPrefsManager;
import com.dormera.yt.comment.activity.CompDetailsActivity;
import com.dormera.yt.complib.activity.CompLibDetailsActivity;
import com.dormera.yt.complib.bean.MessageBean;
import com.dormera.yt.mine.adapter.BaseListAdapter;

public class PdMsgAdapter extends BaseListAdapter<MessageBean> {
    private StatusChangeListener statusListener;
    private MsgReadListener readListener;

    public PdMsgAdapter(Context context, StatusChangeListener statusLis, MsgReadListener
            readListener) {
        super(context);
        this.statusListener = statusLis;
        this.readListener = readListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PdMsgViewHolder holder;
        if (convertView == null) {
            holder = new PdMsgViewHolder();
            convertView = inflater.inflate(R.layout.item_pd_msg, null);
            holder.statusView = (TextView) convertView.findViewById(R.id.tvPdStatus);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvPdTime);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvPdContent);
            holder.teacherView = (TextView) convertView.findViewById(R.id.tvPdTeac);
            holder.container = convertView.findViewById(R.id.linearItemPdMsg);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbPdMsg);
            convertView.setTag(holder);
        } else holder = (PdMsgViewHolder) convertView.getTag();

        final MessageBean bean = getItem(position);
        // Status "1" shows the deal time in color9A9A9A. Every other status, "0" included, shows
        // the create time in color666666. The type label is the same in both branches.
        if (bean.getStatus().equals("1")) {
            holder.statusView.setText(getStatusText(bean.getType()));
            holder.timeView.setText(bean.getDealTime());
            holder.contentView.setText(bean.getContent());
            holder.contentView.setTextColor(context.getResources().getColor(R.color.color9A9A9A));
        } else {
            holder.statusView.setText(getStatusText(bean.getType()));
            holder.timeView.setText(bean.getCreateTime());
            holder.contentView.setText(bean.getContent());
            holder.contentView.setTextColor(context.getResources().getColor(R.color.color666666));
        }

        //作文在邀请期间被删除的消息隐藏老师名字
        if (bean.getType().equals("comp_expetion")) {
            holder.teacherView.setVisibility(View.GONE);
        } else {
            holder.teacherView.setVisibility(View.VISIBLE);
        }

        // The edit flag is read on every bind and captured by the click handler below. A row
        // therefore keeps the mode it was bound with until it is rebound after xml_pd_msg_status
        // changes.
        final boolean statusEnabled = SharedPrefsManager.getInstance().getBoolean
                ("xml_pd_msg_status");
        if (statusEnabled) {
            //编辑状态下展示复选框
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checked state is set both ways because a recycled CheckBox keeps whatever state
            // its previous row left.
            if (bean.isCheckStatus()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            //非编辑状态下隐藏复选框
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap flips only the bean's flag. The CheckBox itself is redrawn only when the
                // rows are bound again after onStatusChanged.
                if (statusEnabled) {
                    //点击操作转变复选框btn状态
                    if (!bean.isCheckStatus()) {
                        bean.setCheckStatus(true);
                        statusListener.onStatusChanged();
                    } else {
                        bean.setCheckStatus(false);
                        statusListener.onStatusChanged();
                    }
                } else {
                    //点击后消息标为已读
                    if (bean.getStatus().equals("0")) {
                        // Marking read is only requested here; the navigation below does not wait
                        // for it. A message whose status is anything other than "0" sends no
                        // request.
                        readListener.markRead(String.valueOf(bean.getTodoId()));
                    }
                    //跳转
                    if (!bean.getType().equals("comp_expetion")) {
                        // comp_expetion opens nothing. comp_apply_correct opens
                        // CompDetailsActivity, and every other type opens CompLibDetailsActivity.
                        if (bean.getType().equals("comp_apply_correct")) {
                            //跳转作文详情
                            Intent intent = new Intent(context, CompDetailsActivity.class);
                            intent.putExtra("comp_id", bean.getCompId());
                            intent.putExtra("format", bean.getFormat());
                            context.startActivity(intent);
                        } else {
                            //推荐文章详情
                            Intent intent = new Intent(context, CompLibDetailsActivity.class);
                            intent.putExtra("comp_id", bean.getCompId());
                            intent.putExtra("format", bean.getFormat());
                            // The type extra is chosen by comparing the display label, and
                            // getStatusText returns this label only for comp_corrected. So
                            // comp_corrected gives type 2 and every other type gives 1; renaming
                            // the label would change this navigation.
                            if (getStatusText(bean.getType()).equals("作文被批改")) {
                                //批改状态
                                intent.putExtra("type", 2);
                            } else {
                                //非批改状态
                                intent.putExtra("type", 1);
                            }
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Maps a message type to its display label. An unknown type yields an empty string. A null
     * type throws NullPointerException, because a switch on a String dereferences it.
     */
    private String getStatusText(String type) {
        String statusText = "";
        switch (type) {
            case "comp_commented":
                statusText = "文章被评论";
                break;
            case "comp_refuse_correct":
                statusText = "拒绝评论";
                break;
            case "comp_expire":
                statusText = "邀请过期";
                break;
            case "comp_expetion":
                statusText = "作文在邀请期间被删除";
                break;
            case "comp_corrected":
                statusText = "作文被批改";
                break;
            case "comp_apply_correct":
                statusText = "收到批改邀请";
                break;
        }
        return statusText;
    }

    public class PdMsgViewHolder {
        public TextView statusView, timeView, contentView, teacherView;
        private CheckBox checkBox;
        private View container;
    }

    /**
     * Called after each tap that flips a bean's check state in edit mode.
     */
    public interface StatusChangeListener {
        void onStatusChanged();
    }

    public interface MsgReadListener {
        void markRead(String todoId);
    }
}
