/*
 * Android screen where a signed-in user changes their mobile number in two server steps: first
 * request a verification code for the typed number, then send the number together with the code.
 * Both requests run as Runnables on a shared thread pool. Their replies come back to one callback,
 * which tells them apart by the request codes 127 (send code) and 125 (change number). A
 * successful code request records the number it went to and starts a 60-second countdown on the
 * code button. Save only proceeds when that recorded number matches the one read at the last code
 * request.
 */
package com.belmebex.herbuy101.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import telromex.util.used.json.JsonMap;

/**
 * 用户管理 手机改动
 */
public class UserMotifyPhoneActivity extends AymActivity {

    @ViewInject(R.id.u_p_m_et_new_p)// 新手机号码
    private EditText et_new_p;

    @ViewInject(R.id.u_p_m_et_code)// 验证码
    private EditText et_code;
    @ViewInject(R.id.u_i_tv_save)
    private TextView tv_save;
    @ViewInject(R.id.u_p_m_btv_code)
    private TextView btv_code;
    private int yanzhenmakeyongmiao = 60;
    private Timer timer;
    /**
     * Countdown shown on the code button after a code is sent. It is created once in onCreate and
     * started again by each successful code request.
     */
    private TimeCount time;
    private final int what_flushTime = 3;
    /**
     * Set only in takeCode. Both requests and the check in save use this value, not the current
     * text of the field.
     */
    private String et_mobile;// 手机号
    private String code;
    /**
     * Stays empty until a code request succeeds, so save is refused before then. On first use
     * et_mobile is still null, and "".equals(null) is false.
     */
    private String verifyCodeMobile = "";// 验证码已发到的手机号
    private String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_phone_new);
        super.initActivityTitle(R.string.u_i_u_rb_text_motify_phone, true, R.drawable.call, callphone);
        // Read from the preferences key "id" and appended to both request URLs. If the key is
        // absent, the empty default leaves the URLs ending in a slash.
        userId = sp.getString("id", "");
        // Must come after setContentView so the @ViewInject fields and @OnClick handlers find
        // their views.
        ViewUtils.inject(this);
        // Runs 60000 ms in total with a tick every 1000 ms, which gives the 60-second resend wait.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

    }

    private View.OnClickListener callphone = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dialogphone(getString(R.string.customerService_phone_num));
        }
    };

    @OnClick(R.id.u_p_m_ibv_clear)
    public void clear(View v) {
        et_code.setText("");
    }

    //验证码
    @OnClick(R.id.u_p_m_btv_code)
    public void takeCode(View v) {
        et_mobile = et_new_p.getText().toString().trim();
        // judgeMobileNo checks the field et_mobile, so the assignment above must come first.
        if (judgeMobileNo()) {
            ThreadPoolManager.getInstance().execute(captcha_Runnable);
        }
    }
    /**
     * Returns true only for a non-empty number that StringUtil.isMobileNO accepts. For example,
     * empty input shows the register_name_null toast and returns false, and no request is queued.
     */
    public boolean judgeMobileNo() {
        if ((et_mobile) != null && !"".equals((et_mobile))) {
            if (StringUtil.isMobileNO(et_mobile)) {
                return true;
            } else {
                toast.showToast(getString(R.string.register_Mobile_no_incorrect));
                return false;
            }
        } else {
            toast.showToast(getString(R.string.register_name_null));
            return false;
        }
    }

    //保存
    @OnClick(R.id.u_i_tv_save)
    public void save(View v) {
        code = et_code.getText().toString().trim();
        if (!code.equals("")) {
            // Code entry alone is not enough: the number must equal the one the code was sent to.
            // The server then checks the code itself.
            if (verifyCodeMobile.equals(et_mobile)) {
                ThreadPoolManager.getInstance().execute(motifyphone_Runnable);
            } else {
                toast.showToast(getString(R.string.verification_code_is_not_correct));
            }
        } else {
            toast.showToast("请输入验证码!");
        }
    }

    /**
     * 获得验证码
     */
    private Runnable captcha_Runnable = new Runnable() {
        public void run() {
            try {
                JsonMap<String, Object> params = new JsonMap<String, Object>();
                params.put("Mobile", et_mobile);
                // Runs off the UI thread. The final argument 127 is the what value the callback
                // uses to route the reply. On an exception the loading toast is dismissed so it
                // does not stay on screen.
                mGetData.doPost(callback, "https://api.store.example/Customer/GetVerifyCodeForChangeMobile/" + userId, params, 127);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * 手机改动任务
     */
    private Runnable motifyphone_Runnable = new Runnable() {
        public void run() {
            JsonMap<String, Object> params;
            try {
                params = new JsonMap<String, Object>();
                params.put("Mobile", et_mobile);
                params.put("VerifyCode", code);
                // Sent with what 125, so the callback handles the reply as a change-number result.
                mGetData.doPost(callback, "https://api.store.example/Customer/ChangeMobile/" + userId, params, 125);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };

    /**
     * 异步通讯回调
     */
    private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
        public void response(JsonMap<String, Object> json, int what, int index) {
            // Any status other than success skips both branches and shows the reply's error_msg
            // field.
            if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
                loadingToast.dismiss();
                if (what == 127) {
                    // IsSuccess is read as a string, and Boolean.parseBoolean treats anything
                    // other than "true" (ignoring case) as false.
                    if (Boolean.parseBoolean(json.getString("IsSuccess"))) {
                        verifyCodeMobile = et_mobile;// 验证码已发到的手机号，验证码由服务器核对
                        time.start();// 开始计时
                        // Shows the full 60 seconds at once, before the countdown's first tick
                        // overwrites the label.
                        String format = String.format(getString(R.string.second2), 60);
                        btv_code.setText(format);
                        btv_code.setBackgroundResource(R.drawable.resend_button);
                        toast.showToast(getString(R.string.verification_code_successful));
                    } else {
                        toast.showToast(json.getString("ErrorMessage"));
                    }
                    Log.i("My", json.toString());
                } else if (what == 125) {
                    if (Boolean.parseBoolean(json.getString("IsSuccess"))) {
                        toast.showToast(R.string.u_i_u_rb_text_save_success);
                        SharedPreferences.Editor edit = sp.edit();
                        // Saves the new number under "regmobile" in the same preferences. Result
                        // code 2 then tells the calling screen that the change succeeded before
                        // this screen closes.
                        edit.putString("regmobile", et_mobile).commit();
                        setResult(2);
                        finish();
                    } else {
                        toast.showToast(json.getString("ErrorMessage"));
                    }
                }
            } else {
                toast.showToast(json.getString("error_msg"));
            }
        }

        @Override
        public void responseList(List<JsonMap<String, Object>> list, int what, int index) {
        }
    };

    /**
     * Locks the code button for the countdown and unlocks it with new text when the time runs out.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btv_code.setBackgroundResource(R.drawable.login_2);
            btv_code.setText(getString(R.string.revalidation));
            btv_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Clickability is turned off on every tick and only turned back on in onFinish. The
            // seconds come from integer division, so 58999 ms remaining shows as 58.
            btv_code.setClickable(false);
            btv_code.setText(millisUntilFinished / 1000 + getString(R.string.second));
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            yanzhenmakeyongmiao--;
            if (yanzhenmakeyongmiao <= 0) {
                btv_code.setBackgroundResource(R.drawable.login_2);
                btv_code.setText(R.string.u_i_u_rb_text_take_code);
                btv_code.setEnabled(true);
                timer.cancel();
                timer = null;

            } else {
                btv_code.setText(yanzhenmakeyongmiao + getString(R.string.second));
            }
        }
    };

    private class FulshTime extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(what_flushTime);
        }
    }
}
