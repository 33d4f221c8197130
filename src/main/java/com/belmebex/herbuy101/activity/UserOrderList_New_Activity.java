/*
 * Shows the user's orders on five ViewPager pages (all, unpaid, not shipped, not received,
 * completed) under a header of matching tabs. The header tabs and the page swipes both change the
 * selection. A tab click calls setCurrentItem and sets the indicator lines itself. A swipe goes
 * through onPageSelected, which uses listline (kept in page order) and prePosition to move the
 * single visible line. The more button opens a popup menu below the top bar. Its rows come from
 * getList, and a row's position picks the action; the phone row passes through a confirmation
 * dialog before the dialer opens.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.fragment.NoGetFragment;
import com.belmebex.herbuy101.activity.fragment.NoSendFragment;
import com.belmebex.herbuy101.activity.fragment.PayAllFragment;
import com.belmebex.herbuy101.activity.fragment.PaySuccessFragment;
import com.belmebex.herbuy101.activity.fragment.noPayFragment;
import com.belmebex.herbuy101.adapter.CutomerFragment;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import telromex.util.used.json.JsonMap;

/*
 * 我的订单列表（包含所有状态的订单列表）
 * 
 * */
public class UserOrderList_New_Activity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	private ViewPager mVp;
	private RelativeLayout top_rl_all,top_rl_nopay,top_rl_nosend,top_rl_noget,top_rl_success;//上部分头部的列表所有,未付款,未发货,未收货,成功
	/**
	 * Holds the indicator lines in the same order as the pager's pages, so a page index picks its
	 * line.
	 */
	private ArrayList<ImageView> listline;
	private ImageView iv_all_line,iv_nopay_line,iv_line_nosend,iv_noget_line,iv_success;//上部分头部的指示线
	/**
	 * Only onPageSelected updates this, including after a tab click, because setCurrentItem to a
	 * different page fires that callback.
	 */
	private int prePosition=0;//上部分头部的当前位置，默认是0位置
	private TextView tv_num_pay;//待付款头部上面的待付款数量
	private ImageButton uol_btn_fun;//更多功能按钮
	private RelativeLayout rlTopBar;// 头菜单
	//popwindowmenulist
	private View layoutRight;// 右侧更多按钮的Pop加载的布局
	private ListView menulistRight;
	private PopupWindow popRight;
	private List<Map<String, Object>> menulist;
	
	private GetData mdata;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userorderlist_new);
		//沉浸式通知栏
		ImmersedNotificationBar bar = new ImmersedNotificationBar(this);
		bar.setStateBarColor(getResources().getColor(R.color.title_home));
		initViews();//初始化窗口
		// Created after initViews, which uses neither this helper nor the loading dialog.
		mdata = new GetData(this);
		loadingDialog = new LoadingDialog(this, R.layout.view_tips_loading);
	}
	
	private void initViews() {
	    mVp = (ViewPager) findViewById(R.id.mVp);
		ImageView uol_btn_back = (ImageView) findViewById(R.id.uol_btn_back);// 返回
		uol_btn_back.setOnClickListener(this);
		//头部指示线
		iv_all_line = (ImageView) findViewById(R.id.iv_all_line);
		iv_nopay_line = (ImageView) findViewById(R.id.iv_nopay_line);
		iv_line_nosend = (ImageView) findViewById(R.id.iv_line_nosend);
		iv_noget_line = (ImageView) findViewById(R.id.iv_noget_line);
		iv_success = (ImageView) findViewById(R.id.iv_success);
		
		uol_btn_fun = (ImageButton) findViewById(R.id.uol_btn_fun);// 更多按钮
		tv_num_pay = (TextView) findViewById(R.id.tv_num_pay);//待付款数量
		
		uol_btn_fun.setOnClickListener(this);
		uol_btn_back.setOnClickListener(this);
		
		rlTopBar = (RelativeLayout) findViewById(R.id.rl_topbar);//头部菜单栏
		TextView uol_tv_title = (TextView) findViewById(R.id.uol_tv_title);//头部菜单title
		uol_tv_title.setText(getString(R.string.u_o_l_title));
		
		listline = new ArrayList<>();//按页面顺序记录各指示线
		listline.add(iv_all_line);
		listline.add(iv_nopay_line);
		listline.add(iv_line_nosend);
		listline.add(iv_noget_line);
		listline.add(iv_success);
		
		top_rl_all = (RelativeLayout) findViewById(R.id.top_rl_all);
		top_rl_nopay = (RelativeLayout) findViewById(R.id.top_rl_nopay);
		top_rl_nosend = (RelativeLayout) findViewById(R.id.top_rl_nosend);
		top_rl_noget = (RelativeLayout) findViewById(R.id.top_rl_noget);
		top_rl_success = (RelativeLayout) findViewById(R.id.top_rl_success);
		
		top_rl_all.setOnClickListener(this);
		top_rl_nopay.setOnClickListener(this);
		top_rl_nosend.setOnClickListener(this);
		top_rl_noget.setOnClickListener(this);
		top_rl_success.setOnClickListener(this);
		
		PayAllFragment pay=new PayAllFragment();
		// The unpaid page's fragment is given the header's unpaid-count TextView.
		noPayFragment nopay=new noPayFragment(tv_num_pay);
		PaySuccessFragment paysuccess=new PaySuccessFragment();
		NoSendFragment noSend=new NoSendFragment();
		NoGetFragment noGet=new NoGetFragment();
		
		// Pages are added in the same order as listline: all, unpaid, not shipped, not received,
		// completed. Reordering one list without the other makes a swipe light the wrong line.
		ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
		listfragment.add(pay);
		listfragment.add(nopay);
		listfragment.add(noSend);
		listfragment.add(noGet);
		listfragment.add(paysuccess);
		CutomerFragment adapter = new CutomerFragment(getSupportFragmentManager(),listfragment);
		mVp.setAdapter(adapter);
		mVp.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uol_btn_back:
			finish();
			break;
		case R.id.uol_btn_fun://更多按钮
			initPopWindow();
			break;
		// Each tab case moves the pager and also sets every line itself, so the indicator stays
		// right even when the tab's page is already current and onPageSelected does not fire.
		case R.id.top_rl_all://上部菜单的所有
			mVp.setCurrentItem(0);
			iv_all_line.setVisibility(View.VISIBLE);
			iv_nopay_line.setVisibility(View.GONE);
			iv_line_nosend.setVisibility(View.GONE);
			iv_noget_line.setVisibility(View.GONE);
			iv_success.setVisibility(View.GONE);
			break;
		case R.id.top_rl_nopay://上部菜单的未付款
			mVp.setCurrentItem(1);
			iv_all_line.setVisibility(View.GONE);
			iv_nopay_line.setVisibility(View.VISIBLE);
			iv_line_nosend.setVisibility(View.GONE);
			iv_noget_line.setVisibility(View.GONE);
			iv_success.setVisibility(View.GONE);
			break;
		case R.id.top_rl_nosend://上部菜单的未发货
			mVp.setCurrentItem(2);
			iv_all_line.setVisibility(View.GONE);
			iv_nopay_line.setVisibility(View.GONE);
			iv_line_nosend.setVisibility(View.VISIBLE);
			iv_noget_line.setVisibility(View.GONE);
			iv_success.setVisibility(View.GONE);
			break;
		case R.id.top_rl_noget://上部菜单的未收货
			mVp.setCurrentItem(3);
			iv_all_line.setVisibility(View.GONE);
			iv_nopay_line.setVisibility(View.GONE);
			iv_line_nosend.setVisibility(View.GONE);
			iv_noget_line.setVisibility(View.VISIBLE);
			iv_success.setVisibility(View.GONE);
			break;
		case R.id.top_rl_success://上部菜单的成功
			mVp.setCurrentItem(4);
			iv_all_line.setVisibility(View.GONE);
			iv_nopay_line.setVisibility(View.GONE);
			iv_line_nosend.setVisibility(View.GONE);
			iv_noget_line.setVisibility(View.GONE);
			iv_success.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the loading dialog on any single-object reply, whatever the status index is; list
	 * replies do nothing.
	 */
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		
		@Override
		public void response(JsonMap<String, Object> data, int what,
				int index) {
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {// 连接错误
				loadingDialog.dismiss();
			} else {
				loadingDialog.dismiss();
			}
		}
		
		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what,
				int index) {
			
		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		listline.get(arg0).setVisibility(View.VISIBLE);
		listline.get(prePosition).setVisibility(View.GONE);
		prePosition = arg0;
	}
	/**
	 * 初始pop菜单
	 *
	 */
	private void initPopWindow() {
		// Works as a toggle: tapping the more button while the menu is up only closes it.
		// Otherwise the layout, adapter and popup are all built afresh.
		if (popRight != null && popRight.isShowing()) {
			popRight.dismiss();
		} else {
			layoutRight = getLayoutInflater().inflate(R.layout.pop_menulist, null);
			menulistRight = (ListView) layoutRight.findViewById(R.id.menulist);

			// The keys pic and name must match the keys getList puts in each row map, and they
			// bind in order to the icon and the text view.
			SimpleAdapter listAdapter = new SimpleAdapter(this, getList(),//listitem的数据源
					R.layout.pop_menuitem,// listItem的XML实现
					new String[] {
							"pic",
							"name" }//动态数组与ItemImage的对应子项
					, new int[] {R.id.iv_menuitem,R.id.menuitem }//ListItem的XML文件里面的ImageView、文本View ID
			);
			menulistRight.setAdapter(listAdapter);
			menulistRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = null;
					// Positions follow the row order in getList: 0 is feedback, 1 is phone, 2 is
					// home.
					switch (position) {
					case 0://留言反馈
						i = new Intent(UserOrderList_New_Activity.this,
								ContactCustomerServiceActivity.class);
						startActivity(i);
						break;
					case 1://打电话
						callphone();
						break;
					case 2://返回HOME
						MyApplication.setReturnToTheHomePage(0);
						i = new Intent(UserOrderList_New_Activity.this, HomePageActivity.class);
						// NEW_TASK together with CLEAR_TASK clears the existing task before the
						// home page starts, so Back cannot return to this screen.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(i);
						break;
					default:
						break;
					}
					// Closes the menu after any row tap, including positions that have no action.
					if (popRight != null && popRight.isShowing()) {
						popRight.dismiss();
					}
				}
			});

			// 加载布局，生成Pop
			popRight = new PopupWindow(layoutRight,uol_btn_fun.getWidth(), LayoutParams.WRAP_CONTENT);
			// A background drawable, here fully transparent, is needed on older platforms for
			// setOutsideTouchable to take effect.
			ColorDrawable cd = new ColorDrawable(0);
			popRight.setBackgroundDrawable(cd);
			// 设置动画
			popRight.setAnimationStyle(R.style.AnimationFade);
			popRight.update();
			popRight.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			popRight.setTouchable(true);
			popRight.setOutsideTouchable(true);
			popRight.setFocusable(true);
			//在rlTopBar下方显示弹框
			popRight.showAsDropDown(rlTopBar, 0, 0, 5);

			// A touch outside the popup closes it and is consumed, so it does not also act on the
			// screen beneath.
			popRight.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popRight.dismiss();
						return true;
					}
					return false;
				}

			});
		}

	}

	/**
	 * Rebuilds menulist on each call with three rows. Each row is a map holding a drawable id
	 * under pic and a label under name.
	 */
	public List<Map<String, Object>> getList() {
		
		menulist = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pic", R.drawable.msg_icon_back);
		map.put("name", getString(R.string.leave_msg));
		menulist.add(map);
		
		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.dial_phone_);
		map.put("name", getString(R.string.service));
		menulist.add(map);
		

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.home_back);
		map.put("name", getString(R.string.order_confirm_gohome));
		menulist.add(map);

		return menulist;
	}

	// 拨打客服电话
	public void callphone() {

		// The number comes from string resources and is dialed only after the user confirms.
		dialogphone(getString(R.string.customerService_phone_num));

	}

	// 对话框拨打电话方法
	public void dialogphone(final String tel) {
		// 自定义提示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);//确认后跳转到手机默认的拨号页面
		builder.setMessage("您确定拨打客服电话：\n" + tel + "?");
		// The neutral button has an empty listener, so it only closes the dialog.
		builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setPositiveButton(getString(R.string.ShoppingCart_Dialog_queding), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call, so no call permission is involved.
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ tel));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		builder.create().show();
	}
}
