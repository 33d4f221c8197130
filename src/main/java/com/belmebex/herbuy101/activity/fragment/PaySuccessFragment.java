/*
 * Shows the signed-in user's paid orders with status 6 and type 0, one page at a time, with a
 * cancel option on each order. onCreateView shows a loading dialog and queues the first-page
 * request on the shared thread pool. Pull-down reloads page 1, and pull-up asks for the next page.
 * Every response, including order cancellation, goes through the one callback, which picks its
 * branch by the request code: 170 rebuilds the list, 970 appends to it, and 135 reports a cancel.
 * Order rows open a detail screen, and the empty view's button returns to the home activity.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.adapter.OrderList_New_Adapter;
import com.belmebex.herbuy101.interfaceutil.OrderListCallBack;
import com.belmebex.herbuy101.util.GoDetailOperator;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class PaySuccessFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Button shopping_cart_home_buy;
	private PullToRefreshListView pull_success;
	private RelativeLayout no_data;
	private View view;
	private GetData mData;
	private String userId;
	/**
	 * Current page, counted from 1; a full load resets it to 1, pull-up raises it before the
	 * request, and the callback takes it back down when an append comes back empty or fails.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private SharedPreferences sp;
	/**
	 * Rows shown so far; null until the first page arrives, which pull-up checks to decide between
	 * loading page 1 and appending.
	 */
	private List<JsonMap<String, Object>> listall;
	private OrderList_New_Adapter adapter;
	/**
	 * Added to request code 170 so that append responses (800 + 170 = 970) can be told apart from
	 * first-page responses in the callback.
	 */
	private int loadMark = 800;
	private LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_paysuccess, null);
		mData = new GetData(getActivity());
		sp = getActivity().getSharedPreferences("sp_userinfo",
				Context.MODE_APPEND);
		initViews();
		// Every response that reaches the callback dismisses this dialog, on both its success and
		// failure branches.
		loadingDialog.show();
		ThreadPoolManager.getInstance()
				.execute(GetData_Success_Runnable);
		return view;
	}

	private void initViews() {
		pull_success = (PullToRefreshListView) view
				.findViewById(R.id.pull_success);
		no_data = (RelativeLayout) view.findViewById(R.id.no_data);
		shopping_cart_home_buy = (Button) no_data
				.findViewById(R.id.shopping_cart_home_buy);
		shopping_cart_home_buy.setOnClickListener(this);
		pull_success.setEmptyView(no_data);
		pull_success.setOnItemClickListener(this);
		loadingDialog = new LoadingDialog(getActivity(),
				R.layout.view_tips_loading);
		pull_success.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				@SuppressWarnings("unused")
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// The full-load runnable sets pageNo to 1 again itself, so this reset only matters
				// for code reading pageNo before it runs.
				pageNo = 1;
				pageSize = 10;
				ThreadPoolManager.getInstance()
						.execute(GetData_Success_Runnable);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				@SuppressWarnings("unused")
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Example: after page 1 has loaded, pageNo becomes 2 and the append runnable
				// requests Page 2; if no page has loaded yet, the full-load runnable resets pageNo
				// to 1 instead.
				pageNo++;
				pageSize = 10;
				ThreadPoolManager.getInstance().execute(
						listall == null ? GetData_Success_Runnable : GetData_Success_RunnableLoad);// 首页还没加载到时，上拉加载首页
			}

		});
	}

	/**
	 * Reads the user id from preferences on each run (empty if absent), puts it in the URL path,
	 * and always requests page 1 with code 170 so that the callback replaces the whole list.
	 */
	private Runnable GetData_Success_Runnable = new Runnable() {

		@Override
		public void run() {

			try {
				userId = sp.getString("id", "");
				pageNo = 1;// 首次加载和刷新都从第一页开始
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Page", pageNo);
				params.put("PageSize", pageSize);
				params.put("PayStatus", "1");
				params.put("OrderStatus", 6);
				params.put("OrderType", 0);
				mData.doPost(
						callback,
						"https://api.shop.example/Order/GetList/" + userId,
						params,
						170);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Same filters as the full load, but it keeps the current pageNo and uses code 970, so the
	 * callback appends the rows to listall instead of replacing it.
	 */
	private Runnable GetData_Success_RunnableLoad = new Runnable() {

		@Override
		public void run() {

			try {
				userId = sp.getString("id", "");
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Page", pageNo);
				params.put("PageSize", pageSize);
				params.put("PayStatus", "1");
				params.put("OrderStatus", 6);
				params.put("OrderType", 0);
				mData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId,
						params, 170
								+ loadMark);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	
	/**
	 * Handles list pages and cancel results alike; only response() does any work, and it picks its
	 * branch from the request code in what.
	 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		
		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,
				int index) {
			
			
		}
		
		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			
			// index -1 marks a successful response
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				loadingDialog.dismiss();
				// A null or empty body falls to the else branch, which stops the refresh spinner,
				// shows a no-more-data toast and, for an append, steps the page back.
				if (null != data&&data.size()>0) {
					if (what == 170) {
						if(pull_success.isRefreshing()){
							pull_success.onRefreshComplete();
						}
						List<JsonMap<String, Object>> data_list = data
								.getList_JsonMap("List");
						// A fresh list and a fresh adapter replace whatever was shown before, so a
						// refresh never keeps rows from earlier pages.
						listall = new ArrayList<JsonMap<String, Object>>();
						listall.addAll(data_list);
						adapter = new OrderList_New_Adapter(
								getActivity(), listall,listCallBack);
						adapter.notifyDataSetChanged();
						pull_success.setAdapter(adapter);
					}  else if(what == loadMark + 170){
						if(pull_success.isRefreshing()){
							pull_success.onRefreshComplete();
						}
						List<JsonMap<String, Object>> data_list = data
								.getList_JsonMap("List");
						// Only reached after a first page has loaded, because pull-up sends the
						// append request only once listall is non-null.
						listall.addAll(data_list);
						adapter.notifyDataSetChanged();
					}else if (what == 135) {
						if (data.getBoolean("IsSuccess", false)) {
							ThreadPoolManager.getInstance().execute(
									GetData_Success_Runnable);
							Toast.makeText(getActivity(),
									getString(R.string.cancel_the_order_successfully), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getActivity(),
									data.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
						}
					}
				} else{
					if(pull_success.isRefreshing()){
						pull_success.onRefreshComplete();
					}
					Toast.makeText(getActivity(), "暂无数据了~", Toast.LENGTH_SHORT).show();	
					if (what == loadMark + 170) pageNo -= 1;// 上拉加载没有数据，页码退回
				}
			}else{
				// A failed request leaves the rows as they were; only the dialog, the refresh
				// state and, for an append, the page number change.
				loadingDialog.dismiss();
				if(pull_success.isRefreshing()){
					pull_success.onRefreshComplete();
				}
				if (what == loadMark + 170) pageNo -= 1;// 上拉加载失败，页码退回
			}
		
		}
	};

	/**
	 * Given to the adapter; of its three hooks only onAddClick does anything, and it opens the
	 * cancel confirmation.
	 */
	OrderListCallBack listCallBack = new OrderListCallBack() {
		
		@Override
		public void SureProduct(JsonMap<String, Object> data) {
			
		}
		
		@Override
		public void onAddClick(JsonMap<String, Object> data) {
			dialog(data);

		}
		
		@Override
		public void GoPay(JsonMap<String, Object> data) {
			
		}
	};

	private Dialog dialogLogin;
	private TextView dialog_name;
	private TextView dialog_confirm;
	private TextView dialog_cancel;
	private String orderNumber;

	/**
	 * Keeps the order number in a field for the click listener to read; a touch outside the dialog
	 * does not close it, but Back does.
	 */
	public void dialog(JsonMap<String, Object> data) {
		orderNumber = data.getString("OrderNumber");
		dialogLogin = new Dialog(getActivity(), R.style.loginDialogTheme);
		dialogLogin.setCanceledOnTouchOutside(false);
		dialogLogin.setCancelable(true);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog, null);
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
	 * Confirm sends the cancel for the stored order number and closes the dialog; the other button
	 * only closes it.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (R.id.dialog_confirm == id) {
				cancel(orderNumber);
				dialogLogin.cancel();
			} else if (R.id.dialog_cancel == id) {
				dialogLogin.cancel();
			}
		}
	};

	/**
	 * Runs on the thread pool with request code 135, so the shared callback handles the result and
	 * reloads the list on success.
	 */
	public void cancel(final String orderNumber) {
		Runnable cancel_Runnable = new Runnable() {

			@Override
			public void run() {
				try {
					mData.doPost(callback,"https://api.shop.example/Order/Cancel/" + orderNumber,
							135, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadPoolManager.getInstance().execute(
				cancel_Runnable);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition returns the row's JsonMap; status and type fall back to 1 when
		// missing, and the number and status text fall back to non-null values.
		JsonMap<String, Object> detailsinformation = (JsonMap<String, Object>) parent
				.getItemAtPosition(position);
		GoDetailOperator operator = new GoDetailOperator(getActivity());
		String orderNo = detailsinformation.getStringNoNull("OrderNumber");
		int status = detailsinformation.getInt("OrderStatus", 1);
		int orderType = detailsinformation.getInt("OrderType", 1);
		String orderStatusstr = detailsinformation.getStringNoNull("OrderStatusStr");

		operator.godetail(orderNo,orderStatusstr, status, orderType);

	}

	@Override
	public void onClick(View v) {
		// The only clickable view registered here is the empty view's button; it opens
		// HomePageActivity in a cleared task and finishes the current activity.
		switch (v.getId()) {
		case R.id.shopping_cart_home_buy:
			Intent intent = new Intent(getActivity(), HomePageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			getActivity().finish();
			break;
		}
	}
}
