/*
 * Shows one shelf of goods as a paged, pull-to-refresh list and lets the user open an item's
 * details or add it to the cart. A background runnable posts the shelf query for the current page,
 * and the response callback either builds a new adapter (first page) or appends to the shared row
 * list (later pages). Cart adds go to the local guest cart when no user id is set, otherwise to
 * the server first, and both paths refresh the cart badge. The page counter and loading flags are
 * shared between the refresh and load-more listeners and the response callback.
 */
package com.belmebex.herbuy101.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.ShoppingCartProcess;
import com.belmebex.herbuy101.adapter.FlashSaleAdapter;
import com.belmebex.herbuy101.adapter.LeliAdapter;
import com.belmebex.herbuy101.bean.CartItemBean;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.GetDataConfing;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

public class SeparateFamilybrandsItemActivity extends AymActivity{

	/**
	 * When true the rows come straight from the response's "List" entry; when false they are
	 * passed through KurarayFragment.leliremove.
	 */
	private boolean isToggle = true; // 用于两个数据请求之间的切换
	private LeliAdapter lineadapter; // 两个的列表适配
	/**
	 * Set while a pull-to-refresh request is pending so a second pull does not queue another;
	 * cleared when a response succeeds or the request throws.
	 */
	private boolean isRefershFirst;
	/**
	 * isLoadMore allows one load-more request until the next successful response; isRefershWork,
	 * when set, makes the next onResume skip its reload.
	 */
	private boolean isLoadMore, isRefershWork; // 标记是否重新获取数据
	/**
	 * Every row shown so far; the adapter is built over this list, so appending to it and
	 * notifying updates the view.
	 */
	private List<JsonMap<String, Object>> data_pageIndex;
	private BitmapUtils bitmapUtils;

	private ToastUtil toast;
	private GetData getdata;
	private LoadingDataDialogManager loadingToast;
	private Activity mActivity;

	private FlashSaleAdapter adapter;
	private int orderby = 1; // 定义排序
	/**
	 * Page to request next; it starts at 1 and is incremented after each successful response, so
	 * it reads 2 right after the first page arrives.
	 */
	private int pageIndex;
	private int pageSize = 20;
	/**
	 * Row count of the last page received; below 1 it stops load-more.
	 */
	private int PageCount;
	private String quantity;
	private String loginquantity;
	private boolean isInitialization = true; // 用于XListView第一次初始化的情况
	private XListView xGridView;
	private ShoppingCartProcess scp;
	private ImageView back_to_top_new;
	private ImageView cart_back_new;
	private RelativeLayout include_separate_familybrands_item;
	private TextView text_gone;
	private TextView cart_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.separate_familybrands_item_activity);
		ViewUtils.inject(this); // 注解
		/** 设置Fragment的值 */
		KurarayFragment.getFragmentMethod(this);
		// The shared loading dialog is dismissed here because this screen manages its own loading
		// state.
		KurarayFragment.LOADINGTOAST.dismiss();
		initView();
		getdata = new GetData(this);
		loadingToast = KurarayFragment.LOADINGTOAST;
		toast = KurarayFragment.TOAST;
		bitmapUtils = KurarayFragment.BITMAPUTILS;

		scp = new ShoppingCartProcess(this); // 购物车
		// Load-more stays off until a non-empty page arrives and the response callback turns it
		// on.
		xGridView.setPullLoadEnable(false);
		xGridView.setPullRefreshEnable(true);
		xGridView.setXListViewListener(onLoadMore);
		pageIndex = 1;
				
		back_to_top_new.setOnClickListener(viewChangeItemClick);
		cart_back_new.setOnClickListener(viewChangeItemClick);
		
		KurarayFragment.setSwitchStatus(KurarayFragment.getRBUTTON());
		KurarayFragment.setSQUARE(xGridView.getVisibility());

		// The list stays hidden until the first successful response, so the empty view does not
		// flash before any data has loaded.
		if (isInitialization)
			xGridView.setVisibility(View.GONE);
		xGridView.setOnItemClickListener(xlistviewonitem);
	}
	
	/**
	 * Opens the details screen for the row at the given data index; rows without a GoodsNumber are
	 * ignored.
	 */
	public void intentCommoditydDetails(int position){
		String goodsNumber = data_pageIndex.get(position).getStringNoNull(
				"GoodsNumber", "");
		if (!"".equals(goodsNumber)) {
			Intent intent = new Intent(SeparateFamilybrandsItemActivity.this,
					CommoditydDetailsActivity.class);
			intent.putExtra("GoodsNumber", goodsNumber);
			startActivity(intent);
		}
	}

	@SuppressWarnings("deprecation")
	public void initView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View no_data = inflater.inflate(R.layout.nodata_classproduct, null);
		xGridView = (XListView) findViewById(R.id.flash_sale_xlist);
		xGridView.setEmptyView(no_data);
		
		include_separate_familybrands_item = (RelativeLayout) findViewById(R.id.include_separate_familybrands_item);
		text_gone = (TextView) include_separate_familybrands_item
				.findViewById(R.id.text_gone);
		cart_number = (TextView) include_separate_familybrands_item
				.findViewById(R.id.cart_number);
		cart_back_new = (ImageView) include_separate_familybrands_item
				.findViewById(R.id.cart_back_new);
		back_to_top_new = (ImageView) include_separate_familybrands_item
				.findViewById(R.id.back_to_top_new);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 on every return to the screen unless isRefershWork asked to skip it
		// once; the flag is cleared right after.
		if (!isRefershWork) {
			isToggle = true;// 用于两个数据请求之间的切换
			pageIndex = 1;
			xGridView.setVisibility(KurarayFragment.getSQUARE());

			loadingToast.dismiss();
			ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
		}
		isRefershWork = false;
		// An empty user id means a guest, so the badge shows the guest cart total instead of the
		// logged-in total.
		if ("".equals(MyApplication.getmApplication().getUserId_2())) {
			quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
			ShoppingcartIconToHide(quantity, false);
		} else {
			loginquantity = MyApplication.getmApplication() .getUserCartGoodsTotal();
			ShoppingcartIconToHide(loginquantity, false);
		}
	}

	/**
	 * An empty text hides the badge; otherwise it shows the count, and when is is true it also
	 * shows the added notice, which hindfreshAd hides 1500 ms later.
	 */
	public void ShoppingcartIconToHide(String text, boolean is) {
		if ("".equals(text))
			cart_number.setVisibility(View.GONE);
		else {
			cart_number.setVisibility(View.VISIBLE);
			cart_number.setText(text);
			if (is) {
				text_gone.setVisibility(View.VISIBLE);
				hindfreshAd();
			}
		}
	}

	private void hindfreshAd() {
		Handler handlerhind = new Handler();
		handlerhind.postDelayed(new Runnable() {
			public void run() {
				text_gone.setVisibility(View.GONE);
			}
		}, 1500);
	}

	private PLA_AdapterView.OnItemClickListener xlistviewonitem = new PLA_AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			// Subtracts one for the list's header row, so list position 1 maps to data index 0.
			intentCommoditydDetails(position - 1);
		}
	};
	
	private AdapterView.OnItemClickListener xlist_oninte = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			intentCommoditydDetails(position - 1);
			}
	};

	/**
	 * 线性和网格的切换
	 */

	public void lineSquare() {
		refreshGridData();
		KurarayFragment.setSwitchStatus(2);
		KurarayFragment.setRBUTTON(2);
	}

	public void lineSquareOrderby() {
		if (KurarayFragment.getSwitchStatus() == 2) {
			refreshGridData();
		}
	}

	/**
	 * Reloads from page 1 in the grid layout and saves the list's visibility in KurarayFragment so
	 * onResume can restore it.
	 */
	private void refreshGridData() {
		try {
			Log.i("My", "网格");
			pageIndex = 1;
			isToggle = true;
			xGridView.setVisibility(View.VISIBLE);
			KurarayFragment.setSQUARE(xGridView.getVisibility());
			loadingToast.dismiss();
			ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
		} catch (Exception e) {
			e.printStackTrace();
			loadingToast.dismiss();
			isRefershWork = false;
		}
	}

	View.OnClickListener viewChangeItemClick = new View.OnClickListener() {
		Intent intent;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cart_back_new: // 进入购物车
				quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
				loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
				intent = new Intent(SeparateFamilybrandsItemActivity.this,
						ShoppingCartActivity.class);
				// The cart screen is told it is empty only when both the guest and the logged-in
				// totals are empty strings.
				if ("".equals(quantity) && "".equals(loginquantity))
					intent.putExtra("isEmpty", true);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	// 子线程
	private Runnable GetAdvertising_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Request code 103 tags this shelf query so the callback can tell it apart; page,
				// page size and sort order come from the fields at the moment the runnable runs.
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("ShelfCode",
						GetDataConfing.GetListByShelf);
				params.put("Page", pageIndex);
				params.put("PageSize", pageSize);
				params.put("OrderBy", orderby);
				getdata.doPost(callback,
						"http://api.shop.example/Goods/GetListByShelf/", params,
						103);
				Log.i("My", "==>>>=//获取数据");
			} catch (Exception e) {
				loadingToast.dismiss();
				isRefershFirst = false;
				e.printStackTrace();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void responseList(List<JsonMap<String, Object>> list, int what,
				int index) {
		}

		@SuppressWarnings("unchecked")
		@Override
		public void response(JsonMap<String, Object> result, int what, int index) {

			// Any non-success status only shows the server's error_msg; the page counter and flags
			// are left unchanged.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				isLoadMore = true;
				isRefershFirst = false;
				onLoad();
				loadingToast.dismiss();
				List<JsonMap<String, Object>> data = new ArrayList<JsonMap<String, Object>>();
				switch (what) {
				case 103:
					if (isInitialization) {
						xGridView.setVisibility(View.VISIBLE);
						isInitialization = false;
					}
					// Incremented before flashSaleAdapter runs, which depends on pageIndex being 2
					// to recognise a first page.
					pageIndex++;
					data = new ArrayList<JsonMap<String, Object>>();
					if (result != null){
						if (isToggle) {
							data = result.getList_JsonMap("List");
						} else {
							data = KurarayFragment.leliremove(result);
						}
					}
					PageCount = data.size();
					// An empty page marks the end of the list and disables further load-more
					// requests.
					if (PageCount < 1) {
						xGridView.setFooterText();
						isLoadMore = false;
					} else {
						xGridView.setPullLoadEnable(true);
						xGridView.setFooterText(false);
						isLoadMore = true;
					}
					flashSaleAdapter(data);
				}
				// If nothing has been collected, the list is hidden so the empty view shows
				// instead.
				if (data_pageIndex == null || data_pageIndex.size() == 0) {// 判断空页面的现实
					xGridView.setVisibility(View.GONE);
				}
			} else {
				toast.showToast(result.getString("error_msg"));
			}
		}
	};

	/**
	 * 购物车的回调
	 */
	
	private FlashSaleAdapter.CartCallBack callBack_shoping = new FlashSaleAdapter.CartCallBack() {
		
		@Override
		public void Cart(JsonMap<String, Object> data,int position,int gridLists) {
			// Without braces the else covers only the GoodsImage copy; the cart steps below run in
			// both cases.
			if(gridLists==0)
				KurarayFragment.shoppingCartDat(data);		
			else 
				data.put("GoodsImage",data.getString("ImagePath"));
			if ("".equals(MyApplication.getmApplication().getUserId_2())) {
				// 如果没有Id就进行添加
				CartItemBean cartItemBean = MyApplication.getmApplication() .jsonMapChangeBean(data);
				MyApplication.getmApplication().addCartNoUserBean(cartItemBean, 1);
				quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
				ShoppingcartIconToHide(quantity, true);
				Log.i("My","分类的展示页加入购物车的回调"+data.toString());
			} else {
				// 如果有就进行上传服务器
					scp.AddCustomerId(SeparateFamilybrandsItemActivity.this, data.getInt("GoodsPriceId",0), 1,
						shopping_callback, data);
			}
		}	
	};
			
	private ShoppingCartProcess.ShoppingCallBack shopping_callback = new ShoppingCartProcess.ShoppingCallBack() {

		@Override
		public void ShoppingCart(boolean IsSuccess, int errorCode,
				String ErrorMessage, JsonMap<String, Object> data) {

			// The local logged-in cart is updated only after the server accepts the add, so the
			// badge never counts a rejected item.
			if (IsSuccess) {
				// 如果有ID存到购物车
				MyApplication.getmApplication().addShoppingCartHasUserBean(
						MyApplication.getmApplication().jsonMapChangeBean(data),
						1);
				loginquantity = MyApplication.getmApplication()
						.getUserCartGoodsTotal();
				ShoppingcartIconToHide(loginquantity, true);
				hindfreshAd();
			} else {
				// 失败提示
				toast.showToast(ErrorMessage);
			}
		}

		@Override
		public void ShoppingCart(boolean IsSuccess, int errorCode,
				String ErrorMessage, int quantity) {

		}
	};

	/**
	 * A pageIndex of 2 means page 1 has just arrived, so the row list and adapter are replaced;
	 * any other value appends to the existing rows.
	 */
	private void flashSaleAdapter(List<JsonMap<String, Object>> data)// 网格布局数据初始化
	{
		loadingToast.dismiss();
		if (2 == pageIndex) {
			xGridView.setVisibility(View.VISIBLE);
			data_pageIndex = data;
			adapter = new FlashSaleAdapter(SeparateFamilybrandsItemActivity.this, bitmapUtils,data_pageIndex, 1, callBack_shoping, 0,null);// 赋值
			xGridView.setAdapter(adapter);
		} else {
			data_pageIndex.addAll(data);
			adapter.notifyDataSetChanged();
		}
		// A page shorter than the page size is taken as the last one; for example, 13 rows gives
		// 13 % 20 = 13 and shows the no-more-data footer, while 20 rows does not.
		if (data == null || (data.size() % pageSize) != 0) {
			xGridView.setFooterText(getString(R.string.there_are_no_more_data));
		}
	}

	/**
	 * Stops both the refresh and the load-more indicators, whichever one started the request.
	 */
	private void onLoad() {
		xGridView.stopRefresh();
		xGridView.stopLoadMore();
		xGridView.setRefreshTime(getString(R.string.txt_time_just));
	}

	/**
	 * 用于XListView上拉和下拉的实现
	 * */
	private XListView.IXListViewListener onLoadMore = new XListView.IXListViewListener(){
		@Override
		public void onRefresh() {
			// Refresh restarts at page 1; the response then builds a new adapter because pageIndex
			// becomes 2.
			if (!isRefershFirst) {
				pageIndex = 1;
				ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
				isRefershFirst = true;
			}
		}

		@Override
		public void onLoadMore() {
			// With an empty last page, the load-more indicator is only stopped.
			if (PageCount < 1)
				onLoad();
			else {
				if (isLoadMore)
					ThreadPoolManager.getInstance().execute(
							GetAdvertising_Runnable);
				else
					onLoad();
				// Cleared after each attempt, so repeated load-more triggers send at most one
				// request until a successful response sets it again.
				isLoadMore = false;
			}
		}
	};
	
	private telromex.util.used.view.XListView.IXListViewListener onTelromexLoadMore = new telromex.util.used.view.XListView.IXListViewListener(){
		@Override
		public void onRefresh() {
			if (!isRefershFirst) {
				pageIndex = 1;
				ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
				isRefershFirst = true;
			}
		}

		@Override
		public void onLoadMore() {
			if (PageCount < 1)
				onLoad();
			else {
				if (isLoadMore)
					ThreadPoolManager.getInstance().execute(
							GetAdvertising_Runnable);
				else
					onLoad();
				isLoadMore = false;
			}
		}
	};

	@Override
	public void finish() {
		// Sets the shared layout button state to 2 before the screen closes.
		KurarayFragment.setRBUTTON(2);
		super.finish();
	}



}
