/*
 * Shows the progress of a group-buying team and lets the user share it or go on to place the
 * order. judgeDifferentState reads the intent action and the GroupBuyingTeamId extra and chooses
 * which views are shown. The scan and add-order actions fetch the team on a pool thread with
 * request code 147, while the create and join actions use the map the application object already
 * holds. One shared callback routes replies by request code: 147 replies go to setData, which
 * fills the texts and the member grid, and 149 replies from the order check are stored before the
 * bulk-order screen opens. share reads the map that setData kept.
 */
package com.belmebex.herbuy101.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.SimpleTelromexImgAdapter;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.GridViewNoScroll;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import telromex.util.used.json.JsonMap;

/***
 * 拼团进度(开团-参团)
 */
public class MeansOfProgressActivity extends BaseActivity {
	// //string//
	private String groupBuyingTeamId;
	/**
	 * Team code taken from the "msg1" extra and appended to the GetTeam request path.
	 */
	private String teamCode;
	/**
	 * Kept so setData can tell when it is serving the create-team case.
	 */
	private String action;
	/**
	 * Read from the "id" preference; an empty value means no logged-in customer.
	 */
	private String customerId;
	private GetData getdata;
	@ViewInject(id = R.id.tv_str_congratulations_adult_group_success)
	private TextView congratulations_adult_group_success;
	@ViewInject(id = R.id.tv_the_number_of)
	private LinearLayout tv_the_number_of;
	@ViewInject(click = "meansOfBargaining", id = R.id.tv_str_invite_more_friends_means_of_bargaining)
	private Button friends_means_of_bargaining;
	@ViewInject(id = R.id.bt_linear)
	private LinearLayout bt_linear;
	@ViewInject(id = R.id.tv_Prompt)
	private TextView tv_Prompt;

	@ViewInject(click = "btnBack", id = R.id.mop_btn_back)
	private ImageButton mop_btn_back;
	@ViewInject(click = "btnShare", id = R.id.mop_btn_share)
	private ImageButton mop_btn_share;
	@ViewInject(click = "btnFun", id = R.id.mop_btn_fun)
	private ImageButton mop_btn_fun;
	@ViewInject(id = R.id.mop_tv_title)
	private TextView mop_tv_title;
	@ViewInject(id = R.id.mop_tv_product_name)
	private TextView mop_tv_product_name;
	@ViewInject(id = R.id.mop_tv_product_role)
	private TextView mop_tv_product_role;
	@ViewInject(id = R.id.mop_tv_str_price)
	private TextView mop_tv_str_price;
	@ViewInject(id = R.id.mop_tv_str_original_cost_numeber)
	private TextView mop_tv_str_original_cost_numeber;
	@ViewInject(id = R.id.mop_tv_str_one_means_of_price_number)
	private TextView mop_tv_str_one_means_of_price_number;
	@ViewInject(id = R.id.mop_tv_str_original_cost)
	private TextView mop_tv_str_original_cost;
	@ViewInject(id = R.id.mop_tv_str_means_of_password)
	private TextView mop_tv_str_means_of_password;
	@ViewInject(id = R.id.mop_tv_str_Offered)
	private TextView mop_tv_str_Offered;
	@ViewInject(id = R.id.mop_tv_str_already_have)
	private TextView mop_tv_str_already_have;
	@ViewInject(id = R.id.mop_gvn_head_portrait)
	private GridViewNoScroll mop_gvn_head_portrait;
	@ViewInject(id = R.id.mop_iv_product_thumbnail_itself)
	private ImageView mop_iv_product_thumbnail_itself;
	private TheHeadOfUnityAdapter theHeadOfUnity;
	// ///JsonMap///////
	private JsonMap<String, Object> postFee;
	private JsonMap<String, Object> deliveryAddress;
	/**
	 * The last team map given to setData. It stays null until then, so share does nothing before
	 * the first load.
	 */
	private JsonMap<String, Object> data;

	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_means_of_progress);

		// 获取数据
		Intent productDetail = getIntent();
		// Must be read before judgeDifferentState, because the add-order branch uses it to decide
		// whether to open the login screen.
		customerId = sp.getString("id", "");
		getdata = new GetData(this);

		bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(
				this).scaleDown(3));
		// Runs after getdata is created, because the branches may start runnables that post
		// through it.
		judgeDifferentState(productDetail);

		// /沉浸式通知栏
		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(
				this);
		notificationBar.setStateBarColor(getResources().getColor(
				R.color.title_home));

	}

	// 判断开团，参团或订单结束
	public void meansOfBargaining(View v) {
		// The button text decides the action. The invite label, set by the scan, create and join
		// branches, triggers sharing. Any other label, such as the payment label set for
		// add-order, starts the order check.
		if (friends_means_of_bargaining.getText().toString()
				.equals(getString(R.string.tv_str_invite_more_friends_means_of_bargaining))) {
			share();
		} else {
			loadingToast.show(); // 显示加载进度条
			// The loading toast is dismissed when the callback receives the reply, or in the
			// runnable if posting throws.
			ThreadPoolManager.getInstance().execute(check_order_Runnable); // 添加并发请求数据
		}
	}

	// 检测团队订单是否可以下单
	private Runnable check_order_Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("CustomerId", sp.getString("id", ""));
				// Request code 149 lets the callback tell this order-check reply apart from the
				// team fetch.
				getdata.doPost(callback, "http://api.shop.example/GroupBuying/Check/" + groupBuyingTeamId,
						params, 149, false);

			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}

		}
	};

	public void btnBack(View v) {
		finish();
	}

	public void btnShare(View v) {
		share();
	}

	public void share() {
		// Nothing is shared until setData has stored a non-empty map, or when the map has no image
		// path.
		if (data != null && data.size() > 0) {
			String GoodsName = data.getStringNoNull("GoodsName", "");
			String Slogan = data.getStringNoNull("Slogan", "");
			// An empty slogan falls back to the default share text.
			if (Slogan == null || "".equals(Slogan))
				Slogan = getString(R.string.share_default_text);
			String url = data.getStringNoNull("DetailUrl", "");
			String img_url = data.getStringNoNull("ImagePath", "");
			if (img_url != null && !"".equals(img_url)) {
				// A path that does not contain "http" anywhere is treated as relative and gets the
				// image host prepended.
				if (img_url.indexOf("http") < 0) {

					img_url = "http://images.shop.example/" + img_url;
				}
				getMyApplication().addShare(this, GoodsName, Slogan, url,
						img_url); // 分享

			}
		}
	}

	// 返回首页
	public void btnFun(View v) {
		MyApplication.setReturnToTheHomePage(11);
		Intent intent = new Intent(this, HomePageActivity.class);
		startActivity(intent);
		finish();
	}

	public void judgeDifferentState(Intent intent) {
		// A transparent selector keeps tapped avatar cells from showing a highlight.
		mop_gvn_head_portrait.setSelector(new ColorDrawable(0));// 去掉选定项的边框
		action = intent.getAction();
		groupBuyingTeamId = intent.getStringExtra("GroupBuyingTeamId");
		// Any action that matches none of the four branches leaves the layout as inflated and
		// loads no data.
		if (action == "act_scan_team") {
			teamCode = intent.getStringExtra("msg1");

			mop_tv_title
					.setText(getString(R.string.title_activity_means_of_progress));
			congratulations_adult_group_success.setVisibility(View.GONE);
			tv_the_number_of.setVisibility(View.VISIBLE);
			tv_Prompt.setVisibility(View.GONE);
			mop_btn_fun.setVisibility(View.VISIBLE);
			bt_linear.setVisibility(View.VISIBLE);
			friends_means_of_bargaining
					.setText(getString(R.string.tv_str_invite_more_friends_means_of_bargaining));
			loadingToast.show(); // 显示加载进度条
			ThreadPoolManager.getInstance().execute(open_hundle_Runnable); // 添加并发请求数据
		} else if (action == "act_create_team") {
			mop_tv_title
					.setText(getString(R.string.title_activity_congratulations_adult_group_success));
			congratulations_adult_group_success.setVisibility(View.VISIBLE);
			tv_the_number_of.setVisibility(View.GONE);
			tv_Prompt.setVisibility(View.VISIBLE);
			mop_btn_fun.setVisibility(View.VISIBLE);
			bt_linear.setVisibility(View.VISIBLE);
			friends_means_of_bargaining
					.setText(getString(R.string.tv_str_invite_more_friends_means_of_bargaining));

			// Fills the screen at once from the map already held by the application, without a
			// network request.
			setData(MyApplication.getmApplication().getJoinGroupMessage()); // 同时，要把新创建的组织的id数据传输过去
		} else if (action == "act_join_team") {
			congratulations_adult_group_success.setVisibility(View.GONE);
			tv_the_number_of.setVisibility(View.VISIBLE);
			tv_Prompt.setVisibility(View.GONE);
			mop_btn_fun.setVisibility(View.VISIBLE);
			bt_linear.setVisibility(View.VISIBLE);
			mop_tv_title
					.setText(getString(R.string.title_activity_found_organization_tuxedo_success));
			friends_means_of_bargaining
					.setText(getString(R.string.tv_str_invite_more_friends_means_of_bargaining));

			setData(MyApplication.getmApplication().getJoinGroupMessage()); // 同时，要把新创建的组织的id数据传输过去
		} else if (action == "act_add_order") {
			// The payment label set below makes meansOfBargaining run the order check instead of
			// sharing.
			mop_tv_title
					.setText(getString(R.string.title_activity_winners_in_life_means_of_success));
			tv_the_number_of.setVisibility(View.GONE);
			tv_Prompt.setVisibility(View.VISIBLE);
			mop_btn_fun.setVisibility(View.GONE);
			bt_linear.setVisibility(View.GONE);
			congratulations_adult_group_success.setVisibility(View.GONE);
			tv_Prompt
					.setText(getString(R.string.title_activity_full_to_qi_the_means_of_success));
			friends_means_of_bargaining
					.setText(getString(R.string.title_activity_payment_means_success_quickly));
			teamCode = intent.getStringExtra("msg1");
			// Without a customer id, login opens with request code 41; otherwise the team fetch
			// starts straight away.
			if ("".equalsIgnoreCase(customerId)) {
				Intent login = new Intent(this, LogInActivity.class);
				startActivityForResult(login, 41);
			} else {
				loadingToast.show(); // 显示加载进度条
				ThreadPoolManager.getInstance().execute(open_hundle_Runnable); // 添加并发请求数据
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The team fetch is retried when the returned result code is 41.
		if (resultCode == 41) {
			loadingToast.show(); // 显示加载进度条
			ThreadPoolManager.getInstance().execute(open_hundle_Runnable); // 添加并发请求数据

		}

	}

	// 查询团队信息
	private Runnable open_hundle_Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				// Read again because a login that just finished may have stored the id; nothing is
				// posted while the id is empty.
				customerId = sp.getString("id", "");
				if (!TextUtils.isEmpty(customerId)) {
					params.put("CustomerId", customerId);
					getdata.doPost(callback, "http://api.shop.example/GroupBuying/GetTeam/" + teamCode,
							params, 147, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,
				int index) {

		}

		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			// Every reply clears the loading indicator before it is routed.
			loadingToast.dismiss();
			// Any status other than success shows the generic network-error toast, whatever the
			// request code was.
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				if (what == 147) {
					boolean isSuccess = data.getBoolean("IsSuccess", false);
					if (isSuccess) {
						setData(data); // 同时，要把新创建的组织的id数据传输过去
					} else {
						toast.showToast(
								data.getStringNoNull("ErrorMessage"));
					}
				} else if (what == 149) {
					Log.i("checkorder", "checkorder==>" + data.toString());
					boolean isSuccess = data.getBoolean("IsSuccess", false);
					if (isSuccess) {
						Intent Shoppingintent = new Intent(
								MeansOfProgressActivity.this,
								AddBulkOrderActivity.class);
						// The check reply is kept on the application for the bulk-order screen,
						// which receives the team id as "msg1".
						getMyApplication().setAddorderdata(data); // 保存订单数据

						Shoppingintent.putExtra("msg1", groupBuyingTeamId);
						startActivity(Shoppingintent);
					} else {
						toast.showToast(
								data.getStringNoNull("ErrorMessage"));
					}
				}
			} else
				toast.showToast(getString(R.string.neterror));
		}
	};

	public void setData(JsonMap<String, Object> data) {
		this.data = data;
		// Overwrites the team id with the one from the reply, so a later order check uses the
		// loaded team's id.
		groupBuyingTeamId = data.getStringNoNull("GroupBuyingTeamId");
		String BannerImagePath = data.getStringNoNull("BannerImagePath");
		String ImagePath = data.getStringNoNull("ImagePath");
		String GoodsName = data.getStringNoNull("GoodsName");
		String Slogan = data.getStringNoNull("Slogan");
		double Price = data.getDouble("Price", 0);
		double MarketPrice = data.getDouble("MarketPrice", 0);
		String TeamCode = data.getStringNoNull("TeamCode");
		boolean IsCreator = data.getBoolean("IsCreator", false);
		int HeadCount = data.getInt("HeadCount");
		int JoinedCount = data.getInt("JoinedCount");
		boolean IsGroupSuccess = data.getBoolean("IsGroupSuccess", false);
		List<JsonMap<String, Object>> MemberList = data
				.getList_JsonMap("MemberList");

		// count is the number of members who have joined, and HeadCount - count is the number of
		// open slots. For example, with HeadCount 5 and 2 members, the screen shows 2 joined and 3
		// still needed. Three placeholders are then added, so the grid shows 5 cells.
		int count = MemberList.size();
		// Only the create-team case writes the remaining-slot count into the prompt.
		if (action == "act_create_team") {
			tv_Prompt.setText(getString(R.string.tv_str_gpfd)
					+ (HeadCount - count)
					+ getString(R.string.tv_str_tuxedo_hug));
		}
		mop_tv_str_one_means_of_price_number.setText(HeadCount
				+ getString(R.string.tv_str_one_means_of_price));
		mop_tv_product_name.setText(GoodsName);
		mop_tv_product_role.setText(Slogan);
		mop_tv_str_original_cost
				.setText(getString(R.string.tv_str_original_cost)
						+ getString(R.string.shopping_cart_item_jiage));
		mop_tv_str_price.setText(StringUtil.getFormatMoney(Price));
		// 添加中划线
		mop_tv_str_original_cost_numeber.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG
						| Paint.ANTI_ALIAS_FLAG);
		mop_tv_str_original_cost_numeber.setText(StringUtil
				.getFormatMoney(MarketPrice));
		mop_tv_str_means_of_password.setText(TeamCode + "");

		mop_tv_str_already_have.setText(count + "");
		mop_tv_str_Offered.setText((HeadCount - count) + "");

		// 用占位头像补齐未加入的名额
		JsonMap<String, Object> map;
		// Runs zero times when the team is full or has more members than HeadCount. Each
		// placeholder carries a fixed image path and a JoinedTime of "-1".
		for (int i = 0; i < HeadCount - count; i++) {
			map = new JsonMap<String, Object>();
			map.put("ImagePath",
					"naruko/goods/298/d3fa403b5c524b4497eceb60d4da3a.jpg");
			map.put("JoinedTime", "-1");
			MemberList.add(map);
		}

		// The banner image is used unless it is null, empty or the literal text "null"; in those
		// cases the product image is used.
		getBitmap(mop_iv_product_thumbnail_itself, BannerImagePath == null
				|| "".equals(BannerImagePath) || "null".equals(BannerImagePath) ? ImagePath
				: BannerImagePath);

		setTheHeadOfUnityAdapter(MemberList);
	}

	public void getBitmap(ImageView iv, final String url) {
		// Expects a path relative to the image host, then loads it asynchronously into the view.
		System.out.println("http://images.shop.example/" + url);
		ImageLoader.getInstance().displayImage(
				"http://images.shop.example/" + url, iv);
	}

	/**
	 * Builds its own BitmapUtils that shows admin_image while loading and on failure, decoding in
	 * RGB_565 at the screen size scaled down by 3.
	 */
	public void setTheHeadOfUnityAdapter(List<JsonMap<String, Object>> data) {
		BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.admin_image);// 设置默认加载时图片
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.admin_image);// 设置加载失败时图片
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);// 设置图片质量
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(
				this).scaleDown(3));
		// Binds each map's "ImagePath" to the circular image view, with 0 passed as the default
		// image resource.
		theHeadOfUnity = new TheHeadOfUnityAdapter(this, data,
				R.layout.means_of_progress_item, new String[] { "ImagePath" },
				new int[] { R.id.item_details_circleImageView }, 0, bitmapUtils);
		mop_gvn_head_portrait.setAdapter(theHeadOfUnity);
	}

	// 团员头像列表，仅第一位显示团长标识
	public class TheHeadOfUnityAdapter extends SimpleTelromexImgAdapter {
		private List<JsonMap<String, Object>> data;
		private Context context;

		public TheHeadOfUnityAdapter(Context context,
				List<JsonMap<String, Object>> data, int resource,
				String[] from, int[] to, int defaultImgResource,
				BitmapUtils bitmapUtils) {
			super(context, data, resource, from, to, defaultImgResource,
					bitmapUtils);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The parent adapter binds the avatar. Every position other than 0 then hides the
			// leader badge, so only the first member in list order keeps it.
			View view = super.getView(position, convertView, parent);
			ImageView head_of_an_adult = (ImageView) view
					.findViewById(R.id.head_of_an_adult);
			if (position != 0)
				head_of_an_adult.setVisibility(View.GONE);
			return view;
		}
	}
}
