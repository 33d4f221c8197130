/*
 * Orders SortModel items by their sort letter, mapping "#" to "{" so that a plain string
 * comparison puts it after "Z".
 */
package com.belmebex.herbuy101.view;

import java.util.Comparator;

/**
 * 按首字母排序，"#"排在A-Z之后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel a, SortModel b) {
		return key(a).compareTo(key(b));
	}

	private static String key(SortModel m) {
		return "#".equals(m.getSortLetters()) ? "{" : m.getSortLetters(); // "{"在"Z"之后
	}
}
