/*
 * Loads the full category list as JSON, shows it in a single-column pull-to-refresh XListView, and
 * reuses it if already held. onViewCreated first sets up the views with the loading panel shown,
 * then initData either requests the categories or binds the held list at once. A successful first
 * load builds the adapter and only then registers the pull-to-refresh listener, so refreshing is
 * unavailable until data has arrived. A refresh repeats the same request and pushes the new list
 * into the existing adapter, while any failed request shows the failure panel.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.ClassifyListAdapter;
import com.belmebex.herbuy101.bean.CategoryGetAllBean;
import com.belmebex.herbuy101.util.OKHttpUtilManager;

import java.io.IOException;
import java.util.List;

import me.maxwin.view.XListView;

import okhttp3.Call;

public class ClassifyFragment extends Fragment {

    private XListView xlv;
    private List<CategoryGetAllBean> beanList;
    private ClassifyListAdapter adapter;
    private LinearLayout loadingData;
    private RelativeLayout loading_failed;
    private Activity activity;

    public ClassifyFragment() {
        super();
    }

    /**
     * The passed activity is overwritten by getActivity() in onViewCreated.
     */
    public ClassifyFragment(Activity activity) {
        super();
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.classify_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();

        initView(view);
        initData();
    }

    private void setListener() {
        xlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                pullDownRefreshData();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * Same request as initData, but it feeds the existing adapter instead of building one.
     */
    private void pullDownRefreshData() {
        OKHttpUtilManager.getInstance().postForm(activity, "http://api.shop.example/Category/GetAll/",
                new OKHttpUtilManager.DataCallbackJson() {

                    @Override
                    public void getData(String data) {
                        // A null body leaves the list unchanged and the refresh header running,
                        // because stopRefresh is only reached inside this branch.
                        if (null != data) {
                            try {
                                Gson gson = new Gson();
                                // If parsing throws, beanList keeps its previous value and that
                                // list is pushed to the adapter again.
                                beanList = gson.fromJson(data, new TypeToken<List<CategoryGetAllBean>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (null != adapter) {
                                adapter.updateBean(beanList);
                                adapter.notifyDataSetChanged();
                            }
                            // Resets the refresh time text to empty, then ends the pull-down
                            // animation.
                            xlv.setRefreshTime("");
                            xlv.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure shows the error panel and hides loading but keeps the current
                        // list and adapter.
                        loading_failed.setVisibility(View.VISIBLE);
                        loadingData.setVisibility(View.GONE);

                        xlv.setRefreshTime("");
                        xlv.stopRefresh();
                    }
                });
    }

    private void initAdapter() {
        loadingData.setVisibility(View.GONE);
        // beanList may still be null here when parsing failed; the adapter receives it as is.
        adapter = new ClassifyListAdapter(activity, beanList);
        xlv.setAdapter(adapter);
    }

    private void initData() {
        // Only a fragment that has never received categories issues the request; a held list is
        // bound straight away in the else branch.
        if (null == beanList) {
            OKHttpUtilManager.getInstance().postForm(activity, "http://api.shop.example/Category/GetAll/",
                    new OKHttpUtilManager.DataCallbackJson() {

                        @Override
                        public void getData(String data) {
                            // With a null body neither the adapter nor the listener is set, so the
                            // loading panel stays visible.
                            if (null != data) {
                                try {
                                    Gson gson = new Gson();
                                    beanList = gson.fromJson(data, new TypeToken<List<CategoryGetAllBean>>() {
                                    }.getType());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                initAdapter();
                                // Registered only after the first data arrives, so pull-to-refresh
                                // cannot fire before an adapter exists.
                                setListener();
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            loading_failed.setVisibility(View.VISIBLE);
                            loadingData.setVisibility(View.GONE);
                        }
                    });
        } else {
            initAdapter();
            setListener();
        }
    }

    private void initView(View view) {
        xlv = (XListView) view.findViewById(R.id.xlv);
        loadingData = (LinearLayout) view.findViewById(R.id.loadingData);
        loading_failed = (RelativeLayout) view.findViewById(R.id.loading_failed);

        // Starting state: loading shown and failure hidden, until a response either builds the
        // adapter or shows the failure panel.
        loadingData.setVisibility(View.VISIBLE);
        loading_failed.setVisibility(View.GONE);

        xlv.setColumnNumber(1);
        // Paging is off and only pull-down refresh is enabled, since the whole category list comes
        // in one response.
        xlv.setPullLoadEnable(false);
        xlv.setPullRefreshEnable(true);

        View emptyView = LayoutInflater.from(activity).inflate(R.layout.nodata_classproduct, null);
        ((TextView) emptyView.findViewById(R.id.strnodata)).setText("暂无分类...");
        ((ViewGroup) xlv.getParent()).addView(emptyView);
        xlv.setEmptyView(emptyView);
    }

}
