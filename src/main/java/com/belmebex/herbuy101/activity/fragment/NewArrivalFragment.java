/*
 * Drives a home-page fragment that stacks an auto-rotating ad carousel, a horizontal strip of
 * topic tiles, three article tiles and a sectioned goods list inside one pinned-section list, and
 * checks for an app update. onCreateView inflates the layouts, starts the carousel timer and calls
 * getInitUrl. For each section, getInitUrl either renders data already held in a field or starts a
 * request whose callback fills that field and renders it. The cached fields outlive the view, so
 * recreating the view redraws without fetching again. The update check starts in onCreate and can
 * end in a confirmation dialog, an APK download with a progress notification, a signature check
 * and the installer.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.xiaoneng.coreapi.ChatParamsBody;
import cn.xiaoneng.uiapi.Ntalker;

import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.ShoppingCartProcess;
import com.belmebex.herbuy101.activity.AdTypeActivity;
import com.belmebex.herbuy101.activity.CommoditydDetailsActivity;
import com.belmebex.herbuy101.activity.DialogActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.ProductDetailActivity;
import com.belmebex.herbuy101.activity.ShoppingCartActivity;
import com.belmebex.herbuy101.activity.TaiWanFashionActivity;
import com.belmebex.herbuy101.activity.TopicActivity;
import com.belmebex.herbuy101.adapter.IndexAdvertisingAdapter;
import com.belmebex.herbuy101.adapter.NewProductAdapter;
import com.belmebex.herbuy101.adapter.SectionedAdapter;
import com.belmebex.herbuy101.bean.ArticleGetSubCategoryListBean;
import com.belmebex.herbuy101.bean.ArticleLlist;
import com.belmebex.herbuy101.bean.GetCategoryWithGoodsBean;
import com.belmebex.herbuy101.bean.GetListByShelfBean;
import com.belmebex.herbuy101.bean.HomeItem;
import com.belmebex.herbuy101.bean.TopicListBean;
import com.belmebex.herbuy101.util.Confing;
import com.belmebex.herbuy101.util.CustomBitmapLoadCallBack;
import com.belmebex.herbuy101.util.HerBuyPaser;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.belmebex.herbuy101.util.OKHttpUtilManager;
import com.belmebex.herbuy101.util.UmengClickUtils;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.GetDataConfing;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.MyGallery;
import com.belmebex.herbuy101.view.pinnedsectionlistview.PinnedSectionListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telromex.util.used.json.JsonMap;
import telromex.util.used.loading.LoadingDataDialogManager;
import telromex.util.used.toast.ToastUtil;

/**
 * 新品列表
 *
 */

public class NewArrivalFragment extends Fragment implements OnClickListener {

	private String TAG;
	private Context getactivity;
	private GetData getdata;

	private LoadingDataDialogManager loadingToast;
	private ToastUtil toast;// 提示框

	private RelativeLayout loading_failed_coming;

	private BaseAdapter adapter;
	/**
	 * Ad entries after analysisJSON has rewritten them; it stays null until the first usable ad
	 * response arrives, so the carousel is built at most once per instance.
	 */
	private List<JsonMap<String, Object>> imgmap;

	// 获取购物车总数数据
	private JsonMap<String, Object> shopingcart;
	/**
	 * The host activity cast in onAttach; any host that does not implement this interface makes
	 * onAttach throw ClassCastException.
	 */
	private IconClickGoProductclass iconClick;

	private MyGallery guanggao,g_guanggao;

	private LinearLayout ll_guanggao, loadingData_pb;
	private HorizontalScrollView hsv_new_activity;
	private TextView tv_new_activity;
	private ImageView iv_jipin1, iv_jipin2, iv_jipin3, iv_jipin4, iv_to_top,
			iv_conntion_custom;
	private TextView tv_jipin1, tv_jipin2, tv_jipin3, tv_jipin4;
	private LinearLayout floatLayout, layout_topic;
	private PinnedSectionListView listview_scrol;
	private LinearLayout ll_tw_fashion, ll_advertising_zhishiqi;
	private TextView tv_tw_fashion1, tv_tw_fashion2;
	private RelativeLayout layout_one, layout_two, layout_three;
	private ImageView iv1, iv2, iv3;
	private TextView tv1, tv2, tv3;

	private BitmapUtils bitmapUtils, bitmapUtils_The_Hottest,
			bitmapUtils_ForeignGoods;// xutils图片处理

	private View view, footer;
	private Window window;
	RemoteViews contentView;
	private boolean isScroll;

	private int pageSize = 10;
	private Timer timer;
	private FulstTimerTask timerTask;
	/**
	 * Raw "ImageList" entries from the ad response; if non-null, getInitUrl converts it instead of
	 * requesting ads again.
	 */
	private List<JsonMap<String, Object>> data_toast2;
	/**
	 * Ad list currently bound to the carousel; the timer handler, the dot indicator and click
	 * handling all take positions modulo its size.
	 */
	private List<JsonMap<String, Object>> data_guanggao;
	/**
	 * Category-with-goods result, written on a pool thread by GetCategoryWithGoods_Runnable;
	 * getInitUrl only checks it for null to skip another fetch.
	 */
	private List<GetCategoryWithGoodsBean> list;
	private View header;
	private ArticleLlist articleLlist;
	private ViewPager mViewPager;
	private Activity mActivity;
	ChatParamsBody chatparams = null;
	int startChat = 0;
	private boolean scrollFlag = false;
	private int lastVisibleItemPosition = 0;
	/**
	 * Adapter for the goods list, replaced each time shelf data is converted by changeData.
	 */
	private SectionedAdapter newadapter;
	// 新版本号的下载路径
	private String downloadUrl;

	// 构造函数
	public NewArrivalFragment() {

	};

	/**
	 * Takes the hosting activity and pager directly and borrows the shared loading dialog, toast
	 * and bitmap loader held statically by KurarayFragment. getFragmentMethod runs before those
	 * statics are read. mActivity must be set before newBitmap, because newBitmap builds its
	 * loaders from it.
	 */
	public NewArrivalFragment(HomePageActivity homePageActivity, ViewPager pager) {
		this.mViewPager = pager;
		this.mActivity = homePageActivity;
		getdata = new GetData(homePageActivity);
		KurarayFragment.getFragmentMethod(homePageActivity);
		KurarayFragment.LOADINGTOAST.dismiss();
		this.loadingToast = KurarayFragment.LOADINGTOAST;
		this.toast = KurarayFragment.TOAST;
		this.bitmapUtils = KurarayFragment.BITMAPUTILS;
		newBitmap();
	}

	/**
	 * Runs before onCreate, so getdata exists by the time the version check posted from onCreate
	 * uses it. mActivity is set before newBitmap for the same reason as in the constructor.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		iconClick = (IconClickGoProductclass) context;
		mActivity = getActivity();
		getdata = new GetData(mActivity);
		toast = ToastUtil.initToast(mActivity);
		newBitmap();
	}

	/**
	 * The version check runs on the shared thread pool. Its answer comes back through callback
	 * with code 158, which may open the update dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 执行检查版本线程
		ThreadPoolManager.getInstance().execute(CheckVersion_Runnable);
	}

	/**
	 * The header and footer are inflated separately and attached to the list in initView, so they
	 * scroll with the goods rows. initView must run before refreshAd, initdata and getInitUrl,
	 * because those touch the views it looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.new_arrival_fragment, null);
		header = inflater.inflate(R.layout.activity_header, null);
		footer = inflater.inflate(R.layout.activity_footer, null);
		getactivity = getActivity();
		mViewPager = (ViewPager) getActivity().findViewById(R.id.pager);
		initView();
		refreshAd();
		initdata();

		// 初始化购物车模块
		scp = new ShoppingCartProcess(getactivity);
		// The no-argument constructor leaves loadingToast unset, so the shared dialog is picked up
		// here in that case.
		if (loadingToast == null)
			loadingToast = KurarayFragment.LOADINGTOAST;

		// Each section either reuses data held in a field or starts its request; the progress bar
		// shown here is hidden by the first handler message or network response.
		getInitUrl();
		setTopic();
		this.loadingData_pb.setVisibility(View.VISIBLE);
		return view;
	}

	private List<TopicListBean.ListBean> topicList;
	private TopicListBean topicListBean;

	//新活动
	private void initNewActivityData() {
		// Requests the topic list; the callback stores the bean and calls setTopic again, which
		// then takes its rendering branch instead of requesting once more. Failures are dropped,
		// so the strip stays empty.
		try {
			OKHttpUtilManager.getInstance().postForm(getActivity(), GetDataConfing.TOPIC_GETLIST, TopicListBean.class,new OKHttpUtilManager.DataCallback<TopicListBean>(){
				@Override
				public void onFailure(Call call, IOException e) {}
				@Override
				public void getData(TopicListBean bean) {
					topicListBean = bean;
					setTopic();
				}
			});
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call with a loaded bean appends one tile per topic to layout_topic without clearing it
	 * first. Tiles are square, 125 dp converted to pixels.
	 */
	private void setTopic() {
		if (topicListBean == null) {
			initNewActivityData();
		} else {
			topicList = topicListBean.getList();
			tv_new_activity.setText(topicListBean.getTitle());
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_image_2)
			.showImageForEmptyUri(R.drawable.default_image_2)
			.showImageOnFail(R.drawable.default_image_2)
			.displayer(new RoundedBitmapDisplayer(5)).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			
			// A density of 3.5 is rounded up to 4 before scaling. For example, density 2 gives 250
			// px tiles and density 3.5 gives 500 px.
			float pixel = getResources().getDisplayMetrics().density;
			if(pixel == (float) 3.5) pixel = 4;
			int imageWidth = (int) (125 * pixel);
			
			for (int i = 0; i < topicList.size(); i++) {
				View view = LayoutInflater.from(getactivity).inflate(
						R.layout.home_topic_item, null);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_home_topic);
				iv.getLayoutParams().width = imageWidth;
				iv.getLayoutParams().height = imageWidth;
				
				ImageLoader.getInstance().displayImage(
						topicListBean.getList().get(i).getImagePath(),iv,options);
				
				// Copied to a final local so each click listener keeps its own index.
				// TopicActivity receives the one-based index as "id" and that topic's name.
				final int finalI = i;
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UmengClickUtils.addEventClck(getActivity(),
								"HomeTopic");
						Intent intent = new Intent(getactivity,
								TopicActivity.class);
						intent.putExtra("id", finalI + 1);
						intent.putExtra("topicName", topicList.get(finalI)
								.getTopicName());
						startActivity(intent);
					}
				});
				layout_topic.addView(view);
			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Creates the timer only when none exists; onDestroyView cancels and nulls it, so a recreated
	 * view gets a fresh one. The task fires every 2 s after a 2 s delay, from the timer's own
	 * thread.
	 */
	private void refreshAd() {
		if (timer == null) {
			timer = new Timer();
			timerTask = new FulstTimerTask();
			timer.schedule(timerTask, 2000, 2000);
		}
	}

	/**
	 * Does no UI work itself; it only posts message 0, so the carousel moves on the thread that
	 * owns handler.
	 */
	public class FulstTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * isDown and time are written by the carousel touch listener and read by the timer handler, so
	 * auto-advance pauses while a finger is down and for one second after lifting.
	 */
	private boolean isDown = false;
	/**
	 * Flipped on every tick, so only every second tick advances the carousel, giving one step
	 * every 4 s.
	 */
	private boolean isFulshGuangGao = true;
	private long time;
	/**
	 * Created when the fragment instance is constructed, so it handles messages on that thread's
	 * looper. Every message hides the loading bar first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingData_pb.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// Advances only on an advancing tick, when no finger is down, more than 1000 ms
				// after the last lift, and with more than one ad.
				isFulshGuangGao = !isFulshGuangGao;
				if (isFulshGuangGao 
						&& !isDown 
						&& (System.currentTimeMillis() -time) >1000 
						&&  data_guanggao != null && data_guanggao.size()> 1) {
					int defSelect = g_guanggao.getSelectedItemPosition();
					// If the selection has reached Integer.MAX_VALUE, it jumps back to the middle,
					// aligned to a multiple of the ad count, before stepping forward.
					if (defSelect == Integer.MAX_VALUE) {
						defSelect = Integer.MAX_VALUE / 2;
						defSelect -= defSelect % data_guanggao.size();
					}
					g_guanggao.setSelection(++defSelect);
				}
				break;
			case 1:
				if (list.size() > 0) {
				}
				break;
			case 2:
				if (articleLlist.List.size() > 0) {
					if(articleLlist.List.size() > 1){
					}
				}
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Every lookup except the list, float layout, progress bar, chat and to-top buttons reads from
	 * header. The carousel and topic views therefore live in the list header.
	 */
	public void initView() {
		guanggao = (MyGallery) header.findViewById(R.id.i_g_advertising);

		// 新活动
		tv_new_activity = (TextView) header.findViewById(R.id.tv_new_activity);
		hsv_new_activity = (HorizontalScrollView) header
				.findViewById(R.id.hsv_new_activity);
		layout_topic = (LinearLayout) header.findViewById(R.id.layout_topic);
		floatLayout = (LinearLayout) view.findViewById(R.id.floatLayout);
		// 广告
		ll_advertising_zhishiqi = (LinearLayout) header
				.findViewById(R.id.i_ll_advertising_zhishiqi);

		listview_scrol = (PinnedSectionListView) view
				.findViewById(R.id.listview_scrol);
		iv_conntion_custom = (ImageView) view
				.findViewById(R.id.iv_conntion_custom);
		iv_to_top = (ImageView) view.findViewById(R.id.iv_to_top);

		// Headers and footers must be added before an adapter is set on the list. getInitUrl and
		// getListByShelf set the adapter only after this runs.
		listview_scrol.addHeaderView(header);
		listview_scrol.addFooterView(footer);
		loading_failed_coming = (RelativeLayout) view
				.findViewById(R.id.loading_failed_new_arrival);
		loadingData_pb = (LinearLayout) view.findViewById(R.id.loadingData_pb);
		iv_conntion_custom.setOnClickListener(this);

		iv_to_top.setOnClickListener(this);

		// 首屏下半部分的三张广告
		layout_one = (RelativeLayout) header.findViewById(R.id.layout_one);
		layout_two = (RelativeLayout) header.findViewById(R.id.layout_two);
		layout_three = (RelativeLayout) header.findViewById(R.id.layout_three);
		iv1 = (ImageView) header.findViewById(R.id.iv1);
		iv2 = (ImageView) header.findViewById(R.id.iv2);
		iv3 = (ImageView) header.findViewById(R.id.iv3);
		
		layout_one.setOnClickListener(this);
		layout_two.setOnClickListener(this);
		layout_three.setOnClickListener(this);
	}

	/**
	 * Rebuilds the carousel from ads already converted in an earlier view, so a recreated view
	 * shows them without a request.
	 */
	public void initdata() {
		if (imgmap != null) {
			flushGuangGao(imgmap, ll_advertising_zhishiqi, guanggao);
		}
	}

	/**
	 * Gets one entry per category from addList, holding the list index of that category's first
	 * goods row; it is never cleared, so repeated calls append.
	 */
	List<HomeItem> scoller = new ArrayList<>();

	/**
	 * Binds the ad list to the gallery and sets up the dot indicator, touch tracking, selection
	 * and click routing. An empty list leaves the gallery without an adapter, and only the touch
	 * listener is set.
	 */
	public void flushGuangGao(final List<JsonMap<String, Object>> data,
			LinearLayout layout, MyGallery gallery) {
		Log.i("My", "刷新展示广告的的信息" + data.toString());
		data_guanggao = data;
		ll_guanggao = layout;
		g_guanggao = gallery;
		// Returns false so the gallery still handles the touch itself; the listener only records
		// press state and lift time for the timer handler.
		g_guanggao.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isDown = true;
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					time = System.currentTimeMillis();
					isDown = false;
				}
				return false;
			}
		});
		// A single ad passes 1 to the adapter, and several ads pass -1 together with a start
		// position in the middle of the int range.
		int _size = 1;
		if (data.size() != 0) {
			int defSelect = 0;
			if (1 < data_guanggao.size()) {
				_size = -1;
				// The start position is aligned to a multiple of the ad count so it maps to the
				// first ad. With 4 ads, 1073741823 % 4 = 3, so the start is 1073741820, and
				// 1073741820 % 4 = 0.
				defSelect = (Integer.MAX_VALUE / 2);
				defSelect -= defSelect % data.size();// 取余轮播广告
			}

			adapter = new IndexAdvertisingAdapter(getactivity, data_guanggao,
					R.layout.dynamicdetail_item,
					new String[] { "AdRegularPath" },// 获得图片路径
					new int[] { R.id.i_i_aiv_guanggao_pic }, 0,
					bitmapUtils_ForeignGoods,_size);

			
			g_guanggao.setAdapter(adapter);
			// The first dot is drawn here, because setting the selection before the selection
			// listener exists does not update the dots.
			g_guanggao.setSelection(defSelect);

			fulshGuangGaoZhiShiQi(defSelect);

			// 轮播
			g_guanggao.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					fulshGuangGaoZhiShiQi(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					fulshGuangGaoZhiShiQi(0);
				}
			});

			// Maps the virtual gallery position back to an ad with a modulo. The ad's TargetType
			// picks the action: "1" opens the URL in AdTypeActivity unless it is empty or only the
			// scheme, "2" opens goods details by code, "3" opens product details for a result, and
			// "30" switches the pager to page 2.
			g_guanggao.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// For example, with 4 ads, position 1073741822 gives index 2, the third ad.
					int i1 = position % data_guanggao.size();
					JsonMap<String, Object> jsonMap = data.get(i1);

					String type = jsonMap.getStringNoNull("TargetType", "");
					String url = jsonMap.getStringNoNull("TargetUrl", "");
					String goodsNumber = jsonMap
							.getStringNoNull("TargetCode", "");
					if (type.equals("0")) {
					} else if (type.equals("1")) {// 链接跳入activity,打开web页面
						if (url != null && !"".equals(url)
								&& url.equals("http://") == false) {
							Intent intent = new Intent(getactivity,
									AdTypeActivity.class);
							intent.putExtra("url", url);
							getactivity.startActivity(intent);
						}
					} else if (type.equals("2")) {
						if ("".equals(goodsNumber) == false) {
							Intent intent = new Intent(getactivity,
									CommoditydDetailsActivity.class);
							intent.putExtra("GoodsNumber", goodsNumber);
							getactivity.startActivity(intent);
						}
					} else if (type.equals("3")) {// 商品类型
						Intent intent = new Intent(getActivity(),
								ProductDetailActivity.class);
						intent.putExtra("GroupBuyingItemId", goodsNumber);
						startActivityForResult(intent, 3);
					}else if (type.equals("30")) {// 韓貨鮮食
						mViewPager.setCurrentItem(2);
					}
				}
			});

		}

	}

	/**
	 * Redraws every dot on each selection change, with the one matching position modulo the ad
	 * count in red. With one ad or none, the indicator is only cleared.
	 */
	private void fulshGuangGaoZhiShiQi(int selectPposition) {
		ll_guanggao.removeAllViews();
		if (data_guanggao != null && data_guanggao.size() > 1) {
			// For example, position 1073741821 with 4 ads gives index 1, so the second dot turns
			// red.
			int i = selectPposition % data_guanggao.size();// 圆点数， 图片数取余
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 0, 4, 0);
			lp.weight = 1;
			for (int i1 = 0; i1 < data_guanggao.size(); i1++) {
				ImageView iv = new ImageView(getactivity, null,
						R.style.defaultImgBG);
				if (i1 == i)
					iv.setImageResource(R.drawable.red_dot);
				else
					iv.setImageResource(R.drawable.grey_dot);
				iv.setScaleType(ScaleType.FIT_XY);
				ll_guanggao.addView(iv, lp);
			}
		}
	}

	/**
	 * Flattens categories into one list of rows: a type-0 header for each category followed by a
	 * type-1 row for each of its goods.
	 */
	private List<HomeItem> addList(List<GetCategoryWithGoodsBean> list) {
		List<HomeItem> items = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			HomeItem item = new HomeItem();
			HomeItem scoll= new HomeItem();
			item.type = 0;
			item.CategoryName = list.get(i).CategoryName;
			item.CategoryId = list.get(i).CategoryId;
			items.add(item);
			
			// Records the index just after the header, where the first goods row will go. With 3
			// goods in the first category, the header is 0, the goods are 1–3 and the next header
			// is 4, so the recorded values are 1 and then 5.
			scoll.scollerTo = items.size();
			scoller.add(scoll);
			for (int j = 0; j < list.get(i).GoodsList.size(); j++) {
				HomeItem item1 = new HomeItem();
				item1.BannerImagePath = list.get(i).GoodsList.get(j).BannerImagePath;
				item1.FlagPath = list.get(i).GoodsList.get(j).FlagPath;
				item1.OriginName = list.get(i).GoodsList.get(j).OriginName;
				item1.BrandName = list.get(i).GoodsList.get(j).BrandName;
				item1.GoodsName = list.get(i).GoodsList.get(j).GoodsName;
				item1.type = 1;
				item1.GoodsNumber = list.get(i).GoodsList.get(j).GoodsNumber;
				item1.Price = list.get(i).GoodsList.get(j).GoodsPrice.Price;
				items.add(item1);
			}
		}
		return items;
	}

	// 获取广告，品牌
	private void getInitUrl() {
		// Each section follows the same rule: render the cached field if it is set, otherwise
		// request it. Ads and categories go through the thread pool, while shelf goods and article
		// tiles use asynchronous form posts.
		if (data_toast2 != null  ) {
				if (imgmap == null) {
					imgmap = analysisJSON(data_toast2);
					if (imgmap != null)
						flushGuangGao(imgmap, ll_advertising_zhishiqi, guanggao);
				}
			
		} else {
			// 顶部广告
			ThreadPoolManager.getInstance().execute(GetAdvertising_Runnable);
		}
		// 加载Home下的分类
		if (this.list != null) {
			loadingData_pb.setVisibility(View.GONE);
		} else {
			// 加载推荐
			ThreadPoolManager.getInstance().execute(
					GetCategoryWithGoods_Runnable);
		}
		// A shelf bean with a null list is kept but renders nothing, and because shelfBean is
		// non-null it is not requested again.
		if(shelfBean!=null){
			if( shelfBean.getList()!=null){
				List<HomeItem> list = changeData(shelfBean);
				newadapter = new SectionedAdapter(getactivity, list, list.size(), listview_scrol);
				listview_scrol.setAdapter(newadapter);
			}
		}else{
			getListByShelf();
		}
		if (this.articleLlist != null) {
			if (articleLlist.List.size() > 0){
				if(articleLlist.List.size() > 1){
				}
			}
		} else {
			// 加载文章分类
			ThreadPoolManager.getInstance().execute(GetArticleList_Runnable);
		}
		// Article tiles are requested only when no bean is held; once loaded, they are redrawn
		// from the bean.
		if (articleBean != null) {
			setHomeArticleData();
		} else {
			getArticleData();
		}

	}

	/**
	 * Loads the image paths of the first three articles into the three tiles by prefixing the
	 * image host. A response with fewer than three entries makes get throw.
	 */
	private void setHomeArticleData
			() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.default_image_2)
		.showImageForEmptyUri(R.drawable.default_image_2)
		.showImageOnFail(R.drawable.default_image_2)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		ImageLoader.getInstance().displayImage("http://image.shop.example/"+articleBean.getList().get(0).getImagePath(),iv1,options);
		ImageLoader.getInstance().displayImage("http://image.shop.example/"+articleBean.getList().get(1).getImagePath(),iv2,options);
		ImageLoader.getInstance().displayImage("http://image.shop.example/"+articleBean.getList().get(2).getImagePath(),iv3,options);
	}

	/**
	 * Requests the home article subcategories; success stores the bean, which also enables the
	 * three tile clicks in onClick, and draws the tiles. Failures are dropped.
	 */
	private void getArticleData() {
		HashMap<String,String> map = new HashMap<>();
		map.put("CategoryCode", "herbuy101.home.all");
		try {
			OKHttpUtilManager.getInstance().postForm(getActivity(),
					"http://api.shop.example/Article/GetSubCategoryList/", ArticleGetSubCategoryListBean.class,map, 
					new OKHttpUtilManager.DataCallback<ArticleGetSubCategoryListBean>() {

						@Override
						public void getData(ArticleGetSubCategoryListBean articleGetSubCategoryListBean) {
							articleBean = articleGetSubCategoryListBean;
							setHomeArticleData();
						}

						@Override
						public void onFailure(Call call, IOException e) {}
					});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private GetListByShelfBean shelfBean;
	private ArticleGetSubCategoryListBean articleBean;
	/**
	 * Requests the goods on one shelf. On success it converts them with changeData and replaces
	 * the list adapter, and it stores the bean so later views skip the request.
	 */
	private void getListByShelf(){
		HashMap<String,String> map = new HashMap<>();
		map.put("ShelfCode", "herbuy101.JiShiHaoWu");
		try {
			OKHttpUtilManager.getInstance().postForm(mActivity, "http://api.shop.example/Goods/GetListByShelf/", GetListByShelfBean.class,map, 
					new OKHttpUtilManager.DataCallback<GetListByShelfBean>() {
						@Override
						public void onFailure(Call call, IOException e) {}
						@Override
						public void getData(GetListByShelfBean bean) {
							Log.i("shelf", "GetListByShelfBean: "+bean.toString());
							shelfBean = bean;
							List<GetListByShelfBean.ListBean> beanList = shelfBean.getList();
							if (beanList != null) {
								List<HomeItem> list = changeData(bean);
								newadapter = new SectionedAdapter(getactivity,
										list, list.size(), listview_scrol);
								listview_scrol.setAdapter(newadapter);
							}
						}
       				});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Produces an optional type-0 section row from the shelf info, then one type-1 row per goods
	 * entry. For example, a shelf with 5 goods gives 6 rows, with the section row at index 0.
	 */
	private List<HomeItem> changeData(GetListByShelfBean bean) {
			List<HomeItem> list = new ArrayList<HomeItem>();

			// 分栏
			if (bean.getShelf() != null) {
				HomeItem item = new HomeItem();
				item.ShelfName = bean.getShelf().getShelfName();
				item.CategoryId = bean.getShelf().getCategoryId();
				item.type = 0;
				list.add(item);
			}

			// 列表
			if (bean.getList() != null) {
				for (int i = 0; i < bean.getList().size(); i++) {
					HomeItem items = new HomeItem();
					items.type = 1;
					items.BannerImagePath = bean.getList().get(i)
							.getBannerImagePath();
					items.FlagPath = bean.getList().get(i).getFlagPath();
					items.OriginName = bean.getList().get(i).getOriginName();
					items.BrandName = bean.getList().get(i).getBrandName();
					items.GoodsName = bean.getList().get(i).getGoodsName();
					items.GoodsNumber = bean.getList().get(i).getGoodsNumber();
					items.Price = bean.getList().get(i).getGoodsPrice()
							.getPrice();
					
					list.add(items);
				}
			}


		return list;
	}

	/**
	 * getdata is null if neither the second constructor nor onAttach ran yet, so the background
	 * runnables create it here before posting.
	 */
	private void isGetdataNull() {
		if (getdata == null)
			getdata = new GetData(getactivity);
	}

	// 顶部广告
	private Runnable GetAdvertising_Runnable = new Runnable() {
		// Asks for the ad group by its code with request code 101, which callback uses to route
		// the answer to the carousel.
		@Override
		public void run() {
			try {
				isGetdataNull();
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Code", GetDataConfing.NARUKO_MOBILE_WAIST);
				getdata.doPost(
						callback,
						"http://api.shop.example/Ad/GetAdGroupByCode/", params,
						101);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};



	/**
	 * Posts synchronously on a pool thread and stores the parsed category list; it does not render
	 * anything.
	 */
	private Runnable GetCategoryWithGoods_Runnable = new Runnable() {

		@Override
		public void run() {
			try {
				isGetdataNull();
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				String path = "http://api.shop.example/Goods/GetCategoryWithGoods/";
				String getCategoryWithGoods = HttpConnUtil.goPost(path,
						parameters);
				list = HerBuyPaser.getJsonToList(getCategoryWithGoods,
						GetCategoryWithGoodsBean.class);
			} catch (Exception e) {
				e.printStackTrace();
				toast.showToast("网络请求失败!");
			}
		}

	};

	// 文章列表
	private Runnable GetArticleList_Runnable = new Runnable() {
		// Fetches the home article list synchronously and stores it in articleLlist. On the next
		// getInitUrl, a non-null value skips this request.
		@Override
		public void run() {
			try {
				isGetdataNull();
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("CategoryCode",
						"herbuy101.home.all"));
				String path = "http://api.shop.example/Article/GetList/";
				String getGetList = HttpConnUtil.goPost(path, parameters);
				articleLlist = HerBuyPaser.getJsonToBean(getGetList,
						ArticleLlist.class);
			} catch (Exception e) {
				e.printStackTrace();
				toast.showToast("请求失败!");
			}
		}
	};

	/**
	 * One callback serves both the ad request (101) and the version check (158). Any response also
	 * shows the list and hides the progress bar.
	 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,
				int index) {

		}

		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			listview_scrol.setVisibility(View.VISIBLE);
			loadingData_pb.setVisibility(View.GONE);
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				if ((data != null && data.size() > 0) && what == 101) {// 顶部广告
					Log.i("data", "What_GetAdGroupByCode :");
					data_toast2 = data.getList_JsonMap("ImageList");
					// Builds the carousel only if none exists yet. If analysisJSON returns null
					// for an empty list, the carousel stays unbuilt and a later response can still
					// fill it.
					if (imgmap == null) {
						imgmap = analysisJSON(data_toast2);
						if (imgmap != null)
							flushGuangGao(imgmap, ll_advertising_zhishiqi,
									guanggao);
					}
				}
				// Dots are stripped from both version strings and the results compared as
				// integers. For example, server "2.1.0" becomes 210 and the installed "2.0.5"
				// becomes 205, and since 210 > 205 the update dialog is shown.
				if (what == 158) {// 检查更新版本APP
					String version = data.getStringNoNull("Version", "");
					downloadUrl = data.getStringNoNull("DownloadUrl", "");
					String st_Version_new = MyApplication
							.getAppVersionName(mActivity).replaceAll("\\.", "");
					String version_new = version.replaceAll("\\.", "");
					if ((Integer.parseInt(version_new) > Integer
							.parseInt(st_Version_new))) {
						// 提示框跳去下载程序
						showNewVersion(mActivity);
					}
				}
			}
		}
	};
	private ShoppingCartProcess scp;

	/**
	 * After a successful server-side add, the item is mirrored into the application's user cart
	 * with quantity 1, and the cart total is refreshed. Otherwise the server's error message is
	 * shown.
	 */
	private ShoppingCartProcess.ShoppingCallBack shopping_callback = new ShoppingCartProcess.ShoppingCallBack() {
		@Override
		public void ShoppingCart(boolean IsSuccess, int position,
				String ErrorMessage, int quantity) {
		}

		@Override
		public void ShoppingCart(boolean IsSuccess, int position,
				String ErrorMessage, JsonMap<String, Object> map) {
			if (IsSuccess) {
				MyApplication
						.getmApplication()
						.addShoppingCartHasUserBean(
								MyApplication.getmApplication()
										.jsonMapChangeBean(map), 1);
				loginquantity = MyApplication.getmApplication()
						.getUserCartGoodsTotal();
				hindfreshAd();
			} else
				toast.showToast(ErrorMessage);
		}
	};

	private String quantity;
	private String loginquantity;
	private TextView text_gone;

	// 购物车按钮点击事件
	OnClickListener newarrivalclick = new OnClickListener() {
		// Opens the cart, bringing an existing cart activity to the front instead of stacking a
		// new one.
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cart_back_new) {
				quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
				loginquantity = MyApplication.getmApplication().getUserCartGoodsTotal();
				Intent intent = new Intent(mActivity, ShoppingCartActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// "isEmpty" is set only when both the guest and logged-in totals are empty
				// strings.
				if ("".equals(quantity) && "".equals(loginquantity)) {
					intent.putExtra("isEmpty", true);
				}
				startActivity(intent);
			}
		}
	};

	/**
	 * Hides text_gone 1.5 s after a successful add to the cart.
	 */
	private void hindfreshAd() {
		Handler handlerhind = new Handler();
		handlerhind.postDelayed(new Runnable() {

			@Override
			public void run() {
				text_gone.setVisibility(View.GONE);
			}
		}, 1500);
	}

	// 调起商品点击事件
	private NewProductAdapter.CartCallBack callBack_shoping = new NewProductAdapter.CartCallBack() {
		// A blank user id means no one is logged in, so the item goes into the application's guest
		// cart. Otherwise it is added on the server with its GoodsPriceId (0 if absent), and
		// shopping_callback handles the result.
		@Override
		public void Cart(JsonMap<String, Object> data, int position) {
			KurarayFragment.shoppingCartDat(data);

			if ("".equals(MyApplication.getmApplication().getUserId_2())) {// 未登入下
				MyApplication
						.getmApplication()
						.addCartNoUserBean(
								MyApplication.getmApplication().jsonMapChangeBean(data),
								1);
				quantity = MyApplication.getmApplication().getNoUserCartGoodsTotal();
			} else {// 登入下

				scp.AddCustomerId(getActivity(),data.getInt("GoodsPriceId", 0), 1,
						shopping_callback, data);
			}
			
		}
	};

	/**
	 * Stops the carousel timer with the view and clears it, so refreshAd creates a new one when
	 * the view is rebuilt.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		timer.cancel();
		timer = null;
	}

	@Override
	public void onDestroy() {
		if (shopingcart != null)
			shopingcart.clear();
		super.onDestroy();
	}

	/**
	 * The three article tiles open the article screen at tab 0, 1 or 2, but only after the article
	 * bean has loaded. The chat button logs the result code of starting chat, where 0 means
	 * success, and the to-top button jumps to the first row, the header.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.layout_one:
			if (articleBean != null) {
				Intent intent = new Intent(mActivity, TaiWanFashionActivity.class);
				intent.putExtra("SelectPosition", 0);
				startActivity(intent);
			}
			break;
			
		case R.id.layout_two:
			if (articleBean != null) {
				Intent intent = new Intent(mActivity, TaiWanFashionActivity.class);
				intent.putExtra("SelectPosition", 1);
				startActivity(intent);
			}
			break;
			
		case R.id.layout_three:
			if (articleBean != null) {
				Intent intent = new Intent(mActivity, TaiWanFashionActivity.class);
				intent.putExtra("SelectPosition", 2);
				startActivity(intent);
			}
			break;

		case R.id.iv_conntion_custom:
			chatparams = new ChatParamsBody();
			startChat = Ntalker.getInstance().startChat(mActivity,
					HomePageActivity.settingid, HomePageActivity.groupName,
					null, null, chatparams, false);
			if (startChat == 0) {
				Log.e("startChat", "打开聊窗成功");
			} else {
				Log.e("startChat", "打开聊窗失败，错误码:" + startChat);
			}
			break;
		case R.id.iv_to_top:
			listview_scrol.setSelection(0);
			break;
		}
	}

	// APP升级
	private Intent updateIntent;
	private PendingIntent pendingIntent;
	private NotificationManager notificationManager;
	private Notification notification;
	private int notification_id = 0;
	public static File updateDir = null;
	public static File updateFile = null;
	public int totalCount;

	// 弹出对话框更新版本
	protected void showNewVersion(Context context) {
		// The dialog's answer comes back in onActivityResult under request code 200.
		Intent intent = new Intent(context, DialogActivity.class);
		intent.putExtra("msg2", getString(R.string.app_version_select));
		startActivityForResult(intent, 200);
	}
	private HttpHandler handlerDown;

	/**
	 * Ensures the target directory and an APK file named after the app exist, then downloads into
	 * that file. Progress updates the notification, success runs the signature check and install,
	 * and failure shows a toast.
	 */
	protected void updateVersion(String down_url) {// 更新版本
		updateDir = new File(Confing.productPath);
		updateFile = new File(updateDir + "/" + getString(R.string.app_name)
				+ ".apk");

		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		if (!updateFile.exists()) {
			try {
				updateFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		HttpUtils http = new HttpUtils();
		handlerDown = http.download(down_url, // 下载路径
				updateFile.toString(), // 文件保存目录
				false,
				true, new RequestCallBack<File>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						createNotification(current, total);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						installApk();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						toast.showToast(R.string.download_failed);
					}
				});
	}

	/** 下载过程中更新通知栏的下载进度 */
	public void createNotification(long current, long total) {
		// Rebuilds the notification on every progress callback under the same id, so it replaces
		// one entry. The text shows bytes as current/total, for example 512000/2048000. Tapping it
		// opens the package installer on the downloaded file and dismisses the notification.
		notificationManager = (NotificationManager) mActivity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = getString(R.string.download_start);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		updateIntent = new Intent(Intent.ACTION_VIEW);
		updateIntent
				.setDataAndType(Uri.parse("file://" + updateFile.toString()),
						"application/vnd.android.package-archive");
		pendingIntent = PendingIntent.getActivity(mActivity, 0, updateIntent, 0);
		notification.setLatestEventInfo(mActivity,
				getString(R.string.app_name), getString(R.string.download)
						+ current + "/" + total, pendingIntent);
		notificationManager.notify(notification_id, notification);
	}

	/** 下载好了就要安装到手机上 */
	private void installApk() {
		// Installs only when the file exists and passes hasSameSigner. A file that fails the check
		// is deleted and reported as a failed download.
		if (updateFile.exists()) {
			if (!hasSameSigner(updateFile)) {
				updateFile.delete();
				toast.showToast(R.string.download_failed);
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(
					Uri.parse("file://" + updateFile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
		}
	}

	/** 下载的安装包须与当前应用为同一包名且签名一致 */
	private boolean hasSameSigner(File apk) {
		// Reads the package name and signatures from the downloaded archive and from the installed
		// app. A missing archive, missing or empty signatures, or a different package name returns
		// false. Otherwise the signature arrays must be equal element by element, in the same
		// order.
		try {
			PackageManager pm = mActivity.getPackageManager();
			String packageName = mActivity.getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !packageName.equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * A dialog result of 2 in "msg1" starts the download from downloadUrl, which the version
	 * response set earlier. A missing extra defaults to 1 and does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (200 == requestCode && data != null) {
			int _code = data.getIntExtra("msg1", 1);
			if (2 == _code) {
				updateVersion(downloadUrl);
			}
		}
	}

	// 检查版本线程
	private Runnable CheckVersion_Runnable = new Runnable() {
		// Exceptions are swallowed, so a failed check shows nothing. A success arrives in callback
		// with code 158.
		public void run() {
			Log.i("My", "==>>CheckVersion_Runnable");
			try {
				getdata.doPost(callback, "http://api.shop.example/Version/Android",
						158, false);
			} catch (Exception e) {
			}
		}
	};

	// 主页栏目布局
	public void sethomeColumn(List<GetCategoryWithGoodsBean> list) {
		// Fills up to four category slots from the first four entries in order. Each slot gets a
		// name, an image with the image host prefixed, and this fragment as click listener, so a
		// list of 2 fills only the first two slots.
		if (list != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.fragment_red_background)
			.showImageForEmptyUri(R.drawable.fragment_red_background)
			.showImageOnFail(R.drawable.fragment_red_background)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			if (list.size() >= 1) {
				String ImagePath1 = list.get(0).RegularImagePath;
				String CategoryName1 = list.get(0).CategoryName;
				tv_jipin1.setText(CategoryName1);
				ImageLoader.getInstance().displayImage("http://image.shop.example/"+ImagePath1,iv_jipin1,options);
				iv_jipin1.setOnClickListener(this);
			}
			if (list.size() >= 2) {
				String ImagePath2 = list.get(1).RegularImagePath;
				String CategoryName2 = list.get(1).CategoryName;
				tv_jipin2.setText(CategoryName2);
				ImageLoader.getInstance().displayImage("http://image.shop.example/"+ImagePath2,iv_jipin2,options);
				iv_jipin2.setOnClickListener(this);
			}
			if (list.size() >= 3) {
				String ImagePath3 = list.get(2).RegularImagePath;
				String CategoryName3 = list.get(2).CategoryName;
				tv_jipin3.setText(CategoryName3);
				ImageLoader.getInstance().displayImage("http://image.shop.example/"+ImagePath3,iv_jipin3,options);
				iv_jipin3.setOnClickListener(this);
			}
			if (list.size() >= 4) {
				String ImagePath4 = list.get(3).RegularImagePath;
				String CategoryName4 = list.get(3).CategoryName;
				tv_jipin4.setText(CategoryName4);
				ImageLoader.getInstance().displayImage("http://image.shop.example/"+ImagePath4,iv_jipin4,options);
				iv_jipin4.setOnClickListener(this);
			}
		}
	}

	// Bitmap设置默认引用,缓存地址 ,初始化单独图片
	public void getBitmap(ImageView imageView, String url) {
		// 加载包装类
		bitmapUtils_The_Hottest.display(imageView, url,
				new CustomBitmapLoadCallBack());

	}

	/**
	 * 简单圖片加載
	 */

	public void newBitmap() {
		// 推荐品牌以及精彩推荐图片设置
		bitmapUtils_The_Hottest = new BitmapUtils(
				mActivity.getApplicationContext());
		// Loader for single images drawn through getBitmap. It uses a 298 placeholder for loading
		// and failure, RGB_565 decoding at 2 bytes per pixel, and a maximum size of the screen
		// scaled down by 3.
		bitmapUtils_The_Hottest
				.configDefaultLoadingImage(R.drawable.default_image_298);
		bitmapUtils_The_Hottest
				.configDefaultLoadFailedImage(R.drawable.default_image_298);
		bitmapUtils_The_Hottest.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// bitmapUtils_ForeignGoods below gets the same limits with a different placeholder.
		// flushGuangGao passes it to the carousel adapter.
		bitmapUtils_The_Hottest.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(mActivity).scaleDown(3));
		// 外国好货设置图片
		bitmapUtils_ForeignGoods = new BitmapUtils(
				mActivity.getApplicationContext());
		bitmapUtils_ForeignGoods
				.configDefaultLoadingImage(R.drawable.default_image_2);
		bitmapUtils_ForeignGoods
				.configDefaultLoadFailedImage(R.drawable.default_image_2);
		bitmapUtils_ForeignGoods
				.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils_ForeignGoods.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(mActivity).scaleDown(3));
	}


	// json数组解析
	public List<JsonMap<String, Object>> analysisJSON(
			List<JsonMap<String, Object>> data_toast) {
		// Returns null for a null or empty list, and callers check that before building the
		// carousel. Otherwise each entry becomes a new map with the same five keys, except that
		// AdRegularPath gains the image host prefix, so a path "a/b.jpg" becomes the host followed
		// by "a/b.jpg".
		List<JsonMap<String, Object>> list;
		if (data_toast != null && data_toast.size() > 0) {
			List<JsonMap<String, Object>> imgList = new ArrayList<JsonMap<String, Object>>();
			for (JsonMap<String, Object> jsonMap : data_toast) {
				JsonMap<String, Object> imgmap = new JsonMap<String, Object>();
				// 解析Json 得全局地址
				String isenabled = jsonMap.getString("IsEnabled");
				String targettype = jsonMap.getString("TargetType");
				String targeturl = jsonMap.getString("TargetUrl");
				String targetcode = jsonMap.getString("TargetCode");
				String imgurl = "http://image.shop.example/"
						+ jsonMap.getString("AdRegularPath");
				// 添加进imap
				imgmap.put("AdRegularPath", imgurl);
				// Copies only these fields, so any other key in the server entry is dropped before
				// it reaches the adapter and the click routing.
				imgmap.put("TargetCode", targetcode);
				imgmap.put("TargetUrl", targeturl);
				imgmap.put("TargetType", targettype);
				imgmap.put("IsEnabled", isenabled);
				imgList.add(imgmap);
			}
			list = imgList;
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Contract the host activity must implement; onAttach casts the context to it.
	 */
	public interface IconClickGoProductclass {
		void goProduct(int e);
	}
}
