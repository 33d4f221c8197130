package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;

public class AdTypeActivity extends AymActivity {
	
	private WebView wv_ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad_type);
		initActivityTitle("活动详情", true);
		init();
		
	}
	private void init(){		
		wv_ad=(WebView)this.findViewById(R.id.wv_ad);
		String url=this.getIntent().getStringExtra("url");
		if(url!=null && !"".equals(url) && !url.equals("http://")){
				wv_ad.loadUrl(url);
		}
		// Returning true after loading the URL in this view means link taps stay in the screen's
		// WebView and do not hand the URL to another app.
		wv_ad.setWebViewClient(new WebViewClient() {
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 view.loadUrl(url);
                 return true;
             }
		});
	}

}
