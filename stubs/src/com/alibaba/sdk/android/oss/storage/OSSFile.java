// Replacement: Aliyun OSS 1.x OSSFile — uploading sends the local file to the OSS host (see OSSService).
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.ResumableTaskOption;

import java.io.File;
import java.nio.file.Files;

public class OSSFile {
	private final OSSService service;
	private final OSSBucket bucket;
	private final String objectKey;
	private String path;

	public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
		this.service = service;
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String path, String contentType) {
		this.path = path;
	}

	/**
	 * The option is ignored and the whole file goes up in one plain PUT, not the SDK's resumable
	 * multipart upload.
	 */
	public void ResumableUploadInBackground(ResumableTaskOption option, SaveCallback callback) {
		final String p = path;
		service.save(bucket, objectKey, () -> Files.readAllBytes(new File(p).toPath()), callback);
	}
}
