/*
 * Login screen for a phone number and password, with a WeChat path. Phone login validates the
 * fields, then posts the credentials from a pool thread. WeChat login sets isWXLogin and sends an
 * authorisation request. When the activity resumes with WX_CODE filled, it trades the code for a
 * token and a profile and posts those to the same login endpoint. Both paths end in one callback,
 * which stores the login, opens phone binding when the account lacks RegMobile, and calls
 * loginFinish.
 */
package com.belmebex.herbuy101.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belmebex.herbuy101.AymActivity;
import com.belmebex.herbuy101.KurarayFragment;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.bean.WeixinLoginBean;
import com.belmebex.herbuy101.bean.WeixinUserInfo;
import com.belmebex.herbuy101.util.HerBuyPaser;
import com.belmebex.herbuy101.util.HttpConnUtil;
import com.belmebex.herbuy101.util.StringUtil;
import com.belmebex.herbuy101.util.getdata.GetData;
import com.belmebex.herbuy101.util.getdata.ThreadPoolManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import telromex.util.used.json.JsonMap;

/**
 * 登录：手机号+密码，或微信、QQ第三方登录
 */
public class LogInActivity extends AymActivity {
	// 微信登录请求已发出（WXEntryActivity收到授权后写入WX_CODE）
	public static boolean isWXLogin;
	public static String WX_CODE;
	private static final String WX_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&grant_type=authorization_code&code=";
	private static final String LOGIN_URL = "https://api.shop.example/Customer/Login/";

	private EditText login_name, login_password;
	private String loginname, loginpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initActivityTitle(R.string.login_title, true);
		login_name = (EditText) findViewById(R.id.login_name);
		login_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(loginclick);
		findViewById(R.id.login_register).setOnClickListener(loginclick);
		findViewById(R.id.login_forget).setOnClickListener(loginclick);
		findViewById(R.id.login_wechat).setOnClickListener(loginclick);
		findViewById(R.id.login_qq).setOnClickListener(loginclick);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WeChat returns to this activity after authorising, so resume is where the code is picked
		// up.
		if (isWXLogin) {
			weixindengli(WX_CODE);
		}
	}

	/**
	 * 隐藏登录页的标题栏（OtherAndLoginReg换成自己的布局后调用）
	 */
	public void setHide(boolean hide) {
		initActivityTopBar(!hide);
	}

	private View.OnClickListener loginclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn:
				// The number is trimmed, but the password is used exactly as typed.
				loginname = login_name.getText().toString().trim();
				loginpassword = login_password.getText().toString();
				// Checks run in the order empty number, number format, empty password, and only
				// the first failure is shown.
				if ("".equals(loginname)) {
					toast.showToast(R.string.register_name_null);
				} else if (!StringUtil.isMobileNO(loginname)) {
					toast.showToast(R.string.register_Mobile_no_incorrect);
				} else if ("".equals(loginpassword)) {
					toast.showToast(R.string.register_password_null);
				} else {
					loadingToast.show();
					ThreadPoolManager.getInstance().execute(login_Runnable);
				}
				break;
			case R.id.login_register:
				startActivityForResult(new Intent(LogInActivity.this, RegisterActivity.class), 1);
				break;
			case R.id.login_forget:
				startActivity(new Intent(LogInActivity.this, ForgetPasswordActivity.class));
				break;
			case R.id.login_wechat:
				weixinLogin();
				break;
			case R.id.login_qq:
				qqLogin();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功即已登录
		if (resultCode == 1) {
			loginFinish();
		}
	}

	// 手机号登录
	private Runnable login_Runnable = new Runnable() {
		@Override
		public void run() {
			try {
				JsonMap<String, Object> params = new JsonMap<String, Object>();
				params.put("Mobile", loginname);
				params.put("Password", loginpassword);
				// Request code 140 marks phone login. The WeChat path sends 141 to this same
				// callback.
				mGetData.doPost(callback, LOGIN_URL, params, 140);
			} catch (Exception e) {
				loadingToast.dismiss();
				e.printStackTrace();
			}
		}
	};

	private GetData.ResponseCallBack callback = new GetData.ResponseCallBack() {
		@Override
		public void response(JsonMap<String, Object> data, int what, int index) {
			loadingToast.dismiss();
			if (index == GetData.HTTP_RESULT_STATUES_SUCCESS) {
				// IsSuccess is read as text and parsed, so only "true", ignoring case, counts as
				// success.
				if (Boolean.parseBoolean(data.getString("IsSuccess"))) {
					KurarayFragment.loginSp(data, sp);
					toast.showToast(R.string.login_success);
					JsonMap<String, Object> customer = data.getJsonMap("Customer");
					if ("".equals(customer.getStringNoNull("RegMobile"))) {
						// 第三方登录还没有绑定手机
						Intent binding = new Intent(LogInActivity.this, BindingPhoneActivity.class);
						binding.putExtra("msg1", customer.getString("CustomerId"));
						binding.putExtra("msg2", SHARE_MEDIA.WEIXIN.ordinal());
						startActivity(binding);
					}
					// Runs even after the binding screen starts, so this activity closes while
					// binding is shown.
					loginFinish();
				} else {
					toast.showToast(data.getString("ErrorMessage"));
				}
			} else {
				toast.showToast(data.getString("error_msg"));
			}
		}

		@Override
		public void responseList(List<JsonMap<String, Object>> data, int what, int index) {
		}
	};

	/**
	 * 登录成功：通知各页面刷新、上传推送id，关闭登录页
	 */
	private void loginFinish() {
		sendBroadcast(new Intent(KurarayFragment.Refresh));
		sendBroadcast(new Intent(KurarayFragment.BindRegistrationId));
		sendBroadcast(new Intent("clearOther"));
		// A caller that started this screen for a result receives 41 on success.
		setResult(41);
		finish();
	}

	/**
	 * 微信登录：发出授权请求，结果由WXEntryActivity收到
	 */
	public void weixinLogin() {
		IWXAPI api = MyApplication.getmApplication().api;
		if (!api.isWXAppInstalled()) {
			toast.showToast(R.string.weixin_not_installed);
			return;
		}
		// Set before sendReq so the next onResume attempts the code exchange.
		isWXLogin = true;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "herbuy101";
		api.sendReq(req);
	}

	public void qqLogin() {
		toast.showToast(R.string.qq_login_unavailable);
	}

	/**
	 * 微信登录：用授权code换取access_token和用户信息，再到服务器登录
	 */
	public void weixindengli(final String code) {
		// Both fields are cleared first, so an empty code ends the attempt without a message and
		// later resumes do not retry it.
		isWXLogin = false;
		WX_CODE = null;
		if (TextUtils.isEmpty(code)) {
			return;
		}
		loadingToast.show();
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The first call trades the code for access_token and openid. If access_token
					// is missing, the reply's errmsg is thrown into the catch.
					WeixinLoginBean token = HerBuyPaser.getJsonToBean(
							HttpConnUtil.goPost(WX_TOKEN_URL + code, new ArrayList<NameValuePair>()), WeixinLoginBean.class);
					if (token.access_token == null) {
						throw new Exception(token.errmsg);
					}
					// The second call fetches the profile whose unionid, nickname and head image
					// become the server login parameters.
					WeixinUserInfo user = HerBuyPaser.getJsonToBean(HttpConnUtil.goPost(
							"https://api.weixin.qq.com/sns/userinfo?access_token=" + token.access_token + "&openid="
									+ token.openid, new ArrayList<NameValuePair>()), WeixinUserInfo.class);
					JsonMap<String, Object> params = new JsonMap<String, Object>();
					params.put("UnionId", user.unionid);
					params.put("NickName", user.nickname);
					params.put("ImagePath", user.headimgurl);
					mGetData.doPost(callback, LOGIN_URL, params, 141);
				} catch (Exception e) {
					e.printStackTrace();
					// This block runs on a pool thread, so the dialog and toast are touched only
					// through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingToast.dismiss();
							toast.showToast(R.string.weixin_login_failed);
						}
					});
				}
			}
		});
	}
}
