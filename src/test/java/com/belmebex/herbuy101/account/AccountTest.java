/*
 * End-to-end account tests driven through the real screens under Robolectric against Backend,
 * which is reset before each test. Each test types into fields, clicks buttons and waits for a
 * toast or for the activity to finish. It then checks the server's stored customer through
 * Backend.customer, the code issued through Backend.verifyCode, and the customer id the app holds.
 * Several tests finish by requiring Backend.overHttp to be false for every route they used.
 */
package com.belmebex.herbuy101.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.belmebex.herbuy101.Jobs;
import com.belmebex.herbuy101.MyApplication;
import com.belmebex.herbuy101.R;
import com.belmebex.herbuy101.activity.BindingPhoneActivity;
import com.belmebex.herbuy101.activity.ForgetPasswordActivity;
import com.belmebex.herbuy101.activity.HomePageActivity;
import com.belmebex.herbuy101.activity.LogInActivity;
import com.belmebex.herbuy101.activity.ModifyPassWordActivity;
import com.belmebex.herbuy101.activity.OtherAndLoginReg;
import com.belmebex.herbuy101.activity.RegisterActivity;
import com.belmebex.herbuy101.activity.SetActivity;
import com.belmebex.herbuy101.activity.UserMotifyPhoneActivity;
import com.google.gson.JsonParser;

import backend.Backend;

/**
 * 账户：注册、登录、忘记密码、修改密码和手机、退出登录
 */
@RunWith(host.HerbuyRunner.class)
public class AccountTest {

	/**
	 * A number no seeded customer uses, free for registration and mobile changes.
	 */
	private static final String NEW_MOBILE = "13900139000";

	private final MyApplication app = MyApplication.getmApplication();

	@Before
	public void setUp() {
		Backend.reset();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Polls within the waitFor limit for the newest toast to match exactly. A toast that has since
	 * been replaced does not count.
	 */
	private static boolean toasted(String text) {
		return Jobs.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 服务器上该手机号的顾客编号；没有时为 null */
	private static String customerId(String mobile) {
		String customer = Backend.customer(mobile);
		// Reads Customer.CustomerId from the JSON the server stores for the number.
		return customer == null ? null
				: JsonParser.parseString(customer).getAsJsonObject().getAsJsonObject("Customer").get("CustomerId").getAsString();
	}

	@Test
	public void registerWithIssuedCodeThenLogIn() {
		// 我的页签的登录注册页：新用户注册
		OtherAndLoginReg entry = Jobs.start(OtherAndLoginReg.class, new Intent(app, OtherAndLoginReg.class));
		entry.findViewById(R.id.new_register).performClick();
		// Starts the activity with the exact intent the entry screen fired, so its extras carry
		// over.
		RegisterActivity register = Jobs.start(RegisterActivity.class, shadowOf(entry).getNextStartedActivity());
		type(register, R.id.register_name, NEW_MOBILE);
		register.findViewById(R.id.get_captcha).performClick();
		assertTrue(toasted("验证码已发送"));
		// The code is read from the server, which issued it to this number.
		type(register, R.id.register_captcha, Backend.verifyCode(NEW_MOBILE));
		type(register, R.id.et_registernumber_password, "pass123");
		register.findViewById(R.id.regeister).performClick();

		assertTrue(Jobs.waitFor(register::isFinishing));
		String id = customerId(NEW_MOBILE);
		assertEquals(id, app.getUserId_2());
		// Registration already logged the app in, so the id is cleared before a fresh login proves
		// the new password.
		app.setUserId("");
		assertEquals(id, Jobs.login(NEW_MOBILE, "pass123"));
		assertFalse(Backend.overHttp("Customer/GetVerifyCodeForRegister") || Backend.overHttp("Customer/Add") || Backend.overHttp("Customer/Login"));
	}

	@Test
	public void codeRegistersOnlyTheNumberItWasSentTo() {
		RegisterActivity register = Jobs.start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		type(register, R.id.register_name, NEW_MOBILE);
		register.findViewById(R.id.get_captcha).performClick();
		assertTrue(toasted("验证码已发送"));
		// The number changes after the code was sent. The server must refuse the code for the new
		// number and register neither number.
		type(register, R.id.register_name, "13900139001");
		type(register, R.id.register_captcha, Backend.verifyCode(NEW_MOBILE));
		type(register, R.id.et_registernumber_password, "pass123");
		register.findViewById(R.id.regeister).performClick();

		assertTrue(toasted("验证码不正确"));
		assertFalse(register.isFinishing());
		assertNull(Backend.customer("13900139001"));
		assertNull(Backend.customer(NEW_MOBILE));
	}

	@Test
	public void wrongPasswordIsRefused() {
		LogInActivity login = Jobs.start(LogInActivity.class, new Intent(app, LogInActivity.class));
		type(login, R.id.login_name, Jobs.AMY);
		type(login, R.id.login_password, "abc124");
		login.findViewById(R.id.login_btn).performClick();

		assertTrue(toasted("手机号或密码错误"));
		assertFalse(login.isFinishing());
		// A refused login leaves no customer id in the app.
		assertEquals("", app.getUserId_2());
	}

	@Test
	public void resetPasswordWorksForNextLogin() {
		LogInActivity login = Jobs.start(LogInActivity.class, new Intent(app, LogInActivity.class));
		login.findViewById(R.id.login_forget).performClick();
		ForgetPasswordActivity forget = Jobs.start(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());
		type(forget, R.id.forget_password_include_name, Jobs.AMY);
		forget.findViewById(R.id.forget_password_get_captcha).performClick();
		assertTrue(toasted("验证码已发送"));
		String code = Backend.verifyCode(Jobs.AMY);
		type(forget, R.id.forget_password_password, "newpass1");
		type(forget, R.id.forget_password_number_password, "newpass1");
		// 服务器核对验证码：错的拒绝
		type(forget, R.id.forget_password_captcha, code.equals("000000") ? "000001" : "000000");
		forget.findViewById(R.id.forget_password).performClick();
		assertTrue(toasted("验证码错误"));
		type(forget, R.id.forget_password_captcha, code);
		forget.findViewById(R.id.forget_password).performClick();

		assertTrue(Jobs.waitFor(forget::isFinishing));
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		// The reset must keep this number's existing customer id, 1001, rather than create an
		// account.
		assertEquals("1001", Jobs.login(Jobs.AMY, "newpass1"));
		assertFalse(Backend.overHttp("Customer/SendVerifyCode") || Backend.overHttp("Customer/ResetPassword"));
	}

	@Test
	public void changedPasswordAndMobileTakeEffectOnServer() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		ModifyPassWordActivity password = Jobs.start(ModifyPassWordActivity.class, new Intent(app, ModifyPassWordActivity.class));
		type(password, R.id.et_firstpassword, Jobs.PASSWORD);
		password.findViewById(R.id.bt_save).performClick();
		// Read without waiting, because an empty new password is refused before any request.
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(password, R.id.et_newpassword, "xyz789");
		type(password, R.id.et_confirmpassword, "xyz789");
		password.findViewById(R.id.bt_save).performClick();
		assertTrue(Jobs.waitFor(password::isFinishing));

		UserMotifyPhoneActivity phone = Jobs.start(UserMotifyPhoneActivity.class, new Intent(app, UserMotifyPhoneActivity.class));
		type(phone, R.id.u_p_m_et_new_p, NEW_MOBILE);
		phone.findViewById(R.id.u_p_m_btv_code).performClick();
		assertTrue(toasted("验证码已发送"));
		type(phone, R.id.u_p_m_et_code, Backend.verifyCode(NEW_MOBILE));
		phone.findViewById(R.id.u_i_tv_save).performClick();
		assertTrue(Jobs.waitFor(phone::isFinishing));

		// The old number finds no customer and the new one finds the same id 1001, so the mobile
		// moved to the existing account.
		assertNull(Backend.customer(Jobs.AMY));
		assertEquals("1001", customerId(NEW_MOBILE));
		app.setUserId("");
		assertEquals("1001", Jobs.login(NEW_MOBILE, "xyz789"));
		for (String route : new String[] { "Customer/ChangePassword", "Customer/GetVerifyCodeForChangeMobile", "Customer/ChangeMobile" }) {
			assertFalse(route, Backend.overHttp(route));
		}
	}

	@Test
	public void boundPhoneReplacesTheMobile() {
		Intent intent = new Intent(app, BindingPhoneActivity.class);
		// The same extras LogInActivity sends for an account without RegMobile: the customer id
		// and the platform ordinal.
		intent.putExtra("msg1", "1001");
		intent.putExtra("msg2", com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN.ordinal());
		BindingPhoneActivity binding = Jobs.start(BindingPhoneActivity.class, intent);
		type(binding, R.id.user_phone_num_ed, NEW_MOBILE);
		binding.findViewById(R.id.u_p_m_btv_code).performClick();
		// Waits for the server to issue a code instead of waiting for a toast.
		assertTrue(Jobs.waitFor(() -> Backend.verifyCode(NEW_MOBILE) != null));
		type(binding, R.id.u_p_m_et_code, Backend.verifyCode(NEW_MOBILE));
		binding.findViewById(R.id.u_i_tv_save).performClick();

		assertTrue(Jobs.waitFor(binding::isFinishing));
		assertEquals("1001", customerId(NEW_MOBILE));
		assertFalse(Backend.overHttp("Customer/IsExist") || Backend.overHttp("Customer/GetVerifyCodeForChangeMobile") || Backend.overHttp("Customer/ChangeMobile"));
	}

	@Test
	public void logOutClearsTheCustomer() {
		Jobs.login(Jobs.AMY, Jobs.PASSWORD);
		SetActivity set = Jobs.start(SetActivity.class, new Intent(app, SetActivity.class));
		set.findViewById(R.id.set_button).performClick();
		// Confirms the log-out dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(Jobs.waitFor(set::isFinishing));
		assertEquals("", app.getUserId_2());
		// The id saved in sp_userinfo must be cleared as well as the one held in memory.
		assertEquals("", app.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("id", ""));
		assertEquals(HomePageActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registrationWithEmptyMalformedOrExistingMobileIsRefused() {
		RegisterActivity register = Jobs.start(RegisterActivity.class, new Intent(app, RegisterActivity.class));
		register.findViewById(R.id.get_captcha).performClick();
		// Empty and malformed numbers are refused on the device, so their toasts are read at once.
		// The registered number needs a server answer and is waited for.
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_name, "1390013900");
		register.findViewById(R.id.get_captcha).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_name, Jobs.AMY);
		register.findViewById(R.id.get_captcha).performClick();
		assertTrue(toasted("该手机号已注册"));

		// None of the attempts may make the server issue a code.
		assertNull(Backend.verifyCode("1390013900"));
		assertNull(Backend.verifyCode(Jobs.AMY));
	}
}
