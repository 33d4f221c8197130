/*
 * Shows a two-tab product browser. One tab lists categories built from first- and second-level
 * categories. The other lists brands sorted by pinyin, with a letter side bar for jumping.
 * Switching tabs restyles both tab labels, swaps which ListView is visible, and, when that tab's
 * data is still null, queues background requests on the shared thread pool. Every request reports
 * to one callback, which tells replies apart by their tag (106, 107, 123) and stores them in
 * data_one, data_two or data_brand. Tapping a category or a brand opens ClassProductListActivity
 * with a type code plus an id and a name.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.BrandSelectAdapter;
import com.belmebex.herbuy101.adapter.ProductClassListAdapter;
import com.belmebex.herbuy101.adapter.PublicClassGridAdapter;
import com.belmebex.herbuy101.util.CharacterParser;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.PinyinComparator;
import com.belmebex.herbuy101.view.SideBar;
import com.belmebex.herbuy101.view.SortModel;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class ProductClassActivity extends BaseActivity {

	@ViewInject(R.id.listView)
	private ListView lv_class_tab;
	@ViewInject(R.id.brand_select_new_sidrbar)
	private SideBar sideBar;

	@ViewInject(R.id.brand_select_new_dialog)
	private TextView dialog;
	@ViewInject(R.id.brand_select_new_lv)
	private ListView lv_brand_tab;

	@ViewInject(R.id.product_brand_view)
	private FrameLayout fl_brand_view;

	@ViewInject(R.id.class_iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.class_iv_search)
	private ImageView iv_search;

	@ViewInject(R.id.tv_brand_tab)
	private TextView tv_brand_tab;
	@ViewInject(R.id.tv_class_tab)
	private TextView tv_class_tab;

	/**
	 * data_one holds first-level categories (tag 106), data_two second-level ones (tag 107),
	 * data_brand the brands (tag 123); null means not loaded yet, which switch_tab checks before
	 * requesting.
	 */
	private List<JsonMap<String, Object>> data_one;
	private List<JsonMap<String, Object>> data_two;
	private List<JsonMap<String, Object>> data_brand;

	private ProductClassActivity mContext;

	private ProductClassListAdapter listAdapter;
	private BrandSelectAdapter brandAdapter;

	/**
	 * Brand entries built by filledData and sorted in place by initView; the brand item click
	 * reads this list by list position, so its order must match what the adapter shows.
	 */
	private List<SortModel> SourceDateList;
	private CharacterParser characterParser;// 汉字转换成拼音的类
	private PinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * True while the category tab is showing; switch_tab compares against it so tapping the tab
	 * that is already active neither restyles nor reloads.
	 */
	private boolean tab_class = false;
	/**
	 * First category level to arrive (1 or 2), or 0 while neither has arrived.
	 */
	private int curData = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_class);
		mContext = this;
		ViewUtils.inject(this);
		loadingToast.show();

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// tab_class starts false, so case 0 takes its first branch: the screen opens on the
		// category tab and queues both category requests.
		switch_tab(0);

		ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(
				this);
		notificationBar.setStateBarColor(getResources().getColor(
				R.color.title_home));
	}

	private void getBrandData() {
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(GetBrand_Runnable);
	}

	private void getClassData() {
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(GetOneLevel_Runnable);
		ThreadPoolManager.getInstance().execute(GetTwoLevel_Runnable);
	}


	// 一级和二级分类都返回后才设置列表
	private void setdata(int dataType) {
		// The two level requests run on the pool and can return in either order. Example: level 2
		// arrives first, so curData becomes 2; level 1 then matches curData == 2 && dataType == 1
		// and the adapter is built. A second reply of the same level changes nothing.
		if (curData == 0) {
			curData = dataType;
		} else if (curData == 1 && dataType == 2) {
			setAlldata();
		} else if (curData == 2 && dataType == 1) {
			setAlldata();
		}
	}

	private void setAlldata() {
		// Both level lists go to one adapter together, which is why it waits for both replies;
		// callBack handles taps on individual categories.
		listAdapter = new ProductClassListAdapter(ProductClassActivity.this,
				data_one, data_two, R.layout.item_class_list, new String[] {},
				new int[] {}, 0, bitmapUtils, bitmapUtilsAvatar, callBack);
		lv_class_tab.setAdapter(listAdapter);
	}

	@OnClick(R.id.tv_class_tab)
	public void class_tab(View v) {

		switch_tab(1);
	}

	@OnClick(R.id.tv_brand_tab)
	public void brand_tab(View v) {
		switch_tab(2);
	}

	// 1 分类 2 品牌 其他切换
	private void switch_tab(int tab) {
		// Cases 1 and 2 only act when the other tab is active, so repeated taps on the current tab
		// cost nothing.
		switch (tab) {
		case 1:
			if (!tab_class) {
				tv_class_tab.setBackgroundResource(R.drawable.tab_square_right);
				tv_brand_tab.setBackgroundResource(0);
				tv_class_tab.setTextAppearance(ProductClassActivity.this,
						R.style.all_view_top_titletext_white);
				tv_brand_tab.setTextAppearance(ProductClassActivity.this,
						R.style.all_view_top_16titletext);
				tab_class = true;
				lv_class_tab.setVisibility(View.VISIBLE);
				lv_brand_tab.setVisibility(View.GONE);
				// Only the first visit to the category tab fetches; later visits reuse the stored
				// lists.
				if (data_one == null) {
					loadingToast.show();
					ThreadPoolManager.getInstance().execute(GetOneLevel_Runnable);
					ThreadPoolManager.getInstance().execute(GetTwoLevel_Runnable);
				}
			}
			break;
		case 2:
			if (tab_class) {
				tv_class_tab.setBackgroundResource(0);
				tv_brand_tab.setBackgroundResource(R.drawable.tab_square_left);
				tv_class_tab.setTextAppearance(ProductClassActivity.this,
						R.style.all_view_top_16titletext);
				tv_brand_tab.setTextAppearance(ProductClassActivity.this,
						R.style.all_view_top_titletext_white);
				tab_class = false;
				lv_class_tab.setVisibility(View.GONE);
				lv_brand_tab.setVisibility(View.VISIBLE);
				// Brands are fetched once; after that the bound adapter is reused.
				if (data_brand == null) {
					loadingToast.show();
					ThreadPoolManager.getInstance().execute(GetBrand_Runnable);
				}
			}
			break;
		// Case 0 toggles from whichever tab is current to the other one.
		case 0:
			if (!tab_class) {
				tv_class_tab.setBackgroundResource(R.drawable.tab_square_right);
				tv_brand_tab.setBackgroundResource(0);
				tv_class_tab.setTextAppearance(ProductClassActivity.this,
						R.style.all_view_top_titletext_white);
				tv_brand_tab.setTextAppearance(ProductClassActivity.this,
						R.style.all_view_top_16titletext);
				tab_class = true;
				lv_class_tab.setVisibility(View.VISIBLE);
				lv_brand_tab.setVisibility(View.GONE);
				if (data_brand == null) {
					loadingToast.show();
					ThreadPoolManager.getInstance().execute(GetOneLevel_Runnable);
					ThreadPoolManager.getInstance().execute(GetTwoLevel_Runnable);
				}
			} else {
				tv_class_tab.setBackgroundResource(0);
				tv_brand_tab.setBackgroundResource(R.drawable.tab_square_left);
				tv_class_tab.setTextAppearance(ProductClassActivity.this,
						R.style.all_view_top_16titletext);
				tv_brand_tab.setTextAppearance(ProductClassActivity.this,
						R.style.all_view_top_titletext_white);
				tab_class = false;
				lv_class_tab.setVisibility(View.GONE);
				lv_brand_tab.setVisibility(View.VISIBLE);
				if (data_one == null) {
					loadingToast.show();
					ThreadPoolManager.getInstance().execute(GetBrand_Runnable);
				}
			}
			break;

		default:
			break;
		}
	}

	@OnClick(R.id.class_iv_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.class_iv_search)
	public void search(View v) {
		Intent intent = new Intent(mContext, SearchProductActivity.class);
		startActivity(intent);

	}

	@OnItemClick(R.id.brand_select_new_lv)
	public void xlist_(AdapterView<?> parent, View view, int position, long id) {
		// msg1 = 2 marks a brand pick (the category callback sends 1), msg3 carries the brand id
		// and msg2 the brand name.
		Intent intent = new Intent(mContext, ClassProductListActivity.class);
		intent.putExtra("msg1", 2);
		intent.putExtra("msg3",
				SourceDateList.get(position).getId());
		intent.putExtra("msg2",
				SourceDateList.get(position).getName());
		startActivity(intent);
	}

	/**
	 * Runs only after the brand reply has filled SourceDateList; it wires the side bar, sorts the
	 * list and binds it, so calling it earlier would sort a null list.
	 */
	public void initView() {
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = brandAdapter.getPositionForSection(s.charAt(0));
				// -1 comes back when no brand starts with the touched letter; the list then stays
				// where it is.
				if (position != -1) {
					lv_brand_tab.setSelection(position);
				}
			}
		});
		// Sorting before the adapter is created keeps the adapter's letter sections and the click
		// positions consistent.
		Collections.sort(SourceDateList, pinyinComparator);
		brandAdapter = new BrandSelectAdapter(ProductClassActivity.this, SourceDateList);
		lv_brand_tab.setAdapter(brandAdapter);
	}

	public void setListener() {

	}

	/**
	 * Turns each brand map into a SortModel with name, id (0 when missing), English name, code and
	 * an index letter.
	 */
	private List<SortModel> filledData(List<JsonMap<String, Object>> data) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < data.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).getStringNoNull("BrandName"));// 品牌名
			sortModel.setId(data.get(i).getInt("BrandId", 0)); // 品牌id
			sortModel.setEnglishName(data.get(i).getStringNoNull("EnglishName"));// 品牌英文名
			sortModel.setBrandCode(data.get(i).getStringNoNull("BrandCode")); // 品牌代码

			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(data.get(i).getStringNoNull("BrandName"));
			// Only the first pinyin character is kept and uppercased, e.g. a name whose pinyin
			// starts with "n" gets "N"; anything outside A–Z is filed under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	//获取品牌的runnable
	private Runnable GetBrand_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 获得服务器请求参数
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				mGetData.doPost(callback,
						"http://api.shop.example/Brand/GetList/", params, 123);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	//获取1级分类的runnable
	private Runnable GetOneLevel_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 获得服务器请求参数
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Level", 1);
				mGetData.doPost(callback,
						"http://api.shop.example/Category/GetList/", params, 106);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};

	//获取2级分类的runnable
	private Runnable GetTwoLevel_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				// 获得服务器请求参数
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Level", 2);
				mGetData.doPost(callback,
						"http://api.shop.example/Category/GetList/", params, 107);
			} catch (Exception e) {
				e.printStackTrace();
				loadingToast.dismiss();
			}
		}
	};


	/**
	 * Runs for every request of this screen; on success the "List" array is routed by the request
	 * tag.
	 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

		@Override
		public void response(JsonMap<String, Object> data, int what,
				 int index) {
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				loadingToast.dismiss();
				List<JsonMap<String, Object>> dataList = data
						.getList_JsonMap("List");
				// This size check is on the whole response map, not on the extracted list.
				if (data.size()>0) {
				if (what == 106) {
					loadingToast.dismiss();
					data_one = dataList;

					Log.i("===", "response: data_one " + data_one.toString());
					Log.i("===", "response: ");
					setdata(1);
				} else if (what == 107) {
					loadingToast.dismiss();
					data_two = dataList;

					Log.i("===", "response: data_two " + data_two.toString());
					setdata(2);
				} else if (what == 123) {
					loadingToast.dismiss();
					data_brand = dataList;
					// A brand reply is converted, then sorted and bound by initView.
					SourceDateList = filledData(data_brand);
					initView();
					setListener();
				}
			}
			} else {
				// On any non-success status the server's error_msg is shown instead.
				toast.showToast(data.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data,
				int what, int index) {

		}
	};

	/**
	 * Given to the category adapter; a tapped category opens the product list with msg1 = 1, its
	 * CategoryId (0 if absent) in msg3 and its name in msg2.
	 */
	private PublicClassGridAdapter.ClassCallBack callBack = new PublicClassGridAdapter.ClassCallBack() {
		@Override
		public void onclass(JsonMap<String, Object> data, int position,
				int childposition) {

			Intent intent = new Intent(mContext, ClassProductListActivity.class);
			intent.putExtra("msg1", 1);
			intent.putExtra("msg3",
					data.getInt("CategoryId", 0));
			intent.putExtra("msg2",
					data.getStringNoNull("CategoryName"));
			startActivity(intent);
		}
	};


}
