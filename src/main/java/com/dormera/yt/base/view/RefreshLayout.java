/*
 * Extends SwipeRefreshLayout with load-more for its first ListView child. onLayout finds that list
 * and makes this layout its scroll listener. A load starts on touch lift or scroll-state change
 * when the list's last row is visible, the finger has moved up by at least the touch slop and no
 * load is running. onOverScrolled also starts one on any vertical overscroll. loadMore sets the
 * loading state, shows the footer, calls OnLoadListener.onLoad and scrolls to the bottom.
 * setLoading(false) removes the footer and clears the recorded finger positions.
 */
package com.dormera.yt.base.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormera.yt.R;

/**
 * 用于下拉刷新和上拉加载的布局类<br/>
 * 上拉加载作用于内部的ListView
 *
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener{
	
	private final String tag = getClass().getSimpleName();

	/**
	 * 记录listView是否正处于加载更多状态
	 */
	private boolean loading;
	
	/**
	 * 用于触发加载更多的约束值
	 */
	private int touchSlop;
	
	/**
	 * 按下和移动时的y坐标
	 */
	private int downY, moveY;
	
	/**
	 * 内部的ListView
	 */
	private ListView listView;
	private TextView footerText;
	private ProgressBar footerProgress;
	/**
	 * 上拉加载更多的footerView
	 */
	private View footerView;
	
	private OnLoadListener listener;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		
		// Inflated without a parent so it can be attached later as a ListView footer.
		footerView = LayoutInflater.from(context).inflate(R.layout.inf_listview_foot, null, false);
		footerText = (TextView) footerView.findViewById(R.id.refresh_load_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.refresh_load_progress);
	}
	
	public RefreshLayout(Context context) {
		this(context, null);
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.inf_listview_foot, null, false);
		footerText = (TextView) footerView.findViewById(R.id.refresh_load_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.refresh_load_progress);
	}
	
	/**
	 * 1、首先，初始化的时候获取内部的listView
	 * 2、需要开启的时候，setLoading()动态添加footerView
	 * 3、记录loading状态，触摸抬起时判断上拉，进行加载
	 * 4、加载状态开启时，定位到底部
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The search runs only until a list is found. The first ListView child wins, and any
		// scroll listener it had is replaced.
		if (listView == null) {
			int childCount = getChildCount();
			for( int i = 0; childCount > i; i++) {
				View childAt = getChildAt(i);
				if (childAt instanceof ListView == true) {
					listView = (ListView) childAt;
					//使用自定义的滚动监听
					listView.setOnScrollListener(this);
					break;
				}
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used, so the pull distance does not depend on list
			// scrolling.
			downY = (int) event.getRawY();
			break;
			
		case MotionEvent.ACTION_UP:
			if (canLoadMore()) {
				loadMore(true);
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			moveY = (int) event.getRawY();
			break;

		default:
			break;
		}
		
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * 是否可以加载更多<br/>
	 * 条件是到了底部，上拉，不在加载中
	 * @return 上拉加载更多
	 */
	private boolean canLoadMore() {
		return isAtBottom() && !loading && isPullUpEnough();
	}
	
	/**
	 * listview是否到底了
	 */
	private boolean isAtBottom() {
		// This holds when the last visible position is the adapter's last index.
		return listView != null && listView.getAdapter() != null && 
				listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1;
	}
	
	/**
	 * 是否为上拉，注意以手机屏幕为坐标系，上越小，下越大
	 */
	private boolean isPullUpEnough() {
		// Example: down at 800 and last move at 760 give 40, which counts as a pull up if the slop
		// is 40 or less.
		return downY - moveY >= touchSlop;
	}
	
	/**
	 * 加载状态设置、监听触发、底部定位
	 * @param loading 是否正处于加载状态
	 */
	private void loadMore(boolean loading) {
		// Without a listener nothing happens, and the loading flag stays unchanged.
		if (listener != null) {
			System.out.println("------------->" + listener.toString());
			setLoading(loading);
			listener.onLoad();
			listView.setSelection(listView.getCount() - 1);
		}
	}
	
	/**
	 * 设置加载是否开启<br/>
	 * 上拉加载更多的footerView添加/移除逻辑在此处
	 * @param loading 加载状态
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
		showLoadingFooter();
		ensureFooter();
		if (this.loading) {
			// ensureFooter may have attached it already: it is attached once.
			listView.removeFooterView(footerView);
			listView.addFooterView(footerView, null, true);
			//控制分割线
			listView.setFooterDividersEnabled(false);
		} else {
			// Resetting the positions stops an old pull distance from counting toward the next
			// load.
			footerView.setVisibility(View.GONE);
			listView.removeFooterView(footerView);
			downY = 0;
			moveY = 0;
		}
	}
	
	public void ensureFooter() {
		// A ListView child must exist by now, or listView stays null and the footer count check
		// fails.
		if (listView == null) {
			int childCount = getChildCount();
			for( int i = 0; childCount > i; i++) {
				View childAt = getChildAt(i);
				System.out.println(i);
				if (childAt instanceof ListView == true) {
					listView = (ListView) childAt;
					//使用自定义的滚动监听
					listView.setOnScrollListener(this);
					break;
				}
			}
		}
		// The footer is added only when the list has no footer at all; any other footer already
		// present means it is not added here.
		boolean noFooter = listView.getFooterViewsCount() <= 0;
		if (noFooter) {
			System.out.println("etLoading---->");
			listView.addFooterView(footerView, null, true);
			//控制分割线
			listView.setFooterDividersEnabled(false);
			listView.invalidate();
		}
	}
	
	/**
	 * 加载更多的状态显示
	 */
	public void showLoadingFooter() {
		ensureFooter();
		System.out.println("正在加载更多数据状态");
		footerView.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.refreshToastLoading);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.listener = listener;
	}

	public interface OnLoadListener {
		public void onLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (canLoadMore()) {
			loadMore(true);
			System.out.println("滚动到底部也可以加载更多=-------------");
		}
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// This path skips canLoadMore, so it fires even while loading or away from the bottom.
		if (scrollY != 0) {
			System.out.println("自动加载更多");
			loadMore(true);
		}
	}
	
}
