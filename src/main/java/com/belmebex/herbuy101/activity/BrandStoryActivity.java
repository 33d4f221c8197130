/*
 * Shows a brand introduction page in a WebView whose address is fetched from the server. On
 * create, a background task asks for the first article (page 1, page size 1) in the
 * herbuy101.system.intro category. The callback takes DetailUrl from the first list entry and
 * hands it to a Handler, which loads it into the WebView. A progress bar tracks the load, and it
 * and the loading view are hidden once progress reaches 100.
 */
package com.belmebex.herbuy101.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class BrandStoryActivity extends AymActivity {

    private WebView wvbrand;
    private View loading;
    private ProgressBar bar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_story);
        bar = (ProgressBar)findViewById(R.id.webloading);
        wvbrand = (WebView)findViewById(R.id.wvbrand);
        loading=findViewById(R.id.loading);

        wvbrand.setWebChromeClient(new WebChromeClient());
        // The WebViewClient keeps link navigation inside this WebView instead of handing URLs to
        // another app; JavaScript is enabled for the loaded page.
        wvbrand.setWebViewClient(new WebViewClient());
        wvbrand.getSettings().setJavaScriptEnabled(true);

        wvbrand.setWebChromeClient(new WebChromeClient()
        {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 both the bar and the overlay are hidden. Any lower value re-shows the bar
                // if it was hidden and sets it, so 40 sets the bar to 40 while the overlay stays
                // up.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                }
                else {
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }

                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
        initActivityTitle(R.string.title_activity_brand_story, true);

        ThreadPoolManager.getInstance().execute(Get_Brand);
    }
    /**
     * Routes the URL through a Handler created on the main thread, so loadUrl runs on the UI
     * thread; what 0 is the only message acted on.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:

                    String url = (String) msg.obj;

                    wvbrand.loadUrl(url);

                    break;

                default:
                    break;

            }
        }
    };

    private Runnable Get_Brand = new Runnable() {

        @Override
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("Page", 1);
                params.put("PageSize", 1);
                params.put("CategoryCode", "herbuy101.system.intro");
                // mGetData is not declared in this class and comes from the AymActivity base
                // class; 168 tags this reply for the callback.
                mGetData.doPost(callback, "http://api.mall.example/Article/GetList/", params, 168);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    };
    private GetData.ResponseCallBack callback=new GetData.ResponseCallBack() {
        @Override
        public void responseList(List<JsonMap<String, Object>> dataList, int what, int errorCode) {

        }

        @Override
        public void response(JsonMap<String, Object> data, int what, int errorCode) {
            if (errorCode == GetData.HTTP_RESULT_STATUES_SUCCESS) {

                if (what == 168) {

                    List<JsonMap<String, Object>> list = data.getList_JsonMap("List");

                    // Only the first entry is used. An empty list, or a reply with a failed
                    // status, leaves the WebView unloaded with the loading overlay still showing.
                    if (list.size() > 0) {

                        JsonMap<String, Object> jsonMap = list.get(0);

                        Message msg = Message.obtain();

                        msg.what = 0;

                        msg.obj = jsonMap.getString("DetailUrl");

                        handler.sendMessage(msg);

                    }
                }
            }
        }
    };


}
