// Replacement: xUtils 2 ViewUtils — fills @ViewInject fields and wires @OnClick / @OnItemClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/** 只看运行时类本身声明的字段和方法；找不到的 view 不动 */
	public static void inject(final Object handler, View root) {
		for (Field f : handler.getClass().getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			View v = vi == null ? null : root.findViewById(vi.value());
			if (v != null) try {
				f.setAccessible(true);
				f.set(handler, v);
			} catch (Exception e) {
				Log.e("xUtils", "inject " + f, e);
			}
		}
		for (final Method m : handler.getClass().getDeclaredMethods()) {
			m.setAccessible(true);
			OnClick oc = m.getAnnotation(OnClick.class);
			if (oc != null) for (int id : oc.value()) {
				View v = root.findViewById(id);
				if (v != null) v.setOnClickListener(x -> call(m, handler, x));
			}
			OnItemClick oi = m.getAnnotation(OnItemClick.class);
			if (oi != null) for (int id : oi.value()) {
				View v = root.findViewById(id);
				if (v instanceof AdapterView) ((AdapterView<?>) v).setOnItemClickListener((p, x, pos, rid) -> call(m, handler, p, x, pos, rid));
			}
		}
	}

	static void call(Method m, Object handler, Object... args) {
		try {
			m.invoke(handler, args);
		} catch (Exception e) {
			throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
		}
	}
}
