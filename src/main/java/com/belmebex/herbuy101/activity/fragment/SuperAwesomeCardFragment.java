/*
 * One tab page listing the articles of a single category. newInstance saves the tab position and
 * that category's code as arguments. onCreateView starts a background thread that posts the code
 * to the article-list endpoint, parses the reply into ArticleLlist and signals the handler with 1
 * on success or 0 on any exception. The handler then sets the list adapter or shows a failure
 * toast. Tapping a row opens FashionInformationActivity with that article's detail URL, image path
 * and title.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.FashionInformationActivity;
import com.belmebex.herbuy101.adapter.TwFashionAdapter;
import com.belmebex.herbuy101.bean.ArticleLlist;
import com.belmebex.herbuy101.bean.GetCategoryListBean;
import com.belmebex.herbuy101.util.HerBuyPaser;
import com.belmebex.herbuy101.util.HttpConnUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telromex.util.used.view.XListView;

public class SuperAwesomeCardFragment extends Fragment {
	private static final String ARG_POSITION = "position";
	private static final String ARG_CATEGORY_CODE = "CategoryCode";
	private int position;
	private Context getactivity;
	private View view;
	private ArticleLlist jsonToList;
	private XListView fashion_xlist;

	/**
	 * The list must hold an entry at position; only its CategoryCode goes into the arguments, and
	 * the list itself is not kept.
	 */
	public static SuperAwesomeCardFragment newInstance(int position,List<GetCategoryListBean> jsonToList) {
		SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString(ARG_CATEGORY_CODE, jsonToList.get(position).CategoryCode);// 按 position 取分类编码
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read back from the arguments so that it survives re-creation; it is later passed to the
		// adapter.
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_tw_fashion_item, null);
		getactivity = getActivity();
		initData();
		initView();
		// Load-more is off and pull-refresh is on, though no refresh listener is set in this
		// class.
		fashion_xlist.setPullLoadEnable(false);
		fashion_xlist.setPullRefreshEnable(true);
		return view;
	}


	private void initView() {
		fashion_xlist = (XListView) view.findViewById(R.id.fashion_xlist);
		fashion_xlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one ahead of indices in jsonToList.List, so row 1 opens entry
				// 0.
				Intent intent = new Intent(getactivity,
						FashionInformationActivity.class);
				intent.putExtra("DetailUrl",
						jsonToList.List.get(position - 1).DetailUrl);
				intent.putExtra("ImagePath",
						jsonToList.List.get(position - 1).ImagePath);
				intent.putExtra("Title", jsonToList.List.get(position - 1).Title);
				startActivity(intent);
			}
		});

	}

	private void initData() {
		// The network call and parsing run on a new thread; jsonToList is assigned there before
		// message 1 is sent, so the handler reads the parsed result.
		new Thread() {

			public void run() {
				ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
				arrayList.add(new BasicNameValuePair("CategoryCode",
						getArguments().getString(ARG_CATEGORY_CODE)));
				try {
					String str = HttpConnUtil.goPost(
							"http://api.shop.example/Article/GetList/", arrayList);
					System.out.println("item数据：" + str);
					jsonToList = HerBuyPaser.getJsonToBean(str,
							ArticleLlist.class);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether from the request or from parsing, ends up here and
					// sends message 0.
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Turns the worker thread's result code into list view updates: 1 builds the adapter from
	 * jsonToList.List, and 0 shows the failure toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				TwFashionAdapter adapter = new TwFashionAdapter(position,jsonToList.List, getactivity);
				fashion_xlist.setAdapter(adapter);
				break;
			case 0:
				Toast.makeText(getactivity, "获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};



}
