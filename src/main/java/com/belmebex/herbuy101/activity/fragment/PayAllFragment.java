/*
 * Shows every order of the signed-in user in a pull-to-refresh list, loaded page by page from a
 * remote order API, and lets the user pay, cancel an order, confirm receipt or open an order's
 * details. Each request runs as a Runnable on the shared thread pool, and every answer comes back
 * through one response callback. The callback branches on a request code: 128 for a first load or
 * refresh, loadMark + 128 for the next page, 135 for cancel and 172 for confirming receipt.
 * pageNo, listall and adapter are shared by the runnables, the refresh listener and the callback.
 * A confirmation dialog stores the chosen order number in a field, and the button listener reads
 * that field when the user confirms.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AddOrderActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.OrderConfirmActivity;
import com.belmebex.herbuy101.adapter.OrderList_New_Adapter;
import com.belmebex.herbuy101.interfaceutil.OrderListCallBack;
import com.belmebex.herbuy101.util.GoDetailOperator;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.LoadingDialog;
import com.belmebex.herbuy101.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class PayAllFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private View view;
	private PullToRefreshListView pull_all;
	private Dialog dialogLogin, dialogSure;

	private GetData mData;

	/**
	 * Every full load resets pageNo to 1 and each pull-up raises it by one; when a pull-up page
	 * fails or comes back empty, the callback lowers it again so the next pull-up asks for the
	 * same page.
	 */
	private int pageNo = 1;// 页码
	private int pageSize = 10;// 每页条数

	private String userId;
	private SharedPreferences sp;

	private OrderList_New_Adapter adapter;
	/**
	 * Stays null until the first 128 response succeeds; onPullUpToRefresh checks it to choose
	 * between a full load and appending a page.
	 */
	private List<JsonMap<String, Object>> listall;

	private TextView dialog_cancel, dialog_confirm, dialog_name;
	private TextView dialog_cancel_sure, dialog_confirm_sure, dialog_name_sure;

	/**
	 * Set when the matching dialog opens and read by onClickListener when its confirm button is
	 * pressed; opening another dialog of the same kind overwrites the value.
	 */
	private String orderNumber, orderNumber_sure;

	private LoadingDialog loadingDialog;

	private PayDemoActivity pay_treasure;
	/**
	 * Added to 128 to give the load-more request code 928, which lets the callback tell an
	 * appended page from a reload of the same list endpoint.
	 */
	private int loadMark = 800;// 该界面加载更多标记
	private RelativeLayout no_data;
	private Button shopping_cart_home_buy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_payall, null);
		mData = new GetData(getActivity());
		sp = getActivity().getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
		initViews();
		// The callback dismisses this dialog on both the success and the failure path.
		loadingDialog.show();
		ThreadPoolManager.getInstance().execute(GetData_All_Runnable);
		return view;
	}

	// 初始化控件
	private void initViews() {
		pull_all = (PullToRefreshListView) view.findViewById(R.id.pull_all);
		no_data = (RelativeLayout) view.findViewById(R.id.no_data);
		shopping_cart_home_buy = (Button) no_data.findViewById(R.id.shopping_cart_home_buy);
		shopping_cart_home_buy.setOnClickListener(this);
		// The list shows no_data when its adapter has no rows, and that view's button leads to the
		// home page.
		pull_all.setEmptyView(no_data);
		pull_all.setOnItemClickListener(this);
		loadingDialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
		pull_all.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
				// GetData_All_Runnable sets pageNo back to 1 on its own as well, so this reset
				// only matters before that runnable runs.
				pageNo = 1;
				pageSize = 10;
				ThreadPoolManager.getInstance().execute(GetData_All_Runnable);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL
								| DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE);
				// Raised before the request is sent so that GetData_All_RunnableLoad puts the new
				// page number in its parameters.
				pageNo += 1;
				pageSize = 10;
				// If listall is still null the first page never arrived, so a full load runs
				// instead; that runnable resets pageNo to 1, which drops the increment just made.
				ThreadPoolManager.getInstance().execute(listall == null ? GetData_All_Runnable : GetData_All_RunnableLoad);// 首页还没加载到时，上拉加载首页
			}
		});
	}

	// 提示框
	public void dialog(JsonMap<String, Object> data) {
		// The order number is saved here because the dialog's buttons only reach onClickListener,
		// which reads it from this field.
		orderNumber = data.getString("OrderNumber");
		dialogLogin = new Dialog(getActivity(), R.style.loginDialogTheme);
		dialogLogin.setCanceledOnTouchOutside(false);
		dialogLogin.setCancelable(true);

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog, null);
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

	// 提示框
	public void dialogSure(JsonMap<String, Object> data) {
		orderNumber_sure = data.getString("OrderNumber");
		dialogSure = new Dialog(getActivity(), R.style.loginDialogTheme);
		dialogSure.setCanceledOnTouchOutside(false);
		dialogSure.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.dialog_sure, null);
		dialog_name_sure = (TextView) view.findViewById(R.id.dialog_name_sure);
		dialog_name_sure.setText(getString(R.string.are_you_sure_get));
		dialog_confirm_sure = (TextView) view.findViewById(R.id.dialog_confirm_sure);
		dialog_confirm_sure.setText(getString(R.string.affirm));
		dialog_cancel_sure = (TextView) view.findViewById(R.id.dialog_cancel_sure);
		dialog_cancel_sure.setText(getString(R.string.not_cancel));
		dialogSure.setContentView(view);

		dialog_confirm_sure.setOnClickListener(onClickListener);
		dialog_cancel_sure.setOnClickListener(onClickListener);
		dialogSure.show();
	}

	// 取消订单
	public void cancel(final String orderNumber) {
		Runnable cancel_Runnable = new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://api.shop.example/Order/Cancel/" + orderNumber;
					// Code 135 routes the answer to the cancel branch of callback, which reloads
					// the list when the server reports success.
					mData.doPost(callback, url, 135, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadPoolManager.getInstance().execute(cancel_Runnable);
	}

	// 确认收货
	public void SureGet(final String orderNumber) {
		Runnable SureGet_Runnable = new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://api.shop.example/Order/ConfirmReceipt/" + orderNumber;
					// Code 172 routes the answer to the confirm-receipt branch of callback.
					mData.doPost(callback, url, 172, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadPoolManager.getInstance().execute(SureGet_Runnable);
	}

	OrderListCallBack listCallBack = new OrderListCallBack() {

		@Override
		public void onAddClick(JsonMap<String, Object> data) {
			dialog(data);
		}

		@Override
		public void GoPay(JsonMap<String, Object> data) {
			String OrderNumber = data.getStringNoNull("OrderNumber", "");
			String Subtotal = data.getStringNoNull("TotalAmount", "0");
			data.getString("GoodsName", "");

			// Returns without doing anything when the order number is missing or the total is
			// exactly the string "0"; a total of "0.00" does not match and goes on to payment.
			if (OrderNumber.equals("") || "0".equals(Subtotal)) {
				return;
			}
			// The whole order map is stored on the application object before either payment path
			// starts.
			MyApplication.getmApplication().setAddorderdata(data);

			// PayCode "120" pays through PayDemoActivity, which reports back through successful;
			// any other code, including a missing one, opens WXPayEntryActivity with the formatted
			// subtotal.
			if (data.getStringNoNull("PayCode", "").equals("120")) {
				pay_treasure = new PayDemoActivity(getActivity());
				
				pay_treasure.pay(OrderNumber, successful);
			} else {
				Intent wxPayIntent = new Intent(getActivity(), WXPayEntryActivity.class);// 微信支付
				wxPayIntent.putExtra("OrderNumber", OrderNumber);
				wxPayIntent.putExtra("Subtotal", StringUtil.getFormatMoney(Subtotal));
				startActivity(wxPayIntent);
			}

		}

		@Override
		public void SureProduct(JsonMap<String, Object> data) {
			dialogSure(data);
		}

	};

	AddOrderActivity.PayForSuccessOrfailure successful = new AddOrderActivity.PayForSuccessOrfailure() {
		public void payForSuccessOrfailure(boolean isSuccessful) {
			// Only a successful payment opens OrderConfirmActivity; REORDER_TO_FRONT brings an
			// existing instance forward instead of stacking a new one; a failure does nothing
			// here.
			if (isSuccessful) {
				Intent payIntent = new Intent(getActivity(), OrderConfirmActivity.class);
				payIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(payIntent);
			}
		}
	};

	// 结果的处理
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void responseList(List<JsonMap<String, Object>> list, int what, int index) {
		}

		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {// 数据返回成功
				loadingDialog.dismiss();
				// A success status with an empty or null body falls through to the "no more data"
				// branch.
				if (data != null && data.size() > 0) {
					if (what == 128) {// 首次加载和刷新
						if (pull_all.isRefreshing()) {
							pull_all.onRefreshComplete();
						}
						List<JsonMap<String, Object>> data_list = data.getList_JsonMap("List");
						// A refresh builds a new list and a new adapter instead of clearing the
						// old ones; the append branch below depends on the listall and adapter
						// created here.
						listall = new ArrayList<JsonMap<String, Object>>();
						listall.addAll(data_list);
						adapter = new OrderList_New_Adapter(getActivity(), listall, listCallBack);
						adapter.notifyDataSetChanged();
						pull_all.setAdapter(adapter);
					} else if (what == (loadMark + 128)) {// 上拉加载
						if (pull_all.isRefreshing()) {
							pull_all.onRefreshComplete();
						}
						List<JsonMap<String, Object>> data_list = data.getList_JsonMap("List");
						// Appends to the list built by the 128 branch; onPullUpToRefresh only
						// sends this request code once listall is non-null.
						listall.addAll(data_list);
						adapter.notifyDataSetChanged();
					} else if (what == 135) {// 取消订单
						if (data.getBoolean("IsSuccess", false)) {
							// After a successful cancel the whole list reloads from page 1, so the
							// order shows its new status.
							ThreadPoolManager.getInstance().execute(GetData_All_Runnable);
							Toast.makeText(getActivity(), getString(R.string.cancel_the_order_successfully), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), data.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
						}
					} else if (what == 172) {// 确认收货
						if (data.getBoolean("IsSuccess", false)) {
							ThreadPoolManager.getInstance().execute(GetData_All_Runnable);
							Toast.makeText(getActivity(), getString(R.string.sure_get_ok), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), data.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (pull_all.isRefreshing()) {
						pull_all.onRefreshComplete();
					}
					Toast.makeText(getActivity(), "暂无数据了~", Toast.LENGTH_SHORT).show();
					// For example, a pull-up from page 2 sets pageNo to 3; an empty reply sets it
					// back to 2, so the next pull-up asks for page 3 again.
					if (what == (loadMark + 128)) pageNo -= 1;// 上拉加载没有数据，页码退回
				}

			} else {
				loadingDialog.dismiss();
				if (pull_all.isRefreshing()) {
					pull_all.onRefreshComplete();
				}
				// Same rollback as above when the request itself fails; failed refresh, cancel and
				// receipt requests only end the refresh animation.
				if (what == (loadMark + 128)) pageNo -= 1;// 上拉加载失败，页码退回
			}

		}
	};

	// 业务线程－－进行首次加载和刷新
	private Runnable GetData_All_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				userId = sp.getString("id", "");
				// Both first load and refresh start from page 1, whatever pageNo held before.
				pageNo = 1;// 首次加载和刷新都从第一页开始
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Page", pageNo);
				params.put("PageSize", pageSize);
				// OrderType 0 asks for all orders.
				params.put("OrderType", 0);// OrderType 订单类别 0:全部
				String url = "https://api.shop.example/Order/GetList/" + userId;
				mData.doPost(callback, url, params, 128);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 业务线程--进行上拉加载
	private Runnable GetData_All_RunnableLoad = new Runnable() {
		@Override
		public void run() {
			try {
				userId = sp.getString("id", "");
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				// Uses the pageNo already raised by onPullUpToRefresh.
				params.put("Page", pageNo);
				params.put("PageSize", pageSize);
				params.put("OrderType", 0);// OrderType 订单类别 0:全部
				String url = "https://api.shop.example/Order/GetList/" + userId;
				mData.doPost(callback, url, params, (loadMark + 128));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 提示框按钮监听
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the buttons of both dialogs and tells them apart by view id; the
			// confirm buttons send their request first, then close the dialog.
			int id = v.getId();
			if (R.id.dialog_confirm == id) {
				cancel(orderNumber);// 取消订单
				dialogLogin.cancel();
			} else if (R.id.dialog_cancel == id) {
				dialogLogin.cancel();
			} else if (R.id.dialog_cancel_sure == id) {
				dialogSure.cancel();
			} else if (R.id.dialog_confirm_sure == id) {
				SureGet(orderNumber_sure);// 确认收货
				dialogSure.cancel();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JsonMap<String, Object> detailsinformation = (JsonMap<String, Object>) parent.getItemAtPosition(position);
		GoDetailOperator operator = new GoDetailOperator(getActivity());
		String orderNo = detailsinformation.getStringNoNull("OrderNumber");
		// OrderStatus and OrderType default to 1 when the item lacks them.
		int status = detailsinformation.getInt("OrderStatus", 1);
		int orderType = detailsinformation.getInt("OrderType",1);
		String orderStatusstr = detailsinformation.getStringNoNull("OrderStatusStr");
		operator.godetail(orderNo,orderStatusstr, status, orderType);
	}

	// 立即购买
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_cart_home_buy:
			Intent intent = new Intent(getActivity(), HomePageActivity.class);
			// NEW_TASK together with CLEAR_TASK empties the current task, so the home page becomes
			// its only activity; finishing the host activity then applies the slide animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

}
