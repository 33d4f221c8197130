/*
 * Shows the full text of one notification. onCreate reads the id from the notificationId extra and
 * runs Read_Runnable, whose reply reaches tv_my_message_content through callback. finish always
 * sets result 2, which MyMessageActivity matches against its request code to reload its list.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import telromex.util.used.json.JsonMap;

public class MyMessageContentActivity extends AymActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message_content);
		initActivityTitle(getString(R.string.title_activity_my_message),true);
		ViewUtils.inject(this);
		
		notificationId=getIntent().getStringExtra("notificationId");
		loadingToast.dismiss();
		ThreadPoolManager.getInstance().execute(Read_Runnable);
	}	
	@Override
	public void finish() {
		setResult(2);
		super.finish();
	}
	
	/**
	 * 标记消息已读并获取内容
	 */
	private Runnable Read_Runnable = new Runnable() {
		public void run() {
			try {
				// The id goes into the request path as the string received; what 156 tags the
				// request, though callback ignores what.
				mGetData.doPost(callback, "https://api.shop.example/Notify/Read/"+notificationId, 156,false);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		public void response(JsonMap<String, Object> data, int what,int index) {
			// An index of -1 is handled as success, and an empty or null reply leaves the text
			// unchanged. Any other index shows error_msg.
			if (- 1 == index) {
				if(data!=null && data.size()>0){
					tv_my_message_content.setText(data.getStringNoNull("Content", ""));
				}
			}else{
				toast.showToast(data.getString("error_msg"));
			}
		}

		

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,int index) {
			
		}

	};
	@ViewInject(id = R.id.tv_my_message_content)
	private TextView tv_my_message_content;
	private String notificationId;

}
