/*
 * Offers the login choices: WeChat, QQ, phone login, and a link to registration. It extends
 * LogInActivity so it can reuse that class's weixinLogin, qqLogin, isWXLogin and WX_CODE. Each
 * resume registers a receiver that finishes this screen on a "clearOther" broadcast, and passes
 * WX_CODE to weixindengli when isWXLogin is set. The receiver is unregistered in onDestroy.
 */
package com.belmebex.herbuy101.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belmebex.herbuy101.R;

public class OtherAndLoginReg extends LogInActivity implements View.OnClickListener {
    private Button iv_wechat;
    private Button iv_qq;
    private Button iv_phone;

    private LinearLayout new_register;
    private LinearLayout other_back;
    private clearActivityBradCast clearActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_othreandloginreg);
        setHide(true);
        initViews();

    }

    /**
     * All five views share this activity as their click listener, and onClick dispatches on the
     * view id.
     */
    private void initViews() {
        iv_wechat = (Button) findViewById(R.id.iv_wechat);
        iv_qq = (Button) findViewById(R.id.iv_qq);
        iv_phone = (Button) findViewById(R.id.iv_phone);

        new_register = (LinearLayout) findViewById(R.id.new_register);
        other_back = (LinearLayout) findViewById(R.id.other_back);

        iv_wechat.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_phone.setOnClickListener(this);
        new_register.setOnClickListener(this);
        other_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.other_back:
                finish();
                break;
            case R.id.iv_wechat:
                weixinLogin();
                break;
            case R.id.iv_qq:
                Log.i("===", "onClick: QQ");
                qqLogin();
                break;
            // The phone option opens the plain LogInActivity with a left-slide transition, leaving
            // this chooser underneath it.
            case R.id.iv_phone://登陆
                Intent intent = new Intent(this, LogInActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.new_register://注册
                Intent intentregister = new Intent(this, RegisterActivity.class);
                startActivity(intentregister);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        clearActivity = new clearActivityBradCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("clearOther");
        registerReceiver(clearActivity, filter);
        // isWXLogin and WX_CODE are inherited state; when the flag is set on resume, the stored
        // code is handed to weixindengli.
        if (isWXLogin) {
            weixindengli(WX_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the screen is destroyed before onResume ever
        // created a receiver.
        if(clearActivity!=null){
            unregisterReceiver(clearActivity);
        }
    }

    /**
     * Lets other screens close this chooser by sending a "clearOther" broadcast, for example once
     * login or registration completes.
     */
    class clearActivityBradCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if("clearOther".equals(intent.getAction())){
                finish();
            }
        }
    }

}
