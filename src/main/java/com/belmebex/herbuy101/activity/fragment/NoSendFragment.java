/*
 * Shows a pull-to-refresh list of orders for the user id stored in the "sp_userinfo" preferences,
 * fetched with PayStatus "1", OrderStatus 12 and OrderType 0. Requests run on the shared thread
 * pool and all report to one callback, which tells them apart by their request code. Code 169
 * replaces the list, 169 + loadMark appends a page, and 135 is a cancel result that reloads the
 * first page. pageNo is shared by the pull handlers, both runnables and the callback. A cancel
 * starts from the adapter's onAddClick and goes through a confirmation dialog.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.adapter.OrderList_New_Adapter;
import com.belmebex.herbuy101.interfaceutil.OrderListCallBack;
import com.belmebex.herbuy101.util.GoDetailOperator;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 待发货
 *
 */
public class NoSendFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Root inflated in onCreateView; initViews finds every widget inside it, so it must be
     * assigned before initViews runs.
     */
    private View view;
    private GetData mData;
    private PullToRefreshListView pull_nosend;
    private OrderList_New_Adapter adapter;
    /**
     * Page sent as "Page". The first-page runnable resets it to 1, pull-up increments it, and the
     * callback steps it back when a load-more request returns nothing or fails. For example, on
     * page 1 a pull-up makes it 2, and an empty reply sets it back to 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private TextView dialog_name, dialog_confirm, dialog_cancel;
    /**
     * Offset that tags load-more replies: 169 + 800 = 969, which differs from the first-page code
     * 169 and the cancel code 135.
     */
    private int loadMark = 800;
    private LoadingDialog loadingDialog;
    private RelativeLayout no_data;
    //【待发货】列表无数据时显示【继续购买】按钮
    private Button shopping_cart_home_buy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nosend, null);
        mData = new GetData(getActivity());
        // Read by both runnables for the "id" key, so it is set before any request is queued.
        sp = getActivity().getSharedPreferences("sp_userinfo", Activity.MODE_APPEND);
        initViews();
        // Dismissed by the callback on both the success and the failure branches.
        loadingDialog.show();
        ThreadPoolManager.getInstance().execute(
                GetData_NoSend_Runnable);
        return view;
    }


    /**
     * Stays null until the first 169 reply arrives; the pull-up handler checks it to pick which
     * request to send.
     */
    private List<JsonMap<String, Object>> listall;

    private String userId;
    private SharedPreferences sp;
    /**
     * First-page request, used on open, on pull-down and after a successful cancel.
     */
    private Runnable GetData_NoSend_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                userId = sp.getString("id", "");
                pageNo = 1;// 首次加载和刷新都从第一页开始
                JsonMap<String, Object> param = new JsonMap<String, Object>();
                param.put("Page", pageNo);
                param.put("PageSize", pageSize);
                param.put("PayStatus", "1");
                param.put("OrderStatus", 12);
                param.put("OrderType", 0);
                // If no id is stored, userId is the empty default and the URL ends with
                // "GetList/".
                mData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId,
                        param, 169);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same query as the first-page request, but it keeps the current pageNo and uses code 969.
     */
    private Runnable GetData_NoSend_RunnableLoad = new Runnable() {
        @Override
        public void run() {
            try {
                userId = sp.getString("id", "");
                JsonMap<String, Object> param = new JsonMap<String, Object>();
                param.put("Page", pageNo);
                param.put("PageSize", pageSize);
                param.put("PayStatus", "1");
                param.put("OrderStatus", 12);
                param.put("OrderType", 0);
                mData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId,
                        param, loadMark + 169);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 数据回调
     */
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

        @Override
        public void response(JsonMap<String, Object> result, int what, int index) {
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                loadingDialog.dismiss();
                // A null or empty reply takes the "no more data" branch below, whatever the
                // request code.
                if (result != null && result.size() > 0) {
                    // Builds a new list and a new adapter on every first-page reply, so appended
                    // pages are discarded on refresh.
                    if (what == 169) {
                        if (pull_nosend.isRefreshing()) {
                            pull_nosend.onRefreshComplete();
                        }
                        List<JsonMap<String, Object>> listAll_down = result.getList_JsonMap("List");
                        listall = new ArrayList<JsonMap<String, Object>>();
                        listall.addAll(listAll_down);
                        adapter = new OrderList_New_Adapter(getActivity(), listall,
                                listCallBack);
                        adapter.notifyDataSetChanged();
                        pull_nosend.setAdapter(adapter);
                    } else if (what == (169 + loadMark)) {
                        if (pull_nosend.isRefreshing()) {
                            pull_nosend.onRefreshComplete();
                        }
                        List<JsonMap<String, Object>> listAll_up = result.getList_JsonMap("List");
                        listall.addAll(listAll_up);
                        adapter.notifyDataSetChanged();
                    } else if (what == 135) {
                        // On success, reloads from page 1 so the cancelled order leaves the list.
                        if (result.getBoolean("IsSuccess", false)) {
                            ThreadPoolManager.getInstance().execute(
                                    GetData_NoSend_Runnable);
                            //取消订单成功
                            Toast.makeText(getActivity(), getString(R.string.cancel_the_order_successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), result.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (pull_nosend.isRefreshing()) {
                        pull_nosend.onRefreshComplete();
                    }
                    Toast.makeText(getActivity(), "暂无数据了~", Toast.LENGTH_SHORT)
                            .show();
                    // Only a load-more rollback is needed; a first-page request already set pageNo
                    // to 1.
                    if (what == (169 + loadMark)) pageNo -= 1;// 上拉加载没有数据，页码退回
                }
            } else {
                loadingDialog.dismiss();
                if (pull_nosend.isRefreshing()) {
                    pull_nosend.onRefreshComplete();
                }
                // Failure path: the dialog and the refresh spinner are closed here as well, so
                // neither stays on screen.
                if (what == (169 + loadMark)) pageNo -= 1;// 上拉加载失败，页码退回
            }
        }

        // This fragment's requests are handled only through response.
        @Override
        public void responseList(List<JsonMap<String, Object>> result,
                                 int what, int index) {

        }
    };

    /**
     * Must run after view is inflated; it also creates loadingDialog, which onCreateView shows
     * right after.
     */
    private void initViews() {
        pull_nosend = (PullToRefreshListView) view
                .findViewById(R.id.pull_nosend);
        no_data = (RelativeLayout) view.findViewById(R.id.no_data);
        shopping_cart_home_buy = (Button) no_data.findViewById(R.id.shopping_cart_home_buy);
        shopping_cart_home_buy.setOnClickListener(this);
        // The list shows no_data, with its home button, while the adapter has no items.
        pull_nosend.setEmptyView(no_data);
        pull_nosend.setOnItemClickListener(this);
        loadingDialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
        pull_nosend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // The first-page runnable sets pageNo to 1 again itself.
                pageNo = 1;
                pageSize = 10;
                ThreadPoolManager.getInstance().execute(
                        GetData_NoSend_Runnable);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Pre-increments pageNo; the callback undoes this when the page is empty or the
                // request fails.
                pageNo++;
                pageSize = 10;
                // If no first page has loaded yet, the first-page request runs instead, and it
                // resets pageNo to 1.
                ThreadPoolManager.getInstance().execute(
                        listall == null ? GetData_NoSend_Runnable : GetData_NoSend_RunnableLoad);// 首页还没加载到时，上拉加载首页
            }
        });
    }

    /**
     * Passed to each adapter built in the callback; only onAddClick, the cancel action, does
     * anything here.
     */
    OrderListCallBack listCallBack = new OrderListCallBack() {

        @Override
        public void onAddClick(JsonMap<String, Object> param) {
            dialog(param);
        }

        @Override
        public void GoPay(JsonMap<String, Object> data) {

        }

        @Override
        public void SureProduct(JsonMap<String, Object> data) {

        }
    };

    private Dialog dialogLogin;
    private String orderNumber;

    /**
     * Keeps the order number in a field because the shared click listener reads it when confirm is
     * pressed.
     */
    public void dialog(JsonMap<String, Object> param) {
        orderNumber = param.getString("OrderNumber");
        dialogLogin = new Dialog(getActivity(), R.style.loginDialogTheme);
        // The dialog closes by the back key or its buttons, not by touches outside it.
        dialogLogin.setCanceledOnTouchOutside(false);
        dialogLogin.setCancelable(true);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog,
                null);
        dialog_name = (TextView) view.findViewById(R.id.dialog_name);
        //取消订单您确定吗？
        dialog_name.setText(getString(R.string.are_you_sure_you_cancel_the_order));

        dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        //确认
        dialog_confirm.setText(getString(R.string.affirm));

        dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        //暂时不取消
        dialog_cancel.setText(getString(R.string.temporarily_not_cancel));

        dialogLogin.setContentView(view);
        dialog_confirm.setOnClickListener(onClickListener);
        dialog_cancel.setOnClickListener(onClickListener);
        dialogLogin.show();
    }

    /**
     * One listener serves both dialog buttons and tells them apart by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_confirm:
                    // The cancel request is queued before the dialog closes; its reply arrives
                    // through the callback as code 135.
                    cancel(orderNumber);
                    dialogLogin.cancel();
                    break;
                case R.id.dialog_cancel:
                    dialogLogin.cancel();
                    break;
            }
        }
    };

    /**
     * The order number is appended to the URL, and the request uses code 135 so the callback
     * treats the reply as a cancel result.
     */
    public void cancel(final String orderNumber) {
        Runnable cancel_Runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mData.doPost(callback, "https://api.shop.example/Order/Cancel/" + orderNumber,
                            135, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getInstance().execute(
                cancel_Runnable);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's JSON map gives the fields GoDetailOperator needs to open the order detail.
        JsonMap<String, Object> detailsinformation = (JsonMap<String, Object>) parent
                .getItemAtPosition(position);
        GoDetailOperator mGoDetailOperator = new GoDetailOperator(this.getActivity());
        String orderNo = detailsinformation.getStringNoNull("OrderNumber");
        // Missing OrderStatus or OrderType fall back to 1.
        int status = detailsinformation.getInt("OrderStatus", 1);
        int orderType = detailsinformation.getInt("OrderType", 1);
        String orderStatusstr = detailsinformation.getStringNoNull("OrderStatusStr");
        mGoDetailOperator.godetail(orderNo, orderStatusstr, status, orderType);
    }

    @Override
    public void onClick(View v) {
        // Handles only the "continue shopping" button in the empty view.
        switch (v.getId()) {
            //跳转到首页
            case R.id.shopping_cart_home_buy:
                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                // NEW_TASK with CLEAR_TASK makes the home page the only activity in a fresh task,
                // and the host activity is then finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                getActivity().finish();
                break;
        }
    }
}
