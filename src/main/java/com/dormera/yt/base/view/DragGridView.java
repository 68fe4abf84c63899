/*
 * A GridView whose items can be reordered by long-press dragging and removed through a per-item
 * delete button while the items shake. A touch down in dispatchTouchEvent snapshots the pressed
 * item and posts longPressRunnable. If the finger stays on the item until it fires, a translucent
 * copy is added to the WindowManager, and onTouchEvent then takes over. It moves the copy with the
 * finger, swaps positions through the SelectionListener adapter, auto-scrolls near the edges, and
 * ends the drag on lift. Each swap animates the shifted children once the adapter has re-laid them
 * out, and canSwap blocks further swaps until that animation ends. One Handler runs every delayed
 * task, including the shake loop and the back-key double-press lock.
 */
package com.dormera.yt.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.dormera.yt.R;
import com.dormera.yt.base.view.listener.SelectionListener;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class DragGridView extends GridView implements View.OnClickListener {
	/*
	 * GridView的列数，拖拽动画按固定列数计算
	 */
	private boolean numColumnsSet;
	/**
	 * When this is AUTO_FIT (-1), onMeasure replaces it with 6 or defaultNumColumns through
	 * setNumColumns, so the choice is made once; animateReorder uses it as the real column count
	 * for its row-wrap arithmetic.
	 */
	private int numColumns;

	/* 默认的竖屏列数 */
	private int defaultNumColumns = 4;

	/* 密度与间距、列宽 */
	private float density;
	private int horizontalSpacing;
	private int verticalSpacing;
	private int columnWidth;

	/**
	 * Subtracted from the screen y when the floating copy is placed, so the copy lines up with the
	 * item under the finger.
	 */
	private int statusBarHeight;
	/* View的四周填充 */
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;

	/* 拖拽View是第几个View，位置从0开始 */
	private int dragPosition;
	/* 删除按钮 */
	private ImageButton deleteButton;
	/* 供拖拽的View */
	private ImageView dragView;
	private Bitmap dragBitmap;
	private WindowManager.LayoutParams dragParams;
	private WindowManager windowManager;

	/*
	 * 第一次按下的位置downX、downY（相对于DragGridView坐标系）， 现在的位置moveX、moveY（相对于DragGridView坐标系）
	 */
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;
	/*
	 * 按下点相对于被拖拽子View左上角的偏移量touchOffsetX、touchOffsetY
	 */
	private int touchOffsetX;
	private int touchOffsetY;
	/*
	 * 屏幕坐标与DragGridView坐标之间的偏移量
	 */
	private int rawOffsetX;
	private int rawOffsetY;

	/* 自动滚动的上、下限，到达时GridView会自动滚动 */
	private int scrollDownBound;
	private int scrollUpBound;

	/*
	 * 长按响应时间和抖动延迟，拖拽需要长按才有效，抖动中且删除按钮显示时，长按拖拽响应变短
	 */
	private long dragDelayMs = 1000;
	/**
	 * dragDelayMs is the delay actually posted; each ACTION_DOWN copies it from dragResponseMs, or
	 * from shakeDragDelayMs when shaking with the delete button shown.
	 */
	private long dragResponseMs = 1000;
	private long shakeDelayMs = 10;
	private long shakeDragDelayMs = 5;
	/**
	 * Shared counter advanced once per shaken item; its value modulo 15 picks the rotation angle
	 * in shakeItem.
	 */
	private int shakeStep = 0;

	/**
	 * 是否在拖拽、是否需要抖动、是否正在抖动
	 */
	private boolean dragging = false;
	private boolean needShake = false;
	private boolean shaking = false;
	/** Whether we can swap. */
	private boolean canSwap = true;

	/**
	 * Guards the back key: a second press while it is locked exits the process.
	 */
	private TimedLock timedLock = new TimedLock();
	/**
	 * downItem is the child pressed at ACTION_DOWN, and ACTION_MOVE tests the finger against its
	 * bounds; lastItem is the last visible child used by onClick.
	 */
	private View downItem, lastItem;
	private Vibrator vibrator;
	private Handler handler;
	/**
	 * Set only in setAdapter. It receives onSelected for the highlighted position (-1 to clear),
	 * onRangeChanged for a swap and onReset after a delete click.
	 */
	private SelectionListener dragAdapter;

	/* 长按后响应，拖拽被触发 */
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			// 长按之后开始拖拽
			dragging = true;
			// The vibration marks a normal long press only: with the default 1000 ms it vibrates,
			// while the 5 ms quick-drag delay is not greater than shakeDragDelayMs (5), so it is
			// silent.
			if (dragDelayMs > shakeDragDelayMs) {
				vibrator.vibrate(50);
			}
			// 开始抖动
			scheduleShake();
			checkAdapter();
			// The adapter is told which item is picked before the floating copy appears at the
			// original down point.
			dragAdapter.onSelected(dragPosition);
			showDragView(dragBitmap, downX, downY);
		}
	};
	/* 自动滚动，拖拽会临近边界时自动触发 */
	private Runnable autoScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// 首项或末项可见时移除滚动消息
			if (getFirstVisiblePosition() == 0
					|| getLastVisiblePosition() == getCount() - 1) {
				handler.removeCallbacks(autoScrollRunnable);
			}
			// 运行方向和距离
			int speed;
			// Below scrollDownBound the grid scrolls down 20 px and the runnable reposts itself
			// every 25 ms; above scrollUpBound it scrolls up; in the middle band it stops.
			// Example: a height of 1000 gives bounds 200 and 800, so a finger held at y 850 keeps
			// scrolling down.
			if (moveY > scrollDownBound) {
				speed = 20;
				handler.postDelayed(autoScrollRunnable, 25);
			} else if (moveY < scrollUpBound) {
				speed = -20;
				handler.postDelayed(autoScrollRunnable, 25);
			} else {
				speed = 0;
				handler.removeCallbacks(autoScrollRunnable);
			}
			// 执行滚动
			smoothScrollBy(speed, 10);
		}

	};
	/*
	 * 抖动动画，GridView的抖动选项打开时，抖动会周期性进行
	 */
	private Runnable shakeRunnable = new Runnable() {
		@Override
		public void run() {
			// 遍历子View
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// 为删除按钮添加OnClickListener监听
				deleteButton = (ImageButton) child
						.findViewById(R.id.grid_item_delte);
				deleteButton.setOnClickListener(DragGridView.this);
				// 抖动开关打开的 子View 播放抖动动画
				if (needShake) {
					shaking = true;
					shakeItem(child);
				}
			}
		}
	};

	/* 获取状态栏高度的方法 */
	private static int getStatusBarHeight(Context context) {
		// The context must be an Activity, or the cast throws. The top of the visible display
		// frame is taken as the status bar height.
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusHeight = frame.top;
		// When the frame reports 0, the dimension id is looked up by reflection. Any failure is
		// printed and leaves the height at 0.
		if (statusHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusHeight = context.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * 未设置列数时按横竖屏决定列数
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Applies only while no column count is set. Landscape also takes its own top padding from
		// a dimension resource.
		if (numColumns == -1) {
			// 横屏显示
			if (isLandscape(getContext())) {
				paddingTop = (int) getResources().getDimension(
						R.dimen.HriontalPaddingTop);
				setNumColumns(6);
			} else {
				setNumColumns(defaultNumColumns);
			}
		}
		// 设置Padding
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/* 初始化方法 */
	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Handler, vibrator, window manager, status bar height and the four paddings are all fixed
	 * here. The paddings come from dimension resources, not from XML padding.
	 */
	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		handler = new Handler();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
		paddingLeft = (int) getResources().getDimension(R.dimen.PaddingLeft);
		paddingTop = (int) getResources().getDimension(R.dimen.PaddingTop);
		paddingRight = (int) getResources().getDimension(R.dimen.PaddingRigh);
		paddingBottom = (int) getResources().getDimension(R.dimen.PaddingBottomt);
		// If numColumnsSet is still false, setNumColumns was not called during the superclass
		// constructor; AUTO_FIT then lets onMeasure pick the count.
		if (!numColumnsSet) {
			numColumns = AUTO_FIT;
		}
	}
	public DragGridView(Context context) {
		this(context, null);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The adapter is handed to GridView before the type check, so a non-SelectionListener
		// adapter is already set when the exception is thrown.
		super.setAdapter(adapter);
		if (!(adapter instanceof SelectionListener)) {
			throw new IllegalStateException(
					"the adapter must be implements DragGridAdapter");
		} else {
			dragAdapter = (SelectionListener) adapter;
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		// The value is recorded so animateReorder and onMeasure see the same count GridView uses.
		super.setNumColumns(numColumns);
		numColumnsSet = true;
		this.numColumns = numColumns;
	}

	@Override
	public void setColumnWidth(int columnWidth) {
		super.setColumnWidth(columnWidth);
		this.columnWidth = columnWidth;
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		this.horizontalSpacing = horizontalSpacing;
	}

	@Override
	public void setVerticalSpacing(int verticalSpacing) {
		// 重新设定间隙的大小
		if (isLandscape(getContext())) {// 判断是否为横屏
			this.verticalSpacing = (int) getResources().getDimension(
					R.dimen.Hri_VerticalSpacing);
		} else {
			this.verticalSpacing = (int) getResources().getDimension(
					R.dimen.VerticalSpacing);
		}
		super.setVerticalSpacing(this.verticalSpacing);
	}

	/**
	 * 判断是否为横屏
	 */
	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/* 设置拖拽需要的长按时间 */
	public void setDragResponseMS(long dragResponseMS) {
		// Takes effect at the next ACTION_DOWN, when dragDelayMs is chosen.
		this.dragResponseMs = dragResponseMS;
	}

	/*
	 * 长按才有效
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every branch still passes the event to GridView, so normal clicks and scrolling keep
		// working. The drag only takes over in onTouchEvent once longPressRunnable has set
		// dragging.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 点下的时候获取点的坐标
			downX = (int) event.getX();
			downY = (int) event.getY();
			// 按下点所在的子项位置
			dragPosition = pointToPosition(downX, downY);
			// 并不是所有GridView覆盖的范围都是有效的，
			// dragPosition == -1表示点击的位置在GridView范围内，但是不在子View范围内，这时候点击事件不处理。
			if (dragPosition == AdapterView.INVALID_POSITION) {
				return super.dispatchTouchEvent(event);
			}
			// 按下的子View
			downItem = getChildAt(dragPosition
					- getFirstVisiblePosition());
			/** 只有抖动开启了并且删除按钮显示了，才能快速开启拖拽模式 */
			if (isShaking() && isDeleteShown()) {
				dragDelayMs = shakeDragDelayMs;
			} else {
				dragDelayMs = dragResponseMs;
			}
			// 发送拖拽的等待消息
			handler.postDelayed(longPressRunnable, dragDelayMs);
			// 获取点击时的相对当前子View左上角的偏移量
			touchOffsetY = downY - downItem.getTop();
			touchOffsetX = downX - downItem.getLeft();
			// DragGridView坐标系相对于屏幕的偏移量
			rawOffsetY = (int) (event.getRawY() - downY);
			rawOffsetX = (int) (event.getRawX() - downX);
			// 滚动边界
			scrollUpBound = this.getHeight() / 5;
			scrollDownBound = this.getHeight() * 4 / 5;
			// 获取截图
			downItem.setDrawingCacheEnabled(true);
			// The cache bitmap is copied before destroyDrawingCache, which releases the cache the
			// snapshot came from.
			dragBitmap = Bitmap.createBitmap(downItem.getDrawingCache());
			downItem.destroyDrawingCache();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 放开的时候移除拖拽消息，取消拖拽
			handler.removeCallbacks(longPressRunnable);
			// 移除自动滚动消息
			handler.removeCallbacks(autoScrollRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			// 移出按下的子View后不再发拖拽消息
			int touchMovedX = (int) event.getX();
			int touchMovedY = (int) event.getY();
			// Leaving the pressed item before the delay runs out cancels the drag, so a scroll
			// gesture does not turn into one.
			if (!isPointInView(downItem, touchMovedX, touchMovedY)) {
				handler.removeCallbacks(longPressRunnable);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/* 删除按钮是否可见 */
	private boolean isDeleteShown() {
		return deleteButton != null && deleteButton.isShown();
	}

	/* 延迟开始抖动 */
	private void scheduleShake() {
		if (handler != null && shakeRunnable != null) {
			handler.postDelayed(shakeRunnable, shakeDelayMs);
		}
	}

	/* 取消抖动 */
	private void cancelShake() {
		if (handler != null && shakeRunnable != null) {
			shaking = false;
			handler.removeCallbacks(shakeRunnable);
		}
	}

	/*
	 * 按下点是否在子View范围内 ，检测有效的坐标是否在子View内
	 */
	private boolean isPointInView(View view, int touchMovedX, int touchMovedY) {
		// Edges count as inside. A null view is never inside.
		boolean isPointInView = false;
		if (view != null) {
			int left = view.getLeft();
			int top = view.getTop();
			isPointInView = touchMovedX >= left
					&& touchMovedX <= left + view.getWidth()
					&& touchMovedY >= top
					&& touchMovedY <= top + view.getHeight();
		}
		return isPointInView;
	}

	/* 拖拽过程对拖拽头像的放置以及GridView自动滚动 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a drag is shown, every event is consumed with true, so GridView neither scrolls
		// nor clicks. Lifting removes the copy, clears dragging and keeps the items shaking.
		if (dragging && dragView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				moveX = (int) event.getX();
				moveY = (int) event.getY();
				moveDragView(moveX, moveY);
				// 继续抖动
				scheduleShake();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				dragging = false;
				// 继续抖动
				scheduleShake();
				break;
			default:
				break;
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/* 初始化拖拽View的位置，以及添加入WindowManager */
	@SuppressWarnings("deprecation")
	private void showDragView(Bitmap bitmap, int x, int y) {
		dragParams = new WindowManager.LayoutParams();
		dragParams.format = PixelFormat.TRANSLUCENT;
		dragParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 初始位置为所点击子View距离手机屏幕的偏移量
		dragParams.x = x - touchOffsetX + rawOffsetX;
		dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
		// 透明度
		dragParams.alpha = (float) 0.55;
		// 拖拽的View的尺寸
		dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 触摸标志。
		dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		dragView = new ImageView(getContext());
		dragView.setImageBitmap(bitmap);
		windowManager.addView(dragView, dragParams);
	}

	/* 移除拖拽View */
	private void removeDragView() {
		// 在endDrag中触发
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	/* 用于拖拽过程中拖拽View的位置变动，以及GridView自动滚动 */
	private void moveDragView(int x, int y) {
		// Uses the same formula as showDragView, so the finger keeps its offset inside the
		// snapshot. Auto-scroll is reposted on every move, replacing the one pending.
		dragAdapter.onSelected(dragPosition);
		// UI更新
		dragParams.x = x - touchOffsetX + rawOffsetX;
		dragParams.y = y - touchOffsetY + rawOffsetY - statusBarHeight;
		if (dragView != null) {
			windowManager.updateViewLayout(dragView, dragParams);
		}
		checkSwap(x, y);
		// 自动滚动
		handler.removeCallbacks(autoScrollRunnable);
		handler.post(autoScrollRunnable);
	}

	/* 根据触摸位置，检查实际排列位置 */
	private void checkSwap(int x, int y) {
		// 通过触摸坐标取得所在位置
		final int swapPosition = pointToPosition(x, y);
		// 当前位置为无效位置时，位置置换不处理
		// 如果x,y坐标仅进入item的间隙中，也是取不到具体的item的，这时候swapPosition=-1，直接返回。
		if (swapPosition == dragPosition || swapPosition == AdapterView.INVALID_POSITION) {
			return;
		}
		// False while a reorder animation runs, so moves during those 300 ms cause no swap.
		if (!canSwap) {
			return;
		}
		// The adapter moves the data first; the children are animated only after the grid has been
		// laid out again.
		dragAdapter.onRangeChanged(dragPosition, swapPosition);
		dragAdapter.onSelected(swapPosition);
		
		final ViewTreeObserver observer = getViewTreeObserver();
		// The listener removes itself after one pre-draw, so the animation starts from the new
		// layout exactly once per swap.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				observer.removeOnPreDrawListener(this);
				animateReorder(dragPosition, swapPosition);
		        // dragPosition changes only here. Until the next frame, further moves are still
		        // compared against the old position.
		        dragPosition = swapPosition;
		        return true;
			}
		});
				

	}

	
	private void animateReorder(final int oldPosition, final int newPosition) {
		// Each child between the two positions is started at its previous slot and slid to its new
		// one. In a forward move, items shift back by one, so each starts one width to the right.
		// Example with 4 columns and a move from 1 to 6: positions 1 to 5 animate, and position 3
		// starts in the next row.
		boolean isForward = newPosition > oldPosition;
		List<Animator> resultList = new LinkedList<Animator>();
		if (isForward) {
			for (int pos = oldPosition; pos < newPosition; pos++) {
				//子View
				View view = getChildAt(pos-getFirstVisiblePosition());
				System.out.println(pos);
				// A last-column slot got its item from the first column of the next row, so it
				// starts (numColumns - 1) widths left and one height down.
				if ((pos+1)%numColumns == 0) {
					resultList.add(createTranslateAnimator(view,
							-view.getWidth() * (numColumns - 1), 0, view.getHeight(), 0));
				} else {
					resultList.add(createTranslateAnimator(view,
							view.getWidth(), 0, 0, 0));
				}
			}
		} else {
			for (int pos = oldPosition; pos > newPosition; pos--) {
				//子View
				View view = getChildAt(pos-getFirstVisiblePosition());
				// Equal to pos % numColumns for the non-negative positions used here. A
				// first-column slot got its item from the end of the previous row, so it starts
				// (numColumns - 1) widths right and one height up.
				if ((pos + numColumns) % numColumns == 0) {
					resultList.add(createTranslateAnimator(view,
							view.getWidth() * (numColumns - 1), 0, -view.getHeight(), 0));
				} else {
					resultList.add(createTranslateAnimator(view,
							-view.getWidth(), 0, 0, 0));
				}
			}
		}
		AnimatorSet resultSet = new AnimatorSet();
		resultSet.playTogether(resultList);
		resultSet.setDuration(300L);
		resultSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// canSwap is cleared when the set starts and restored when it ends, so swaps never
		// overlap.
		resultSet.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationStart(Animator animator) {
				canSwap = false;
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				canSwap = true;
			}
		});
		resultSet.start();
	}
	/**
	 * Animates translationX and translationY together from their start offsets to their end
	 * values.
	 */
	private AnimatorSet createTranslateAnimator(View animView, float startX, float endX,
			float startY, float endY) {
		ObjectAnimator translateAnimX = ObjectAnimator.ofFloat(animView,
				"translationX", new float[]{startX, endX});
		ObjectAnimator translateAnimY = ObjectAnimator.ofFloat(animView,
				"translationY", new float[]{startY, endY});

		AnimatorSet resultSet = new AnimatorSet();
		resultSet.playTogether(translateAnimX, translateAnimY);
		return resultSet;
	}

	/* 结束拖拽，即手指放开时触发 */
	private void endDrag() {
		if (getChildAt(dragPosition - getFirstVisiblePosition()) != null) {
		}
		// Passing -1 tells the adapter that nothing is selected any more.
		dragAdapter.onSelected(-1);
		// 移除拖拽View
		removeDragView();
	}

	/* 删除按钮点击 */
	@Override
	public void onClick(View v) {
		// Clicks are ignored unless an adapter is set and the tracked delete button is visible.
		if (dragAdapter == null || !isDeleteShown()) {
			return;
		}
		scheduleShake();
		if (dragPosition == AdapterView.INVALID_POSITION) {
			return;
		}
		Log.e("gridDrag", "mDragPosition:" + dragPosition + ", last:"
				+ getLastVisiblePosition());
		// 不是最后一项时，先移动到最后一项的位置
		if (dragPosition != getLastVisiblePosition()) {
			checkAdapter();
			lastItem = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
			int[] locationXY = {lastItem.getLeft(), lastItem.getTop()};
			moveDragView(locationXY[0], locationXY[1]);
			endDrag();
		} else {
			endDrag();
		}
		// The adapter gets the last visible position after the move.
		dragAdapter.onReset(getLastVisiblePosition());
	}

	/**
	 * 设置是否需要抖动
	 * 
	 * @param needShake
	 *            true:抖动；false:不抖动
	 */
	public void setNeedShake(boolean needShake) {
		this.needShake = needShake;
	}

	/** 是否在抖动状态下 */
	private boolean isShaking() {
		// Both flags are needed: setNeedShake enables shaking, and shakeRunnable or cancelShake
		// turn it on or off.
		return needShake && shaking;
	}

	/* 整体抖动，子项抖动 */
	private void shakeItem(final View item) {
		// 播放抖动动画
		float rotate = 1.5f;
		// Steps 0 to 3 use their own angles and steps 4 to 14 use 1.5 degrees. Because shakeStep
		// is shared, children in one pass get consecutive steps.
		int step = shakeStep++ % 15;
		if (step == 0) {
			rotate = 1.8f;
		} else if (step == 1) {
			rotate = -2f;
		} else if (step == 2) {
			rotate = 2.0f;
		} else if (step == 3) {
			rotate = -1.5f;
		} else {
			rotate = 1.5f;
		}
		// 正向和逆向抖动，从而产生过程中的连续抖动动画
		final RotateAnimation forwardRotate = new RotateAnimation(rotate, -rotate, density * 80 / 4,
				density * 94 / 4);
		final RotateAnimation backwardRotate = new RotateAnimation(-rotate, rotate, density * 80 / 4,
				density * 94 / 4);
		forwardRotate.setDuration(50);
		backwardRotate.setDuration(50);

		// 正向动画结束，开始逆向动画
		forwardRotate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (needShake && shaking) {
					forwardRotate.reset();
					item.startAnimation(backwardRotate);
				}
			}
		});
		// 逆向动画结束，开始正向动画
		backwardRotate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (needShake && shaking) {
					backwardRotate.reset();
					item.startAnimation(forwardRotate);
				}
			}
		});
		item.startAnimation(forwardRotate);
	}

	/**
	 * Every child must contain the delete button id. deleteButton ends on the last child's button,
	 * which is now hidden, so isDeleteShown becomes false.
	 */
	private void hideDeleteButtons() {
		for (int i = 0; i < this.getChildCount(); i++) {
			View child = this.getChildAt(i);
			deleteButton = (ImageButton) child.findViewById(R.id.grid_item_delte);
			deleteButton.setVisibility(View.GONE);
		}
	}

	/* 检查Adapter */
	private void checkAdapter() {
		if (dragAdapter == null) {
			return;
		}
	}

	/*
	 * 处理返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handleBackKey() {
		/** 一秒内再次按下或没有删除按钮时退出 */
		if (timedLock.isLocked() || deleteButton == null) {
			System.exit(0);
		} else {
			hideDeleteButtons();
			/** 如果是在抖动状态下，按返回键取消抖动 */
			if (shaking && needShake) {
				cancelShake();
			}
			timedLock.startLock();
		}
	}
	/**
	 * After startLock, isLocked stays true for 1000 ms; the grid's handler clears it.
	 */
	public class TimedLock {
		private boolean locked = false;
		private Runnable resetRunnable = new Runnable() {
			@Override
			public void run() {
				locked = false;
			}
		};

		public void startLock() {
			locked = true;
			handler.postDelayed(resetRunnable, 1000);
		}

		public boolean isLocked() {
			return locked;
		}
	}
}
