/*
 * Registration screen that signs a new customer up by mobile number, verification code and
 * password. Tapping the code button validates the number and asks the server whether that member
 * already exists. Only when the member does not exist is a code requested and a 60-second
 * countdown started. All three requests run on a pool thread and report to one shared callback,
 * which tells them apart by their request id (111, 115, 112). A successful code request records
 * the number in verifyCodeMobile. Registration is sent only when the fields pass the checks, the
 * agreement is ticked and the number still matches verifyCodeMobile.
 */
package com.belmebex.herbuy101.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;

import java.util.List;

import telromex.util.used.json.JsonMap;

public class RegisterActivity extends AymActivity {
	private CheckBox checkbox_agreement;
	private EditText register_name, et_registernumber_password,
			register_captcha;
	private Button get_captcha, regeister;
	private LinearLayout register_back, login_immediately;
	/**
	 * Filled from the input fields on the UI thread: registername only by judgeMobileNo, the other
	 * two by registerJudge. The request runnables read them later on a pool thread, so a check
	 * must run before each execute.
	 */
	private String registername,registernumberpassword, registercaptcha;
	private GetData getdata;
	private TextView register_textxie;
	private TimeCount time;
	private boolean open = false;
	/**
	 * Number that the server last accepted a code request for. It stays null until the first
	 * successful 115 response, and registration requires it to equal the current registername.
	 */
	private String verifyCodeMobile;
	/**
	 * Mirrors the agreement checkbox and starts true.
	 */
	private boolean ischecked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);
		initActivityTopBar(false);
		initView();
		setHintSize();
		getdata = new GetData(this);
		get_captcha.setOnClickListener(registerclick);
		regeister.setOnClickListener(registerclick);
		login_immediately.setOnClickListener(registerclick);
		register_textxie.setOnClickListener(registerclick);
		register_back.setOnClickListener(registerclick);
		// Counts down 60000 ms with a tick every 1000 ms. It is created once here and restarted by
		// captcha() each time a code is requested.
		time = new TimeCount(60000, 1000);
		checkbox_agreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						ischecked = isChecked;
					}
				});
	}

	public void initView() {
		register_back = (LinearLayout) findViewById(R.id.register_back);
		register_name = (EditText) findViewById(R.id.register_name);
		register_captcha = (EditText) findViewById(R.id.register_captcha);
		get_captcha = (Button) findViewById(R.id.get_captcha);
		get_captcha.setTextColor(Color.parseColor("#E5004F"));
		et_registernumber_password = (EditText) findViewById(R.id.et_registernumber_password);
		checkbox_agreement = (CheckBox) findViewById(R.id.checkbox_agreement);
		regeister = (Button) findViewById(R.id.regeister);
		login_immediately = (LinearLayout) findViewById(R.id.login_immediately);
		register_textxie = (TextView) findViewById(R.id.register_textxie);
		register_textxie.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		register_textxie.getPaint().setAntiAlias(true);
	}

	/**
	 * 【用户注册填写信息验证】
	 */
	public boolean registerJudge() {
		// Each check runs on its own, so every empty or invalid field shows its own toast instead
		// of stopping at the first failure.
		boolean isjudge = true;
		boolean verificationmaiian = true;
		boolean numberpassword = true;
		registercaptcha = register_captcha.getText().toString();
		registernumberpassword = et_registernumber_password.getText()
				.toString();
		if (registercaptcha == null || "".equals(registercaptcha)) {
			toast.showToast(getString(R.string.captcha));
			verificationmaiian = false;
		}
		if (registernumberpassword == null || "".equals(registernumberpassword)) {
			toast.showToast(getString(R.string.register_password_null));
			numberpassword = false;
		} else {
			numberpassword = isPasswordAuthentication(registernumberpassword);
		}
		// judgeMobileNo is the first operand, so short-circuiting never skips it, and it always
		// refreshes registername before the register request reads it.
		if (!judgeMobileNo() || !verificationmaiian || !numberpassword) {
			isjudge = false;
		}
		return isjudge;
	}

	/**
	 * @Description: 验证密码
	 */
	public boolean isPasswordAuthentication(String password) {
		// Only lengths 6 to 16 inclusive reach the format check. For example, length 5 gives the
		// passwordRule6 toast, 17 gives passwordRule16, and 10 goes on to
		// StringUtil.isPasswordAuthentication.
		boolean isjudge = true;
		if (password.length() > 5) {
			if (password.length() <= 16) {
				if (!StringUtil.isPasswordAuthentication(password)) {
					isjudge = false;
					toast.showToast(getString(R.string.password_format_is_incorrect));
				}
			} else {
				isjudge = false;
				toast.showToast(getString(R.string.register_passwordRule16));
			}
		} else {
			isjudge = false;
			toast.showToast(getString(R.string.register_passwordRule6));
		}
		return isjudge;
	}

	/**
	 * 【判断手机号码格式是否正确】
	 */
	public boolean judgeMobileNo() {
		// Overwritten on every call, so registername always holds the field's text at the most
		// recent check.
		registername = register_name.getText().toString();
		boolean isjudge = true;
		if (registername == null || "".equals(registername)) {
			toast.showToast(getString(R.string.register_name_null));
			isjudge = false;
		} else if(StringUtil.isMobileNO(registername)){
			isjudge=true;
		}else{
			toast.showToast(getString(R.string.register_Mobile_no_incorrect));
			isjudge=false;
		}
		return isjudge;
	}

	/**
	 * @Description: 注册点击事件
	 */
	View.OnClickListener registerclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_back:
				finish();
				break;
			case R.id.get_captcha:
				// Only starts the existence check here. The code is requested later from the
				// callback (what 111), and only when the member does not exist.
				if (judgeMobileNo()) {
					loadingToast.dismiss();
					//判断会员是否存在
					ThreadPoolManager.getInstance().execute(isExist_Runnable);

				}
				break;
			case R.id.regeister:
				if (registerJudge()) {
					if (ischecked) {
						// Null means no code has been sent yet, and a mismatch means the number
						// was edited after the code was sent. Both cases show the same toast. The
						// typed code itself is not compared on the device.
						if (verifyCodeMobile != null) {
							if (verifyCodeMobile.equals(registername)) {
								// 进行注册 
								loadingToast.dismiss();
								ThreadPoolManager.getInstance().execute(register_Runnable);
							} else {
								toast.showToast(getString(R.string.verification_code_is_not_correct));
							}

						} else {
							toast.showToast(getString(R.string.verification_code_is_not_correct));
						}
					} else {
						toast.showToast(getString(R.string.please_select_a_protocol));
					}
				}
				break;
			case R.id.login_immediately:
				Intent intent = new Intent(RegisterActivity.this,
						LogInActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing LogInActivity in the
				// task, and finish() closes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.register_textxie:
				Intent protocol = new Intent(RegisterActivity.this,
						ProtocolProvisionActivity.class);
				startActivity(protocol);
				break;

			}
 
		}
	};
	
	
	 /**
	  * @Description: 获取验证码
	  */
	public void captcha() {
		// Greys out the button, fires the code request and starts the countdown. It is reached
		// only from the 111 response, when the member does not exist.
		get_captcha.setBackgroundResource(R.drawable.getyz);
		get_captcha.setTextColor(Color.parseColor("#808080"));
		loadingToast.dismiss(); 
		ThreadPoolManager.getInstance().execute(captcha_Runnable);
		time.start();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Restores the clickable state, label, background and colour that onTick and captcha()
			// changed.
			get_captcha.setText(getString(R.string.get_verification_code));
			get_captcha.setBackgroundResource(R.drawable.forget_register);
			get_captcha.setClickable(true);
			get_captcha.setTextColor(Color.parseColor("#E5004F"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Keeps the button disabled while counting. For example, 42000 ms remaining shows "42"
			// followed by the seconds string.
			get_captcha.setClickable(false);
			get_captcha.setText(millisUntilFinished / 1000 + getString(R.string.second));
		}
	}
	
	//获取验证码
    private Runnable captcha_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
				JsonMap<String, Object> params = new JsonMap<String, Object>(); 
				params.put("Mobile", registername);
                // Request id 115 routes this reply to the code-sent branch of the callback.
                getdata.doPost(callback,"https://api.shop.example/Customer/GetVerifyCodeForRegister/",params, 115);
            } catch (Exception e) {
            	loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
	
	//判断会员是否存在
    private Runnable isExist_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
				JsonMap<String, Object> params = new JsonMap<String, Object>(); 
				params.put("Mobile", registername);
                getdata.doPost(callback,"https://api.shop.example/Customer/IsExist/",params, 111);
            } catch (Exception e) {
            	loadingToast.dismiss();
                e.printStackTrace();
            }
        }
    };
	
	//注册
    private Runnable register_Runnable = new Runnable() {
        @Override
        public void run() {
            try {
				JsonMap<String, Object> params = new JsonMap<String, Object>(); 
				// The push registration id is added only when it is non-empty, so the request
				// still goes out on devices not yet registered for push.
				String id=JPushInterface.getRegistrationID(RegisterActivity.this); 
                if(!TextUtils.isEmpty(id)){    
					params.put("RegistrationId", id);
				}
				
				params.put("Mobile", registername);
				params.put("Password", registernumberpassword);	
				params.put("VerifyCode", registercaptcha);
				// Sent as the string "true" rather than a boolean.
				params.put("IsMobileVerified","true");
				params.put("FromChannelCode","Android");
                getdata.doPost(callback,"https://api.shop.example/Customer/Add/",params, 112);
            } catch (Exception e) {
            	loadingToast.dismiss();
                e.printStackTrace();
            }
        }
		
    };


	//回调
	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {

		}

		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			// index reports whether the HTTP call succeeded, and what identifies which request
			// this reply belongs to. On failure the message is read from "error_msg".
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				loadingToast.dismiss();
				if(what==115){
					if(Boolean.parseBoolean(data.getString("IsSuccess"))){ 
						verifyCodeMobile = registername;// 验证码已发到的手机号，验证码由服务器核对
						toast.showToast(getString(R.string.verification_code_successful)); 
					}else{
						toast.showToast(data.getString("ErrorMessage")); 
					}
					Log.i("My", data.toString());
				}else if(what==111){
					Log.i("My", "判断会员是否存在"+GetData.Exist);
					// The existence answer comes from the static GetData.Exist, not from data.
					// After trimming, any value other than "true" (case-insensitive) counts as not
					// existing and triggers the code request.
					if (Boolean.parseBoolean(GetData.Exist.trim())) {
						toast.showToast(getString(R.string.the_member_is));
					} else {
						captcha();
					}
				}else if(what==112){
					if(Boolean.parseBoolean(data.getString("IsSuccess"))){
							// Stores the returned user data in the private "sp_userinfo"
							// preferences through KurarayFragment.loginSp, and result code 1 is
							// handed back to the caller before the screen closes.
							SharedPreferences spf = RegisterActivity.this.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
							KurarayFragment.loginSp(data, spf); 
							open= true;
							if (open) {
								setResult(1);
								open = false;
							} 
							toast.showToast(R.string.registered_successfully); 
							finish(); 
					}else{
						toast.showToast(data.getString("ErrorMessage")); 
					} 
					Log.i("My", "注册是否成功"+data.toString());
				}
			}else{
				toast.showToast(data.getString("error_msg")); 
			}
		}
	};


	public void setHintSize() {
		SpannableString sptstr = new SpannableString(
				getString(R.string.hint_login_name));
		// A size of 14 with dip set to true means 14 dp. The span covers the whole hint string, so
		// only the hint is resized and typed text keeps the field's own size.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
		sptstr.setSpan(ass, 0, sptstr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		register_name.setHint(new SpannedString(sptstr));

		SpannableString sptstrs = new SpannableString(
				getString(R.string.register_Mobile_captcha));
		AbsoluteSizeSpan assa = new AbsoluteSizeSpan(14, true);
		sptstrs.setSpan(assa, 0, sptstrs.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		register_captcha.setHint(new SpannedString(sptstrs));

		SpannableString str = new SpannableString(
				getString(R.string.register_passwordRule));
		AbsoluteSizeSpan alss = new AbsoluteSizeSpan(14, true);
		str.setSpan(alss, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		et_registernumber_password.setHint(new SpannedString(str));
	}

}
