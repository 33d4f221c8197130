/*
 * Fetches the list of article categories from the server and builds one swipeable tab per
 * category. onCreate calls initView before initData because the result handler uses the adapter,
 * pager and tab strip that initView creates. initData posts a CategoryCode form parameter on a new
 * thread and parses the JSON reply into jsonToList. It then sends SUCCESS, or ERROR on any
 * exception. The handler runs on the main thread and binds the list to the pager only when the
 * list has entries.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.fragment.SuperAwesomeCardFragment;
import com.belmebex.herbuy101.bean.GetCategoryListBean;
import com.belmebex.herbuy101.util.HerBuyPaser;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FashionTabActivity extends FragmentActivity {
	private PagerSlidingTabStrip tabs;
	private ProgressBar pb_loading;
	private TextView tv_loading_error;
	private ImageView btn_back;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	private List<GetCategoryListBean> jsonToList;
	private ImmersedNotificationBar notificationBar;
	/**
	 * These message codes are the only contract between the worker thread and the handler.
	 */
	protected static final int SUCCESS = 0;
	protected static final int ERROR = 1;
	/**
	 * The handler is built in a field initializer while the activity is constructed on the main
	 * thread, so handleMessage runs where views may be touched, while the worker thread only sends
	 * codes.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				pb_loading.setVisibility(View.GONE);
				// An empty category list leaves the pager without an adapter, so the screen shows
				// no tabs and no error, with the spinner already hidden.
				if (jsonToList.size()>0) {
					adapter.setData(jsonToList);
					pager.setAdapter(adapter);
					// The adapter is attached to the pager first, so the pager already has its
					// pages when the strip is bound to it.
					tabs.setViewPager(pager);
				}
				break;
			case ERROR:
				tv_loading_error.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fashiontab);
		notificationBar = new ImmersedNotificationBar(this);
		notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
		initView();
		initData();
	}

	private void initData() {
		// Network I/O runs on its own thread because Android rejects it on the main thread.
		new Thread(){
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("CategoryCode",
						"herbuy101.home.all"));
				try {				
					String jsonByPost = HttpConnUtil
							.goPost("http://api.shop-service.example/Article/GetCategoryList/",
									params);
					System.out.println("tab数据：" + jsonByPost);
					// jsonToList is written here before the message is sent, so the handler sees
					// the parsed list. A failure in the post or in the parse skips this and sends
					// ERROR instead.
					jsonToList = HerBuyPaser.getJsonToList(jsonByPost,GetCategoryListBean.class);
					handler.sendEmptyMessage(SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
				handler.sendEmptyMessage(ERROR);
				}
				
			};
		}.start();
	}

	private void initView() {
		tabs= (PagerSlidingTabStrip)findViewById(R.id.tabs);
		pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
		tv_loading_error = (TextView)findViewById(R.id.tv_loading_error);
		btn_back = (ImageView)findViewById(R.id.btn_back);
		pager = (ViewPager)findViewById(R.id.pager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
	
		btn_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}
	
	/**
	 * The adapter gives one page per category. setData must be called before the adapter is
	 * attached, because getCount and getPageTitle read the list directly.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private List<GetCategoryListBean> jsonToList;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public void setData(List<GetCategoryListBean> jsonToList){
			this.jsonToList=jsonToList;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// For example, position 2 shows the CategoryName of the third parsed category.
			return jsonToList.get(position).CategoryName;
		}

		@Override
		public int getCount() {
			return jsonToList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment receives its own position plus the whole category list.
			// FragmentPagerAdapter calls this only when it has no fragment yet for that position,
			// and reuses existing ones.
			return SuperAwesomeCardFragment.newInstance(position,jsonToList);
		}

	}
}
