/*
 * Walks the forgotten-password flow from the login screen: the phone check and code request, then
 * the code and new password, then a login with that password. press wraps LoginTest.press, drains
 * the app's work and asserts the latest toast, so every step both acts and checks its message. The
 * verification code for a phone is read with standIn.smsCode.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.garbenor.fangli.activity.LoginActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.RMobilePhoneVerificationActivity;
import com.garbenor.fangli.activity.RSetPasswordActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.standin.StandInRule;
import com.garbenor.standin.Store;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/** The forgotten-password screen, as the login screen's button opens it. */
	private Activity forgotten() {
		// Builds a fully set-up login screen, taps forget and checks the type of the screen that
		// opens.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_bt).performClick();
		Activity phone = standIn.open(login);
		assertTrue(phone instanceof RMobilePhoneVerificationActivity);
		return phone;
	}

	private void press(Activity a, int textId, String toast) {
		LoginTest.press(a, textId);
		standIn.waitIdle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		Activity phone = forgotten();
		// The phone is typed with spaces around it, and the next screen shows it without them.
		type(phone, R.id.phone, " 13800000002 ");
		press(phone, R.string.next, "验证码已发送，请注意查收短信");
		Activity set = standIn.open(phone);
		assertTrue(set instanceof RSetPasswordActivity);
		assertEquals("验证码已发送到13800000002", ((TextView) set.findViewById(R.id.verification_tv)).getText());
		type(set, R.id.verification, standIn.smsCode("13800000002"));
		type(set, R.id.pwd, "newpass1");
		type(set, R.id.re_pwd, "newpass1");
		press(set, R.string.ok, "新密码设置成功");
		// The store's "pass" field of user 10002 holds the new password.
		assertEquals("newpass1", Store.str(standIn.server().store.user("10002"), "pass"));

		Activity login = standIn.open(set);
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.uid_et, "13800000002");
		type(login, R.id.pwd_et, "newpass1");
		login.findViewById(R.id.login_bt).performClick();
		standIn.waitIdle();
		assertTrue(standIn.open(login) instanceof MainActivity);
		assertTrue(IMKernel.getInstance().waitIdle(5000));
		assertTrue(IMKernel.getInstance().isConnected());
		assertEquals("10002", IMKernel.getLocalUser());
	}

	@Test
	public void resetChecksAndRefusals() {
		Activity phone = forgotten();
		// The cases are an empty phone, a ten-digit number and an unregistered phone, and none may
		// start a screen.
		String[][] phones = { { "", "请输入手机号码" }, { "1380000000", "手机号码格式不正确" }, { "13899999999", "该手机号未注册" } };
		for (String[] c : phones) {
			type(phone, R.id.phone, c[0]);
			press(phone, R.string.next, c[1]);
			assertNull(shadowOf(phone).peekNextStartedActivity());
		}
		type(phone, R.id.phone, "13800000002");
		press(phone, R.string.next, "验证码已发送，请注意查收短信");
		Activity set = standIn.open(phone);
		// Each form holds code, password, repeat and expected toast. The "000000" code marks the
		// wrong-code case, which is swapped for a code known to differ from the real one.
		String[][] forms = { { "", "newpass1", "newpass1", "请输入验证码" }, { "123456", "", "newpass1", "请输入密码" },
				{ "123456", "newpass1", "", "请再次输入密码" }, { "123456", "new1", "new1", "密码长度为6到16位" },
				{ "123456", "newpass1", "newpass2", "两次输入的密码不一致" }, { "000000", "newpass1", "newpass1", "验证码错误" } };
		// If the real code happens to be 000000, the wrong code becomes 000001; otherwise it is
		// 000000.
		String wrong = "000000".equals(standIn.smsCode("13800000002")) ? "000001" : "000000";
		for (String[] c : forms) {
			type(set, R.id.verification, "000000".equals(c[0]) ? wrong : c[0]);
			type(set, R.id.pwd, c[1]);
			type(set, R.id.re_pwd, c[2]);
			press(set, R.string.ok, c[3]);
		}
		// the network is down: the failure is said and nothing is set
		String port = System.getProperty("http.proxyPort");
		// Setting the HTTP proxy port to 1 makes the request fail to connect, and the port is
		// restored after the press.
		System.setProperty("http.proxyPort", "1");
		type(set, R.id.verification, standIn.smsCode("13800000002"));
		press(set, R.string.ok, "网络连接失败，请检查网络");
		System.setProperty("http.proxyPort", port);
		// The password stays at its seeded value, and no screen is started.
		assertEquals("123456", Store.str(standIn.server().store.user("10002"), "pass"));
		assertNull(shadowOf(set).peekNextStartedActivity());
	}
}
