/*
 * Loads a page for the current member in a WebView. initView reads the member id and configures
 * the WebView. initData then runs a new thread that posts, with an empty parameter list, to a path
 * ending in that id. The returned text is stored in url, and the Handler either loads it with
 * double quotes removed or shows a failure toast. Both the on-screen back button and the hardware
 * back key step back through WebView history first and leave the activity only when no history
 * remains.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HunderProgressActivity extends BaseActivity {
    private String url;
    // 会员ID
    private  String userId;
    private WebView wv_weburl;
    private ProgressBar pb;//加载进度条
    private TextView tv_fail;//加载失败
    private ImageView btn_back;
    private String ua;
    private ImmersedNotificationBar notificationBar;
    /**
     * Bound to the thread that constructs the activity, so view changes requested from the worker
     * thread happen here. Message 1 loads url and message 0 reports failure; both hide the
     * progress bar.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Toast.makeText(HunderProgressActivity.this, "请求失败!", Toast.LENGTH_SHORT).show();
                    pb.setVisibility(View.GONE);
                    break;
                case 1:
                    // Every double quote is removed before loading, so a response body of "abc"
                    // becomes abc.
                    wv_weburl.loadUrl(url.replace("\"",""));
                    pb.setVisibility(View.GONE);
                    break;
            }
        }};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hunder_progress);
        notificationBar= new ImmersedNotificationBar(this);
        notificationBar.setStateBarColor(getResources().getColor(R.color.title_home));
        initView();
        initData();
    }

    private void initView() {
        wv_weburl = (WebView) findViewById(R.id.wv_weburl);
        pb = (ProgressBar) findViewById(R.id.pb);
   
        tv_fail = (TextView) findViewById(R.id.tv_fail);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        // Read here so the id is already set when initData builds the request path.
        userId = MyApplication.getmApplication().getUserId_2();
        setWebViewFeature(wv_weburl);//设置webview的一些属性
        //返回上一步
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wv_weburl.canGoBack()){
                    wv_weburl.goBack();
                }else{
                    finish();
                }
            }
        });
    }
    private void initData() {
        new Thread(){
            public void run() {
                ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                try {
                    // The url field is written on this thread and read only once message 1 is
                    // handled, so the load sees the new value.
                    url = HttpConnUtil.goPost("http://api.shop.example/GroupBuying/GetJoinedTeamUrl/"+userId,pairs);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            };
        }.start();
    }
    private void setWebViewFeature(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        //触屏优先获得焦点 移动端把其设为true
        webSettings.setLightTouchEnabled(true);
        //不支持缩放
        webSettings.setSupportZoom(false);
        //关闭触感反馈
        webView.setHapticFeedbackEnabled(false);
        //设置webview的内容自适应屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置user agent
        ua = webSettings.getUserAgentString();
        // Appends /ShopApp to the WebView's default user agent string, so requests from this
        // WebView carry both parts.
        webSettings.setUserAgentString(ua + "/ShopApp");
        webView.setWebViewClient(new WebViewClient());
    }
    
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("url==" + url);
            return true;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key while history remains; otherwise the default
            // handling closes the activity.
            if (wv_weburl.canGoBack()) {
                wv_weburl.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
