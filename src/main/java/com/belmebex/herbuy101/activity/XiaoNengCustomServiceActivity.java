/*
 * Adds the http prefix to the "url" extra when it lacks one, before the superclass sets up the
 * screen. It starts a chat only when no url was passed, and a non-zero result from startChat shows
 * a toast and finishes.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.belmebex.herbuy101.R;

/**
 * 小能客服：有"url"时用网页打开（同AdTypeActivity），没有时打开小能聊窗
 */
public class XiaoNengCustomServiceActivity extends AdTypeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String url = getIntent().getStringExtra("url");
		// The extra is rewritten before super.onCreate so code reading it during that call gets
		// the prefixed form; the local url keeps the original.
		if (url != null && !url.startsWith("http")) {
			getIntent().putExtra("url", "http://" + url);
		}
		super.onCreate(savedInstanceState);
		initActivityTitle(R.string.set_contact_customer_service, true);
		if (url == null) {
			int startChat = Ntalker.getInstance().startChat(this, HomePageActivity.settingid,
					HomePageActivity.groupName, null, null, new ChatParamsBody(), false);
			if (startChat != 0) {
				toast.showToast(R.string.xiaoneng_chat_failed);
				finish();
			}
		}
	}
}
