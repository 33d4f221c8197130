// Replacement: Aliyun OSS 1.x OSSData — uploading sends the bytes to the OSS host (see OSSService).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;

public class OSSData {
	private final OSSService service;
	private final OSSBucket bucket;
	private final String objectKey;
	private byte[] data;

	public OSSData(OSSService service, OSSBucket bucket, String objectKey) {
		this.service = service;
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setData(byte[] data, String contentType) {
		this.data = data;
	}

	public void uploadInBackground(SaveCallback callback) {
		final byte[] d = data;
		service.save(bucket, objectKey, () -> d, callback);
	}
}
