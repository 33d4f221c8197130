package com.belmebex.herbuy101.util.getdata;

/**
 * 网络连接的释放：请求失败后由GetData调用
 */
public class HttpConnection {

	/**
	 * HttpConn和HttpConnUtil每次请求都用新的HttpClient，读完回应后即关闭，
	 * 所以这里没有共用的连接需要释放；可重复调用，也可在子线程调用
	 */
	public static void release() {
	}
}
