// Replacement: Aliyun OSS 1.x OSSService — an upload is an HTTP PUT of the bytes to http://<host id>/<bucket>/<key>,
// where the app later reads the object back; uploads run off the main thread, callbacks on the main looper.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public class OSSService {
	private String hostId;

	/** 上传走 HTTP，不用应用的 Context */
	public void setApplicationContext(Context context) {
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(this, bucket, objectKey);
	}

	public OSSData getOssData(OSSBucket bucket, String objectKey) {
		return new OSSData(this, bucket, objectKey);
	}

	/** Uploads the bytes in the background, then posts onSuccess or onFailure. */
	public void save(final OSSBucket bucket, final String objectKey, final Callable<byte[]> bytes, final SaveCallback callback) {
		new Thread(() -> {
			String error = null;
			try {
				byte[] data = bytes.call();
				HttpURLConnection c = (HttpURLConnection) new URL("http://" + hostId + "/" + bucket.getBucketName() + "/" + objectKey).openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				c.setRequestMethod("PUT");
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(data);
				}
				if (c.getResponseCode() / 100 != 2) error = "HTTP " + c.getResponseCode();
			} catch (Exception e) {
				error = String.valueOf(e);
			}
			final String reason = error;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (reason == null) callback.onSuccess(objectKey);
				else callback.onFailure(objectKey, new OSSException(objectKey, reason));
			});
		}, "OSSService").start();
	}
}
