/*
 * Shows a brand list grouped by initial letter, with a letter side bar for jumping within it, and
 * opens a product list for the tapped brand. onViewCreated finds the views and, if no brands are
 * held yet, sends a request on a thread-pool thread via GetData. The shared callback turns the
 * response rows into SortModel entries and sorts them by letter. It then binds them through the
 * no-argument initView and attaches the click listener, in that order, since both read
 * SourceDateList and the views found earlier.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.ClassProductListActivity;
import com.belmebex.herbuy101.adapter.BrandSelectAdapter;
import com.belmebex.herbuy101.util.CharacterParser;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.PinyinComparator;
import com.belmebex.herbuy101.view.SideBar;
import com.belmebex.herbuy101.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class BrandFragment extends Fragment {

    private ListView listView;
    private TextView dialog;
    private BrandSelectAdapter brandAdapter;
    private SideBar sideBar;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Built from data_brand by filledData and sorted in place before the adapter gets it, so list
     * positions index this list directly.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;

    private Activity activity;

    public BrandFragment() {
    }

    /**
     * The stored activity is replaced by getActivity() in onViewCreated, so this value only
     * matters before the view exists.
     */
    public BrandFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Raw response rows; null until the first successful brand response, and used to skip
     * re-requesting.
     */
    private List<JsonMap<String, Object>> data_brand;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.brand_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // instancialize the CharacterParser class
        characterParser = CharacterParser.getInstance();
        // initial the pinyinComparator
        pinyinComparator = new PinyinComparator();
        // GetData is created here rather than at field time because it needs the attached
        // activity.
        activity = getActivity();
        mGetData = new GetData(activity);
        initView(view);

        // Requests brands only when this instance has received none yet; otherwise the list is not
        // rebound here.
        if (data_brand == null) {
            getBrandData();
        }
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.brand_select_new_lv);
        dialog = (TextView) view.findViewById(R.id.brand_select_new_dialog);
        sideBar = (SideBar) view.findViewById(R.id.brand_select_new_sidrbar);
        sideBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a ThreadPoolManager thread; the empty params map is sent as the form body, and
     * COMMAND_GETBRAND comes back as task_id so the callback can route the reply.
     */
    private Runnable GetBrand_Runnable = new Runnable() {
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                mGetData.doPost(callback,
                        "http://api.shop.example/Brand/GetList/", params,
                        COMMAND_GETBRAND);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private GetData mGetData;
    private static final int COMMAND_GETBRAND = 123;

    private void getBrandData() {
        ThreadPoolManager.getInstance().execute(GetBrand_Runnable);
    }

    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

        public void response(JsonMap<String, Object> vo, int task_id,
                             int index) {
            // Any non-success status shows the server's error_msg as a toast instead of touching
            // the list.
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                List<JsonMap<String, Object>> brandList = vo
                        .getList_JsonMap("List");
                // The check is on the whole response map, not on brandList, so a non-empty
                // response with no "List" entries still reaches filledData.
                if (vo.size() > 0) {
                    switch (task_id) {
                        case COMMAND_GETBRAND:
                            data_brand = brandList;
                            SourceDateList = filledData(data_brand);
                            // The no-argument overload, which needs SourceDateList filled and the
                            // views from initView(View) already found.
                            initView();
                            setListener();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                Toast.makeText(activity, vo.getString("error_msg"),
                        Toast.LENGTH_SHORT).show();
            }
        }

        public void responseList(List<JsonMap<String, Object>> v, int task_id,
                                 int index) {
        }
    };

    private List<SortModel> filledData(
            List<JsonMap<String, Object>> data) {
        List<SortModel> mSortList = new ArrayList<SortModel>();
        for (int i = 0; i < data.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(data.get(i).getStringNoNull("BrandName"));
            sortModel.setId(data.get(i).getInt("BrandId", 0));
            sortModel.setEnglishName(data.get(i).getStringNoNull("EnglishName"));
            sortModel.setBrandCode(data.get(i).getStringNoNull("BrandCode"));
            // 汉字转换成拼音
            String pinyin = characterParser
                    .getSelling(data.get(i).getStringNoNull("BrandName"));
            // Takes the first pinyin character, uppercased; this relies on getSelling returning at
            // least one character for substring(0, 1). For example, a pinyin of "nike" yields "N".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                // Letters A to Z become the section letter; anything else, e.g. a leading digit
                // giving "3", is filed under "#".
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }

    public void initView() {
        // 设置右侧触摸监听
        sideBar.setTextView(dialog);
        sideBar
                .setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // 该字母首次出现的位置
                        int position = brandAdapter.getPositionForSection(s
                                .charAt(0));
                        if (position != -1) {
                            listView.setSelection(position);
                        }

                    }
                });

        // Sorted before the adapter is built, so sections and click positions follow the pinyin
        // order.
        Collections.sort(SourceDateList, pinyinComparator);
        brandAdapter = new BrandSelectAdapter(activity, SourceDateList);
        listView.setAdapter(brandAdapter);
    }

    public void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(activity,
                        ClassProductListActivity.class);
                // "msg1" carries the fixed value 2, "msg3" the brand id (0 if the row had no
                // BrandId) and "msg2" the brand name.
                intent.putExtra("msg1", 2);
                intent.putExtra("msg3", SourceDateList.get(position).getId());
                intent.putExtra("msg2", SourceDateList.get(position).getName());
                startActivity(intent);
            }
        });
    }

}
