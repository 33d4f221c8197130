// Stand-in: the app's Alipay demo glue — Alipay is not available: pay() answers "not paid" (false) through the
// app's callback on the main looper. Only a test's own setNextResultPaid(true) makes the next pay() answer paid.
package com.alipay.android.msp.demo.paydemo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.belmebex.herbuy101.activity.AddOrderActivity;

public class PayDemoActivity {
	private static boolean nextPaid;

	public PayDemoActivity(Activity activity) {
	}

	/** Test hook: the answer of the next pay() only (then back to not paid). */
	public static void setNextResultPaid(boolean paid) {
		nextPaid = paid;
	}

	public void pay(String orderNumber, final AddOrderActivity.PayForSuccessOrfailure callback) {
		final boolean paid = nextPaid;
		nextPaid = false;
		new Handler(Looper.getMainLooper()).post(() -> callback.payForSuccessOrfailure(paid));
	}
}
