/*
 * A two-page vertical container: each child is sized to the full layout and stacked one height
 * below the previous, and the layout's own scroll offset decides which page shows.
 * onInterceptTouchEvent takes a vertical drag only when it points toward the other page and no
 * scrollable view under the finger can still move that way. onTouchEvent then follows the finger
 * at half speed and, on release, animates with the Scroller to the chosen page. mPage is the
 * settled page that onLayout restores, and ShowNextPageNotifier fires when a release moves from
 * the first page to the second.
 */
package com.belmebex.herbuy101.view.verticalslide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上下两页的容器：第一页到底后继续上拉滑到第二页，第二页到顶后继续下拉回到第一页
 */
public class DragLayout extends ViewGroup {

	private static final int DISTANCE_THRESHOLD = 100; // 翻页的拖动距离（像素）
	private final Scroller mScroller;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mPage; // 0：第一页，1：第二页
	private ShowNextPageNotifier nextPageListener;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setNextPageListener(ShowNextPageNotifier nextPageListener) {
		this.nextPageListener = nextPageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child gets exactly the layout's size, so each page fills the whole layout.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			// Child i spans from i heights to i+1 heights, so in a 1000px layout the second page
			// lies at 1000-2000.
			getChildAt(i).layout(0, i * (b - t), r - l, (i + 1) * (b - t));
		}
		// Keeps the settled page in view after a re-layout.
		scrollTo(0, mPage * (b - t));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Not intercepting DOWN leaves taps to the children; the down point is kept so later
			// moves can be measured against it.
			return false;
		}
		if (ev.getAction() != MotionEvent.ACTION_MOVE || getChildCount() < 2) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// Ignores moves under the touch slop, mostly horizontal moves, and the wrong direction:
		// page 0 only accepts an upward drag (dy below 0), page 1 only a downward one.
		if (Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(dx) || (mPage == 0) != (dy < 0)) {
			return false;
		}
		// 当前页里手指下的控件还能往这个方向滚动时，不拦截
		View page = getChildAt(mPage);
		// An upward drag asks whether content can scroll further down (direction 1); the point is
		// moved into the page's coordinates, adding scrollY because the second page sits below the
		// first.
		return !canScroll(page, dy < 0 ? 1 : -1, (int) ev.getX() - page.getLeft(), (int) ev.getY() + getScrollY() - page.getTop());
	}

	private static boolean canScroll(View v, int direction, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View c = group.getChildAt(i);
				// Adding the parent's scroll offset lets scrolled containers hit-test the child
				// that is actually under the finger.
				int cx = x + v.getScrollX() - c.getLeft();
				int cy = y + v.getScrollY() - c.getTop();
				if (c.getVisibility() == VISIBLE && cx >= 0 && cx < c.getWidth() && cy >= 0 && cy < c.getHeight()
						&& canScroll(c, direction, cx, cy)) {
					return true;
				}
			}
		}
		return v.canScrollVertically(direction);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = getHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The finger's travel is halved: on page 0 of a 1000px layout, a 300px upward drag
			// scrolls to 150, and the result is clamped to 0..height.
			int y = mPage * height - (int) ((ev.getY() - mDownY) / 2); // 阻尼
			scrollTo(0, Math.max(0, Math.min(height, y)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int page = mPage;
			// Page 0 turns when scrolled more than 100px; page 1 turns back once the offset falls
			// below height minus 100, which means dragged down more than 100px.
			if (mPage == 0 && getScrollY() > DISTANCE_THRESHOLD) {
				page = 1;
			} else if (mPage == 1 && getScrollY() < height - DISTANCE_THRESHOLD) {
				page = 0;
			}
			// Animates from the current offset to the chosen page's top; computeScroll moves the
			// view through it.
			mScroller.startScroll(0, getScrollY(), 0, page * height - getScrollY());
			invalidate();
			// Fires on release, before the animation ends, and only when the change is from page 0
			// to page 1.
			if (page == 1 && mPage == 0 && nextPageListener != null) {
				nextPageListener.onDragNext();
			}
			mPage = page;
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// postInvalidate asks for another frame, and the loop stops when the Scroller reports
			// it has finished.
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/** 滑到第二页时的通知 */
	public interface ShowNextPageNotifier {
		void onDragNext();
	}
}
