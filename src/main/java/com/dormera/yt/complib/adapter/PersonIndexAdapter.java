/*
 * Lists a person's composition titles, one text row per item taken from getItem. Tapping a title
 * opens CompLibDetailsActivity with the composition id and format. The type extra is 2 when the
 * item has a correction comment and 1 otherwise. A new row is inflated on every getView call
 * rather than reusing convertView.
 */
package com.dormera.yt.complib.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.complib.activity.CompLibDetailsActivity;
import com.dormera.yt.complib.bean.CompTitleBean;
import com.dormera.yt.mine.adapter.BaseListAdapter;

import java.util.List;

public class PersonIndexAdapter extends BaseListAdapter<CompTitleBean> {
    private List<CompTitleBean> items2;

    public PersonIndexAdapter(Context context, List<CompTitleBean> items) {
        super(context);
        this.items2 = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = new ItemHolder();
        convertView = inflater.inflate(R.layout.item_index_person, null);
        TextView tvList = (TextView) convertView.findViewById(R.id.tvPersonIndexList);

        final CompTitleBean item = getItem(position);
        tvList.setText(item.getCompTitle());
        tvList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转作文详情
                Intent intent = new Intent(context, CompLibDetailsActivity.class);
                intent.putExtra("comp_id", item.getCompId());
                intent.putExtra("format", item.getFormat());
                // TextUtils.isEmpty treats a null and an empty correction comment alike, so either
                // one opens the details page with type 1.
                if (TextUtils.isEmpty(item.getCorrComment())) {
                    intent.putExtra("type", 1);
                } else {
                    intent.putExtra("type", 2);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }


    public class ItemHolder {
    }
}
