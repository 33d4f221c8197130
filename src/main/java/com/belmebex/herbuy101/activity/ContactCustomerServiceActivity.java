/*
 * Sends a customer-service message built from a phone number and some text, and also offers a
 * phone call or an online chat. submit checks both inputs, then posts request 151 on the thread
 * pool. The callback hides the loading toast and either closes the screen or shows the server's
 * error message. The title-bar button and the call row both open the phone dialog with the
 * configured service number.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import telromex.util.used.json.JsonMap;

public class ContactCustomerServiceActivity extends AymActivity {
	/**
	 * afinal binds these fields after setContentView. The click names must match public methods
	 * that take a View, such as submit and call_phone.
	 */
	@ViewInject(id = R.id.et_custom_phone)
	private EditText et_custom_phone;// 手机号码
	@ViewInject(click = "call_phone", id = R.id.rl_call_phone)
	private RelativeLayout rl_call_phone;
	@ViewInject(click = "submit", id = R.id.submit_text)
	private Button submit_text;
	@ViewInject(id = R.id.add_content)
	private EditText add_content;

	private String customerId;
	private String custom_phone;
	private String message;
	private GetData getdata;

	ChatParamsBody chatparams = null;
	int startChat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_customer_service1);
		initActivityTitle(R.string.set_contact_customer_service, true,
				R.drawable.call, contact);
		getdata = new GetData(ContactCustomerServiceActivity.this);
		customerId = sp.getString("id", "");

	}

	/**
	 * The phone is checked before the message, so with both empty only the phone prompt appears.
	 * No request starts until both fields are filled.
	 */
	public void submit(View view) {
		message = add_content.getText().toString();
		custom_phone = et_custom_phone.getText().toString();
		if (custom_phone == null || "".equals(custom_phone)) {
			toast.showToast(getString(R.string.register_name_null));
			return;
		} else { 
			if (message.equals("")) {
				toast.showToast(getString(R.string.pls_leave_msg));
			} else {
				loadingToast.show();
				ThreadPoolManager.getInstance().execute(
						contact_service_Runnable);
			}
		}

	}

	View.OnClickListener contact = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_fun:
				// 拨打电话
				dialogphone(getString(R.string.customerService_phone_num));
				break;
			}

		}
	};

	public void call_phone(View view) {
		dialogphone(getString(R.string.customerService_phone_num));
	}

	/**
	 * 打开在线客服聊窗
	 * 
	 * @param view
	 */
	public void rl_net_online(View view) {
		chatparams = new ChatParamsBody();
		// Opens the chat window with the ids held statically on HomePageActivity. A return of 0
		// means success; any other value is logged as the error code.
		startChat = Ntalker.getInstance().startChat(mContext,
				HomePageActivity.settingid, HomePageActivity.groupName, null,
				null, chatparams, false);
		if (startChat == 0) {
			Log.e("startChat", "打开聊窗成功");
		} else {
			Log.e("startChat", "打开聊窗失败，错误码:" + startChat);
		}
	}
	
	private Runnable contact_service_Runnable = new Runnable() { 
		@Override
		public void run() {
			try {
				// Re-read on the pool thread. CustomerId is left out when no user id is stored, so
				// a message without it still carries phone and content.
				customerId = sp.getString("id", "");
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				if(!TextUtils.isEmpty(customerId)){
				  params.put("CustomerId", customerId);
				}
				params.put("Mobile", custom_phone);
				params.put("Content", message);
				params.put("ContentType", 1);
				getdata.doPost(callback,
						"https://api.shop.example/Notify/CustomerService/", params, 151,
						false);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			loadingToast.dismiss();
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				switch (what) {
				case 151:
					// A successful HTTP reply can still carry IsSuccess false; then ErrorMessage
					// is shown and the screen stays open.
					boolean isSuccess = data.getBoolean("IsSuccess", false);
					if (isSuccess) {
						toast.showToast(getString(R.string.contact_success));
						finish();
					}else{
						 toast.showToast(data.getStringNoNull("ErrorMessage"));
					}
					break;
				}
			} else {
				toast.showToast(data.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {

		}
	};
}
