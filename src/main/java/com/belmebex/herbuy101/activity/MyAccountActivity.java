/*
 * Shows the account hub: it reflects the sign-in state, fetches an account summary and routes taps
 * on its rows to the matching screens. determineWhetherTheLogin reads the id stored in shared
 * preferences to switch between the signed-out panel and the avatar panel. isLogin checks the
 * application's user id before protected screens open. With a stored id, getloginRunnable posts
 * the summary request on the thread pool, the reply reaches callback under request code 122, and
 * getSummary fills in the nickname, avatar and unpaid badges. onRestart repeats the check whenever
 * the activity returns to the front.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.NetWorkHelper;
import com.belmebex.herbuy101.util.RoundImageView;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 我的账户
 * 
 */
public class MyAccountActivity extends AymActivity {

	public RoundImageView my_account_img;             // 账户头像
	public TextView loging_name;                      // 账户名称
	public Button my_account_login;                   // 登陆
	public TextView my_order;                         // 我的团购信息
	public TextView my_neighbors;                     // 我的邻
	public ImageView login_cart;					  // 购物车
	public TextView configure_recipient;              // 收货人配置
	public TableRow i_got_the_message;                // 我的消息
	public TableRow my_favorite;                      // 我的收藏
	public TableRow the_freight_and_duties;           // 运费及关税    
	public TableRow coupon;                           // 优惠券
	public TableRow the_xiaoneng_custom_service;      // 客服
	private ImageView configure_recipient_red_sml_copy;
	public RelativeLayout userface_img;               // 头像说明   
	
	public RelativeLayout not_logged_in;
	private TextView my_order_red_pt;
	private TextView red_pt;
	private GetData getdata;
	
	DisplayImageOptions options;
	private MyApplication myApplication; // MyApplication
/**
 * @Title: onCreate 
 * @Description: 当activity第一次创建的时候调用
 * @param @param savedInstanceState 保存的数据
 * @return void 返回类型
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my_account);
	//初始化Activity与标题栏一起
	initActivityTitle(R.string.title_activity_my_account, true,R.drawable.magnify_brand_2x, myAccountOnclick);
	//初始化控件
	initView();
	
	myApplication = MyApplication.getmApplication();
	
	getdata=new GetData(this);//实例化获取数据
    //设置按钮点击事件
	my_account_img.setOnClickListener(myAccountOnclick);
	my_account_login.setOnClickListener(myAccountOnclick);
	my_order.setOnClickListener(myAccountOnclick);
	my_neighbors.setOnClickListener(myAccountOnclick);
	the_xiaoneng_custom_service.setOnClickListener(myAccountOnclick);
	i_got_the_message.setOnClickListener(myAccountOnclick);
	my_favorite.setOnClickListener(myAccountOnclick);
	coupon.setOnClickListener(myAccountOnclick);
	the_freight_and_duties.setOnClickListener(myAccountOnclick);
	
	//判断是否登陆
	determineWhetherTheLogin();
	//收货人配置的监听
	configure_recipient.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isLogin already opens the login screen when no user is signed in, so nothing else
			// happens in that case.
			if(isLogin()){
			Intent i = new Intent(MyAccountActivity.this, ConfigureRecipientActivity.class);
			i.putExtra("isclick", "1");
			startActivityForResult(i, 1);
			}
		}
	});
	
	//点击头像
	my_account_img.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean netOn = NetWorkHelper.isNetworkConnected(MyAccountActivity.this);
			if(netOn){					
				Intent i=new Intent();
				// An empty user id in the application object means signed out, so the avatar leads
				// to login; any other id opens the user info screen. With no network, a toast is
				// shown instead.
				if(("").equals(MyApplication.getmApplication().getUserId_2())){
					i.setClass(MyAccountActivity.this, LogInActivity.class);				
				}else{
					i.setClass(MyAccountActivity.this, UserInfoActivity1.class);				
				}
				
				startActivity(i);
				}
				else{
					toast.showToast("网络状态异常!");
				}
		}
	});
	
}
/** 
 * @Title: onRestart 
 * @Description: 重启activity的时候
 * @param 
 * @return void 返回类型
 */
@Override
protected void onRestart() {
	 // Re-running the check here refreshes the panels and fetches the summary again each time the
	 // activity comes back.
	 loadingToast.dismiss();
	//判断是否登陆
	 determineWhetherTheLogin();
	 
	 super.onRestart();
}

/** 
 * @Title: determineWhetherTheLogin 
 * @Description: 判断是否登陆
 * @param 
 * @return void 返回类型
 */
public void determineWhetherTheLogin() {
	// 获取储存在sp文件中的id
	String id = sp.getString("id", "");
	// 检验id为空与否
	if ("".equals(id)) {
		// An empty or missing stored id shows the signed-out panel and skips the summary request.
		not_logged_in.setVisibility(View.VISIBLE); // 未登录时显示
		userface_img.setVisibility(View.GONE); // 隐藏头像
	} else {
		not_logged_in.setVisibility(View.GONE); // 已登录时不显示
		userface_img.setVisibility(View.VISIBLE); // 显示头像
		ThreadPoolManager.getInstance().execute(getloginRunnable);
	}

}

	/*
	 * 初始化控件的方法
	 */
	public void initView() {
		//账户头像和登陆
		my_account_img = (RoundImageView) findViewById(R.id.my_account_img);
		my_account_img.setType(1);

		loging_name = (TextView) findViewById(R.id.loging_name);
		my_account_login = (Button) findViewById(R.id.my_account_login_register);
		//我的订单
		my_order = (TextView) findViewById(R.id.my_order);
		//我的邻
		my_neighbors = (TextView) findViewById(R.id.my_neighbors);
		//收货人配置
		configure_recipient = (TextView) findViewById(R.id.configure_recipient);
		//我的消息
		i_got_the_message = (TableRow) findViewById(R.id.i_got_the_message);
		//我的收藏
		my_favorite = (TableRow) findViewById(R.id.my_favorite);
		//优惠卷
		coupon = (TableRow) findViewById(R.id.coupon);
		//运费及关税
		the_freight_and_duties = (TableRow) findViewById(R.id.the_freight_and_duties);
		//我的客服
		the_xiaoneng_custom_service = (TableRow) findViewById(R.id.the_xiaoneng_custom_service);
		
		userface_img = (RelativeLayout) findViewById(R.id.userface_img);
		not_logged_in=(RelativeLayout) findViewById(R.id.not_logged_in);
		
		my_order_red_pt =(TextView) findViewById(R.id.my_order_red_pt);
		red_pt=(TextView) findViewById(R.id.red_pt);
		
		configure_recipient_red_sml_copy=(ImageView) findViewById(R.id.configure_recipient_red_sml_copy);
		
	}
	/**点击事件
	 */
	View.OnClickListener myAccountOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The intent starts without a target. Cases that need a login set one only when
			// isLogin returns true, so a signed-out tap leaves the intent empty.
			Intent intent = new Intent();
			switch (id) {
			case R.id.my_order://我的团购信息
				if(isLogin())intent.setClass(MyAccountActivity.this, UserOrderListActivity.class);
				break;
			case R.id.my_neighbors://我的邻
				if(isLogin())intent.setClass(MyAccountActivity.this, UserHundleListActivity.class);
				break;	
			case R.id.i_got_the_message://我的消息
				if(isLogin())intent.setClass(MyAccountActivity.this, MyMessageActivity.class);
				break;
			case R.id.my_favorite://我的收藏
				if(isLogin())intent.setClass(MyAccountActivity.this, CollectionActivity.class);
				break;
			case R.id.coupon://优惠劵
				if(isLogin())intent.setClass(MyAccountActivity.this, MyCouponsActivity.class);
				break;
			case R.id.the_freight_and_duties://费用栏
				intent.setClass(MyAccountActivity.this, FeeActivity.class);
				break;
			case R.id.btn_fun:
				intent.setClass(MyAccountActivity.this, ProductClassActivity.class);
				break;	
			case R.id.my_account_login_register://登陆注册
				intent.setClass(MyAccountActivity.this, LogInActivity.class);
				break;	
			case R.id.the_xiaoneng_custom_service://我的客服
				intent.setClass(MyAccountActivity.this, XiaoNengCustomServiceActivity.class);
				break;	
			}
			// Starting only when a target was set avoids opening a second screen over the login
			// screen that isLogin already started. Ids with no case are ignored as well.
			if (intent.getComponent() != null) startActivity(intent);
		}
	};
/**
 * @Title: isLogin 
 * @Description: 验证当前用户是否登录
 * @param @return
 * @return boolean 返回类型
 */
public boolean isLogin(){
	// Returns true when a user id is set; for an empty id it opens LogInActivity itself and
	// returns false, so callers only skip their own navigation.
	boolean bln = true;
	// 检验id为空与否
	String id = MyApplication.getmApplication().getUserId_2();
	if("".equals(id)){
		Intent intent = new Intent(this,LogInActivity.class);
		startActivity(intent);
		bln = false;
	}
	return bln;
}
/**
 * 获取账户简介
 */
   private Runnable getloginRunnable = new Runnable() {
    		
    		@Override
    		public void run() {
    			try {
    				// Runs on the thread pool, and the reply comes back through callback with
    				// request code 122; an exception while posting is logged and closes the
    				// loading toast.
    				String id = MyApplication.getmApplication().getUserId_2();
    				//获取账户里面的数据
    				getdata.post(callback,"http://api.shop.example/Customer/GetSummary/" +id,"", 122,false);
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			loadingToast.dismiss();
    			   e.printStackTrace();
    			}
    		}
    	};
    		
	/**
	 * Handles the summary reply. A false IsSuccess shows ErrorMessage. Otherwise it sets the
	 * nickname, turning the literal string null into empty, stores the avatar path and loads the
	 * image when the path is present and not the string null. It then sets the three badges.
	 */
	public void getSummary(JsonMap<String, Object> data){	
		loadingToast.dismiss();
		boolean isSuccess = data.getBoolean("IsSuccess");
		if(isSuccess){
			String name = data.getString("Nickname","");
			if("null".equals(name)){
				name =	"";
			}
			//1账户名称——登录账户-》用户信息获取-》NickName
			loging_name.setText(name);	
			//2 获取但用户头像imageData
			String image = data.getString("ImagePath");
			// The path is written before the null checks below, so whatever the latest reply holds
			// replaces the earlier entry.
			SharedPreferences.Editor editor=sp.edit();
		    //存储用户头像地址
			editor.putString("imagepath", image);
			editor.commit();
			if(image!=null&&!"null".equals(image)){
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.profile_image_196)          // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.profile_image_196)  // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.profile_image_196)       // 设置图片加载或解码过程中发生错误显示的图片	
			.cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
			.cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();   // 构建完成
			ImageLoader.getInstance().displayImage(image, my_account_img);
						
			}
			int unpaidGroupBuyingCount = data.getInt("UnpaidGroupBuyingCount");
			// The count is capped as text: 150 shows 99+ and 7 shows 7, while zero or a negative
			// count hides the badge.
			if(unpaidGroupBuyingCount>0){
				red_pt.setVisibility(View.VISIBLE);
				red_pt.setText(unpaidGroupBuyingCount>99?"99+":""+unpaidGroupBuyingCount);
			}else{
				red_pt.setVisibility(View.GONE);
			}
			
			int unpaidOrderCount = data.getInt("UnpaidOrderCount");
			if(unpaidOrderCount>0){
				my_order_red_pt.setVisibility(View.VISIBLE);
				my_order_red_pt.setText(unpaidOrderCount>99?"99+":""+unpaidOrderCount);
			}else{
				my_order_red_pt.setVisibility(View.GONE);
			}
			
			// This badge is a plain dot, so only its visibility follows the count.
			int unfinishedAddressCount = data.getInt("UnfinishedAddressCount");
			if(unfinishedAddressCount>0){//红点
				configure_recipient_red_sml_copy.setVisibility(View.VISIBLE);
			}else{
				configure_recipient_red_sml_copy.setVisibility(View.GONE);
			}
		
		}else{
			toast.showToast(data.getString("ErrorMessage"));
		}
	}
	/**
	 *申请数据等返回结果或失败
	 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
        
		@Override
		public void response(JsonMap<String, Object> result, int what,
				int index) {
			// A non-success index shows error_msg, and successful replies with any code other than
			// 122 are ignored.
			if(index==GetData.HTTP_RESULT_STATUES_SUCCESS){
				if(122 == what){
					Log.i("My", "MyAccountActivity=" +result);
					getSummary(result);
				}
			}
			else {
				toast.showToast(result.getString("error_msg"));
			}			
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> result,
				int what, int index) {
		}
		
	};
}
