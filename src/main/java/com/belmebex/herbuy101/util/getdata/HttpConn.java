/*
 * Sends a form POST on the calling thread, maps the outcome to a GetData status code, and hands
 * the body or an error map to a GetData.ResponseCallBack on the activity's UI thread. goPost
 * blocks until the request ends, so it has to be called from a worker thread, for example one from
 * ThreadPoolManager. On success the first non-space character of the body picks the object or the
 * list callback. On any failure both callbacks run with the same error map.
 */
package com.belmebex.herbuy101.util.getdata;

import android.app.Activity;

import com.belmebex.herbuy101.util.HttpConnUtil;
import com.belmebex.herbuy101.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;

import telromex.util.used.json.JsonMap;
import telromex.util.used.json.JsonParseHelper;

/**
 * 工具，网络数据获取（表单参数）：
 * 在当前线程（子线程）以表单方式POST，结果在UI线程交给GetData.ResponseCallBack处理，
 * 约定与GetData相同：Json对象回调response，Json数组回调responseList，失败时带error_msg
 */
public class HttpConn {

	private Activity activity;

	public HttpConn(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param callBack: 回调接口函数，对数据进行解析
	 * @param url: URL地址
	 * @param params: 表单参数
	 * @param mark: 请求代码，用于区分各个请求
	 */
	public void goPost(final GetData.ResponseCallBack callBack, String url, List<NameValuePair> params, final int mark) {
		int status;
		String result = "";
		// Connectivity is checked first, so an offline device reports NetNotConnected without
		// trying the request.
		if ("-1".equals(StringUtil.detectionMesh(activity))) {
			status = GetData.HTTP_RESULT_STATUES_NetNotConnected;	//没有网络连接
		} else {
			try {
				result = HttpConnUtil.goPost(url, params);
				status = GetData.HTTP_RESULT_STATUES_SUCCESS;
			} catch (HttpResponseException e) {
				e.printStackTrace();
				status = GetData.HTTP_RESULT_STATUES_ServerError;	//服务器异常
			} catch (IOException e) {
				e.printStackTrace();
				status = GetData.HTTP_RESULT_STATUES_TimeOut;	//连接超时
			} catch (Exception e) {
				e.printStackTrace();
				status = GetData.HTTP_RESULT_STATUES_ServerError;
			}
		}
		// Copied into final locals so the Runnable can capture them.
		final int statues = status;
		final String json = result;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				response(callBack, json, mark, statues);
			}
		});
	}

	private static void response(GetData.ResponseCallBack callBack, String json, int mark, int statues) {
		if (statues == GetData.HTTP_RESULT_STATUES_SUCCESS) {
			// A body starting with "[" goes to responseList; anything else, an empty body
			// included, is parsed as an object.
			if (json.trim().startsWith("[")) {
				callBack.responseList(JsonParseHelper.getList_JsonMap(json), mark, statues);
			} else {
				callBack.response(JsonParseHelper.getJsonMap(json), mark, statues);
			}
			return;
		}
		// Failures call response and then responseList, with a one-element list holding the same
		// map, so a caller listening on either one sees error_msg.
		JsonMap<String, Object> jsonData = new JsonMap<String, Object>();
		jsonData.put("error_msg", "请求失败,请重试");
		callBack.response(jsonData, mark, statues);
		List<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
		list.add(jsonData);
		callBack.responseList(list, mark, statues);
	}
}
