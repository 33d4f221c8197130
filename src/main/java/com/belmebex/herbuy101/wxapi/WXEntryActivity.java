/*
 * Activity that the WeChat SDK opens to deliver results. onCreate and onNewIntent hand the intent
 * to the shared api, which calls back onReq or onResp. A successful reply that arrives while
 * LogInActivity.isWXLogin is set and getUserId_2 is empty is treated as login, and its code is
 * stored in LogInActivity.WX_CODE for the login screen. Any other result shows a toast, and each
 * callback ends by finishing.
 */
package com.belmebex.herbuy101.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.activity.LogInActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myApplication = MyApplication.getmApplication();

		myApplication.api.handleIntent(getIntent(), this);
	}

	/** * 形参：req  
	 * 作用：微信向第三方应用发送请求所携带的参数，req中带有类型参数，通过此类型参数可以判断当前请求是什么类型的  
	 */
	@Override
	public void onReq(BaseReq req) {
		// Requests sent from WeChat are not handled; the activity only closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		//先通过 resp.errCode  的值来判断状态，分别做处理和提示  
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			//判断是用户登录请求的回调还是分享（授权）请求的回调  
			if (LogInActivity.isWXLogin&&"".equals(MyApplication.getmApplication().getUserId_2())) {
				
				// The cast relies on the reply being a SendAuth.Resp whenever the login condition
				// holds.
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				LogInActivity.WX_CODE = sendResp.code;
				LogInActivity.isWXLogin = true;
				finish();
			
			} else {
				result = "成功!";
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();

			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消  
			result = "取消!";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权  
			result = "被拒绝";

			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		// Any error code not listed above is reported as a failure.
		default:
			result = "失败!";
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		}

		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		myApplication.api.handleIntent(intent, this);
		// Closes right after passing the new intent on, so this screen never stays visible.
		finish();
	}

}
