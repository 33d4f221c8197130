// Replacement: afinal FinalActivity — only its injector, which the app's base activities call after setContentView:
// fills each @ViewInject field with its view and wires click="method" to the activity's public method(View).
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class FinalActivity extends Activity {

	public static void initInjectedView(final Activity activity) {
		View root = activity.getWindow().getDecorView();
		for (Field f : activity.getClass().getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			if (vi != null) try {
				f.setAccessible(true);
				if (f.get(activity) != null) continue;
				View v = root.findViewById(vi.id());
				f.set(activity, v);
				if (v == null || vi.click().isEmpty()) continue;
				final Method m = activity.getClass().getMethod(vi.click(), View.class);
				v.setOnClickListener(x -> {
					try {
						m.invoke(activity, x);
					} catch (Exception e) {
						throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
