/*
 * Lists the user's coupons page by page in a pull-to-refresh list. getAllList_Runnable posts the
 * current pageIndex with a page size of 30 on the thread pool. callback advances pageIndex and
 * hands the page to couponsAdapter, which builds the adapter for the first page and appends later
 * pages. It also shows a placeholder while nothing is loaded and decides whether load-more stays
 * on. The flags isRefershFirst and isLoadMore keep a refresh or load-more from firing again while
 * a request is pending.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import telromex.util.used.json.JsonMap;
import telromex.util.used.view.XListView;

/**
 * 我的优惠券
 *
 */
public class MyCouponsActivity extends AymActivity {

	private XListView my_coupons_xlist_telromex;//xlist
	private LinearLayout my_coupons_coming;//“敬请期待”控件

	private MyCouponsAdapter myCouponsAdapter;//适配器
	private BitmapUtils bitmapUtils;
	private int pageIndex;//页数
	private boolean isRefershFirst;//是否加载第一页
	private boolean isLoadMore;//是否允许加载更多
	private List<JsonMap<String, Object>> data_pageIndex;//集合
	private int PageCount;//当前页条数
	private Button gotohome;
	
	private GetData getdata;
	// id
	private String id;
	/**
	 * @Title: onCreate 
	 * @Description: 当activity第一次创建的时候调用
	 * @param @param savedInstanceState 保存的数据
	 * @return void 返回类型
	 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_my_coupons);
			//初始化Activity与标题栏一起
			initActivityTitle(R.string.title_activity_my_coupons, true,R.drawable.back_to_home, couponsclick);
			//初始化控件
			initView();
			
			getdata=new GetData(this);//实例化
			// Pages count from 1, and the first response moves pageIndex to 2, which
			// couponsAdapter reads as the first page having just arrived.
			pageIndex=1;
			 id = MyApplication.getmApplication().getUserId_2();
			
			// Load-more starts off and is switched on only after a non-empty page arrives.
			my_coupons_xlist_telromex.setPullLoadEnable(false); //不允许加载更多
			my_coupons_xlist_telromex.setPullRefreshEnable(true);//允许下拉刷新			
			my_coupons_xlist_telromex.setXListViewListener(onLoadMore);//加载更多监听事件	
			ThreadPoolManager.getInstance().execute(getAllList_Runnable);
		}

		

		/*
		 * 初始化控件的方法
		 */
		public void initView() {
		   
		   my_coupons_xlist_telromex=(XListView) findViewById(R.id.my_coupons_xlist_telromex);
		   my_coupons_coming=(LinearLayout) findViewById(R.id.my_coupons_coming);
		   TextView strnodata=(TextView) findViewById(R.id.strnodata);
			//返回首页点击事件
		   findViewById(R.id.gotohome).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCouponsActivity.this,HomePageActivity.class);  
				// NEW_TASK together with CLEAR_TASK removes every activity in the task, so the
				// home page becomes the only screen and back does not return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});
			strnodata.setText(R.string.nodatastrcoup);	
	    }
		@Override
		protected void onResume() {
			super.onResume();
		}
		private Runnable getAllList_Runnable = new Runnable() { // 优惠券

			@Override
			public void run() {
				try {
					JsonMap<String, Object> params = new JsonMap<String, Object>();	
					// pageIndex is read when the runnable runs, so a refresh that resets it to 1
					// first fetches page 1 again.
					params .put("Page", pageIndex);
					params .put("PageSize", 30);// 一页显示条数
					getdata.doPost(callback, "http://api.shop.example/Coupon/GetAllList/" + id,params,130);//请求加载
				} catch (Exception e) {	
     				e.printStackTrace();
					loadingToast.dismiss();
					isRefershFirst = false;
				}

			}
		};
		private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

			@Override
			public void response(JsonMap<String, Object> result, int what,int index) {
				if(index==GetData.HTTP_RESULT_STATUES_SUCCESS){//返回成功取消加载动画
	                             isLoadMore = true;
	                             isRefershFirst = false;
	                             onLoad();
	                             loadingToast.dismiss();
	                             if( 130 == what){//获取优惠券成功
	        						 // Incremented before couponsAdapter runs: once page 1 arrives
	        						 // pageIndex is 2, and once page 2 arrives it is 3.
	        						 pageIndex = pageIndex + 1;
	        							List<JsonMap<String, Object>> list_data_all =result.getList_JsonMap("List");
	        							PageCount=list_data_all.size();	        							
	        							// An empty page shows the end footer and blocks load-more,
	        							// but the adapter is still updated so that an empty first
	        							// page shows the placeholder.
	        							if(PageCount < 1){
	        								my_coupons_xlist_telromex.setFooterText();
	        								isLoadMore = false;
	        							}else{
	        								my_coupons_xlist_telromex.setPullLoadEnable(true);  							
	        								isLoadMore = true;
	        								my_coupons_xlist_telromex.setFooterText(false);
	        							}
	        							couponsAdapter(list_data_all);
	                             }                                                                                        
				}
				else{
					isLoadMore = true;
					isRefershFirst = false;
					onLoad();
					toast.showToast(result.getString("error_msg"));
 				}		
			}

			@Override
			public void responseList(List<JsonMap<String, Object>> result,
					int what, int index) {
				
			}

		};
		
		
		View.OnClickListener couponsclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.btn_fun:
					//返回首页点击事件
					Intent intent = new Intent(MyCouponsActivity.this,HomePageActivity.class);  
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					finish();
					break;
				}
			}
		};
		
		/**
		 * A pageIndex of 2 means the page just received is the first, including after a refresh
		 * reset it to 1. In that case the received list itself becomes the backing data and a new
		 * adapter is set. Later pages are appended to that same list and the adapter is notified.
		 */
		private void couponsAdapter(List<JsonMap<String, Object>> list){
			
			if(2==pageIndex){
				data_pageIndex=list;			
				myCouponsAdapter = new MyCouponsAdapter(this, list,
						R.layout.activity_my_soupons_item,
						new String[] { "CouponName", "CouponValue","Description"},
						new int[] {R.id.coupons_name, R.id.coupons_qian,R.id.xianzhi},
						0,bitmapUtils);
				my_coupons_xlist_telromex.setAdapter(myCouponsAdapter);
			}else{
				data_pageIndex.addAll(list);
				myCouponsAdapter.notifyDataSetChanged();
			}
			// The coming-soon placeholder shows only while the accumulated list is empty.
			if(data_pageIndex.size()==0){
				my_coupons_coming.setVisibility(View.VISIBLE);
			}else{
				my_coupons_coming.setVisibility(View.GONE);
			}
			validateData(list);
		}
		
		/**
		 * 验证数据
		 */
		private void validateData(List<JsonMap<String, Object>> out) {
			// Load-more stays on only for a non-empty page whose size is a multiple of 10: 30
			// items keep it on, while 25 or 0 turn it off.
			if (out.size() % 10 == 0 && out.size() != 0) {// 如果有下一页多项
				my_coupons_xlist_telromex.setPullLoadEnable(true);
			} else {
				my_coupons_xlist_telromex.setPullLoadEnable(false);
			}
		}
		/*
		 * 下拉刷新和加载更多
		 */
		private XListView.IXListViewListener onLoadMore = new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Ignored while an earlier refresh is still waiting for its reply; callback clears
				// the flag.
				if (!isRefershFirst) {
					pageIndex = 1;
				ThreadPoolManager.getInstance().execute(getAllList_Runnable);
					isRefershFirst = true;
				}
			}

			@Override
			public void onLoadMore() {
				// PageCount holds the size of the last page, so after an empty page a pull only
				// stops the spinner.
				if(PageCount < 1){
					onLoad();				
				}else{
					if (isLoadMore) {
						ThreadPoolManager.getInstance().execute(getAllList_Runnable);
					} else {
						onLoad();
					}
					// Cleared after scheduling, so a second pull before the reply only stops the
					// spinner until callback sets the flag again.
					isLoadMore = false; // 清除加载状态
				}
			}
		};

		private void onLoad() {
			my_coupons_xlist_telromex.stopRefresh();
			my_coupons_xlist_telromex.stopLoadMore();
			my_coupons_xlist_telromex.setRefreshTime(getString(R.string.txt_time_just));
		}
		
}
