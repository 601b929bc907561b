/*
 * Robolectric tests of the account screens reached from the settings of the more tab: binding a
 * phone with a texted code, and changing the password. Each test logs a seed user in through
 * StandInRule. It walks the screens by tapping views and opening the activity each tap started. It
 * then checks toasts, finished screens, the rule's server store and the state saved locally.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.AccountUi.tap;
import static com.garbenor.fangli.AccountUi.titleRight;
import static com.garbenor.fangli.AccountUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.TabMoreActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;
import com.melrolin.xuexibang.util.SettingUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/**
	 * Logs in with password 123456, then goes to the more tab, then settings, then account. Each
	 * standIn.open is handed the screen whose tap started the next one.
	 */
	private Activity openAccount(String phone) {
		MainActivity main = (MainActivity) standIn.logIn(phone, "123456");
		tap(standIn.tab(main, TabMoreActivity.class), R.id.more_setting);
		Activity set = standIn.open(main);
		tap(set, R.id.setting_account);
		return standIn.open(set);
	}

	/**
	 * Checks both the text of the newest toast and that exactly one toast has been shown since the
	 * count was taken.
	 */
	private static void toasted(String text, int before) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void bindPhoneWithTextedCode() {
		Activity account = openAccount("13800000004");
		assertEquals("未绑定", ((TextView) account.findViewById(R.id.setting_account_phone)).getText().toString());
		tap(account, R.id.setting_phone_layout);
		Activity bind = standIn.open(account);
		type(bind, R.id.phone_number, "13900000004");
		tap(bind, R.id.btn_send_verifcode);
		// The code request reaches the server. After it the bind screen has finished and the
		// verification screen has been started.
		standIn.waitIdle();
		assertTrue(bind.isFinishing());
		Activity verify = standIn.open(bind);
		type(verify, R.id.verification_code, standIn.smsCode("13900000004"));
		titleRight(verify);
		standIn.waitIdle();
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(verify.isFinishing());
		// Binding updates both the server's record for user 10004, the account logged in, and the
		// user kept locally.
		assertEquals("13900000004", standIn.server().store.user("10004").get("bindphone").getAsString());
		assertEquals("13900000004", FLApplication.getLocalUser().getBindphone());
	}

	@Test
	public void bindPhoneChecksAndABoundPhoneIsRefused() {
		Activity account = openAccount("13800000004");
		tap(account, R.id.setting_phone_layout);
		Activity bind = standIn.open(account);
		// Each refused input adds one toast: first an empty field, then a ten-digit number, then a
		// number already bound, which the server rejects.
		int n = ShadowToast.shownToastCount();
		tap(bind, R.id.btn_send_verifcode);
		toasted("请输入手机号码", n);
		type(bind, R.id.phone_number, "1390000000");
		tap(bind, R.id.btn_send_verifcode);
		toasted("手机号码格式不正确", n + 1);
		type(bind, R.id.phone_number, "13800000002");
		tap(bind, R.id.btn_send_verifcode);
		standIn.waitIdle();
		toasted("该手机号已被绑定", n + 2);
		// The refused number starts no screen and gets no code.
		assertNull(shadowOf(bind).getNextStartedActivity());
		assertNull(standIn.smsCode("13800000002"));

		type(bind, R.id.phone_number, "13900000004");
		tap(bind, R.id.btn_send_verifcode);
		standIn.waitIdle();
		Activity verify = standIn.open(bind);
		n = ShadowToast.shownToastCount();
		titleRight(verify);
		toasted("请输入验证码", n);
		// An empty code is refused before anything is sent, so the server record stays unbound.
		assertEquals("", standIn.server().store.user("10004").get("bindphone").getAsString());
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		Activity account = openAccount("13800000002");
		tap(account, R.id.setting_aacount_pwd);
		Activity pwd = standIn.open(account);
		type(pwd, R.id.pwd_now, "123456");
		type(pwd, R.id.pwd_new, "654321");
		type(pwd, R.id.pwd_verif, "654321");
		titleRight(pwd);
		standIn.waitIdle();
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pwd.isFinishing());
		// The next start logs in to chat with the stored password.
		assertEquals("654321", SettingUtil.getSetting_Str(pwd, "pwd", null));

		// A fresh log-in with the new password reaches the main screen, so the server took the
		// change.
		assertTrue(standIn.logIn("13800000002", "654321") instanceof MainActivity);
	}

	@Test
	public void changePasswordChecksSendNothing() {
		Activity account = openAccount("13800000002");
		tap(account, R.id.setting_aacount_pwd);
		Activity pwd = standIn.open(account);
		// Each case holds the old, new and repeated password, then the expected toast. The
		// five-character new password falls under the six-character minimum.
		String[][] cases = { { "", "654321", "654321", "请输入密码" }, { "123456", "", "", "请输入密码" },
				{ "123456", "65432", "65432", "密码长度为6到16位" }, { "123456", "654321", "", "请再次输入密码" },
				{ "123456", "654321", "654322", "两次输入的密码不一致" } };
		for (String[] c : cases) {
			type(pwd, R.id.pwd_now, c[0]);
			type(pwd, R.id.pwd_new, c[1]);
			type(pwd, R.id.pwd_verif, c[2]);
			int n = ShadowToast.shownToastCount();
			titleRight(pwd);
			toasted(c[3], n);
		}
		standIn.waitIdle();
		// None of the refused forms reached the server, so the stored password is unchanged.
		assertEquals("123456", standIn.server().store.user("10002").get("pass").getAsString());
		// A wrong old password is refused by the server.
		type(pwd, R.id.pwd_now, "111111");
		type(pwd, R.id.pwd_new, "654321");
		type(pwd, R.id.pwd_verif, "654321");
		titleRight(pwd);
		standIn.waitIdle();
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("123456", standIn.server().store.user("10002").get("pass").getAsString());
	}
}
