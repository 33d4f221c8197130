/*
 * Shows the group-buying activity screen, with a "Current" list that has a per-second countdown
 * and a "Next" list, both fetched from a server. onCreateView inflates the layout and starts a
 * background request, and the shared callback stores the reply in data_showProductList.
 * validateData then chooses between the empty page and the two lists, and binds the adapters
 * through isVisible_Current_Next. A Timer posts a tick to the main-thread handler every second
 * while the fragment is started. A refresh broadcast, or a return from the detail page with result
 * code 3, clears that state and runs the same request again.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.ProductDetailActivity;
import com.belmebex.herbuy101.adapter.ImGoingToAttemptAdapter;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.ListViewNoScroll;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

public class ImGoingToAttemptFragment extends Fragment {
	private View view;

	private Activity mActivity;
	private GetData getdata;
	private LoadingDataDialogManager loadingToast;
	private ToastUtil toast;

	private JsonMap<String, Object> current; // 列表数据

	private boolean isrefresh = true;

	private List<JsonMap<String, Object>> itemList;

	private ListViewNoScroll my_neighbors_current;
	private ListViewNoScroll my_neighbors_next;
	private LinearLayout loadingData_pb;
	private LinearLayout means_of_activity_has_yet_to_start;
	private ScrollView listview_relative;

	private RelativeLayout loading_failed_coming;

	private ImGoingToAttemptAdapter currentAdapter;
	private ImGoingToAttemptAdapter nextAdapter;

	// 获取网络图片的工具
	private BitmapUtils bitmapUtils;

	// 倒计时的计时器 相关
	private TimerTask timerTask;
	private Timer timer;

	// 二次获取 数据
	private JsonMap<String, Object> data_showProductList;

	/**
	 * Kept public and empty so the framework can recreate the fragment; fields are then filled in
	 * onCreateView.
	 */
	public ImGoingToAttemptFragment() {// 此构造必须包含
	}

	/**
	 * onCreateView replaces mActivity, getdata and loadingToast again, so only the side effects on
	 * KurarayFragment outlast this constructor.
	 */
	public ImGoingToAttemptFragment(HomePageActivity homePageActivity) {

		this.mActivity = homePageActivity;
		this.getdata = new GetData(homePageActivity);
		KurarayFragment.getFragmentMethod(homePageActivity);
		KurarayFragment.LOADINGTOAST.dismiss();
		this.loadingToast = KurarayFragment.LOADINGTOAST;
		this.toast = KurarayFragment.TOAST;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		getdata = new GetData(mActivity);
		loadingToast = LoadingDataDialogManager.init(mActivity);
		view = inflater.inflate(R.layout.fragment_my_neighbors, null);
		initView();
		sp = getActivity().getSharedPreferences("sp_userinfo",
				Context.MODE_APPEND);
		userid = sp.getString("id", "");

		loadingToast.dismiss();
		// The first fetch runs only when no reply is cached, so a recreated view with existing
		// data skips the request.
		if (data_showProductList == null) {
			ThreadPoolManager.getInstance().execute(
					group_buying_activity_information_Runnable);
		}
		IntentFilter filter_refresh = new IntentFilter(KurarayFragment.Refresh);
		// Paired with unregisterReceiver in onDestroy.
		this.mActivity.registerReceiver(refresh, filter_refresh);
		return view;
	}

	public void onResume() {
		// isrefresh is false when a refetch was just started by the broadcast or onActivityResult,
		// so this resume skips re-checking the old data; it is reset to true so later resumes
		// check again.
		if (isrefresh) {
			validateData(data_showProductList);
		}
		isrefresh = true;
		super.onResume();
	}

	private void validateData(JsonMap<String, Object> data) {
		// && binds tighter than ||, so this means data null, Next missing, or both Next and
		// Current empty. For example, Next with 0 items and Current with 2 gives false && ..., so
		// the lists are shown.
		if (data == null || data.getJsonMap("Next") == null
				|| data.getJsonMap("Next").size() == 0
				&& data.getJsonMap("Current").size() == 0
				|| data.getJsonMap("Next") == null) {
			loadingToast.dismiss();
			loadingData_pb.setVisibility(View.VISIBLE);
			means_of_activity_has_yet_to_start.setVisibility(View.VISIBLE);
			listview_relative.setVisibility(View.GONE);
			// An empty or missing reply triggers a new request; the callback later replaces the
			// empty page.
			ThreadPoolManager.getInstance().execute(
					group_buying_activity_information_Runnable);

		} else {
			loadingData_pb.setVisibility(View.GONE);
			means_of_activity_has_yet_to_start.setVisibility(View.GONE);
			listview_relative.setVisibility(View.VISIBLE);
			isVisible_Current_Next(data);
		}
	}

	private void initView() {
		my_neighbors_current = (ListViewNoScroll) view
				.findViewById(R.id.my_neighbors_current);
		my_neighbors_next = (ListViewNoScroll) view
				.findViewById(R.id.my_neighbors_next);
		listview_relative = (ScrollView) view
				.findViewById(R.id.xlistview_relative);
		means_of_activity_has_yet_to_start = (LinearLayout) view
				.findViewById(R.id.means_of_activity_has_yet_to_start);
		loadingData_pb = (LinearLayout) view.findViewById(R.id.loadingData_pb);
		loading_failed_coming = (RelativeLayout) view
				.findViewById(R.id.loading_failed_imgoing);
	}

	public void isVisible_Current_Next(JsonMap<String, Object> data) {

		data_showProductList = data;
		listview_relative.setVisibility(View.VISIBLE);

		// Stores data as the shared reply, so the click listener and the timer handler read the
		// same map.
		current = data.getJsonMap("Current");
		itemList = current != null ? current.getList_JsonMap("ItemList") : null;

		if (current != null&&itemList!=null) {
			// Starts the countdown only when Current carries an ItemList; isStartTimerTask also
			// needs currentAdapter. On the first call currentAdapter is set further down, so the
			// timer may only start on a later call or in onStart.
			isStartTimerTask(true);
		}

		if (current == null) {
			my_neighbors_current.setVisibility(View.GONE);
		} else {
			my_neighbors_current.setVisibility(View.VISIBLE);
			// The first argument picks the list: 0 for Current, 1 for Next.
			imGoingToAttemptAdapter(0, current);
		}

		JsonMap<String, Object> next = data.getJsonMap("Next");
		if (next == null) {
			my_neighbors_next.setVisibility(View.GONE);
		} else {
			my_neighbors_next.setVisibility(View.VISIBLE);
			imGoingToAttemptAdapter(1, next);
		}
	}

	private void imGoingToAttemptAdapter(int isdata,
			JsonMap<String, Object> current_next) {
		// Any successful bind hides the load-failure view.
		loading_failed_coming.setVisibility(View.GONE);

		if (current_next != null) {
			List<JsonMap<String, Object>> itemlist = current_next
					.getList_JsonMap("ItemList");
			for (JsonMap<String, Object> jsonList : itemlist) {
				// A banner path that is null, the text "null" or empty falls back to ImagePath.
				// For example, BannerImagePath "b.jpg" gives ImagePath equal to the image host
				// plus "b.jpg". The items are changed in place, so the adapter reads the rewritten
				// ImagePath.
				if (jsonList.getStringNoNull("BannerImagePath") != null
						&& !"null".equals(jsonList
								.getStringNoNull("BannerImagePath"))
						&& !"".equals(jsonList
								.getStringNoNull("BannerImagePath"))) {
					jsonList.put("ImagePath", "http://image.shop.example/"
							+ jsonList.getStringNoNull("BannerImagePath"));

				} else {
					jsonList.put("ImagePath", "http://image.shop.example/"
							+ jsonList.getStringNoNull("ImagePath"));
				}
			}
			if (isdata == 0) {
				// The Current rows bind image and slogan. The Next rows below also bind GoodsName
				// to a third view.
				currentAdapter = new ImGoingToAttemptAdapter(getActivity(),
						itemlist, R.layout.imgoing_to_attempt_item,
						new String[] { "ImagePath", "Slogan" }, new int[] {
								R.id.imgoing_to_attempt_image,
								R.id.imgoing_to_attempt_text }, 0, bitmapUtils,
						isdata,current_next,data_showProductList);
				currentAdapter
						.setJoinTeamItemClickLisenter(imGoingToAttempt);
				my_neighbors_current.setAdapter(currentAdapter);
			} else if (1 == isdata) {
				nextAdapter = new ImGoingToAttemptAdapter(getActivity(),
						itemlist, R.layout.imgoing_to_attempt_item,
						new String[] { "ImagePath", "Slogan", "GoodsName" },
						new int[] { R.id.imgoing_to_attempt_image,
								R.id.imgoing_to_attempt_text,
								R.id.imgoing_to_attempt_number }, 0,
						bitmapUtils, isdata,current_next,data_showProductList);
				nextAdapter
				.setJoinTeamItemClickLisenter(imGoingToAttempt);
				my_neighbors_next.setAdapter(nextAdapter);
			}

		}
	}

	ImGoingToAttemptAdapter.JoinTeamItemClickLisenter imGoingToAttempt = new ImGoingToAttemptAdapter.JoinTeamItemClickLisenter() {

		@Override
		public void joinTeamItemClikLitenter(int type, int position) {
			String goodId = "";
			// type matches the isdata passed to the adapter, and position indexes the same
			// ItemList that was bound, so the id comes from the row that was tapped.
			if (type == 0) {
				goodId = data_showProductList.getJsonMap("Current")
						.getList_JsonMap("ItemList").get(position)
						.getStringNoNull("GroupBuyingItemId");
			} else if (type == 1) {
				goodId = data_showProductList.getJsonMap("Next")
						.getList_JsonMap("ItemList").get(position)
						.getStringNoNull("GroupBuyingItemId");
			}
			Intent toProductDetailIntent = new Intent(getActivity(),
					ProductDetailActivity.class);
			toProductDetailIntent.putExtra("GroupBuyingItemId", goodId);
			// Request code 3; onActivityResult checks for result code 3 instead.
			startActivityForResult(toProductDetailIntent, 3);
		}
	};

	public void onStart() {
		// Restarts the countdown after onStop cancelled it, but only once a Current list has been
		// loaded.
		if(itemList!=null){
		isStartTimerTask(true);
		}
		super.onStart();
	}

	public void onPause() {
		super.onPause();
		onStopTime();
	}

	public void onStop() {
		super.onStop();
		onStopTime();
	}

	public void onStopTime() {
		// Both are cancelled and nulled together. A cancelled Timer cannot be scheduled again, and
		// the null pair is what lets isStartTimerTask build a new one.
		if (timer != null) {
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
	}

	public void isStartTimerTask(boolean isstart) {
		if (isstart && currentAdapter != null
				&& data_showProductList != null
				&& data_showProductList.size() > 0) {
			try {
				// Stops a second timer from starting while one is running, since onStart and
				// isVisible_Current_Next can both call this.
				if (timerTask == null && timer == null) {
					timerTask = new TimerTask() {
						@Override
						public void run() {
							Message message = Message.obtain();
							message.what = 1;
							mHandler.sendMessage(message);
						}
					};
					timer = new Timer();
					// First tick after 1 s, then one every 1 s. Timer threads cannot touch views,
					// so the tick is sent to mHandler.
					timer.schedule(timerTask, 1000, 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (currentAdapter != null && data_showProductList != null &&
						data_showProductList.size() > 0) {
					// Only the row at adapter position 0, when it is on screen, gets its time
					// refreshed; other rows are left as they are.
					int i = my_neighbors_current.getFirstVisiblePosition();
					if (i == 0) {
						View child = my_neighbors_current.getChildAt(i);
						if (child != null) {
							currentAdapter.updateTime(child);
						}
					}
				}
			}
		};
	};

	public SharedPreferences sp;
	private String userid;

	// 获取数据的线程
	private Runnable group_buying_activity_information_Runnable = new Runnable() {
		@Override
		public void run() {
			JsonMap<String, Object> param = null;
			try {
				// The id is read again on each run so a login change takes effect. With no id the
				// param stays null and the request goes out without CustomerId.
				userid = sp.getString("id", "");
				if (!"".equals(userid)) {
					param = new JsonMap<String, Object>();
					param.put("CustomerId", userid);
				}
				// 139 is the request code that the callback's switch matches.
				getdata.doPost(callback,
						"http://api.shop.example/GroupBuying/GetInfo/", param, 139);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int arg1,
				int arg2) {

		}

		@Override
		public void response(JsonMap<String, Object> data, int requeseCode,
				int index) {
			loadingToast.dismiss();
			System.out.println(data);
			// On success the reply replaces any cached data. On failure the error view appears
			// only when nothing was ever loaded, so old lists stay on screen.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				switch (requeseCode) {
				case 139:
						// 重新请求数据，先清空 ，然后在赋值
					if (data_showProductList != null) {
						// The old map is cleared and its timer stopped before the new reply is
						// stored, so no tick runs against stale rows.
						data_showProductList.clear();
						onStopTime();
					}
					data_showProductList = data;
					// Same emptiness test as validateData, but here the empty page is shown
					// without sending a new request.
					if (data_showProductList.getJsonMap("Next") == null
							|| (data_showProductList.getJsonMap("Next")
									.size() == 0 && data_showProductList
									.getJsonMap("Current").size() == 0)
							|| data_showProductList.getJsonMap("Next") == null) {
						//如果有为空的数据，则进行无团购活动的页面
						Log.i("===", "ImGoingTo    response: null");
						loadingData_pb.setVisibility(View.GONE);
						means_of_activity_has_yet_to_start
								.setVisibility(View.VISIBLE);
						listview_relative.setVisibility(View.GONE);
					} else {
						//如果有不为空的数据，则表示存在团购活动
						System.out.println(data_showProductList);
						validateData(data_showProductList);
							
					}
					break;
				}
			} else {
				if (data_showProductList == null) {
					loading_failed_coming.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is checked, not requestCode, so any child that returns 3 triggers the
		// refetch.
		if(resultCode ==3){
			isrefresh = false;
			loadingToast.dismiss();
			ThreadPoolManager.getInstance().execute(
					group_buying_activity_information_Runnable);
		}
	}
	
	@Override
	public void onDestroy() {
		this.mActivity.unregisterReceiver(refresh);
		super.onDestroy();
	}
	
	BroadcastReceiver refresh = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			Log.i("My", "广播" + intent.getAction());
			// The filter registers only Refresh, so RefreshFragment matches here only if it
			// carries the same action string.
			if (intent.getAction().equals(KurarayFragment.Refresh) ||
					intent.getAction().equals(KurarayFragment.RefreshFragment)) {
								
				isrefresh = false;
				// Clearing makes validateData treat the data as empty until the new reply arrives.
				if (data_showProductList != null) {
					data_showProductList.clear();
				}
				loadingToast.dismiss();
				ThreadPoolManager.getInstance().execute(group_buying_activity_information_Runnable);

			}
		}
	};
}
