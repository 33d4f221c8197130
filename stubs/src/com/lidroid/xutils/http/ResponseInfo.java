// Replacement: xUtils 2 ResponseInfo (result of a finished HttpUtils download).
package com.lidroid.xutils.http;

/**
 * Holds only result; xUtils's ResponseInfo also carries status code and headers.
 */
public final class ResponseInfo<T> {
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
