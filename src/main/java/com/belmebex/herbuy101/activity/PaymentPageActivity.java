/*
 * Opens the payment page for one order. It reads the order number and subtotal from the intent and
 * prepares a JavaScript-enabled WebView. It then requests a payment URL on a pool thread (id 156),
 * sending the total in the body and the order number in the path. The callback loads the returned
 * PayUrl into the WebView, or shows the server's ErrorMessage. The Back key steps through WebView
 * history before leaving the screen.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import telromex.util.used.json.JsonMap;

public class PaymentPageActivity extends BaseActivity {

    @ViewInject(id = R.id.wv_payment_page)
    private WebView wv_payment_page;

    private WebSettings wSet;
    private GetData getdata;

    private String orderNumber;//订单编号
    private Intent intent;
    private double totalAmount;//总金额
    private String payUrl;//返回的支付宝链接

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_page);

        // 通过ImmersedNotificationBar对象来进行一系列操作
        ImmersedNotificationBar notificationBar = new ImmersedNotificationBar(this);
        notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));

        getdata = new GetData(this);
        intent = getIntent();
        orderNumber = intent.getStringExtra("OrderNumber");
        // getDoubleExtra yields 0 when "Subtotal" is missing or was not stored as a double, and
        // that 0 is then posted as the amount.
        totalAmount = intent.getDoubleExtra("Subtotal", 0);

        wSet = wv_payment_page.getSettings();//允许使用js
        wSet.setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps page navigation inside this WebView instead of
        // handing links to an external browser.
        wv_payment_page.setWebViewClient(new WebViewClient());

        loadingToast.dismiss();
        //获取出支付链接后跳转
        ThreadPoolManager.getInstance().execute(getPayUrl_Runnable);//执行线程
    }

    //执行该线程获取出支付链接
    private Runnable getPayUrl_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                // If orderNumber is null, string concatenation puts the literal "null" at the end
                // of the path.
                params.put("TotalAmount", totalAmount);
                getdata.doPost(callback, "http://api.shop.example/Alipay/GetPayUrl/" + orderNumber, params, 156);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };

    //处理支付链接请求的返回结果，成功后在WebView中打开
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
        @Override
        public void response(JsonMap<String, Object> data, int what, int index) {
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                // A null or empty reply does nothing, and the loading indicator is not dismissed
                // in that case.
                if (data != null && data.size() > 0) {
                    loadingToast.dismiss();
                    boolean isSuccess = data.getBoolean("IsSuccess", false);
                    if (isSuccess) {//请求操作成功
                        payUrl = data.getStringNoNull("PayUrl", "");
                        // An empty PayUrl leaves the WebView blank, with no message shown.
                        if (!"".equals(payUrl)) {
                            wv_payment_page.loadUrl(payUrl);
                        }
                    } else {
                        toast.showToast(data.getStringNoNull("ErrorMessage", ""));
                    }
                }
            } else {
                toast.showToast(data.getString("error_msg"));
            }
        }

        // Only single-object replies are requested here, so list replies are ignored.
        @Override
        public void responseList(List<JsonMap<String, Object>> data,
                                 int what, int index) {
        }
    };

    //监听手机物理返回按键，修改为返回上一个页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous web page only while the WebView has history; otherwise default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_payment_page.canGoBack()) {
            wv_payment_page.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
