// Replacement: xUtils 2 HttpUtils — downloads a URL into a file on a
// background thread; onStart / onLoading / onSuccess / onFailure arrive on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/** autoResume=false：覆盖 target；autoRename：文件名就是 target */
	public HttpHandler<File> download(final String url, final String target, boolean autoResume, boolean autoRename, final RequestCallBack<File> callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callback::onStart);
		new Thread(() -> {
			File file = new File(target);
			int status = 0;
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				status = c.getResponseCode();
				if (status / 100 != 2) throw new IOException("HTTP " + status);
				final long total = c.getContentLengthLong();
				if (file.getParentFile() != null) file.getParentFile().mkdirs();
				long current = 0, posted = 0;
				try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) {
						out.write(buf, 0, n);
						current += n;
						if (current - posted >= 65536) {
							final long now = posted = current;
							main.post(() -> callback.onLoading(total, now, false));
						}
					}
				}
				if (total >= 0 && current != total) throw new IOException("incomplete body");
				final long done = current;
				main.post(() -> callback.onLoading(total, done, false));
				main.post(() -> callback.onSuccess(new ResponseInfo<File>(file)));
			} catch (Exception e) {
				file.delete();
				final String msg = String.valueOf(e.getMessage());
				final HttpException error = new HttpException(status, msg);
				main.post(() -> callback.onFailure(error, msg));
			}
		}, "HttpUtils").start();
		// The returned handler cannot stop the download here, unlike xUtils, whose HttpHandler can
		// cancel it.
		return new HttpHandler<File>();
	}
}
