// Replacement: Aliyun OSS 1.x ResumableTaskOption (one plain upload: the options have no effect).
package com.alibaba.sdk.android.oss.model;

public class ResumableTaskOption {

	public void setAutoRetryTime(int autoRetryTime) {
	}

	public void setThreadNum(int threadNum) {
	}
}
