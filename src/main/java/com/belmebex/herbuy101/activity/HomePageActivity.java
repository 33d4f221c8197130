/*
 * Runs the app's main screen: a ViewPager of five fragments kept in step with a bottom RadioGroup,
 * plus a sliding left menu whose first four category entries come from a category list fetched at
 * startup. Network work runs on ThreadPoolManager or a plain thread and reports back through one
 * GetData.ResponseCallBack, where the request code picks the branch (106 categories, 116 member
 * cart, 152 push binding), or through a Handler for the pop-up ad. Requests left in MyApplication
 * statics, namely a pending tab tag, a return-to-home flag and a return-from marker, are read and
 * reset in onResume and setTitle. The activity also starts the Ntalker chat SDK and is its
 * listener, tints the status bar per tab, and uploads the JPush registration id when a broadcast
 * asks for it.
 */
package com.belmebex.herbuy101.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.coreapi.TrailActionBody;
import cn.xiaoneng.uiapi.Ntalker;
import cn.xiaoneng.uiapi.XNSDKListener;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.fragment.FlashSaleFragmentNew;
import com.belmebex.herbuy101.activity.fragment.ImGoingToAttemptFragment;
import com.belmebex.herbuy101.activity.fragment.MyFragment;
import com.belmebex.herbuy101.activity.fragment.NewArrivalFragment;
import com.belmebex.herbuy101.activity.fragment.ShoppingCartFragment;
import com.belmebex.herbuy101.activity.fragment.SlidingLeftMenuFragment;
import com.belmebex.herbuy101.adapter.MyFragmentAdapter;
import com.belmebex.herbuy101.bean.DialogCoverBean;
import com.belmebex.herbuy101.util.HerBuyPaser;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.UmengClickUtils;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.GetDataConfing;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

/**
 * Implements the RadioGroup check listener for the bottom tabs, the chat SDK's XNSDKListener
 * callbacks, and two fragment callbacks: showMessage from the cart fragment and goProduct from the
 * home fragment.
 */
public class HomePageActivity extends SlidingFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, XNSDKListener, ShoppingCartFragment.MyListener,
		NewArrivalFragment.IconClickGoProductclass {

	private HomePageActivity mContext;
	private List<Fragment> mFragmentList;
	private MyFragmentAdapter adapter;
	private ViewPager mViewPager;
	private RadioButton mRadioButton_qianggou;
	private RadioButton mRadioButton_new_arrive;
	private RadioButton mRadioButton_light_life;
	private RadioButton mRadioButton_coming_soon;
	private RadioGroup mRadioGroup;
	private LinearLayout buy_now_layout;
	private RadioButton btn_more;
	private ImageView addforum;
	private TextView cart_number;
	private MyApplication mapp;
	private List<JsonMap<String, Object>> data_one;
	private String loginquantity;// 登录下的购物车商品数量
	private String quantity;
	private SlidingLeftMenuFragment mFrag;
	private SlidingMenu slidingMenu;
	private ImageView home_page_imageview;
	private ImageView home_page_imageview_jump_from;
	private TextView home_page_top_title;
	private ImageView home_page_seek;
	private RelativeLayout brand;
	private RelativeLayout classify;
	private RelativeLayout headindex;
	private View line1, line2;
	/**
	 * False until the first onResume finishes, so the member cart fetch in onResume is skipped on
	 * the launch resume and runs on every later one.
	 */
	private boolean isload;
	private Window window;
	/**
	 * Window extra-flag bits read by reflection in onCreate; both stay 0 when the lookup fails,
	 * and setHeadColor reuses them to switch the status bar mode per tab.
	 */
	private int tranceFlag;
	private int darkModeFlag;
	/**
	 * Window.setExtraFlags found by reflection; stays null when onCreate's lookup fails before
	 * reaching it.
	 */
	Method extraFlagField;
	/**
	 * Set to true as soon as the LayoutParams class resolves, before the field and method lookups
	 * run, and it gates both reflective branches in setHeadColor.
	 */
	private boolean isMIUI = false;
	private ImmersedNotificationBar notificationBar;

	int userlevel = 1;// 客户等级
	String kfuid = "";// 商家自己的客服id
	String kfname = "";// 商家自己的客服昵称
	ChatParamsBody chatparams = null;
	String sellerid = "";// 店铺id
	String ttl = "";
	String url = "";
	String ref = "";
	String orderid = "";
	String orderprice = "";
	int isvip = 0;// 0表示普通顾客，1表示vip顾客
	TrailActionBody trailparams = null;
	JSONObject ntalkerparam = new JSONObject();
	JSONObject param1 = new JSONObject();
	JSONObject param2 = new JSONObject();
	int initSDK = 0;
	int enableDebug = 0;
	int logIn = 0;
	int logOut = 0;
	int startChat = 0;
	int action = 0;
	int destory = 0;
	/**
	 * Return-from marker copied from MyApplication in setTitle; the jump-back click handler sends
	 * 1 to a category list and 2 to a product detail page.
	 */
	int from = 0;
	private ToastUtil toast;
	private String eventId = "";

	/**
	 * sp holds the customer id under key "id"; an empty value selects the guest cart count in
	 * onResume and skips both the member cart fetch and the push binding.
	 */
	public SharedPreferences sp;
	public SharedPreferences spf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("===", "onCreate: HomePageActivity");
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_page);
		// Built first so mFrag exists before getData's reply can reach setDate.
		initSlidingMenu(savedInstanceState);
		window = getWindow();
		Class clazz = window.getClass();
		// Looks up the LayoutParams class and its two status-bar flag constants by reflection,
		// then applies them through Window.setExtraFlags; any reflective failure is only logged
		// and the default status bar stays.
		try {
			tranceFlag = 0;
			darkModeFlag = 0;
			@SuppressWarnings("rawtypes")
			Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			if (layoutParams == null) {
				isMIUI = false;
			} else {
				isMIUI = true;
			}
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
			tranceFlag = field.getInt(layoutParams);
			Field darkModeField = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = darkModeField.getInt(layoutParams);
			extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			// The first call passes the transparent bit alone as both arguments, the second passes
			// transparent and dark-mode together the same way.
			extraFlagField.invoke(window, tranceFlag, tranceFlag);
			extraFlagField.invoke(window, tranceFlag | darkModeFlag, tranceFlag | darkModeFlag);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Chat alert tone built from the app's raw resource; onChatMsg plays it.
		Uri notification = Uri
				.parse("android.resource://" + getPackageName() + "/" + R.raw.my_ringtone_message);
		ringtonenotification = RingtoneManager.getRingtone(this, notification);
		// 初始化小能SDK
		initSDK = Ntalker.getInstance().initSDK(getApplicationContext(), siteid, sdkkey);
		// initSDK returns 0 on success; any other value is the error code logged below.
		if (initSDK == 0) {
			Log.e("initSDK", "初始化SDK成功");
		} else {
			Log.e("initSDK", "初始化SDK失败，错误码:" + initSDK);
		}
		// 注册小能SDK的回调，回调方法在此activity中实现
		Ntalker.getInstance().setSDKListener(this);
		// Saves the current app version name under "second1" in sp_userinfo2; commit writes
		// synchronously.
		spf = getSharedPreferences("sp_userinfo2", Context.MODE_APPEND);
		String appVersionName = MyApplication.getAppVersionName(HomePageActivity.this);
		spf.edit().putString("second1", appVersionName).commit();

		KurarayFragment.getFragmentMethod(HomePageActivity.this);
		toast = KurarayFragment.TOAST;
		// GetData must exist before getData below, because its Runnable may start on a pool thread
		// at once.
		if (mGetData == null) {
			mGetData = new GetData(this);
		}
		sp = getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
		mapp = MyApplication.getmApplication();
		mContext = HomePageActivity.this;
		loadingToast = MyApplication.getmApplication().getLodingToast();

		// Paired with unregisterReceiver in onDestroy; the receiver starts the registration id
		// upload when the BindRegistrationId broadcast arrives.
		IntentFilter filter_refresh = new IntentFilter(KurarayFragment.BindRegistrationId);
		registerReceiver(HomeBindRegistrationIdBroadcastReceiver, filter_refresh);
		getData();
		// initView must run before initListener, the search click listener and setCurrentItem,
		// which all use views it looks up.
		initView();
		initListener();

		Log.i("My", "===>>HomePageActivity");

		home_page_seek.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent searchProduct = new Intent(HomePageActivity.this, ProductClassNewActivity.class);
				startActivity(searchProduct);
			}
		});

		// Starts on the first fragment; with isload false the first onResume skips the cart fetch.
		mViewPager.setCurrentItem(0);
		isload = false;

		// The DIALOG preference file remembers the last shown pop-up ad id and must be loaded
		// before initData's reply can reach toDialogCover.
		spdialog = getSharedPreferences("DIALOG", Context.MODE_APPEND);

		initData();

		home_page_imageview_jump_from.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the parameters saved in MyApplication with the marker set in setTitle; e.g.
				// from 1 opens the category list with type defaulting to 1 and Id to 0, from 2
				// opens the product by GoodsNumber, and both reset the app-wide marker to 0.
				JsonMap<String, Object> jsonMap = MyApplication.getReturnToHomePagFromeParameter();
				if (jsonMap != null) {
					if (from == 1) {
						Intent searchProduct = new Intent(HomePageActivity.this, ClassProductListActivity.class);
						searchProduct.putExtra("msg1", jsonMap.getInt("type", 1));
						searchProduct.putExtra("msg3", jsonMap.getInt("Id", 0));
						searchProduct.putExtra("msg2", jsonMap.getStringNoNull("keyword"));
						startActivity(searchProduct);
						MyApplication.setReturnToHomePagFrome(0);

					} else if (from == 2) {
						Intent searchProduct = new Intent(HomePageActivity.this, CommoditydDetailsActivity.class);
						searchProduct.putExtra("GoodsNumber", jsonMap.getStringNoNull("GoodsNumber"));
						startActivity(searchProduct);
						MyApplication.setReturnToHomePagFrome(0);
					}
				}
			}
		});
	}

	/**
	 * Parsed pop-up ad result, written by the initData thread and read by handler after message 0.
	 */
	private DialogCoverBean jsonToBean;

	private void initData() {
		// A plain background thread posts the cover ad code and parses the reply into
		// DialogCoverBean; the outcome goes to the UI thread through handler, 0 on success and 1
		// on any exception, network or parse.
		Thread thread = new Thread() {
			public void run() {
				// 请求首页弹窗广告位
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("Code", GetDataConfing.NARUKO_HOME_COVER));

				String json;
				try {
					json = HttpConnUtil.goPost("http://api.shop-app.example/Ad/GetAdGroupByCode/", params);
					jsonToBean = HerBuyPaser.getJsonToBean(json, DialogCoverBean.class);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views and start activities.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 获取广告位信息成功
				if (jsonToBean != null) {
					toDialogCover(jsonToBean);
				}
				break;
			case 1:
				// 获取广告位信息失败
				toast.showToast("获取广告位失败!");
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onNewIntent runs on the existing instance; a topic of ImGoingToAttemptFragment moves the
		// pager to page 2.
		String topic = intent.getStringExtra("topic");
		if ("ImGoingToAttemptFragment".equals(topic)) {
			mViewPager.setCurrentItem(2);
		} else if (intent.getBooleanExtra("refresh", false)) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Member cart refresh runs only from the second resume on and only with a stored customer
		// id; the reply arrives in responseList with code 116.
		if (isload == true) {
			if (!sp.getString("id", "").equals("")) {
				ThreadPoolManager.getInstance().execute(get_Runnable);
			}
		}

		// MyApplication.Tag carries a pending tab request from another screen; 0xFFFFFFFF, which
		// is -1 as an int, means none.
		int flage = MyApplication.Tag;
		int returnToHome = MyApplication.getReturnToHome();
		System.out.println(returnToHome);
		// A return-to-home value of 1 toggles the sliding menu once and is reset, so it acts only
		// on this resume.
		if (returnToHome == 1) {
			slidingMenu.toggle();
			MyApplication.setReturnToHome(0);
		}

		/* 友盟 */
		MobclickAgent.onResume(this);
		/* 极光推送 */
		JPushInterface.onResume(this);

		if (flage != 0xFFFFFFFF) {
			// Reset before acting so the same request is not replayed on later resumes. Checking a
			// radio button goes through onCheckedChanged to the pager; e.g. tag 3 checks the cart
			// tab and shows page 3, and tag 0 also toggles the menu through menuItemClick(0).
			MyApplication.setReturnToTheHomePage(0xFFFFFFFF);
			switch (flage) {
			case 0:
				menuItemClick(0);
				mRadioButton_new_arrive.setChecked(true);
				break;
			case 1:
				mRadioButton_qianggou.setChecked(true);
				break;
			case 2:
				mRadioButton_light_life.setChecked(true);
				break;
			case 3:
				mRadioButton_coming_soon.setChecked(true);
				break;
			case 11:
				mRadioButton_new_arrive.setChecked(true);
				break;

			default:
				break;
			}
		}

		isload = true;

		// Cart badge: the guest count is shown only with no stored customer id, the member count
		// only with one, and with both totals empty the badge is hidden. When the matching count
		// is empty the badge keeps its previous state.
		getShopingCarNumber();

		if (quantity.equals("") && loginquantity.equals("")) {

			ShoppingcartIconToHide("");
		} else {
			if (!quantity.equals("") && sp.getString("id", "").equals("")) {

				ShoppingcartIconToHide(quantity);
			} else {
				if (!loginquantity.equals("") && !sp.getString("id", "").equals("")) {

					ShoppingcartIconToHide(loginquantity);
				}
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		/* 友盟 */
		MobclickAgent.onPause(this);
		/* 极光推送 */
		JPushInterface.onPause(this);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		// Fragment order here is the pager order and must match the order of the RadioGroup
		// children, because onPageSelected checks the child at the page index.
		mFragmentList = new ArrayList<Fragment>();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio);
		cart_number = (TextView) findViewById(R.id.cart_number);
		// 首页Fragment
		NewArrivalFragment newfragment = new NewArrivalFragment(HomePageActivity.this, mViewPager);
		// 限时抢购Fragment
		buy_now_layout = (LinearLayout) findViewById(R.id.buy_now_layout);
		FlashSaleFragmentNew flashSaleFragmentNew = new FlashSaleFragmentNew(HomePageActivity.this, buy_now_layout);
		// 我要抱团Fragment
		ImGoingToAttemptFragment imGoingToAttemptFragment = new ImGoingToAttemptFragment(HomePageActivity.this);
		// 购物车Fragment
		ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment(HomePageActivity.this, mViewPager,
				cart_number);
		// 我的Fragment
		MyFragment myfragment = new MyFragment(HomePageActivity.this);

		mFragmentList.add(newfragment);
		mFragmentList.add(flashSaleFragmentNew);
		mFragmentList.add(imGoingToAttemptFragment);
		mFragmentList.add(shoppingCartFragment);
		mFragmentList.add(myfragment);

		// 首页
		mRadioButton_new_arrive = (RadioButton) findViewById(R.id.btn_new_arrive);
		// 限时抢购
		mRadioButton_qianggou = (RadioButton) findViewById(R.id.btn_qianggou);
		// 我要抱团
		mRadioButton_light_life = (RadioButton) findViewById(R.id.btn_light_life);
		// 购物车
		mRadioButton_coming_soon = (RadioButton) findViewById(R.id.btn_coming_soon);
		// 我的
		btn_more = (RadioButton) findViewById(R.id.btn_more);
		addforum = (ImageView) findViewById(R.id.addforum);
		home_page_imageview = (ImageView) findViewById(R.id.home_page_imageview);
		home_page_imageview_jump_from = (ImageView) findViewById(R.id.home_page_imageview_jump_from);
		home_page_imageview_sideslip = (ImageView) findViewById(R.id.home_page_imageview_sideslip);
		home_page_seek = (ImageView) findViewById(R.id.home_page_seek);
		home_page_top_title = (TextView) findViewById(R.id.home_page_top_title);
		headindex = (RelativeLayout) findViewById(R.id.headindex);

		// The adapter gets this same list, so page i is mFragmentList entry i.
		adapter = new MyFragmentAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(adapter);

		mViewPager.setOffscreenPageLimit(0);
		// The group listener is not registered until initListener, so this check does not run
		// onCheckedChanged.
		mRadioButton_new_arrive.setChecked(true);
		Log.i("My", "===>>initView");

		cart_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Header for the non-home tabs: hides the menu, side and search icons, shows the title text,
	 * and shows buy_now_layout only when prestentNowBuy is true. from is refreshed on every call;
	 * with imageView 1 the jump-back icon appears when it is 1 or 2, and the app-wide marker is
	 * then reset to 0.
	 */
	private void setTitle(String title, int imageView, boolean prestentNowBuy) {
		home_page_imageview.setVisibility(View.GONE);
		home_page_imageview_sideslip.setVisibility(View.GONE);
		home_page_seek.setVisibility(View.GONE);
		home_page_top_title.setVisibility(View.VISIBLE);
		home_page_top_title.setText(title);
		home_page_imageview_jump_from.setVisibility(View.GONE);
		if (prestentNowBuy) {
			buy_now_layout.setVisibility(View.VISIBLE);
		} else {
			buy_now_layout.setVisibility(View.GONE);
		}

		from = MyApplication.getReturnToHomePagFrome();
		if (imageView == 1) {
			if (from != 0) {
				if (from == 1 || from == 2) {
					home_page_imageview_jump_from.setVisibility(View.VISIBLE);
					MyApplication.setReturnToHomePagFrome(0);
				}
			}
		}
	}

	/**
	 * Home tab header: icons visible, title and flash-sale bar hidden.
	 */
	private void setTitle() {
		home_page_imageview.setVisibility(View.VISIBLE);
		home_page_imageview_sideslip.setVisibility(View.VISIBLE);
		home_page_seek.setVisibility(View.VISIBLE);
		home_page_top_title.setVisibility(View.GONE);
		home_page_imageview_jump_from.setVisibility(View.GONE);
		buy_now_layout.setVisibility(View.GONE);
	}

	private void initListener() {
		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// Keeps the tab bar in step with swipes, which requires the RadioGroup child at each
			// index to be a RadioButton. Only page 0 lets a full-screen drag open the sliding
			// menu, so on other pages horizontal drags go to the pager.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
				switch (position) {
				case 0:
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
					break;
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab sets its analytics event id, moves the pager, rebuilds the header and tints the
		// status bar: white for the home tab, red for the rest.
		switch (checkedId) {
		case R.id.btn_new_arrive:
			eventId = "BottomHome";
			mViewPager.setCurrentItem(0);
			setTitle();
			setHeadColor(false);
			break;
		case R.id.btn_qianggou:
			eventId = "BottomSale";
			mViewPager.setCurrentItem(1);
			setTitle("", 0, true);
			setHeadColor(true);
			break;
		case R.id.btn_light_life:
			eventId = "BottomGroupBuy";
			mViewPager.setCurrentItem(2);
			setTitle("我要抱团", 0, false);
			setHeadColor(true);
			break;
		case R.id.btn_coming_soon:
			eventId = "BottomCart";
			mViewPager.setCurrentItem(3);
			setTitle("购物车", 1, false);
			setHeadColor(true);
			break;
		case R.id.btn_more:
			eventId = "BottomMy";
			mViewPager.setCurrentItem(4);
			setTitle("我的悦购", 0, false);
			setHeadColor(true);
			break;
		default:
			break;
		}
		UmengClickUtils.addEventClck(this, eventId);

	}

	/**
	 * 获取侧滑菜单的一级分类
	 */
	private void getData() {
		ThreadPoolManager.getInstance().execute(GetOneLevel_Runnable);

	}

	/**
	 *
	 * 获取侧滑的菜单数据
	 */
	private Runnable GetOneLevel_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Asks for level-1 categories; code 106 routes the reply to the menu branch of
				// callback.
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Level", 1);
				mGetData.doPost(callback, "http://api.shop-app.example/Category/GetList/", params, 106);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected GetData mGetData;
	private LoadingDataDialogManager loadingToast;

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			// Dispatch is on the request code what: 106 stores the List array as data_one and
			// refreshes the left menu, 152 only logs the push binding result. A null or empty
			// successful reply still calls setDate with whatever data_one already holds.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				if (data != null) {
					if (data.size() > 0) {
						if (what == 106) {
							data_one = data.getList_JsonMap("List");
							Log.i("My", "菜单栏" + data.toString());
							setDate();
						} else if (what == 152) {
							if (data.getBoolean("IsSuccess", false)) {

								Log.i("My", "" + data.getBoolean("IsSuccess"));
							} else {
								Log.i("My", "" + data.getStringNoNull("ErrorMessage", ""));
							}
						}
					} else {
						setDate();
					}
				} else {
					setDate();
				}
			} else {
				// A failed request shows the reply's error_msg field as a toast.
				Log.i("My", "" + toast);
				toast.showToast(data.getString("error_msg"));
			}

		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				// Code 116 replaces the member cart beans held by MyApplication with the converted
				// list.
				if (116 == what) {
					Log.i("My", "取得会员购物车" + data.toString());
					mapp.getShoppingCartHasUserBean().clear();
					mapp.setShoppingCartHasUserBean(mapp.jsonMapListChangeBeanList(data));
				} else {
					if (what == 116) {
						if (data != null && data.size() > 0) {
							MyApplication.getmApplication().getCartNoUserBean().clear();
							MyApplication.getmApplication().getShoppingCartHasUserBean().clear();
							MyApplication.getmApplication()
									.setShoppingCartHasUserBean(mapp.jsonMapListChangeBeanList(data));
						}
					}
				}
			} else {
				toast.showToast(getString(R.string.error_msg));
			}
		}
	};

	/**
	 * Pushes the category list to the left menu fragment and redraws it; mFrag comes from
	 * initSlidingMenu.
	 */
	private void setDate() {
		mFrag.setTitle(data_one);
		mFrag.updateLeftMenu();
	}

	/**
	 * 初始化侧滑菜单
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		setBehindContentView(R.layout.menu_frame);
		// On a fresh start the menu fragment is created and committed; after recreation the
		// fragment manager has restored it, so it is looked up instead of adding a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrag = new SlidingLeftMenuFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (SlidingLeftMenuFragment) this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		slidingMenu = getSlidingMenu();
		// Menu width comes from a dimension resource; 0.35 sets how strongly the menu fades while
		// sliding.
		slidingMenu.setBehindWidthRes(R.dimen.sliding_menu_with);
		slidingMenu.setFadeDegree(0.35f);
		// 设置侧滑菜单的模式 ： 全屏还是一个边缘
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	private void setUpMenu() {

	}

	/**
	 * 首页标签被点击：切换侧滑菜单
	 */
	public void menu_head_page_ll_click(View view) {
		menuItemClick(0);
	}

	/**
	 * 侧滑菜单第一个分类，跳转到商品分类界面
	 */
	public void menu_goods_class_1_ll_click(View view) {
		menuItemClick(1);
	}

	/**
	 * 侧滑菜单第二个分类，跳转到商品分类界面
	 */
	public void menu_goods_class_2_ll_click(View view) {
		menuItemClick(2);
	}

	/**
	 * 侧滑菜单第三个分类，跳转到商品分类界面
	 */
	public void menu_goods_class_3_ll_click(View view) {
		menuItemClick(3);
	}

	/**
	 * 侧滑菜单第四个分类，跳转到商品分类界面
	 */
	public void menu_moreClass_ll_click(View view) {
		menuItemClick(4);
	}

	/**
	 * 我的：关闭侧滑并切换到我的标签
	 */
	public void menu_myAccount_ll_click(View view) {
		menuItemClick(5);
	}

	/**
	 * 我的订单的点击事件
	 */
	public void menu_myOrder_ll_click(View view) {
		menuItemClick(6);

	}

	/**
	 * 我的收藏的点击事件
	 */
	public void menu_myCollection_ll_click(View view) {
		menuItemClick(7);
	}

	/**
	 * 品牌故事跳转页面
	 */
	public void menu_brand_story_ll_click(View view) {
		menuItemClick(9);
	}

	public void menu_set_ll_click(View view) {
		menuItemClick(8);
	}

	/**
	 * Shared listener for menu views whose tag holds the Integer menu position; a view without an
	 * Integer tag fails at the cast.
	 */
	View.OnClickListener itemclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			menuItemClick(tag);
		}
	};

	/**
	 * Positions: 0 toggles the menu, 1 to 4 open the category list for data_one entries 0 to 3, 5
	 * shows the fifth tab and toggles the menu, 6 and 7 open orders and favorites only after
	 * isLogin passes, 8 settings, 9 brand story. The event id set here is reported at the end.
	 */
	public void menuItemClick(int position) {
		switch (position) {
		// 首页
		case 0:
			slidingMenu.toggle();
			eventId = "SlideHome";
			break;
		// 第一个分类
		case 1:
			goProductclass(0);
			eventId = "SlideCategoryFood";
			break;
		// 第二个分类
		case 2:
			goProductclass(1);
			eventId = "SlideCategoryLife";
			break;
		// 第三个分类
		case 3:
			goProductclass(2);
			eventId = "SlideCategoryHealth";
			break;
		// 第四个分类
		case 4:
			goProductclass(3);
			eventId = "SlideCategoryCosmetics";
			break;
		// 我的
		case 5:
			mViewPager.setCurrentItem(4);
			slidingMenu.toggle();
			eventId = "SlideMyAccount";
			break;
		// 我的订单
		case 6:
			// isLogin itself opens the login screen when no user id is set, so this branch needs
			// no action.
			if (!isLogin()) {
				// 自动跳转到登录的界面
			} else {
				eventId = "SlideMyOrders";
				Intent orderintent = new Intent(mContext, UserOrderList_New_Activity.class);
				startActivity(orderintent);
			}
			eventId = "SlideMyOrders";
			break;
		// 我的收藏
		case 7:
			if (!isLogin()) {
				// 自动跳转到登录的界面
			} else {
				eventId = "SlideMyWishlist";
				Intent collection = new Intent(mContext, CollectionActivity.class);
				startActivity(collection);
			}
			eventId = "SlideMyWishlist";
			break;
		// 设置
		case 8:
			eventId = "SlideSetting";
			Intent setActivity = new Intent(mContext, SetActivity.class);
			startActivity(setActivity);
			break;
		case 9:

			// 品牌故事
			eventId = "SlideBrandStory";
			Intent brand_story_ll = new Intent(mContext, BrandStoryActivity.class);
			startActivity(brand_story_ll);
			break;
		default:
			break;
		}
		UmengClickUtils.addEventClck(this, eventId);
	}

	/**
	 * 判断是否登录，未登录时跳转到登录界面
	 */
	public boolean isLogin() {
		// Has a side effect: with an empty user id it starts LogInActivity before returning false.
		if ("".equals(MyApplication.getmApplication().getUserId_2())) {
			Intent login = new Intent(mContext, LogInActivity.class);
			startActivity(login);
			return false;
		}
		return true;

	}

	/**
	 * 
	 * 跳转到商品分类界面集合
	 */
	public void goProductclass(int i) {
		// Requires the category list to have loaded with more than i entries; e.g. i 2 sends entry
		// 2's CategoryId as msg3 (0 if absent) and its CategoryName as msg2, with msg1 and flag
		// both 1.
		Intent intent = new Intent(mContext, ClassProductListActivity.class);
		intent.putExtra("msg1", 1);
		intent.putExtra("msg3", data_one.get(i).getInt("CategoryId", 0));
		intent.putExtra("msg2", data_one.get(i).getStringNoNull("CategoryName"));
		intent.putExtra("flag", 1);
		startActivity(intent);
	}

	/**
	 * 点击菜单图标时调用的方法，作用：切换侧滑菜单
	 */
	public void goMenu(View v) {
		slidingMenu.toggle();
	}

	/**
	 * Opens the category list for "1" or the product detail for "2", without extras; any other
	 * fromflags value does nothing.
	 */
	public void goFrom(View v) {
		if (fromflags.equals("1")) {
			Intent intent = new Intent(mContext, ClassProductListActivity.class);

			startActivity(intent);
		} else if (fromflags.equals("2")) {
			Intent intent = new Intent(mContext, CommoditydDetailsActivity.class);

			startActivity(intent);
		}
	}

	String fromflags = "";

	/**
	 * 点击"+"号时调用的方法，作用为跳转到我要抱团
	 */
	public void goAddForum(View v) {
		mViewPager.setCurrentItem(2);
	}

	public void gohome(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void ReturnToTheHomePage(int index) {
	}

	public void setToBundler() {
		mViewPager.setCurrentItem(2);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(HomeBindRegistrationIdBroadcastReceiver);
	}

	/**
	 * Shows the pop-up ad once per ad image, using only the last ImageList entry, e.g. index 2 of
	 * three. If its AdImageId differs from the id stored under "DIALOG", or none is stored, the id
	 * is saved first and DialogCoverActivity opens with the entry's path, target type as text, URL
	 * and code; an equal id shows nothing.
	 */
	private void toDialogCover(DialogCoverBean jsonToBean) {
		if (jsonToBean.ImageList == null || jsonToBean.ImageList.isEmpty()) {
			return;
		}
		int size = jsonToBean.ImageList.size();
		DialogCoverBean.ImageListEntry entry = jsonToBean.ImageList.get(size - 1);
		String adImageId = "" + entry.AdImageId;
		String adRegularPath = entry.AdRegularPath;
		int targetType = entry.TargetType;
		String targetUrl = entry.TargetUrl;
		String targetCode = entry.TargetCode;

		// 同一广告图只弹出一次
		String spString = spdialog.getString("DIALOG", "");
		if (!adImageId.equals(spString) || spString.equals("")) {
			spdialog.edit().putString("DIALOG", adImageId).commit();
			Intent dialog = new Intent(this, DialogCoverActivity.class);
			dialog.putExtra("AdRegularPath", adRegularPath);
			dialog.putExtra("TargetType", "" + targetType);
			dialog.putExtra("TargetUrl", targetUrl);
			dialog.putExtra("TargetCode", targetCode);
			startActivity(dialog);
		}
	}

	// 网站ID
	public static String siteid = "YOUR_SITE_ID";
	// 请商家注意，这里使用需要到商家后台获取自己的key值
	static String sdkkey = "YOUR_SDK_KEY";
	// bind类型用户参数，由商家传入，用户ID，需要保证用户id的唯一性
	static String userid = "";
	// bind类型用户参数，由商家传入，用户昵称
	static String username = "";
	// bind类型用户参数，由商家传入，用户会话设置的ID
	public static String settingid = "YOUR_SETTING_ID";
	// bind类型用户参数，由商家传入，当前用户所在组名
	public static String groupName = "悦购客服";

	@Override
	public void onUnReadMsg(String fromid, String fromname, String title, String lastmsg, int count) {

	}

	@Override
	public void onClickMatchedStr(String url, String title) {
		// A matched link in chat opens the in-app customer service page with that url.
		Intent intent = new Intent(HomePageActivity.this, XiaoNengCustomServiceActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Null when RingtoneManager cannot build a ringtone from the resource; onChatMsg checks for
	 * that before playing.
	 */
	Ringtone ringtonenotification;

	@Override
	public void onChatMsg(boolean isforce, String fromid, String fromname, String title, String subtitle,
			long datetime) {
		// 收到非自己发送的消息时播放提示音
		if (ringtonenotification != null && isforce == false) {

			ringtonenotification.play();
		}
	}

	@Override
	public void onClickShowGoods(int status, int templatetype, String goodsid, String showurl, String tempdata1,
			String tempdata2, String tempdata3, String tempdata4) {
		Intent intent = new Intent(HomePageActivity.this, XiaoNengCustomServiceActivity.class);
		intent.putExtra("url", "www.baidu.com");
		startActivity(intent);

	}

	@Override
	public void onError(int errorcode) {
		// SDK error code shown to the user in a short toast.
		Toast.makeText(getApplicationContext(), "警告！发生错误（" + errorcode + "）！", Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void showMessage(int Index) {

		// Called by the cart fragment; index 1 returns the pager to the home page, other values
		// are ignored.
		if (Index == 1) {
			mViewPager.setCurrentItem(0);
		}

	}

	/**
	 * An empty quantity hides the cart badge; any other value shows it and must parse as an int,
	 * with counts above 9 capped, e.g. "12" shows "9+" and "7" shows "7".
	 */
	public void ShoppingcartIconToHide(String quantity) {

		if ("".equals(quantity)) {
			cart_number.setVisibility(View.GONE);
		} else {
			cart_number.setVisibility(View.VISIBLE);
			if (Integer.parseInt(quantity) > 9) {
				cart_number.setText("9+");
			} else
				cart_number.setText(quantity);
		}
	}

	/**
	 *
	 * 获取登录状态下的购物车数量
	 */
	private Runnable get_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Fetches the member cart for the current user id with code 116; the result comes
				// back through callback.responseList.
				mGetData.doPost(callback,
						"http://api.shop-app.example/Cart/Get/" + MyApplication.getmApplication().getUserId_2(),
						116, true);
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};

	private void getShopingCarNumber() {
		// Reads guest and member cart totals as strings from MyApplication; the badge logic treats
		// an empty string as no count.
		quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
		loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getShopingCarNumber();
		// On stop the guest count takes precedence whatever the login state, and the member count
		// is used only when the guest count is empty.
		if (quantity.equals("") && loginquantity.equals("")) {
			ShoppingcartIconToHide("");
		} else {
			if (!quantity.equals("")) {
				ShoppingcartIconToHide(quantity);
			} else {
				if (!loginquantity.equals("")) {
					ShoppingcartIconToHide(loginquantity);
				}
			}
		}
	}

	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long mkeyTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms finish the activity; e.g. presses at 0 ms and 1500
			// ms exit, while a second press at 2500 ms shows the toast again and restarts the
			// window. Returning true consumes the back key.
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				finish();
			}
		} else {
			// 如果是别的按键一定要返回父类的方法
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 极光推送的绑定广播接收者
	 */
	BroadcastReceiver HomeBindRegistrationIdBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is compared case-insensitively; the upload runs on the pool because it
			// does network work.
			if (KurarayFragment.BindRegistrationId.equalsIgnoreCase(action)) {
				ThreadPoolManager.getInstance().execute(bindRegistrationId_Runnable);
			}
		}
	};

	/**
	 * 上传极光推送RegistrationId的Runnable
	 */
	private Runnable bindRegistrationId_Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				// Binding is skipped without a stored customer id; an empty registration id is
				// left out of the params but the request is still sent with code 152.
				String customerId = sp.getString("id", "");
				if (!"".equals(customerId)) {
					JsonMap<String, Object> params = new JsonMap<String, Object>();
					String registrationID = JPushInterface.getRegistrationID(HomePageActivity.this);
					if (!TextUtils.isEmpty(registrationID)) {
						params.put("RegistrationId", registrationID);
					}
					mGetData.doPost(callback,
							"http://api.shop-app.example/Customer/BindRegistrationId/" + customerId,
							params, 152);
				}
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}

		}
	};

	/**
	 * 设置状态栏背景
	 * 
	 * @param isRed
	 */
	public void setHeadColor(boolean isRed) {
		// The red branch colors the status bar with title_home, drops the dark-mode flag through
		// the reflected method, and paints the header red; the white branch restores the
		// transparent and dark-mode flags as onCreate set them. Reflective failures are only
		// logged.
		if (isRed) {
			ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
			notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
			try {
				if (isMIUI) {
					extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			headindex.setBackgroundColor(Color.parseColor("#E5004F"));
		} else {
			ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
			notificationBar.setStateBarColor(getResources().getColor(R.color.white));
			try {
				if (isMIUI) {
					extraFlagField.invoke(window, tranceFlag, tranceFlag);//设置黑色
					extraFlagField.invoke(window, tranceFlag | darkModeFlag,
							tranceFlag | darkModeFlag);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			headindex.setBackgroundColor(Color.parseColor("#ffffff"));
		}

	}

	@Override
	public void goProduct(int i) {

		// Home fragment icon clicks land here; i is a data_one index, so goProductclass's bounds
		// apply.
		goProductclass(i);
	}

	private ImageView home_page_imageview_sideslip;

	/**
	 * Loaded in onCreate from the DIALOG preference file; toDialogCover reads and writes the last
	 * shown ad id here.
	 */
	public SharedPreferences spdialog;

}
