package com.belmebex.herbuy101.util;

import android.os.Environment;

/**
 * 应用配置
 */
public class Confing {

	/** 订单列表每页条数 */
	public static final int PageSize = 10;
	/** 更新安装包的下载目录 */
	public static final String productPath = Environment.getExternalStorageDirectory().getPath() + "/herbuy101/";
}
