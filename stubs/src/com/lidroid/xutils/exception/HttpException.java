// Replacement: xUtils 2 HttpException (HTTP status, or 0 for an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(int exceptionCode, String msg) {
		super(exceptionCode + " " + msg);
	}
}
