/*
 * Holds one brand entry for the A-Z brand list; PinyinComparator orders entries by sortLetters,
 * while name and id are read back for display and selection.
 */
package com.belmebex.herbuy101.view;

/**
 * 品牌列表（A-Z排序）的条目
 */
public class SortModel {

	private String name; // 品牌名
	private int id; // 品牌Id
	private String englishName;
	private String brandCode;
	private String sortLetters; // 首字母（A-Z或#）

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
