/*
 * Shows a paged, pull-to-refresh list of flash-sale goods with a once-per-second countdown on each
 * visible item. onCreateView builds the views and starts GetAdvertising_Runnable on the thread
 * pool. Its POST reply reaches callback, which advances pageIndex and passes the batch through
 * partLoadData to flashSaleAdapter. There the first page replaces the adapter and later pages are
 * appended. The listeners and the callback share pageIndex, isLoadMore, isRefershFirst and
 * PageCount to decide which page to ask for and to suppress duplicate requests. Once data exists,
 * a Timer posts to mHandler every second, and stopCountDown ends it on pause and destroy.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.ShoppingCartProcess;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.adapter.FlashSaleAdapter;
import com.belmebex.herbuy101.util.NetWorkHelper;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.GetDataConfing;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

/**
 * 限时抢购
 */
public class FlashSaleFragment extends Fragment {
	private XListView xlistview; // 商品列表
	private Context context;
	private View view;
	/**
	 * Holds every item shown so far. It is replaced when page one arrives and grown with addAll
	 * for each later page, and onResume uses it to rebuild the list without a new request.
	 */
	private List<JsonMap<String, Object>> data_pageIndex; // 从服务器获取来的所有商品数据
	private ToastUtil toast; // 提示消息
	private BitmapUtils bitmapUtils;
	private Activity mActivity;
	private GetData getdata; // 获取数据的类
	private LoadingDataDialogManager loadingToast; // 加载提示
	public List<JsonMap<String, Object>> list; // 需要显示的数据
	private FlashSaleAdapter adapter;
	/**
	 * Sent as PageSize with each request.
	 */
	private int pageSize = 10;

	/**
	 * True while a refresh request is outstanding, so a second pull does not start another; it is
	 * cleared on a successful reply or when building the request throws.
	 */
	private boolean isRefershFirst;
	private boolean isdata = true;
	/**
	 * Page number sent with the next request. A successful non-empty reply increments it, so after
	 * page one arrives it is 2, which flashSaleAdapter treats as the first page.
	 */
	private int pageIndex;
	/** 服务器返回的数据条数 */
	private int PageCount;
	/** onResume 时是否需要重新加载数据 */
	private boolean isLoadData;
	private Timer timer; // 计时器
	private TimerTask timerTask;
	private boolean isRefershWork;
	/**
	 * Set on each successful reply and cleared when load-more fires, so repeated load-more
	 * triggers before the reply arrives do not issue extra requests.
	 */
	private boolean isLoadMore;// 加载更多所需要的操作
	private View line1;
	private View line2;
	private RelativeLayout classify;// 分类
	private RelativeLayout brand;// 品牌

	private View.OnClickListener onClick;
	private LinearLayout loadingData_pb;
	private RelativeLayout loading_failed;

	/** 点击ListView */
	private PLA_AdapterView.OnItemClickListener xlistviewonitem = new PLA_AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			// Subtracts one because XListView places its pull-refresh header at position 0, so
			// list position 1 is index 0 of data_pageIndex.
			intentCommoditydDetails(position - 1);

		}

	};

	
	/**
	 * Keeps the tab buttons and their underline views from the given layout; if this has not run
	 * before initView, initView looks them up in the activity's buy_now_layout instead.
	 */
	public void setHeaderButton(LinearLayout layout) {
		classify = (RelativeLayout) layout.findViewById(R.id.classify);
		brand = (RelativeLayout) layout.findViewById(R.id.brand);
		line1 = layout.findViewById(R.id.line1);
		line2 = layout.findViewById(R.id.line2);
       
	}
	
	/**
	 * Used when the system recreates the fragment; onCreateView and initView then fill in getdata,
	 * loadingToast and the header buttons.
	 */
	public FlashSaleFragment() {
	}
	
	/**
	 * Takes GetData plus the shared loading dialog and toast that
	 * KurarayFragment.getFragmentMethod sets up, and starts at page one.
	 */
	public FlashSaleFragment(HomePageActivity activity) {
		mActivity = activity;
		getdata = new GetData(activity);
		KurarayFragment.getFragmentMethod(activity);
		KurarayFragment.LOADINGTOAST.dismiss();
		loadingToast = KurarayFragment.LOADINGTOAST;
		toast = KurarayFragment.TOAST;
		pageIndex = 1;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		mActivity = getActivity();
		loadingToast = LoadingDataDialogManager.init(mActivity);
		isGetdataNull();
		view = inflater.inflate(R.layout.speed_dial_scrol, null);		
		initView();
		// Without a connection the failure view replaces the progress bar and the pull gestures
		// stay disabled; the request below is started either way.
		boolean isNet = NetWorkHelper.isNetworkConnected(mActivity);
		loadingData_pb.setVisibility(View.VISIBLE);
		if (isNet) { // 有网
			xlistview.setPullLoadEnable(true); // 可以加载更多
			xlistview.setPullRefreshEnable(true); // 可以刷新
			xlistview.setXListViewListener(onLoadMore); // 刷新
		} else {
			loading_failed.setVisibility(View.VISIBLE);
			loadingData_pb.setVisibility(View.GONE);
		}
		// Resets paging so the first reply is handled as page one.
		pageIndex = 1;
		KurarayFragment.setSQUARE(xlistview.getVisibility()); // 记录状态
		loadingToast.dismiss();
		ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable); // 获取商品数据
		// Cleared here so the onResume that follows view creation does not load again; later
		// resumes see it set.
		isLoadData = false;
		xlistview.setOnItemClickListener(xlistviewonitem);
		return view;
	}

	/** 跳转商品信息 */
	public void intentCommoditydDetails(int position) {
		// Items without a GoodsNumber fall back to an empty string and open nothing.
		String goodsNumber = data_pageIndex.get(position).getStringNoNull(
				"GoodsNumber", "");

		if (!"".equals(goodsNumber)) {
			Intent intent = new Intent(context, CommoditydDetailsActivity.class);
			intent.putExtra("GoodsNumber", goodsNumber);
			context.startActivity(intent);
		}
	}

	/** 初始化 */
	public void initView() {
		View no_data = LayoutInflater.from(mActivity).inflate(
				R.layout.nodata_classproduct, null); // 列表没数据时显示
		loadingData_pb = (LinearLayout) view.findViewById(R.id.loadingData_pb);
		loading_failed = (RelativeLayout) view
				.findViewById(R.id.loading_failed);
		xlistview = (XListView) view.findViewById(R.id.flash_sale_xlist);
		xlistview.setEmptyView(no_data);
		if (classify == null) // 没有设置过头部按钮时（如系统重建），取首页的
			setHeaderButton((LinearLayout) mActivity.findViewById(R.id.buy_now_layout));
		// Toggles which underline is visible: line1 under classify, line2 under brand.
		onClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.classify:
					Toast.makeText(mActivity, "分类", Toast.LENGTH_SHORT).show();
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.INVISIBLE);

					break;
				case R.id.brand:
					Toast.makeText(mActivity, "品牌", Toast.LENGTH_SHORT).show();
					line1.setVisibility(View.INVISIBLE);
					line2.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		};
		classify.setOnClickListener(onClick);
		brand.setOnClickListener(onClick);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the countdown so the Timer does not keep posting while the fragment is not in
		// front.
		stopCountDown();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isLoadData) { // 加载过数据
			// No data yet: show progress, hide the list and request again.
			if (data_pageIndex == null) {
				if (loadingToast == null) {
					KurarayFragment.getFragmentMethod(getActivity());
					loadingToast = KurarayFragment.LOADINGTOAST;
					toast = KurarayFragment.TOAST;
				}
				loadingToast.dismiss();
				loadingData_pb.setVisibility(View.VISIBLE);
				xlistview.setVisibility(View.GONE);
				ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable); // 获取商品数据
			} else {
				// Cached data: a pageIndex of 2 makes flashSaleAdapter take its first-page path,
				// building a new adapter over the cached list and restarting the countdown that
				// onPause stopped.
				pageIndex = 2;
				loadingData_pb.setVisibility(View.GONE);
				partLoadData(null, data_pageIndex);
			}
		}
		isLoadData = true;
		isRefershWork = false;
	}

	/** 确保 getdata 不为空 */
	private void isGetdataNull() {
		if (getdata == null) {
			this.getdata = new GetData(context);
		}
	}

	/** 携带参数,初始化,获取数据 */
	private Runnable GetAdvertising_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				isGetdataNull();
				// Page and PageSize are read when the runnable runs, so the listeners set
				// pageIndex before submitting it.
				JsonMap<String, Object> param = new JsonMap<String, Object>();
				param.put("ShelfCode",
						GetDataConfing.GetListByShelf);
				param.put("Page", pageIndex);
				param.put("PageSize", pageSize);
				// Request code 103 comes back as what in callback, which handles only that code.
				getdata.doPost(callback,
						"http://api.shop.example/Goods/GetListByShelf/", param,
						103);
				Log.i("My", "==>>>=//获取数据");
			} catch (Exception e) {
				// Clearing isRefershFirst lets a later pull-to-refresh retry.
				loadingToast.dismiss();
				isRefershFirst = false;
				e.printStackTrace();
			}
		}
	};

	/** 获取数据成功回调 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			loadingData_pb.setVisibility(View.GONE);
			if (GetData.HTTP_RESULT_STATUES_SUCCESS == index) {

				// On success the refresh and load-more indicators stop and load-more is allowed
				// again.
				isLoadMore = true;
				isRefershFirst = false;
				onLoad();
				loadingToast.dismiss();
				if (103 == what) {
					Log.i("My", "==>>>=限时抢购的数据" + data.toString());
					// pageIndex advances only for a non-empty reply. For example, a refresh sets
					// it to 1, and a successful reply makes it 2 before partLoadData runs.
					if (data != null && data.size() > 0) {
						pageIndex++;
						partLoadData(data, null);
					}
				}
			} else {
				if (data_pageIndex == null) {

				}
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,
				int index) {
		}
	};

	/**
	 * With data_pageIndex null, the list comes from the reply through KurarayFragment.leliremove;
	 * otherwise the cached list passed in is reused. PageCount records the batch size, and an
	 * empty batch turns off load-more and shows the footer's no-more text.
	 */
	public void partLoadData(JsonMap<String, Object> data,
			List<JsonMap<String, Object>> data_pageIndex) {
		loadingData_pb.setVisibility(View.GONE);
		if (data_pageIndex == null) {
			list = data.getList_JsonMap("List"); // 获取数据
			list = KurarayFragment.leliremove(data);
		} else {
			list = data_pageIndex;
		}
		xlistview.setVisibility(View.VISIBLE);
		PageCount = list.size(); // 获取数据条数

		// 没有获取到数据(没有更多数据)
		if (PageCount < 1) {
			isLoadMore = false;
			xlistview.setFooterText(); // 没有更多数据
		} else {
			isLoadMore = true;
			xlistview.setPullLoadEnable(true); // 可以加载更多
			xlistview.setFooterText(false);
		}
		flashSaleAdapter(list);
	}
	
	/**
	 * Page one (pageIndex 2 after the increment) gets a new adapter over data and starts the
	 * countdown. Any later page is appended to data_pageIndex and the adapter notified. The list
	 * is hidden when the combined list is empty.
	 */
	private void flashSaleAdapter(List<JsonMap<String, Object>> data) {
		loadingToast.dismiss();
		if (isdata) {
			if (2 == pageIndex) { // 第一页数据
				data_pageIndex = data;
				adapter = new FlashSaleAdapter(context, bitmapUtils,
						data_pageIndex, 0, callBack_shoping, 1, null);
				xlistview.setAdapter(adapter);
				startCountDown();
			} else {
				data_pageIndex.addAll(data); // 动态添加
				adapter.notifyDataSetChanged();
			}
			if (data_pageIndex.size() == 0) {
				xlistview.setVisibility(View.GONE);
			} else {
				xlistview.setVisibility(View.VISIBLE);
			}
		} else {
			adapter = new FlashSaleAdapter(context, bitmapUtils,
					data_pageIndex, 0, callBack_shoping, 0, null);
			xlistview.setAdapter(adapter);
			startCountDown();
			isdata = true;
		}
		// Waits for a layout pass so the width is known, then gives each of the two columns half
		// the width less 10 pixels; a 720-pixel list gives 350. The listener removes itself, so it
		// runs once per call.
		xlistview.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int WidthCount = (xlistview.getWidth() / 2) - 10; // 中间空格
						adapter.setItemWidth(WidthCount);
						xlistview.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	/** 启动计时器 */
	private void startCountDown() {
		// Starts only when there is an adapter with items to count down.
		if (adapter != null && (data_pageIndex != null && data_pageIndex.size() > 0)) {
			startCountDown(true);
		}
	}

	/** 启动计时器 */
	private void startCountDown(boolean runningState) {
		// Stopping any running timer first means repeated starts never leave two timers posting.
		stopCountDown();
		try {
			timerTask = new TimerTask() {
				@Override
				public void run() {
					// The Timer thread only posts a message; the view updates happen in mHandler.
					Message msg = Message.obtain();
					msg.what = 1;
					mHandler.sendMessage(msg);
				}
			};
			timer = new Timer();
			// First tick after one second, then one every second.
			timer.schedule(timerTask, 1000, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 限时抢购,控制计时器,修改时间 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					if (adapter != null && adapter.getCount() > 0) {
						// 修改计时器的textview
						int firstVisible = xlistview.getFirstVisiblePosition();
						int lastVisible = xlistview.getLastVisiblePosition();
						int range = lastVisible - firstVisible;
						for (int x = 0; x <= range; x++) {
							adapter.updateTime(firstVisible + x);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/** xlist刷新加载更多接口 */
	private XListView.IXListViewListener onLoadMore = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// Ignored while a refresh is outstanding; resetting pageIndex to 1 makes the reply
			// replace the list.
			if (!isRefershFirst) {
				pageIndex = 1;
				ThreadPoolManager.getInstance().execute(
						GetAdvertising_Runnable); // 获取商品数据
				isRefershFirst = true;
			}
		}

		@Override
		public void onLoadMore() {
			// PageCount is the size of the last batch, so an empty last batch only stops the
			// footer.
			if (PageCount < 1) { // 加载数据没有,则不再加载数据
				onLoad();
			} else {
				if (isLoadMore) {
					ThreadPoolManager.getInstance().execute(
							GetAdvertising_Runnable); // 获取商品数据
				} else {
					onLoad();
				}
				// Cleared whether or not a request started; the next successful reply sets it
				// again.
				isLoadMore = false;
			}
		}
	};

	/**
	 * Applies the same refresh and load-more rules as onLoadMore, for the telromex XListView
	 * listener type.
	 */
	private telromex.util.used.view.XListView.IXListViewListener onTelromexLoadMore = new telromex.util.used.view.XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			if (!isRefershFirst) {
				pageIndex = 1;
				ThreadPoolManager.getInstance().execute(
						GetAdvertising_Runnable); // 获取商品数据
				isRefershFirst = true;
			}
		}

		@Override
		public void onLoadMore() {
			if (PageCount < 1) { // 加载数据没有,则不再加载数据
				onLoad();
			} else {
				if (isLoadMore) {
					ThreadPoolManager.getInstance().execute(
							GetAdvertising_Runnable); // 获取商品数据
				} else {
					onLoad();
				}
				isLoadMore = false;
			}
		}
	};

	/** 清空计时器 */
	private void stopCountDown() {
		// The null check lets this run when no timer exists, as onPause and onDestroy may both
		// call it.
		if (timer != null) {
			try {
				timerTask.cancel();
				timer.cancel();
				timerTask = null;
				timer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 购物车回调 */
	private FlashSaleAdapter.CartCallBack callBack_shoping = new FlashSaleAdapter.CartCallBack() {

		@Override
		public void Cart(JsonMap<String, Object> data, int position,
				int gridLists) {
		}
	};

	/** 加载购物车回调 */
	private ShoppingCartProcess.ShoppingCallBack shopping_callback = new ShoppingCartProcess.ShoppingCallBack() {

		// Both overloads do nothing.
		@Override
		public void ShoppingCart(boolean IsSuccess, int index,
				String ErrorMessage, JsonMap<String, Object> cartData) {
		}

		@Override
		public void ShoppingCart(boolean IsSuccess, int index,
				String ErrorMessage, int howMuchInCart) {
		}
	};

	/** 统一调用 xlist加载完数据的方法 */
	private void onLoad() {
		try {
			// Ends both the refresh header and load-more footer animations; any exception is
			// printed, not thrown.
			xlistview.stopRefresh();
			xlistview.stopLoadMore();
			xlistview.setRefreshTime("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Ends the Timer thread together with the fragment.
		stopCountDown();
		super.onDestroy();
	}
}
