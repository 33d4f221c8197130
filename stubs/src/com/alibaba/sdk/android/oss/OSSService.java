// Replacement: Aliyun OSS 1.x OSSService — objects are stored locally, key <key> of bucket <bucket> in the file
// oss/<bucket>/<key> under the app's files folder; writes run off the main thread, callbacks on the main looper.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

public class OSSService {
	private Context context;

	public void setApplicationContext(Context context) {
		this.context = context;
	}

	/** 本地存储，不连主机 */
	public void setGlobalDefaultHostId(String hostId) {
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

	/** The local file of an object. */
	public File file(OSSBucket bucket, String objectKey) {
		return new File(context.getFilesDir(), "oss/" + bucket.getBucketName() + "/" + objectKey);
	}

	/** Stores the bytes in the background, then posts onSuccess or onFailure. */
	public void save(final OSSBucket bucket, final String objectKey, final Callable<byte[]> bytes, final SaveCallback callback) {
		new Thread(() -> {
			String error = null;
			try {
				byte[] data = bytes.call();
				File f = file(bucket, objectKey);
				f.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(f)) {
					out.write(data);
				}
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
