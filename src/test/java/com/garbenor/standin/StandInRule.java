/*
 * Test helper: starts the stand-in backend and chat server (stubs/server, com.garbenor.standin.Server) in this
 * process on a free port and points Java's proxy settings at it (http.proxyHost=127.0.0.1, http.proxyPort=<port>,
 * http.nonProxyHosts empty so no host is left out), so every request of the app, to any host, reaches it.
 * The settings are put back and the server stopped after the test.
 */
package com.garbenor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.fangli.activity.LoginActivity;
import com.garbenor.fanglijy.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

public class StandInRule extends ExternalResource {

	private static final String[] KEYS = { "http.proxyHost", "http.proxyPort", "http.nonProxyHosts" };
	private final String[] saved = new String[KEYS.length];
	private Server server;

	@Override
	protected void before() throws Throwable {
		server = new Server();
		int port = server.start(0);
		for (int i = 0; i < KEYS.length; i++) {
			saved[i] = System.getProperty(KEYS[i]);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
	}

	@Override
	protected void after() {
		// End the chat session and let what it and the events post run now, not in the next test's set-up.
		com.garbenor.im.IMKernel.getInstance().logout();
		try {
			waitIdle();
		} catch (AssertionError e) {
			// a test that leaves an event hanging has failed already
		}
		for (int i = 0; i < KEYS.length; i++) {
			if (saved[i] == null) {
				System.clearProperty(KEYS[i]);
			} else {
				System.setProperty(KEYS[i], saved[i]);
			}
		}
		server.stop();
	}

	/** The running server: server().store (state, SMS outbox), server().relay (pushes, chat state). */
	public Server server() {
		return server;
	}

	public int port() {
		return server.port();
	}

	/** Runs the main looper until the app's event manager has nothing running (at most 10 s). */
	public void waitIdle() {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (AndroidEventManager.getInstance().isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (AndroidEventManager.getInstance().isIdle()) {
					return;
				}
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("the app's events did not finish");
	}

	/** Logs in on the app's login screen and returns the screen it opens next, built and shown. */
	public Activity logIn(String phone, String pwd) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.uid_et)).setText(phone);
		((EditText) login.findViewById(R.id.pwd_et)).setText(pwd);
		login.findViewById(R.id.login_bt).performClick();
		waitIdle();
		return open(login);
	}

	/** Builds and shows the activity that the given one started last. */
	public Activity open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
		}
		Activity a;
		try {
			a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		waitIdle();
		return a;
	}

	/** Builds and shows the activity of one of MainActivity's tabs, as the tab host embeds it. */
	public <T extends Activity> T tab(android.app.TabActivity main, Class<T> cls) {
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(cls.getName())).getContentAsIntent();
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		shadowOf(c.get()).setParent(main);
		T a = c.setup().get();
		waitIdle();
		return a;
	}

	/** The verification code last texted to a phone and not yet used, or null. */
	public String smsCode(String phone) {
		synchronized (server.store) {
			String[] sms = server.store.lastSms(phone);
			return sms == null ? null : sms[0];
		}
	}
}
