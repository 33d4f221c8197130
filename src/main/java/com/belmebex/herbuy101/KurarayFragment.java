/*
 * Holds app-wide static state and helpers. getFragmentMethod must run with a Context before the
 * static loading dialog, toast and the two image loaders are used, because it is the code that
 * creates and configures them. The RBUTTON, SQUARE, LINE and SwitchStatus fields and the Include
 * layout are plain shared statics with accessors. Static parsers flatten server JSON for goods
 * lists, details and carts: they copy nested GoodsPrice fields and the first image up onto each
 * goods map, and put a fixed image-host prefix in front of image paths. Login and logout helpers
 * write or clear user fields in a SharedPreferences file and log the customer in or out of
 * Ntalker.
 */
package com.belmebex.herbuy101;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RelativeLayout;

import cn.xiaoneng.uiapi.Ntalker;

import com.belmebex.herbuy101.util.BitmapHelp;
import com.belmebex.herbuy101.util.StringUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

public class KurarayFragment {

	/**
	 * Single instance, created when the class loads and returned by getKurarayFragment; every
	 * other member of the class is static.
	 */
	private static KurarayFragment Kuraray = new KurarayFragment();
	/**
	 * Both loaders stay null until getFragmentMethod assigns them.
	 */
	public static BitmapUtils BITMAPUTILS;
	public static BitmapUtils BITMAPUTILSAVATAR;
	public static String Refresh = "com.belmebex.herbuy101.Refresh";
	public static String RefreshFragment = "com.belmebex.herbuy101.Refresh.ImGoingToAttemptFragment";
	public static String BindRegistrationId = "com.Customer.BindRegistrationId.CustomerId";

	public static LoadingDataDialogManager LOADINGTOAST; // 弹窗
	public static ToastUtil TOAST;
	/**
	 * Last result codes from Ntalker login and logout; the code treats zero as success.
	 */
	static int logIn = 0;
	static int logOut = 0;
	public static Context CONTEXT;
	/**
	 * RBUTTON and SwitchStatus start at 2; SQUARE and LINE start at 0 until their setters are
	 * called.
	 */
	public static int RBUTTON = 2;
	public static int SQUARE;
	public static int LINE;
	public static int SwitchStatus = 2;
	
	public static RelativeLayout Include;

	/**
	 * Must run before any use of CONTEXT, LOADINGTOAST, TOAST or the bitmap loaders. The general
	 * loader has its disk and memory caches switched off; this method leaves the avatar loader's
	 * cache settings as they are. Both loaders decode images as RGB_565, which takes 2 bytes per
	 * pixel instead of 4. Both cap bitmap size at the screen size scaled down by 3.
	 */
	public static void getFragmentMethod(Context context) {
		CONTEXT = context;
		LOADINGTOAST = LoadingDataDialogManager.init(context);
		TOAST = ToastUtil.initToast(context);
		BITMAPUTILS = BitmapHelp.getBitmapUtils(context
				.getApplicationContext());
		BITMAPUTILSAVATAR = BitmapHelp.getBitmapUtilsAvatar(context
				.getApplicationContext());
		BITMAPUTILS.configDefaultLoadingImage(R.drawable.default_image_95);
		BITMAPUTILS.configDefaultLoadFailedImage(R.drawable.default_image_95);
		BITMAPUTILS.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		BITMAPUTILS.configDiskCacheEnabled(false);
		BITMAPUTILS.configMemoryCacheEnabled(false);
		// 设置图片压缩类型
		BITMAPUTILS.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));
		
		BITMAPUTILSAVATAR.configDefaultLoadingImage(R.drawable.default_image_95);
		BITMAPUTILSAVATAR.configDefaultLoadFailedImage(R.drawable.default_image_95);
		BITMAPUTILSAVATAR.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		BITMAPUTILSAVATAR.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));

	}

	public static KurarayFragment getKurarayFragment() {
		return Kuraray;
	}

	/**
	 * Builds a new list of flat goods maps, one for each entry of "List". Each map holds selected
	 * goods fields, the fields of its nested GoodsPrice and the first image URL. Returns null, not
	 * an empty list, when jMap is null or has no entries.
	 */
	public static List<JsonMap<String, Object>> JSONdData(
			JsonMap<String, Object> jMap) {
		List<JsonMap<String, Object>> list = null;
		if (jMap != null && jMap.size() > 0) {
			list = new ArrayList<JsonMap<String, Object>>();
			jMap.getString("TotalCount");
			JsonMap<String, Object> jsonMap = jMap.getJsonMap("Shelf");
			jsonMap.getString("ShelfId");
			jsonMap.getString("ShelfCode");
			jsonMap.getString("ShelfName");
			jMap.getList_JsonMap("List");
			List<JsonMap<String, Object>> jsonMapList = jMap
					.getList_JsonMap("List");
			for (JsonMap<String, Object> ja : jsonMapList) {
				JsonMap<String, Object> goodsInfo = new JsonMap<String, Object>();
				ja.getInt("GoodsInfoId");
				String goodsName = ja.getString("GoodsName");
				String goodsNumber = ja.getString("GoodsNumber");
				String slogan = ja.getString("Slogan");
				int goodsType = ja.getInt("GoodsType");
				int composeType = ja.getInt("ComposeType");
				double cost = ja.getDouble("Cost");
				double marketPrice = ja.getDouble("MarketPrice");
				String createTime = ja.getString("CreateTime");
				ja.getInt("Status");
				int browseCount = ja.getInt("BrowseCount");
				int soldCount = ja.getInt("SoldCount");
				String description = ja.getString("Description");
				String originName = ja.getString("OriginName");
				String flagPath = ja.getString("FlagPath");
				// The fixed image-host prefix goes in front of the banner path exactly as the
				// server sent it.
				String bannerImagePath = "http://img.store.example/"
						+ ja.getString("BannerImagePath");
				String startTime = ja.getString("StartTime");
				String endTime = ja.getString("EndTime");
				JsonMap<String, Object> goodsPrice = ja.getJsonMap("GoodsPrice");
				int priceLabel = goodsPrice.getInt("PriceLabel");
				String priceCode = goodsPrice.getString("PriceCode");
				double price = goodsPrice.getDouble("Price");
				int goodsPriceId = goodsPrice.getInt("GoodsPriceId");
				int upperBound = goodsPrice.getInt("UpperBound");
				int point = goodsPrice.getInt("Point");
				int maxQty = goodsPrice.getInt("MaxQty");
				// GoodsPrice's own times are stored under GoodsPricestartTime and
				// GoodsPriceendTime, so they do not overwrite the goods-level StartTime and
				// EndTime.
				String goodsPricestartTime = goodsPrice.getString("StartTime");
				String goodsPriceendTime = goodsPrice.getString("EndTime");
				List<JsonMap<String, Object>> jGoodsImage = ja
						.getList_JsonMap("GoodsImageList");
				// Stays an empty string, without the host prefix, when the goods has no images;
				// otherwise only the first image is used.
				String imagePath = "";
				if (jGoodsImage != null && jGoodsImage.size() != 0) {
					imagePath = "http://img.store.example/"
							+ jGoodsImage.get(0).getString("ImagePath");
				}
				goodsInfo.put("GoodsName", goodsName);
				goodsInfo.put("GoodsNumber", goodsNumber);
				goodsInfo.put("Slogan", slogan);
				goodsInfo.put("GoodsType", goodsType);
				goodsInfo.put("ComposeType", composeType);
				goodsInfo.put("Cost", cost);
				goodsInfo.put("MarketPrice", marketPrice);
				goodsInfo.put("CreateTime", createTime);
				goodsInfo.put("BrowseCount", browseCount);
				goodsInfo.put("SoldCount", soldCount);
				goodsInfo.put("Description", description);
				goodsInfo.put("OriginName", originName);
				goodsInfo.put("FlagPath", flagPath);
				goodsInfo.put("BannerImagePath", bannerImagePath);
				goodsInfo.put("GoodsPriceId", goodsPriceId);
				goodsInfo.put("StartTime", startTime);
				goodsInfo.put("EndTime", endTime);
				goodsInfo.put("PriceLabel", priceLabel);
				goodsInfo.put("PriceCode", priceCode);
				goodsInfo.put("Price", price);
				goodsInfo.put("UpperBound", upperBound);
				goodsInfo.put("Point", point);
				goodsInfo.put("MaxQty", maxQty);
				goodsInfo.put("GoodsPricestartTime", goodsPricestartTime);
				goodsInfo.put("GoodsPriceendTime", goodsPriceendTime);
				goodsInfo.put("ImagePath", imagePath);
				list.add(goodsInfo);
			}
		}
		return list;

	}

	/**
	 * These accessors read and write shared static fields directly, so the last setter call wins
	 * for every caller.
	 */
	public static int getRBUTTON() {
		return RBUTTON;
	}

	public static void setRBUTTON(int position) {
		RBUTTON = position;
	}

	public static int getSQUARE() {
		return KurarayFragment.SQUARE;
	}

	public static void setSQUARE(int position) {
		KurarayFragment.SQUARE = position;
	}

	public static int getLINE() {
		return LINE;
	}

	public static void setLINE(int line) {
		LINE = line;
	}
	
	public static int getSwitchStatus() {
		return SwitchStatus;
	}
	
	public static void setSwitchStatus(int position) {
		KurarayFragment.SwitchStatus = position;
	}
	
	/**
	 * 
	 * @Title: cutOutImg
	 * @Description: 截取HTML中图片的路径。
	 * @param list
	 * @return List<JsonMap<String,Object>> 返回类型
	 */
	public static List<JsonMap<String, Object>> cutOutImg(
			List<JsonMap<String, Object>> list) {

		// The result only holds entries whose Description contains a src attribute, so its size
		// and order can differ from the input. Each result map has only a Description key, set to
		// the captured path. Example: <p><img src="a.jpg"/></p> gives "a.jpg", because the capture
		// stops at the first quote, < or >.
		List<JsonMap<String, Object>> listjsonimg = new ArrayList<JsonMap<String, Object>>();
		for (JsonMap<String, Object> jsonMap : list) {
			JsonMap<String, Object> jsonimg = new JsonMap<String, Object>();
			String description = jsonMap.getString("Description");

			// 正则表达式
			Pattern pattern = Pattern.compile("src=\"([^<\">]*)");
			Matcher matcher = pattern.matcher(description);
			// find() takes only the first match, so any later images in the same HTML are ignored.
			if (matcher.find()) {
				jsonimg.put("Description", matcher.group(1));
				listjsonimg.add(jsonimg);
			}
		}
		return listjsonimg;

	}

	/**
	 * 
	 * @Title: stringJsonMap
	 * @Description: 用两个键值对生成JsonMap。
	 * @param key
	 * @param value
	 * @param quantity
	 * @param key2
	 * @return JsonMap<String,Object> 返回类型
	 */
	public static JsonMap<String, Object> stringJsonMap(String key,
			String value, String quantity, int key2) {
		// key and value form the first entry; quantity is used as the second key, with key2 as its
		// int value. Example: ("Id", "5", "Qty", 3) gives {Id: "5", Qty: 3}.
		JsonMap<String, Object> str = new JsonMap<String, Object>();
		str.put(key, value);
		str.put(quantity, key2);
		return str;

	}

	/**
	 * 
	 * @Title: saveUserPhoneNum
	 * @Description: 把用户手机号保存到全局变量和SharedPreferences
	 * @param userPhoneNum
	 * @param spf
	 */
	public static void saveUserPhoneNum(String userPhoneNum, SharedPreferences spf) {
		// Sets the in-memory phone first, then stores it under regmobile; commit() writes
		// synchronously. clearUserInfoData keeps this key when it clears the file.
		MyApplication.getmApplication().setPhone(userPhoneNum);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("regmobile", userPhoneNum);
		editor.commit();
	}

	/**
	 * Expects the login response to carry a "Customer" object. The customer id and phone go to the
	 * application object and the profile fields go to preferences, with NickName defaulting to 昵称
	 * ("nickname"). The Ntalker login runs before the editor is committed, and the commit happens
	 * whatever that login returns.
	 */
	public static void loginSp(JsonMap<String, Object> jsonMapLogin, SharedPreferences spf) {
		JsonMap<String, Object> jo = jsonMapLogin.getJsonMap("Customer");
		MyApplication.getmApplication().setUserId(jo.getString("CustomerId"));
		MyApplication.getmApplication().setPhone(jo.getStringNoNull("RegMobile"));
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("name", jo.getStringNoNull("NickName", "昵称"));
		editor.putString("id", jo.getString("CustomerId"));
		// 登录内容
		logIn = Ntalker.getInstance().login(jo.getString("CustomerId"),
				jo.getStringNoNull("NickName", "昵称"), 0);
		// Zero is logged as success; any other value is logged as a failure code.
		if (logIn == 0) {
			Log.e("login", "登录成功");
		} else {
			Log.e("login", "登录失败，错误码:" + logIn);
		}
		editor.putString("customernumber", jo.getStringNoNull("CustomerNumber"));
		// Gender is stored as a boolean and the other profile fields as strings, so readers must
		// use getBoolean for this key.
		editor.putBoolean("gender", jo.getBoolean("Gender"));
		editor.putString("regmobile", jo.getStringNoNull("RegMobile"));
		editor.putString("regemail", jo.getStringNoNull("RegEmail"));
		editor.putString("status", jo.getStringNoNull("Status"));
		editor.putString("totalpoint", jo.getStringNoNull("TotalPoint"));
		editor.putString("totalamount", jo.getStringNoNull("TotalAmount"));
		editor.putString("totalorder", jo.getStringNoNull("TotalOrder"));
		editor.putString("customerlevel", jo.getStringNoNull("CustomerLevel"));
		editor.putString("imagepath", jo.getStringNoNull("ImagePath"));
		editor.putString("IsNotifyEnabled", jo.getStringNoNull("IsNotifyEnabled"));
		// Nothing from this method is persisted until this commit, which runs after the chat
		// login.
		editor.commit();
	}
	/**
	 * 
	 * @Title: clearUserInfoData  
	 * @Description: 消除用户infodata表内的数据。除用户手机
	 * @param spf    
	 */
	public static void clearUserInfoData(SharedPreferences spf) {
		// regmobile is read before clear() so the phone number survives; every other key in the
		// file is removed.
		String userPhone = spf.getString("regmobile", "");
		SharedPreferences.Editor editor = spf.edit();
		editor.clear();
		editor.putString("regmobile", userPhone);
		editor.commit();
		// 注销的内容
		logOut = Ntalker.getInstance().logout();
		if (logOut == 0) {
			Log.e("logOut", "注销成功");
		} else {
			Log.e("logOut", "注销失败，错误码:" + logOut);
		}
	}
	/**
	 * 
	 * @Title: CommoditydDetails  
	 * @Description: 商品详情Json数据
	 * @param jMap
	 * @return JsonMap<String,Object>    返回类型  
	 */
	public static JsonMap<String, Object> CommoditydDetails(
			JsonMap<String, Object> jMap) {

		// Changes the given jMap in place and returns it, copying GoodsPrice fields to the top
		// level. StartTime and EndTime here come from GoodsPrice and replace any goods-level
		// values under those keys.
		JsonMap<String, Object> jsonMap = jMap.getJsonMap("GoodsPrice");
		jMap.put("PriceCode", jsonMap.getString("PriceCode"));
		jMap.put("Price", jsonMap.getDouble("Price"));
		jMap.put("UpperBound", jsonMap.getInt("UpperBound"));
		jMap.put("GoodsPriceId", jsonMap.getInt("GoodsPriceId"));

		jMap.put("EndTime", jsonMap.getInt("EndTime"));
		jMap.put("StartTime", jsonMap.getInt("StartTime"));
		jMap.put("Point", jsonMap.getInt("Point"));
		jMap.put("MaxQty", jsonMap.getInt("MaxQty"));
		// 图片url显示图片

		List<JsonMap<String, Object>> jLists = jMap
				.getList_JsonMap("GoodsImageList");
		// Only the first image is exposed, as GoodsImage with the host prefix; if there are no
		// images the key is not set.
		if (jLists.size() != 0) {
			jMap.put("GoodsImage", "http://img.store.example/"
					+ jLists.get(0).getString("ImagePath"));
		}
		return jMap;

	}
	public static JsonMap<String, Object> shoppingCartDat(JsonMap<String, Object> jMap) {

			// Does the same in-place flattening as CommoditydDetails, but leaves out the start and
			// end times.
			JsonMap<String, Object> jsonMap = jMap.getJsonMap("GoodsPrice");
			jMap.put("PriceCode", jsonMap.getString("PriceCode"));
			jMap.put("Price", jsonMap.getDouble("Price"));
			jMap.put("UpperBound", jsonMap.getInt("UpperBound"));
			jMap.put("Point", jsonMap.getInt("Point"));
			jMap.put("MaxQty", jsonMap.getInt("MaxQty"));
			jMap.put("GoodsPriceId", jsonMap.getInt("GoodsPriceId"));

			// 图片url显示图片

			List<JsonMap<String, Object>> jLists = jMap
					.getList_JsonMap("GoodsImageList");
			if(jLists.size() != 0){
				jMap.put("GoodsImage",  "http://img.store.example/"+jLists.get(0).getString("ImagePath"));
			}
		
			return jMap;
	}
	/**
	 * Keeps a static reference to the given layout, replacing any earlier one.
	 */
	public static void backRelative( RelativeLayout include) {
		Include = include;
	}
	
	/**
	 * 
	 * @Title: leliremove  
	 * @Description: 把"List"中每个商品的价格和图片字段展开到商品自身
	 * @param jMap
	 * @return List<JsonMap<String,Object>>    返回类型  
	 */
	public static List<JsonMap<String, Object>> leliremove(JsonMap<String, Object> jMap) {

		// A null jMap gives a new empty list. Otherwise the maps in the "List" value are modified
		// and that list is returned.
		List<JsonMap<String, Object>> list = null;
		if (jMap == null) {
			list = new ArrayList<JsonMap<String, Object>>();
		} else {
			list = jMap.getList_JsonMap("List");

			for (JsonMap<String, Object> jo : list) {
				// Each goods entry is guarded on its own. An exception stops work on that entry
				// partway, keeping the fields already set, and the loop goes on to the next entry.
				try {
					jo.put("BannerImagePath",
							"http://img.store.example/"
									+ jo.getString("BannerImagePath", ""));
					// MarketPrice and Price are replaced by StringUtil.getFormatMoney applied to
					// their string form.
					jo.put("MarketPrice",
							StringUtil.getFormatMoney(jo
									.getStringNoNull("MarketPrice")));
					JsonMap<String, Object> jsonMap = jo
							.getJsonMap("GoodsPrice");
					jo.put("GoodsPriceId",
							jsonMap.getInt("GoodsPriceId", 0));
					jo.put("PriceLabel", jsonMap.getString("PriceLabel", ""));
					jo.put("PriceCode", jsonMap.getString("PriceCode", ""));
					jo.put("Price",StringUtil.getFormatMoney(jsonMap.getStringNoNull("Price")));
					jo.put("UpperBound",
							jsonMap.getInt("UpperBound", 0));
					jo.put("Point", jsonMap.getInt("Point", 0));
					jo.put("MaxQty", jsonMap.getInt("MaxQty", 0));
					List<JsonMap<String, Object>> jLists = jo
							.getList_JsonMap("GoodsImageList");
					// Unlike JSONdData, ImagePath is left as it was when there are no images.
					if (jLists.size() > 0) {
						jo.put("ImagePath", "http://img.store.example/"
								+ jLists.get(0).getString("ImagePath", ""));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
