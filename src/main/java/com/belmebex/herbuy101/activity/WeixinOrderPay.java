/*
 * Shows an order's number and subtotal taken from the launching intent. When the pay button is
 * tapped, it fetches that order's payment parameters on a background thread and parses them into a
 * WechatBean. It then posts PAYSUCCESS to a main-thread handler, which copies the bean into a
 * PayReq and sends it through the application's WeChat API object. The worker thread writes
 * jsonToBean and the handler reads it. Failures are only printed, so nothing is sent.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.bean.WechatBean;
import com.belmebex.herbuy101.util.HerBuyPaser;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @ClassName: WeixinOrderPay
 * @Description: 微信支付订单页面
 * 
 */
public class WeixinOrderPay extends AymActivity {
	@ViewInject(R.id.tv_ordernumber1)
	private TextView tv_ordernumber1;
	@ViewInject(R.id.tv_ordermoney)
	private TextView tv_ordermoney;
	@ViewInject(R.id.bt_pay_now)
	private Button bt_pay_now;

	private String orderNumber;
	private String subtotal;
	/**
	 * Message codes for handler; weixinPay posts PAYSUCCESS once the payment data is parsed.
	 */
	protected static final int PAYSUCCESS = 1;
	protected static final int SUCCESS = 0;
	private WechatBean jsonToBean;
	private MyApplication myApplication;
	/**
	 * Built on the main thread, so handleMessage runs there and reads jsonToBean only after the
	 * worker thread has set it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				toast.showToast(unionId);
				break;
			case PAYSUCCESS:
				payToWeixin(jsonToBean);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_pay);
		initActivityTitle(R.string.wechat_add_order_title, true);
		ViewUtils.inject(this);
		myApplication = MyApplication.getmApplication();
		Intent intent = getIntent();
		orderNumber = intent.getStringExtra("OrderNumber");
		subtotal = intent.getStringExtra("Subtotal");
		tv_ordernumber1.setText(orderNumber);
		tv_ordermoney.setText(subtotal);
		// Only attaches the button listener; no request is made until the button is tapped.
		goPay();
	}

	/**
	 * @Title: goPay
	 * @Description: 点击立即支付后按订单号请求支付信息
	 * @return void 返回类型
	 */
	private void goPay() {
		bt_pay_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = "https://api.payshop.example/Wechat/GetPayInfoForApp/"
						+ orderNumber;
				weixinPay(path);
			}
		});
	}

	String unionId;

	/**
	 * @Title: payToWeixin
	 * @Description: 用服务端返回的支付信息调起微信支付
	 * @param jsonToBean 支付信息
	 * @return void 返回类型
	 */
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

	/**
	 * @Title: weixinPay
	 * @Description: 在子线程中获取支付信息，成功后通知handler调起微信支付
	 * @param path 请求地址
	 * @return void 返回类型
	 */
	private void weixinPay(final String path) {
		// Runs the blocking POST off the main thread. The parameter list is empty, so the order
		// number in the path is the only input.
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					String jsonData = HttpConnUtil.goPost(path, parameters);
					jsonToBean = HerBuyPaser.getJsonToBean(jsonData,
							WechatBean.class);
					// Reached only when both the request and the parsing complete without
					// throwing; after any exception the trace is printed and no payment request
					// follows.
					handler.sendEmptyMessage(PAYSUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

}
