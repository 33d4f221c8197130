/*
 * Process-wide state holder, reachable through the static instance that onCreate sets. It keeps
 * the logged-in user id, two shopping carts, maps handed between screens and static return-to-home
 * flags. onCreate loads the guest cart from the sp_cart preferences as JSON, and the cart is
 * written back after each change. The logged-in cart lives only in memory and is replaced or
 * merged by callers. Every add path goes through addCartBean, which merges lines that share a
 * GoodsNumber. onCreate also initializes the image loader and registers the WeChat API.
 */
package com.belmebex.herbuy101;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.belmebex.herbuy101.bean.CartItemBean;
import com.belmebex.herbuy101.util.BitmapHelp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import telromex.util.used.json.JsonMap;
import telromex.util.used.json.JsonParseHelper;
import telromex.util.used.loading.LoadingDataDialogManager;

/**
 * 应用程序：登录状态、购物车（未登录 NoUser / 已登录 HasUser）、页面间传递的数据、返回首页的标记
 */
public class MyApplication extends Application {

	private static final String WX_APP_ID = "wx_herbuy101"; // 微信开放平台AppID
	private static final String SP_CART = "sp_cart";

	/**
	 * Null until onCreate runs; getmApplication returns this value.
	 */
	private static MyApplication mApplication;

	// 返回首页要显示的页签，0xFFFFFFFF为不切换
	public static int Tag = 0xFFFFFFFF;
	private static int returnToHome;
	private static int returnToHomePagFrome;
	private static JsonMap<String, Object> returnToHomePagFromeParameter;

	public IWXAPI api;

	private String userId = "";
	private String phone;
	private String name;
	private String card;
	private JsonMap<String, Object> addorderdata = new JsonMap<String, Object>();
	private JsonMap<String, Object> addressData = new JsonMap<String, Object>();
	private JsonMap<String, Object> addressmotifyData = new JsonMap<String, Object>();
	private JsonMap<String, Object> joinGroupMessage;
	private JsonMap<String, Object> searchData;

	// 未登录购物车（保存在本地），已登录购物车（从服务器取得）
	private List<CartItemBean> cartNoUserBean = new ArrayList<CartItemBean>();
	private List<CartItemBean> shoppingCartHasUserBean = new ArrayList<CartItemBean>();
	// false时下一次addShoppingCartNoUser把数量直接设为手动输入的数量
	private boolean shoppingCartIsManuallyInputTheNumberInside = true;

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		// userId defaults to an empty string when no id was saved.
		userId = getSharedPreferences("sp_userinfo", MODE_PRIVATE).getString("id", "");
		// The "[]" default gives an empty list on first run; the null check covers stored text
		// that Gson parses to null, such as an empty string.
		List<CartItemBean> saved = new Gson().fromJson(getSharedPreferences(SP_CART, MODE_PRIVATE).getString("NoUser", "[]"),
				new TypeToken<List<CartItemBean>>() {
				}.getType());
		cartNoUserBean = saved == null ? new ArrayList<CartItemBean>() : saved;
		// Initializing only when not yet done lets onCreate run without reconfiguring a loader
		// that already exists.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
	}

	public static MyApplication getmApplication() {
		return mApplication;
	}

	public static String getAppVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// Returns an empty string instead of null when the package has no version name or the
			// lookup throws.
			return versionName == null ? "" : versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public String getVersionName() {
		return getAppVersionName(this);
	}

	/************************************ 返回首页 ************************************/

	public static void setReturnToTheHomePage(int tab) {
		Tag = tab;
	}

	public static int getReturnToHome() {
		return returnToHome;
	}

	public static void setReturnToHome(int flag) {
		returnToHome = flag;
	}

	public static int getReturnToHomePagFrome() {
		return returnToHomePagFrome;
	}

	public static void setReturnToHomePagFrome(int from) {
		returnToHomePagFrome = from;
	}

	public static void setReturnToHomePagFrome(JsonMap<String, Object> parameter) {
		returnToHomePagFromeParameter = parameter;
	}

	public static JsonMap<String, Object> getReturnToHomePagFromeParameter() {
		return returnToHomePagFromeParameter;
	}

	/************************************ 用户 ************************************/

	public String getUserId_2() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	/************************************ 工具 ************************************/

	public LoadingDataDialogManager getLodingToast() {
		return KurarayFragment.LOADINGTOAST;
	}

	public BitmapUtils getBitmapUtils() {
		return BitmapHelp.getBitmapUtils(this);
	}

	public BitmapUtils getBitmapUtilsAvatar() {
		return BitmapHelp.getBitmapUtilsAvatar(this);
	}

	public OSSService initALiYunServer() {
		OSSService ossService = OSSServiceProvider.getService();
		ossService.setApplicationContext(getApplicationContext());
		// Sets the service-wide default host, then returns the shared service instance.
		ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
		return ossService;
	}

	/**
	 * 分享（系统分享面板）
	 */
	public void addShare(Activity activity, String title, String content, String targetUrl, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The link travels inside the text as content, a space, then targetUrl; title serves as
		// both the subject and the chooser heading.
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + targetUrl);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/************************************ 页面间传递的数据 ************************************/

	public JsonMap<String, Object> getAddorderdata() {
		return addorderdata;
	}

	public void setAddorderdata(JsonMap<String, Object> addorderdata) {
		// Null becomes a fresh empty map, so getAddorderdata, getAddressData and
		// getAddressmotifyData never return null; joinGroupMessage and searchData have no such
		// guard.
		this.addorderdata = addorderdata == null ? new JsonMap<String, Object>() : addorderdata;
	}

	public JsonMap<String, Object> getAddressData() {
		return addressData;
	}

	public void setAddressData(JsonMap<String, Object> addressData) {
		this.addressData = addressData == null ? new JsonMap<String, Object>() : addressData;
	}

	public JsonMap<String, Object> getAddressmotifyData() {
		return addressmotifyData;
	}

	public void setAddressmotifyData(JsonMap<String, Object> addressmotifyData) {
		this.addressmotifyData = addressmotifyData == null ? new JsonMap<String, Object>() : addressmotifyData;
	}

	public JsonMap<String, Object> getJoinGroupMessage() {
		return joinGroupMessage;
	}

	public void setJoinGroupMessage(JsonMap<String, Object> joinGroupMessage) {
		this.joinGroupMessage = joinGroupMessage;
	}

	public void setSearchData(JsonMap<String, Object> searchData) {
		this.searchData = searchData;
	}

	/************************************ 购物车 ************************************/

	public List<CartItemBean> getCartNoUserBean() {
		return cartNoUserBean;
	}

	public List<CartItemBean> getShoppingCartHasUserBean() {
		return shoppingCartHasUserBean;
	}

	public void setShoppingCartHasUserBean(List<CartItemBean> items) {
		// The list is stored as passed, not copied, so later changes made by the caller show up
		// here; null becomes an empty list.
		shoppingCartHasUserBean = items == null ? new ArrayList<CartItemBean>() : items;
		// 调用者同时会清空未登录购物车
		saveCartNoUser();
	}

	/**
	 * 未登录购物车加入商品，quantity为增加的数量；0表示条目的数量已修改，只需保存
	 */
	public void addCartNoUserBean(CartItemBean item, int quantity) {
		// quantity follows addCartBean: a positive value is added to an existing line, and 0
		// copies item's own quantity onto it.
		addCartBean(cartNoUserBean, item, quantity, false);
		saveCartNoUser();
	}

	public void addShoppingCartHasUserBean(CartItemBean item, int quantity) {
		// Unlike the guest cart, nothing is persisted here.
		addCartBean(shoppingCartHasUserBean, item, quantity, false);
	}

	public void deleteSavedShoppingCartDataBean(String goodsNumber, boolean noUser) {
		List<CartItemBean> list = noUser ? cartNoUserBean : shoppingCartHasUserBean;
		// Walking backwards keeps the indices of unvisited entries stable while removing. Every
		// line with the goods number is removed, not just the first, and TextUtils.equals treats
		// two nulls as equal.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (TextUtils.equals(goodsNumber, list.get(i).getGoodsNumber())) {
				list.remove(i);
			}
		}
		// The guest cart is saved whichever list was changed.
		saveCartNoUser();
	}

	public List<JsonMap<String, Object>> getShoppingCartNoUser() {
		// Serializing and reparsing yields detached maps, so editing them does not touch
		// cartNoUserBean.
		return JsonParseHelper.getList_JsonMap(new Gson().toJson(cartNoUserBean));
	}

	public void setShoppingCartIsManuallyInputTheNumberInside(boolean manual) {
		shoppingCartIsManuallyInputTheNumberInside = manual;
	}

	public void addShoppingCartNoUser(JsonMap<String, Object> item, int quantity) {
		// When the flag is false, quantity replaces the existing line's quantity instead of being
		// added to it.
		addCartBean(cartNoUserBean, jsonMapChangeBean(item), quantity, !shoppingCartIsManuallyInputTheNumberInside);
		// The flag is reset so the replace mode lasts for exactly one call.
		shoppingCartIsManuallyInputTheNumberInside = true;
		saveCartNoUser();
	}

	public void addShoppingCartHasUser(JsonMap<String, Object> item, int quantity) {
		addCartBean(shoppingCartHasUserBean, jsonMapChangeBean(item), quantity, false);
	}

	public void deleteSavedShoppingCartData(String goodsNumber, boolean noUser) {
		deleteSavedShoppingCartDataBean(goodsNumber, noUser);
	}

	/**
	 * 未登录购物车商品总数，空购物车为""
	 */
	public String getNoUserCartGoodsTotal() {
		return goodsTotal(cartNoUserBean);
	}

	public String getUserCartGoodsTotal() {
		return goodsTotal(shoppingCartHasUserBean);
	}

	/**
	 * 未登录购物车商品种数，空购物车为""
	 */
	public String getShoppingCatrProCount() {
		// Counts distinct cart lines, not units: two lines with quantities 2 and 3 give "2".
		return cartNoUserBean.isEmpty() ? "" : "" + cartNoUserBean.size();
	}

	public String getShoppingCartHasUserProCount() {
		return shoppingCartHasUserBean.isEmpty() ? "" : "" + shoppingCartHasUserBean.size();
	}

	public CartItemBean jsonMapChangeBean(JsonMap<String, Object> goods) {
		JsonObject bean = new JsonObject();
		bean.addProperty("GoodsNumber", goods.getStringNoNull("GoodsNumber"));
		bean.addProperty("GoodsName", goods.getStringNoNull("GoodsName"));
		bean.addProperty("GoodsImage", goods.getStringNoNull("GoodsImage"));
		bean.addProperty("GoodsPriceId", goods.getInt("GoodsPriceId"));
		bean.addProperty("Price", goods.getDouble("Price"));
		bean.addProperty("MarketPrice", goods.getDouble("MarketPrice"));
		bean.addProperty("Quantity", goods.getInt("Quantity"));
		bean.addProperty("StockQty", goods.getInt("StockQty"));
		bean.addProperty("StartTime", goods.getStringNoNull("StartTime"));
		bean.addProperty("EndTime", goods.getStringNoNull("EndTime"));
		bean.addProperty("Weight", goods.getStringNoNull("Weight"));
		// Gson maps the fixed keys onto CartItemBean, so they must match the bean's field or
		// serialized names; fields not listed keep their defaults.
		return new Gson().fromJson(bean, CartItemBean.class);
	}

	public List<CartItemBean> jsonMapListChangeBeanList(List<JsonMap<String, Object>> goods) {
		List<CartItemBean> list = new ArrayList<CartItemBean>();
		// A null goods list throws NullPointerException in the for-each.
		for (JsonMap<String, Object> jsonMap : goods) {
			list.add(jsonMapChangeBean(jsonMap));
		}
		return list;
	}

	/**
	 * 同一商品（GoodsNumber）已在购物车中时修改数量，否则加入
	 */
	private static void addCartBean(List<CartItemBean> list, CartItemBean item, int quantity, boolean replace) {
		// Only the first line with the same GoodsNumber is updated, and then the method returns.
		for (CartItemBean bean : list) {
			if (TextUtils.equals(bean.getGoodsNumber(), item.getGoodsNumber())) {
				// Example with an existing line of 2: replace with 3 gives 3, quantity 3 gives 5,
				// and quantity 0 takes item's quantity.
				if (replace) {
					bean.setQuantity(quantity);
				} else if (quantity == 0) {
					bean.setQuantity(item.getQuantity());
				} else {
					bean.setQuantity(bean.getQuantity() + quantity);
				}
				return;
			}
		}
		// A new line keeps item's own quantity when quantity is 0; otherwise quantity overrides
		// it.
		if (quantity != 0) {
			item.setQuantity(quantity);
		}
		list.add(item);
	}

	private static String goodsTotal(List<CartItemBean> list) {
		int total = 0;
		for (CartItemBean bean : list) {
			total += bean.getQuantity();
		}
		// Sums units across lines: quantities 2 and 3 give "5", while a total of zero, including
		// an empty cart, gives "".
		return total == 0 ? "" : "" + total;
	}

	private void saveCartNoUser() {
		// commit writes synchronously, so the cart JSON is stored when this returns; the whole
		// list is rewritten each time.
		getSharedPreferences(SP_CART, MODE_PRIVATE).edit().putString("NoUser", new Gson().toJson(cartNoUserBean)).commit();
	}
}
