/*
 * A list view that draws a copy of the current section header over the top of the list once the
 * real header scrolls out. On each dispatchDraw, updatePinned finds the nearest pinned-type
 * position at or above the first visible row, builds or reuses its view from the adapter, and
 * works out how far the next visible header pushes it up. Touches on the drawn header are consumed
 * and, on release, sent as a click to the deepest clickable view under the finger. The adapter, or
 * the one wrapped by a HeaderViewListAdapter, must implement PinnedSectionListAdapter.
 */
package com.belmebex.herbuy101.view.pinnedsectionlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分类标题悬停在顶部的ListView：适配器说isItemViewTypePinned(type)的条目滚出顶部后固定显示
 */
public class PinnedSectionListView extends ListView {

	private View pinnedView; // 悬停的标题
	private int pinnedPosition = -1;
	private int pinnedOffset; // 下一个标题顶上来时的偏移
	private boolean touchingPinned;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the children, so it covers the rows beneath it.
		super.dispatchDraw(canvas);
		updatePinned();
		if (pinnedView != null) {
			canvas.save();
			// The offset is zero or negative and moves the header up as the next one arrives.
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			if (pinnedView.getBackground() == null) { // 没有背景时垫白底，免得和下面的条目重叠
				canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
				canvas.drawColor(Color.WHITE);
			}
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}

	private boolean isPinned(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Negative view types, which ListView uses for header, footer and ignored rows, are never
		// pinned.
		int type = getAdapter().getItemViewType(position);
		return type >= 0 && ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(type);
	}

	private void updatePinned() {
		int first = getFirstVisiblePosition();
		View firstChild = getChildAt(0);
		int section = -1;
		// A copy is needed only when the first row has scrolled partly past the top padding or is
		// not a header; a header fully in place is shown by the list itself.
		if (getAdapter() != null && firstChild != null && (firstChild.getTop() < getPaddingTop() || !isPinned(first))) {
			// Walks back from the first visible position to the nearest header; if none is found,
			// nothing is pinned.
			for (int i = first; i >= 0; i--) {
				if (isPinned(i)) {
					section = i;
					break;
				}
			}
		}
		if (section < 0) {
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		// The view is rebuilt only when the section changes, and the old view is passed back to
		// the adapter for reuse.
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = getAdapter().getView(section, pinnedView, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
			// The width is the list's inner width exactly; the height is the layout's fixed height
			// if one is set, otherwise the header's own natural height.
			int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		// 下一个标题把悬停标题顶上去
		pinnedOffset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (isPinned(first + i)) {
				// A 40px header with the next header's top 25px below the padding gets 25 minus
				// 40, so it is drawn 15px higher; a next header 40px or more down leaves the
				// offset at 0.
				pinnedOffset = Math.min(0, child.getTop() - getPaddingTop() - pinnedView.getHeight());
				break;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Converts the touch into the pinned header's coordinates, taking the push-up offset into
		// account.
		float y = ev.getY() - getPaddingTop() - pinnedOffset;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The decision is made on ACTION_DOWN and kept for the whole gesture, so the list
			// never gets only part of it.
			touchingPinned = pinnedView != null && y >= 0 && y < pinnedView.getHeight();
		}
		if (!touchingPinned) {
			return super.dispatchTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View clicked = findClickable(pinnedView, (int) (ev.getX() - getPaddingLeft()), (int) y);
			if (clicked != null) {
				clicked.performClick();
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			touchingPinned = false;
		}
		return true;
	}

	/** 找到悬停标题里被点击的可点击控件 */
	private static View findClickable(View v, int x, int y) {
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			// Children are checked last to first, the reverse of draw order, so the child drawn on
			// top wins; each step moves the point into the child's own coordinates.
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View c = group.getChildAt(i);
				if (c.getVisibility() == VISIBLE && x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom()) {
					View found = findClickable(c, x - c.getLeft(), y - c.getTop());
					if (found != null) {
						return found;
					}
				}
			}
		}
		// When no child claims the point, the view itself is returned only if it is clickable.
		return v.isClickable() ? v : null;
	}

	/** 适配器：哪种条目类型需要悬停 */
	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}
}
