package com.belmebex.herbuy101;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belmebex.herbuy101.activity.LogInActivity;

/** What the job tests share: waiting on the app, reading its screen, logging in as the app does. */
public final class Jobs {

	/** Seeded customers of the replacement server (password abc123). */
	public static final String AMY = "13800138000", BOB = "13700137000", PASSWORD = "abc123";

	private Jobs() {
	}

	/** Idles the main looper until the condition holds (at most about 30 s). */
	public static boolean waitFor(BooleanSupplier condition) {
		// 600 rounds of 50 ms sleep is about 30 s, not counting the time spent idling.
		for (int i = 0; i < 600; i++) {
			// Runs posted main-thread work, such as network callbacks, before each check.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	/** Starts an activity with its intent (resumed and visible). */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// setup() drives create, start, postCreate, resume and visible.
		return controller.setup().get();
	}

	/** The texts of the visible views under the view, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		host.HostStart.texts(view, out);
		return out.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Waits until the activity's screen shows the text. */
	public static boolean shows(Activity activity, String text) {
		return waitFor(() -> texts(activity).contains(text));
	}

	/** The next Intent started so far for the activity class (or action), skipping the others; null when none. */
	public static Intent nextStarted(String classOrAction) {
		// This drains the shared started-activity queue. Skipped intents are gone for later calls.
		// Intents without a component are matched by action.
		for (Intent i; (i = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (classOrAction.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}

	/** Pulls the list down from its top and lets go (pull to refresh). */
	public static void pull(View list) {
		long t = android.os.SystemClock.uptimeMillis();
		// DOWN at y 100, MOVEs to 250 and 400, then UP at 400, 20 ms apart: a 300 px drag at x
		// 100.
		int[] ys = { 100, 250, 400, 400 };
		int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
	}

	/** Logs in through LogInActivity as the user does; returns the customer id the app then holds. */
	public static String login(String mobile, String password) {
		LogInActivity activity = start(LogInActivity.class, new Intent());
		((EditText) activity.findViewById(R.id.login_name)).setText(mobile);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		// The page finishes only on success. On failure this returns after about 30 s with
		// whatever id the app holds.
		waitFor(() -> activity.isFinishing());
		return MyApplication.getmApplication().getUserId_2();
	}

	/** Puts goods into a member's cart on the server, as the product page's Cart/Add does. */
	public static void addToCart(String customerId, int goodsPriceId, int quantity) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://api.shop.example/Cart/Add/" + customerId).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("GoodsPriceId=" + goodsPriceId + "&Quantity=" + quantity).getBytes());
		// Any status but 200 fails the calling test.
		if (c.getResponseCode() != 200) {
			throw new AssertionError("Cart/Add answered " + c.getResponseCode());
		}
	}
}
