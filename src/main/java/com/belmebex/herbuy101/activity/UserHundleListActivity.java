/*
 * Shows the signed-in user's orders in three pull-to-refresh lists, picked by tabs: every order
 * (flog 0), orders with PayStatus 1 (flog 1) and orders with PayStatus 2 (flog 2). Each list has
 * its own page counter, request tag (128, 129 or 130), data list and adapter. Runnables run on the
 * ThreadPoolManager and post the requests, and the shared callback moves the page forward, builds
 * or extends the adapter and sets the footers. Adapter row callbacks open a cancel dialog (tag
 * 135) or start a payment; a successful cancel, payment or detail result resets all three counters
 * and reloads. A one-second Timer drives row updates through mHandler.
 */
package com.belmebex.herbuy101.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.UserHundleListAdapter;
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

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import telromex.util.used.json.JsonMap;
import telromex.util.used.view.XListView;

public class UserHundleListActivity extends BaseActivity {

	/**
	 * Rows shown by allAdapter. setAdapter replaces this list on the first page and appends to it
	 * on later pages; the item click and timer code read it directly.
	 */
	private List<JsonMap<String, Object>> alldata_pageIndex;
	private List<JsonMap<String, Object>> paydata_pageIndex;
	private List<JsonMap<String, Object>> nopaydata_pageIndex;
	private UserHundleListAdapter allAdapter;
	private UserHundleListAdapter payAdapter;
	private UserHundleListAdapter nopayAdapter;
	/**
	 * Payment helper used when an order's PayCode is "120"; it reports the outcome through the
	 * successful listener.
	 */
	private PayDemoActivity pay_treasure;
	private boolean[] isLoadMore = new boolean[3];// 各分页能否加载更多
	/**
	 * Guards against overlapping pull-to-refresh requests. It is set when a refresh is sent and
	 * cleared by every list response.
	 */
	private boolean isRefershFirst;
	private int[] PageCount = new int[3];// 各分页（按flog：0全部 1已支付 2未支付）末页的条数
	private UserHundleListActivity mContext;
	/**
	 * Order number held between dialog() and the confirm click, which passes it to cancel().
	 */
	private String orderNumber;
	@ViewInject(R.id.uol_tv_home)
	private TextView uol_tv_home;
	@ViewInject(R.id.uol_btn_back)
	private ImageButton uol_btn_back;
	@ViewInject(R.id.uol_btn_fun)
	private ImageButton uol_btn_fun;
	@ViewInject(R.id.uol_tv_title)
	private TextView uol_tv_title;
	@ViewInject(R.id.u_o_lv_all_order)
	private XListView lv_all_order;
	@ViewInject(R.id.u_o_lv_nopay_order)
	private XListView lv_nopay_order;
	@ViewInject(R.id.u_o_lv_paied_order)
	private XListView lv_paied_order;
	@ViewInject(R.id.noData_view)
	private RelativeLayout noData_view;
	private Dialog dialogLogin;
	private TextView dialog_name;
	private TextView dialog_cancel;
	private TextView dialog_confirm;
	private String userId;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Chooses which list the countdown handler updates: true for the all-orders list, false for
	 * the PayStatus 2 list.
	 */
	private boolean isAdapter;
	/**
	 * Position of the row whose button was last tapped.
	 */
	private int adapterposition;
	@ViewInject(R.id.u_o_top_tv_num_no_pay_order)
	private TextView tv_num_no_pay_order;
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
	/**
	 * Selected tab: 0 all orders, 1 lv_paied_order, 2 lv_nopay_order. It indexes isLoadMore and
	 * PageCount and picks the branch in Getorder_Runnable and onLoad.
	 */
	private int flog = 0;
	/**
	 * Next page to ask for on each tab, starting at 1. The callback raises it after each response,
	 * so a value of 2 in setAdapter marks the first page.
	 */
	private int pageIndex1 = 1;
	private int pageIndex2 = 1;
	private int pageIndex3 = 1;
	/** 订单类型参数 */
	private int orderStyle = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order_list);
		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
		ViewUtils.inject(this);
		mContext = this;
		// Load-more stays off until a response returns at least one row; pull-to-refresh is on
		// from the start.
		lv_all_order.setPullLoadEnable(false);
		lv_all_order.setPullRefreshEnable(true);
		lv_all_order.setXListViewListener(onLoadMore);

		lv_nopay_order.setPullLoadEnable(false);
		lv_nopay_order.setPullRefreshEnable(true);
		lv_nopay_order.setXListViewListener(onLoadMore);

		lv_paied_order.setPullLoadEnable(false);
		lv_paied_order.setPullRefreshEnable(true);
		lv_paied_order.setXListViewListener(onLoadMore);

		uol_tv_title.setText(getString(R.string.x_myhundle_order));
		noData_view.setVisibility(View.GONE);
		uol_btn_fun.setVisibility(View.GONE);
		uol_tv_home.setVisibility(View.VISIBLE);
		pay_treasure = new PayDemoActivity(this);
		// Fetches the first page of all three tabs at once, so the counts and lists are ready
		// before the user switches tabs.
		getInitUrl();
	}

	@Override
	public void getInitUrl() {
		loadingToast.show();
		// The three requests run in parallel and their responses can arrive in any order; each one
		// is told apart by its request tag.
		ThreadPoolManager.getInstance().execute(Getorder0_Runnable);
		ThreadPoolManager.getInstance().execute(Getorder1_Runnable);
		ThreadPoolManager.getInstance().execute(Getorder2_Runnable);
	}

	/**
	 * 刷新当前选中的列表
	 */
	private Runnable Getorder_Runnable = new Runnable() {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			try {
				// The user id is read again on each run and appended to the URL path. A missing id
				// leaves the path ending in a bare slash.
				userId = sp.getString("id", "");
				JsonMap<String, Object> params = new JsonMap<String, Object>();

				params.put("PageSize", Confing.PageSize);
				params.put("OrderType", orderStyle);
				if (flog == 0) {
					params.put("Page", pageIndex1);
					mGetData.doPost(callback, "http://api.shop.example/Order/GetList/" + userId, params, 128);
				} else if (flog == 1) {
					// For tabs 1 and 2 the value of flog itself is sent as PayStatus, which
					// matches the fixed values used by Getorder1_Runnable and Getorder2_Runnable.
					params.put("OrderStatus", 0);
					params.put("PayStatus", flog);
					params.put("Page", pageIndex2);
					mGetData.doPost(callback, "http://api.shop.example/Order/GetList/" + userId, params, 129);
				} else if (flog == 2) {
					params.put("OrderStatus", 0);
					params.put("PayStatus", flog);
					params.put("Page", pageIndex3);
					mGetData.doPost(callback, "http://api.shop.example/Order/GetList/" + userId, params, 130);
				}
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * 全部
	 */
	private Runnable Getorder0_Runnable = new Runnable() {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			try {
				userId = sp.getString("id", "");
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Page", pageIndex1);
				params.put("OrderType", orderStyle);
				mGetData.doPost(callback, "http://api.shop.example/Order/GetList/" + userId, params, 128);
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * PayStatus 为 1 的订单
	 */

	private Runnable Getorder1_Runnable = new Runnable() {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			try {
				userId = sp.getString("id", "");
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("PayStatus", 1);
				params.put("OrderStatus", 0);
				params.put("Page", pageIndex2);
				params.put("OrderType", orderStyle);
				mGetData.doPost(callback, "http://api.shop.example/Order/GetList/" + userId, params, 129);
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};

	/**
	 * PayStatus 为 2 的订单
	 */

	private Runnable Getorder2_Runnable = new Runnable() {
		@SuppressWarnings("static-access")
		@Override
		public void run() {
			try {
				userId = sp.getString("id", "");
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("PayStatus", 2);
				params.put("OrderStatus", 0);
				params.put("Page", pageIndex3);
				params.put("OrderType", orderStyle);

				mGetData.doPost(callback, "http://api.shop.example/Order/GetList/" + userId, params, 130);
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	/**
	 * 请求成功回调
	 */
	@SuppressWarnings("unchecked")
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			// Tags 128 to 130 are list pages for tabs 0 to 2, and 135 is the cancel result.
			List<JsonMap<String, Object>> orders = null;
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				loadingToast.dismiss();
				if (data == null) {
					return;
				}
				// An empty or null body returns before onLoad, so the list's refresh or load-more
				// indicator is not stopped here.
				if (data.size() <= 0) {
					return;
				}

				if (what == 128) {
					// Marks this tab as able to load more again, which undoes the false set in
					// onLoadMore while the request was pending.
					isLoadMore[0] = true;
					isRefershFirst = false;
					// onLoad stops the indicators of the tab selected now, which is not always the
					// tab this response belongs to.
					onLoad();
					// The page counter is raised before setAdapter. A fresh load that starts at 1
					// therefore reaches setAdapter as 2, which tells it to replace the list
					// instead of appending.
					pageIndex1++;
					orders = data.getList_JsonMap("List");

					// An empty page turns the footer into its no-more state and blocks loading
					// more. Any rows turn load-more on.
					PageCount[0] = orders.size();
					if (PageCount[0] < 1) {
						lv_all_order.setFooterText();
						isLoadMore[0] = false;
					} else {
						lv_all_order.setPullLoadEnable(true);
						isLoadMore[0] = true;
						lv_all_order.setFooterText(false);
					}
					setAdapter(orders, 0);
				} else if (what == 129) {
					isLoadMore[1] = true;
					isRefershFirst = false;
					onLoad();
					pageIndex2++;
					orders = data.getList_JsonMap("List");

					PageCount[1] = orders.size();
					if (PageCount[1] < 1) {
						lv_paied_order.setFooterText();
						isLoadMore[1] = false;
					} else {
						lv_paied_order.setPullLoadEnable(true);
						isLoadMore[1] = true;
						lv_paied_order.setFooterText(false);
					}
					setAdapter(orders, 1);
				} else if (what == 130) {
					isLoadMore[2] = true;
					isRefershFirst = false;
					onLoad();
					pageIndex3++;
					orders = data.getList_JsonMap("List");
					// TotalCount drives the badge on the PayStatus 2 tab. For example, 150 shows
					// "99+", 5 shows "5" and 0 hides the badge.
					int optInt = data.getInt("TotalCount", 0);
					if (optInt > 0) {
						tv_num_no_pay_order.setVisibility(View.VISIBLE);
						int count = data.getInt("TotalCount", 0);
						tv_num_no_pay_order.setText(count > 99 ? "99+" : "" + count);
					} else {
						tv_num_no_pay_order.setVisibility(View.GONE);
					}

					PageCount[2] = orders.size();
					if (PageCount[2] < 1) {
						lv_nopay_order.setFooterText();
						isLoadMore[2] = false;
					} else {
						lv_nopay_order.setPullLoadEnable(true);
						isLoadMore[2] = true;
						lv_nopay_order.setFooterText(false);
					}
					setAdapter(orders, 2);
				} else if (what == 135) {
					// On a successful cancel, all counters go back to 1 and all three tabs reload,
					// so the cancelled order moves to its new list.
					if (data.getBoolean("IsSuccess", false)) {
						pageIndex1 = 1;
						pageIndex2 = 1;
						pageIndex3 = 1;
						getInitUrl();
						toast.showToast(getString(R.string.cancel_the_order_successfully));
					} else {
						toast.showToast(data.getString("ErrorMessage"));
					}
				}
			} else {
				toast.showToast(data.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> datas, int what, int index) {
		}
	};

	private XListView.IXListViewListener onLoadMore = new XListView.IXListViewListener() {
		/**
		 * 下拉刷新
		 */
		@Override
		public void onRefresh() {
			// Runs only when no refresh is pending. It resets the selected tab's counter to 1 so
			// that the response rebuilds that list from the first page.
			if (!isRefershFirst) {
				if (flog == 0) {
					pageIndex1 = 1;
				} else if (flog == 1) {
					pageIndex2 = 1;
				} else if (flog == 2) {
					pageIndex3 = 1;
				}
				ThreadPoolManager.getInstance().execute(Getorder_Runnable);
				isRefershFirst = true;
			}
		}

		/**
		 * 加载更多
		 */
		@Override
		public void onLoadMore() {
			// A last page shorter than PageSize means the server has no more rows, so only the
			// indicator is stopped. For example, with a page size of 10, a last page of 7 rows
			// ends paging.
			if (PageCount[flog] < Confing.PageSize) {
				onLoad();
			} else {
				if (isLoadMore[flog]) {
					ThreadPoolManager.getInstance().execute(Getorder_Runnable);
				} else {
					onLoad();
				}
				// Cleared after a request is sent, so repeated pulls send nothing more until the
				// response sets it back to true.
				isLoadMore[flog] = false;
			}
		}
	};
	/**
	 * 点击事件
	 */
	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Confirming cancels the order stored in orderNumber by dialog(). Both buttons close
			// the dialog.
			if (R.id.dialog_confirm == id) {
				cancel(orderNumber);
				dialogLogin.cancel();
			} else if (R.id.dialog_cancel == id) {
				dialogLogin.cancel();
			}
		}
	};
	private UserHundleListAdapter.MyOrderCallBack ordercallback = new UserHundleListAdapter.MyOrderCallBack() {
		@Override
		public void click(JsonMap<String, Object> data, int position, int flog) {
			adapterposition = position;
			if (flog == 3) {
				dialog(data);
			} else if (flog == 1) {
				// 支付
				String OrderNumber = data.getStringNoNull("OrderNumber", "");// 订单编号
				String Subtotal = data.getStringNoNull("TotalAmount", "0");// 订单总金额
				data.getString("GoodsName", "");
				// Payment starts only when there is an order number and the total is not the
				// string "0". A total such as "0.00" still passes this check.
				if (!OrderNumber.equals("") && !"0".equals(Subtotal)) {
					// 补充订单
					getMyApplication().setAddorderdata(data);
					// 120 为支付宝，其余走微信支付
					if (data.getStringNoNull("PayCode", "").equals("120")) {
						pay_treasure.pay(OrderNumber, successful);
					} else {
						Intent intent = new Intent(mContext, WXPayEntryActivity.class);
						intent.putExtra("OrderNumber", OrderNumber);
						// The total is passed to WXPayEntryActivity already formatted by
						// StringUtil.getFormatMoney, together with the order number.
						intent.putExtra("Subtotal", StringUtil.getFormatMoney(Subtotal));
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * Called by the payment helper when it finishes. On success it reloads all tabs from page 1
	 * and brings OrderConfirmActivity to the front instead of starting a new copy. Failure does
	 * nothing.
	 */
	AddOrderActivity.PayForSuccessOrfailure successful = new AddOrderActivity.PayForSuccessOrfailure() {

		@Override
		public void payForSuccessOrfailure(boolean isSuccessful) {
			if (isSuccessful) {
				pageIndex1 = 1;
				pageIndex2 = 1;
				pageIndex3 = 1;
				mContext.getInitUrl();
				Intent intet = new Intent(mContext, OrderConfirmActivity.class);
				intet.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intet);
			}
		}
	};

	/**
	 * 设置适配器
	 */
	private void setAdapter(List<JsonMap<String, Object>> data, int i) {
		if (i == 0) {
			if (2 == this.pageIndex1) {
				if (data == null || data.size() == 0) {
					lv_all_order.setVisibility(View.GONE);
					noData_view.setVisibility(View.VISIBLE);
					return;
				}
				alldata_pageIndex = data;
				allAdapter = new UserHundleListAdapter(mContext, alldata_pageIndex, R.layout.item_user_hundle_list,
						new String[] {}, new int[] {}, 0, bitmapUtils, bitmapUtilsAvatar, ordercallback);
				lv_all_order.setAdapter(allAdapter);
				isAdapter = true;
				isTimer();
			} else {
				alldata_pageIndex.addAll(data);
				allAdapter.notifyDataSetChanged();
			}
		} else if (i == 1) {
			if (2 == this.pageIndex2) {
				paydata_pageIndex = data;
				payAdapter = new UserHundleListAdapter(mContext, paydata_pageIndex, R.layout.item_user_hundle_list,
						new String[] {}, new int[] {}, 0, bitmapUtils, bitmapUtilsAvatar, ordercallback);
				lv_paied_order.setAdapter(payAdapter);
			} else {
				paydata_pageIndex.addAll(data);
				payAdapter.notifyDataSetChanged();
			}
		} else if (i == 2) {
			if (2 == this.pageIndex3) {
				nopaydata_pageIndex = data;
				nopayAdapter = new UserHundleListAdapter(mContext, nopaydata_pageIndex, R.layout.item_user_hundle_list,
						new String[] {}, new int[] {}, 0, bitmapUtils, bitmapUtilsAvatar, ordercallback);
				lv_nopay_order.setAdapter(nopayAdapter);
			} else {
				nopaydata_pageIndex.addAll(data);
				nopayAdapter.notifyDataSetChanged();
			}
		}
		// A page whose size is not a multiple of PageSize shows the no-more-data footer. For
		// example, with a page size of 10, 7 rows show it and 10 rows do not, while 0 rows were
		// already handled in the callback.
		if (data == null || data.size() % Confing.PageSize != 0) {
			if (i == 0) {
				lv_all_order.setFooterText(getString(R.string.there_are_no_more_data));
			} else if (i == 1) {
				lv_paied_order.setFooterText(getString(R.string.there_are_no_more_data));
			} else if (i == 2) {
				lv_nopay_order.setFooterText(getString(R.string.there_are_no_more_data));
			}
		}
	}

	/**
	 * 全部
	 * 
	 * @param v
	 */
	@OnClick(R.id.u_o_rl_top_all_order)
	public void allorder(View v) {
		// Does nothing when the tab is already selected. Switching stops the running timer and
		// starts a new one aimed at the all-orders list.
		if (flog != 0) {
			flog = 0;
			lv_all_order.setVisibility(View.VISIBLE);
			lv_nopay_order.setVisibility(View.GONE);
			lv_paied_order.setVisibility(View.GONE);

			iv_red_line_all_order.setVisibility(View.VISIBLE);
			iv_red_line_no_pay_order.setVisibility(View.INVISIBLE);
			iv_red_line_paied_order.setVisibility(View.INVISIBLE);

			validateDatas(0);
			suspendTheCountdown();
			isAdapter = true;
			isTimer();
		}
	}

	/**
	 * 待发货
	 * 

	 * @param v
	 */
	@OnClick(R.id.u_o_rl_top_no_pay_order)
	public void nopayorder(View v) {
		// Points the countdown at this tab's list by setting isAdapter to false before isTimer.
		// isTimer still needs the all-orders list to have rows.
		if (flog != 2) {
			flog = 2;
			lv_all_order.setVisibility(View.GONE);
			lv_nopay_order.setVisibility(View.VISIBLE);
			lv_paied_order.setVisibility(View.GONE);

			iv_red_line_all_order.setVisibility(View.INVISIBLE);
			iv_red_line_no_pay_order.setVisibility(View.VISIBLE);
			iv_red_line_paied_order.setVisibility(View.INVISIBLE);

			validateDatas(2);
			suspendTheCountdown();
			isAdapter = false;
			isTimer();
		}
	}

	/**
	 * 待付款
	 * 
	 * @param v
	 */
	@OnClick(R.id.u_o_rl_top_paied_order)
	public void paiedorder(View v) {
		// This tab changes only the visible list and underline. The timer and isAdapter stay as
		// they were.
		if (flog != 1) {
			flog = 1;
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
	 * 
	 * 停止刷新、加载
	 */
	private void onLoad() {
		// Works on the list of the tab selected now and stamps it with the just-refreshed text.
		if (flog == 0) {
			lv_all_order.stopRefresh();
			lv_all_order.stopLoadMore();
			lv_all_order.setRefreshTime(getString(R.string.txt_time_just));
		} else if (flog == 1) {
			lv_paied_order.stopRefresh();
			lv_paied_order.stopLoadMore();
			lv_paied_order.setRefreshTime(getString(R.string.txt_time_just));
		} else if (flog == 2) {
			lv_nopay_order.stopRefresh();
			lv_nopay_order.stopLoadMore();
			lv_nopay_order.setRefreshTime(getString(R.string.txt_time_just));
		}
	}

	/**
	 * 全部订单
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.u_o_lv_all_order)
	public void allListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position is one higher than the data index, so position 1 opens the first
		// order. A missing OrderStatus is read as 1.
		String orderNo = alldata_pageIndex.get(position - 1).getStringNoNull("OrderNumber");
		int status = alldata_pageIndex.get(position - 1).getInt("OrderStatus", 1);
		String OrderStatus = getOrderStatus(status);
		godetail(orderNo, OrderStatus, status);
	}

	/**
	 * 待付款
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.u_o_lv_nopay_order)
	public void NopayListItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("==>", "" + nopaydata_pageIndex.get(position - 1));
		String orderNo = nopaydata_pageIndex.get(position - 1).getStringNoNull("OrderNumber");
		int status = nopaydata_pageIndex.get(position - 1).getInt("OrderStatus", 1);
		String OrderStatus = getOrderStatus(status);
		godetail(orderNo, OrderStatus, status);
	}

	/**
	 * 已付款
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.u_o_lv_paied_order)
	public void PaiedListItemClick(AdapterView<?> parent, View view, int position, long id) {
		String orderNo = paydata_pageIndex.get(position - 1).getStringNoNull("OrderNumber");
		int status = paydata_pageIndex.get(position - 1).getInt("OrderStatus", 1);
		String OrderStatus = getOrderStatus(status);
		godetail(orderNo, OrderStatus, status);
	}

	/**
	 * 取消订单
	 * 
	 * @param orderNumber
	 */
	public void cancel(final String orderNumber) {
		Runnable cancel_Runnable = new Runnable() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				try {
					mGetData.doPost(callback, "http://api.shop.example/Order/Cancel/" + orderNumber, 135, false);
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
	 * 验证数据
	 */
	private void validateDatas(int i) {
		// Shows the tab's list when its data has rows, and otherwise hides the list and shows
		// noData_view in its place. A tab whose first page has not arrived counts as empty.
		if (i == 0) {
			if (alldata_pageIndex == null || alldata_pageIndex.size() == 0) {
				lv_all_order.setVisibility(View.GONE);
				noData_view.setVisibility(View.VISIBLE);
			} else {
				lv_all_order.setVisibility(View.VISIBLE);
				noData_view.setVisibility(View.GONE);
			}
		} else if (i == 1) {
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

	/******************** 取消订单dialog *****************************/

	public void dialog(JsonMap<String, Object> data) {
		// A new dialog is built on each call. The order number is kept in a field for the confirm
		// handler to read.
		orderNumber = data.getString("OrderNumber");
		dialogLogin = new Dialog(this, R.style.loginDialogTheme);
		// Touching outside does not close the dialog, but the back key does.
		dialogLogin.setCanceledOnTouchOutside(false);
		dialogLogin.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.dialog, null);
		dialog_name = (TextView) v.findViewById(R.id.dialog_name);
		dialog_name.setText(getString(R.string.are_you_sure_you_cancel_the_order));// 确定取消订单
		dialog_confirm = (TextView) v.findViewById(R.id.dialog_confirm);
		dialog_confirm.setText(getString(R.string.affirm));// 确定
		dialog_cancel = (TextView) v.findViewById(R.id.dialog_cancel);
		dialog_cancel.setText(getString(R.string.temporarily_not_cancel));// 暂时不取消
		dialogLogin.setContentView(v);
		dialog_confirm.setOnClickListener(onClickListener);
		dialog_cancel.setOnClickListener(onClickListener);
		dialogLogin.show();
	}

	@OnClick(R.id.uol_btn_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.uol_tv_home)
	public void gohome(View v) {
		// Sets a value on MyApplication before opening HomePageActivity.
		MyApplication.setReturnToTheHomePage(2);
		Intent intent = new Intent(mContext, HomePageActivity.class);
		startActivity(intent);
	}

	/**
	 * 获取订单状态
	 * 
	 * @param status
	 * @return
	 */
	private String getOrderStatus(int status) {
		// Maps the server's order status code to a label. Codes not listed, such as 2, give an
		// empty string.
		String string = "";
		switch (status) {
		case 1:
			string = "新订单";
			break;
		case 3:
			string = "订单已确认";
			break;
		case 4:
			string = "已发货";
			break;
		case 5:
			string = "订单已取消";
			break;
		case 6:
			string = "订单已完成";
			break;
		case 12:
			string = "待发货";
			break;

		default:
			break;
		}

		return string;
	}

	/**
	 * 进入详情页
	 * 
	 * @param orderNo
	 * @param OrderStatus
	 * @param status
	 */
	public void godetail(String orderNo, String OrderStatus, int status) {
		// Opens the order detail with request code 2. The extras msg1 to msg4 carry the order
		// number, the status label, the status code as text and the fixed "1".
		Intent intent = new Intent(mContext, UserOrderDetailActivity.class);
		intent.putExtra("msg1", orderNo);
		intent.putExtra("msg2", OrderStatus);
		intent.putExtra("msg3", status + "");
		intent.putExtra("msg4", "1");
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads: all three tabs go back to page 1 and are fetched again.
		if (resultCode == 1) {
			pageIndex1 = 1;
			pageIndex2 = 1;
			pageIndex3 = 1;
			getInitUrl();
		}
	}

	@Override
	protected void onResume() {
		// Restarts the countdown that onStop stopped, if the all-orders list has data.
		isTimer();
		super.onResume();
	}

	/**
	 * 启动倒计时
	 */
	public void isTimer() {
		// Starts at most one timer, and only once the all-orders adapter has rows. After one
		// second it fires every second and posts message 1 to mHandler. Because
		// suspendTheCountdown sets both fields to null, a later call can start a new timer.
		if (allAdapter != null && alldata_pageIndex != null && alldata_pageIndex.size() > 0) {
			{
				try {
					if (timerTask == null || timer == null) {
						timerTask = new TimerTask() {
							@Override
							public void run() {
								Message message = Message.obtain();
								message.what = 1;
								mHandler.sendMessage(message);
							}
						};
						timer = new Timer();
						timer.schedule(timerTask, 1000, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timer is stopped when the screen is no longer visible, so ticks do not keep coming
		// in the background.
		suspendTheCountdown();
	}

	/**
	 * 暂停倒计时
	 */
	private void suspendTheCountdown() {
		// Cancels both the task and the timer, then clears them so that isTimer can create new
		// ones.
		if (timer != null) {
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
	}

	/**
	 * Created when the activity is built, so it handles the timer's messages on that thread
	 * instead of the timer's own thread. On each tick it calls updateTime for every visible
	 * position of the list chosen by isAdapter. For example, with positions 3 to 7 visible it
	 * updates positions 3, 4, 5, 6 and 7.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (isAdapter) {
					if (allAdapter != null && alldata_pageIndex != null && alldata_pageIndex.size() > 0) {
						int firstVisiblePosition = lv_all_order.getFirstVisiblePosition();
						int lastVisiblePosition = lv_all_order.getLastVisiblePosition();
						lv_all_order.getChildCount();
						for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; i++) {
							allAdapter.updateTime(i + firstVisiblePosition);
						}
					}
				} else {
					if (nopayAdapter != null && nopaydata_pageIndex != null && nopaydata_pageIndex.size() > 0) {
						int firstVisiblePosition = lv_nopay_order.getFirstVisiblePosition();
						int lastVisiblePosition = lv_nopay_order.getLastVisiblePosition();
						lv_nopay_order.getChildCount();
						for (int i = 0; i <= lastVisiblePosition - firstVisiblePosition; i++) {
							nopayAdapter.updateTime(i + firstVisiblePosition);
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};
}
