/*
 * Shows a help article in a WebView. On create, a pool thread requests the first entry of the help
 * article category, asking for page 1 with one item per page. The callback, tagged 166, takes that
 * entry's DetailUrl and passes it through a Handler to the WebView, which loads it while a
 * progress bar tracks the page load. If the list comes back empty or the request fails, nothing is
 * loaded.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class HelpActivity extends AymActivity {

	@ViewInject(R.id.wv)
	private WebView WebView;
	private ProgressBar bar;// 加载进度
	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity.
	 * loadUrl is routed through message 0 so that the WebView is touched on that thread rather
	 * than on the callback's.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					String url = (String) msg.obj;
					WebView.loadUrl(url);
				}
				break;

				default:
					break;
			}
		}
	};

	// 获取帮助文章
	private Runnable GET_HelpArtical = new Runnable() {
		public void run() {
			try {
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Page", 1);
				params.put("PageSize", 1);
				params.put("CategoryCode", "herbuy101.system.help");
				mGetData.doPost(callback, "http://api.shop.example/Article/GetList/", params, 166);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {

		}

		@Override
		public void response(JsonMap<String, Object> data, int what,
				int index) {
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				if (what == 166) {
					List<JsonMap<String, Object>> list = data
							.getList_JsonMap("List");
					if (list.size() > 0) {
						JsonMap<String, Object> jsonMap = list.get(0);
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = jsonMap.getString("DetailUrl");
						handler.sendMessage(msg);
					}
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
		initActivityTitle(getString(R.string.title_activity_help), true);
		// Must run before the WebView field is used below, since it fills the @ViewInject field
		// from the layout.
		ViewUtils.inject(this);
		bar = (ProgressBar) findViewById(R.id.webloading);
		WebView.setWebChromeClient(new WebChromeClient());
		WebView.setWebViewClient(new WebViewClient());
		WebView.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本

		WebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden. Any lower value shows it again if it was hidden and
				// sets its progress, so a later navigation brings the bar back.
				if (newProgress == 100) {
					// 网页加载完成
					bar.setVisibility(View.GONE);
				} else {
					// 网页正在加载,打开进度条
					if (View.GONE == bar.getVisibility())
						bar.setVisibility(View.VISIBLE);
					bar.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}

		});

		// 获取帮助文章
		ThreadPoolManager.getInstance().execute(GET_HelpArtical);

	}
}
