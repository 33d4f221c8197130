/*
 * Shows one article's web page and lets the user share it. The page address, image path and title
 * arrive as Intent extras, and onCreate reads them into fields before initView runs. initView
 * loads the page and wires the back and share buttons. The share listener reads those same fields
 * when it is clicked. ProgressChromeClient feeds load progress into the bar and hides the bar once
 * a load completes.
 */
package com.belmebex.herbuy101.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.UmengClickUtils;

public class FashionInformationActivity extends BaseActivity {
	private ImageView btn_back;
	private ImageView btn_share;
	private ProgressBar pb;
	private ImmersedNotificationBar notificationBar;
	private WebView wv_weburl;
	private String detailUrl;
	private String ImagePath;
	private String Title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fashion_information);
		UmengClickUtils.addEventClck(this,"ArticleDetail");
		notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
		// These extras must be read before initView, because loadUrl and the share listener both
		// use these fields; a missing extra leaves its field null.
		detailUrl = getIntent().getStringExtra("DetailUrl");
		ImagePath = getIntent().getStringExtra("ImagePath");
		Title = getIntent().getStringExtra("Title");
		initView();
	}
	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_share = (ImageView) findViewById(R.id.btn_share);
		wv_weburl = (WebView) findViewById(R.id.wv_weburl);
		pb = (ProgressBar) findViewById(R.id.pb);
		// Settings are applied before loadUrl so that JavaScript and the viewport options are in
		// force for the first load.
		setWebViewFeature(wv_weburl);
		wv_weburl.loadUrl(detailUrl);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		btn_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share call passes an empty first argument, the title, the page address and
				// an image address made by appending ImagePath to a fixed image host; if that
				// extra was absent, Java concatenation puts the text null after the host.
				getMyApplication().addShare(FashionInformationActivity.this, "", Title, detailUrl, "http://image.shop-cdn.example/"+ImagePath);
			}
		});
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewFeature(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(false);
		webView.setHapticFeedbackEnabled(false);
		/**
		 * 实现网页自读(页面自适应屏幕)
		 */
		webSettings.setUseWideViewPort(true);
		// With a wide viewport the page is laid out at the width its own viewport asks for, and
		// overview mode then zooms out so that width fits the screen.
		webSettings.setLoadWithOverviewMode(true);
		/**
		 * 为 WebView 设置一个界面取得变化通知
		 */
		webView.setWebChromeClient(new ProgressChromeClient());
	}
	
	/**
	 * Progress arrives as a value from 0 to 100 for the page being loaded.
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// Only a value of exactly 100 hides the bar, and nothing here shows it again, so later
			// navigations inside the page run without a visible bar.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
