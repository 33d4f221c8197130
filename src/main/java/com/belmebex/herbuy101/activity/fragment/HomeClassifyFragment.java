/*
 * Shows a two-tab screen of product categories and brands, loading each tab's data from the
 * backend the first time that tab is selected. Tab clicks go through switch_tab, which swaps the
 * highlighted label and the visible list and queues fetch runnables on the shared
 * ThreadPoolManager. All three requests report to one ResponseCallBack that tells them apart by
 * request code. The two category levels are held until both have arrived and are then given
 * together to ProductClassListAdapter. The brand list is turned into SortModel rows, sorted by
 * pinyin and bound with a letter side bar, and tapping a category or a brand opens
 * ClassProductListActivity with msg1 marking which kind of item was chosen.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.ClassProductListActivity;
import com.belmebex.herbuy101.activity.SearchProductActivity;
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
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class HomeClassifyFragment extends Fragment{

    private ListView lv_brand_tab;
    private ListView lv_class_tab;
    private ImageView iv_back;
    private TextView tv_brand_tab;
    private TextView tv_class_tab;
    private ImageView iv_search;
    private Activity mContext;
    private FrameLayout fl_brand_view;
    protected BitmapUtils bitmapUtils;
    protected BitmapUtils bitmapUtilsAvatar;
    private final String TAG = getClass().getSimpleName();
    /**
     * True while the category tab is the selected one; it starts false so that the first
     * switch_tab(0) call selects the category tab.
     */
    private boolean tab_class = false;
    private GetData mGetData;
    private  ProductClassListAdapter listAdapter ;
    /**
     * Level-1 and level-2 category lists from responses 106 and 107; both must be stored before
     * setAlldata builds the category adapter.
     */
    private  List<JsonMap<String,Object>> data_one;
    private  List<JsonMap<String,Object>> data_two;
    private int curData = 0 ; // category level (1 or 2) whose data arrived first

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_product_class,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        mGetData = new GetData(mContext);
        bitmapUtils = this.getMyApplication().getBitmapUtils();
        bitmapUtilsAvatar = this.getMyApplication().getBitmapUtilsAvatar();
        assignViews(view);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Comes last among the setup steps because it may start the category requests, whose
        // handling uses mContext, mGetData and the bitmap helpers set above.
        switch_tab(0);
        ImmersedNotificationBar bar = new ImmersedNotificationBar(mContext);
        bar.setStateBarColor(getResources().getColor(R.color.title_home));
    }

    protected final MyApplication getMyApplication() {
        // Casts the application context, so it needs mContext to be set first and the app's
        // Application class to be MyApplication.
        return (MyApplication) mContext.getApplicationContext();
    }

    private void getBrandData() {
        ThreadPoolManager.getInstance().execute(GetBrand_Runnable);
    }

    /**
     * Both levels are queued on the pool at once, so their responses may come back in either
     * order; setdata waits for both.
     */
    private void getClassData(){
        ThreadPoolManager.getInstance().execute(GetOneLevel_Runnable);
        ThreadPoolManager.getInstance().execute(GetTwoLevel_Runnable);
    }

    private void assignViews(View view) {

        iv_back = (ImageView) view.findViewById(R.id.class_iv_back);
        tv_brand_tab = (TextView) view.findViewById(R.id.tv_brand_tab);
        tv_class_tab = (TextView) view.findViewById(R.id.tv_class_tab);
        iv_search = (ImageView) view.findViewById(R.id.class_iv_search);

        lv_class_tab = (ListView) view.findViewById(R.id.listView);

        fl_brand_view = (FrameLayout) view.findViewById(R.id.product_brand_view);
        lv_brand_tab = (ListView) view.findViewById(R.id.brand_select_new_lv);
        dialog = (TextView) view.findViewById(R.id.brand_select_new_dialog);
        sideBar = (SideBar) view.findViewById(R.id.brand_select_new_sidrbar);

        tv_class_tab.setOnClickListener(click);
        tv_brand_tab.setOnClickListener(click);
        iv_back.setOnClickListener(click);
        iv_search.setOnClickListener(click);
        // Position i indexes SourceDateList, the same list that initView sorted in place and gave
        // to brandAdapter, so rows and data line up; msg1 = 2 marks a brand choice.
        lv_brand_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent(mContext, ClassProductListActivity.class);
                intent.putExtra("msg1",2);
                intent.putExtra("msg3", SourceDateList.get(i).getId());
                intent.putExtra("msg2",SourceDateList.get(i).getName());
                startActivity(intent);
            }
        });
    }
    /**
     * Shared by the back button, the two tab labels and the search icon; back finishes the whole
     * hosting activity, not only this fragment.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.class_iv_back:
                    mContext.finish();
                    break;

                case R.id.tv_brand_tab:
                    switch_tab(2);
                    break;
                case R.id.tv_class_tab:
                    switch_tab(1);
                    break;

                case R.id.class_iv_search:
                    Intent intent = new Intent(mContext, SearchProductActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Called once per category response with its level. The first arrival is only recorded in
     * curData, and the other level's arrival triggers setAlldata. Example: level 2 arrives first,
     * so curData becomes 2; then level 1 arrives, setdata(1) sees curData 2 and new_res 1, and the
     * adapter is built. A repeat of the level already recorded does nothing, and curData is never
     * reset.
     */
    private void setdata(int new_res) {
        if (curData == 0) curData = new_res;
        else if (curData == 1 && new_res == 2) {
            setAlldata();
        } else if (curData == 2 && new_res == 1) {
            setAlldata();
        }
    }
    public void setListener() {

    }

    private void setAlldata() {
        // A fresh adapter is made from both level lists plus the category click callBack; setdata
        // calls this only after both responses have been stored.
        listAdapter = new ProductClassListAdapter(mContext,data_one,data_two,R.layout.item_class_list,new String[]{},new int[]{},0,bitmapUtils,bitmapUtilsAvatar,callBack);
        lv_class_tab.setAdapter(listAdapter);
    }
    /**
     * x selects the action: 0 toggles between the two tabs, 1 selects the category tab and 2 the
     * brand tab, and 1 or 2 do nothing if that tab is already showing. Each branch restyles both
     * labels, swaps list visibility and updates tab_class before any fetch.
     */
    private void switch_tab(int x) {
        switch (x) {
            case 0:
                if (!tab_class)  {
                    tv_class_tab.setBackgroundResource(R.drawable.tab_square_right);
                    tv_brand_tab.setBackgroundResource(0);
                    tv_class_tab.setTextAppearance(mContext, R.style.all_view_top_titletext_white);
                    tv_brand_tab.setTextAppearance(mContext, R.style.all_view_top_16titletext);
                    tab_class = true;
                    lv_class_tab.setVisibility(View.VISIBLE);
                    lv_brand_tab.setVisibility(View.GONE);
                    // On the first call data_brand is still null, so this starts both category
                    // requests.
                    if (data_brand==null)getClassData();
                } else {
                    tv_class_tab.setBackgroundResource(0);
                    tv_brand_tab.setBackgroundResource(R.drawable.tab_square_left);
                    tv_class_tab.setTextAppearance(mContext, R.style.all_view_top_16titletext);
                    tv_brand_tab.setTextAppearance(mContext, R.style.all_view_top_titletext_white);
                    tab_class = false;
                    lv_class_tab.setVisibility(View.GONE);
                    lv_brand_tab.setVisibility(View.VISIBLE);
                    if (data_one==null)getBrandData();
                }

                break;
            case 1:
                if (!tab_class) {
                    tv_class_tab.setBackgroundResource(R.drawable.tab_square_right);
                    tv_brand_tab.setBackgroundResource(0);
                    tv_class_tab.setTextAppearance(mContext, R.style.all_view_top_titletext_white);
                    tv_brand_tab.setTextAppearance(mContext, R.style.all_view_top_16titletext);
                    tab_class = true;
                    lv_class_tab.setVisibility(View.VISIBLE);
                    lv_brand_tab.setVisibility(View.GONE);
                    // Both levels are fetched again only while no level-1 list has been stored.
                    if (data_one==null)getClassData();
                }
                break;
            case 2:
                if (tab_class) {
                    tv_class_tab.setBackgroundResource(0);
                    tv_brand_tab.setBackgroundResource(R.drawable.tab_square_left);
                    tv_class_tab.setTextAppearance(mContext, R.style.all_view_top_16titletext);
                    tv_brand_tab.setTextAppearance(mContext, R.style.all_view_top_titletext_white);
                    tab_class = false;
                    lv_class_tab.setVisibility(View.GONE);
                    lv_brand_tab.setVisibility(View.VISIBLE);
                    // Brands are fetched only while no brand list has been stored; each brand
                    // response runs initView.
                    if (data_brand==null)getBrandData();
                }
                break;
        }
    }
    private  BrandSelectAdapter brandAdapter;

    private TextView dialog;
    /**
     * Brand rows built by filledData; initView sorts this list in place and the item click
     * listener reads it by list position.
     */
    private List<SortModel> SourceDateList;
    private  List<JsonMap<String,Object>> data_brand;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    private SideBar sideBar;

    /**
     * Must run after SourceDateList is set, since it sorts that list; it binds a new
     * BrandSelectAdapter each time a brand response arrives.
     */
    public void initView(){

        sideBar.setTextView(dialog);
        /**
         * 设置右侧触摸监听
         */
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = brandAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 for a letter that no brand starts with, and the
                // list is then left where it is.
                if(position!=-1){
                    lv_brand_tab.setSelection(position);
                }
            }
        });
        // 根据a-z进行排序源数据
        Collections.sort(SourceDateList, pinyinComparator);
        brandAdapter = new BrandSelectAdapter(mContext,SourceDateList);
        lv_brand_tab.setAdapter(brandAdapter);
    }

    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(List<JsonMap<String,Object>> data) {
        // One SortModel per brand map, kept in the order received; a missing BrandId becomes 0.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < data.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(data.get(i).getStringNoNull("BrandName"));
            sortModel.setId(data.get(i).getInt("BrandId",0));
            sortModel.setEnglishName(data.get(i).getStringNoNull("EnglishName"));
            sortModel.setBrandCode(data.get(i).getStringNoNull("BrandCode"));
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(data.get(i).getStringNoNull("BrandName"));
            // Only the first pinyin character picks the section: a name whose pinyin starts with
            // "b" goes under B, while one starting with a digit or symbol goes under #.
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
    /**
     * Request code 123 tags the brand response so the shared callback can route it; no parameters
     * are sent.
     */
    private Runnable GetBrand_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String,Object> params = new JsonMap<>();
                mGetData.doPost(callback, "http://api.shop-backend.example/Brand/GetList/",params, 123);
            } catch (Exception e) {
                // Exceptions raised while issuing a request are only printed, so no toast appears
                // and the list for that request stays null.
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests level-1 categories under code 106; GetTwoLevel_Runnable below differs only in Level
     * 2 and code 107.
     */
    private Runnable GetOneLevel_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String,Object> params = new JsonMap<>();
                params.put("Level", 1);
                mGetData.doPost(callback, "http://api.shop-backend.example/Category/GetList/",params, 106);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private Runnable GetTwoLevel_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String,Object> params = new JsonMap<>();
                params.put("Level", 2);
                mGetData.doPost(callback, "http://api.shop-backend.example/Category/GetList/",params, 107);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Single handler for codes 106, 107 and 123. On success the rows are read from the response's
     * List entry, otherwise error_msg is shown as a toast. The size check is on the whole response
     * map, not on the List rows.
     */
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

        @Override
        public void response(JsonMap<String,Object> data, int requestCode, int index) {
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                List<JsonMap<String,Object>> mdata = data.getList_JsonMap("List");
                if (data.size() > 0) {
                    if (requestCode == 106) {
                        data_one = mdata;
                        Log.i("===", "response: data_one "+ data_one.toString());
                        Log.i("===", "response: ");
                        setdata(1);
                    } else if (requestCode == 107) {
                        data_two = mdata;
                        Log.i("===", "response: data_two "+ data_two.toString());
                        setdata(2);
                    }else if (requestCode == 123) {
                        data_brand = mdata;
                        SourceDateList = filledData(data_brand);
                        // setListener has an empty body, so initView does all of the brand list
                        // wiring.
                        initView();
                        setListener();
                    }
                }
            } else {
                Toast.makeText(mContext, data.getString("error_msg"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void responseList(List<JsonMap<String, Object>> data, int requestCode, int index) {

        }
    };

    /**
     * Given to ProductClassListAdapter; a tapped category opens the product list with msg1 = 1,
     * the category id (0 if absent) as msg3 and its name as msg2.
     */
    private PublicClassGridAdapter.ClassCallBack callBack = new PublicClassGridAdapter.ClassCallBack() {

        @Override
        public void onclass(JsonMap<String,Object> data, int type, int position) {
            Intent intent = new Intent(mContext, ClassProductListActivity.class);
            intent.putExtra("msg1",1);
            intent.putExtra("msg3",data.getInt("CategoryId",0));
            intent.putExtra("msg2",data.getStringNoNull("CategoryName"));
            startActivity(intent);
        }
    };

}
