/*
 * Shows the result screen after an order is placed: a status line picked from the "isSuccess"
 * extra, then the order number and total. Those two values come from the intent extras when "msg6"
 * is 1, or otherwise from the order data cached in the application. onCreate then queues a
 * pool-thread request for recommended shelf goods (request id 122). On success, callback2 fills
 * the shelf name and the horizontal list, then queues a cart request (id 116) whose list reply
 * replaces the application's cached cart. Tapping a recommended item opens its detail and finishes
 * this screen, and the detail link opens the order detail.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.OrderRecommendedProductAdapter;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.UmengClickUtils;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.GetDataConfing;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

import telromex.util.used.json.JsonMap;
import telromex.util.used.view.HorizontalListView;

/**
 * handleMessage returns false, so any message routed to this callback falls through to the
 * Handler's own handling.
 */
public class OrderConfirmActivity extends BaseActivity implements Handler.Callback{
    private OrderConfirmActivity mContext;
    private JsonMap<String, Object> data;
    private String OrderNum, VendorName;
    private double price;
    private List<JsonMap<String, Object>> productdata; //推荐商品数据
    private OrderRecommendedProductAdapter productAdapter; //推荐商品适配器
    /**
     * isSuccess is the status code from the intent, and msg is the "msg4" extra, which is passed
     * on untouched to the order detail screen.
     */
    private String isSuccess,msg;
    @ViewInject(R.id.order_confirm_tv_detail)
    private TextView tv_detail;//订单详情
    @ViewInject(R.id.order_confirm_tv_ordernumber)
    private TextView tv_ordernumber;//订单编号
    @ViewInject(R.id.order_confirm_tv_stutas)
    private TextView tv_stutas;//订单状态
    @ViewInject(R.id.order_confirm_tv_note)
    private TextView tv_note;//订单备注
    @ViewInject(R.id.order_confirm_tv_total)
    private TextView tv_total;//订单总值
    @ViewInject(R.id.order_confirm_hlv_like1)
    private HorizontalListView hlv_like1;//推荐商品列表
    @ViewInject(R.id.tv_shelfname)
    private TextView tv_shelfname;//推荐货架名称
    private String mapString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_confirm_success);
        UmengClickUtils.addEventClck(this, "OrderFinish");

        // 通过ImmersedNotificationBar对象来进行一系列操作
        ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
        notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
        // Injection must run before goOrderDetail, because that method writes to the injected
        // TextViews.
        ViewUtils.inject(this);
        mContext=this;
        Intent intent=getIntent();
        isSuccess = intent.getStringExtra("isSuccess");
        msg = intent.getStringExtra("msg4");
        // "0" and "1" count as success, and "-1" and "-2" as failure. Any other value, including a
        // missing extra, leaves the layout's own status text; comparing from the literal side
        // keeps a null extra from throwing.
        if ("0".equals(isSuccess) || "1".equals(isSuccess)) {
            goOrderDetail(1);
        } else if ("-1".equals(isSuccess) || "-2".equals(isSuccess)) {
            goOrderDetail(-1);
        }
        data=getMyApplication().getAddorderdata();
        VendorName="";
        OrderNum = data.getStringNoNull("OrderNumber");
        System.out.println(OrderNum);
        // If reading Subtotal fails, price keeps its field default of 0.0, so the total still
        // renders.
        try {
            price = data.getDouble("Subtotal", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(data);

        //从新订单或已提交订单传参数过来
        int msg6 = intent.getIntExtra("msg6", 0);
        String orderNumber = intent.getStringExtra("OrderNumber");
        String subtotal = intent.getStringExtra("Subtotal");
        if (msg6 == 1) {
            String money = StringUtil.getFormatMoney(subtotal);
            tv_ordernumber.setText("订单号："+orderNumber);
            tv_total.setText("共计：￥"+money);
        } else {
            String money = StringUtil.getFormatMoney(price);
            tv_ordernumber.setText("订单号："+OrderNum);
            tv_total.setText("共计：￥"+money);
        }

        // Starts the chain: recommended goods first, then the cart once they arrive.
        getProductData();
    }

    /**
     * The request runs on the shared pool, not on the UI thread.
     */
    private void getProductData() {
        ThreadPoolManager.getInstance().execute(GetProduct_Runnable);
    }

    public void goHome(View v){
        Intent intent=new Intent(mContext,HomePageActivity.class);
        // REORDER_TO_FRONT brings an existing home instance forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Only status 1 gives the success texts; every other value gets the unpaid or failed texts.
     */
    private void goOrderDetail(int status) {
        if(status==1) {
            tv_stutas.setText(R.string.order_confirm_success);
            tv_note.setText(R.string.order_confirm_sending);
        }else{
            tv_stutas.setText(R.string.order_confirm_no_success);
            tv_note.setText(R.string.order_confirm_nopay);
        }
    }
    /**
     * 设置推荐商品数据
     * @param data
     */

    public void setproductdata(List<JsonMap<String, Object>> data){
        // A fresh adapter is built on each call, binding "GoodsName" to the item name view and
        // using the base class's bitmap loaders.
        productdata =data;
        productAdapter = new OrderRecommendedProductAdapter(this, productdata,
                R.layout.item_product_like_list, new String[]{"GoodsName"},
                new int[]{R.id.i_i_tv_product_name},0,bitmapUtils,bitmapUtilsAvatar);
        hlv_like1.setAdapter(productAdapter);
        hlv_like1.setOnItemClickListener(listen);
    }
    /**
     * 商品列表点击跳转
     */
    public AdapterView.OnItemClickListener listen=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // productdata is indexed by the clicked position, which works because the listener is
            // attached in the same call that sets the list.
            Intent intent = new Intent(mContext, CommoditydDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("GoodsNumber", productdata.get(position).getStringNoNull("GoodsNumber"));
            // Finishing first removes this screen from the back stack, so Back from the product
            // detail does not return here.
            finish();
            mContext.startActivity(intent);
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private Runnable GetProduct_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String,Object>();
                // The shelf code comes from the config constant, and id 122 routes the reply to
                // the matching branch of callback2.response.
                params.put("ShelfCode", GetDataConfing.GetListByRecommend);
                mGetData.doPost(callback2, "http://api.shop.example/Goods/GetListByShelf/", params,122);
                Log.i("My", "==>>>=//获取数据");

            } catch (Exception e) {
                // A failed post only dismisses the loading indicator, so no recommendations
                // appear.
                loadingToast.dismiss();
            }
        }
    };

    /**
     * 获取购物车中的数据
     */
    private Runnable get_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // An empty id is used when none is stored, which leaves the cart URL ending in
                // "/Cart/Get/".
                String userid = sp.getString("id", "");
                mGetData.doPost(callback2, "https://api.shop.example/Cart/Get/" + userid, 116, true);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };

    private GetData.ResponseCallBack callback2 = new GetData.ResponseCallBack() {

        @Override
        public void responseList(List<JsonMap<String, Object>> data, int what, int index) {
            // Only list replies with id 116 are acted on; any failure shows the generic error
            // string.
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                if (what == 116) {
                    MyApplication myApplication = MyApplication.getmApplication();
                    //先清空缓存内购物车中所有数据
                    myApplication.getShoppingCartHasUserBean().clear();
                    //再将服务器购物车数据存入缓存
                    myApplication.setShoppingCartHasUserBean(myApplication.jsonMapListChangeBeanList(data));
                }
            } else {
                toast.showToast(getString(R.string.error_msg));
            }
        }

        @Override
        public void response(JsonMap<String, Object> data, int what, int index) {
            // The loading indicator is dismissed only on success; an empty map does nothing more.
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                loadingToast.dismiss();
                if (data.size() > 0) {
                    if (what == 122) {// 获取推荐商品
                        Log.i("data", "what_GetListByRecommend :");
                        JsonMap<String, Object> shelf = data.getJsonMap("Shelf");
                        // A missing or empty "Shelf" object blanks the shelf name rather than
                        // leaving earlier text.
                        if(shelf!=null&&shelf.size()>0){
                            tv_shelfname.setText(shelf.getStringNoNull("ShelfName",""));
                        }else {
                            tv_shelfname.setText("");
                        }
                        List<JsonMap<String, Object>> data_list = data.getList_JsonMap("List");
                        setproductdata(data_list);
                        //推荐商品数据获取完后获取购物车数据
                        ThreadPoolManager.getInstance().execute(get_Runnable);
                    }

                }
            } else {
                // On failure, the message shown is the "error_msg" entry of the returned map.
                toast.showToast(data.getString("error_msg"));
            }
        }
    };
    @OnClick(R.id.order_confirm_tv_detail)
    public void order_confirm_tv_detail_click(View view){
        Intent intent=new Intent(mContext,UserOrderDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // OrderNum always comes from the cached application data, even when the intent's order
        // number was displayed.
        intent.putExtra("msg1", OrderNum);
        intent.putExtra("msg4", msg);
        intent.putExtra("msg2","新订单");
        startActivity(intent);
    }
}
