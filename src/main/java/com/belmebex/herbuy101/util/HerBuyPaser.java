/*
 * Thin static wrappers around one shared Gson instance that parse JSON into beans or lists.
 */
package com.belmebex.herbuy101.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Json解析：字段名与Json的键相同；Json格式不对时抛出JsonSyntaxException
 */
public class HerBuyPaser {

	private static final Gson gson = new Gson();

	public static <T> T getJsonToBean(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	/** Json数组解析为List */
	public static <T> List<T> getJsonToList(String json, Class<T> clazz) {
		// Builds the List<clazz> type at runtime so elements become clazz objects; a plain
		// List.class would produce generic maps.
		return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}
}
