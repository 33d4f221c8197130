/*
 * Shows one group-buying item, fetched by the GroupBuyingItemId intent extra on a thread-pool task
 * and posted to a server endpoint through GetData. Every request shares one callback, which uses
 * the request code to choose a handler: 140 fills the screen in setData, and 143, 144, 145 and 146
 * update the reminder, join and create-team states. setData fills the carousel, prices, web
 * description and countdown, then sets the two bottom buttons from the sale phase and the
 * team-status maps. A one-second Timer re-runs judgeCountDownView through mHandler and re-fetches
 * once when the countdown moves from pre-sale into sale. Reminder, join and create actions send
 * the user to LogInActivity when customerId is empty.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.ProductDetailAdapter;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.NoScrollWebView;
import com.belmebex.herbuy101.view.ProductDetGallery;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.annotation.view.ViewInject;

import telromex.util.used.json.JsonMap;

/**
 * 商品详情页
 */
public class ProductDetailActivity extends BaseActivity{
	/*
	 * UI
	 */
	@ViewInject(id=R.id.tv_immediate)
	private TextView tv_Slogan;
	@ViewInject(id=R.id.commodityd_details_picture)
	private ProductDetGallery commodityd_details_picture;
	@ViewInject(id=R.id.commodityd_details_zhishiqi)
	private LinearLayout commodityd_details_zhishiqi;
	@ViewInject(id=R.id.commoditdcolor_details)
	private TextView commoditdcolor_details;
	@ViewInject(id=R.id.commoditdcolor_parameters)
	private TextView commoditdcolor_parameters;
	@ViewInject(id=R.id.commoditd_color_one)
	private TextView commoditd_color_one;
	@ViewInject(id=R.id.commoditd_color_two)
	private TextView commoditd_color_two;
	@ViewInject(id=R.id.commoditd_details_linear_color)
	private LinearLayout commoditd_details_linear_color;
	@ViewInject(id=R.id.tv_graphic_details)
	private TextView tv_graphic_details;
	@ViewInject(id=R.id.wv_graphic_details)
	private NoScrollWebView wv_graphic_details;
	@ViewInject(id=R.id.tv_say_content)
	private TextView tv_say_content;
	@ViewInject(id=R.id.tv_formalPrice)
	private TextView tv_formalPrice;
	@ViewInject(id=R.id.tv_discount_price)
	private TextView tv_discount_price;
	@ViewInject(id=R.id.tv_hundle)
	private TextView tv_hundle;
	@ViewInject(id=R.id.tv_to_begin)
	private TextView tv_to_begin;
	@ViewInject(id=R.id.tv_advance)
	private TextView tv_advance;
	@ViewInject(id=R.id.tv_advance_show)
	private TextView tv_advance_show;
	@ViewInject(id=R.id.tv_explain)
	private TextView tv_explain;
	@ViewInject(id=R.id.iv_flag)
	private ImageView iv_flag;
	@ViewInject(id=R.id.tv_originname)
	private TextView tv_originname;

	private ProductDetGallery g_commodityd_details;
	private LinearLayout ll_commodityd_details;
	
	private ProductDetailAdapter adapter;
	
	@ViewInject(click="btn_fun_click",id=R.id.btn_fun)
	private ImageButton btn_fun_ib;
	@ViewInject(click="btn_share_click",id=R.id.btn_share)
	private ImageButton btn_share_ib;
	@ViewInject(click="back_click",id=R.id.btn_back)
	private ImageButton btn_back_ib;
	@ViewInject(id=R.id.iv_bottom_remind)
	private TextView iv_bottom_remind;
	@ViewInject(id=R.id.iv_bottom_remind_layout,click="bt_left_click")
	private LinearLayout iv_bottom_remind_layout;
	@ViewInject(id=R.id.iv_bottom_share)
	private TextView iv_bottom_share;
	@ViewInject(id=R.id.iv_bottom_share_layout,click="bt_right_click")
	private LinearLayout iv_bottom_share_layout;
	@ViewInject(id=R.id.iv_remind_success)
	private ImageView iv_remind_success;
	
	/**
	 * Set true on ACTION_DOWN and false on ACTION_UP by the carousel touch listener in
	 * flushCommodityd; nothing else in this class reads it.
	 */
	private boolean isDown = false;
	private GetData getdata;
	
	/*
	 * 定时器相关
	 */
	private Timer timer;  
	private TimerTask timerTask; 
	
	/*
	 * 变量
	 */
	//记录是否已开售
	private boolean isHasStartSales = true;
	//倒计时时间
	private String StartTime;
	/**
	 * StartTime and EndTime come raw from the item response and are passed unchanged to
	 * StringUtil.getCountDownTimeFromServer each tick; an empty StartTime keeps startCountDown
	 * from creating a timer.
	 */
	private String EndTime;

	//团购Id
	private String groupBuyingItemId;

	//图片专辑+商品详情查看接口返回
	private List<JsonMap<String, Object>> goodsImageList;

	/**
	 * The last item response from setData; share() does nothing while it is null or empty, so
	 * sharing before the first load has no effect.
	 */
	private JsonMap<String, Object> data;

	private String JoinedCount;

	private String descUrl ;
	
	private String imagePathURL;
	/**
	 * Item id echoed by the server, used in the Create and Notify URLs; the intent's
	 * groupBuyingItemId is used instead for GetItem and for extras passed to
	 * MeansOfProgressActivity.
	 */
	private String loadedGroupBuyingItemId;
	private String customerId;
	/**
	 * Both maps are assigned only in the after-sale branch of judgeBottomButtonStatue, and the
	 * click handlers read them only under the same isHasStartSales condition.
	 */
	private JsonMap<String, Object> joinTeamInfo;
	private JsonMap<String, Object> createTeamInfo;
	private BitmapUtils bitmapUtils_product;
	private AlertDialog alertDialog;
	/**
	 * 是否已设置开售提醒
	 */
	private boolean isSetNotify = false;

	/**
	 * Message 0 is posted one second after a reminder succeeds and hides the success tick again.
	 */
	private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	if(msg.what==0){
				iv_remind_success.setVisibility(View.INVISIBLE);
			}
        }
		
	};
	
	//回调方法，解析数据刷新数据
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			// The loading toast is dismissed before the request code is checked, so every
			// response, successful or not, ends the loading state.
			loadingToast.dismiss();
			if(index == GetData.HTTP_RESULT_STATUES_SUCCESS){
				// Each code matches the value given to doPost by one Runnable: 140 item detail,
				// 143 add reminder, 145 join with a code, 146 create a team. Nothing shown here
				// sends 144.
				if(what==140){
					setData(data);
				}else if(what==144){
					// A missing IsSuccess reads as false, so a body without it shows ErrorMessage
					// instead of changing state.
					boolean isSuccess = data.getBoolean("IsSuccess", false);
					if(isSuccess){
						isSetNotify = false;
						iv_bottom_remind.setText(getString(R.string.remend_me));
						toast.showToast(R.string.hundle_alarm_cancel);
						iv_remind_success.setVisibility(View.INVISIBLE);
					}else{
						toast.showToast(data.getStringNoNull("ErrorMessage"));
					}
				}else if(what==143){
					boolean isSuccess = data.getBoolean("IsSuccess", false);
					if(isSuccess){
						isSetNotify = true;
						iv_bottom_remind.setText(getString(R.string.remend_me_already));
						iv_remind_success.setVisibility(View.VISIBLE);
						handler.sendEmptyMessageDelayed(0,1000);
					}else{
						toast.showToast(data.getStringNoNull("ErrorMessage"));
					}
				}else if(what==145){
					// The OK button was made unclickable when the join request was sent; it is
					// re-enabled here so the user can retry after a failure.
					ok_bt.setClickable(true);
					boolean isSuccess = data.getBoolean("IsSuccess", false);
					if(isSuccess){
						//加入该拼团，退出输入框
						myDialog.dismiss();
						// The keyboard is toggled on both branches, after the dialog is dismissed,
						// to undo the forced keyboard shown when the code dialog opened.
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0) ;
						joinTeamSuccess(data);
					}else{
						myDialog.dismiss();
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0) ;
						toast.showToast(data.getStringNoNull("ErrorMessage", getString(R.string.command_input_error)));
					}
				}else if(what==146){
					Log.i("kaituan", "开团data="+data.toString());
					boolean isSuccess = data.getBoolean("IsSuccess", false);
					if(isSuccess){
						String teamCode = data.getStringNoNull("TeamCode");
						
						Log.i("kaituan", "开团teamCode="+teamCode);
						createTeamSuccess(data);
					}else{
						toast.showToast(data.getStringNoNull("ErrorMessage", "开团失败"));
					}
				}
			}else{
				toast.showToast(data.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,
				int index) {
			//这个地方可以不写，不需要处理
		}
	};
	
	/**
	 * Posts the detail request with code 140. CustomerId is added only when logged in, so an
	 * anonymous user still gets the item. Exceptions only dismiss the loading toast.
	 */
	private Runnable productDetail_Runnable = new Runnable() {
		
		@Override
		public void run() {
			JsonMap<String, Object> params;
			try {
				params = new JsonMap<String, Object>();
				if (!TextUtils.isEmpty(customerId)) {
					params.put("CustomerId", customerId);
				}
				// 图片专辑+商品详情查看接口 （活动详情页获取数据）
				getdata.doPost(callback,
						"http://api.groupshop.example/GroupBuying/GetItem/"
								+ groupBuyingItemId, params, 140,false);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		tv_title.setText(R.string.commoditd_details_text);
		groupBuyingItemId = getIntent().getStringExtra("GroupBuyingItemId");
		getdata=new GetData(this);
		
		commoditdcolor_details.setOnClickListener(onClick);
		commoditdcolor_parameters.setOnClickListener(onClick);
		
		// An empty string here means not logged in, which is the case the reminder, join and
		// create actions check before calling the server.
		customerId = sp.getString("id", "");

		loadingToast.show();// loading正在加载。。。
		ThreadPoolManager.getInstance().execute(productDetail_Runnable );
		iv_bottom_remind_layout.setEnabled(false);
		iv_bottom_share_layout.setEnabled(false);
		
		bitmapUtils_product = new BitmapUtils(getApplicationContext());
		bitmapUtils_product.configDefaultLoadingImage(R.drawable.default_image_298);
		bitmapUtils_product.configDefaultLoadFailedImage(R.drawable.default_image_298);
		bitmapUtils_product.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Images decode as RGB_565 and are capped at the screen size scaled down by three, which
		// keeps carousel bitmaps smaller.
		bitmapUtils_product.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this).scaleDown(3));

		// The description page runs with JavaScript and wide-viewport overview mode, so it is laid
		// out to fit the NoScrollWebView width. Zoom support is set to false after built-in zoom
		// controls are set.
		WebSettings webSettings = wv_graphic_details.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);//详情缩放
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(false);
		wv_graphic_details.setHapticFeedbackEnabled(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
	}
	
	@Override
	protected void onRestart() {
		// Coming back from another screen, for example after logging in, re-reads the customer id
		// and reloads the item, so the team and reminder states reflect the new session.
		customerId = sp.getString("id", "");
		loadingToast.show();// loading正在加载。。。
		ThreadPoolManager.getInstance().execute(productDetail_Runnable );
		super.onRestart();
	}

	/*
	 * UI -- 点击事件
	 */
	public void back_click(View view){
		finish();
	}
	public void btn_share_click(View view){
		share();
	}
	public void share(){
		// Shares only when at least one gallery image exists, using the first image. A path
		// without "http" gets the image host prefix, so a relative "a/b.jpg" becomes an absolute
		// URL.
		if(data != null && data.size() > 0){
			String GoodsName = data.getStringNoNull("GoodsName", "");
			String Slogan = data.getStringNoNull("Slogan", "");
			String url = data.getStringNoNull("DetailUrl", "");
			List<JsonMap<String, Object>> data_img = data
					.getList_JsonMap("GoodsImageList");
			if (data_img != null && data_img.size() > 0) {
				String img_url = data_img.get(0).getStringNoNull("ImagePath");
				if (img_url.indexOf("http") < 0) {
					img_url = "http://image.groupshop.example/" + img_url;
				}
                  getMyApplication().addShare(this, GoodsName, Slogan, url, img_url);
			}
		}
	}
	public void btn_fun_click(View view){
		// Stores 11 in MyApplication before opening HomePageActivity; this activity then closes
		// through finish(), which also sets result 3.
		MyApplication.setReturnToTheHomePage(11);
		jumpTo(HomePageActivity.class);
		finish();
	}

	/*
	 * 加载网页代码
	 */
	public void loadImage(String detailurl) {
		// A null or empty detail URL leaves the web view as it is rather than loading a blank
		// page.
		if (detailurl != null && !"".equals(detailurl)) {
			wv_graphic_details.loadUrl(detailurl);
		}
	}

	/**
	 * Called only from the 140 response. The order matters: the countdown text must be judged
	 * first, because judgeCountDownView sets isHasStartSales, which startCountDown and
	 * judgeBottomButtonStatue rely on.
	 */
	public void setData(JsonMap<String, Object> data) {
		this.data = data;
		
		loadedGroupBuyingItemId = data.getStringNoNull("GroupBuyingItemId");

		String GoodsName = data.getStringNoNull("GoodsName");
		String slogan = data.getStringNoNull("Slogan");
		String MarketPrice = data.getStringNoNull("MarketPrice");
		String Price = data.getStringNoNull("Price");
		String imagePath = data.getStringNoNull("ImagePath");
		// The main image path is always prefixed with the image host here, unlike share(), which
		// checks for "http" first.
		imagePathURL = "http://image.groupshop.example/" + imagePath;
		descUrl = data.getStringNoNull("DescUrl", "");
		loadImage(descUrl);
		
		goodsImageList = data
				.getList_JsonMap("GoodsImageList");
		String HeadCount = data.getStringNoNull("HeadCount");
		JoinedCount = data.getStringNoNull("JoinedCount");
		String Description = data.getStringNoNull("Description");
		StartTime = data.getStringNoNull("StartTime");
		EndTime = data.getStringNoNull("EndTime");
		// The server's reminder flag replaces any local value, so a reload after logging in shows
		// the correct remind label.
		isSetNotify = data.getBoolean("IsSetNotify", false);
		
		//图片轮转
		flushCommodityd(analysisJSON(goodsImageList),commodityd_details_zhishiqi, commodityd_details_picture);
		
		tv_hundle.setText(HeadCount+getResources().getString(R.string.one_means_of));
		tv_discount_price.setText(getResources().getString(R.string.hundle_money_style)+StringUtil.getFormatMoney(Price));
		
		// The market price is drawn struck through so it reads as the old price next to the
		// discount price.
		tv_formalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_formalPrice.setText(getResources().getString(R.string.hundle_money_style)+StringUtil.getFormatMoney(MarketPrice));
		
		tv_say_content.setText(Html.fromHtml(Description));
		
		String brandName = data.getStringNoNull("BrandName", "");
		String originName = data.getStringNoNull("OriginName", "");
		String flagPath = data.getStringNoNull("FlagPath", "");
		tv_explain.setText(""+GoodsName);
		tv_Slogan.setText(""+slogan);
		tv_originname.setText(originName + "【" + brandName + "】");
		ImageLoader.getInstance().displayImage(flagPath, iv_flag);
		
		judgeCountDownView();
		
		startCountDown();
		
		judgeBottomButtonStatue(data);
	}
	
	/**
	 * 开始倒计时
	 */
	private void startCountDown() {
		// Any running timer is stopped first, so repeated setData calls or onStart calls keep one
		// timer. The first tick comes after one second and then once a second, each posting
		// message 1 to mHandler.
		if(!TextUtils.isEmpty(StartTime)){
			try{
				stopCountDown();
				timerTask = new TimerTask(){
		            public void run() {
		                Message message = Message.obtain();  
		                message.what = 1;  
		                mHandler.sendMessage(message); 
		            }
		        }; 
		        timer = new Timer();
		        timer.schedule(timerTask,1000,1000);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}  
	
	/**
	 * 倒计时显示
	 */
	private void judgeCountDownView(){
		//判断是否在开售前
		String beginTime = StringUtil.getCountDownTimeFromServer(StartTime,EndTime);
		// The helper's text decides the phase. Text with the sale-start marker is pre-sale and
		// clears isHasStartSales. The ended text stops the timer. Any other non-empty text is the
		// in-sale countdown.
		if(beginTime.contains("开售")){//在开售前
			tv_advance_show.setText(""+beginTime);
			tv_advance.setText(R.string.a_means_of_forecast);
			tv_to_begin.setText(R.string.forecase_to_begin);
			isHasStartSales = false;
		}else if(beginTime.contains("活动结束，已抢完！")){
			isHasStartSales = false;
			tv_advance.setVisibility(View.GONE);
			tv_to_begin.setText(R.string.hundle_end);
			tv_advance_show.setText(R.string.hundle_end);
			stopCountDown();
		}else{
			//判断时间是否结束
			if(!TextUtils.isEmpty(beginTime)){
				// Runs only on the tick where pre-sale turns into sale. The item is fetched again,
				// and its response calls setData, which rebuilds the bottom buttons for the
				// after-sale state. The flag is then set true, so this fetch happens once per
				// change.
				if(isHasStartSales == false){
					customerId = sp.getString("id", "");
					ThreadPoolManager.getInstance().execute(productDetail_Runnable);
				}
				isHasStartSales = true;
				tv_advance_show.setText(""+beginTime);
				tv_advance.setText(getString(R.string.hundle_count_down));
			}else{
				tv_advance.setVisibility(View.GONE);
			}
			tv_to_begin.setText(JoinedCount + getString(R.string.people_have_been_tuxedo));
			// The joined-count text is set but then hidden, so in the sale phase tv_to_begin stays
			// gone.
			tv_to_begin.setVisibility(View.GONE);
		}
	}
	/**
	 * timer 停止
	 */
	private void stopCountDown(){
		// Only timer is checked, but startCountDown always creates timerTask first, so the two are
		// non-null together.
		if (timer != null) {  
		    timerTask.cancel();  
		    timer.cancel();  
		    timerTask = null;  
		    timer = null;  
		}  
	}
	
	@Override
	protected void onStart() {
		// Restarts the countdown when the screen becomes visible again. Before the first response
		// StartTime is empty, so this does nothing.
		startCountDown();
		super.onStart();
	}
	
	/**
	 * 刷新倒计时
	 */
	 private Handler mHandler = new Handler(){  
	        // Runs judgeCountDownView for each timer message, moving the view updates off the
	        // Timer thread that posts the messages.
	        @Override  
	        public void handleMessage(Message msg) { 
	        	 if (msg.what == 1) {  
	        		 judgeCountDownView();
	        	 } 
	        } 
	 };
	 
	 
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the timer on onStop means no ticks or re-fetches run while the screen is
		// hidden; onStart resumes them.
		stopCountDown();
	}

	/**
	 * Enables both buttons, then sets label and icon by phase. Before sale the left is remind and
	 * the right is share. After sale the left is join by code and the right is create team, each
	 * relabelled by its team map's TeamStatus.
	 */
	private void judgeBottomButtonStatue(JsonMap<String, Object> data){
		iv_bottom_remind_layout.setEnabled(true);
		iv_bottom_share_layout.setEnabled(true);
		
		// Pre-sale buttons get the remind and share icons; the after-sale branch clears the icons,
		// so a reload across the sale start never keeps stale drawables.
		if(isHasStartSales == false){//开团前
			if(isSetNotify){
				iv_bottom_remind.setText(R.string.remend_me_already);
			}else{
				iv_bottom_remind.setText(R.string.remend_me);
			}
			
			iv_bottom_share.setText(R.string.share_to_friends);
			
			Drawable remind_drawable = getResources().getDrawable(R.drawable.remind_icon);	    
			remind_drawable.setBounds(0, 0, remind_drawable.getMinimumWidth(), remind_drawable.getMinimumHeight());
			iv_bottom_remind.setCompoundDrawables(remind_drawable, null, null, null);
			
			Drawable share_drawable = getResources().getDrawable(R.drawable.share_icon);	    
			share_drawable.setBounds(0, 0, share_drawable.getMinimumWidth(), share_drawable.getMinimumHeight());
			iv_bottom_share.setCompoundDrawables(share_drawable, null, null, null);
		}else{//开团后
			joinTeamInfo = data.getJsonMap("JoinTeamInfo");
			iv_bottom_remind.setCompoundDrawables(null, null, null, null);
			iv_bottom_share.setCompoundDrawables(null, null, null, null);
			
			// An empty JoinTeamInfo means the user has not joined a team. Status 0 and status
			// above 20 disable the left button. Statuses 10 and 20 keep it active with their own
			// labels, and other values keep the join-by-code label.
			if(joinTeamInfo.size() == 0){//未加入
				iv_bottom_remind.setText(R.string.has_pwd_join_team);
			}else{//已加入
			
				int joinStutes = joinTeamInfo.getInt("TeamStatus");
				if(joinStutes == 0){//取消
					iv_bottom_remind_layout.setEnabled(false);
					iv_bottom_remind.setText(R.string.the_order_was_cancelled);
				}else if(joinStutes == 10){
					iv_bottom_remind.setText(R.string.team_joined);
				}else if(joinStutes == 20){
					iv_bottom_remind.setText(R.string.team_joined_success);
				}else if(joinStutes > 20){
					iv_bottom_remind.setText(R.string.already_buy);
					iv_bottom_remind_layout.setEnabled(false);
				}
			}
			
			// Same status mapping as the join side, for the team the user created. Status 0 or
			// above 20 disables the right button, so bt_right_click only sees 10, 20 or an empty
			// map.
			createTeamInfo = data.getJsonMap("CreateTeamInfo");
			if(createTeamInfo.size() == 0){//未开团
				iv_bottom_share.setText(R.string.no_pwd_creat_team);
			}else{//已开团
			
				int joinStutes = createTeamInfo.getInt("TeamStatus");
				if(joinStutes == 0){//取消
					iv_bottom_share_layout.setEnabled(false);
					iv_bottom_share.setText(R.string.the_order_was_cancelled);
				}else if(joinStutes == 10){
					iv_bottom_share.setText(R.string.team_joined_leader);
				}else if(joinStutes == 20){
					iv_bottom_share.setText(R.string.team_joined_success_leader);
				}else if(joinStutes > 20){
					iv_bottom_share.setText(R.string.already_buy);
					iv_bottom_share_layout.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Routes the left button by phase and status. Before sale it sets a reminder. With no joined
	 * team it opens the code dialog. Status 10 opens the team progress screen, 20 goes to
	 * ordering, and other statuses do nothing.
	 */
	public void bt_left_click(View v){
		if(isHasStartSales == false){//开团前
			showAlarmHundle();
		}else{//开团后
			if(joinTeamInfo.size() == 0){//未加入 --- 加入拼团
				showPopViewInputPwd();
			}else{//已加入
				int joinStutes = joinTeamInfo.getInt("TeamStatus");
				// Status 0 gets no action here; with the button disabled it normally isn't
				// reached.
				if(joinStutes == 0){
					
				}else if(joinStutes == 10){//进入拼团过程
					String teamCode = joinTeamInfo.getStringNoNull("TeamCode");
					Intent intent = new Intent(this,MeansOfProgressActivity.class);
					intent.putExtra("msg1", teamCode);
					intent.setAction("act_scan_team");
					startActivity(intent);
				}else if(joinStutes == 20){//下单
					addOrder(joinTeamInfo);
				}
			}
		}
	}
	
	/**
	 * 分享-开团
	 * @param v
	 */
	public void bt_right_click(View v){
		// Mirrors bt_left_click for the user's own team. Before sale it shares. With no team it
		// creates one, and status 10 or 20 opens the same progress or order screens.
		if(isHasStartSales == false){//开团前-分享
			share();
		}else{//开团后
			if(createTeamInfo.size() == 0){//未开团  --- 开团
				openGroup();
			}else{//已开团
				int joinStutes = createTeamInfo.getInt("TeamStatus");
				if(joinStutes == 0){
					
				}else if(joinStutes == 10){//进入拼团过程
					String teamCode = createTeamInfo.getStringNoNull("TeamCode");
					Intent intent = new Intent(this,MeansOfProgressActivity.class);
					intent.putExtra("msg1", teamCode);
					intent.setAction("act_scan_team");
					startActivity(intent);
				}else if(joinStutes == 20){//下单
					addOrder(createTeamInfo);
				}
			}
		}
	}
	
	/**
	 * Opens MeansOfProgressActivity in order mode with the team's TeamCode as msg1; an empty code
	 * is passed as an empty string.
	 */
	public void addOrder(JsonMap<String, Object> teaminfos){
		String teamCode = teaminfos.getStringNoNull("TeamCode");
		Intent intent = new Intent(this,MeansOfProgressActivity.class);
		intent.putExtra("msg1", teamCode);
		intent.setAction("act_add_order");
		startActivity(intent);
	}
	
	
	/**
	 * Creating a team needs a logged-in user; without one the login screen opens, and onRestart
	 * reloads the item on return.
	 */
	public void openGroup(){
		if(TextUtils.isEmpty(customerId)){
			Intent comingSoon = new Intent(this, LogInActivity.class);
			startActivity(comingSoon);
		}else{
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(open_group_Runnable);
		}
	}
	
	/**
	 * 提醒我
	 */
	public void showAlarmHundle(){
		if(TextUtils.isEmpty(customerId)){
			Intent comingSoon = new Intent(this, LogInActivity.class);
			startActivity(comingSoon);
		}else{
			// A reminder already set makes the button do nothing; the request sends only an add,
			// with code 143.
			if(!isSetNotify){//未设置过
				loadingToast.show();
				ThreadPoolManager.getInstance().execute(hundle_alarm_Runnable);
			}
		}
	}
	
	/**
	 * Posts code 146 with the server-side item id, so it relies on setData having run and set
	 * loadedGroupBuyingItemId.
	 */
	private Runnable open_group_Runnable = new Runnable() {
		
		@Override
		public void run() {
			JsonMap<String, Object> params;
			try {
				params = new JsonMap<String, Object>();
				params.put("CustomerId", customerId);
				Log.i("===", "isSetNotify===>"+isSetNotify);
				getdata.doPost(callback,
						"http://api.groupshop.example/GroupBuying/Create/"
								+ loadedGroupBuyingItemId, params, 146,false);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};
	
	private Runnable hundle_alarm_Runnable = new Runnable() {
		
		@Override
		public void run() {
			JsonMap<String, Object> params;
			try {
				params = new JsonMap<String, Object>();
				params.put("CustomerId", customerId);
				Log.i("===", "isSetNotify===>"+isSetNotify);
				// isSetNotify is checked again on the worker thread, so if it changed after the
				// click no add request is sent. The loading toast stays up in that case, because
				// no callback comes.
				if(!isSetNotify){
					getdata.doPost(callback,
							"http://api.groupshop.example/Notify/AddGroupBuyingStart/"
									+ loadedGroupBuyingItemId, params, 143,false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};
	
	/*
	 * 输入口令界面
	 * 
	 */
	private AlertDialog myDialog;
	/**
	 * Dialog widgets are rebuilt on every showPopViewInputPwd call; the 145 response reads the
	 * current ok_bt, myDialog and imm.
	 */
	private Button ok_bt;
	private Button cancel_bt;
	private EditText pwd_ed;
	/**
	 * Holds the code the user typed; open_hundle_Runnable appends it to the Join URL.
	 */
	private String join_team_pwd_str;
	private InputMethodManager imm;
	/**
	 * Builds a bottom-aligned dialog for the team code. The keyboard is forced open 200 ms later
	 * from a Timer thread, and that task is also where imm is first assigned.
	 */
	private void showPopViewInputPwd(){
		if(TextUtils.isEmpty(customerId)){
			Intent comingSoon = new Intent(this, LogInActivity.class);
			startActivity(comingSoon);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(R.layout.input_jointeam_pwd_layout, null);
			myDialog = builder.create();
			ok_bt = (Button) view.findViewById(R.id.ok_bt);
			ok_bt.setClickable(true);
			cancel_bt = (Button) view.findViewById(R.id.cancel_bt);
			pwd_ed = (EditText) view.findViewById(R.id.pwd_ed);
			pwd_ed.requestFocus();
			
			// A local Timer, separate from the countdown timer, so stopCountDown does not affect
			// it.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(pwd_ed, InputMethodManager.SHOW_FORCED) ;
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}, 200);
			
			// An empty code only shows a hint. Otherwise the join request is sent and OK is
			// disabled until the 145 response, which blocks duplicate submissions.
			ok_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					join_team_pwd_str = pwd_ed.getText().toString();
					if(join_team_pwd_str.equals("")){
						pwd_ed.setHint("请输入口令！");
					}else{
						loadingToast.show();
						ThreadPoolManager.getInstance().execute(open_hundle_Runnable);
						ok_bt.setClickable(false);
					}
				}
			});
			
			cancel_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					myDialog.dismiss();
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0) ;
				}
			});
			// The window is fetched before show(), but its gravity is set after show() so the
			// dialog appears at the bottom of the screen.
			Window window = myDialog.getWindow();
			myDialog.setView(view);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
			myDialog.show();
			window.setGravity(Gravity.BOTTOM);
		}
	}
	
	/**
	 * Posts code 145 to the Join endpoint, with the entered code as the last path segment and the
	 * customer id in the body.
	 */
	private Runnable open_hundle_Runnable = new Runnable() {
		
		@Override
		public void run() {
			JsonMap<String, Object> params;
			try {
				params = new JsonMap<String, Object>();
				params.put("CustomerId", customerId);
				getdata.doPost(callback,
						"http://api.groupshop.example/GroupBuying/Join/"
								+ join_team_pwd_str, params, 145,false);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};
	
	/**
	 * 加入拼团成功
	 */
	private void joinTeamSuccess(JsonMap<String, Object> data){
		//跳转拼团过程页
		MyApplication.getmApplication().setJoinGroupMessage(data);
		Intent intent = new Intent(this,MeansOfProgressActivity.class);
		// A missing HeadCount reads as 0, which together with the non-zero checks below sends the
		// user to the join view rather than to ordering.
		int headCount = data.getInt("HeadCount",0);
		List<JsonMap<String, Object>> memberList = data.getList_JsonMap("MemberList");
		// A full team goes straight to ordering. For example, HeadCount 3 with 3 members opens
		// order mode with the TeamCode, and 3 with 2 members opens the join view with the item id.
		if(headCount == memberList.size() && headCount!=0 && memberList.size()!=0){//当人数达到上线时
			String teamCode = data.getStringNoNull("TeamCode","");
			intent.putExtra("msg1", teamCode);
			intent.setAction("act_add_order");
		}else{
			intent.putExtra("msg1", groupBuyingItemId);
			intent.setAction("act_join_team");
		}
		startActivity(intent);
	}
	
	/**
	 * 开团成功
	 * @param data
	 */
	private void createTeamSuccess(JsonMap<String, Object> data) {
		// Like joinTeamSuccess, the whole response is stored in MyApplication before the progress
		// screen opens, so the next screen can read it from there.
		MyApplication.getmApplication().setJoinGroupMessage(data);
		Intent intent = new Intent(this,MeansOfProgressActivity.class);
		intent.putExtra("msg1", groupBuyingItemId);
		intent.setAction("act_create_team");
		startActivity(intent);
	}

	/*
	 * 解析json数据
	 */
	public List<JsonMap<String, Object>> analysisJSON(
			List<JsonMap<String, Object>> data_toast) {
		// Returns null for a null or empty list, which flushCommodityd treats as no images. Each
		// entry gets a new map holding only the host-prefixed ImagePath.
		List<JsonMap<String, Object>> data_ture = null;
		if (data_toast != null && data_toast.size() > 0) {
			data_ture = new ArrayList<JsonMap<String, Object>>();
			int i = 0;
			JsonMap<String, Object> imgmap;
			for (JsonMap<String, Object> map : data_toast) {
				imgmap = new JsonMap<String, Object>();
				// The loop uses the argument only to count entries; each path is read from
				// goodsImageList at the same index, so the two lists must line up, as they do when
				// setData passes goodsImageList.
				String imgurl = "http://image.groupshop.example/"
						+ goodsImageList.get(i).getStringNoNull("ImagePath");
				Log.i("===", "imgurl=" + imgurl);
				imgmap.put("ImagePath", imgurl);

				data_ture.add(imgmap);
				i++;
			}
		}
		return data_ture;
	}
	
	/*
	 * 刷新产品选项卡
	 */
	private List<JsonMap<String, Object>> data_picture;
	
	public void flushCommodityd(List<JsonMap<String, Object>> data,
			LinearLayout ll, ProductDetGallery g) {
		// Keeps the list and views in fields so the listeners and the dot indicator can read them
		// later. It sets a touch listener, then for a non-empty list builds the adapter, the start
		// position and the select and click listeners.
		Log.i("My", "刷新展示商品详情的的信息" + data);
		data_picture = data;
		ll_commodityd_details = ll;
		g_commodityd_details = g;

		commodityd_details_picture
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							isDown = true;
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							isDown = false;
						}
						// Returning false leaves the event unconsumed, so the gallery still
						// scrolls and fires its item listeners.
						return false;
					}
				});

		if (data == null || data.size() == 0) {
			return;
		} else {
			// One image uses loop mode 1 at position 0. Several images use -1 with a start
			// position near the middle of the int range, so the gallery has room to scroll both
			// ways.
			int loopMode = 1;
			int defSelect = 0;
			if (data_picture.size() > 1) {
				// 多张图片时循环显示，默认选中项放在中间附近且为图片数的整数倍
				loopMode = -1;
				defSelect = Integer.MAX_VALUE / 2;
				// Rounds the start down to a multiple of the image count, so it maps to image 0.
				// With 4 images, 1073741823 % 4 = 3 gives 1073741820, and 1073741820 % 4 = 0.
				if (defSelect % data.size() != 0) {
					defSelect -= defSelect % data.size();
				}
			}
			// Binds each entry's ImagePath to the item layout's image view and loads it through
			// bitmapUtils_product with the sizing set in onCreate.
			adapter = new ProductDetailAdapter(this, data_picture,
					R.layout.item_productdetail, new String[] { "ImagePath" }, new int[] { R.id.pro_detail_img },
					0, bitmapUtils_product, loopMode, 1);
			commodityd_details_picture.setAdapter(adapter);
			commodityd_details_picture.setSelection(defSelect);

			// 初始化现在的轮转状态
			fulshGuangGaoZhiShiQi(defSelect);

			// 当图片被选中的时候显示现在的轮转状态
			commodityd_details_picture
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							fulshGuangGaoZhiShiQi(position);
						}
	
						public void onNothingSelected(AdapterView<?> parent) {
							fulshGuangGaoZhiShiQi(0);
						}
					});

			// 点击查看大图
			commodityd_details_picture
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// The URL list is a field of the listener, filled on every click and
						// cleared after the intent is built, so entries do not pile up across
						// clicks.
						ArrayList list=new ArrayList<String>();
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Reduces the large gallery position to an image index. For example,
							// position 1073741821 with 4 images gives index 1, the second image.
							int i=position%data_picture.size();
							for (int j = 0; j < data_picture.size(); j++) {
								String string=data_picture.get(j).getStringNoNull("ImagePath");
								list.add(string);
							}
							Intent intent=new Intent(ProductDetailActivity.this, ImagePagerActivity.class);
							intent.putExtra("image_index", i);
							intent.putCharSequenceArrayListExtra("image_urls", list);
							startActivityForResult(intent, 1);
							list.clear();
						}
					});

		}

	}

	
	/*
	 * 刷新轮转器
	 */
	//刷新广告指示器
	private void fulshGuangGaoZhiShiQi(int selectPosition) {
		// The dots are removed first, so a single image or an empty list leaves no indicator
		// instead of stale dots.
		commodityd_details_zhishiqi.removeAllViews();
		if (data_picture == null || data_picture.size() <= 1) {
			return;
		}
		// Maps the gallery position to an image index, for example 1073741822 % 4 = 2, so the
		// third of four dots is red and the rest are grey.
		selectPosition = selectPosition % data_picture.size();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(4, 0, 4, 0);
		lp.weight = 1;
		for (int i = 0; i < data_picture.size(); i++) {
			ImageView iv = new ImageView(this, null, R.style.defaultImgBG);
			if (i == selectPosition) {
				iv.setImageResource(R.drawable.red_dot);
			} else {
				iv.setImageResource(R.drawable.grey_dot);
			}
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			commodityd_details_zhishiqi.addView(iv, lp);
		}
	}
	
	/**
	 * @param view
	 * @param download_url
	 * @describe 加载商品轮转图
	 */
	public void getBitmap(ImageView view, String download_url) {
		// Loads one image through the configured BitmapUtils, using a CustomBitmapLoadCallBack
		// built from crop.
		bitmapUtils_product.display(view, download_url,
				new CustomBitmapLoadCallBack(crop));
	}
	
	/*
	 * 详情/规则选项卡切换
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {// 标题内容栏颜色状态
			// Both tabs are reset to black text and black underline before the switch, so only the
			// clicked tab ends up red. The details tab reloads descUrl, and the rules tab shows
			// fixed text.
			int id = v.getId();
			commoditdcolor_details.setTextColor(getResources().getColor(
					R.color.detail_radioButton));
			commoditd_color_one.setBackgroundResource(R.drawable.black_line);
			commoditdcolor_parameters.setTextColor(getResources().getColor(
					R.color.speed_dial_black));
			commoditd_color_two.setBackgroundResource(R.drawable.black_line);
			switch (id) {
			case R.id.commoditdcolor_details:
				commoditdcolor_details.setTextColor(getResources().getColor(
						R.color.speed_dial_red));
				commoditd_color_one.setBackgroundResource(R.drawable.red_line);
				wv_graphic_details.setVisibility(View.VISIBLE);
				tv_graphic_details.setVisibility(View.GONE);
				loadImage(descUrl);
				break;
			case R.id.commoditdcolor_parameters:
				commoditdcolor_parameters.setTextColor(getResources().getColor(
						R.color.speed_dial_red));
				commoditd_color_two.setBackgroundResource(R.drawable.red_line);
				wv_graphic_details.setVisibility(View.GONE);
				tv_graphic_details.setVisibility(View.VISIBLE);
				tv_graphic_details.setText(getString(R.string.tv_means_of_activity_rules));
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void finish() {
		// Result code 3 is set in every finish path, including back and home, so the calling
		// screen gets the same code however this screen closes.
		setResult(3);
		super.finish();
	}
	
}
