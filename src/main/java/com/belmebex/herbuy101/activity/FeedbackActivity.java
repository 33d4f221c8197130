/*
 * Sends free-text feedback to the customer service endpoint. Annotations inject the two views, and
 * the click attribute binds the button to submit. submit stores the text in content, shows the
 * loading indicator and queues contact_service_Runnable on the thread pool. The runnable reads
 * content and posts it with request code 151. The callback hides the indicator, shows the server's
 * message, and closes the screen only on success.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import telromex.util.used.json.JsonMap;

/**
 * 意见反馈 （联系客服）
 */
public class FeedbackActivity extends AymActivity {

	/**
	 * The click attribute names the method submit, so that method must keep its name and its
	 * single View parameter for the binding to find it.
	 */
	@ViewInject(id = R.id.feedback_submit_text, click = "submit")
	private Button feedback_submit_text;
	@ViewInject(id = R.id.feedback_add_content)
	private EditText feedback_add_content;
	private GetData getdata;
	/**
	 * This field is written by submit on the main thread before the runnable is queued, and read
	 * by the runnable on a pool thread.
	 */
	String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initActivityTitle(getString(R.string.set_feedback), true);
		getdata = new GetData(this);
	}

	public void submit(View view) {
		content = feedback_add_content.getText().toString();
		// Empty text starts no request and only shows the pleaseadvice prompt.
		if (!"".equals(content) && content != null) {
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(contact_service_Runnable);
		} else {
			toast.showToast(getString(R.string.pleaseadvice));
		}
	}

	/**
	 * 请求联系客服
	 */
	private Runnable contact_service_Runnable = new Runnable() {
		@Override
		public void run() {

			try {
				// The user id is read from sp under the key id. When it is empty, CustomerId is
				// left out of the request entirely.
				String customerId = sp.getString("id", "");
				JsonMap<String, Object> params = new JsonMap<>();
				// CustomerId 用户ID
				if (!TextUtils.isEmpty(customerId))
					params.put("CustomerId", customerId);
				// Content 回复内容
				params.put("Content", content);
				// ContentType 用户发送消息类型
				params.put("ContentType", 2);

				// The code 151 comes back as what, and the callback acts only on that value.
				getdata.doPost(callback, "http://api.shop-service.example/Notify/CustomerService/", params, 151, false);
			} catch (Exception e) {
				e.printStackTrace();
				// This dismissal keeps the loading indicator from staying up when building or
				// sending the request throws.
				loadingToast.dismiss();
			}
		}
	};
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			// The indicator is dismissed first, on success and on failure alike.
			loadingToast.dismiss();
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				if (what == 151) {
					// A missing IsSuccess field counts as failure. The screen stays open in that
					// case, so the user can edit the text and resubmit.
					boolean isSuccess = data.getBoolean("IsSuccess", false);
					if (isSuccess) {
						toast.showToast(getString(R.string.suggestthatsuccess));
						finish();
					} else {
						toast.showToast(data.getStringNoNull("ErrorMessage"));
					}
				}
			} else {
				// On a non-success status the message shown is taken from the error_msg entry of
				// data.
				toast.showToast(data.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {

		}
	};

}
