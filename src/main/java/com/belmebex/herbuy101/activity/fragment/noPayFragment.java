/*
 * A fragment that lists the current user's unpaid orders, refreshes them on pull-down, loads
 * further pages on pull-up, and lets the user pay for an order or cancel it. Each request runs on
 * the ThreadPoolManager pool through GetData.doPost. Every reply comes back to one callback, which
 * tells the requests apart by code: 130 for the first page, loadMark + 130 (930) for a further
 * page, and 135 for a cancellation. pageNo, pageSize, listall and adapter are shared by the
 * refresh listener, the two list runnables and the callback. A successful cancellation reloads the
 * first page. A badge TextView in the host activity shows the unpaid total.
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

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.AddOrderActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.OrderConfirmActivity;
import com.belmebex.herbuy101.adapter.OrderList_New_Adapter;
import com.belmebex.herbuy101.interfaceutil.OrderListCallBack;
import com.belmebex.herbuy101.util.GoDetailOperator;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.LoadingDialog;
import com.belmebex.herbuy101.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import telromex.util.used.json.JsonMap;

public class noPayFragment  extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{
    /**
     * Root view inflated in onCreateView; initViews looks up the list and the empty layout inside
     * it.
     */
    private View view;
    private GetData mData;
    /**
     * User-info preferences; the "id" entry is the user id appended to the order list URL.
     */
    private SharedPreferences sp;
    private String userId;
    private PullToRefreshListView pull_nopay;
    /**
     * One-based page number. The pull-up listener raises it and the callback lowers it again when
     * a further page comes back empty or fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    // 加载更多请求的标识偏移量
    private int loadMark = 800;
    private LoadingDialog loadingDialog;
    private RelativeLayout no_data;
    private Button shopping_cart_home_buy;
    /**
     * Rows behind the adapter. It stays null until the first page arrives, and the pull-up
     * listener uses that to decide whether to load page one or the next page.
     */
    private List<JsonMap<String, Object>> listall ;
    private OrderList_New_Adapter adapter;
    /**
     * Badge for the unpaid count, owned by the host activity.
     */
    private TextView mtv_Num;


    private Dialog dialogLogin;
    private TextView dialog_confirm;
    private TextView dialog_cancel;
    private TextView dialog_name;
    /**
     * Order chosen in the cancel dialog, kept here so the confirm button's handler can pass it to
     * cancel.
     */
    private String orderNumber;
    // 支付宝支付
    private PayDemoActivity pay_treasure;

    public noPayFragment() {
    }

    /**
     * The badge passed here is replaced in onCreateView by a lookup in the host activity, so both
     * constructors end up with the same view.
     */
    public noPayFragment(TextView mtv_Num) {
        this.mtv_Num = mtv_Num;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_nopay, null);
        mtv_Num = (TextView) getActivity().findViewById(R.id.tv_num_pay);//页面重建时没有传入待付款数量
        mData = new GetData(getActivity());
        sp = getActivity().getSharedPreferences("sp_userinfo", Context.MODE_APPEND);

        // Must run before the loading dialog is shown, because initViews is what creates
        // loadingDialog.
        initViews();
        //刚开始加载未付款的数据
        loadingDialog.show();
        // Created before the first request so GoPay can use it as soon as rows appear.
        pay_treasure = new PayDemoActivity(getActivity());
        ThreadPoolManager.getInstance().execute(GetData_Nopay_Runnable);
        return view;
    }
    private void initViews() {
        pull_nopay = (PullToRefreshListView) view.findViewById(R.id.pull_nopay);
        no_data = (RelativeLayout) view.findViewById(R.id.no_data);
        shopping_cart_home_buy=(Button) no_data.findViewById(R.id.shopping_cart_home_buy);
        shopping_cart_home_buy.setOnClickListener(this);
        pull_nopay.setEmptyView(no_data);
        pull_nopay.setOnItemClickListener(this);
        loadingDialog = new LoadingDialog(getActivity(),R.layout.view_tips_loading);
        // OnRefreshListener2 gives separate callbacks for the pull-down and the pull-up gesture.
        pull_nopay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新
                DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 下拉刷新的时候，重置为第一页，清空数据
                pageNo = 1;
                pageSize = 10;
                ThreadPoolManager.getInstance().execute(GetData_Nopay_Runnable);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 上拉加载更多
                DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 上拉加载更多的时候，页面自加1
                pageNo = pageNo + 1;
                // After page 1, a pull-up sets pageNo to 2 and the load runnable asks for Page=2.
                // If listall is still null, the first-page runnable resets pageNo to 1, which
                // undoes this increment.
                pageSize = 10;
                ThreadPoolManager.getInstance().execute(listall == null ? GetData_Nopay_Runnable : GetData_Nopay_RunnableLoad);// 首页还没加载到时，上拉加载首页
            }
        });
    }

    /**
     * Loads page one. userId is read from preferences on every run, so the request always uses the
     * stored id.
     */
    private Runnable GetData_Nopay_Runnable = new Runnable() {
        @Override
        public void run() {
            try {

                userId = sp.getString("id", "");
                String url_inquire = "https://api.shop.example/Order/GetList/" + userId;
                // Resetting here means every caller gets page one, even when pageNo was changed
                // first.
                pageNo = 1;// 首次加载和刷新都从第一页开始

                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("PayStatus", 2);
                params.put("OrderStatus", 0);
                params.put("Page", pageNo);
                params.put("PageSize", pageSize);
                //客户详情参数
                params.put("OrderType",0);
                // Code 130 comes back to the callback, which uses it to treat the reply as a fresh
                // first page.
                mData.doPost(callback, url_inquire,params, 130);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads the page already set in pageNo without resetting it, with the same filters as the
     * first-page request; loadMark + 130 marks the reply as a page to append.
     */
    private Runnable GetData_Nopay_RunnableLoad = new Runnable() {
        @Override
        public void run() {
            try {
                userId = sp.getString("id", "");
                String url_inquire = "https://api.shop.example/Order/GetList/" + userId;

                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("PayStatus", 2);
                params.put("OrderStatus", 0);
                params.put("Page", pageNo);
                params.put("PageSize", pageSize);
                params.put("OrderType",0);//客户详情参数
                mData.doPost(callback, url_inquire,params, loadMark + 130);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * index carries the request result and code carries the request code. Every branch dismisses
     * the loading dialog before looking at the data.
     */
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
        @Override
        public void responseList(List<JsonMap<String, Object>> list, int code, int index) {

        }

        @Override
        public void response(JsonMap<String, Object> json, int code, int index) {
            if(index==GetData.HTTP_RESULT_STATUES_SUCCESS){
                loadingDialog.dismiss();
                if (json != null && json.size() > 0) {
                    if (code == 130) {
                        if (pull_nopay.isRefreshing()) {
                            pull_nopay.onRefreshComplete();
                        }
                        List<JsonMap<String, Object>> data_list = json.getList_JsonMap("List");
                        if (json.getInt("TotalCount", 0)>0) {
                            mtv_Num.setVisibility(View.VISIBLE);
                            int count = json.getInt("TotalCount", 0);
                            // A TotalCount of 12 shows "9+" and a count of 7 shows "7"; a count of
                            // zero or less hides the badge.
                            mtv_Num.setText(count>9?"9+":""+count);
                        }else {
                            mtv_Num.setVisibility(View.GONE);
                        }

                        // A first-page reply builds a new list and a new adapter, so pages loaded
                        // earlier are dropped on every refresh or reload.
                        listall = new ArrayList<JsonMap<String, Object>>();
                        listall.addAll(data_list);
                        adapter = new OrderList_New_Adapter(getActivity(), listall,listCallBack);
                        adapter.notifyDataSetChanged();
                        pull_nopay.setAdapter(adapter);
                    } else if (code == loadMark + 130) {
                        if (pull_nopay.isRefreshing()) {
                            pull_nopay.onRefreshComplete();
                        }
                        List<JsonMap<String, Object>> data_list = json.getList_JsonMap("List");
                        // A later page is appended to the existing list in place; this relies on
                        // listall and adapter already being set, which the pull-up listener
                        // ensures by checking listall.
                        listall.addAll(data_list);
                        adapter.notifyDataSetChanged();
                    }else if(code==135){
                         if(json.getBoolean("IsSuccess",false)){//取消成功了
                             // After a successful cancellation the first page is reloaded, so the
                             // cancelled order drops out of the list and the badge is recounted.
                             ThreadPoolManager.getInstance().execute(GetData_Nopay_Runnable);

                             Toast.makeText(getActivity(),getString(R.string.cancel_the_order_successfully),Toast.LENGTH_SHORT).show();
                         }else {
                             Toast.makeText(getActivity(), json.getString("ErrorMessage"), Toast.LENGTH_SHORT).show();
                         }
                    }
                } else{
                    Toast.makeText(getActivity(), "暂无数据了~", Toast.LENGTH_SHORT).show();
                    // After an empty reply, only a further-page request rolls pageNo back; for
                    // example, 3 becomes 2, so the next pull-up asks for page 3 again.
                    if (code == loadMark + 130) pageNo -= 1;// 上拉加载没有数据，页码退回
                }
            }
            else{
                loadingDialog.dismiss();
                if (pull_nopay.isRefreshing()) {
                    pull_nopay.onRefreshComplete();
                }
                // On failure the same rollback applies, and any refresh animation still running is
                // ended.
                if (code == loadMark + 130) pageNo -= 1;// 上拉加载失败，页码退回
            }

        }
    };

    /**
     * Hooks the adapter calls from a row's buttons.
     */
    OrderListCallBack listCallBack = new OrderListCallBack() {
        @Override
        public void onAddClick(JsonMap<String, Object> data) {
            dialog(data);

        }

        @Override
        public void GoPay(JsonMap<String, Object> data) {//点击立马付款
            String OrderNumber=data.getStringNoNull("OrderNumber","");//订单号
            String Subtotal=data.getStringNoNull("TotalAmount","0");//实付款数目
            data.getString("GoodsName","");
            if(!OrderNumber.equals("")&&!"0".equals(Subtotal)){

                // The order row is stored in the application object before either payment path
                // starts.
                MyApplication.getmApplication().setAddorderdata(data);


                // PayCode "120" pays through the PayDemoActivity helper and reports back through
                // successful; any other code opens WXPayEntryActivity with the order number and
                // the formatted amount.
                if(data.getStringNoNull("PayCode","").equals("120")){//支付宝
                   pay_treasure.pay(OrderNumber, successful);
                }
                else{//微信

                    Intent intent=new Intent(getActivity(), WXPayEntryActivity.class);
                    intent.putExtra("OrderNumber",OrderNumber);
                    intent.putExtra("Subtotal",StringUtil.getFormatMoney(Subtotal));
                    startActivity(intent);

                }
            }
        }
        @Override
        public void SureProduct(JsonMap<String, Object> data)  {//点击确认产品

        }

    };

    /**
     * Only a successful payment opens OrderConfirmActivity; a failed one leaves the list as it is.
     */
    AddOrderActivity.PayForSuccessOrfailure successful=new AddOrderActivity.PayForSuccessOrfailure() {
        @Override
        public void payForSuccessOrfailure(boolean isSuccessful) {
            if(isSuccessful){//付款成功
                Intent intent=new Intent(getActivity(), OrderConfirmActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//如果栈中已存在该 Activity 实例，则将其移到栈顶
                startActivity(intent);
            }
        }
    };
    /**
     * Builds a new dialog on each call. Touching outside does not close it, but the back key does.
     */
    public void dialog(JsonMap<String, Object> data) {
        //取消订单再弹出框里面的东西
        orderNumber=data.getString("OrderNumber");
        dialogLogin = new Dialog(getActivity(), R.style.loginDialogTheme);
        dialogLogin.setCanceledOnTouchOutside(false);
        dialogLogin.setCancelable(true);
        View view =LayoutInflater.from(getActivity()).inflate(R.layout.dialog, null);

        dialog_name = (TextView) view.findViewById(R.id.dialog_name);
        dialog_name.setText(getString(R.string.are_you_sure_you_cancel_the_order));//您是否确认取消订单

        dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
        dialog_confirm.setText(getString(R.string.affirm));
        dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
        dialog_cancel.setText(getString(R.string.temporarily_not_cancel));//暂不考虑

        dialogLogin.setContentView(view);
        dialog_confirm.setOnClickListener(onClickListener);
        dialog_cancel.setOnClickListener(onClickListener);
        dialogLogin.show();

    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 是否取消订单的弹出窗
                case R.id.dialog_confirm:

                    // The cancel request runs in the background, and its result arrives in the
                    // callback as code 135.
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
     * Posts to the cancel URL for the given order number on the pool, without parameters, using
     * request code 135.
     */
    public void cancel(final String orderNumber){//取消订单
        Runnable cancel_Runnable=new Runnable() {
            @Override
            public void run() {
                try {
                    mData.doPost(callback, "https://api.shop.example/Order/Cancel/" + orderNumber,  135, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadPoolManager.getInstance().execute(cancel_Runnable);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up through the parent, so the position is resolved by the list's own
        // adapter rather than by listall. OrderStatus and OrderType default to 1 when a row lacks
        // them.
        JsonMap<String, Object> detailsinformation=(JsonMap<String, Object>)parent.getItemAtPosition(position);
        GoDetailOperator operator=new GoDetailOperator(getActivity());
        String orderNo=detailsinformation.getStringNoNull("OrderNumber");//订单编号
        int status= detailsinformation.getInt("OrderStatus",1);//订单状态数值
        int orderType=detailsinformation.getInt("OrderType",1);
        String orderStatusstr=detailsinformation.getStringNoNull("OrderStatusStr");
        operator.godetail(orderNo,orderStatusstr,status,orderType);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shopping_cart_home_buy://去首页逛逛

                // Opens the home page as a new task that clears the existing stack, then finishes
                // the host activity.
                Intent intent=new Intent(getActivity(),HomePageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                getActivity().finish();
                break;
            default:
                break;
        }
    }


}
