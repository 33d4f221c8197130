/*
 * Pins StringUtil.isMobileNO and isPasswordAuthentication with cases on both sides of each length
 * and character rule.
 */
package com.belmebex.herbuy101.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * 注册、找回密码、收货地址用的手机号码和密码规则
 */
@RunWith(host.HerbuyRunner.class)
public class StringUtilValidatorsTest {

	@Test
	public void mobileNumbers() {
		assertTrue(StringUtil.isMobileNO("13812345678"));
		assertTrue(StringUtil.isMobileNO("19912345678"));
		// The second digit matters: 3 and 9 pass, 2 fails.
		assertFalse(StringUtil.isMobileNO("12812345678"));
		assertFalse(StringUtil.isMobileNO("1381234567"));
		assertFalse(StringUtil.isMobileNO("138123456789"));
		// Ten and twelve digits fail, and so does a letter in an eleven-character string.
		assertFalse(StringUtil.isMobileNO("1381234567a"));
		assertFalse(StringUtil.isMobileNO(""));
	}

	@Test
	public void passwords() {
		assertTrue(StringUtil.isPasswordAuthentication("abc123"));
		assertTrue(StringUtil.isPasswordAuthentication("ABCdef1234567890"));
		assertFalse(StringUtil.isPasswordAuthentication("abc12"));
		// Length bounds are inclusive: 6 and 16 pass, 5 and 17 fail.
		assertFalse(StringUtil.isPasswordAuthentication("ABCdef12345678901"));
		assertFalse(StringUtil.isPasswordAuthentication("abc 123"));
		// A space or Chinese characters fail even at a valid length.
		assertFalse(StringUtil.isPasswordAuthentication("密码abc123"));
	}
}
