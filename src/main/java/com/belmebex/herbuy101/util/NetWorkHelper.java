package com.belmebex.herbuy101.util;

import android.content.Context;

/**
 * 网络状态
 */
public class NetWorkHelper {

	/**
	 * Only "-1" from StringUtil.detectionMesh means offline; any other result, null included,
	 * counts as connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		return !"-1".equals(StringUtil.detectionMesh(context));
	}
}
