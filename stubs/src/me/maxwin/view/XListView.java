// Replacement: maxwin XListView (PLA flavour) — a single-column ListView with a refresh header at position 0,
// a load-more footer, and onRefresh / onLoadMore on pull-down / pull-up release or a tap on the footer.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

public class XListView extends ListView {
	private final LinearLayout mHeader, mFooter;
	private final TextView mHeaderText, mFooterText;
	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true, mEnablePullLoad, mRefreshing, mLoading, mFooterAdded;
	private float mDownY;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new LinearLayout(context);
		mHeaderText = bar(mHeader);
		mHeaderText.setVisibility(GONE); // 只在刷新时露出
		addHeaderView(mHeader, null, false);
		mFooter = new LinearLayout(context);
		mFooterText = bar(mFooter);
		mFooter.setOnClickListener(v -> simulateLoadMore());
		setFooterText(false);
		mFooterText.setVisibility(GONE);
	}

	private static TextView bar(LinearLayout parent) {
		TextView t = new TextView(parent.getContext());
		t.setGravity(Gravity.CENTER);
		int p = (int) (10 * parent.getResources().getDisplayMetrics().density);
		t.setPadding(p, p, p, p);
		parent.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return t;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) addFooterView(mFooter, null, false);
		mFooterAdded = true;
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setOnItemClickListener(final PLA_AdapterView.OnItemClickListener l) {
		// The listener always gets null as its parent argument in this stub, unlike the PLA list
		// view, which passes the view that was clicked in; callers that read the parent would get
		// a NullPointerException here.
		super.setOnItemClickListener(l == null ? null : (p, v, pos, id) -> l.onItemClick(null, v, pos, id));
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setVisibility(enable ? VISIBLE : GONE);
	}

	/** 单列实现：列数不起作用 */
	public void setColumnNumber(int columnNumber) {
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setVisibility(GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
	}

	public void setRefreshTime(String time) {
		mHeaderText.setText(time);
	}

	/** 没有更多数据 */
	public void setFooterText() {
		setFooterText(true);
	}

	public void setFooterText(boolean noMore) {
		setFooterText(noMore ? "没有更多数据" : "查看更多");
	}

	public void setFooterText(String text) {
		mFooterText.setText(text);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) mDownY = ev.getRawY();
		else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dy = ev.getRawY() - mDownY, pull = 50 * getResources().getDisplayMetrics().density;
			if (dy > pull && getFirstVisiblePosition() == 0) simulateRefresh();
			else if (-dy > pull && getLastVisiblePosition() == getCount() - 1) simulateLoadMore();
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 下拉松手（测试也可直接调用）：刷新中不再触发，直到 stopRefresh() */
	public void simulateRefresh() {
		if (!mEnablePullRefresh || mRefreshing || mListener == null) return;
		mRefreshing = true;
		mHeaderText.setText("正在刷新...");
		mHeaderText.setVisibility(VISIBLE);
		mListener.onRefresh();
	}

	/** 上拉松手或点击底部（测试也可直接调用）：加载中不再触发，直到 stopLoadMore() */
	public void simulateLoadMore() {
		if (!mEnablePullLoad || mLoading || mListener == null) return;
		mLoading = true;
		mListener.onLoadMore();
	}
}
