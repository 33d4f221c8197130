/*
 * Shows the delivery route for the tracking number passed in the launching intent. onCreate binds
 * the views, attaches an empty adapter and shows a modal loading dialog. initData then posts the
 * request on a background thread and parses the reply into a GetRouteBean, storing it and its
 * TotalCount in fields before sending a message to the handler. The handler runs on the main
 * thread and fills the list, shows the no-info text, or shows a failure toast, and it dismisses
 * the dialog in all three cases.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.LogisticsAdapter;
import com.belmebex.herbuy101.bean.GetRouteBean;
import com.belmebex.herbuy101.util.HerBuyPaser;
import com.belmebex.herbuy101.util.HttpConnUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class LogisticsActivity extends AymActivity{
	private ListView expandlist;
	private Context context;
	private LogisticsAdapter adapter;
	/**
	 * Written on the worker thread before SUCCESS is sent and read in the handler; zero selects
	 * the empty view.
	 */
	private int totalcount;
	protected static final int SUCCESS = 0;
	protected static final int ERROR = 1;
	private GetRouteBean jsonToBean;
	private String trackingnumber;
	private Dialog dialog;
	private TextView tv_no_info;
	private TextView tv_kuaidi_number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		initActivityTitle(R.string.logistics_title, true);
		expandlist = (ListView) findViewById(R.id.expandlist);
		tv_no_info = (TextView) findViewById(R.id.tv_no_info);
		tv_kuaidi_number = (TextView) findViewById(R.id.tv_kuaidi_number);
		trackingnumber = getIntent().getStringExtra("trackingnumber");
		// Must run before initData so the adapter already exists when the handler calls setList.
		init();
	
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_loading,null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// Touches outside the dialog do not close it; the handler dismisses it on both outcomes.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setContentView(view);
		
		initData();
	}

	private void init() {
		adapter=new LogisticsAdapter(mContext, new ArrayList<>());
		expandlist.setAdapter(adapter);
	}

	private void initData() {
		new Thread() {
			private String string;

			@Override
			public void run() {
				ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
				try {
					string = HttpConnUtil.goPost("http://api.shop.example/Express/GetRoute/"+ trackingnumber, arrayList);
					System.out.println(trackingnumber+"物流信息："+string);
					jsonToBean = HerBuyPaser.getJsonToBean(string,
							GetRouteBean.class);
					// A failed request, a parse failure or a null bean throws here and is reported
					// as ERROR instead.
					totalcount = jsonToBean.TotalCount;
					handler.sendEmptyMessage(SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}

			}
		}.start();
	}
	
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// With a TotalCount of 0 the list is hidden and the no-info text is shown; the
				// tracking-number label is set in both branches.
				if (totalcount==0) {
					dialog.dismiss();
					tv_no_info.setVisibility(View.VISIBLE);
					expandlist.setVisibility(View.GONE);
				}else {
					dialog.dismiss();
					adapter.setList(jsonToBean.List);
				}
				tv_kuaidi_number.setText("运单编号： "+trackingnumber);
				
				break;
			case ERROR:
				dialog.dismiss();
				Toast.makeText(mContext, "请求失败！", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

}
