/*
 * Checks login along three paths: a complete profile reaching the main screen with the chat kernel
 * connected, input checks and server refusals that start no screen, and an incomplete profile
 * routed through the profile-completion screen. The static helpers press, type and next are
 * package-visible, and PasswordTest reuses them. press walks the window's view tree for a TextView
 * whose text equals a string resource, and next polls until a screen has started another.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.fangli.activity.LoginActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.TabMoreActivity;
import com.garbenor.fangli.activity.UserCompleteInforMationActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.standin.StandInRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/** Clicks the view that shows the given text (e.g. a title bar button), searching the whole window. */
	static void press(Activity a, int textId) {
		// The match is on the whole text, so a view whose text only contains the string is not
		// found.
		View v = find(a.getWindow().getDecorView(), a.getString(textId));
		if (v == null) {
			// The message names the activity's class and the missing text, so a wrong screen or
			// label shows in the test report.
			throw new AssertionError(a.getClass().getSimpleName() + " shows no " + a.getString(textId));
		}
		v.performClick();
	}

	/**
	 * Searches depth-first, checking each node before its children and the children in index
	 * order. The first match wins, so when two views show the same text the one earlier in the
	 * tree is clicked; with no match it returns null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Types into an EditText of a screen. */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs the app's events until the screen has started the next one (its timers run in real time). */
	static Activity next(StandInRule standIn, Activity a, long maxMillis) throws InterruptedException {
		// The deadline is computed once. If it passes with nothing started, the loop ends without
		// error and the caller's checks on the returned screen decide the outcome.
		long end = System.currentTimeMillis() + maxMillis;
		while (shadowOf(a).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			standIn.waitIdle();
		}
		return standIn.open(a);
	}

	@Test
	public void completeProfileLogsInToChatAndOpensMain() throws Exception {
		Activity main = standIn.logIn("13800000002", "123456");
		assertTrue(main instanceof MainActivity);
		// Login sets the chat kernel's local user, and waitIdle(5000) must report idle within five
		// seconds before the connection is checked.
		assertEquals("10002", IMKernel.getLocalUser());
		assertTrue(IMKernel.getInstance().waitIdle(5000));
		assertTrue(IMKernel.getInstance().isConnected());
		standIn.tab((MainActivity) main, TabMoreActivity.class);
		// the next login screen offers the phone
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The phone of the last login is prefilled in the account field of a fresh login screen.
		assertEquals("13800000002", ((EditText) login.findViewById(R.id.uid_et)).getText().toString());
	}

	@Test
	public void loginChecksSendNothingAndServerRefuses() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The cases are an empty account, an empty password, passwords of 5 and 17 characters
		// (just outside 6 to 16), a wrong password and an unregistered phone. The last two pass
		// the local checks and are refused by the server, which is why waitIdle runs after each
		// click.
		String[][] cases = { { "", "123456", "请输入账号" }, { "13800000002", "", "请输入密码" },
				{ "13800000002", "12345", "密码长度为6到16位" }, { "13800000002", "12345678901234567", "密码长度为6到16位" },
				{ "13800000002", "654321", "密码错误" }, { "13899999999", "123456", "该手机号未注册" } };
		for (String[] c : cases) {
			type(login, R.id.uid_et, c[0]);
			type(login, R.id.pwd_et, c[1]);
			login.findViewById(R.id.login_bt).performClick();
			standIn.waitIdle();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			// No case may start another screen.
			assertNull(shadowOf(login).peekNextStartedActivity());
		}
		// A null local user shows that no case logged into chat.
		assertNull(IMKernel.getLocalUser());
	}

	@Test
	public void incompleteProfileIsCompletedWithNicknameAndRole() throws Exception {
		// Blanking nickname and role makes the profile incomplete. The later assertions read this
		// same object, so they rely on the server updating it in place.
		JsonObject u = standIn.server().store.user("10002");
		u.addProperty("nickname", "");
		u.addProperty("role", "");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.uid_et, "13800000002");
		type(login, R.id.pwd_et, "123456");
		login.findViewById(R.id.login_bt).performClick();
		// next allows up to five seconds because the route to the completion screen runs on
		// real-time timers.
		Activity complete = next(standIn, login, 5000);
		assertTrue(complete instanceof UserCompleteInforMationActivity);

		// The order matters: confirming with no role chosen fails first, then choosing parents
		// shows its check mark, then a whitespace-only nickname is refused and the stored nickname
		// stays empty.
		press(complete, R.string.ok);
		assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());
		complete.findViewById(R.id.parents).performClick();
		assertEquals(View.VISIBLE, complete.findViewById(R.id.talk_add_check2).getVisibility());
		type(complete, R.id.nikname_et, "   ");
		press(complete, R.string.ok);
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertEquals("", u.get("nickname").getAsString());

		type(complete, R.id.nikname_et, "小明");
		press(complete, R.string.ok);
		standIn.waitIdle();
		assertEquals("小明", u.get("nickname").getAsString());
		// Choosing parents is stored as role "2".
		assertEquals("2", u.get("role").getAsString());
		assertTrue(standIn.open(complete) instanceof MainActivity);
		assertTrue(IMKernel.getInstance().waitIdle(5000));
		assertTrue(IMKernel.getInstance().isConnected());
		assertEquals("10002", IMKernel.getLocalUser());
	}
}
