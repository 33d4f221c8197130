/*
 * Lets a user who signed in through a third-party platform attach a mobile number to that account.
 * The number is checked locally, then a background request asks whether a member with that number
 * already exists. Only when the server says no does the screen request a verification code and
 * start a 60-second countdown that locks the code button. Saving sends the number, the typed code
 * and the platform userId; on success the number is stored in the sp_userinfo preferences and the
 * screen closes. All three requests share one callback, which tells them apart by the request
 * codes 111, 137 and 138.
 */
package com.belmebex.herbuy101.activity;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import telromex.util.used.json.JsonMap;

/**
 * 第三方绑定手机页面。
 */
public class BindingPhoneActivity extends AymActivity {
    @ViewInject(id = R.id.input_num_hint_tv)
    private TextView input_num_hint_tv; // 请输入11位手机号码
    @ViewInject(click = "tv_cancel", id = R.id.u_i_tv_cancel)
    private TextView tv_cancel; // 取消 跳过
    @ViewInject(click = "u_p_m_iv_clear_click", id = R.id.u_p_m_iv_clear)
    private ImageView u_p_m_iv_clear; // 清除编辑框的输入内容
    @ViewInject(click = "u_p_m_btv_code_click", id = R.id.u_p_m_btv_code)
    private TextView u_p_m_btv_code; // 获取验证码
    @ViewInject(click = "u_i_tv_save_click", id = R.id.u_i_tv_save)
    private TextView u_i_tv_save; // 保存下一步
    @ViewInject(id = R.id.building_phone)
    private TextView building_phone; // 'QQ'绑定的提示文字
    @ViewInject(id = R.id.user_phone_num_ed)
    private EditText user_phone_num_ed; // 请输入11位手机号码的编辑框
    @ViewInject(id = R.id.u_p_m_et_code)
    private EditText u_p_m_et_code; // 验证码编辑框


    private TimeCount time; // 计时器
    /**
     * userId comes from the msg1 extra. userPhoneNum is refreshed by judgeMobileNo on each click
     * and read later by the background runnables, so each request sends the number that was
     * validated just before it was queued.
     */
    private String userId, checkCode, userPhoneNum; // 'QQ' 'WEIXIN'获取到的账号userId, 验证码
    /**
     * Holds the SHARE_MEDIA ordinal passed in the msg2 extra; -1 when the extra is absent, which
     * falls through to the generic phone-number wording.
     */
    private int thirdPlatform = -1;
    private GetData getdata; // 网络请求工具类

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("msg1");
        thirdPlatform = getIntent().getIntExtra("msg2", -1);
        setContentView(R.layout.activity_binding_phone);
        initActivityTitle(R.string.bind_phone, true);
        tv_cancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_cancel.getPaint().setAntiAlias(true);
        String str = "";
        // The platform is matched by ordinal, so the sender must put SHARE_MEDIA.X.ordinal() in
        // msg2; for example QQ's ordinal selects the literal QQ label, which is placed between the
        // two fixed strings of the hint sentence.
        if (SHARE_MEDIA.QQ.ordinal() == thirdPlatform) {
            str = "QQ";
        } else if (SHARE_MEDIA.WEIXIN.ordinal() == thirdPlatform) {
            str = getString(R.string.tv_weChat);
        } else if (SHARE_MEDIA.SINA.ordinal() == thirdPlatform) {
            str = getString(R.string.tv_weChat);
        } else {
            str = getString(R.string.phone_number);
        }

        building_phone.setText(getString(R.string.building_phone) + str + getString(R.string.tv_building_phone_login));
        getdata = new GetData(BindingPhoneActivity.this);
        // 60000 ms in total with 1000 ms ticks; for example, with 59999 ms left onTick shows 59
        // followed by the seconds label.
        time = new TimeCount(60000, 1000);
    }

    // 取消 跳过 方法
    public void tv_cancel(View v) {
        finish();
    }

    // 清除编辑框的输入内容 方法
    public void u_p_m_iv_clear_click(View v) {
        user_phone_num_ed.setText("");
        input_num_hint_tv.setText("");
    }

    // 获取验证码 方法
    public void u_p_m_btv_code_click(View v) {
        // A failed check has already written its reason into input_num_hint_tv; the existence
        // check runs on the thread pool, off the UI thread.
        if (judgeMobileNo()) {
            ThreadPoolManager.getInstance().execute(isExist_Runnable); // 判断会员是否存在
        } else {
            // Calling judgeMobileNo again re-reads the field and rewrites the hint only to log the
            // result.
            LogUtils.d("ss" + judgeMobileNo());
        }
    }

    // 点击保存下一步 方法
    public void u_i_tv_save_click(View v) {
        // registerJudge also revalidates the phone, so userPhoneNum and checkCode are both current
        // before register_Runnable reads them.
        if (registerJudge()) {
            loadingToast.dismiss();
            ThreadPoolManager.getInstance().execute(register_Runnable); // 判断是否注册成功
        }
    }

    /**
     * 请求发送修改手机号用的验证码
     */
    private Runnable captcha_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("Mobile", userPhoneNum);
                // userId is appended to the request path; 137 is the code the callback uses to
                // route this reply.
                getdata.doPost(callback, "https://api.mall.example/Customer/GetVerifyCodeForChangeMobile/" + userId, params, 137);
            } catch (final Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * 判断会员是否存在
     */
    private Runnable isExist_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("Mobile", userPhoneNum);
                // The callback reads the answer for code 111 from the static GetData.Exist rather
                // than from the returned data.
                getdata.doPost(callback, "https://api.mall.example/Customer/IsExist/", params, 111);
            } catch (final Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * 当验证码输入正确时发送 注册请求以绑定手机
     */
    private Runnable register_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("Mobile", userPhoneNum);
                params.put("VerifyCode", checkCode);
                // Sends the number and code as read at save time; the reply arrives tagged 138.
                getdata.doPost(callback, "https://api.mall.example/Customer/ChangeMobile/" + userId, params, 138);
            } catch (final Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * 网络请求回调
     */
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
        @Override
        public void response(JsonMap<String, Object> data, int what, int errorCode) {
            // Dismissed for every reply, whatever its request code or status.
            loadingToast.dismiss();
            if (errorCode == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                if (what == 137) {// 获取验证码之后的回调方法
                    // When the server refuses to send a code, its message is shown and the
                    // countdown is stopped. onFinish is called directly because cancel does not
                    // invoke it, so the button becomes usable again at once.
                    if (!Boolean.parseBoolean(data.getString("IsSuccess"))) {
                        input_num_hint_tv.setText(data.getString("ErrorMessage"));
                        time.cancel();
                        time.onFinish();
                    }
                    Log.i("My", data.toString());
                } else if (what == 111) {// 判断会员是否存在之后的回调方法
                    Log.i("My", "判断会员是否存在" + GetData.Exist);
                    // trim strips whitespace around the flag; any value other than true
                    // (case-insensitive) counts as not existing and leads to a code request.
                    if (Boolean.parseBoolean(GetData.Exist.trim())) {
                        toast.showToast(getString(R.string.the_member_is));
                    } else {
                        captcha();// 发送获取验证码的请求
                    }
                } else if (what == 138) {// 判断是否注册成功之后的回调方法
                    if (Boolean.parseBoolean(data.getString("IsSuccess"))) {
                        SharedPreferences spf = getSharedPreferences("sp_userinfo", MODE_PRIVATE);// 获取SharedPreferences对象
                        // Stores the bound number in sp_userinfo through KurarayFragment before
                        // the screen closes.
                        KurarayFragment.saveUserPhoneNum(userPhoneNum, spf);// 把获取到的用户手机号码存储到本地
                        finish();
                    } else {
                        toast.showToast(data.getString("ErrorMessage"));
                    }
                    Log.i("My", "注册是否成功" + data.toString());
                }
            } else {
                // On a failed HTTP status the message is read from the error_msg key, not
                // ErrorMessage.
                toast.showToast(data.getString("error_msg"));
            }
        }

        @Override
        public void responseList(List<JsonMap<String, Object>> dataList, int what, int errorCode) {
        }
    };

    /***
     * 发送获取验证码的请求
     */
    public void captcha() {
        // Queues the code request and starts the countdown at once, without waiting for the server
        // reply; a refusal later cancels the countdown in the 137 branch.
        u_p_m_btv_code.setBackgroundResource(R.drawable.resend_button);
        loadingToast.dismiss();
        ThreadPoolManager.getInstance().execute(captcha_Runnable);// 验证码
        time.start();
    }

    /***
     * 获取验证码的时间类
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // Restores the button's text, clickability and background, both when the 60 s elapse
            // and when called directly after a refused code request.
            u_p_m_btv_code.setText(getString(R.string.revalidation));
            u_p_m_btv_code.setClickable(true);
            u_p_m_btv_code.setBackgroundResource(R.drawable.login_2);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling the button on every tick keeps repeated taps from queuing more code
            // requests while the countdown runs.
            u_p_m_btv_code.setClickable(false);
            u_p_m_btv_code.setText((millisUntilFinished / 1000) + getString(R.string.second));
        }
    }

    /**
     * 对用户输入的手机号进行规范化筛选
     *
     * @return 手机号是否有效
     */
    private boolean judgeMobileNo() {
        // Reads the field afresh and stores it in userPhoneNum as a side effect. Empty input and a
        // number that StringUtil.isMobileNO rejects each get their own hint, and a valid number
        // clears the hint.
        userPhoneNum = user_phone_num_ed.getText().toString();
        if (TextUtils.isEmpty(userPhoneNum)) {
            input_num_hint_tv.setText(R.string.register_name_null);
            return false;
        } else if (!StringUtil.isMobileNO(userPhoneNum)) {
            input_num_hint_tv.setText(R.string.register_Mobile_no_incorrect);
            return false;
        } else {
            input_num_hint_tv.setText("");
        }
        return true;
    }

    /**
     * 判断用户输入的验证码和手机号是否有效
     *
     * @return 输入是否有效
     */
    public boolean registerJudge() {
        // The code is only checked for emptiness here; whether it is correct is decided by the
        // server in the 138 reply. Because of the short-circuit order, an empty code shows a toast
        // without touching the phone hint.
        checkCode = u_p_m_et_code.getText().toString();
        if (TextUtils.isEmpty(checkCode)) {
            toast.showToast(getString(R.string.captcha));
            return false;
        } else if (judgeMobileNo()) {
            return true;
        }
        return false;
    }
}
