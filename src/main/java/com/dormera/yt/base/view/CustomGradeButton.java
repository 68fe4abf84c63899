/*
 * Compound view for a grade choice: it inflates a layout holding a level label and a grade label
 * inside a container. setSelect switches the container background and both label colours between a
 * normal grey look and a highlighted one, and tracks the choice in selected.
 */
package com.dormera.yt.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormera.yt.R;

/**
 * 自定义分数按钮的容器，包含等级标签和分数标签
 */

public class CustomGradeButton extends LinearLayout implements View.OnClickListener{

    private TextView    levelText;
    private TextView    gradeText;
    private LinearLayout container;

    private boolean     selected = false;

    public CustomGradeButton (Context context)
    {
        // This constructor inflates nothing, so the labels and container stay null and the other
        // methods need the XML constructor.
        super(context);
    }

    public CustomGradeButton (Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.vi_upload_select_grade, this);

        container = (LinearLayout)findViewById(R.id.lltyCustomGrade);

        levelText = (TextView)findViewById(R.id.tvCustomLevel);
        gradeText = (TextView)findViewById(R.id.tvCustomGrade);
        // hide first
        levelText.setVisibility(View.GONE);

    }

    public void setLabels (String level, String grade)
    {
        // The level label keeps the GONE state set in the constructor; only its text changes here.
        levelText.setText(level);
        // An empty or null grade hides the grade label, and a later non-empty grade shows it
        // again.
        if ("".equals(grade) || grade == null) {
            gradeText.setVisibility(View.GONE);
        }
        else {
            gradeText.setText(grade);
            gradeText.setVisibility(View.VISIBLE);
        }
    }

    public void setSelect (boolean select)
    {
        if (select) {
            showSelected();
        }
        else {
            showNormal();
        }
    }

    public void showNormal()
    {
        container.setBackgroundResource(R.drawable.shape_custom_button_nor);
        gradeText.setTextColor(this.getResources().getColor(R.color.Gray));
        levelText.setTextColor(this.getResources().getColor(R.color.Gray));

        selected = false;
    }

    public void showSelected()
    {
        container.setBackgroundResource(R.drawable.shape_custom_button_sel);
        gradeText.setTextColor(this.getResources().getColor(R.color.color43B7FF));
        levelText.setTextColor(this.getResources().getColor(R.color.color43B7FF));
        selected = true;
    }

    @Override
    public void onClick(View v)
    {

    }

}
