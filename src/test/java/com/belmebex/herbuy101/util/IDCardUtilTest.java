/*
 * Pins IDCardUtil.isIdCard, StringUtil.checkIdCard and IDCardUtil.isTWId with accepted and
 * rejected samples covering the check digit, date, length and format rules.
 */
package com.belmebex.herbuy101.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * 证件号码：大陆身份证（校验码、出生日期、15位）和台胞证
 */
@RunWith(host.HerbuyRunner.class)
public class IDCardUtilTest {

	@Test
	public void checkDigit() {
		assertTrue(IDCardUtil.isIdCard("11010519491231002X"));
		// A lowercase x is accepted in the check position.
		assertTrue(IDCardUtil.isIdCard("11010519491231002x"));
		assertTrue(StringUtil.checkIdCard("440304198506123412"));
		// Same number as the first case with only the last character changed, so the check digit
		// alone decides.
		assertFalse(IDCardUtil.isIdCard("110105194912310021"));
		assertFalse(StringUtil.checkIdCard("440304198506123413"));
		// Seventeen digits is neither valid length.
		assertFalse(IDCardUtil.isIdCard("44030419850612341"));
	}

	@Test
	public void birthDate() {
		// 校验码正确，但2月30日和2099年的日期无效
		assertFalse(IDCardUtil.isIdCard("110105199002301231"));
		assertFalse(StringUtil.checkIdCard("110105209912311232"));
	}

	@Test
	public void fifteenDigits() {
		assertTrue(IDCardUtil.isIdCard("110105900101123"));
		// Month 13 in the 15-digit form's date part is rejected.
		assertFalse(IDCardUtil.isIdCard("110105901301123"));
	}

	@Test
	public void taiwanPermit() {
		assertTrue(IDCardUtil.isTWId("12345678"));
		// Eight characters, but a letter fails the permit check.
		assertFalse(IDCardUtil.isTWId("1234567A"));
	}
}
