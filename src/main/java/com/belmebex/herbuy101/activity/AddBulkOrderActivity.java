/*
 * Shows an order confirmation screen and submits the order, then starts payment. On create, it
 * fills the product, price, freight, tax and address views from order data kept on the application
 * object, and prepares a dialog for choosing the payment method. Tapping confirm runs
 * GetCreateOrder_Runnable on a thread pool. The shared callback handles its response (request code
 * 148): it writes the returned order number back into the order data, then hands off to either
 * pay_treasure or WXPayEntryActivity. Address changes made in other activities come back through
 * the application object and are picked up in onResume, but only while motifyAddress is set.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.msp.demo.paydemo.PayDemoActivity;
import com.google.gson.Gson;
import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.adapter.AddOrderProductAdapter;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.belmebex.herbuy101.view.ListViewNoScroll;
import com.belmebex.herbuy101.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import telromex.util.used.json.JsonMap;

public class AddBulkOrderActivity extends AymActivity {

    /**
     * Same object as this; the anonymous listeners and runnables use it because inside them this
     * refers to the inner class.
     */
    private AddBulkOrderActivity mContext;
    private List<JsonMap<String, Object>> productData = new ArrayList<JsonMap<String, Object>>();
    private List<JsonMap<String, Object>> couponData;
    private String couponCode = "";
    /**
     * -1 means no delivery address is known. order_confirm refuses to submit while it is -1, and
     * setAddress is the only place that changes it.
     */
    private int addressId = -1;
    /**
     * Filled from the create-order response; an empty value means the server returned no order.
     */
    private String OrderNumber = "";
    private int cart = 0;
    private String userId;
    /**
     * Set just before opening an address screen, so that onResume reloads the address only when
     * returning from one; onResume clears it again.
     */
    private boolean motifyAddress = false;
    private JsonMap<String, Object> addressinfo;
    private String mapString;
    private AddOrderProductAdapter productAdapter;

    @ViewInject(R.id.add_order_ll_address_view)
    private LinearLayout ll_address_view;
    @ViewInject(R.id.shopping_add_order_address_tv_add)
    private TextView tv_address_add;
    @ViewInject(R.id.shopping_add_order_address_tv_name)
    private TextView tv_address_name;
    @ViewInject(R.id.shopping_add_order_address_tv_phone)
    private TextView tv_address_phone;

    @ViewInject(R.id.shopping_add_order_address_tv_number)
    private TextView tv_address_number;

    @ViewInject(R.id.add_order_ll_address_number_fill)
    private TextView tv_address_number_fill;

    @ViewInject(R.id.add_order_lvs_product_list)
    private ListViewNoScroll lvs_product_list;

    @ViewInject(R.id.add_order_tv_freight)
    private TextView tv_freight;

    @ViewInject(R.id.add_order_tv_weight)
    private TextView add_tv_weight;

    @ViewInject(R.id.add_order_tv_order_money)
    private TextView tv_order_money;

    @ViewInject(R.id.item_order_tv_original_price)
    private TextView tv_original_price;

    @ViewInject(R.id.item_order_ll_tv_price)
    private TextView tv_price;

    @ViewInject(R.id.item_order_tv_amount)
    private TextView tv_amount;

    @ViewInject(R.id.item_order_tv_name)
    private TextView tv_product_name;

    @ViewInject(R.id.item_order_tv_weight)
    private TextView tv_weight;
    @ViewInject(R.id.add_order_tv_tax)
    private TextView tv_tax;

    @ViewInject(R.id.add_order_et_view)
    private EditText et_view;

    @ViewInject(R.id.add_order_tv_order_confirm)
    private TextView tv_order_confirm;

    @ViewInject(R.id.add_order_ll_address_tv_new)
    private LinearLayout tv_new_address;

    @ViewInject(R.id.item_order_product_img)
    private ImageView iv_product_img;
    /**
     * Order data taken from the application in onCreate. The create-order callback reads Subtotal
     * and GoodsName from it and adds OrderNumber to it.
     */
    private JsonMap<String, Object> data;
    private int shoppingnum = 0;
    private int isshopping = 0;
    private boolean payMethod = false;// 微信支付为false，支付宝为true
    private PayDemoActivity pay_treasure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_add_order);
        initActivityTitle(R.string.shopping_add_order_title, true);
        mContext = this;
        instance = this;
        pay_treasure = new PayDemoActivity(this);
        // Injection must run before setdata, because setdata writes to the injected views and they
        // would still be null otherwise.
        ViewUtils.inject(this);
        Intent intent = this.getIntent();
        GroupBuyingTeamId = intent.getStringExtra("msg1");
        // The first render uses order data that another screen stored on the application, not a
        // network response.
        data = getMyApplication().getAddorderdata();
        setdata(data);


        // 创建对话框
        allMsgView = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);
        allMsg = new AlertDialog.Builder(this).create();
        weixin_pay = (RadioButton) allMsgView.findViewById(R.id.rb_weixin_pay);
        alipay_pay = (RadioButton) allMsgView.findViewById(R.id.rb_alipay_pay);
        // Each radio button shows its own pay indicator row, hides the other, records payMethod
        // and closes the dialog. payMethod is read only when the create-order request is built.
        weixin_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_order_wechat.setVisibility(View.VISIBLE);
                ll_order_alipay.setVisibility(View.GONE);
                payMethod = false;
                allMsg.dismiss();
            }
        });
        alipay_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_order_alipay.setVisibility(View.VISIBLE);
                ll_order_wechat.setVisibility(View.GONE);
                payMethod = true;
                allMsg.dismiss();
            }
        });
    }

    /**
     * Overwritten in GetCreateOrder_Runnable before every request: 120 when payMethod is true, 20
     * otherwise.
     */
    private int pay = 120;

    /**
     * 服务器回调
     */
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {

        @Override
        public void responseList(List<JsonMap<String, Object>> data, int what, int index) {

        }

        @Override
        public void response(JsonMap<String, Object> responsedata, int what, int index) {
            // Dismissed for every response, whichever request code it carries.
            loadingToast.dismiss();
            // An order-check response redraws the whole screen through setdata, the same path used
            // for the initial data.
            if (what == 120) {
                setdata(responsedata);
            } else if (what == 148) {
                Log.i("My", AddBulkOrderActivity.this.data.toString());
                OrderNumber = responsedata.getStringNoNull("OrderNumber", "");
                String Subtotal = AddBulkOrderActivity.this.data.getStringNoNull("Subtotal", "0");
                String GoodsName = AddBulkOrderActivity.this.data.getStringNoNull("GoodsName", "");

                // An empty order number is treated as failure: the server's ErrorMessage is shown
                // if present, and no payment starts.
                if (OrderNumber.equals("")) {
                    String massage = responsedata.getStringNoNull("ErrorMessage");

                    if (massage != null && !massage.equals("")) {
                        toast.showToast(massage);
                    }
                } else {
                    // The order number is saved in the shared order data and pushed back to the
                    // application, so screens opened next can read it.
                    AddBulkOrderActivity.this.data.put("OrderNumber", OrderNumber);
                    getMyApplication().setAddorderdata(AddBulkOrderActivity.this.data);
                    // Payment starts only when Subtotal is not exactly the string "0". With a
                    // subtotal of "0", nothing further happens and this screen stays open.
                    if (!OrderNumber.equals("") && !"0".equals(Subtotal)) {
                        getMyApplication().setAddorderdata(AddBulkOrderActivity.this.data);
                        // When payMethod is true, pay_treasure handles payment and reports back
                        // through successful. Otherwise WXPayEntryActivity receives the order
                        // number and subtotal, and this screen finishes.
                        if (payMethod) {
                            pay_treasure.pay(OrderNumber, successful);
                        } else {
                            Intent wechat_intent = new Intent(mContext, WXPayEntryActivity.class);
                            wechat_intent.putExtra("OrderNumber", OrderNumber);
                            wechat_intent.putExtra("Subtotal", Subtotal + "0");
                            startActivity(wechat_intent);
                            mContext.finish();
                        }
                    }
                }
            }
        }
    };

    /**
     * Whatever the outcome, it opens OrderConfirmActivity with msg4 "1", plus isSuccess "0" on
     * success or "-1" on failure. The flag brings an existing instance to the front instead of
     * stacking a new one. This screen then finishes.
     */
    AddOrderActivity.PayForSuccessOrfailure successful = new AddOrderActivity.PayForSuccessOrfailure() {

        @Override
        public void payForSuccessOrfailure(boolean isSuccessful) {
            Intent intent = new Intent(mContext, OrderConfirmActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("msg4", "1");
            if (isSuccessful) {
                intent.putExtra("isSuccess", "0");
            } else {
                intent.putExtra("isSuccess", "-1");
            }
            startActivity(intent);
            mContext.finish();
        }
    };

    /**
     * Posts the application's cart list, serialised with Gson under "Json", using request code
     * 120. getData shows the loading toast before queuing it, so the catch must dismiss the toast,
     * since no callback will arrive after an exception.
     */
    private Runnable GetAddOrder_Runnable = new Runnable() {
        @Override
        public void run() {
            try {

                // The user id is read when the task runs and becomes the last path segment of the
                // request URL.
                userId = sp.getString("id", "");
                List<JsonMap<String, Object>> listdata1 = getMyApplication().getShoppingCartNoUser();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("Json", new Gson().toJson(listdata1)));

                conn.goPost(callback, "https://api.shop.example/Order/Check/" + userId, params, 120);
            } catch (Exception e) {
                e.printStackTrace();
                loadingToast.dismiss();
            }
        }
    };
    private String GroupBuyingTeamId;
    @ViewInject(R.id.ll_order_alipay)
    private LinearLayout ll_order_alipay;
    @ViewInject(R.id.add_order_iv_alipay)
    private ImageView iv_alipay;
    @ViewInject(R.id.ll_order_wechat)
    private LinearLayout ll_order_wechat;
    private RadioButton weixin_pay;
    private RadioButton alipay_pay;
    private View allMsgView;
    private Dialog allMsg;
    @ViewInject(R.id.add_order_ll_pay_way)
    private RelativeLayout order_ll_pay_way;
    /**
     * 提交订单
     */
    private Runnable GetCreateOrder_Runnable = new Runnable() {
        @Override
        public void run() {
            try {

                userId = sp.getString("id", "");

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("DeliveryAddressId", addressId + ""));
                if (payMethod) {
                    pay = 120;
                } else {
                    pay = 20;
                }
                params.add(new BasicNameValuePair("PayCode", pay + ""));
                params.add(new BasicNameValuePair("CustomerId", userId));
                String note = et_view.getText().toString().trim();
                // Note is sent only when the trimmed text is non-empty; otherwise the parameter is
                // left out.
                if (!TextUtils.isEmpty(note)) {
                    params.add(new BasicNameValuePair("Note", note));
                }
                conn.goPost(callback, "https://api.shop.example/GroupBuying/CreateOrder/" + GroupBuyingTeamId, params, 148);
            } catch (Exception e) {
                e.printStackTrace();
                loadingToast.dismiss();
            }
        }
    };

    public static AddBulkOrderActivity instance = null;

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. The flag is false then, so the address drawn by
        // setdata is kept.
        if (motifyAddress) {
            addressinfo = getMyApplication().getAddressData();

            // A null or empty address shows the new-address entry instead. addressId keeps its
            // earlier value in that case, because only setAddress changes it.
            if (addressinfo != null && addressinfo.size() > 0) {
                tv_new_address.setVisibility(View.GONE);
                ll_address_view.setVisibility(View.VISIBLE);
                setAddress(addressinfo);
            } else {
                tv_new_address.setVisibility(View.VISIBLE);
                ll_address_view.setVisibility(View.GONE);
            }
            motifyAddress = false;
        }

    }

    @OnClick(R.id.add_order_tv_order_confirm)
    public void order_confirm(View v) {
        // Blocks submission until setAddress has produced a real DeliveryAddressId.
        if (addressId == -1) {

            toast.showToast(R.string.no_addres);
        } else {
            ThreadPoolManager.getInstance().execute(GetCreateOrder_Runnable);
        }
    }

    @OnClick(R.id.add_order_ll_address_tv_new)
    public void tv_new_address(View v) {
        // Set before launching, so that onResume reads the address the new screen stores on the
        // application.
        motifyAddress = true;

        Intent intent = new Intent(mContext, AddaNewAddressActivity.class);
        intent.putExtra("goodsreceipt", "3");
        startActivity(intent);
    }

    /**
     * Opens ConfigureRecipientActivity with isclick "2". The current address is stored on the
     * application right after startActivity, which returns before the new activity runs, so that
     * screen can read it.
     */
    public void goAddressList(View view) {
        motifyAddress = true;
        Intent intent = new Intent(mContext, ConfigureRecipientActivity.class);
        intent.putExtra("isclick", "2");
        startActivity(intent);
        getMyApplication().setAddressData(addressinfo);
    }

    @OnClick(R.id.add_order_ll_pay_way)
    public void add_order_ll_pay_way(View view) {
        selectDialog();
    }

    /**
     * The loading toast shown here is dismissed by the callback or by the runnable's catch block.
     */
    private void getData() {
        loadingToast.show();
        ThreadPoolManager.getInstance().execute(GetAddOrder_Runnable);
    }

    private JsonMap<String, Object> orderinfo;

    @ViewInject(R.id.add_order_list_product_back)
    private TextView tv_product_back;
    @ViewInject(R.id.add_order_list_product)
    private TextView tv_list_product;
    @ViewInject(R.id.add_order_list_product_price)
    private TextView tv_product_price;
    @ViewInject(R.id.add_order_list_cart_total)
    private RelativeLayout rl_cart_total;
    @ViewInject(R.id.add_order_ll_coupons)
    private LinearLayout ll_coupons;
    @ViewInject(R.id.add_order_sp_coupons)
    private Spinner sp_coupons;

    /**
     * Used for both the initial application data and the order-check response. orderinfo and the
     * parameter name the same map, so every field comes from the one object passed in.
     */
    private void setdata(JsonMap<String, Object> data) {
        orderinfo = data;
        rl_cart_total.setVisibility(View.GONE);
        System.out.println(data);
        // A non-empty DeliveryAddress fills the address block and sets addressId. Otherwise only
        // the new-address entry is shown.
        JsonMap<String, Object> address = orderinfo.getJsonMap("DeliveryAddress");
        if (address != null && address.size() != 0) {
            tv_new_address.setVisibility(View.GONE);
            ll_address_view.setVisibility(View.VISIBLE);
            setAddress(address);
        } else {
            tv_new_address.setVisibility(View.VISIBLE);
            ll_address_view.setVisibility(View.GONE);
        }

        String imagPath = "http://image.shop.example/" + orderinfo.getStringNoNull("ImagePath");

        bitmapUtils.display(iv_product_img, imagPath, new BaseActivity.CustomBitmapLoadCallBack(crop));
        // The quantity is always displayed as 1; it is not read from the data.
        tv_amount.setText("X " + 1);
        // Combining the flags adds a strike-through to the market price while keeping the text
        // anti-aliased.
        tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tv_price.setText("￥" + StringUtil.getFormatMoney(orderinfo.getStringNoNull("Price")));
        tv_original_price.setText("￥" + StringUtil.getFormatMoney(orderinfo.getStringNoNull("MarketPrice")));
        tv_product_name.setText(orderinfo.getStringNoNull("GoodsName"));
        // If reading PostFee throws, freight stays 0, the weight label is left unchanged, and
        // freight shows the free-shipping text.
        double freight = 0;
        try {
            freight = data.getJsonMap("PostFee").getDouble("Fee", 0);
            tv_weight.setText(data.getJsonMap("PostFee").getDouble("Weight", 0) + "g");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (freight != 0) {
            tv_freight.setText("￥" + StringUtil.getFormatMoney(freight));
        } else {
            tv_freight.setText(R.string.shopping_add_order_freight_free);
        }

        tv_order_money.setText("￥" + StringUtil.getFormatMoney(data.getStringNoNull("Subtotal")));

        String massage = data.getStringNoNull("ErrorMessage");
        if (massage != null && !massage.equals("")) {
            toast.showToast(massage);
        }
        // A tax fee that is missing, fails to parse or is zero is shown as the plain text "0",
        // without the currency sign.
        double taxFee = 0;
        try {
            taxFee = data.getDouble("TaxFee", 0.0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (taxFee != 0) {
            tv_tax.setText("￥" + StringUtil.getFormatMoney(taxFee));
        } else {
            tv_tax.setText("0");
        }
    }

    /**
     * A missing DeliveryAddressId yields -1, so submission stays blocked. The address line joins
     * the province, city and region AreaName values and the street address with no separators.
     */
    private void setAddress(JsonMap<String, Object> deliveryAddress) {
        addressId = deliveryAddress.getInt("DeliveryAddressId", -1);
        tv_address_name.setText(deliveryAddress.getStringNoNull("ReceiverName"));
        String address = deliveryAddress.getJsonMap("Province").getStringNoNull("AreaName") + deliveryAddress.getJsonMap("City").getStringNoNull("AreaName") + deliveryAddress.getJsonMap("Region").getStringNoNull("AreaName") + deliveryAddress.getStringNoNull("Address");

        tv_address_add.setText(address);
        tv_address_phone.setText(deliveryAddress.getStringNoNull("Mobile"));

        String cardnumber = deliveryAddress.getStringNoNull("IdentityNumber");
        // The IdentityNumber is passed through StringUtil.cardId before display. An empty result
        // reveals the prompt to fill in the number.
        cardnumber = StringUtil.cardId(cardnumber);
        tv_address_number.setText(cardnumber);
        if (!cardnumber.equals("")) {
            tv_address_number_fill.setVisibility(View.GONE);
        } else {
            tv_address_number_fill.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The content view is set after show() because an AlertDialog sets up its own window layout
     * when first shown, and a later setContentView replaces it.
     */
    private void selectDialog() {
        allMsg.show();
        allMsg.getWindow().setContentView(allMsgView);
    }
}
