/*
 * Shows the page that explains shipping fees and duties. Its address comes from the article list
 * service, and the page is loaded in a WebView. onCreate sets up the WebView and its progress bar,
 * then submits Get_Fee to the shared thread pool. Get_Fee posts a request for one article of the
 * post-fee category, tagged with request code 167. The callback takes the first entry's DetailUrl
 * and passes it in a message with what set to 0. The handler then loads that address on the main
 * thread.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.ViewUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import telromex.util.used.json.JsonMap;

public class FeeActivity extends BaseActivity {

	/**
	 * 运费、关税说明--返回
	 */
	private ImageView fee_return_back;

	/**
	 * WebView 装载http地址的容器
	 */
	private WebView wvfee;

	/**
	 * ProgressBar 加载网页的进度条
	 */
	private ProgressBar bar; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee);
		ViewUtils.inject(this);
		fee_return_back = (ImageView)findViewById(R.id.fee_return_back);
		bar = (ProgressBar) findViewById(R.id.webloading);
		wvfee = (WebView)findViewById(R.id.wvfee);
		wvfee.setWebChromeClient(new WebChromeClient()); 
		wvfee.setWebViewClient(new WebViewClient());

		WebSettings webSettings = wvfee.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		// This client replaces the one set just above and is the one in effect for progress. Below
		// 100 it re-shows the bar and updates it, and at 100 it hides the bar, so later
		// navigations show progress again.
		wvfee.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					// The bar is made visible only when hidden, so repeated progress updates do
					// not reset its visibility each time.
					if (View.GONE == bar.getVisibility()) {
						bar.setVisibility(View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		//返回
		fee_return_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The request starts only after the WebView and its clients are configured, so the loaded
		// address has a ready view.
		ThreadPoolManager.getInstance().execute(Get_Fee);
		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
		
	}

	/**
	 * This handler is created on the main thread during construction, so loadUrl runs on the
	 * WebView's thread. Only what 0 is handled, and other codes are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String url = ( String ) msg.obj;
				wvfee.loadUrl(url);
				break;
			}
		}
	};

	//获取运费说明页面地址
	private Runnable Get_Fee = new Runnable() {
		@Override
		public void run() {
			try {
				JsonMap<String, Object> params = new JsonMap<>();
				params.put("Page", 1);
				// Page 1 with PageSize 1 asks for a single article, which is the only entry the
				// callback reads.
				params.put("PageSize", 1);
				params.put("CategoryCode", "herbuy101.system.postfee");
				// The code 167 comes back as what in the callback, which routes on it. A thrown
				// exception is only printed, and the WebView then stays blank.
				mGetData.doPost(callback,"http://api.shop-service.example/Article/GetList/", params, 
						167);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> data, int what,int index) {
			// Any non-success status is dropped without feedback to the user.
			if(index == GetData.HTTP_RESULT_STATUES_SUCCESS){
				switch ( what ) {
				case 167:
					List<JsonMap<String, Object>> list = data.getList_JsonMap("List");
					// An empty List means no address is sent, and nothing is loaded.
					if(list.size()>0){
						JsonMap<String, Object> jsonMap = list.get(0);
						// Message.obtain takes a message from the system pool instead of
						// allocating a new one.
						Message message = Message.obtain();
						message.what = 0;
						message.obj = jsonMap.getString("DetailUrl");
						handler.sendMessage(message);
					}
					break;

				default:
					break;
				}
			}

		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,
				int index) {
		}


	};
	private Callback callbackOKhttp = new Callback() {
		@Override
		public void onResponse(Call call, Response resp) throws IOException {
			if (resp.isSuccessful()) {
				String body = resp.body().string();
				try {
					JSONObject json = new JSONObject(body);
					JSONArray jsonArray = json.getJSONArray("List");
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String url = jsonObject.getString("DetailUrl");
					Message message = Message.obtain();
					message.what = 0;
					message.obj = url;
					handler.sendMessage(message);

				} catch (JSONException e) {
				}
			}
		}

		@Override
		public void onFailure(Call call, IOException e) {
			toast.showToast(e.toString());
		}
	};

}
