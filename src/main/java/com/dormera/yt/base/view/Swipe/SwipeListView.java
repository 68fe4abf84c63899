/*
 * A ListView that asks its listener for the next page when the user scrolls to the last row. The
 * caller reports through setHaveMoreData whether more pages exist and calls finishLoadMore once a
 * page has arrived; between those calls loadingMore blocks further requests. The footer row shows
 * a spinner or a no-more text to match haveMoreData.
 */
package com.dormera.yt.base.view.Swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormera.yt.R;

/**
 * 上拉加载更多的ListView，与SwipeLayout的下拉刷新配合使用<br/>
 * 滚动到最后一条时，若还有更多数据且不在刷新或加载中，就通知OnLoadMoreListener加载下一页
 */
public class SwipeListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 列表底部的加载提示
	 */
	private View footView;
	private ProgressBar footProgress;
	private TextView footText;

	/**
	 * The linked refresh layout. No load-more starts while it is refreshing.
	 */
	private SwipeLayout refreshLayout;

	private OnLoadMoreListener loadMoreListener;

	/**
	 * True from the start of a load-more until finishLoadMore is called.
	 */
	private boolean loadingMore = false;

	/**
	 * Set by setHaveMoreData. False until the first page tells otherwise, and after the empty
	 * view is shown.
	 */
	private boolean haveMoreData = false;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The footer is inflated once and added or removed later as the same view, so the spinner
		// and text references stay valid.
		footView = LayoutInflater.from(context).inflate(R.layout.inf_listview_foot, null, false);
		footProgress = (ProgressBar) footView.findViewById(R.id.refresh_load_progress);
		footText = (TextView) footView.findViewById(R.id.refresh_load_text);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setRefreshAndLoadMoreView(SwipeLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
	}

	public boolean isLoadingMore() {
		return loadingMore;
	}

	/**
	 * 结束加载更多，底部提示回到当前是否还有数据的状态
	 */
	public void finishLoadMore() {
		loadingMore = false;
		updateFootView();
	}

	/**
	 * 是否还有更多数据。有则显示底部的加载提示，无则显示“没有更多了”
	 */
	public void setHaveMoreData(boolean haveMoreData) {
		this.haveMoreData = haveMoreData;
		// This also re-adds a footer that setFootView(false) removed, which is how load-more is
		// turned back on.
		setFootView(true);
		updateFootView();
	}

	/**
	 * 显示或移除底部的加载提示。移除后不再加载更多，直到setHaveMoreData再次打开
	 */
	public void setFootView(boolean show) {
		if (show) {
			if (getFooterViewsCount() == 0) {
				// Added as not selectable, so a tap on the footer row does not count as an item
				// click.
				addFooterView(footView, null, false);
			}
		} else {
			haveMoreData = false;
			if (getFooterViewsCount() > 0) {
				removeFooterView(footView);
			}
		}
	}

	private void updateFootView() {
		if (haveMoreData) {
			footProgress.setVisibility(View.VISIBLE);
			footText.setText(R.string.refreshToastLoading);
		} else {
			footProgress.setVisibility(View.GONE);
			footText.setText(R.string.refreshToastNomore);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The foot row counts in totalItemCount, so the list is at its end once that row shows.
		boolean atEnd = totalItemCount > getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		if (atEnd && haveMoreData && !loadingMore && loadMoreListener != null
				&& (refreshLayout == null || !refreshLayout.isRefreshing())) {
			// Set before the listener runs, so the many onScroll calls that follow while the page
			// loads do not start a second request.
			loadingMore = true;
			updateFootView();
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * 上拉加载更多的监听
	 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
