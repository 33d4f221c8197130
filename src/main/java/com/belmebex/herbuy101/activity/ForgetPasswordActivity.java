/*
 * Resets a member's password in two stages from one screen. Tapping the code button validates the
 * phone number. A pool thread then asks the server whether a member with that number exists. When
 * the reply says so, the button is greyed out, a 60-second countdown starts and a second request
 * sends the verification code. Tapping submit validates all four inputs and posts the phone
 * number, code and new password; success clears the stored user data, returns result code 2 and
 * closes the screen. The validators copy input text into fields that the pool-thread Runnables
 * read later, so validation must run before each request is queued, and each request carries an
 * integer tag that the shared callback uses to pick its branch.
 */
package com.belmebex.herbuy101.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belmebex.herbuy101.BaseActivity;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.ImmersedNotificationBar;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class ForgetPasswordActivity extends BaseActivity {
    private LinearLayout forget_back;
    private EditText forget_password_include_name;
    private EditText forget_password_captcha;
    private Button forget_password_get_captcha;
    private EditText forget_password_password;
    private EditText forget_password_number_password;
    private Button forget_password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_new);
        initView();
        setHintSize();
        // getdata and time must exist before any click can queue a request or start the countdown,
        // so both are created before the listeners are attached below.
        getdata= new GetData(this);
        time = new TimeCount(60000, 1000);
        forget_password_get_captcha.setOnClickListener(forgetPasswordclick);
        forget_password.setOnClickListener(forgetPasswordclick);
        forget_back.setOnClickListener(forgetPasswordclick);
        // 得到通知栏的实例
        ImmersedNotificationBar notificationBar = new ImmersedNotificationBar( this);
        // 修改颜色
        notificationBar.setStateBarColor( getResources( ).getColor( R.color.title_home));
    }
    /**
     * One listener serves the code button, the submit button and the back row, and dispatches on
     * the view id.
     */
    View.OnClickListener forgetPasswordclick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.forget_password_get_captcha:
                    // judgeMobileNo both checks the number and stores it in ForgetPasswordname,
                    // which isExist_Runnable then sends; when the check fails it has already shown
                    // a toast and nothing is queued.
                    if(judgeMobileNo())
                    {
                        loadingToast.dismiss();
                        // 验证是否有会员 再获取验证码
                        ThreadPoolManager.getInstance().execute(isExist_Runnable);
                    }
                    break;
                case R.id.forget_password:
                    // registerJudge refreshes the phone, code and password fields that
                    // alter_Runnable reads, so the request carries exactly the values that were
                    // just validated.
                    if(registerJudge())
                    {
                        loadingToast.dismiss();
                        ThreadPoolManager.getInstance().execute(alter_Runnable);
                    }
                    // 修改该会员
                    break;
                case R.id.forget_back:
                   finish();
                    break;
                case R.id.return_back:
                    finish();   // 关闭当前界面
                    break;
            }
        }
    };
    /**
     * Runs every check without stopping at the first failure, so each bad field shows its own
     * toast. Returns true only when the phone number is valid, the code is non-empty, the new
     * password passes isPasswordAuthentication and the confirmation equals it.
     */
    public  boolean registerJudge() {
        boolean isjudge = false;
        captcha = forget_password_captcha.getText().toString();
        alterforget_password = forget_password_password.getText().toString();
        forget_password_new = forget_password_number_password.getText().toString();
        // 验证名字
        judgeMobileNo();
        // 验证验证码
        boolean captchaisNull = true;
        if (captcha == null || "".equals (captcha)) {
            // 提示验证码不能为空
            toast.showToast(getString(R.string.captcha));
            captchaisNull = false;
        }
        // 验证密码 密码不能为空
        boolean password = true;
        if (alterforget_password == null || "".equals(alterforget_password)) {
            // 提示密码不能为空！
            toast.showToast(getString(R.string.register_password_null));
            password = false;
        } else {
            // 验证是否符合规则
            password = isPasswordAuthentication(alterforget_password);
        }
        // 确认密码的验证
        boolean password_new = true;
        if (forget_password_new == null || "".equals(forget_password_new)) {
            // 提示密码不能为空！
            toast.showToast(getString(R.string.register_password_null));
            password_new = false;
        } else {
            // The comparison is exact and case-sensitive, so abc123 and abc123 with a trailing
            // space count as different and are rejected.
            if (forget_password_new.equals(alterforget_password)) {
                password_new = true;
            } else {
                toast.showToast(getString(R.string.confirm_passwordinconformity));
                password_new = false;
            }
        }
        if (judgeMobileNo() &&captchaisNull &&password &&password_new) {
            isjudge = true;
        } else {
            isjudge = false;
        }
        return isjudge;
    }
    /**
     * Accepts lengths 6 to 16 and then defers to StringUtil for the character rule. A 5-character
     * password gets the six-character toast, a 17-character one gets the sixteen-character toast,
     * and only lengths 6 through 16 reach the pattern check. Expects a non-null password, which
     * registerJudge guarantees by ruling out empty input first.
     */
    public boolean isPasswordAuthentication(String password) {
        boolean isjudge = false;
        if (password.length() <= 5) {
            // 提示不符合规则
            toast.showToast(getString(R.string.register_passwordRule6));
            isjudge = false;
        } else {
            if (password.length() <= 16) {
                if (StringUtil.isPasswordAuthentication(password)) {
                    isjudge = true;
                } else {
                    // 提示密码不符合规则
                    toast.showToast(getString(R.string.password_format_is_incorrect));
                    isjudge = false;
                }
            } else {
                // 提示不符合规则
                toast.showToast(getString(R.string.register_passwordRule16));
                isjudge = false;
            }
        }
        return isjudge;
    }
    // 验证名字
    public boolean judgeMobileNo() {
        boolean isjudge = false;
        // The raw, untrimmed text is stored even when it is rejected. The result is true only for
        // a non-empty string that StringUtil.isMobileNO accepts.
        ForgetPasswordname = forget_password_include_name.getText().toString();
        if (ForgetPasswordname == null || "".equals(ForgetPasswordname)) {
            // 提示会员姓名不能为空！
            toast.showToast(getString(R.string.register_name_null));
            isjudge = false;
        } else {
            if (StringUtil.isMobileNO(ForgetPasswordname)) {
                isjudge = true;
            } else {
                toast.showToast(getString(R.string.register_Mobile_no_incorrect));
                isjudge = false;
            }
        }
        return isjudge;
    }
    /**
     * Must run right after setContentView and before setHintSize or any listener is attached,
     * since both of those use these view fields.
     */
    public void initView() {
        forget_back = (LinearLayout) findViewById(R.id.forget_back);
        forget_password_include_name = (EditText) findViewById(R.id.forget_password_include_name);
        forget_password_captcha = (EditText) findViewById(R.id.forget_password_captcha);
        forget_password_get_captcha = (Button) findViewById(R.id.forget_password_get_captcha);
        forget_password_password = (EditText) findViewById(R.id.forget_password_password);
        forget_password_number_password = (EditText) findViewById(R.id.forget_password_number_password);
        forget_password = (Button) findViewById(R.id.forget_password);
    }
    /**
     * Each hint is wrapped in an AbsoluteSizeSpan of 14 with dip set to true and covering the
     * whole string. The hint therefore renders at 14 dp, whatever text size the EditText uses for
     * typed input.
     */
    public void setHintSize(){
        SpannableString sptstr = new SpannableString(getString(R.string.hint_login_name));
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        sptstr.setSpan(ass, 0, sptstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forget_password_include_name.setHint(new SpannedString(sptstr));// 设置大小
        SpannableString sptstrs = new SpannableString(getString(R.string.register_Mobile_captcha));
        AbsoluteSizeSpan assa = new AbsoluteSizeSpan(14, true);
        sptstrs.setSpan(assa, 0, sptstrs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forget_password_captcha.setHint(new SpannedString(sptstrs));// 设置大小
        // 登陆密码
        SpannableString str = new SpannableString(getString(R.string.forget_passwordRule));
        AbsoluteSizeSpan alss = new AbsoluteSizeSpan(14, true);
        str.setSpan(alss, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forget_password_password.setHint(new SpannedString(str));// 设置大小
        //确认密码
        SpannableString forget_passwordstr = new SpannableString(getString(R.string.confirm_passwordRule));
        AbsoluteSizeSpan forget_passwordals = new AbsoluteSizeSpan(14, true);
        forget_passwordstr.setSpan(forget_passwordals, 0, forget_passwordstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        forget_password_number_password.setHint(new SpannedString(forget_passwordstr));// 设置大小
}
    // 判断该会员是否存在
    private  Runnable isExist_Runnable= new Runnable() {
        @Override
        public void run() {
            try {
                // Runs on a ThreadPoolManager thread. The reply arrives in callback with what 111,
                // where getdata.Exist decides whether a code is requested.
                JsonMap<String, Object> params= new JsonMap<>();
                params.put("Mobile", ForgetPasswordname);
                getdata.doPost(callback, "https://api.shop.example/Customer/IsExist/", params, 111);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
    // 获取验证码接口
    private  Runnable captcha_Runnable= new Runnable() {
        @Override
        public void run() {
            try {
                // Queued only from captcha(), after the existence check has succeeded; the reply
                // comes back with what 110.
                JsonMap<String, Object> params= new JsonMap<>();
                params.put("Mobile", ForgetPasswordname);
                getdata.doPost(callback, "https://api.shop.example/Customer/SendVerifyCode/", params, 110);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
    // 密码修改
    private  Runnable alter_Runnable= new Runnable() {
        @Override
        public void run() {
            try {
                // Sends the values captured by the latest registerJudge call; the reply comes back
                // with what 113.
                JsonMap<String, Object> params= new JsonMap<>();
                params.put("Mobile", ForgetPasswordname);
                params.put("VerifyCode", captcha);
                params.put("Password", alterforget_password);
                getdata.doPost(callback, "https://api.shop.example/Customer/ResetPassword/", params, 113);
            } catch (Exception e) {
                loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
    // 存储验证码
    private String  verifyCode;
    // 确认密码
    private  String forget_password_new;
    // 存储验证码
    private  String  captcha;
    // 新密码
    private  String alterforget_password;
    // 会员手机号
    private String ForgetPasswordname;
    /**
     * Created in onCreate and shared by all three requests. The existence result is read from its
     * Exist field rather than from the reply map.
     */
    private GetData getdata;
    // 重写回调方法
    private GetData.ResponseCallBack callback =new GetData.ResponseCallBack() {
        @Override
        public void response(JsonMap<String, Object> data, int what, int index) {
            // A successful reply first dismisses the loading toast, and then what picks the
            // branch: 111 for the existence check, 110 for the code send and 113 for the reset. A
            // failed reply shows the error_msg entry instead.
            if(index== GetData.HTTP_RESULT_STATUES_SUCCESS ) {
                loadingToast.dismiss();
                if(what==111){
                    Log.i("My", "判断会员是否存在" + getdata.Exist);
                    // Boolean.parseBoolean returns true only for the text true, ignoring case, so
                    // any other value is treated as no such member.
                    if (Boolean.parseBoolean(getdata.Exist.trim())) {
                        // 调接口获取验证码
                        captcha();
                    } else {
                        // 提示改会员不存在
                        toast.showToast(getString(R.string.without_this_membership));
                    }
                }
                // This log line runs for every successful reply, not only for the code request.
                Log.i("My", "获取到的验证码" +data);
                if(what==110){
                    if (Boolean.parseBoolean(data.getString("IsSuccess"))) {
                        toast.showToast(getString(R.string.verification_code_successful));
                    } else {
                        toast.showToast(data.getString("ErrorMessage"));
                    }
                }
                else  if(113==what){
                    if (Boolean.parseBoolean(data.getString("IsSuccess"))) {
                        toast.showToast(getString(R.string.succeed));
                        // After a successful reset, the saved user id is replaced with an empty
                        // string and the user info held in sp is cleared. Result code 2 is then
                        // handed to the caller before the screen closes.
                        MyApplication.getmApplication().setUserId("");
                        KurarayFragment.clearUserInfoData(sp);
                        ForgetPasswordActivity.this.setResult(2);
                        finish();
                    } else {
                        toast.showToast(data.getString("ErrorMessage"));
                    }

                }
            }else{
                // 输出错误信息
                toast.showToast(data.getString("error_msg"));
            }
        }

        @Override
        public void responseList(List<JsonMap<String, Object>> data, int what, int index) {
        }
    };
    /**
     * Called from the callback once the member is confirmed. The countdown starts before the code
     * request is queued, so the button stays locked for the full minute whatever the send result.
     */
    public  void captcha(){
        // 设置背景   获取验证码的背景
        forget_password_get_captcha.setBackgroundResource(R.drawable.getyz);
        forget_password_get_captcha.setTextColor(Color.parseColor("#808080"));
        time.start();
        loadingToast.dismiss();
        ThreadPoolManager.getInstance().execute(captcha_Runnable);
    }
    private TimeCount time;
    /**
     * 定时器 时间到后再进行 验证码的获取
     */
    class TimeCount extends CountDownTimer {
        /**
         * Built in onCreate with 60000 ms in total and a tick every 1000 ms.
         */
        public TimeCount (long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,以及倒计时的间隔
        }
        @Override
        public void onFinish() {//计时完毕时触发
            // When the minute ends, the button gets its original text, background and colour back
            // and becomes clickable again.
            forget_password_get_captcha.setText(getString(R.string.get_verification_code));
            forget_password_get_captcha.setBackgroundResource(R.drawable.forget_register);
            forget_password_get_captcha.setTextColor(Color.parseColor("#E5004F"));
            forget_password_get_captcha.setClickable (true);
        }
        @Override
        public void onTick (long millisUntilFinished) {//计时过程显示
            // Clickability is switched off on every tick, so the button cannot be tapped while the
            // countdown runs. Whole seconds come from integer division: 59400 ms left displays 59
            // followed by the seconds string.
            forget_password_get_captcha.setClickable (false);
            forget_password_get_captcha.setText (millisUntilFinished / 1000+getString(R.string.second));

        }
    }
}
