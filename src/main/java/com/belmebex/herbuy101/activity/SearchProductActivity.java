/*
 * Keyword product search screen. A non-empty keyword is posted to the goods list endpoint on a
 * pool thread for the first page. A non-empty "List" in the reply is stored on the application
 * object and ClassProductListActivity is opened with mode 3 and the keyword. An empty list shows
 * the no-result label instead.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class SearchProductActivity extends BaseActivity {

	@ViewInject(R.id.product_et_search)
	private EditText et_keyword;
	private String keyword;
	@ViewInject(R.id.search_tv_result_null)
	private TextView tv_result_null;
	/**
	 * Holds this activity so the click handler can finish it.
	 */
	private SearchProductActivity mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_view);
		// Fills the @ViewInject fields and binds the @OnClick methods. It must run after
		// setContentView so the views exist.
		ViewUtils.inject(this);
		mContext = this;
		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(
				SearchProductActivity.this);
		notificationBar.setStateBarColor(getResources().getColor(
				R.color.title_home));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides any earlier no-result message when the user comes back, for example from the
		// results screen.
		tv_result_null.setVisibility(View.GONE);
	}
	@OnClick(R.id.product_search)
	public void search(View v) {
		// An empty keyword only shows a toast, and no request is sent.
		if (TextUtils.isEmpty(et_keyword.getText().toString())) {
			toast.showToast(R.string.search_keyword_null);
		}else {
			keyword = et_keyword.getText().toString();
			loadingToast.show();
			ThreadPoolManager.getInstance().execute(GetSearch_Runnable);
		}		
	}

	@OnClick(R.id.clear)
	public void clear(View v) {
		et_keyword.setText("");
	}

	/**
	 * 按关键字搜索商品
	 */
	private Runnable GetSearch_Runnable = new Runnable() {
		@Override
		public void run() {
			try {

				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Keyword",keyword);
				String action = "http://api.shop.example/Goods/GetList/";
				// Always asks for page 1 with fixed order and status values. Paging beyond that is
				// left to the screen that receives the data.
				params.put("Page", 1);
				params.put("OrderBy", 1);
				params.put("Status", 1);
				// Request id 124 is the only id the callback acts on.
				mGetData.doPost(callback, action, params, 124);
				Log.i("My", "==>>>=//获取数据");
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};
	private List<JsonMap<String, Object>> data_one;
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				loadingToast.dismiss();
				Log.i("My", data.toString());
				if (what == 124) {
					List<JsonMap<String, Object>> list = data.getList_JsonMap("List");

					// A null or empty "List" counts as no result. Otherwise the whole reply, not
					// just the list, goes to the application object for the next screen.
					if (list != null && list.size() != 0){
						getMyApplication().setSearchData(data);
						tv_result_null.setVisibility(View.GONE);
						Intent intent = new Intent(SearchProductActivity.this, ClassProductListActivity.class);
						intent.putExtra("msg1", 3);
						intent.putExtra("msg2", keyword);
						startActivity(intent);
					}else {
						tv_result_null.setVisibility(View.VISIBLE);
					}
				}
			}else {
				toast.showToast(data.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {

		}
	};

	@OnClick(R.id.back)
	public void close(View v) {
		mContext.finish();
	}
	
	
}
