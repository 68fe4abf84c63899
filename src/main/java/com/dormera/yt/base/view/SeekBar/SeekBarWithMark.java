/*
 * Builds its children in code: a SeekBar whose steps 0 to 7 match the grades, over a row of
 * equal-width grade labels. Dragging the bar and tapping a label both go through select, which
 * calls setSelection and then tells the listener, while setSelection alone changes only the
 * display. onSizeChanged pads the bar so each step sits over its label.
 */
package com.dormera.yt.base.view.SeekBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dormera.yt.R;

/**
 * 带刻度的评分条：一条分步的SeekBar，下面一行标出每一步的等级<br/>
 * 拖动滑块或点击刻度文字都会选中一步，并把该步的序号和等级告诉OnSelectItemListener
 */
public class SeekBarWithMark extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Grades from best to worst, one per step. GradeUtils.getCodeForGrade turns each into its
	 * code, so step 0 ("A+") is 010001 and step 7 ("D") is 010008.
	 */
	private static final String[] MARKS = {"A+", "A", "B+", "B", "C+", "C", "D+", "D"};

	private SeekBar seekBar;
	/**
	 * Indexed like MARKS, so label i and step i always describe the same grade.
	 */
	private TextView[] markViews = new TextView[MARKS.length];
	private int selection = 0;
	private OnSelectItemListener listener;

	public SeekBarWithMark(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		seekBar = new SeekBar(context);
		// A maximum of 7 gives eight positions, 0 to 7, one for each entry of MARKS.
		seekBar.setMax(MARKS.length - 1);
		seekBar.setOnSeekBarChangeListener(this);
		addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// One cell of equal width per step under the bar.
		LinearLayout markRow = new LinearLayout(context);
		markRow.setOrientation(HORIZONTAL);
		for (int i = 0; i < MARKS.length; i++) {
			TextView markView = new TextView(context);
			markView.setText(MARKS[i]);
			markView.setGravity(Gravity.CENTER);
			final int step = i;
			markView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(step);
				}
			});
			markViews[i] = markView;
			markRow.addView(markView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(markRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		setSelection(0);
	}

	/**
	 * 选中一步，不通知监听器
	 */
	public void setSelection(int selection) {
		// A value outside 0 to 7 is stored as given while the bar clamps its own progress, and
		// then no label takes the highlight colour.
		this.selection = selection;
		seekBar.setProgress(selection);
		for (int i = 0; i < markViews.length; i++) {
			markViews[i].setTextColor(getResources().getColor(
					i == selection ? R.color.color43B7FF : R.color.color999999));
		}
	}

	public void setOnSelectItemListener(OnSelectItemListener listener) {
		this.listener = listener;
	}

	/**
	 * 用户选中一步：更新显示并通知监听器
	 */
	private void select(int step) {
		setSelection(step);
		if (listener != null) {
			listener.onSelectItem(step, MARKS[step], this);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Half a cell of padding on each side puts step i of the bar over the centre of mark i.
		final int half = w / (MARKS.length * 2);
		post(new Runnable() {
			@Override
			public void run() {
				seekBar.setPadding(half, seekBar.getPaddingTop(), half, seekBar.getPaddingBottom());
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// setSelection moves the bar with fromUser false, so a label tap is not reported twice;
		// the progress check stops repeated reports while the thumb stays on one step.
		if (fromUser && progress != selection) {
			select(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}

	/**
	 * 选中某一步的监听
	 */
	public interface OnSelectItemListener {
		/**
		 * @param step  选中的步序号，从0开始
		 * @param grade 该步的等级，如"B+"
		 * @param view 评分条本身
		 */
		void onSelectItem(int step, String grade, View view);
	}
}
