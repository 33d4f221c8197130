/*
 * Shows a paged product grid for a category, brand or keyword search chosen by the launching
 * intent, and lets items be added to the cart. onCreate binds the views and submits
 * GetAdvertising_Runnable to a thread pool. Its POST reply arrives in callback, which advances
 * pageIndex and hands the page to flashSaleAdapter to build or extend data_pageIndex.
 * Pull-to-refresh and load-more reuse the same runnable, guarded by isRefershFirst and isLoadMore
 * so that repeated pulls do not stack requests. While the activity is started, a one-second Timer
 * posts to mHandler, which refreshes the countdowns of the visible grid items, and cart taps from
 * the adapter update the local cart or go through ShoppingCartProcess before the badge is
 * recounted.
 */
package com.belmebex.herbuy101.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.belmebex.herbuy101.util.NetWorkHelper;
import com.belmebex.herbuy101.util.UmengClickUtils;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.maxwin.view.XListView;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

/**
 * 分类的展示页面
 */
public class ClassProductListActivity extends AymActivity {
	/*类型  1分类	2品牌 	3搜索*/
	private int type ;
	/*标题 */
	private String keyword ;
	/*Id:分类或品牌Id*/
	private int Id;
	/**
	 * Same object as this; it is set in onCreate before any badge update, because
	 * ShoppingcartIconToHide reaches cart_number through it.
	 */
	private ClassProductListActivity mContext;

	private Activity mActivity;
	
	/*判断 是 不是单列 */
	private boolean isToggle = true;

	/**
	 * Pull-to-refresh list hosting the product grid; it stays hidden until the first successful
	 * reply, because isInitialization starts true.
	 */
	private XListView xGridView;

	/**
	 * Grid adapter, created only when page one arrives, so the timer tick and the width listener
	 * depend on that creation having happened.
	 */
	private FlashSaleAdapter adapter;
	private LeliAdapter lineadapter;

	private BitmapUtils bitmapUtils;
	private LoadingDataDialogManager loadingToast;
	private ToastUtil toast;
	private GetData getdata;
	private ShoppingCartProcess scp;
	
	/* 排序  */ 
	private int orderby = 3;
	
	/*控制是否第一次刷新*/
	private boolean isRefershFirst ;
	/*控制是否第一次刷新*/
	private boolean isRefershWork;
	
	/*是否为首次加载，首次加载前先隐藏列表*/
	private boolean isInitialization = true;
	/*记录加入购物车的数量*/
	private String quantity;
	private String loginquantity;

	
	private TextView cart_number;
	private TextView text_gone;
    private ImageView cart_back_new;
    private ImageView back_to_top_new;
    private RelativeLayout include_separate_familybrands_item;


	/*是否下啦加载*/
	private boolean isLoadMore;
	/*下拉加载的页码*/
	private int pageIndex;
	/* 本次加载到的商品数量 */
	private int PageCount;

	/*接受商品的集合*/
	private List<JsonMap<String, Object>> list;

	/**
	 * Items shown by the adapter: page one's list itself becomes this list, later pages are
	 * appended to it, and item clicks index into it.
	 */
	private List<JsonMap<String, Object>> data_pageIndex;

	/*启动定时器控制*/
	private int OtherProcess = 1;
	/**
	 * 用来hand控制
	 *
	 */
	private Timer timer;
	/**
	 * Timer and task are non-null exactly while ticking; startCountDown(boolean) tests timer for
	 * null to avoid starting a second timer.
	 */
	private TimerTask timerTask;
	
	private RelativeLayout rl_context;
	
	/**
	 * Full-window transparent layer that setAnim creates for each flying-item animation.
	 */
	private ViewGroup anim_mask_layout;
	/* 返回参数*/
	private JsonMap<String, Object> SearchData;

	/**
	 * The list has a header row at position 0, so the tapped position minus one is the index into
	 * data_pageIndex; tapping position 3 opens item 2.
	 */
	private PLA_AdapterView.OnItemClickListener xlistviewonitem = new PLA_AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view,
									int position, long id) {
			/*减去列表头部的偏移*/
			intentCommoditydDetails (position-1);

		}
	};

	private AdapterView.OnItemClickListener xlist_oninte = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
			intentCommoditydDetails (position-1);
		}
	};

	/*跳转商品详情*/
	public void intentCommoditydDetails (int position){
		/*点击跳转 */
		String GoodsNumber = data_pageIndex.get(position).getStringNoNull("GoodsNumber","");
		// Items without a GoodsNumber open nothing, since the detail page is reached only through
		// that value.
		if (!"".equals(GoodsNumber)){
			Intent intent = new Intent(ClassProductListActivity.this, CommoditydDetailsActivity.class);
			/*使用商品 GoodsNumber */
			intent.putExtra("GoodsNumber",GoodsNumber);
			startActivity(intent);
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.separate_familybrands_item_activity);

		UmengClickUtils.addEventClck(this,"ProductList");
		ViewUtils.inject(this);

		mContext = this;
		KurarayFragment.getFragmentMethod(this);
		// The shared loading dialog is closed at once; getGoodsDatas shows it again when the first
		// request starts.
		KurarayFragment.LOADINGTOAST.dismiss();
		
		/*接受页面传递过来的统计参数*/
		type = getIntent().getIntExtra("msg1", 0);
		// keyword serves as the title and, for type 3, as the search term sent as Keyword.
		keyword = getIntent().getStringExtra("msg2");
		initActivityTitle(keyword,true,R.drawable.back_to_home,viewraRadioButtonItemClick);
		
		flag=getIntent().getIntExtra("flag", 0);
		System.out.println(flag);


		// 获取前台传递的参数
		// 类型  分类  type = 1   品牌  type = 2  搜索   type = 3
		if (type == 1 ||type == 2 ){
			// Only categories and brands read an id from msg3; a search keeps Id at 0 and replaces
			// the title with the search title.
			Id = getIntent().getIntExtra("msg3", 0);
		}else if (type ==3 ) {
			initActivityTitle(getString(R.string.search_et_title),true,R.drawable.back_to_home,viewraRadioButtonItemClick);
		}


		/** 初始化控件*/
		initView();
		
		// Views were bound just above, so the lines below can use xGridView, rl_context and the
		// cart icons.
		getdata = new GetData(this);
		
		loadingToast = KurarayFragment.LOADINGTOAST;
		toast = KurarayFragment.TOAST;
		bitmapUtils = KurarayFragment.BITMAPUTILS;
		scp = new ShoppingCartProcess(this);

		/*判断网络  */
		boolean isNet = NetWorkHelper.isNetworkConnected(this);

		// Without a network the content area is hidden and no refresh listener is attached, so
		// pulls do nothing; getGoodsDatas still submits the first request.
		if (isNet){
			xGridView.setPullRefreshEnable(true);
			xGridView.setXListViewListener(onLoadMore);
		}else{
			rl_context.setVisibility(View.GONE);
		}
		
		// Paging starts at 1; each successful reply increments it, so the value is the page to
		// request next.
		pageIndex = 1;
		
        back_to_top_new.setOnClickListener(viewChangeItemClick);
        cart_back_new.setOnClickListener(viewChangeItemClick);
		
		// 获取当前状态，使用全局应用对象来保存 状态
		KurarayFragment.setSwitchStatus(KurarayFragment.getRBUTTON());
		// The grid's current visibility is saved so getGoodsDatas can restore it when the request
		// starts.
		KurarayFragment.setSQUARE(xGridView.getVisibility());

		getGoodsDatas();
		
		/*如果是最初初始化 ，就先隐藏 */
		if (isInitialization){
			// This runs after getGoodsDatas on purpose: that call restores the saved visibility,
			// and this hides the grid again until callback shows it with page one.
			xGridView.setVisibility(View.GONE);
		}
		// Clicks land in intentCommoditydDetails with the header offset removed.
		xGridView.setOnItemClickListener(xlistviewonitem);

	}

	private void getGoodsDatas(){
		// With isRefershWork false, as it is on the first call, the view is reset to grid mode and
		// page 1 is requested; the flag is cleared afterwards, so a true value skips at most one
		// call.
		if ( !isRefershWork){

			isToggle = true;
			pageIndex = 1;
			xGridView.setVisibility(KurarayFragment.getSQUARE());
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
		}
		 isRefershWork = false;

		// 判断是否为登录用户
		if ("".equals(MyApplication.getmApplication().getUserId_2())){
			/*先判断  未登录用户是否存在 。存在展示数量信息*/
			quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
			// An empty user id means a guest, whose count comes from the local guest cart; passing
			// false keeps the hint text hidden.
			ShoppingcartIconToHide(quantity,false);
		}else {
			/*用户登录   判断用户登录信息是否存在。存在展示数量信息。*/
			loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
			ShoppingcartIconToHide(loginquantity, false);
		}

	};

	/*启动计时器*/

	private void startCountDown(){
		// 启动定时器 ，开启 价格走动
		if (isToggle){
			// The ticker starts only once a populated adapter exists; flashSaleAdapter calls this
			// again right after creating the adapter for page one.
			if (adapter != null && data_pageIndex != null&& data_pageIndex.size()>0){
				startCountDown(true);
			}
		}else{
			if (lineadapter != null && data_pageIndex != null&& data_pageIndex.size()>0){
				startCountDown(true);
			}
		}

	};

	/*启动服务 计时，控制其他物件*/
	private void startCountDown(boolean isToggleing) {

		// A second call while ticking changes nothing, so stopCountDown must null the fields
		// before a restart can take effect.
		if (timer != null) return; // 计时器已在运行
		try {
			timerTask = new TimerTask() {
				
				@Override
				public void run() {

					Message message = Message.obtain();
					
					message.what = 1;
					mHandler.sendMessage(message);
				}
			};

			timer = new Timer();

			// The first tick comes after one second, then every second. run() executes on the
			// timer thread, so it only posts message 1 and leaves the view work to mHandler on the
			// main thread.
			timer.schedule(timerTask, 1000, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	/*停止计时器*/
	private void stopCountDown() {

		if (timer != null) {
			// A cancelled java.util.Timer cannot schedule again, so both objects are dropped and
			// the next start builds new ones.
			timerTask.cancel();
			timer.cancel();
			timerTask = null;
			timer = null;
		}
	};

	@Override
	protected void onStart() {
		// Ticking runs only between onStart and onStop, so the countdown does no work while the
		// screen is stopped.
		startCountDown();
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopCountDown();
	}

	/*
		开启倒计时走动
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				if (isToggle){

					// Only visible rows are refreshed: with first visible position 3 and last 7,
					// the loop calls updateTime for positions 3 through 7, five items.
					if ((null != adapter) && (adapter.getCount()>0)){
						int firstIndex = xGridView.getFirstVisiblePosition();
						int lastIndex = xGridView.getLastVisiblePosition();

						for (int i = 0; i <= lastIndex - firstIndex; i++) {
							adapter.updateTime(i + firstIndex);
						}
					}
				}
			}
		}
	};
	
	/**初始化控件*/
	public void initView(){
		rl_context = (RelativeLayout) findViewById(R.id.rl_context);
		xGridView = (XListView) findViewById(R.id.flash_sale_xlist);
		
		// 没有数据的时候   显示 无商品
		View emptyView = LayoutInflater.from(this).inflate(R.layout.nodata_classproduct, null);
		((TextView) emptyView.findViewById(R.id.strnodata)).setText("暂无商品...");
		((ViewGroup) xGridView.getParent()).addView(emptyView);
		xGridView.setEmptyView(emptyView);

		// 购物车	
		include_separate_familybrands_item = (RelativeLayout)findViewById(R.id.include_separate_familybrands_item);

		text_gone = (TextView) 	include_separate_familybrands_item.findViewById(R.id.text_gone);
		cart_number = (TextView) include_separate_familybrands_item.findViewById(R.id.cart_number);
		cart_back_new = (ImageView) include_separate_familybrands_item.findViewById(R.id.cart_back_new);
		back_to_top_new = (ImageView) include_separate_familybrands_item.findViewById(R.id.back_to_top_new);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 *
	 * 计算购物车图标，当为空时候，就 隐藏
	 * quantity 数量
	 * donotGone 取决是否 在计算购物车数量的时候  掉隐藏方法
	 */
	public void ShoppingcartIconToHide(String quantity, boolean donotGone){
		/*判断 购物车是否为空*/
		if("".equals(quantity)){
			// An empty count string hides the badge; any other text is shown as given.
			mContext.cart_number.setVisibility(View.GONE);
		}else{
			mContext.cart_number.setVisibility(View.VISIBLE);
			mContext.cart_number.setText(quantity);
			/*数铃铛动画*/
			if (donotGone){
				text_gone.setVisibility(View.VISIBLE);
				/*计时隐藏动画*/
				hindfreshAd();
			}
		}
	}
	/**
	 * 1.5秒后隐藏 text_gone 提示
	 */
	private void hindfreshAd() {
		// A Handler created here uses the calling thread's looper; the callers run on the main
		// thread, so the delayed hide may touch the view.
		Handler handlerhind = new Handler();
		handlerhind.postDelayed(new Runnable() {
			public void run() { 
				text_gone.setVisibility(View.GONE);
			}
		}, 1500);
	}

	/**
	 * 现在的领力模式 为展示 或者网格
	 */
	public void lineSquareOrderby(){
		/*现在只有 网格 有现在*/
		if (KurarayFragment.getSwitchStatus() == 2) {
			// Only switch status 2 triggers a reload; other states leave the list as it is.
			refreshGridData();
		}
		
	}
	
	/**请求刷新 网格数据*/
	private void refreshGridData() {

		
		try {
			Log.i("My","网格");
			// Resetting to page 1 makes the reply rebuild the adapter instead of appending to it.
			pageIndex = 1;
			isToggle =true;
			xGridView.setVisibility(View.VISIBLE);
			KurarayFragment.setSQUARE(xGridView.getVisibility());
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
			
		} catch (Exception e) {
			e.printStackTrace();
			loadingToast.dismiss();
			isRefershWork=false;
		}
		
	}

	/** 验证数据*/
	@SuppressWarnings("unchecked")
	private void validateDatas() {
		if (data_pageIndex != null) {
			if (data_pageIndex.size() == 0) {
			}
		}
	}
	/**
	 * 网格
	 * @param lista
	 */
	@SuppressWarnings("unchecked")
	private void flashSaleAdapter(List<JsonMap<String, Object>> lista) {
		// callback has already incremented pageIndex, so 2 here means the reply was page one and a
		// fresh adapter replaces the old list; a larger value means an appended page.
		loadingToast.dismiss();
		/*第一页数据  新建适配器*/
		if ( 2 == pageIndex){
			data_pageIndex=lista;
			adapter=new FlashSaleAdapter(this, bitmapUtils, data_pageIndex, 1, callBack_shoping,0,putshopcallback);
			xGridView.setAdapter(adapter);
			// This is the first point where a populated adapter exists, so the countdown timer is
			// started here.
			startCountDown();
		}else{
			data_pageIndex.addAll(lista);
			adapter.notifyDataSetChanged();
		}

		// 刷新和加载更多 的激活
		int firstIndex = xGridView.getFirstVisiblePosition();
		int lastIndex = xGridView.getLastVisiblePosition();
		// k is the count of visible positions minus one.
		int k = lastIndex - firstIndex;
		 // A multiple of ten keeps load-more on; for example, 20 items turn it on. Otherwise, with
		 // k at 7, a page of 6 items turns load-more off, while 12 items keep it on but show the
		 // no-more-data footer.
		 if ( lista != null && ( ( lista.size() ) % 10 ) == 0){
	             xGridView.setPullLoadEnable(true);
	          }else {
		 	 if ( lista.size() <=k ){
				 xGridView.setPullLoadEnable(false);
			 }else{
	        	 xGridView.setFooterText(getString(R.string.there_are_no_more_data));
	        	 xGridView.setPullLoadEnable(true);
			 }
	          }
	// 动态设置 网格的宽度
	   xGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
	        @Override
	        public void onGlobalLayout() {
	            // This runs after layout, when the width is known: each of the two columns gets
	            // half the width minus 10 px (720 gives 350). The listener removes itself, so
	            // later layouts do not reset the width.
	            int itemWidth = xGridView.getWidth()/2-10;
	            adapter.setItemWidth(itemWidth);
	            xGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        }
	    });
}
	
	public void xlist_ (AdapterView<?> parent, View v, int position, long id){
		
	}

	/* ShoppingCart 返回参数的   回调方法 */
	private ShoppingCartProcess.ShoppingCallBack shopping_callback = new ShoppingCartProcess.ShoppingCallBack()  {
		
		@Override
		public void ShoppingCart(boolean IsSuccess, int ContactId,
								 String ErrorMessage, int  Quantity) {
		}

		// Reply for a logged-in add. On success the item is also stored in the logged-in local
		// cart with quantity 1, and the badge is recounted with the hint shown; on failure the
		// server message is toasted.
		@Override
		public void ShoppingCart(boolean IsSuccess, int ContactId,
								 String ErrorMessage, JsonMap<String, Object> SearchData) {
			// 提示 加入购物车 成功或者失败
			if (IsSuccess){

				/*登录用户 保存到购物车*/
				MyApplication.getmApplication().addShoppingCartHasUserBean(
						MyApplication.getmApplication().jsonMapChangeBean(SearchData), 1);
				/*从新统计 显示*/
				loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
				ShoppingcartIconToHide(loginquantity,true);
				hindfreshAd();
			}else{
				toast.showToast(ErrorMessage);
			}
		}
	};

	/*关闭动画*/
	private void onLoad() {
		// Stops both the header and footer spinners; both reply paths and each skipped load-more
		// call this so the loading state ends.
		xGridView.stopRefresh();
		xGridView.stopLoadMore();
		xGridView.setRefreshTime(getString(R.string.txt_time_just));
	}
	
	/**
	 * 返回按钮 回到计数
	 */
	@Override
	public void finish() {
		 // Records switch status 2 in the shared state on each exit that goes through finish.
		 KurarayFragment.setRBUTTON(2);
			super.finish();
		
	}

	/**
	 * 标题栏按钮  回到首页
	 */
	View.OnClickListener viewraRadioButtonItemClick  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only a click on btn_fun acts; NEW_TASK with CLEAR_TASK ends the current task, so the
			// home page starts a fresh back stack.
			if (v.getId() == R.id.btn_fun){
				Intent intent=new Intent(ClassProductListActivity.this,HomePageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

			}
		}
	};
	
	/*区分界面 哪个按钮 被点击 */
	private int flag;

	/**
	 * 按钮点击事件
	 */
	View.OnClickListener viewChangeItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Before going home, the return state is stored: the intent's flag, return type 3,
			// source 1, and then a map of type, Id and keyword describing this list.
			case R.id.cart_back_new:
				/*物车图标 切换另一个 界面*/
				
				quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
				loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
				
				/*判断  区分次数 ：购物车 次数	*/
				MyApplication.setReturnToHome(flag);
				
				/*2 设置 返回  类型 购物车 */	
				MyApplication.setReturnToTheHomePage(3);
				/*3 设置 返回  类型 分类的主界面 */
				MyApplication.setReturnToHomePagFrome(1);
				
				 JsonMap<String , Object> mProductData = new JsonMap<String, Object>();
					/*类型  1分类	2品牌 	3搜索 */
					mProductData.put("type", type);
					/*Id:分类或品牌Id*/
					mProductData.put("Id", Id);
					/*标题 */
					mProductData.put("keyword", keyword);
					MyApplication.setReturnToHomePagFrome(mProductData);
				
				Intent intent = new Intent(mContext,HomePageActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}

		}
	};
	
	
	View.OnTouchListener touch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean istouch = false;
			switch (event.getAction()) {
			case  MotionEvent.ACTION_MOVE:
				return istouch = true;
				
			default:
				break;
			}
			return istouch;
		}
	};

	/*获取数据的 请求*/
	private Runnable GetAdvertising_Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				
				String action = "";
				/*赋值请求参数  在 POST里面请求*/
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				
				// Type picks both the endpoint and the filter key: CategoryId for 1, BrandId for
				// 2, Keyword for 3.
				if ( type ==1 ){
					/*分类id*/
					params.put("CategoryId", Id);
					action = "http://api.shopmall.example/Goods/GetListByCategory/";
				}else if (type ==2 ){
					/*品牌id*/
					params.put("BrandId", Id);
					action = "http://api.shopmall.example/Goods/GetListByBrand/";
				}else if (type ==3){
					/*商品名称*/
					params.put("Keyword", keyword);
					action = "http://api.shopmall.example/Goods/GetList/";
				}
				
				// pageIndex is read here on the pool thread; it already names the next page,
				// because callback increments it after each success.
				params.put("Page", pageIndex);

				// orderby keeps its initial 3 in this code, and Status is fixed at 1.
				params.put("OrderBy", orderby);

				params.put("Status", 1);
					
				// Request code 124 is what callback matches to treat the reply as a product page.
				getdata.doPost(callback, action, params, 124);
				Log.i("My", "==>>>=//获取数据");
			} catch (Exception e) {
				/*关闭加载 */
				loadingToast.dismiss();
				// Clearing isRefershFirst after a failed submit lets the next pull-to-refresh send
				// a request again.
				isRefershFirst = false;
				e.printStackTrace();
			}
		};
	};
	
	/** 下拉加载请求数据    */
	private XListView.IXListViewListener onLoadMore = new XListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			// isRefershFirst blocks another refresh while one is pending; callback clears it on
			// either kind of reply.
			if (!isRefershFirst) {
				pageIndex = 1;
				ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
				isRefershFirst = true;
			}
		}

		@Override
		public void onLoadMore() {
			
			/* 上次没有数据时不再请求 */
			if (PageCount<1){
				onLoad();
			}else{
				
				if (isLoadMore){
					ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
				}else{
					onLoad();
				}
				// Cleared after each attempt, so further pulls are ignored until callback sets it
				// true again on the next reply.
				isLoadMore=false;
			}
		}
	};

	private telromex.util.used.view.XListView.IXListViewListener onTelromexLoadMore = new telromex.util.used.view.XListView.IXListViewListener() {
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

			/* 上次没有数据时不再请求 */
			if (PageCount<1){
				onLoad();
			}else{

				if (isLoadMore){
					ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
				}else{
					onLoad();
				}
				isLoadMore=false;
			}
		}
	};

	
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack(){

		@Override
		public void response (JsonMap<String,Object> data, int what, int index) {
			// Both branches reset the paging guards, stop the spinners and close the dialog, so
			// the list can be pulled again after either outcome.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				isLoadMore = true;
				isRefershFirst=false;
				onLoad();
				loadingToast.dismiss();

				/*  成功  接收数据   */
					if (what == 124) {
						// The grid hidden in onCreate is shown on the first successful reply only.
						if (isInitialization) {
							xGridView.setVisibility(View.VISIBLE);
							isInitialization = false;
						}

						// The increment comes before flashSaleAdapter, which relies on seeing 2
						// for page one.
						pageIndex++;

						if (isToggle) {
							// Grid mode reads the List array directly; otherwise the reply is
							// reshaped by KurarayFragment.leliremove.
							list = data.getList_JsonMap("List");
						} else {
							list = KurarayFragment.leliremove(data);
						}

						PageCount = list.size();

						// An empty page sets the footer and blocks load-more, and a non-empty page
						// enables it again; empty pages also skip flashSaleAdapter, so the items
						// already shown stay.
						if (PageCount < 1) {
							xGridView.setFooterText();
							isLoadMore = false;
						} else {
							xGridView.setPullLoadEnable(true);
							xGridView.setFooterText(false);
							isLoadMore = true;
						}

						// 开始数据处理
						if ((null != list) && (list.size() != 0)) {
							// 开始数据绑定
							flashSaleAdapter(list);
						}

				 	}
				validateDatas();
				}else{
				isLoadMore = true;
				isRefershFirst=false;
				onLoad();
				loadingToast.dismiss();

				// On failure the error_msg field of the reply is shown as a toast.
				toast.showToast(data.getString("error_msg"));

			}
		}

		@Override
		public void responseList(List<JsonMap<String,Object>> data, int what, int index) {

		}

	};
	
	
/*重写 adapter 一个回调方法*/
	private FlashSaleAdapter.CartCallBack callBack_shoping = new FlashSaleAdapter.CartCallBack(){
		
		@Override
		public void Cart(JsonMap<String, Object> data,int position,int gridLists) {
			// When gridLists is 0, the map is reshaped by KurarayFragment.shoppingCartDat before
			// conversion; otherwise only ImagePath is copied into GoodsImage. Logged-in users go
			// through ShoppingCartProcess with GoodsPriceId, or 0 if it is absent, and quantity 1.
			if (gridLists ==0){
				/*重构对象 ：方便实体化成bean*/
				KurarayFragment.shoppingCartDat(data);
			}else{
				data.put("GoodsImage",data.getString("ImagePath"));
			}

			// 判断是否为登录用户
			if ("".equals(MyApplication.getmApplication().getUserId_2())){
				/*直接添加到  购物车缓存 */
				CartItemBean cartItemBean = MyApplication.getmApplication().jsonMapChangeBean(data);

				// Guests add one unit to the locally kept cart, and the badge updates at once with
				// the hint shown.
				MyApplication.getmApplication().addCartNoUserBean(cartItemBean, 1);
			/*先判断  未登录用户是否存在 。存在展示数量信息*/
			quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
			ShoppingcartIconToHide(quantity,true);

				Log.i("My","分类的展示页加入购物车的回调"+data.toString());
			}else {
				/*手机端  已经登录   加入购物车信息*/
				scp.AddCustomerId(mContext,data.getInt("GoodsPriceId",0),
						1,shopping_callback, data);
			}
		}
		
	};
	/*加入购物车的动画回调*/
	FlashSaleAdapter.PutShoppingCallBack putshopcallback = new FlashSaleAdapter.PutShoppingCallBack(){

		@Override
		public void putShop(ImageView imageView, int[] startLocation) {
		}};
	
	/**
	 * Flies v from startLocation toward the cart icon on a new overlay: it moves down to the
	 * icon's y and left to 40 px from the window edge. A start of (300, 800) with the icon at y
	 * 1200 gives endX -260 and endY 400.
	 */
	public void setAnim(final View v, int[] startLocation) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		// The view is added first; addViewToAnimLayout then only sets its margins.
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		final View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
		int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
		cart_back_new.getLocationInWindow(endLocation);
		/*计算位移*/
		int endX = 0 - startLocation[0] + 40;
		int endY = endLocation[1] - startLocation[1];
		TranslateAnimation translateAnimationX = new TranslateAnimation(0,
				endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);
		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// Passing false lets each animation keep its own interpolator: linear X with accelerating
		// Y gives a curved drop over 500 ms.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(500);// 动画的执行时间
		view.startAnimation(set);
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				// v is visible only while the animation runs and is hidden when it ends.
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// The layer covers the whole window on top of the decor view, so window coordinates from
		// getLocationInWindow can be used directly as margins.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}
	/**
	 * 设置View在动画层中的位置
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
									 int[] location) {
		// Margins equal to the window coordinates place the view's top-left corner at the start
		// point inside the full-window layer.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}
}
