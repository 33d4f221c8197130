/*
 * Shows three article categories as pages of a swipe pager, with a tab header, an underline
 * marking the current tab and a drop-down grid for picking a region. onCreate reads the starting
 * page from the extra "SelectPosition", binds the views and starts two form posts. The first loads
 * subcategories: its first three entries name the tabs and each gets one fragment, and the tab,
 * arrow and page listeners are wired only once these categories are available. The second loads
 * regions, with an "all" entry of id -1 added at the front. The chosen region id is kept in
 * originId, reset to -1 on each page change and passed to the current fragment whenever the
 * drop-down closes.
 */
package com.belmebex.herbuy101.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.fragment.TaiwanFashionFragment;
import com.belmebex.herbuy101.adapter.TaiWanFashionAdapter;
import com.belmebex.herbuy101.adapter.TaiWanFashionTabsAdapter;
import com.belmebex.herbuy101.bean.ArticleGetSubCategoryListBean;
import com.belmebex.herbuy101.bean.OriginGetListBean;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.OKHttpUtilManager;
import com.belmebex.herbuy101.util.UmengClickUtils;
import com.belmebex.herbuy101.view.NoPreloadViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 台湾时尚界面，由三个界面组成
 */

public class TaiWanFashionActivity extends FragmentActivity implements View.OnClickListener, TaiwanFashionFragment.ShowAllCallBack{
    
    private ImageView btn_back;
    //顶部的三个标题
    private RelativeLayout tabs_one, tabs_two, tabs_three;
    private TextView title_one, title_two, title_three;
    private View lines_one, lines_two, lines_three;
    /**
     * Indices 0 to 2 match the pager pages, so a page position picks its underline directly.
     */
    private List<View> linesList = new ArrayList<>();
    private LinearLayout arrow_layout;
    private ImageView arrow;
    private NoPreloadViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<OriginGetListBean> originBeanList;
    
    private ImmersedNotificationBar notificationBar;
    private PopupWindow pw;

    /**
     * Used as an index into linesList, the pager and the category list, so callers must pass 0, 1
     * or 2. It is updated on every page change.
     */
    private int selectPosition; //传递进来的展示位置。

    //数据
    private ArticleGetSubCategoryListBean articleBean;
    private RelativeLayout loading_failed;
    private LinearLayout loadingData;
    /**
     * The underline now visible, hidden when another page is selected.
     */
    private View lastLine; //上个Line

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_taiwan_fashion);
        UmengClickUtils.addEventClck(this,"ArticleList");
        notificationBar = new ImmersedNotificationBar(this);
        notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
        
        // Read before initView, which uses it at once to show the starting underline.
        selectPosition = getIntent().getIntExtra("SelectPosition", -1);
        initView();
        initData();
        
    }
    private void initData() {
        // On first creation articleBean is still null, so the request is made; the else branch
        // builds the pages from categories already held.
        if (articleBean == null) {
            //获取分类 title标题
            HashMap<String, String> map = new HashMap<>();
            map.put("CategoryCode", "herbuy101.home.all");
            try {
                OKHttpUtilManager.getInstance().postForm(this, "http://api.shop.example/Article/GetSubCategoryList/", ArticleGetSubCategoryListBean.class, map, new OKHttpUtilManager.DataCallback<ArticleGetSubCategoryListBean>() {
                    @Override
                    public void getData(ArticleGetSubCategoryListBean data) {
                        // Stored before setTopButton and initAdapter because both read
                        // articleBean.
                        articleBean = data;
                        setTopButton();
                        initAdapter();
                        setListenter();
                    }
        
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure the error view replaces the loading view, and the tabs and
                        // arrow stay unwired.
                        loading_failed.setVisibility(View.VISIBLE);
                        loadingData.setVisibility(View.GONE);
                    }
                });
            } catch (IOException e) {
                // Covers an IOException thrown by postForm itself; it is only printed and the
                // loading view stays up.
                e.printStackTrace();
            }
        }
        else {
            setTopButton();
            initAdapter();
            setListenter();
        }

        //地区列表
        OKHttpUtilManager.getInstance().postForm(this, "http://api.shop.example/Origin/GetList/", new OKHttpUtilManager.DataCallbackJson() {
            @Override
            public void getData(String json) {
                if (json != null) {
                    try {
                        // A TypeToken carries the generic list type to Gson; a parse error is
                        // printed and leaves originBeanList null.
                        List<OriginGetListBean> beanList = new Gson().fromJson(json, new TypeToken<List<OriginGetListBean>>() {
                        }.getType());
                        addHeadData(beanList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 增加头部数据
     * @param beanList
     */
    private void addHeadData(List<OriginGetListBean> beanList) {

        // Position 0 is a made-up "全部" entry with id -1, the same value originId holds at start
        // and after each page change.
        originBeanList = new ArrayList<>();

        OriginGetListBean bean = new OriginGetListBean();
        bean.setOriginId(-1);
        bean.setOriginName("全部");
        originBeanList.add(bean);
        originBeanList.addAll(beanList);
    }


    private void setTopButton() {
        // Needs at least three entries in the category list; the tabs use entries 0, 1 and 2 in
        // order.
        title_one.setText(articleBean.getList().get(0).getCategoryName());
        title_two.setText(articleBean.getList().get(1).getCategoryName());
        title_three.setText(articleBean.getList().get(2).getCategoryName());
    }



    
    private void initAdapter() {
        loadingData.setVisibility(View.GONE);
        // Each fragment gets the category code at its tab's index, so page i shows category i.
        fragmentList.add(new TaiwanFashionFragment(articleBean.getList().get(0).getCategoryCode()));
        fragmentList.add(new TaiwanFashionFragment(articleBean.getList().get(1).getCategoryCode()));
        fragmentList.add(new TaiwanFashionFragment(articleBean.getList().get(2).getCategoryCode()));
        TaiWanFashionAdapter adapter = new TaiWanFashionAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // Opens the page passed in the intent, which matches the underline initView already
        // showed.
        viewPager.setCurrentItem(selectPosition);
    }
    private void initView() {
        btn_back = (ImageView) findViewById(R.id.btn_back);
        tabs_one = (RelativeLayout) findViewById(R.id.tabs_one);
        tabs_two = (RelativeLayout) findViewById(R.id.tabs_two);
        tabs_three = (RelativeLayout) findViewById(R.id.tabs_three);
        
        title_one = (TextView) findViewById(R.id.title_one);
        title_two = (TextView) findViewById(R.id.title_two);
        title_three = (TextView) findViewById(R.id.title_three);
        //用于标识 当前的分类
        lines_one = findViewById(R.id.lines_one);
        lines_two = findViewById(R.id.lines_two);
        lines_three = findViewById(R.id.lines_three);
        linesList.add(lines_one);
        linesList.add(lines_two);
        linesList.add(lines_three);
        // Shows the underline of the starting tab and remembers it, so the first page change knows
        // which one to hide.
        linesList.get(selectPosition).setVisibility(View.VISIBLE);
        lastLine = linesList.get(selectPosition);

        
        arrow_layout = (LinearLayout) findViewById(R.id.arrow_layout);
        arrow = (ImageView) findViewById(R.id.arrow);
        
        viewPager = (NoPreloadViewPager) findViewById(R.id.viewPager);
        
        loadingData = (LinearLayout) findViewById(R.id.loadingData);
        loading_failed = (RelativeLayout) findViewById(R.id.loading_failed);
        loadingData.setVisibility(View.VISIBLE);
        loading_failed.setVisibility(View.GONE);
        
        // Only the back button is wired here; the tabs and arrow wait for setListenter.
        btn_back.setOnClickListener(this);
        
        
    }
    
    private void setListenter() {
        tabs_one.setOnClickListener(this);
        tabs_two.setOnClickListener(this);
        tabs_three.setOnClickListener(this);
        arrow_layout.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new NoPreloadViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The new underline is shown before lastLine is hidden and replaced.
                linesList.get(position).setVisibility(View.VISIBLE);
                lastLine.setVisibility(View.INVISIBLE);
                lastLine = linesList.get(position);
                // onDismiss reads the category code by selectPosition, so it must follow the
                // pager.
                selectPosition = position;
                originId = -1; //换页的时候 originId设为初始
            }
    
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:  //返回
                finish();
                break;
            case R.id.tabs_one:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tabs_two:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tabs_three:
                viewPager.setCurrentItem(2);
                break;
            case R.id.arrow_layout:
                // The drop-down opens only after the region list has arrived and has at least one
                // entry.
                if (originBeanList != null && originBeanList.size() > 0) {
                    openWindow(originBeanList);
                    // The arrow points up while the drop-down is open; onDismiss turns it back
                    // down.
                    arrow.setImageResource(R.drawable.arrows_up);
                }
                break;
        }
    }



    //地区列表
    private void openWindow(List<OriginGetListBean> originBeanList) {
        View v = LayoutInflater.from(this).inflate(R.layout.fashion_area, null);
        GridView gridView = (GridView) v.findViewById(R.id.gridView);
        // The adapter gets the current originId to mark the chosen region, and clickCallBack to
        // report taps.
        TaiWanFashionTabsAdapter gridViewAdapter = new TaiWanFashionTabsAdapter(this, originBeanList, originId, clickCallBack);
        gridView.setAdapter(gridViewAdapter);
        pw = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        // With a background set, an outside-touchable and focusable PopupWindow closes on outside
        // taps and the back key.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setFocusable(true);
        pw.showAsDropDown(arrow_layout);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                arrow.setImageResource(R.drawable.arrows_down);
    
                // Runs on every dismiss, with or without a pick. For example, picking a region
                // with id 5 on page 1 gives fragment 1 the code of category 1 and 5.
                TaiwanFashionFragment fragment = (TaiwanFashionFragment) fragmentList.get(viewPager.getCurrentItem());
                fragment.setSelectAreaOriginId(articleBean.getList().get(selectPosition).getCategoryCode(), originId);
            }
        });
    }
    
    //地区列表
    private int originId = -1;
    
    private TaiWanFashionTabsAdapter.ClickCallBack clickCallBack = new TaiWanFashionTabsAdapter.ClickCallBack() {
        @Override
        public void itemClick(int position, int id) {
            // The id is stored before dismiss, so onDismiss passes the new choice to the fragment.
            originId = id;
            pw.dismiss();
        }
    };
    
    /**
     * 选中所有的回调
     */
    @Override
    public void updateOriginId(int originId) {
        // Lets a fragment reset the region choice, for example back to the "all" entry.
        this.originId = originId;
    }
}
