/*
 * Shows one of two web pages in a CustWebView, taken from the "imgurl1" and "imgurl2" arguments,
 * with two text labels acting as tabs between them. onCreateView binds the views, reads both URLs
 * and wires the labels. initView does the first load only once. After that, tapping a label loads
 * its page and sets that label to size 22 and the other to 18.
 */
package com.belmebex.herbuy101.view.verticalslide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmebex.herbuy101.R;

public class VerticalFragment3 extends Fragment {
	/**
	 * Set on the first successful initView so that later calls do not reload the page or resize
	 * the labels.
	 */
	private boolean hasInited=false;//判断有没有初始数据
	private Boolean flag = true;
	private CustWebView webview;
	private String imgurl1;
	private String imgurl2;
	private TextView tv_pic_parameter;
	private TextView tv_pic_text;
	private View progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.vertical_fragment3, null);

		webview = (CustWebView) rootView.findViewById(R.id.fragment3_webview);
		progressBar = rootView.findViewById(R.id.progressbar);
		tv_pic_parameter = (TextView) rootView.findViewById(R.id.tv_pic_parameter);
		tv_pic_text = (TextView) rootView.findViewById(R.id.tv_pic_text);
		// Without arguments both URLs stay null, and that null is what gets passed to loadUrl.
		Bundle bundle = getArguments();
		if (bundle!=null) {
			imgurl1 = bundle.getString("imgurl1");
			imgurl2 = bundle.getString("imgurl2");
		}

		tv_pic_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webview.loadUrl(imgurl1);
				tv_pic_text.setTextSize(22);
				tv_pic_parameter.setTextSize(18);
			}
		});
		tv_pic_parameter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webview.loadUrl(imgurl2);
				tv_pic_text.setTextSize(18);
				tv_pic_parameter.setTextSize(22);
			}
		});
		return rootView;

	}

	public void initView() {
		// Returns without doing anything if onCreateView has not yet created the web view, or if
		// the page was already loaded once.
		if (webview != null && !hasInited) {
			hasInited = true;
			progressBar.setVisibility(View.GONE);
			// With flag true the first page is shown and its label gets the large size; otherwise
			// the second page and its label are used.
			if (flag) {
				webview.loadUrl(imgurl1);
				tv_pic_text.setTextSize(22);
			} else {
				webview.loadUrl(imgurl2);
				tv_pic_parameter.setTextSize(22);
			}
		}
	}

}
