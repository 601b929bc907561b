/*
 * Covers the main screen's tabs and badges, its exit from the menu, the administrator's reduced
 * tabs, and the more tab's summary and entries. tabs reports which of the five tab classes the tab
 * host has registered, in a fixed order, as one string, so a single assertion checks the whole
 * set. Unread counts are seeded into the server's store under its lock, either before login or
 * before a relay push.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.MyCollectionActivity;
import com.garbenor.fangli.activity.ResponseActivity;
import com.garbenor.fangli.activity.SysSettingActivity;
import com.garbenor.fangli.activity.TabConstractActivity;
import com.garbenor.fangli.activity.TabFindActivity;
import com.garbenor.fangli.activity.TabMoreActivity;
import com.garbenor.fangli.activity.TabStudyActivity;
import com.garbenor.fangli.activity.TabTalkActivity;
import com.garbenor.fangli.activity.UserInfoActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.standin.Account;
import com.garbenor.standin.StandInRule;

import java.security.Permission;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMoreTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each tab is looked up by its class's fully qualified name, and a missing tag yields null and
	 * so false.
	 */
	private static String tabs(MainActivity main) {
		Class<?>[] all = { TabTalkActivity.class, TabConstractActivity.class, TabStudyActivity.class,
				TabFindActivity.class, TabMoreActivity.class };
		boolean[] has = new boolean[all.length];
		for (int i = 0; i < all.length; i++) {
			has[i] = shadowOf(main.getTabHost()).getSpecByTag(all[i].getName()) != null;
		}
		return java.util.Arrays.toString(has);
	}

	@Test
	public void mainShowsTabsAndBadgesRefreshesOnPushAndExits() throws Exception {
		synchronized (standIn.server().store) {
			// Two unread seatwork items seeded before login make the study badge show 2 at once,
			// while the circle badge stays invisible.
			Account.news(standIn.server().store, "10002", "seatwork", 2);
		}
		MainActivity main = (MainActivity) standIn.logIn("13800000002", "123456");
		assertEquals("[true, true, true, true, true]", tabs(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.study_unreadmsgnumber).getVisibility());
		assertEquals("2", text(main, R.id.study_unreadmsgnumber));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.circle_unreadmsgnumber).getVisibility());

		synchronized (standIn.server().store) {
			// A circle count changed after login shows only after the push is relayed, the chat
			// kernel goes idle and the app's work is drained.
			Account.news(standIn.server().store, "10002", "group", 3);
		}
		standIn.server().relay.push("10002", "circle_new");
		IMKernel.getInstance().waitIdle(5000);
		standIn.waitIdle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.circle_unreadmsgnumber).getVisibility());
		assertEquals("3", text(main, R.id.circle_unreadmsgnumber));

		// Exit from the menu: chat logged out, the main screen closed, the process ended.
		shadowOf(main).clickMenuItem(1);
		// Menu item 1 opens the exit confirmation dialog read here.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// System.exit would end the test JVM. A security manager that allows every permission but
		// throws on checkExit turns the exit into a SecurityException carrying the status, and
		// finally restores the previous manager.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the work the click posted, and fail reports the case
			// where nothing exits.
			shadowOf(Looper.getMainLooper()).idle();
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertTrue(main.isFinishing());
		assertFalse(IMKernel.getInstance().isConnected());
	}

	@Test
	public void adminGetsTheTalkTabOnly() {
		// The administrator account is expected to get only the talk tab.
		MainActivity main = (MainActivity) standIn.logIn("13800000000", "admin888");
		assertEquals("[true, false, false, false, false]", tabs(main));
		// Besides the missing tabs, the ff view is gone for the administrator.
		assertEquals(View.GONE, main.findViewById(R.id.ff).getVisibility());
	}

	@Test
	public void moreTabShowsOwnSummaryAndOpensItsEntries() {
		MainActivity main = (MainActivity) standIn.logIn("13800000002", "123456");
		TabMoreActivity more = standIn.tab(main, TabMoreActivity.class);
		assertEquals("小明", text(more, R.id.user_info_name));
		// School and class names are compared with store rows 1 and 301 rather than fixed text.
		assertEquals(standIn.server().store.row("schools", "id", "1").get("name").getAsString(),
				text(more, R.id.user_info_school));
		assertEquals(standIn.server().store.row("classes", "id", "301").get("name").getAsString(),
				text(more, R.id.user_info_class));
		int[] ids = { R.id.user_info, R.id.more_collection, R.id.more_setting, R.id.more_response };
		Class<?>[] next = { UserInfoActivity.class, MyCollectionActivity.class, SysSettingActivity.class,
				ResponseActivity.class };
		for (int i = 0; i < ids.length; i++) {
			// getNextStartedActivity consumes the intent it returns, so each iteration sees only
			// the screen its own click started.
			more.findViewById(ids[i]).performClick();
			// A tab's screens open through the tab host.
			assertEquals(next[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
