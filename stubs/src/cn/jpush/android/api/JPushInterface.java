// Stand-in: JPush — not registered (getRegistrationID answers ""), lifecycle calls are no-ops.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static String getRegistrationID(Context context) {
		return "";
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
