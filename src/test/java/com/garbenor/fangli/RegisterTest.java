/*
 * Exercises registration on PhoneVerificationActivity, opened from the login screen's register
 * button. It covers asking for an SMS code, registering with it and moving on to
 * UserCompleteInforMationActivity, then the input checks, the network failure messages, leaving
 * right after registering and the user agreement page. Fields are filled with LoginTest.type, and
 * each click waits for the rule's work to settle before the toast or stored row is checked.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.LoginTest.next;
import static com.garbenor.fangli.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.garbenor.fangli.activity.LoginActivity;
import com.garbenor.fangli.activity.PhoneVerificationActivity;
import com.garbenor.fangli.activity.UseraGreementActivity;
import com.garbenor.fangli.activity.UserCompleteInforMationActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;
import com.garbenor.standin.Store;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/** The registration screen, as the login screen's register button opens it. */
	private Activity registration() {
		// setup() runs create, start and resume, so the register button is live.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_bt).performClick();
		Activity reg = standIn.open(login);
		assertTrue(reg instanceof PhoneVerificationActivity);
		return reg;
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Waiting after every click lets the server reply and its toast land before the caller's
		// assert.
		standIn.waitIdle();
	}

	@Test
	public void registerWithSmsCodeThenCompleteProfile() throws Exception {
		Activity reg = registration();
		type(reg, R.id.phone_number, "13900000001");
		type(reg, R.id.user_password_pwd, "abc123");
		click(reg, R.id.user_hint);
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.findViewById(R.id.user_hint).isEnabled());
		// The code the server issued for this phone, read back through the rule.
		type(reg, R.id.user_verification, standIn.smsCode("13900000001"));
		click(reg, R.id.user_register);
		JsonObject u = standIn.server().store.row("users", "phone", "13900000001");
		assertEquals("abc123", Store.str(u, "pass"));
		// Registering also logs in: FLApplication.userID equals the new row's user_id.
		assertEquals(Store.str(u, "user_id"), FLApplication.userID);
		// LoginTest.next is given a 5000 ms limit for the completion screen to be started.
		Activity complete = next(standIn, reg, 5000);
		assertTrue(complete instanceof UserCompleteInforMationActivity);
		assertTrue(reg.isFinishing());
		assertEquals("13900000001", complete.getIntent().getStringExtra("phone"));
		// The phone and password reach the completion screen as intent extras.
		assertEquals("abc123", complete.getIntent().getStringExtra("pass"));
	}

	@Test
	public void leavingRightAfterRegistrationOpensNoProfileScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_bt).performClick();
		// Built from the intent the login screen started, so the test holds the controller and can
		// destroy the screen itself.
		ActivityController<PhoneVerificationActivity> c = Robolectric.buildActivity(PhoneVerificationActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		Activity reg = c.get();
		type(reg, R.id.phone_number, "13900000001");
		type(reg, R.id.user_password_pwd, "abc123");
		click(reg, R.id.user_hint);
		type(reg, R.id.user_verification, standIn.smsCode("13900000001"));
		click(reg, R.id.user_register);
		reg.onBackPressed();
		c.pause().stop().destroy();
		// After back and destroy, the test sleeps 3.5 s in real time and lets work settle before
		// checking that nothing was started.
		Thread.sleep(3500);
		standIn.waitIdle();
		assertNull(shadowOf(reg).peekNextStartedActivity());
	}

	@Test
	public void registrationChecksAndRefusals() {
		Activity reg = registration();
		// Each row holds a phone, a password and the toast expected; the last phone is already
		// registered.
		String[][] getCode = { { "", "abc123", "请输入手机号码" }, { "1390000000", "abc123", "手机号码格式不正确" },
				{ "13900000001", "abc", "请输入密码" }, { "13900000001", "abc_123", "密码只能包含字母和数字" },
				{ "139 0000001", "abc123", "手机号码中不能有空格" }, { "13800000002", "abc123", "该手机号已注册" } };
		for (String[] c : getCode) {
			type(reg, R.id.phone_number, c[0]);
			type(reg, R.id.user_password_pwd, c[1]);
			click(reg, R.id.user_hint);
			// The phone is the assertion message, so a failing row names itself.
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
			// No row gets a code issued.
			assertNull(standIn.smsCode(c[0]));
		}
		type(reg, R.id.phone_number, "13900000001");
		type(reg, R.id.user_password_pwd, "abc123");
		((CheckBox) reg.findViewById(R.id.user_deal)).setChecked(false);
		type(reg, R.id.user_verification, "123456");
		click(reg, R.id.user_register);
		assertEquals("请先勾选同意用户协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) reg.findViewById(R.id.user_deal)).setChecked(true);
		type(reg, R.id.user_verification, "");
		click(reg, R.id.user_register);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.user_verification, "000000");
		click(reg, R.id.user_register);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// the network is down: registering and asking for a code say so
		String port = System.getProperty("http.proxyPort");
		// Proxy port 1 makes connections fail; the old value is put back before the stored-row
		// checks.
		System.setProperty("http.proxyPort", "1");
		click(reg, R.id.user_register);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.user_hint);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		System.setProperty("http.proxyPort", port);
		assertNull(standIn.server().store.row("users", "phone", "13900000001"));
		// No user row was made and no screen was started by any of the refusals.
		assertNull(shadowOf(reg).peekNextStartedActivity());
	}

	@Test
	public void userAgreementIsShown() {
		Activity reg = registration();
		click(reg, R.id.user_text);
		Activity agreement = standIn.open(reg);
		assertTrue(agreement instanceof UseraGreementActivity);
		WebView web = (WebView) agreement.findViewById(R.id.useragreemen);
		// The WebView shows the server's stored agreement text, loaded through
		// loadDataWithBaseURL.
		assertEquals(standIn.server().store.value("agreement").getAsString(),
				shadowOf(web).getLastLoadDataWithBaseURL().data);
	}
}
