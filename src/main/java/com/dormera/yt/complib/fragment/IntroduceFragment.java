/*
 * Shows the introduction of the person whose index page hosts this fragment, reading it once from
 * the host activity when the view is created. A null or empty value, or the literal text "null",
 * shows the personIntroData string resource instead.
 */
package com.dormera.yt.complib.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.ui.UIBaseFragment;
import com.dormera.yt.complib.activity.PersonIndexActivity;

public class IntroduceFragment extends UIBaseFragment {
    private TextView introduceText;
    private View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in a field because initIntroduce finds the text view through it.
        // initIntroduce therefore has to run after this inflate.
        rootView = inflater.inflate(R.layout.frag_index_introduce, container, false);
        initIntroduce();
        return rootView;
    }

    public void initIntroduce() {
        introduceText = (TextView) rootView.findViewById(R.id.tvIndexIntroduce);
        // The host must be a PersonIndexActivity, and its getUserValues() must return at least three
        // entries. Index 2 is the introduction text.
        String introduce = ((PersonIndexActivity) getActivity()).getUserValues()[2];
        if(TextUtils.isEmpty(introduce) || introduce.equals("null")){
            introduceText.setText(R.string.personIntroData);
        }else{
            introduceText.setText(introduce);
        }
    }


}
