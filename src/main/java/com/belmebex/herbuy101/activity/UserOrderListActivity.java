/*
 * Shows the signed-in user's orders in three pull-to-refresh lists (all orders, PayStatus 1 and
 * PayStatus 2) and lets the user cancel or pay an order from a row. Requests run on
 * ThreadPoolManager threads and report to one shared callback, which tells replies apart by
 * request code: 128, 129 and 130 for the lists and 135 for a cancel. Each list keeps its own page
 * index, which the callback raises after every reply, and setAdapter reads that index to decide
 * between building a new adapter and appending. The selected tab, held in flog, decides which list
 * refresh, load-more and onLoad act on. Any reload must therefore set the page index back to 1
 * before its request runs.
 */
package com.belmebex.herbuy101.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.UserOrderListAdapter;
import com.belmebex.herbuy101.util.Confing;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telromex.util.used.json.JsonMap;
import telromex.util.used.view.XListView;

/**
 * Implements View.OnClickListener only for the empty-state button found inside noData_view; other
 * clicks go to injected handlers or to listener fields.
 */
public class UserOrderListActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.uol_btn_back)
	private ImageButton uol_btn_back;
	@ViewInject(R.id.uol_tv_title)
	private TextView uol_tv_title;
	@ViewInject(R.id.uol_btn_fun)
	private ImageButton uol_btn_fun;
	@ViewInject(R.id.rl_topbar)
	private RelativeLayout rlTopBar;
	@ViewInject(R.id.uol_tv_home)
	private TextView uol_tv_home;
	@ViewInject(R.id.u_o_top_tv_num_no_pay_order)
	private TextView tv_num_no_pay_order;

	@ViewInject(R.id.noData_view)
	private RelativeLayout noData_view;//无数据
	/**
	 * Looked up by id inside noData_view in onCreate rather than injected.
	 */
	private LinearLayout loading_no_data_txt_context;//无数据
	private Button shopping_cart_home_buy;//无数据

	@ViewInject(R.id.u_o_rl_top_all_order)
	private RelativeLayout rl_top_all_order;
	@ViewInject(R.id.u_o_rl_top_no_pay_order)
	private RelativeLayout rl_top_no_pay_order;
	@ViewInject(R.id.u_o_rl_top_paied_order)
	private RelativeLayout rl_top_paied_order;

	@ViewInject(R.id.u_o_rl_top_red_line_all_order)
	private ImageView iv_red_line_all_order;
	@ViewInject(R.id.u_o_rl_top_red_line_no_pay_order)
	private ImageView iv_red_line_no_pay_order;
	@ViewInject(R.id.u_o_rl_top_red_line_paied_order)
	private ImageView iv_red_line_paied_order;

	@ViewInject(R.id.u_o_lv_all_order)
	private XListView lv_all_order;
	@ViewInject(R.id.u_o_lv_nopay_order)
	private XListView lv_nopay_order;
	@ViewInject(R.id.u_o_lv_paied_order)
	private XListView lv_paied_order;

	private ListView menulistRight;
	private View layoutRight;
	/**
	 * Rebuilt by getList each time the popup opens; the position of each entry is what the menu's
	 * click switch matches on.
	 */
	private List<Map<String, Object>> list;
	private PopupWindow popRight;
	private Dialog dialogLogin;
	private TextView dialog_name;
	private TextView dialog_confirm;
	private TextView dialog_cancel;

	private int[] PageCount = new int[3];// 各分页（按flog：0全部 1已支付 2未支付）末页的条数
	private int adapterposition;
	/**
	 * Holds the order picked in dialog so the confirm button can pass it to cancel later.
	 */
	private String orderNumber;
	private String userId;

	/**
	 * Selected tab: 0 is all orders, 1 the PayStatus 1 list, 2 the PayStatus 2 list; it is also
	 * the index into PageCount and isLoadMore.
	 */
	private int flog=0;
	/**
	 * Next page to request for the all, PayStatus 1 and PayStatus 2 lists in that order. Each
	 * starts at 1 and the callback raises it after every successful page, so it reads 2 right
	 * after a first page.
	 */
	private int pageIndex1 = 1;
	private int pageIndex2 = 1;
	private int pageIndex3 = 1;
	private boolean[] isLoadMore = new boolean[3];// 各分页能否加载更多
	/**
	 * True while a refresh request is out; onRefresh ignores new pulls until a list reply clears
	 * it.
	 */
	private boolean isRefershFirst;

	private UserOrderListAdapter allAdapter;
	/**
	 * Backing rows for each adapter: a first page becomes the list itself and later pages are
	 * appended to it, so item clicks index straight into it.
	 */
	private List<JsonMap<String, Object>> alldata_pageIndex;
	private UserOrderListAdapter nopayAdapter;
	private List<JsonMap<String, Object>> nopaydata_pageIndex;
	private UserOrderListAdapter payAdapter;
	private List<JsonMap<String, Object>> paydata_pageIndex;
	private UserOrderListActivity mContext;
	
	/**
	 * Built in onCreate with this activity; ordercallback sends orders with PayCode "120" to it.
	 */
	private PayDemoActivity pay_treasure;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order_list);
		ImmersedNotificationBar mNB = new ImmersedNotificationBar(this);
		mNB.setStateBarColor(getResources().getColor(R.color.title_home));
		ViewUtils.inject(this);//注入view和事件
		mContext = this;
		// Load-more stays off until a non-empty page arrives, when the callback turns it on.
		lv_all_order.setPullLoadEnable(false);
		lv_all_order.setPullRefreshEnable(true);
		lv_all_order.setXListViewListener(onLoadMore);
		lv_nopay_order.setPullLoadEnable(false);
		lv_nopay_order.setPullRefreshEnable(true);
		lv_nopay_order.setXListViewListener(onLoadMore);
		lv_paied_order.setPullLoadEnable(false);
		lv_paied_order.setPullRefreshEnable(true);
		lv_paied_order.setXListViewListener(onLoadMore);
		
		// Stays hidden until a reply or a tab switch finds the current list empty.
		noData_view.setVisibility(View.GONE);
		
		uol_btn_fun.setOnClickListener(myListener);
		uol_tv_title.setText(getString(R.string.u_o_l_title));
		uol_btn_fun.setVisibility(View.VISIBLE);
		uol_tv_home.setVisibility(View.GONE);
		
		loading_no_data_txt_context = (LinearLayout) noData_view.findViewById(R.id.loading_no_data_txt_context);
		shopping_cart_home_buy = (Button) noData_view.findViewById(R.id.shopping_cart_home_buy);
		shopping_cart_home_buy.setOnClickListener(this);
		
		// Created before getInitUrl so a row's pay button can use it as soon as rows appear.
		pay_treasure = new PayDemoActivity(this);
		getInitUrl();
	}

	//添加右侧菜单的数据
	public List<Map<String, Object>> getList(){

		// Builds a fresh three-entry menu on every call; the entry order must match the cases in
		// the popup's item click switch (0 message, 1 call, 2 home).
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("pic", R.drawable.msg_icon_back);
		map1.put("name", getString(R.string.leave_msg));
		list.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("pic", R.drawable.dial_phone_);
		map2.put("name", getString(R.string.service));
		list.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("pic", R.drawable.home_back);
		map3.put("name", getString(R.string.order_confirm_gohome));
		list.add(map3);

		return list;
	}
	/**
	 * Toggles the menu popup under uol_btn_fun: a tap while it shows dismisses it, otherwise a new
	 * popup is inflated and shown.
	 */
	private View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if(popRight!=null&&popRight.isShowing()){
				popRight.dismiss();
			}else{
				layoutRight = getLayoutInflater().inflate(R.layout.pop_menulist, null);//弹出框布局
				menulistRight = (ListView) layoutRight.findViewById(R.id.menulist);

				SimpleAdapter listAdapter = new SimpleAdapter(UserOrderListActivity.this,
						getList(),
						R.layout.pop_menuitem,
						new String[]{"pic", "name"},
						new int[]{R.id.iv_menuitem, R.id.menuitem});

				//给ListView绑定适配器
				menulistRight.setAdapter(listAdapter);

				//设置ListView子项的点击事件
				menulistRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
							case 0:{
								Intent intent = new Intent(UserOrderListActivity.this, ContactCustomerServiceActivity.class);
								startActivity(intent);
								break;
							}
							case 1:{
								// 拨打电话
								callphone();
								break;
							}
							case 2:{//返回首页
								MyApplication.setReturnToTheHomePage(0);
								Intent intent = new Intent(mContext, HomePageActivity.class);
								// NEW_TASK with CLEAR_TASK removes every activity in the task, so
								// going back from the home page does not return here.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								break;
							}
							default:
								break;
						}

						// Closes the menu after any item, including those that started another
						// screen.
						if(popRight!=null&&popRight.isShowing()){
							popRight.dismiss();
						}
					}
				});

				//设置宽高
				popRight = new PopupWindow(layoutRight, uol_btn_fun.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

				ColorDrawable cd = new ColorDrawable(0);//设置背景全透明
				popRight.setBackgroundDrawable(cd);
				popRight.setAnimationStyle(R.style.AnimationFade);

				popRight.update();
				popRight.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				popRight.setTouchable(true);
				//点击PopupWindow以外的地方PopupWindow消失
				popRight.setOutsideTouchable(true);
				popRight.setFocusable(true);

				// Worked offset: with the top bar's bottom at 150 px and a 100 px tall button, the
				// popup drops (150 - 100) / 2 = 25 px below the button.
				int top = rlTopBar.getBottom();

				//一定要在控件(相对) 下面显示
				popRight.showAsDropDown(uol_btn_fun, 0, (top - uol_btn_fun.getHeight()) / 2);
				// Consumes ACTION_OUTSIDE and dismisses; every other touch returns false so the
				// popup handles it as usual.
				popRight.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						boolean ret = false;
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popRight.dismiss();
							ret = true;
						}
						return ret;
					}
				});
			}
		}
	};
	@OnClick(R.id.uol_btn_back)
	public void back(View v){
		finish();
	}

	@Override
	public void getInitUrl() {
		// Shown once for all three requests; the first successful reply of any kind dismisses it.
		loadingToast.show();
		// The three requests run in parallel and may answer in any order; each reply fills only
		// its own list, chosen by request code.
		ThreadPoolManager.getInstance().execute(Getorder0_Runnable);//全部订单
		ThreadPoolManager.getInstance().execute(Getorder1_Runnable);//已支付
		ThreadPoolManager.getInstance().execute(Getorder2_Runnable);//未支付
	}

	/**
	 * Reload or next page for the selected tab only. It reads flog and the page index when it runs
	 * on the pool thread, and unlike the startup runnables it also sends PageSize.
	 */
	private Runnable Getorder_Runnable = new Runnable() {//listview 刷新与加载
		public void run() {
			try {
				userId = sp.getString("id", "");
				JsonMap<String, Object> sParams = new JsonMap<String, Object>();
				sParams.put("PageSize", Confing.PageSize);
				sParams.put("OrderType", 0);
				// flog 0 sends neither OrderStatus nor PayStatus; flog 1 and 2 send the flog value
				// itself as PayStatus.
				if (flog==0) {
					sParams.put("Page",pageIndex1);
					mGetData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId, sParams,
							128);
				}else if (flog==1) {
					sParams.put("OrderStatus", 0);
					sParams.put("PayStatus",flog);
					sParams.put("Page",pageIndex2);
					mGetData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId, sParams,
							129);
				}else if (flog==2) {
					sParams.put("OrderStatus", 0);
					sParams.put("PayStatus",flog);
					sParams.put("Page",pageIndex3);
					mGetData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId, sParams,
							130);
				}

			} catch (Exception e) {
				// Any failure while building or sending the request closes the loading toast so it
				// does not stay on screen.
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * Startup fetch of page pageIndex1 for the all-orders list, answered with code 128.
	 */
	private Runnable Getorder0_Runnable = new Runnable() {//全部订单
		public void run() {
			try {
				userId = sp.getString("id", "");
				JsonMap<String, Object> sParams = new JsonMap<String, Object>();
				sParams.put("Page",pageIndex1);
				sParams.put("OrderType", 0);
				mGetData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId, sParams,
						128);

			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * Startup fetch with PayStatus 1 and code 129, which fills lv_paied_order.
	 */
	private Runnable Getorder1_Runnable = new Runnable() {//已支付
		public void run() {
			try {
				userId = sp.getString("id", "");
				JsonMap<String, Object> sParams = new JsonMap<String, Object>();
				sParams.put("PayStatus",1);
				sParams.put("OrderStatus", 0);
				sParams.put("Page",pageIndex2);
				sParams.put("OrderType", 0);
				mGetData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId, sParams,
						129);
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * Startup fetch with PayStatus 2 and code 130, which fills lv_nopay_order; its reply also
	 * carries TotalCount for the badge.
	 */
	private Runnable Getorder2_Runnable = new Runnable() {//未支付
		public void run() {
			try {
				userId = sp.getString("id", "");
				JsonMap<String, Object> sParams = new JsonMap<String, Object>();
				sParams.put("PayStatus",2);
				sParams.put("OrderStatus", 0);
				sParams.put("Page",pageIndex3);
				sParams.put("OrderType", 0);
				mGetData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId, sParams,
						130);

			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};

	/**
	 * Single handler for every request here: what is the request code and index is the HTTP
	 * outcome. On success with null or empty data only the loading toast is closed.
	 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> data,int what,int index) {
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {// 返回成功
				loadingToast.dismiss();
				if (data != null && data.size() > 0) {
					//全部订单
					if(what==128){
						// Load-more is reopened and the refresh flag cleared first, so the next
						// pull or scroll can fire again.
						isLoadMore[0] = true;
						isRefershFirst = false;
						// onLoad acts on the tab that flog selects when this reply arrives.
						onLoad();
						// Raised before setAdapter reads it: a first page leaves pageIndex1 at 2,
						// which makes setAdapter build a new adapter; any other value appends.
						pageIndex1++;
						List<JsonMap<String, Object>> data_list = data.getList_JsonMap("List");
						PageCount[0] = data_list.size();
						// An empty page marks the end, so the footer is set and further loads are
						// blocked; a non-empty page turns pull-to-load on.
						if (PageCount[0] < 1){
							lv_all_order.setFooterText();
							isLoadMore[0] = false;
						}else {
							lv_all_order.setPullLoadEnable(true);
							isLoadMore[0] = true;
							lv_all_order.setFooterText(false);
						}
						//刷新控件
						setAdapter(data_list,0);
					}else if(what==129){

						isLoadMore[1] = true;
						isRefershFirst = false;
						onLoad();
						pageIndex2++;
						List<JsonMap<String, Object>> data_list = data.getList_JsonMap("List");
						PageCount[1] = data_list.size();
						if (PageCount[1] < 1){
							lv_paied_order.setFooterText();
							isLoadMore[1] = false;
						}else {
							lv_paied_order.setPullLoadEnable(true);
							isLoadMore[1] = true;
							lv_paied_order.setFooterText(false);
						}
						setAdapter(data_list,1);
					}else if(what==130){

						isLoadMore[2] = true;
						isRefershFirst = false;
						onLoad();
						pageIndex3++;
						List<JsonMap<String, Object>> data_list = data.getList_JsonMap("List");
						// Badge example: TotalCount 7 shows "7", 150 shows "99+", and 0 or a
						// missing value hides it.
						int totalCount = data.getInt("TotalCount", 0);
						if (totalCount > 0){
							tv_num_no_pay_order.setVisibility(View.VISIBLE);
							tv_num_no_pay_order.setText(totalCount > 99 ? "99+" : totalCount + "");
						}else {
							tv_num_no_pay_order.setVisibility(View.GONE);
						}
						PageCount[2] = data_list.size();
						if (PageCount[2] < 1){
							lv_nopay_order.setFooterText();
							isLoadMore[2] = false;
						}else {
							lv_nopay_order.setPullLoadEnable(true);
							isLoadMore[2] = true;
							lv_nopay_order.setFooterText(false);
						}
						setAdapter(data_list,2);

					}else  if(what==135){//取消订单
						// On success every page index goes back to 1, so the three fresh replies
						// each count as a first page and replace their lists.
						boolean isSuccess = data.getBoolean("IsSuccess", false);

						if (isSuccess){
							pageIndex1 = 1;
							pageIndex2 = 1;
							pageIndex3 = 1;
							getInitUrl();
							String msg = getString(R.string.cancel_the_order_successfully);
							toast.showToast(msg);
						}else {
							toast.showToast(data.getString("ErrorMessage"));
						}

					}
				}
			} else {
				// The failure path reads its message from data under "error_msg".
				toast.showToast(data.getString("error_msg"));
			}
		}
		// None of these requests use list-shaped replies.
		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {

		}
	};
	private XListView.IXListViewListener onLoadMore = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			// Allows only one refresh at a time; the next list reply clears the flag.
			if (!isRefershFirst) {

				// Resetting only the selected tab's index makes its reply, with the index then at
				// 2, replace the list instead of appending.
				if (flog == 0){
					pageIndex1 = 1;
				}else if (flog == 1){
					pageIndex2 = 1;
				}else if (flog == 2){
					pageIndex3 = 1;
				}

				//刷新数据
				ThreadPoolManager.getInstance().execute(Getorder_Runnable);
				isRefershFirst = true;
			}
		}

		@Override
		public void onLoadMore() {

			// PageCount holds the size of the last page. With a page size of 10 and 7 rows last
			// time, there is no further page, so load-more only stops the footer spinner.
			if (PageCount[flog] < Confing.PageSize) {
				onLoad();
			} else {
				// isLoadMore is true only after a reply, and it is cleared right after dispatch,
				// which blocks a second fetch of the same page until that reply arrives.
				if (isLoadMore[flog]) {
					ThreadPoolManager.getInstance().execute(Getorder_Runnable);
				}else {
					onLoad();
				}
				isLoadMore[flog] = false;
			}
		}
	};
	/**
	 * Sends the cancel on a pool thread with code 135; when the reply reports success, the
	 * callback reloads all lists.
	 */
	public void cancel( String orderNumber) {
		final String ordernumber = orderNumber;

		Runnable cancel_Runnable = new Runnable() {//取消订单
			public void run() {
				try {
					mGetData.doPost(callback, "https://api.shop.example/Order/Cancel/" + ordernumber, 135,false);
				} catch (Exception e) {
					loadingToast.dismiss();
					e.printStackTrace();
				}
			}
		};
		loadingToast.dismiss();
		ThreadPoolManager.getInstance().execute(cancel_Runnable);
	}

	/**
	 * Shows either the given tab's list or the shared noData_view; tag 0 is all orders, 1 the
	 * PayStatus 1 list, and any other value the PayStatus 2 list. A null or empty backing list
	 * counts as no data.
	 */
	private void validateDatas(int tag) {
		if (tag == 0) {
			if (alldata_pageIndex == null || alldata_pageIndex.size() == 0) {
				lv_all_order.setVisibility(View.GONE);
				noData_view.setVisibility(View.VISIBLE);
			} else {
				lv_all_order.setVisibility(View.VISIBLE);
				noData_view.setVisibility(View.GONE);
			}
		} else if (tag == 1) {
			if (paydata_pageIndex == null || paydata_pageIndex.size() == 0) {
				lv_paied_order.setVisibility(View.GONE);
				noData_view.setVisibility(View.VISIBLE);
			} else {
				lv_paied_order.setVisibility(View.VISIBLE);
				noData_view.setVisibility(View.GONE);
			}
		} else {
			if (nopaydata_pageIndex == null || nopaydata_pageIndex.size() == 0) {
				lv_nopay_order.setVisibility(View.GONE);
				noData_view.setVisibility(View.VISIBLE);
			} else {
				lv_nopay_order.setVisibility(View.VISIBLE);
				noData_view.setVisibility(View.GONE);
			}
		}		
	}
	/**
	 * Installs or extends a tab's rows. A page index of 2 means the data is the first page: it
	 * becomes the backing list and a new UserOrderListAdapter is set. Any other index appends to
	 * the existing list and notifies the adapter, so a first page must already have been handled.
	 */
	private void setAdapter(List<JsonMap<String, Object>> data,int flag) {

		if (flag == 0) {
			if (pageIndex1==2) {

				// Only the all-orders tab swaps in noData_view for an empty first page; the other
				// two install an adapter over the empty list.
				if (data==null || data.size()==0) {
					lv_all_order.setVisibility(View.GONE);
					noData_view.setVisibility(View.VISIBLE);
					return;
				}
				alldata_pageIndex = data;
				allAdapter = new UserOrderListAdapter(mContext,alldata_pageIndex,
						R.layout.item_user_order_list, new String[]{
						"GoodsName"}, new int[]{R.id.item_o_l_product_name},0,bitmapUtils,bitmapUtilsAvatar,ordercallback);
				lv_all_order.setAdapter(allAdapter);

			}else{

				alldata_pageIndex.addAll(data);
				allAdapter.notifyDataSetChanged();
			}
		}else if(flag == 1){
			if (pageIndex2==2) {

				paydata_pageIndex = data;
				payAdapter = new UserOrderListAdapter(mContext,paydata_pageIndex,
						R.layout.item_user_order_list, new String[]{
						"GoodsName"}, new int[]{R.id.item_o_l_product_name},0,bitmapUtils,bitmapUtilsAvatar,ordercallback);
				lv_paied_order.setAdapter(payAdapter);

			}else{

				paydata_pageIndex.addAll(data);
				payAdapter.notifyDataSetChanged();
			}
		}
		else if(flag == 2){
			if (pageIndex3==2) {

				nopaydata_pageIndex = data;
				nopayAdapter = new UserOrderListAdapter(mContext,nopaydata_pageIndex,
						R.layout.item_user_order_list, new String[]{
						"GoodsName"}, new int[]{R.id.item_o_l_product_name},0,bitmapUtils,bitmapUtilsAvatar,ordercallback);
				lv_nopay_order.setAdapter(nopayAdapter);

			}else{

				nopaydata_pageIndex.addAll(data);
				nopayAdapter.notifyDataSetChanged();
			}
		}

		// A short page sets the "no more data" footer. With a page size of 10, 7 rows leave
		// remainder 7 and set it, while 10 or 20 rows leave 0 and keep the footer. An empty list
		// also leaves 0; the callback has already handled that case.
		if (data==null || data.size() % Confing.PageSize !=0) {

			if (flag == 0) {
				lv_all_order.setFooterText(getString(R.string.there_are_no_more_data));
			}else if (flag == 1) {
				lv_paied_order.setFooterText(getString(R.string.there_are_no_more_data));
			}else if (flag == 2) {
				lv_nopay_order.setFooterText(getString(R.string.there_are_no_more_data));
			}
		}
	}

	/**
	 * Reads the service number from resources and passes it to dialogphone.
	 */
	public void callphone(){
		String phonenum = getString(R.string.customerService_phone_num);
		dialogphone(phonenum);
	}

	/**
	 * Does nothing if the tab is already selected; otherwise it shows only this tab's list and red
	 * line, and validateDatas picks list or empty view from rows already loaded, without a new
	 * request.
	 */
	@OnClick(R.id.u_o_rl_top_all_order)
	public void allorder(View v){
		if (this.flog!=0) {
			this.flog = 0;

			lv_all_order.setVisibility(View.VISIBLE);
			lv_nopay_order.setVisibility(View.GONE);
			lv_paied_order.setVisibility(View.GONE);

			iv_red_line_all_order.setVisibility(View.VISIBLE);
			iv_red_line_no_pay_order.setVisibility(View.INVISIBLE);
			iv_red_line_paied_order.setVisibility(View.INVISIBLE);
			validateDatas(0);
		}
	}

	@OnClick(R.id.u_o_rl_top_no_pay_order)
	public void nopayorder(View v){
		if (this.flog!=2) {
			this.flog = 2;

			lv_all_order.setVisibility(View.GONE);
			lv_nopay_order.setVisibility(View.VISIBLE);
			lv_paied_order.setVisibility(View.GONE);

			iv_red_line_all_order.setVisibility(View.INVISIBLE);
			iv_red_line_no_pay_order.setVisibility(View.VISIBLE);
			iv_red_line_paied_order.setVisibility(View.INVISIBLE);
			validateDatas(2);
		}
	}

	@OnClick(R.id.u_o_rl_top_paied_order)
	public void paiedorder(View v){
		if (this.flog!=1) {
			this.flog = 1;

			lv_all_order.setVisibility(View.GONE);
			lv_nopay_order.setVisibility(View.GONE);
			lv_paied_order.setVisibility(View.VISIBLE);

			iv_red_line_all_order.setVisibility(View.INVISIBLE);
			iv_red_line_no_pay_order.setVisibility(View.INVISIBLE);
			iv_red_line_paied_order.setVisibility(View.VISIBLE);
			validateDatas(1);
		}
	}

	/**
	 * Ends the pull and load animations and stamps the refresh time on the list for the current
	 * flog.
	 */
	private void onLoad() {
		if (flog == 0) {
			lv_all_order.stopRefresh();
			lv_all_order.stopLoadMore();
			lv_all_order.setRefreshTime(getString(R.string.txt_time_just));
		}else if (flog == 1) {
			lv_paied_order.stopRefresh();
			lv_paied_order.stopLoadMore();
			lv_paied_order.setRefreshTime(getString(R.string.txt_time_just));
		}else if (flog == 2) {
			lv_nopay_order.stopRefresh();
			lv_nopay_order.stopLoadMore();
			lv_nopay_order.setRefreshTime(getString(R.string.txt_time_just));
		}
	}
	/**
	 * position - 1 skips the one row ahead of the data, so the first order is index 0; fields are
	 * then read from the backing list the adapter shows.
	 */
	@OnItemClick(R.id.u_o_lv_all_order)
	public void allListItemClick(AdapterView<?> parent, View v, int position, long id) {
		position = position - 1;
		System.out.println(alldata_pageIndex);
		String orderNo = alldata_pageIndex.get(position).getStringNoNull("OrderNumber");
		// A missing OrderStatus or OrderType defaults to 1.
		int status = alldata_pageIndex.get(position).getInt("OrderStatus",1);
		int orderType = alldata_pageIndex.get(position).getInt("OrderType",1);
		String OrderStatus = getOrderStatus(status);
		godetail(orderNo, OrderStatus, status, orderType);
	}
	@OnItemClick(R.id.u_o_lv_nopay_order)
	public void NopayListItemClick(AdapterView<?> parent, View v, int position, long id) {
		position = position - 1;
		Log.d("==>", "" + nopaydata_pageIndex.get(position));
		System.out.println(nopaydata_pageIndex);
		String orderNo = nopaydata_pageIndex.get(position).getStringNoNull("OrderNumber");
		int status = nopaydata_pageIndex.get(position).getInt("OrderStatus", 1);
		int orderType = nopaydata_pageIndex.get(position).getInt("OrderType", 1);
		String OrderStatus = getOrderStatus(status);
		godetail(orderNo, OrderStatus, status, orderType);
	}
	@OnItemClick(R.id.u_o_lv_paied_order)
	public void PaiedListItemClick(AdapterView<?> parent, View v, int position, long id) {
		position = position - 1;
		System.out.println(paydata_pageIndex);
		String orderNo = paydata_pageIndex.get(position).getStringNoNull("OrderNumber");
		int status = paydata_pageIndex.get(position).getInt("OrderStatus", 1);
		int orderType = paydata_pageIndex.get(position).getInt("OrderType", 1);
		String OrderStatus = getOrderStatus(status);
		godetail(orderNo, OrderStatus, status, orderType);
	}
	/**
	 * Remembers the order number, then builds the confirm dialog: touches outside it do not close
	 * it, but back does.
	 */
	public void dialog(JsonMap<String, Object> data) {
		//dialog
		orderNumber = data.getString("OrderNumber");

		dialogLogin = new Dialog(this, R.style.loginDialogTheme);
		dialogLogin.setCanceledOnTouchOutside(false);
		dialogLogin.setCancelable(true);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		dialog_name = (TextView) view.findViewById(R.id.dialog_name);
		dialog_name.setText(getString(R.string.are_you_sure_you_cancel_the_order));
		dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		dialog_confirm.setText(getString(R.string.affirm));
		dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		dialog_cancel.setText(getString(R.string.temporarily_not_cancel));

		dialogLogin.setContentView(view);

		dialog_confirm.setOnClickListener(onClickListener);
		dialog_cancel.setOnClickListener(onClickListener);
		dialogLogin.show();
	}
	/**
	 * Confirm cancels the remembered order and closes the dialog; the other button only closes it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.dialog_confirm:
					cancel(orderNumber);
					dialogLogin.cancel();
					break;
				case R.id.dialog_cancel:
					dialogLogin.cancel();
					break;
				default:
					break;
			}
		};
	};
	/**
	 * Maps status codes 1, 3, 4, 5, 6 and 12 to fixed labels; any other code, 2 for example,
	 * returns an empty string.
	 */
	private String getOrderStatus(int status) {
		String OrderStatus = "";
		switch (status) {
			case 1:
				OrderStatus = "新订单";
				break;
			case 3:
				OrderStatus = "订单已确认";
				break;
			case 4:
				OrderStatus = "已发货";
				break;
			case 5:
				OrderStatus = "订单已取消";
				break;
			case 6:
				OrderStatus = "订单已完成";
				break;
			case 12:
				OrderStatus = "待发货";
				break;
			default:
				break;
		}
		return OrderStatus;
	}
	//订单详情
	public void godetail( String orderNo, String orderStatus,int status,int orderType) {
		// Passes the order number, label and status as string extras msg1 to msg3 and always "0"
		// as msg4, and starts the screen for a result with request code 2.
		Intent intent = new Intent(mContext, UserOrderDetailActivity.class);
		intent.putExtra("msg1", orderNo);
		intent.putExtra("msg2", orderStatus);
		intent.putExtra("msg3", status+"");
		intent.putExtra("msg4", "0");
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with code 1 reloads all three lists, with every page index reset so each
		// reply replaces its list.
		if(resultCode==1){
			pageIndex1 = 1;
			pageIndex2 = 1;
			pageIndex3 = 1;
			getInitUrl();
		}
	}

	/**
	 * Handles row buttons from the adapter: flog 3 asks to cancel and flog 1 starts payment; other
	 * values do nothing. This flog is the parameter, not the tab field.
	 */
	private UserOrderListAdapter.MyOrderCallBack ordercallback = new UserOrderListAdapter.MyOrderCallBack(){

		@Override
		public void click(JsonMap<String,Object> data, int position,int flog) {
			adapterposition = position;
			if(flog==3){
				dialog(data);
			}else if(flog==1){
				String OrderNumber = data.getStringNoNull("OrderNumber", "");
				String Subtotal = data.getStringNoNull("TotalAmount", "0");
				data.getString("GoodsName","");
				// Payment needs a non-empty order number and a TotalAmount other than the exact
				// string "0"; the row's data is stored on the application before paying.
				if(!OrderNumber.equals("")&&!"0".equals(Subtotal)){
					//提交支付
					getMyApplication().setAddorderdata(data);
					// PayCode "120" goes to pay_treasure with the successful callback; any other
					// code opens WXPayEntryActivity with the amount formatted by
					// StringUtil.getFormatMoney.
					if(data.getStringNoNull("PayCode","").equals("120")){
						pay_treasure.pay(OrderNumber,successful);
					}else{
						Intent intent = new Intent(mContext, WXPayEntryActivity.class);
						intent.putExtra("OrderNumber", OrderNumber);
						intent.putExtra("Subtotal", StringUtil.getFormatMoney(Subtotal));
						startActivity(intent);
					}

				}
			}
		}
	};
	/**
	 * Called by pay_treasure: on success it reloads all lists from page 1 and brings
	 * OrderConfirmActivity to the front; a failure does nothing.
	 */
	AddOrderActivity.PayForSuccessOrfailure successful = new AddOrderActivity.PayForSuccessOrfailure() {

		@Override
		public void payForSuccessOrfailure(boolean isSuccessful) {
			if(isSuccessful){
				pageIndex1 = 1;
				pageIndex2 = 1;
				pageIndex3 = 1;
				mContext.getInitUrl();
				Intent intent = new Intent(mContext,OrderConfirmActivity.class);//交易成功跳转到成功界面
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	};

	/**
	 * Handles the empty-state button: it clears the task into HomePageActivity, plays a slide
	 * animation and finishes this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shopping_cart_home_buy:{
				Intent intent = new Intent(this, HomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
				break;
			}
			default:
				break;
		}
	}

}
