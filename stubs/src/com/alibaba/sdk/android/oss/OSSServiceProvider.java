// Replacement: Aliyun OSS 1.x OSSServiceProvider (one local OSSService).
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static final OSSService SERVICE = new OSSService();

	public static OSSService getService() {
		return SERVICE;
	}
}
