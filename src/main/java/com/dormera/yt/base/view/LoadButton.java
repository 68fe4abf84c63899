/*
 * A LinearLayout that shows a label or a progress bar inside one container whose background
 * changes with the state. Only the two-argument constructor inflates the layout and sets the child
 * fields; the other leaves them null.
 */
package com.dormera.yt.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormera.yt.R;

/**
 * 包含加载提示以及按钮外观的综合性button
 *
 */
public class LoadButton extends LinearLayout {

	/**
	 * 按钮文字
	 */
	private TextView textView;

	/**
	 * 进度条
	 */
	private ProgressBar progressBar;
	
	/**
	 * 两者统一管理
	 */
	private LinearLayout container;

	public LoadButton(Context context) {
		super(context);
	}

	public LoadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.vi_load_button, this);
		container = (LinearLayout) findViewById(R.id.llytLoadGroup);
		textView = (TextView) findViewById(R.id.btnLoadText);
		progressBar = (ProgressBar) findViewById(R.id.btnLoadBar);
	}

	/**
	 * The label stays hidden after this until markInvited shows it again; setText does not change
	 * visibility.
	 */
	public void showLoading() {
		textView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		
		container.setBackgroundResource(R.drawable.shape_noclick_button);
	}

	/**
	 * Both setText overloads change the text and reset the background; the label is shown again
	 * only through markInvited.
	 */
	public void setText(CharSequence text) {
		container.setBackgroundResource(R.drawable.shape_noclick_button);
		textView.setText(text);
	}

	public void setText(int id) {
		container.setBackgroundResource(R.drawable.shape_noclick_button);
		textView.setText(id);
	}

	/**
	 * Shows the sent-invite state: the progress bar goes, the text "已邀请" comes back on the
	 * no-click background that setText sets.
	 */
	public void markInvited() {
		progressBar.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		setText("已邀请");
	}
}
