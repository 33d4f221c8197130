/*
 * Passes a click event id to the Umeng analytics agent, so clicks are counted under that id.
 */
package com.belmebex.herbuy101.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 友盟点击事件统计
 */
public class UmengClickUtils {

	public static void addEventClck(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}
}
