/*
 * A fragment that shows a single-column, pull-to-refresh list of articles, each fetched by POSTing
 * a category code to the article list endpoint, and opens FashionInformationActivity when an
 * article is tapped. originId picks the query: -1 sends only CategoryCode through updateByCode,
 * and any other value also sends OriginId through updateByTag. A successful full-category response
 * builds the adapter and wires the list listeners. A filtered response only refreshes an adapter
 * that already exists. The host activity must implement ShowAllCallBack, because onAttach casts
 * the context to it and the empty view's button reports the reset back through it.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.FashionInformationActivity;
import com.belmebex.herbuy101.adapter.TaiWanFashionItemAdapter;
import com.belmebex.herbuy101.bean.ArticleGetListBean;
import com.belmebex.herbuy101.util.OKHttpUtilManager;

import java.io.IOException;
import java.util.HashMap;

import me.maxwin.view.XListView;

import okhttp3.Call;

public class TaiwanFashionFragment extends Fragment{
    private XListView listView;
    private TaiWanFashionItemAdapter adapter;
    private ArticleGetListBean articleBean;
    private Activity activity;
    private String categoryCode;
    private int originId=-1;      //-1表示全部
    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * ShowAllCallBack fails there with ClassCastException.
     */
    private ShowAllCallBack showAllCallBack;

    View.OnClickListener showAllClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reloads the whole category, sets the filter back to -1 so a later pull refresh also
            // asks for everything, and tells the host its selection is now -1.
            updateByCode();
            originId=-1;
            showAllCallBack.updateOriginId(-1);
        }
    };

    /**
     * No-arg constructor for platform recreation; the category code is then read back from the
     * arguments in onViewCreated.
     */
    public TaiwanFashionFragment() {
    }
    public TaiwanFashionFragment(String categoryCode) {
        this.categoryCode=categoryCode;
        Bundle args=new Bundle();     //系统重建时从参数取回分类编码
        args.putString("CategoryCode",categoryCode);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //获取实例
        showAllCallBack=(ShowAllCallBack)context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.taiwan_fashion,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity=getActivity();
        // Requires arguments holding CategoryCode, which only the one-argument constructor sets
        // here.
        categoryCode=getArguments().getString("CategoryCode");
        // Each new view starts unfiltered, whatever filter the previous view had.
        originId=-1;
        initView(view);
        // A fragment whose view is rebuilt while it still holds articleBean reuses that data
        // without a request; a new fragment fetches the whole category first.
        initData();

    }
    private void setListener(){
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull refresh repeats whichever query was last chosen, so the list keeps its
                // current filter.
                if(originId==-1){
                    updateByCode();
                }else{
                    updateByTag(categoryCode,originId);
                }
            }

            // Left empty because loading more is turned off in initView.
            @Override
            public void onLoadMore() {
            }
        });
        listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
                //跳转
                Intent intent = new Intent(getActivity(), FashionInformationActivity.class);
                // Positions run one ahead of the article list, so position 1 reads list index 0.
                intent.putExtra("DetailUrl", articleBean.getList().get(position - 1).getDetailUrl());
                intent.putExtra("ImagePath", articleBean.getList().get(position - 1).getImagePath());
                intent.putExtra("Title", articleBean.getList().get(position - 1).getTitle());
                startActivity(intent);
            }
        });
    }
    private void initAdapter(){
        adapter=new TaiWanFashionItemAdapter(activity,articleBean);
        listView.setAdapter(adapter);
    }
    private void initData() {
        if(articleBean==null){
            updateByCode();
        }else{
            initAdapter();
            setListener();
        }
    }

    private void updateByCode() {
        HashMap<String,String> map=new HashMap<>();
        map.put("CategoryCode",categoryCode);
        try {
            OKHttpUtilManager.getInstance().postForm(getActivity(), "http://api.shop.example/Article/GetList/", ArticleGetListBean.class, map, new OKHttpUtilManager.DataCallback<ArticleGetListBean>() {
                @Override
                public void getData(ArticleGetListBean articleGetListBean) {
                    // Each successful full-category reply replaces the adapter and registers the
                    // listeners again; this is the only path that creates the adapter.
                    articleBean=articleGetListBean;
                    initAdapter();
                    setListener();
                    adapter.updateBean(articleBean);
                    adapter.notifyDataSetChanged();
                    // Clears the refresh time label and ends the pull animation, and the failure
                    // branch does the same so the list does not stay in its refreshing state.
                    listView.setRefreshTime("");
                    listView.stopRefresh();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    listView.setRefreshTime("");
                    listView.stopRefresh();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView(View view){
        listView = (XListView)view.findViewById(R.id.listView);
        listView.setColumnNumber(1);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        //添加空布局显示
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The empty view is added to the list's parent so it is part of the layout, and
        // setEmptyView then switches between it and the list.
        View emptyView = inflater.inflate(R.layout.nodata_taiwan_fashion, null);
        emptyView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        TextView tv = (TextView) emptyView.findViewById(R.id.strnodata);
        tv.setText("暂无数据...");
        Button show_all=(Button)emptyView.findViewById(R.id.show_all);
        show_all.setOnClickListener(showAllClick);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
    }

    /**
     * 按分类和产地刷新列表，originId 为 -1 时显示全部
     */
    public void setSelectAreaOriginId(String categoryCode,int originId){
        // Both values are stored so a later pull refresh repeats this filter; for example ("x", 5)
        // posts CategoryCode=x and OriginId=5.
        this.categoryCode=categoryCode;
        this.originId=originId;
        if(originId==-1){
            updateByCode();
        }else{
            updateByTag(categoryCode,originId);
        }
    }

    private void updateByTag(String categoryCode,int originId ){
        HashMap<String,String> map=new HashMap<>();
        map.put("CategoryCode",categoryCode);
        map.put("OriginId",""+originId);
        try {
            OKHttpUtilManager.getInstance().postForm(getActivity(), "http://api.shop.example/Article/GetList/", ArticleGetListBean.class, map, new OKHttpUtilManager.DataCallback<ArticleGetListBean>() {
                @Override
                public void getData(ArticleGetListBean articleGetListBean) {
                    // Until a full-category load has created the adapter, a filtered reply is
                    // dropped and the pull refresh is not stopped.
                    if(adapter!=null){
                        // articleBean is reassigned here as well, so item clicks read from the
                        // list now on screen.
                        adapter.updateBean(articleBean=articleGetListBean);
                        adapter.notifyDataSetChanged();
                        listView.setRefreshTime("");
                        listView.stopRefresh();
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    listView.setRefreshTime("");
                    listView.stopRefresh();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Lets the fragment tell its host which origin filter is now active; -1 means the whole
     * category.
     */
    public interface ShowAllCallBack{
        void updateOriginId(int originId);
    }
}
