/*
 * Sends a blocking UTF-8 form POST with a fixed Basic Authorization header and returns the body as
 * a string. Each call makes a fresh client and shuts its connection manager down in finally, so
 * nothing is pooled between calls.
 */
package com.belmebex.herbuy101.util;

import android.util.Base64;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 同步的表单POST请求（在子线程调用）
 */
public class HttpConnUtil {

	/**
	 * Ten seconds, applied both to connecting and to waiting for data.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * @return 服务器回应的内容；状态码不是200时抛出HttpResponseException，网络错误抛出IOException
	 */
	public static String goPost(String url, List<NameValuePair> params) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		try {
			HttpPost post = new HttpPost(url);
			post.addHeader("Authorization",
					"Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes("UTF-8"), Base64.NO_WRAP));
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(post);
			int code = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so a non-200 error still carries the
			// server's text in the exception message.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (code != 200) {
				throw new HttpResponseException(code, body);
			}
			return body;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
