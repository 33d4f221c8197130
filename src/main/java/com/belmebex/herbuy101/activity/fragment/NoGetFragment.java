/*
 * Shows a pull-to-refresh list of orders for the user whose id is stored in the "sp_userinfo"
 * preferences, with 10 orders per page. Requests run on ThreadPoolManager through GetData. Every
 * reply comes back to one callback, which chooses a branch by request code: 170 for the first
 * page, 970 for the next page, 135 for cancel and 172 for confirm receipt. Cancelling and
 * confirming receipt each go through their own dialog, and both dialogs share one click listener;
 * when either request succeeds, the first page is loaded again. initViews must run before the
 * first request, because callback uses the list and loadingDialog.
 */
package com.belmebex.herbuy101.activity.fragment;

import android.app.Dialog;
import android.content.Context;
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

public class NoGetFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{
    private View view;
    private PullToRefreshListView pull_noget;

    private RelativeLayout no_data;
    private Button shopping_cart_home_buy;

    private LoadingDialog loadingDialog;
    /**
     * Shared by all four kinds of request; each reply it delivers goes to callback, tagged with
     * the request code passed to doPost.
     */
    private GetData mData;

    /**
     * Null until a first-page reply arrives. Each first-page reply builds it again, and each
     * next-page reply adds to it; it is the data behind adapter.
     */
    private List<JsonMap<String, Object>> listall;
    private OrderList_New_Adapter adapter;

    private SharedPreferences sp;
    private String userId;

    /**
     * Page number sent with list requests. Pull-up raises it, and it is stepped back when that
     * page fails or comes back empty, so the next pull-up asks for the same page again.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Offset added to 170 to tag next-page requests: 800 + 170 = 970, which lets callback tell
     * appending replies apart from first-page replies.
     */
    private int loadMark = 800;
    private Dialog dialogLogin;
    private TextView dialog_name, dialog_confirm, dialog_cancel;

    private Dialog dialogSure;
    private TextView dialog_name_sure, dialog_confirm_sure, dialog_cancel_sure;
    private String orderNumber_sure;
    /**
     * The order numbers are kept between opening a dialog and clicking its confirm button, because
     * the shared click listener receives only the clicked view.
     */
    private String orderNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_noget, null);
        mData = new GetData(getActivity());
        // Only the preferences object is kept here; the "id" value is read again inside each
        // runnable when the request is built.
        sp = this.getActivity().getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
        initViews();
        // Shown before the first request; callback dismisses it on both success and failure
        // status.
        loadingDialog.show();
        ThreadPoolManager.getInstance().execute(GetData_NoGet_Runnable);
        return view;
    }

    private void initViews() {
        pull_noget = (PullToRefreshListView) view.findViewById(R.id.pull_noget);
        no_data = (RelativeLayout) view.findViewById(R.id.no_data);
        shopping_cart_home_buy = (Button) no_data.findViewById(R.id.shopping_cart_home_buy);
        shopping_cart_home_buy.setOnClickListener(this);

        // When the adapter has no rows, the list shows no_data and its button back to the home
        // page.
        pull_noget.setEmptyView(no_data);
        pull_noget.setOnItemClickListener(this);
        loadingDialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
        pull_noget.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // GetData_NoGet_Runnable sets pageNo to 1 again itself, so a refresh always
                // replaces the whole list with page 1.
                pageNo = 1;
                pageSize = 10;
                ThreadPoolManager.getInstance().execute(GetData_NoGet_Runnable);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Example: after the first page, pageNo is 1; a pull-up makes it 2 and asks for
                // Page 2. If listall is still null, the first-page runnable runs instead and sets
                // pageNo back to 1.
                pageNo = pageNo + 1;
                pageSize = 10;
                ThreadPoolManager.getInstance().execute(listall == null ? GetData_NoGet_Runnable : GetData_NoGet_RunnableLoad);// 首页还没加载到时，上拉加载首页
            }
        });
    }


    /**
     * 待收货订单列表
     */
    private Runnable GetData_NoGet_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                userId = sp.getString("id", "");
                pageNo = 1;// 首次加载和刷新都从第一页开始
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                // The next-page runnable sends the same filter values, so each page comes from the
                // same query and only Page differs.
                params.put("Page", pageNo);
                params.put("PageSize", pageSize);
                params.put("PayStatus", "1");
                params.put("OrderStatus", 4);
                params.put("OrderType", 0);
                // Request code 170 sends this reply to the branch that replaces the list.
                mData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId, params, 170);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable GetData_NoGet_RunnableLoad = new Runnable() {
        @Override
        public void run() {
            try {
                userId = sp.getString("id", "");
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("Page", pageNo);
                params.put("PageSize", pageSize);
                params.put("PayStatus", "1");
                params.put("OrderStatus", 4);
                params.put("OrderType", 0);
                // Request code 970 (loadMark + 170) sends this reply to the branch that appends to
                // the list.
                mData.doPost(callback, "https://api.shop.example/Order/GetList/" + userId, params, loadMark + 170);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 请求数据回调
     */
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
        @Override
        public void responseList(List<JsonMap<String, Object>> data, int what, int index) {

        }

        @Override
        public void response(JsonMap<String, Object> data, int what, int index) {
            // Any status other than success goes to the last else branch, which only stops the
            // spinners and steps back a failed next page.
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                loadingDialog.dismiss();
                // A null or empty body is handled the same way below for every request code,
                // including cancel and confirm receipt.
                if (data != null && data.size() > 0) {
                    if (what == 170) {
                        if (pull_noget.isRefreshing())
                            pull_noget.onRefreshComplete();
                        List<JsonMap<String, Object>> data_list = data.getList_JsonMap("List");
                        // A new list and a new adapter are built here, so a refresh drops rows
                        // that earlier next-page replies had appended.
                        listall = new ArrayList<>();
                        listall.addAll(data_list);
                        adapter = new OrderList_New_Adapter(getActivity(), listall,listCallBack);
                        adapter.notifyDataSetChanged();
                        pull_noget.setAdapter(adapter);

                    } else if (what == loadMark + 170) {
                        if (pull_noget.isRefreshing())
                            pull_noget.onRefreshComplete();
                        List<JsonMap<String, Object>> data_list = data.getList_JsonMap("List");
                        // Adds rows in place and only notifies the adapter. This depends on an
                        // earlier first-page reply having created listall and adapter, which is
                        // why onPullUpToRefresh checks listall for null.
                        listall.addAll(data_list);
                        adapter.notifyDataSetChanged();
                    } else if (what == 135) {
                        // When the cancel succeeds, the first page is requested again so the list
                        // shows the server's current orders; on failure the server's ErrorMessage
                        // is shown as it is.
                        if (data.getBoolean("IsSuccess", false)) {
                            ThreadPoolManager.getInstance().execute(GetData_NoGet_Runnable);
                            Toast.makeText(getActivity(), getString(R.string.cancel_the_order_successfully), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getActivity(), data.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
                    }else if (what == 172){
                        // Confirm receipt is handled the same way as cancel: the list is reloaded
                        // on success, and the server's error message is shown on failure.
                        if (data.getBoolean("IsSuccess", false)) {
                            ThreadPoolManager.getInstance().execute(GetData_NoGet_Runnable);
                            Toast.makeText(getActivity(), getString(R.string.sure_get_ok), Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getActivity(), data.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (pull_noget.isRefreshing())
                        pull_noget.onRefreshComplete();
                    // Shown for any request code whose reply body is null or empty.
                    Toast.makeText(getActivity(), "\u6682\u65e0\u6570\u636e\u4e86~", Toast.LENGTH_SHORT).show();
                    if (what == loadMark + 170) pageNo -= 1;// 上拉加载没有数据，页码退回
                }
            } else {
                loadingDialog.dismiss();
                if (pull_noget.isRefreshing())
                    pull_noget.onRefreshComplete();
                if (what == loadMark + 170) pageNo -= 1;// 上拉加载失败，页码退回
            }
        }
    };

    /**
     * Handed to each adapter built for a first-page reply. Row actions come back here: onAddClick
     * opens the cancel dialog, SureProduct opens the confirm-receipt dialog, and GoPay does
     * nothing.
     */
    OrderListCallBack listCallBack = new OrderListCallBack() {
        @Override
        public void onAddClick(JsonMap<String, Object> data) {
            dialog(data);
        }

        @Override
        public void GoPay(JsonMap<String, Object> data) {

        }

        @Override
        public void SureProduct(JsonMap<String, Object> data) {
            dialogSure(data);
        }
    };


    /**
     * 弹出dialog
     */

    public void dialog(JsonMap<String, Object> data) {
        // Each call builds a new dialog; the order number is kept in a field until the confirm
        // click uses it.
        orderNumber = data.getString("OrderNumber");
        dialogLogin = new Dialog(getActivity(), R.style.loginDialogTheme);
        // Touching outside the dialog does not close it, but the back key does; closing it either
        // way sends no request.
        dialogLogin.setCanceledOnTouchOutside(false);
        dialogLogin.setCancelable(true);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog, null);
        dialog_name = (TextView) view.findViewById(R.id.dialog_name);
        dialog_name.setText(getString(R.string.are_you_sure_you_cancel_the_order));
        dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        dialog_confirm.setText(getString(R.string.affirm));
        dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        dialog_cancel.setText(getString(R.string.not_cancel));
        dialogLogin.setContentView(view);

        dialog_confirm.setOnClickListener(onClickListener);
        dialog_cancel.setOnClickListener(onClickListener);
        dialogLogin.show();
    }

    public void dialogSure(JsonMap<String, Object> data) {
        // Uses its own field and dialog, apart from the cancel dialog, so the shared listener can
        // tell which order each confirm button refers to.
        orderNumber_sure = data.getString("OrderNumber");
        dialogSure = new Dialog(getActivity(), R.style.loginDialogTheme);
        dialogSure.setCanceledOnTouchOutside(false);
        dialogSure.setCancelable(true);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_sure, null);
        dialog_name_sure = (TextView) view.findViewById(R.id.dialog_name_sure);
        dialog_name_sure.setText(getString(R.string.are_you_sure_get));
        dialog_confirm_sure = (TextView) view.findViewById(R.id.dialog_confirm_sure);
        dialog_confirm_sure.setText(getString(R.string.affirm));
        dialog_cancel_sure = (TextView) view.findViewById(R.id.dialog_cancel_sure);
        dialog_cancel_sure.setText(getString(R.string.temporarily_not_cancel));
        dialogSure.setContentView(view);

        dialog_confirm_sure.setOnClickListener(onClickListener);
        dialog_cancel_sure.setOnClickListener(onClickListener);
        dialogSure.show();
    }
    /**
     * 设置按钮点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both dialogs and tells them apart by view id. Each confirm
            // branch queues its request before closing its dialog, and each cancel branch only
            // closes the dialog.
            int id = v.getId();
            if (R.id.dialog_confirm == id) {
                cancel(orderNumber);
                dialogLogin.cancel();
            } else if (R.id.dialog_cancel == id) {
                dialogLogin.cancel();
            }else if (R.id.dialog_cancel_sure == id) {
                dialogSure.cancel();
            }else if (R.id.dialog_confirm_sure == id) {
                SureGet(orderNumber_sure);
                dialogSure.cancel();
            }
        }
    };


    /**
     * 取消订单
     */
    public void cancel(final String orderNumber) {
        Runnable cancel_Runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Code 135 sends the reply to the cancel branch of callback; unlike the list
                    // requests, no parameter map is passed.
                    mData.doPost(callback, "https://api.shop.example/Order/Cancel/" + orderNumber, 135, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getInstance().execute(cancel_Runnable);
    }


    /**
     * 确定收货
     */
    public void SureGet(final String orderNumber) {
        Runnable SureGet_Runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Code 172 sends the reply to the confirm-receipt branch, which reloads page 1
                    // when IsSuccess is true.
                    mData.doPost(callback, "https://api.shop.example/Order/ConfirmReceipt/" + orderNumber, 172, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getInstance().execute(SureGet_Runnable);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row data comes from the adapter; OrderStatus and OrderType fall back to 1 when the
        // row lacks them.
        JsonMap<String, Object> detailsinformation = (JsonMap<String, Object>) parent.getItemAtPosition(position);
        GoDetailOperator operator = new GoDetailOperator(getActivity());
        String orderNo = detailsinformation.getStringNoNull("OrderNumber");
        int status = detailsinformation.getInt("OrderStatus", 1);
        int orderType = detailsinformation.getInt("OrderType", 1);
        String orderStatusstr = detailsinformation.getStringNoNull("OrderStatusStr");
        operator.godetail(orderNo, orderStatusstr, status, orderType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopping_cart_home_buy:
                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                // These flags clear the current task so that the home page starts a new one, and
                // finish then closes the host activity as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                getActivity().finish();
                break;
        }
    }
}
