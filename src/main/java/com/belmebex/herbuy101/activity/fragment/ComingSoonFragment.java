/*
 * Shows a paged, pull-to-refresh list of upcoming goods and lets a signed-in user set or cancel an
 * on-sale reminder for each item. The page runnable posts the current page number to the
 * coming-soon endpoint on a pool thread, and the shared callback routes each reply by its method
 * code (105 list, 141 add reminder, 142 cancel reminder). ComingSoonAdapter() either rebuilds the
 * adapter or appends rows, depending on pageIndex. A broadcast with the KurarayFragment.Refresh
 * action clears the list and reloads page one, and onResume restores the cart badge and the saved
 * scroll position.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.LogInActivity;
import com.belmebex.herbuy101.activity.ShoppingCartActivity;
import com.belmebex.herbuy101.adapter.ComingSoonAdapter;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.List;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;
import telromex.util.used.view.XListView;

public class ComingSoonFragment extends Fragment {

	private XListView coming_soon_xlist;
	private LoadingDataDialogManager loadingToast;// 加载数据等待框
	private ToastUtil toast;
	private Activity mActivity;
	/**
	 * Number of the next page to request; the callback increments it after each page arrives, so
	 * after the first page it is 2.
	 */
	private int pageIndex;// 页
	/**
	 * Pixel offset of the first visible child, saved when scrolling changes state and reapplied in
	 * onResume.
	 */
	private int scrollTop;// XListView的滚动状态
	private int scrollPos;// XListView的滚动状态
	/**
	 * Number of rows held in data_pageIndex, compared with totalCount to decide whether more pages
	 * exist.
	 */
	private int PageCount;// 当前查询出来的数量
	private int totalCount;// 数据库中数据的数量
	/**
	 * True only while no page fetch is pending; onLoadMore clears it and a list reply sets it
	 * again, so only one next-page request runs at a time.
	 */
	private boolean isLoadMore;// 加载下页
	/**
	 * True while a pull-to-refresh request is in flight, which stops onRefresh from starting a
	 * second one.
	 */
	private boolean isRefershFirst;// 加载第一页
	private ComingSoonAdapter comingsoonadapter;
	private List<JsonMap<String, Object>> data_pageIndex;
	private GetData getdata;
	private RelativeLayout loading_no_data, loading_failed_coming,
			include_fragment_coming_soon;
	private ImageView back_to_top_new, cart_back_new;
	private View view;
	private TextView text_gone;
	private TextView cart_number;
	private LinearLayout loadingData_pb;
	private BitmapUtils bitmapUtils;
	/**
	 * Set false by the refresh broadcast so that the next onResume does not rebuild the adapter
	 * from the list that was just cleared; onResume sets it back to true.
	 */
	private boolean refresh = true;
	public SharedPreferences sp;
	private int page_size = 10;
	private String quantity, loginquantity;// 购物车数量
	/**
	 * Row whose reminder was tapped, kept so the 141/142 reply can switch that row's icon.
	 */
	private int position;

	/**
	 * Sets up collaborators from KurarayFragment and starts at page 1; onCreateView replaces the
	 * activity, GetData, dialog and toast with ones built from getActivity().
	 */
	public static ComingSoonFragment newInstance(Activity mActivity) {
		ComingSoonFragment comingsoonfragment = new ComingSoonFragment();
		comingsoonfragment.mActivity = mActivity;
		comingsoonfragment.getdata = new GetData(comingsoonfragment.mActivity);
		KurarayFragment.getFragmentMethod(comingsoonfragment.mActivity);
		KurarayFragment.LOADINGTOAST.dismiss();
		comingsoonfragment.loadingToast = KurarayFragment.LOADINGTOAST;
		comingsoonfragment.toast = KurarayFragment.TOAST;
		comingsoonfragment.pageIndex = 1;
		return comingsoonfragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		getdata = new GetData(mActivity);
		loadingToast = LoadingDataDialogManager.init(mActivity);
		toast = ToastUtil.initToast(mActivity);
		view = inflater.inflate(R.layout.fragment_coming_soon, null);
		initView();
		sp = mActivity.getSharedPreferences("sp_userinfo",
				Context.MODE_APPEND);
		// 上下拉刷新功能
		coming_soon_xlist.setPullLoadEnable(false);
		coming_soon_xlist.setPullRefreshEnable(true);
		coming_soon_xlist.setXListViewListener(onLoadMore);
		back_to_top_new.setOnClickListener(comingsoononclick);
		cart_back_new.setOnClickListener(comingsoononclick);// 购物车按钮返回
		// Registers the refresh receiver here, and onDestroy unregisters it, so the two must stay
		// paired.
		pageIndex = 1;
		// 图文加载工具类
		bitmapUtils = new BitmapUtils(mActivity.getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_image_2);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_image_2);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(mActivity).scaleDown(3));
		IntentFilter filter = new IntentFilter(KurarayFragment.Refresh);
		mActivity.registerReceiver(broadcastReceiver, filter);
		coming_soon_xlist.setOnItemClickListener(xlist_oninte);
		// Records the first visible position when the list goes idle, and the first child's top (0
		// when there is no child), so onResume can restore the exact scroll point.
		coming_soon_xlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int top = 0;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos = coming_soon_xlist.getFirstVisiblePosition();
				}
				View firstChild = coming_soon_xlist.getChildAt(0);
				if (firstChild != null) {
					top = firstChild.getTop();
				} else {
					top = 0;
				}
				scrollTop = top;
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return view;
	}

	/**
	 * 初始化一些控件
	 */
	public void initView() {
		coming_soon_xlist = (XListView) view
				.findViewById(R.id.coming_soon_xlist_telromex);
		loading_no_data = (RelativeLayout) view
				.findViewById(R.id.loading_no_data_coming);
		loading_failed_coming = (RelativeLayout) view
				.findViewById(R.id.loading_failed_coming);
		include_fragment_coming_soon = (RelativeLayout) view
				.findViewById(R.id.include_fragment_coming_soon);
		text_gone = (TextView) include_fragment_coming_soon
				.findViewById(R.id.text_gone);
		cart_number = (TextView) include_fragment_coming_soon
				.findViewById(R.id.cart_number);
		cart_back_new = (ImageView) include_fragment_coming_soon
				.findViewById(R.id.cart_back_new);
		back_to_top_new = (ImageView) include_fragment_coming_soon
				.findViewById(R.id.back_to_top_new);
		loadingData_pb = (LinearLayout) view.findViewById(R.id.loadingData_pb);
	}

	@Override
	public void onResume() {
		// Rebuilds view references if they are missing, because everything below touches them.
		if (coming_soon_xlist == null)
			initView();
		// A null list means nothing has loaded yet, so the progress bar is shown and the first
		// page is fetched.
		if (data_pageIndex == null) {
			loadingData_pb.setVisibility(View.VISIBLE);
			loading_no_data.setVisibility(View.GONE);
			loading_failed_coming.setVisibility(View.GONE);
			coming_soon_xlist.setVisibility(View.GONE);
			loadingToast.dismiss();
			ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
		} else {
			loadingData_pb.setVisibility(View.GONE);
			coming_soon_xlist.setVisibility(View.VISIBLE);
			if (refresh) {
				isLoadMore = true;
				isRefershFirst = false;
				onLoad();
				// Forcing pageIndex to 2 makes ComingSoonAdapter() treat the kept rows as a first
				// page and attach a fresh adapter to the rebuilt view.
				pageIndex = 2;
				PageCount = data_pageIndex.size();
				if (PageCount < 1) {
					coming_soon_xlist.setFooterText();// 显示暂无数据
					isLoadMore = false;// 不可加载下页
				} else {
					coming_soon_xlist.setPullLoadEnable(true);
					isLoadMore = true;
					coming_soon_xlist.setFooterText(false);
				}
				ComingSoonAdapter(data_pageIndex);
			}
		}
		// 显示购物车数量
		if ("".equals(MyApplication.getmApplication().getUserId_2())) {
			quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
			ShoppingcartIconToHide(quantity, false);
		} else {
			loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
			ShoppingcartIconToHide(loginquantity, false);
		}
		refresh = true;
		super.onResume();
		// Runs after the list is repopulated, so the saved position refers to rows that exist.
		coming_soon_xlist.setSelectionFromTop(scrollPos, scrollTop);
	};

	/**
	 * 对购物车信息对处理
	 */
	public void ShoppingcartIconToHide(String quantity, boolean isAdd) {
		// An empty count hides the badge; text_gone is only ever shown here, when isAdd is true.
		if ("".equals(quantity)) {
			cart_number.setVisibility(View.GONE);
		} else {
			cart_number.setVisibility(View.VISIBLE);
			cart_number.setText(quantity);
			if (isAdd) {
				text_gone.setVisibility(View.VISIBLE);
			}
		}
	}

	// 自定义适配器回调
	private ComingSoonAdapter.ComingSoonOnSaleToRemind remind = new ComingSoonAdapter.ComingSoonOnSaleToRemind() {
		@Override
		public void onSaleToRemind(int position, boolean notify,
				String goodsNumber) {
			ComingSoonFragment.this.position = position;
			// With no stored user id the login screen opens instead of calling the server.
			if (("").equals(sp.getString("id", ""))) {
				Intent comingSoon = new Intent(mActivity, LogInActivity.class);
				startActivity(comingSoon);
			} else {
				// 设置商品上架提醒
				addGoodsOnSale_cancelGoodsOnSale(notify, goodsNumber);
			}
		}
	};

	/** 用户点击了通知提醒/取消提醒 */
	private void addGoodsOnSale_cancelGoodsOnSale(
			final boolean isSetNotify,
			final String goodsNumber) {
		Runnable remind_Runnable = new Runnable() {
			public void run() {
				try {
					JsonMap<String, Object> jm = new JsonMap<String, Object>();
					// A stored id that is not numeric throws here; the catch below closes the
					// dialog and clears the refresh guard.
					jm.put("CustomerId", Integer.parseInt(sp.getString("id", "")));
					System.out.println(jm);

					// The notify flag is the current state, so true sends a cancel (code 142) and
					// false sends an add (code 141).
					if (isSetNotify) {// 是否设置了上架提醒
						getdata.doPost(
								callback,
								"http://api.shop-service.example/Notify/CancelGoodsOnSale/"
										+ goodsNumber, jm, 142);
					} else {
						getdata.doPost(
								callback,
								"http://api.shop-service.example/Notify/AddGoodsOnSale/" + goodsNumber,
								jm, 141);
					}

				} catch (Exception e) {
					e.printStackTrace();
					loadingToast.dismiss();
					isRefershFirst = false;
				}

			}
		};
		loadingToast.dismiss();
		ThreadPoolManager.getInstance().execute(remind_Runnable);
	}

	/**
	 * 数据获取
	 */
	private Runnable GetAdvertising_Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Loads the preferences here if they have not been loaded yet, because the id
				// lookups below need them.
				if(null == sp)
					sp = mActivity.getSharedPreferences("sp_userinfo",
							Context.MODE_APPEND);
				JsonMap<String, Object> map = new JsonMap<String, Object>();
				// Requests page pageIndex with page_size rows; CustomerId is sent only when a user
				// id is stored.
				map.put("Page", pageIndex);
				map.put("PageSize", page_size);
				if (!"".equals(sp.getString("id", "")))
					map.put("CustomerId",
							Integer.parseInt(sp.getString("id", "")));
				getdata.doPost(callback,
						"http://api.shop-service.example/Goods/GetComingSoonList/", map, 105);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
				isRefershFirst = false;
			}
		}
	};

	

	/**
	 * 返回数据处理
	 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		public void response(JsonMap<String, Object> lists, int method,
				int index) {
			// Every reply hides the dialog and the progress bar first, whatever its outcome.
			loadingToast.dismiss();
			loadingData_pb.setVisibility(View.GONE);
			System.out.println(lists);
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS && lists != null) {
				if (method == 105) {
					coming_soon_xlist.setVisibility(View.VISIBLE);
					isLoadMore = true;
					isRefershFirst = false;
					totalCount = lists.getInt("TotalCount", 0);
					onLoad();
					// Advancing here means the next request asks for the following page. Example:
					// a refresh sets 1, this sets 2, and ComingSoonAdapter() then sees 2 and
					// replaces the list.
					pageIndex++;
					Log.i("My", "即将上线" + lists.toString());
					List<JsonMap<String, Object>> arrayList = lists
							.getList_JsonMap("List");
					ComingSoonAdapter.JSONData(arrayList);
					totalCount = lists.getInt("TotalCount", 0);
					// Counts the rows held before this reply is merged by the ComingSoonAdapter()
					// call below. Example: first page with TotalCount 25 gives 0 < 25, so loading
					// more is enabled.
					PageCount = (data_pageIndex == null) ? 0 : data_pageIndex.size();
					if (PageCount >= totalCount) {
						coming_soon_xlist.setFooterText();// 显示暂无数据
						isLoadMore = false;// 不可加载下页
					} else {
						coming_soon_xlist.setPullLoadEnable(true);
						coming_soon_xlist.setFooterText(false);
						isLoadMore = true;
					}
					ComingSoonAdapter(arrayList);
				} else if (142 == method) {
					if (lists.getBoolean("IsSuccess", false)) {
						// Uses the row stored by the reminder callback, because the reply does not
						// carry a position.
						comingsoonadapter.remindIconToTwitch(position, false);
						toast.showToast(R.string.goods_online_reminder_has_cancelled);
					} else {
						toast.showToast(lists.getStringNoNull("ErrorMessage"));
					}

				} else if (141 == method) {
					if (lists.getBoolean("IsSuccess", false)) {
						comingsoonadapter.remindIconToTwitch(position, true);
						toast.showToast(R.string.goods_online_remind_success);
					} else {
						toast.showToast(lists.getStringNoNull("ErrorMessage"));
					}
				}
			} else if (method == 105) {
				isLoadMore = true;
				isRefershFirst = false;
				onLoad();
				if (data_pageIndex == null)
					loading_failed_coming.setVisibility(View.VISIBLE);
			}
		}

		public void responseList(List<JsonMap<String, Object>> list,
				int method, int index) {
		}
	};

	public void onDestroy() {
		mActivity.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	};

	// 页面点击事件
	View.OnClickListener comingsoononclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_to_top_new:// 回到顶部
				// Scrolls to the top only once an adapter is attached.
				if (comingsoonadapter != null) {
					coming_soon_xlist.smoothScrollToPositionFromTop(0, 0);
				}
				break;
			case R.id.cart_back_new:// 点击了购物车图标
				quantity = MyApplication.getmApplication()
						.getNoUserCartGoodsTotal();
				loginquantity = MyApplication.getmApplication()
						.getUserCartGoodsTotal();
				Intent cart = new Intent(mActivity, ShoppingCartActivity.class);// 购物车页面跳转
				// Flags the cart as empty only when both the guest and signed-in totals are empty
				// strings.
				if ("".equals(quantity) && "".equals(loginquantity)) {
					cart.putExtra("isEmpty", true);
				}
				startActivity(cart);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 上架提醒Item项
	 */
	private AdapterView.OnItemClickListener xlist_oninte = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// 列表有头部，位置减一
			JsonMap<String, Object> map = data_pageIndex.get(position - 1);
			String goodsNumber = map.getStringNoNull("GoodsNumber", "");// 所有商品的的id
			// 所有商品页面详情跳转
			if (!"".equals(goodsNumber)) {
				Intent intent = new Intent(mActivity,
						CommoditydDetailsActivity.class);
				intent.putExtra("GoodsNumber", goodsNumber);
				mActivity.startActivity(intent);
			}
		}
	};

	/**
	 * 上拉加载，下拉刷新监听
	 */
	private XListView.IXListViewListener onLoadMore = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Starts at most one refresh at a time; the reply or an exception resets the guard.
			if (!isRefershFirst) {
				pageIndex = 1;
				ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
				isRefershFirst = true;
			}
		}

		@Override
		public void onLoadMore() {
			// When every known row is already held, this only stops the footer animation.
			if (PageCount >= totalCount) {
				onLoad();
			} else {
				if (isLoadMore) {
					ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
				} else {
					onLoad();
				}
				// Blocks further page requests until the list reply sets it true again.
				isLoadMore = false;
			}
		}
	};

	/**
	 * 找到第一页数据，进行适配器。输出到页面上
	 */
	private void ComingSoonAdapter(List<JsonMap<String, Object>> pageData) {
		// A pageIndex of 2 means the rows are the first page: they replace the held list and a new
		// adapter is attached. Any other value appends the rows to the same list and notifies the
		// adapter.
		if (2 == this.pageIndex) {// 判断是否是第一页
			loading_failed_coming.setVisibility(View.GONE);// 进来直接隐藏
			this.data_pageIndex = pageData;
			comingsoonadapter = new ComingSoonAdapter(mActivity, this.data_pageIndex,
					R.layout.coming_soon_item, new String[] { "BannerImagePath",
							"Slogan", "GoodsName" }, new int[] {
							R.id.coming_soon_image, R.id.coming_soon_text,
							R.id.coming_soon_text_number }, 0, bitmapUtils,remind);
			coming_soon_xlist.setAdapter(comingsoonadapter);
		} else {
			data_pageIndex.addAll(pageData);
			comingsoonadapter.notifyDataSetChanged();
		}
		// The no-data layout follows the size of the held list, not the size of this page.
		if (data_pageIndex.size() == 0) {
			loading_no_data.setVisibility(View.VISIBLE);
		} else {
			loading_no_data.setVisibility(View.GONE);
		}

		// A short page is taken as the last one. Example: 7 rows gives 7 % 10 = 7, so loading
		// stops and the footer says there is no more. An empty page or exactly 10 rows gives 0, so
		// loading stays enabled.
		if (pageData.size() % page_size != 0) {
			coming_soon_xlist.setPullLoadEnable(false);
			coming_soon_xlist.setFooterText(getString(R.string.there_are_no_more_data));
		} else {
			coming_soon_xlist.setPullLoadEnable(true);
		}
	}

	/**
	 * 上下拉刷新的方法
	 */
	private void onLoad() {
		// Ends both the refresh and load-more animations and clears the refresh time; any
		// exception from the list is only logged.
		if (coming_soon_xlist != null) {
			try {
				coming_soon_xlist.stopRefresh();
				coming_soon_xlist.stopLoadMore();
				coming_soon_xlist.setRefreshTime("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 收到刷新广播后重新加载列表
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(KurarayFragment.Refresh)) {
				pageIndex = 1;
				refresh = false;
				// Clearing in place also empties the adapter, which holds the same list object.
				if (data_pageIndex != null) {
					data_pageIndex.clear();
				}
				loadingToast.dismiss();
				// Fetches page one again; its reply has pageIndex 2 and so rebuilds the adapter.
				ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
			}
		}
	};
}
