/*
 * Lets the user drag a screen to the right to close it. Touches on a registered child view scroll
 * the parent's content, and on release the content animates either off screen or back. The
 * Scroller drives both animations through computeScroll, which applies each step to the parent and
 * keeps invalidating until it is done. A finished close then notifies the finish listener. The
 * parent and width are captured in onLayout, and setUILayer and setTouchView must be called before
 * touches arrive, since the handlers use uiLayer and contentParent without checks.
 */
package com.dormera.yt.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.dormera.yt.base.ui.UILayer;

/**
 * 左滑关闭当前Activity布局
 */
public class SildingFinishLayout extends RelativeLayout implements View.OnTouchListener {
    private ViewGroup contentParent;
    private Scroller scroller;
    private SildingFinishListener listener;

    private View touchView;                   // ListView、ScrollView或WebView
    private UILayer uiLayer;                  // 对当前UI的引用

    private int downX;                  // 手指放下x坐标
    private int downY;                  // 手指放下y坐标
    private int lastX;                  // 上一次事件
    private int touchSlop;              // 最小滑动距离
    private int scrollDistance = 0;     // 滑动距离
    private int screenWidth;            // 布局宽度
    private boolean isMoving;           // 是否正在滑动
    private boolean isFinishing;        // 是否结束

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    /**
     * 当布局有改变时候触发该方法
     *
     * @param changed            布局是否发生了变化
     * @param l，t               相对父布局而言的位置
     * @param r，b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // The parent is the view that gets scrolled; a negative scroll x moves its content to
            // the right.
            contentParent = (ViewGroup) getParent();  //通过getParent获取父类的引用
            screenWidth = getWidth();                 //布局宽度
        }
    }

    public interface SildingFinishListener {
        void onFinish();
    }

    public void setOnSildingFinishListener(SildingFinishListener listener) {
        this.listener = listener;
    }

    public void setTouchView(View v) {
        touchView = v;
        touchView.setOnTouchListener(this);
    }

    public View getTouchView() {
        return touchView;
    }

    /**
     * 滑动到屏幕外面
     */
    private void scrollToClose() {
        // Example with width 1080 and scrollX -600: delatX is 480, so the scroll runs from -600 by
        // -479 to -1079 over 480 ms.
        int delatX = screenWidth + contentParent.getScrollX();
        scroller.startScroll(contentParent.getScrollX(), 0, -delatX + 1, 0, Math.abs(delatX));  //平滑动画
        uiLayer.setTitleBarTransparent(true);
        postInvalidate();   //请求重绘
    }

    /**
     * 滑动回正常位置
     */
    private void scrollBack() {
        int delatX = contentParent.getScrollX();
        // Example with scrollX -300: the scroll runs by +300 back to 0 over 300 ms.
        scroller.startScroll(contentParent.getScrollX(), 0, -delatX, 0, Math.abs(delatX));
        uiLayer.setTitleBarTransparent(false);
        postInvalidate();
    }

    /**
     * 判断滑动的View是否为ListView
     *
     * @return true touchView instanceof AbsListView
     */
    private boolean isTouchViewList() {
        return touchView instanceof AbsListView;
    }

    /**
     * 判断滑动的View是否为WebView
     *
     * @return true touchView instanceof WebView
     */
    private boolean isTouchViewWebView() {
        return touchView instanceof WebView;
    }

    /**
     * 判断滑动的View是否为ScrollView
     *
     * @return true touchView instanceof ScrollView
     */
    private boolean isTouchViewScroll() {
        return touchView instanceof ScrollView;
    }

    /**
     * touch接口的实现
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {   //触摸
                downX = lastX = (int) event.getRawX();
                downY = (int) event.getRawY();
                scrollDistance = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {  //移动
                int currentX = (int) event.getRawX();
                int deltaX = lastX - currentX;
                lastX = currentX;
                //判断手指移动距离与向右移动距离
                if (Math.abs(currentX - downX) > touchSlop &&
                        Math.abs((int) event.getRawY() - downY) < touchSlop) {
                    isMoving = true;
                    if (isTouchViewList()) {    //如果滑动的View为ListView,Listview取消全部事件
                        MotionEvent e = MotionEvent.obtain(event);
                        // A copy of the event with a cancel action makes the list drop its own
                        // press and scroll handling.
                        e.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        touchView.onTouchEvent(e);
                    }
                }
                //右滑，并且正在移动
                if (currentX - downX >= 0 && isMoving) {
                    contentParent.scrollBy(deltaX, 0);
                    scrollDistance += deltaX;
                    uiLayer.onSlideOffset(scrollDistance);
                    // Returning true consumes the move so the list or scroll view does not scroll
                    // at the same time.
                    if (isTouchViewScroll() || isTouchViewList()) {
                        return true;
                    } else if (isTouchViewWebView()) {//滑动时拦截WebView长按
                        // A listener that consumes long clicks stops the web view's long-press
                        // during a slide; when the slide snaps back it is replaced by one that
                        // returns false.
                        touchView.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {   // 松开
                isMoving = false;
                //如果滑动超过布局宽度的一半，则关闭
                if (contentParent.getScrollX() <= -screenWidth / 2) {
                    isFinishing = true;
                    scrollToClose();
                } else {
                    scrollBack();
                    isFinishing = false;
                    if (isTouchViewWebView()) {
                        touchView.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return false;
                            }
                        });
                    }
                }
                break;
            }
        }
        return false;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            contentParent.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
            // The listener fires only after the closing animation has finished and isFinishing is
            // set, so a scroll back never triggers it.
            if (scroller.isFinished() && listener != null && isFinishing) {
                listener.onFinish();
            }
        }
    }

    public void setUILayer(UILayer uiLayer) {
        this.uiLayer = uiLayer;
    }
}
