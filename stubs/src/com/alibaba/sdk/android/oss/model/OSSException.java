// Replacement: Aliyun OSS 1.x OSSException (object key and reason).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public OSSException(String objectKey, String reason) {
		super(objectKey + ": " + reason);
	}
}
