/*
 * Converts Chinese characters to lowercase pinyin initials by comparing each character's two-byte
 * GB2312 code against a table of boundaries built once in the private constructor. The singleton
 * is created eagerly, so the table is ready before getInstance returns.
 */
package com.belmebex.herbuy101.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母：GB2312一级汉字按拼音排序，用每个字母第一个汉字的区位码作边界查表；
 * 其他字符保持不变
 */
public class CharacterParser {

	private static final Charset GB2312 = Charset.forName("GB2312");
	/** 各字母的第一个汉字，"座"是一级汉字的最后一个 */
	private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座";
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
	private static final CharacterParser instance = new CharacterParser();
	/**
	 * bounds[i] holds the GB2312 code of the first character for LETTERS[i]; a code maps to the
	 * letter at the i where bounds[i] <= code < bounds[i+1].
	 */
	private final int[] bounds = new int[FIRST_CHARS.length()];

	private CharacterParser() {
		for (int i = 0; i < bounds.length; i++) {
			bounds[i] = gbCode(FIRST_CHARS.charAt(i));
		}
		// Raising the last bound by one makes the final range include the last level-1 character
		// itself instead of stopping just before it.
		bounds[bounds.length - 1]++;
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * 每个汉字换成拼音首字母（小写），其他字符不变；空字符串返回"#"
	 */
	public String getSelling(String chs) {
		if (chs == null || chs.length() == 0) {
			return "#";
		}
		StringBuilder selling = new StringBuilder();
		for (char c : chs.toCharArray()) {
			// ASCII gets code 0, which is below every bound, so it passes through unchanged; a
			// character that GB2312 cannot encode as two bytes also gets 0.
			int code = c < 0x80 ? 0 : gbCode(c);
			char letter = c;
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= bounds[i] && code < bounds[i + 1]) {
					letter = LETTERS.charAt(i);
				}
			}
			selling.append(letter);
		}
		return selling.toString();
	}

	private static int gbCode(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		return bytes.length == 2 ? (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff) : 0;
	}
}
