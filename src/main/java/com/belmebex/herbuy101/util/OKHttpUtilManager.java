/*
 * Posts forms asynchronously with one shared OkHttp client and delivers results on the UI thread
 * of the given Activity. Every public postForm ends in post, which enqueues the call and turns a
 * non-2xx status or unparseable JSON into an IOException. Both success and failure go through
 * runOnUiThread, so callbacks may update views directly.
 */
package com.belmebex.herbuy101.util;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp异步表单POST；回应用Gson解析，回调在UI线程执行
 */
public class OKHttpUtilManager {

	private static OKHttpUtilManager instance;
	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(10, TimeUnit.SECONDS)
			.build();
	private final Gson gson = new Gson();

	/**
	 * The instance is created on the first call; synchronization makes concurrent first calls
	 * share one instance and thus one connection pool.
	 */
	public static synchronized OKHttpUtilManager getInstance() {
		if (instance == null) {
			instance = new OKHttpUtilManager();
		}
		return instance;
	}

	/** 回应解析成clazz的对象 */
	public interface DataCallback<T> {
		void getData(T data);

		void onFailure(Call call, IOException e);
	}

	/** 回应的原始Json字符串 */
	public interface DataCallbackJson {
		void getData(String json);

		void onFailure(Call call, IOException e);
	}

	public <T> void postForm(Activity activity, String url, Class<T> clazz, Map<String, String> params,
			DataCallback<T> callback) throws IOException {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.add(entry.getKey(), entry.getValue());
		}
		post(activity, url, body.build(), clazz, callback);
	}

	public <T> void postForm(Activity activity, String url, Class<T> clazz, DataCallback<T> callback)
			throws IOException {
		// Sends an empty form.
		postForm(activity, url, clazz, new HashMap<String, String>(), callback);
	}

	/**
	 * Raw-JSON variant: it sends the same empty form and passes the String result through
	 * untouched, adapting the callback to DataCallback<String>.
	 */
	public void postForm(Activity activity, String url, final DataCallbackJson callback) {
		post(activity, url, new FormBody.Builder().build(), String.class, new DataCallback<String>() {

			@Override
			public void getData(String json) {
				callback.getData(json);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				callback.onFailure(call, e);
			}
		});
	}

	private <T> void post(final Activity activity, String url, FormBody body, final Class<T> clazz,
			final DataCallback<T> callback) {
		client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {

			@Override
			public void onFailure(final Call call, final IOException e) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						callback.onFailure(call, e);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// Any status outside 200 to 299 reaches onFailure with the code in the
					// message, e.g. "HTTP 500".
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					String json = response.body().string();
					// For String.class the body is returned as-is; otherwise Gson parses it into
					// clazz.
					final T data = clazz == String.class ? clazz.cast(json) : gson.fromJson(json, clazz);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							callback.getData(data);
						}
					});
				} catch (IOException e) {
					onFailure(call, e);
				} catch (JsonParseException e) {
					// Parse errors are wrapped so callers handle a single failure type.
					onFailure(call, new IOException(e));
				} finally {
					// Closing in finally releases the connection on every path, failures included.
					response.close();
				}
			}
		});
	}
}
