/*
 * Formats money, reports the network type, checks phone numbers and passwords, masks ID numbers,
 * and turns server time strings into sale states and countdown texts. Every time helper goes
 * through getMillis, which turns anything it cannot parse into 0, and callers read 0 as "no time":
 * an empty start counts as already started and an empty end as never ending. The Context overload
 * first prefers price-level times over goods-level ones, then hands off to the two-argument
 * countdown.
 */
package com.belmebex.herbuy101.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmebex.herbuy101.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 工具：金额格式、网络判断、输入验证、时间和倒计时文字
 * 服务器的时间格式为 yyyy-MM-ddTHH:mm:ss
 */
public class StringUtil {

	/** 保留两位小数，空或不是数字时为"0.00" */
	public static String getFormatMoney(String amount) {
		// Null, blank or non-numeric input ends in the catch and gives "0.00"; "3" gives "3.00".
		try {
			return getFormatMoney(Double.parseDouble(amount.trim()));
		} catch (Exception e) {
			return "0.00";
		}
	}

	public static String getFormatMoney(double amount) {
		// Locale.US keeps the decimal separator a dot whatever the device locale is.
		return String.format(Locale.US, "%.2f", amount);
	}

	/** 网络检测：没有网络为"-1"，WIFI为"1"，其他网络为"0" */
	public static String detectionMesh(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network and a network that is not yet connected both report "-1".
		if (info == null || !info.isConnected()) {
			return "-1";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
	}

	/** 大陆手机号码 */
	public static boolean isMobileNO(String mobile) {
		// Eleven digits, a 1 followed by 3-9, such as 13800000000; matches() needs the whole
		// string to fit, so spaces or a country prefix fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/** 密码：6-16位字母或数字 */
	public static boolean isPasswordAuthentication(String password) {
		// Only ASCII letters and digits, 6 to 16 of them; any symbol or space fails.
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/** 大陆身份证号码 */
	public static boolean checkIdCard(String idNumber) {
		return IDCardUtil.isIdCard(idNumber);
	}

	/** 身份证号码显示：保留前4位和后4位，中间为* */
	public static String cardId(String idNumber) {
		// Eight characters or fewer are returned unmasked, and null becomes "", since nothing
		// would be left to hide.
		if (idNumber == null || idNumber.length() <= 8) {
			return idNumber == null ? "" : idNumber;
		}
		StringBuilder card = new StringBuilder(idNumber.substring(0, 4));
		// Counting from 8 up to the length adds length minus 8 stars, so an 18-character number
		// shows 4 characters, 10 stars, then 4 characters.
		for (int i = 8; i < idNumber.length(); i++) {
			card.append('*');
		}
		return card.append(idNumber.substring(idNumber.length() - 4)).toString();
	}

	/** 价格的时间不为空时用价格的时间，否则用商品的时间 */
	public static String getComparisonOfTime(String goodsTime, String priceTime) {
		// A null or empty price time falls back to the goods time, which may itself be null.
		return priceTime == null || priceTime.length() == 0 ? goodsTime : priceTime;
	}

	/** 0：未开始，1：销售中，2：已结束（开始时间为空算已开始，结束时间为空算没有结束） */
	public static int dependingOnTheTimeToDetermineTheState(String startTime, String endTime) {
		long now = getNow();
		long end = getMillis(endTime);
		// An unparseable start gives 0, so now is never below it and the sale counts as started.
		if (now < getMillis(startTime)) {
			return 0;
		}
		// An end of 0 means no end time, so the state then stays 1.
		return end > 0 && now > end ? 2 : 1;
	}

	/** 开售前："MM月dd日 HH:mm开售"；销售中：剩余时间；结束后："活动结束，已抢完！" */
	public static String getCountDownTimeFromServer(String startTime, String endTime) {
		switch (dependingOnTheTimeToDetermineTheState(startTime, endTime)) {
		case 0:
			return stringManipulation(startTime) + "开售";
		case 2:
			return "活动结束，已抢完！";
		default:
			long end = getMillis(endTime);
			// When the sale is on but there is no usable end time, an empty string is shown
			// instead of a countdown.
			return end > 0 ? formatRemaining(end - getNow()) : "";
		}
	}

	/** 同上，先从商品和价格两级时间中选出有效时间；销售中但没有库存时为"已售罄" */
	public static String getCountDownTimeFromServer(Context context, String goodsStart, String goodsEnd,
			String priceStart, String priceEnd, int stockQty) {
		String start = getComparisonOfTime(goodsStart, priceStart);
		String end = getComparisonOfTime(goodsEnd, priceEnd);
		// The sold-out text only replaces the selling state; not-started and ended texts still
		// show even with no stock.
		if (stockQty <= 0 && dependingOnTheTimeToDetermineTheState(start, end) == 1) {
			return context.getString(R.string.goods_has_been_sold_out);
		}
		return getCountDownTimeFromServer(start, end);
	}

	/** 抱团倒计时 */
	public static String getHuddleTimeFromServer(String startTime, String endTime) {
		return getCountDownTimeFromServer(startTime, endTime);
	}

	/** 支付期限的长度（毫秒） */
	public static long longCountDown(String createTime, String payExpireTime) {
		long create = getMillis(createTime);
		long expire = getMillis(payExpireTime);
		// If either time is missing the result is 0, which getTheCountdownToPayChannels treats as
		// no payment limit; times 30 minutes apart give 1800000.
		return create > 0 && expire > 0 ? expire - create : 0;
	}

	/** 距离关闭支付通道的时间"HH:mm:ss"；已过期为"0"，没有支付期限为"" */
	public static String getTheCountdownToPayChannels(String createTime, long windowMillis) {
		long create = getMillis(createTime);
		if (create == 0 || windowMillis <= 0) {
			return "";
		}
		// The deadline is the creation time plus the window, checked against the device clock.
		long remaining = create + windowMillis - getNow();
		if (remaining <= 0) {
			return "0";
		}
		long seconds = remaining / 1000;
		// Hours are not wrapped at 24, so 26 hours left shows "26:00:00".
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** 开售时间："MM月dd日 HH:mm"，无法解析时为"" */
	public static String stringManipulation(String startTime) {
		long time = getMillis(startTime);
		// The formatter is built on each call, and format takes the long through its Object
		// overload.
		return time == 0 ? "" : new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(time);
	}

	/** 有效期："yyyy.MM.dd-yyyy.MM.dd" */
	public static String stringManipulation(String startTime, String endTime) {
		return day(startTime) + "-" + day(endTime);
	}

	/** yyyy-MM-dd HH:mm:ss（或带T）转为毫秒，无法解析时为0 */
	public static long getMillis(String dateTime) {
		// Strings shorter than the 19 characters of yyyy-MM-dd HH:mm:ss are rejected; longer ones
		// are cut to 19, so fractional seconds or a zone suffix are dropped and the time is read
		// in the device time zone.
		if (dateTime == null || dateTime.length() < 19) {
			return 0;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
					.parse(dateTime.substring(0, 19).replace('T', ' ')).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static long getNow() {
		return System.currentTimeMillis();
	}

	private static String day(String dateTime) {
		// Keeps the first 10 characters, the date part, and turns its dashes into dots.
		return dateTime == null || dateTime.length() < 10 ? "" : dateTime.substring(0, 10).replace('-', '.');
	}

	/** 剩余时间：X天HH:mm:ss */
	private static String formatRemaining(long millis) {
		// A negative remaining time is clamped to zero.
		long seconds = Math.max(millis, 0) / 1000;
		String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
		// Days are split off only from a full day up: 90061 seconds give "1天01:01:01".
		return seconds >= 86400 ? seconds / 86400 + "天" + time : time;
	}
}
