/*
 * Builds SortModel entries the way the brand list does, sorts them with PinyinComparator, and pins
 * getSelling's letter table at its boundary characters.
 */
package com.belmebex.herbuy101.util;

import static org.junit.Assert.assertEquals;

import com.belmebex.herbuy101.view.PinyinComparator;
import com.belmebex.herbuy101.view.SortModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * 品牌按拼音首字母排序（BrandFragment.filledData的做法），"#"在最后
 */
@RunWith(host.HerbuyRunner.class)
public class CharacterParserTest {

	private final CharacterParser parser = CharacterParser.getInstance();

	@Test
	public void brandsSortByPinyinInitial() {
		List<SortModel> brands = new ArrayList<SortModel>();
		for (String name : new String[] { "雪花秀", "兰芝", "资生堂", "3M", "花王", "我的美丽日记", "义美", "爱他美", "天仁茗茶",
				"Kao", "" }) {
			SortModel model = new SortModel();
			model.setName(name);
			String sortString = parser.getSelling(name).substring(0, 1).toUpperCase();
			// The initial is the first character of getSelling's output, uppercased; anything
			// outside A–Z, such as the "3" of "3M", becomes "#".
			model.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
			brands.add(model);
		}
		Collections.sort(brands, new PinyinComparator());
		List<String> names = new ArrayList<String>();
		for (SortModel model : brands) {
			names.add(model.getName());
		}
		// Latin names interleave with Chinese ones by initial (Kao between 花王 and 兰芝), and the "#"
		// entries come last.
		assertEquals(Arrays.asList("爱他美", "花王", "Kao", "兰芝", "天仁茗茶", "我的美丽日记", "雪花秀", "义美", "资生堂", "3M", ""),
				names);
	}

	@Test
	public void tableBoundaries() {
		// 澳/芭、哈前的过、孕/匝是相邻字母的边界，座是一级汉字的最后一个，亍是二级汉字（不按拼音排列）
		assertEquals("abghyzz亍", parser.getSelling("澳芭过哈孕匝座亍"));
		assertEquals("xhxSulwhasoo", parser.getSelling("雪花秀Sulwhasoo"));
	}
}
