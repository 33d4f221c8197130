// Stand-in: WeChat SDK — WeChat is not installed: registerApp / isWXAppInstalled / sendReq answer false, handleIntent
// answers false and no response ever arrives, unless a test's own call to deliverResp(...) hands one over.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static IWXAPIEventHandler handler; // 最近一次 handleIntent 登记的处理者

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler h) {
				handler = h;
				return false;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}

	/** Test hook (never called by the app or the stand-in): posts handler.onResp(resp) on the main looper to the handler
	 * of the latest handleIntent call; false when no handler was registered. */
	public static boolean deliverResp(final BaseResp resp) {
		final IWXAPIEventHandler h = handler;
		if (h == null) return false;
		new Handler(Looper.getMainLooper()).post(() -> h.onResp(resp));
		return true;
	}
}
