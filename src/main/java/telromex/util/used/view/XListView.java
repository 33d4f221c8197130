/*
 * ListView with a pull-down header and a load-more footer. onTouchEvent grows the header while a
 * finger drags at the top of the list; on release it either starts a refresh or collapses the
 * header. The footer starts load-more when tapped or when scrolling stops at the last row. Work is
 * handed to IXListViewListener, and the owner must call stopRefresh or stopLoadMore afterwards,
 * because mPullRefreshing and mPullLoading block new triggers until then. The view is its own
 * scroll listener and forwards events to the one set from outside.
 */
package telromex.util.used.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView。
 * 头部（下拉刷新）占位置0，所以条目点击的position要减一；底部为“查看更多”，点击或滚到底部时加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Finger movement is divided by this, so a 90px drag grows the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
	/**
	 * -1 means no drag is being tracked; it is reset on ACTION_UP and ACTION_CANCEL.
	 */
	private float mLastY = -1;
	private OnScrollListener mScrollListener; // 使用者的滚动监听
	private IXListViewListener mListViewListener;

	// 头部
	private final LinearLayout mHeaderContent;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	/**
	 * 60dp. A header taller than this on release starts a refresh, and during the refresh the
	 * header is held at exactly this height.
	 */
	private final int mHeaderHeight; // 松手即刷新的高度
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private final LinearLayout mFooterContent;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Set only by setFooterText(String). It blocks startLoadMore until setPullLoadEnable or
	 * setFooterText(false) clears it.
	 */
	private boolean mNoMore; // 显示“没有更多”时不再加载

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calls super because the overriding setOnScrollListener below only stores the outside
		// listener, which keeps this class receiving scroll events.
		super.setOnScrollListener(this);
		mHeaderHeight = dp(60);

		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		// The wrapper starts at height 0 while the row inside keeps a fixed 60dp, so as the
		// wrapper grows, bottom gravity reveals the row from its lower edge.
		mHeaderContent.setGravity(Gravity.BOTTOM);
		LinearLayout headerRow = row(context);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		headerRow.addView(mHeaderProgress);
		LinearLayout headerTexts = new LinearLayout(context);
		headerTexts.setOrientation(LinearLayout.VERTICAL);
		headerTexts.setGravity(Gravity.CENTER);
		mHeaderHint = text(context, "下拉刷新");
		mHeaderTime = text(context, "");
		headerTexts.addView(mHeaderHint);
		headerTexts.addView(mHeaderTime);
		headerRow.addView(headerTexts);
		mHeaderContent.addView(headerRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterContent = row(context);
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterHint = text(context, "");
		mFooterContent.addView(mFooterProgress);
		mFooterContent.addView(mFooterHint);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
		setFooter(false, "查看更多");
		// The footer stays hidden until setPullLoadEnable(true) or setFooterText shows it.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);
	}

	private int dp(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density);
	}

	private static LinearLayout row(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		return row;
	}

	private static TextView text(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(13);
		tv.setTextColor(0xFF666666);
		tv.setPadding(12, 0, 12, 0);
		return tv;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses any header now showing; mPullRefreshing is left as it is.
			setHeaderHeight(0);
		}
	}

	/** 是否允许加载更多（显示/隐藏底部） */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// The loading and no-more states and the footer text are reset whether load-more is being
		// enabled or disabled.
		mPullLoading = false;
		mNoMore = false;
		setFooter(false, "查看更多");
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 底部显示“没有更多数据了” */
	public void setFooterText() {
		setFooterText("没有更多数据了");
	}

	/** true同setFooterText()，false恢复“查看更多” */
	public void setFooterText(boolean noMore) {
		if (noMore) {
			setFooterText();
		} else {
			mNoMore = false;
			setFooter(false, "查看更多");
		}
	}

	/** 底部显示指定文字，不再加载更多 */
	public void setFooterText(String text) {
		mNoMore = true;
		setFooter(false, text);
		// Shows the footer even when load-more is disabled.
		mFooterContent.setVisibility(View.VISIBLE);
	}

	private void setFooter(boolean loading, String text) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setText(text);
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			// mPullRefreshing is cleared first, so setHeaderHeight writes the 下拉刷新 hint instead of
			// the refreshing text.
			setHeaderHeight(0);
		}
	}

	/** 加载更多结束，底部恢复 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooter(false, "查看更多");
		}
	}

	/** 头部的最近刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time == null || time.length() == 0 ? "" : "最近更新：" + time);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Upward drags can ask for a negative height, which is clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
		if (mPullRefreshing) {
			mHeaderHint.setText("正在刷新...");
		} else {
			mHeaderHint.setText(height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// The mPullLoading check stops repeated idle-scroll events or taps from calling onLoadMore
		// again before stopLoadMore.
		if (mEnablePullLoad && !mPullLoading && !mNoMore && !mPullRefreshing && mListViewListener != null) {
			mPullLoading = true;
			setFooter(true, "正在加载...");
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no ACTION_DOWN was seen, for example when events arrive mid-gesture, tracking starts
		// from this event.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A drag changes the header only while position 0 is visible. Once the header has
			// height, an upward move (deltaY < 0) shrinks it too.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list pinned at the top, so the finger movement grows the header
				// instead of scrolling the rows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// With no listener set, a pull past the threshold only collapses the header.
				if (getHeaderHeight() > mHeaderHeight && mListViewListener != null) {
					mPullRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					// mPullRefreshing is set before this call, so the hint shows 正在刷新....
					setHeaderHeight(mHeaderHeight);
					mListViewListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The event always reaches ListView, so normal scrolling and row clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** 下拉刷新、加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
