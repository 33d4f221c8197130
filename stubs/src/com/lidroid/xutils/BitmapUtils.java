// Replacement: xUtils 2 BitmapUtils — loads images over HTTP (or from a local file) on background threads,
// shows the configured loading / failed images and reports to the callback on the main looper.
package com.lidroid.xutils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "BitmapUtils");
		t.setDaemon(true);
		return t;
	});
	/** 每个 view 最后一次要求的 uri：列表复用 view 时丢掉过期结果 */
	private static final Map<View, String> LAST_URI = new WeakHashMap<View, String>();
	private final Context context;
	private int loadingRes, failedRes;
	private Bitmap.Config bitmapConfig;
	private BitmapSize maxSize;

	public BitmapUtils(Context context) {
		if (context == null) throw new IllegalArgumentException("context may not be null");
		this.context = context.getApplicationContext();
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingRes = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedRes = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(BitmapSize size) {
		maxSize = size;
		return this;
	}

	/** 无缓存：每次都重新加载 */
	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		return this;
	}

	public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
		return this;
	}

	public void display(ImageView container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, DefaultBitmapLoadCallBack<T> callBack) {
		if (container == null) return;
		final DefaultBitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		// A fresh BitmapDisplayConfig reaches onLoadCompleted. Unlike the library's, it does not
		// carry the loading or failed image, bitmap config or max size set through the config
		// methods.
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		LAST_URI.put(container, uri);
		if (TextUtils.isEmpty(uri)) {
			cb.onLoadFailed(container, uri, drawable(failedRes));
			return;
		}
		Drawable loading = drawable(loadingRes);
		if (loading != null && container instanceof ImageView) ((ImageView) container).setImageDrawable(loading);
		final Bitmap.Config bc = bitmapConfig;
		final BitmapSize max = maxSize;
		POOL.execute(() -> {
			Bitmap b = null;
			try {
				b = decode(read(uri), bc, max);
			} catch (Exception ignored) {
			}
			final Bitmap bitmap = b;
			// Only onLoadCompleted or onLoadFailed is ever called, whereas the library also
			// reports progress through onLoading.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!uri.equals(LAST_URI.get(container))) return;
				// Nothing is cached, so local paths are labelled DISK_CACHE and http URIs URI. The
				// library would report MEMORY_CACHE on a cache hit.
				if (bitmap != null) cb.onLoadCompleted(container, uri, bitmap, config, uri.startsWith("http") ? BitmapLoadFrom.URI : BitmapLoadFrom.DISK_CACHE);
				else cb.onLoadFailed(container, uri, drawable(failedRes));
			});
		});
	}

	private Drawable drawable(int resId) {
		try {
			return context.getResources().getDrawable(resId, null);
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private static byte[] read(String uri) throws Exception {
		InputStream in;
		if (uri.startsWith("http")) {
			HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() / 100 != 2) return null;
			in = c.getInputStream();
		} else in = new FileInputStream(new File(uri.startsWith("file://") ? uri.substring(7) : uri));
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	/** 按最大尺寸取样解码 */
	private static Bitmap decode(byte[] data, Bitmap.Config config, BitmapSize max) {
		if (data == null) return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			o.inSampleSize = 1;
			while (o.outWidth / o.inSampleSize > max.getWidth() || o.outHeight / o.inSampleSize > max.getHeight()) o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
		}
		if (config != null) o.inPreferredConfig = config;
		return BitmapFactory.decodeByteArray(data, 0, data.length, o);
	}
}
