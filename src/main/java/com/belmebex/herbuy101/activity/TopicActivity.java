/*
 * Shows one topic. Its title comes from the extra "topicName", and its id from the extra "id" (0
 * if missing) is appended to the topic endpoint and loaded once into the RecyclerView adapter. Ad
 * taps in the adapter are looked up in topicBean's ad image list and routed by target type to a
 * web page, goods detail, product detail or the home page.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.TopicAdapter;
import com.belmebex.herbuy101.bean.TopicBean;
import com.belmebex.herbuy101.util.OKHttpUtilManager;
import com.belmebex.herbuy101.util.getdata.GetDataConfing;
import com.belmebex.herbuy101.view.RollAdView;

import java.io.IOException;

import okhttp3.Call;

public class TopicActivity extends AymActivity {
    
    private LinearLayout loadingData;
    private RelativeLayout loading_failed;
    
    private RecyclerView recyclerView;
    private TopicAdapter topicAdapter;
    private TopicBean topicBean;
    /**
     * Topic id from the intent; 0 when the extra is absent.
     */
    private int id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        
        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        String topicName = intent.getStringExtra("topicName");
        initActivityTitle(topicName, true);
        initViews();
        initData();
    
        // topicAdapter is used in the success callback, so it must exist by the time the reply is
        // delivered.
        initAdapter();
    }
    
    private void initAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        topicAdapter = new TopicAdapter(this, adOnClickCallBack);
        recyclerView.setAdapter(topicAdapter);
    }
    
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    
        loadingData = (LinearLayout) findViewById(R.id.loadingData);
        loading_failed = (RelativeLayout) findViewById(R.id.loading_failed);
    
        loadingData.setVisibility(View.VISIBLE);
    }
    
    private void initData() {
    
        try {
            // Requests only while no topic is loaded.
            if (topicBean == null) {
                OKHttpUtilManager.getInstance().postForm(this, GetDataConfing.TOPIC_GETTOPIC + id, TopicBean.class, new OKHttpUtilManager.DataCallback<TopicBean>() {
                    @Override
                    public void getData(TopicBean bean) {
                        loadingData.setVisibility(View.GONE);
                        topicBean = bean;
                        topicAdapter.setTopicBean(topicBean);
                        topicAdapter.notifyDataSetChanged();
                    }
    
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure the error view replaces the loading view, and the adapter
                        // stays empty.
                        loadingData.setVisibility(View.GONE);
                        loading_failed.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    
    private RollAdView.AdOnClickCallBack adOnClickCallBack = new RollAdView.AdOnClickCallBack() {
        @Override
        public void adOnClick(int position) {
            // position indexes topicBean's ad image list, so ads can only be tapped after a
            // successful load.
            int type = topicBean.getAdImageList().get(position).getTargetType();
            String url = topicBean.getAdImageList().get(position).getTargetUrl();
            String goodsNumber = topicBean.getAdImageList().get(position).getTargetCode();
            adClickResponse(type, url, goodsNumber);
        }
    };
    
    private void adClickResponse(int type, String url, String goodsNumber) {
        switch (type) {
            case 1:
                if (url != null && !"".equals(url) && !url.equals("http://")) {
                    Intent intent = new Intent(this, AdTypeActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                break;
            case 2:
                if (!"".equals(goodsNumber)) {
                    Intent intent = new Intent(this, CommoditydDetailsActivity.class);
                    intent.putExtra("GoodsNumber", goodsNumber);
                    startActivity(intent);
                }
                break;
            case 3:
                Intent intent = new Intent(this, ProductDetailActivity.class);
                intent.putExtra("GroupBuyingItemId", goodsNumber);
                startActivityForResult(intent, 3);
                break;
            case 30:
                //这个逻辑需要到fragment中操作，先跳转页面到HomePage界面，然后在跳转到尝试购界面
                Intent intent1_30 = new Intent(this, HomePageActivity.class);
                // The home page reads this extra to go on to the fragment named here.
                intent1_30.putExtra("topic", "ImGoingToAttemptFragment");
                startActivity(intent1_30);
                break;
        }
    }
}
