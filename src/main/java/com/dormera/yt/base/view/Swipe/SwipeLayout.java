/*
 * A pull-to-refresh container that tints its spinner with four resource colors. Once it is linked
 * to a SwipeListView, it ignores touch gestures while that list is loading more rows, so a
 * pull-down refresh cannot start during a load-more.
 */
package com.dormera.yt.base.view.Swipe;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dormera.yt.R;

public class SwipeLayout extends SwipeRefreshLayout {

	private SwipeListView loadMoreListView;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		this.setColorSchemeColors(res.getColor(R.color.refresh_color_1),
				res.getColor(R.color.refresh_color_2),
				res.getColor(R.color.refresh_color_3),
				res.getColor(R.color.refresh_color_4));
	}

	public void setLoadMoreListView(SwipeListView loadMoreListView) {
		this.loadMoreListView = loadMoreListView;
	}
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	boolean result = true;
		// With no linked list, every touch passes straight to the base refresh handling.
		if (loadMoreListView != null) {
			if (loadMoreListView.isLoadingMore()) {
				result = false;
			} else {
				result = super.onTouchEvent(e);
			}
		}
		else {
			result = super.onTouchEvent(e);
		}
		
		return result;
	}

}
