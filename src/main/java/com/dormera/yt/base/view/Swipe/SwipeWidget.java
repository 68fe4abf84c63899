/*
 * A composite list widget that inflates a layout holding a SwipeLayout around a SwipeListView,
 * plus a separate empty-state view. Setting an adapter also links the refresh layout and the list
 * to each other. A SwipeListener then receives pull-down refresh and load-more requests. After
 * each fetch, updateEmptyState swaps the empty view in or out and tells the list whether more
 * pages exist. Only the two-argument constructor inflates the child views, which most methods here
 * dereference.
 */
package com.dormera.yt.base.view.Swipe;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormera.yt.R;
import com.dormera.yt.base.utils.LogUtils;
import com.dormera.yt.base.utils.SharedPrefsManager;

public class SwipeWidget extends FrameLayout implements View.OnClickListener {

	public Context context;
	private View contentView;
	private String tag = this.getClass().getSimpleName();
	private SwipeLayout swipeLayout;
	private SwipeListView listView;
	private View emptyView;
	private ImageView emptyImage;
	private TextView emptyText;

	public SwipeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	public SwipeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public SwipeWidget(Context context) {
		super(context);
	}

	public OnEmptyClickListener emptyListener;

	public void setEmptyListener(OnEmptyClickListener emptyListener) {
		this.emptyListener = emptyListener;
	}

	public void initViews(Context context) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.vi_refresh_widget, null);
		swipeLayout = (SwipeLayout) contentView
				.findViewById(R.id.commSwipeLayout);
		listView = (SwipeListView) contentView
				.findViewById(R.id.commSwipeListView);

		// The empty view is inflated but not attached here; updateEmptyState adds it only when the
		// total count is zero.
		emptyView = LayoutInflater.from(context).inflate(
				R.layout.inf_empty_view, null);
		emptyImage = (ImageView) emptyView.findViewById(R.id.ivEmptyImage);
		emptyText = (TextView) emptyView.findViewById(R.id.ivEmptyText);
		emptyImage.setOnClickListener(this);// 空视图点击事件
		// Only the list content is attached at first, so the widget starts out showing the list.
		addView(contentView);
	}

	/**
	 * 刷新的监听
	 */
	public void setSwipeListener(final SwipeListener listener) {
		// 下拉接口
		swipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						listener.onRefresh();
					}
				});
		// 上拉接口
		listView.setOnLoadMoreListener(new SwipeListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	public void setAdapter(BaseAdapter adapter) {
		LogUtils.debug(tag, "------setAdapter(BaseAdapter -----");
		listView.setAdapter(adapter);
		// Both links are set here: the layout checks the list's loading state to block pull
		// gestures, and the list is handed the layout in turn.
		swipeLayout.setLoadMoreListView(listView);
		listView.setRefreshAndLoadMoreView(swipeLayout);
	}

	/**
	 * 结束上拉加载更多
	 */
	public void finishLoadMore() {
		listView.finishLoadMore();
	}

	/**
	 * 设置下拉刷新状态
	 * 
	 * @param refreshing
	 */
	public void setRefreshing(boolean refreshing) {
		swipeLayout.setRefreshing(refreshing);
	}

	/**
	 * 更新视图状态或者 footView的状态
	 * 
	 * @param totalNum
	 * @param fetchedNum
	 */
	public void updateEmptyState(int totalNum, int fetchedNum) {
		// The empty message depends on a stored login flag: logged-in users see a no-data hint,
		// and everyone else sees a login prompt.
		if(SharedPrefsManager.getInstance().getBoolean("xml_login_had")){
			emptyText.setText("这里还没有数据呦");
		}else{
			emptyText.setText("请登录");
		}
		// Any attached empty view is detached first, so addView below never receives a view that
		// already has a parent, which Android rejects.
		for (int i = 0; i < getChildCount(); i++) {
			if (emptyView != null && getChildAt(i) == emptyView) {
				removeView(emptyView);
			}
		}
		// 更新视图状态
		if (totalNum == 0) {
			// A zero total hides the list footer and lays the empty view over the list.
			listView.setFootView(false);
			addView(emptyView);
		} else {
			removeView(emptyView);
			// For example, totalNum 20 and fetchedNum 21 mark that there is no more data, while
			// fetchedNum 20 still allows another load-more.
			if (fetchedNum > totalNum) {
				listView.setHaveMoreData(false);
			} else {
				listView.setHaveMoreData(true);
			}
		}
	}

	/**
	 * 设置空图片
	 * 
	 * @param resId
	 */
	public void setEmptyView(int resId) {
		if (emptyImage != null) {
			emptyImage.setImageResource(resId);
		}
	}

	public ImageView getEmptyImage() {
		if (emptyImage != null) {
			return emptyImage;
		}
		return emptyImage;
	}

	public TextView getEmptyText() {
		return emptyText;
	}

	public SwipeLayout getSwipeLayout() {
		return swipeLayout;
	}

	public SwipeListView getSwipeListView() {
		return listView;
	}

	public interface OnEmptyClickListener {
		void onEmptyClick();
	}

	public interface SwipeListener {
		void onRefresh();

		void onLoadMore();
	}

	@Override
	public void onClick(View v) {
		// Only the empty image registers this listener, so any other id falls through to the
		// default case.
		switch (v.getId()) {
		// 点击空视图
		case R.id.ivEmptyImage:
			if (emptyListener != null) {
				emptyListener.onEmptyClick();
			}
			break;

		default:
			break;
		}
	}

    /**
     * This sets the background, not the image source that setEmptyView changes.
     */
    public void setEmpytImage(int resId){
        emptyImage.setBackgroundResource(resId);
    }

    public void setEmptyText(int resId){
        emptyText.setText(resId);
    }

	public SwipeListView getListView() {
        return listView;
    }


}
