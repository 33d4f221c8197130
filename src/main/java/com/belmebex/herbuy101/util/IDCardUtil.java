/*
 * Validates ID numbers by format and birth date, and for 18-digit mainland numbers also by a
 * weighted check digit.
 */
package com.belmebex.herbuy101.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 证件号码验证
 */
public class IDCardUtil {

	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODE = "10X98765432";

	/** 台胞证号码：8位数字 */
	public static boolean isTWId(String id) {
		return id != null && id.matches("\\d{8}");
	}

	/**
	 * 大陆身份证号码：15位数字，或17位数字加校验码（数字或X，ISO 7064 MOD 11-2），出生日期须有效
	 */
	public static boolean isIdCard(String id) {
		if (id == null) {
			return false;
		}
		if (id.matches("\\d{15}")) {
			// 15-digit numbers have a two-digit year and no check digit: "800101" at index 6
			// becomes 19800101.
			return isBirthday("19" + id.substring(6, 12));
		}
		if (!id.matches("\\d{17}[\\dXx]") || !isBirthday(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHT[i];
		}
		// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 indexes
		// CHECK_CODE. A remainder of 2, for example, requires X in either case.
		return CHECK_CODE.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** yyyyMMdd，1900年以后且不晚于今天 */
	private static boolean isBirthday(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Non-lenient parsing rejects dates like 19800230 instead of rolling them into March.
		format.setLenient(false);
		try {
			Date birthday = format.parse(date);
			// Plain string comparison works because both strings are eight digits.
			return date.compareTo("19000101") >= 0 && !birthday.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
