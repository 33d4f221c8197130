/*
 * Builds the settings screen: it shows the app version, opens other screens from the rows, runs a
 * notification switch and asks before logging out. The switch starts from the inherited sp
 * preferences only when a non-empty "id" is stored. While that id is set, each flip posts the new
 * value on a pool thread, and only a reply with request code 153 and IsSuccess true writes it back
 * to the switch and to sp. Without an id a flip changes only in-memory state. Logout clears the
 * user data, broadcasts KurarayFragment.Refresh and opens the home page.
 */
package com.belmebex.herbuy101.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.List;

import telromex.util.used.json.JsonMap;

/**
 * 设置页面
 */
public class SetActivity extends AymActivity {
    
    private TableRow set_contact_customer_service;//联系客服
    
    private TableRow set_help_center;//帮助中心
    
    private ToggleButton set_directional_news_push_togtle;//新品推送
    
    private TableRow title_activity_in_regard_to;//关于
    
    private Button set_button;//退出登录
    /**
     * The value the switch should show. When logged in it is flipped before the server replies,
     * and the callback reads it to decide what to store.
     */
    private boolean isNotifyEnabled;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initActivityTitle(R.string.title_activity_set, true);
        
        initView();
        
        TextView tv_code = (TextView) findViewById(R.id.tv_code);
        tv_code.setText("v" + getMyApplication().getVersionName());
        set_contact_customer_service.setOnClickListener(setclick);
        set_help_center.setOnClickListener(setclick);
        title_activity_in_regard_to.setOnClickListener(setclick);
        set_button.setOnClickListener(setclick);
        
        // The stored flag is a string; parseBoolean gives false for anything but "true" (ignoring
        // case), and a missing key counts as "true".
        if (!"".equals(sp.getString("id", ""))) {
            isNotifyEnabled = Boolean.parseBoolean(sp.getString("IsNotifyEnabled", "true"));
            set_directional_news_push_togtle.setChecked(isNotifyEnabled);
            Log.i("My", "" + isNotifyEnabled);
        }
        else {
            // With no stored id the in-memory state starts on, and the switch keeps its layout
            // default.
            isNotifyEnabled = true;
        }
        set_directional_news_push_togtle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!"".equals(sp.getString("id", ""))) {
                    // The value is flipped first so SetNotify captures the new state: a true flag
                    // sends IsEnabled false.
                    isNotifyEnabled = isNotifyEnabled ? false : true;
                    SetNotify(isNotifyEnabled);
                }
                else {
                    // Logged out, the flip is only mirrored onto the switch and never saved, so
                    // reopening the screen starts from true again.
                    if (isNotifyEnabled) {
                        isNotifyEnabled = false;
                        set_directional_news_push_togtle.setChecked(isNotifyEnabled);
                    }
                    else {
                        isNotifyEnabled = true;
                        set_directional_news_push_togtle.setChecked(isNotifyEnabled);
                    }
                }
                
            }
        });
        
    }
    
    public void SetNotify(final boolean isEnabled) {
        Runnable setNotify_Runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JsonMap<String, Object> params = new JsonMap<String, Object>();
                    params.put("IsEnabled", isEnabled);
                    // Request code 153 lets the shared callback match this reply, and the stored
                    // user id is appended to the path.
                    mGetData.doPost(callback, "http://api.shop.example/Customer/SetNotify/" + sp.getString("id", ""), params, 153);
                    
                } catch (Exception e) {
                    // Reached only if building or posting the request throws; the error is printed
                    // and nothing is stored.
                    loadingToast.dismiss();
                    e.printStackTrace();
                }
            }
        };
        loadingToast.dismiss();
        // The post runs on the shared pool, and its result arrives through callback.
        ThreadPoolManager.getInstance().execute(setNotify_Runnable);
        
    }
    
    /**
     * 设置监听
     */
    View.OnClickListener setclick = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // Dispatches on the view id; each branch opens one screen, except the logout branch,
            // which opens a dialog.
            switch (view.getId()) {
                // 搜索
                case R.id.btn_fun:
                    Intent search = new Intent(SetActivity.this,
                            SearchProductActivity.class);
                    startActivity(search);
                break;
                // 联系客服
                case R.id.set_contact_customer_service:
                    Intent set_contact_customer = new Intent(SetActivity.this,
                            ContactCustomerServiceActivity.class);
                    startActivity(set_contact_customer);
                break;
                // 帮助中心
                case R.id.set_help_center:
                    Intent set_help_cente = new Intent(SetActivity.this,
                            HelpActivity.class);
                    startActivity(set_help_cente);
                break;
                /** 关于 **/
                case R.id.title_activity_in_regard_to:
                    Intent intent = new Intent(SetActivity.this, VersionActivity.class);
                    startActivity(intent);
                break;
                // 退出登录
                case R.id.set_button:
                {
                    // Logout needs confirmation; the neutral button has an empty handler, so
                    // choosing it only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
                    builder.setMessage(getString(R.string.are_you_sure_you_log_out));
                    builder.setPositiveButton(getString(R.string.confirm_logout),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The user id and stored user data are cleared before the
                                    // broadcast is sent, so receivers of the refresh see the
                                    // logged-out state.
                                    MyApplication.getmApplication().setUserId("");
                                    KurarayFragment.clearUserInfoData(sp);
                                    Intent login = new Intent(SetActivity.this, HomePageActivity.class);
                                    startActivity(login);
    
                                    Intent intent = new Intent(KurarayFragment.Refresh);
                                    sendBroadcast(intent);
                                    // Closes settings after opening the home page, so this screen
                                    // is not kept behind it.
                                    finish();
                                }
                            });
                    
                    builder.setNeutralButton(getString(R.string.temporarily_not_logout),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                
                                }
                            });
                    builder.create().show();
                }
                break;
                default:
                break;
            }
        }
    };
    
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
        @Override
        public void response(JsonMap<String, Object> datas, int what, int code) {
            
            // On a failed HTTP status the server's error_msg is shown, and neither the switch nor
            // the stored flag changes.
            if (code != GetData.HTTP_RESULT_STATUES_SUCCESS) {
                toast.showToast(datas.getString("error_msg"));
            }
            else {
                if (153 == what) {
                    // IsSuccess false shows the server's ErrorMessage and leaves sp unchanged,
                    // while isNotifyEnabled keeps its flipped value.
                    if (datas.getBoolean("IsSuccess")) {
                        //加入缓存
                        set_directional_news_push_togtle.setChecked(isNotifyEnabled);
                        // Saved as the string "true" or "false", the form onCreate parses; commit
                        // writes at once.
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("IsNotifyEnabled", isNotifyEnabled + "");
                        edit.commit();
                    }
                    else {
                        toast.showToast(datas.getString("ErrorMessage"));
                    }
                }
            }
        }
        
        @Override
        public void responseList(List<JsonMap<String, Object>> listDatas, int what, int code) {
    
        }
    };

    /*
       * 初始化控件
       */
    public void initView(){
        /*联系客服*/
        set_contact_customer_service = (TableRow) findViewById(R.id.set_contact_customer_service);
        /*帮助中心*/
        set_help_center = (TableRow) findViewById(R.id.set_help_center);
        /*新品推送*/
        set_directional_news_push_togtle = (ToggleButton) findViewById(R.id.set_directional_news_push_togtle);
        /*关于*/
        title_activity_in_regard_to = (TableRow) findViewById(R.id.title_activity_in_regard_to);
        /*退出按钮*/
        set_button = (Button) findViewById(R.id.set_button);
        // The logout button is hidden when no id is stored, so the logout dialog can only be
        // reached while logged in.
        if ("".equals(sp.getString("id", ""))) {
            set_button.setVisibility(View.GONE);
        }
        else {
            set_button.setVisibility(View.VISIBLE);
        }
    }

}
