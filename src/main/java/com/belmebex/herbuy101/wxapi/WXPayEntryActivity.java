/*
 * Payment screen that shows the order number and total from the "OrderNumber" and "Subtotal"
 * extras. A button tap checks that WeChat is installed, then POSTs to the server on a worker
 * thread and parses the reply into a WechatBean. It then posts PAYSUCCESS to a main-thread
 * handler, which builds a PayReq and sends it through the shared api. WeChat returns the result
 * through handleIntent to onResp. A pay-type result opens OrderConfirmActivity with the error
 * code, order number and subtotal, then finishes this screen.
 */
package com.belmebex.herbuy101.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.OrderConfirmActivity;
import com.belmebex.herbuy101.bean.WechatBean;
import com.belmebex.herbuy101.util.HerBuyPaser;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class WXPayEntryActivity extends AymActivity implements IWXAPIEventHandler {

	/**
	 * Handler message code that shows unionId as a toast.
	 */
	protected static final int SUCCESS = 0;

	private MyApplication myApplication;
	@ViewInject(R.id.tv_ordernumber1)
	private TextView tv_ordernumber1;
	@ViewInject(R.id.tv_ordermoney)
	private TextView tv_ordermoney;
	@ViewInject(R.id.bt_pay_now)
	private Button bt_pay_now;
	
	/**
	 * Handler message code that starts the WeChat payment with the parsed jsonToBean.
	 */
	protected static final int PAYSUCCESS = 1;

	private String orderNumber;

	private String subtotal;

	/**
	 * Written on the worker thread before PAYSUCCESS is sent, so the handler reads the parsed
	 * bean.
	 */
	private WechatBean jsonToBean;

	String unionId;

	private String TAG = "WXPayEntryActivity";

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread, where sendReq is called.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PAYSUCCESS:
				payToWeixin(jsonToBean);
				break;

			case SUCCESS:
				toast.showToast(unionId);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = MyApplication.getmApplication();
		myApplication.api.handleIntent(getIntent(), this);
		setContentView(R.layout.activity_weixin_pay);
		initActivityTitle(R.string.wechat_add_order_title, true);
		// Fills the @ViewInject fields. It must run after setContentView and before those
		// TextViews are used just below.
		ViewUtils.inject(WXPayEntryActivity.this);
		
		myApplication = MyApplication.getmApplication();

		Intent intent = getIntent();
		orderNumber = intent.getStringExtra("OrderNumber");
		subtotal = intent.getStringExtra("Subtotal");

		tv_ordernumber1.setText(orderNumber);
		tv_ordermoney.setText("¥ " + subtotal);

		// Only attaches the button listener; nothing is requested until the user taps.
		goPay();
	}

	private void goPay() {
		bt_pay_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isWeixinAvilible(WXPayEntryActivity.this)) {
					
					// 向服务器发送请求，获取支付信息
					String path = "https://api.shop.example/Wechat/GetPayInfoForApp/"
								+ orderNumber;
					weixinPay(path);

				} else {
					Toast.makeText(WXPayEntryActivity.this, "您还没有安装微信客户端！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void payToWeixin(WechatBean jsonToBean) {

		 PayReq req = new PayReq();
		 req.appId = jsonToBean.AppId;
		 req.partnerId = jsonToBean.PartnerId;
		 req.prepayId = jsonToBean.PrepayId;
		 req.nonceStr = jsonToBean.NonceStr;
		 // PayReq takes the timestamp as a string, so the bean's value is converted.
		 req.timeStamp = String.valueOf(jsonToBean.TimeStamp);
		 req.packageValue = jsonToBean.Package;
		 req.sign = jsonToBean.Sign;
		 System.out.println(jsonToBean.toString());
		 myApplication.api.sendReq(req);

	}

	private void weixinPay(final String path) {
		new Thread() {

			public void run() {
				try {
					// Sent with no form fields, so the server identifies the order from the path
					// alone.
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					String result = HttpConnUtil.goPost(path, parameters);

					jsonToBean = HerBuyPaser.getJsonToBean(result,
							WechatBean.class);

					handler.sendEmptyMessage(PAYSUCCESS);

				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * 主动请求，微信
	 */
	@Override
	public void onReq(BaseReq rep) {

		finish();

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Passes a result delivered to the running instance on to onResp, the same way onCreate
		// does for the first intent.
		myApplication.api.handleIntent(intent, this);

	}

	/**
	 * 微信对第三方请求的回调
	 */
	@Override
	public void onResp(BaseResp resp) {

		Log.i("===", "onResp: " + resp);
		Log.d(TAG, "onPayFinish,errCode=" + resp);

		// 5: 微信支付的回调类型
		if (resp.getType() == 5) {

			Log.i("===", "onResp: " + resp.errCode);
			Log.d(TAG, "onPayFinish,errCode=" + resp.errCode);

			Intent intent = new Intent(this, OrderConfirmActivity.class);
			// The raw error code is passed as text, for example 0 becomes "0", and
			// OrderConfirmActivity decides what it means.
			intent.putExtra("isSuccess", String.valueOf(resp.errCode));
			intent.putExtra("OrderNumber", orderNumber);
			intent.putExtra("msg6", 1);
			intent.putExtra("Subtotal", subtotal);
			startActivity(intent);

			finish();

		}
	}

	/**
	 * Scans every installed package for WeChat's package name. It returns false if the list is
	 * null or has no match.
	 */
	public boolean isWeixinAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager　

		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.tencent.mm")) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
