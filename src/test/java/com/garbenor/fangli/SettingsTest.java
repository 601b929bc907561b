/*
 * Checks the settings screen reached from the more tab: the friend verification switch, clearing
 * recent chats, the version check, logout and the notification switches. settle waits for the IM
 * kernel and then for the rule's own work. This ensures a message sent with AccountUi.message has
 * reached the recent chat list or the status bar before anything is asserted.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.AccountUi.press;
import static com.garbenor.fangli.AccountUi.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.garbenor.fangli.activity.LoginActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.TabMoreActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChatManager;
import com.garbenor.standin.StandInRule;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/**
	 * Kept so that the logout test can check the main screen finishes.
	 */
	private MainActivity main;

	private void settle() throws Exception {
		// Waits up to 5000 ms for chat work, then for the rule's server work.
		IMKernel.getInstance().waitIdle(5000);
		standIn.waitIdle();
	}

	private Activity openSettings() throws Exception {
		main = (MainActivity) standIn.logIn("13800000002", "123456");
		settle();
		tap(standIn.tab(main, TabMoreActivity.class), R.id.more_setting);
		return standIn.open(main);
	}

	@Test
	public void settingsFriendVerifyClearChatsUpdateAndLogOut() throws Exception {
		Activity set = openSettings();
		// Anyone could add 小明; the screen asks for verification by default, then he forbids it.
		CheckBox verify = (CheckBox) set.findViewById(R.id.friend_verification);
		assertTrue(verify.isChecked());
		// The stored verify type goes from AUTH to FORBID with one click on the switch.
		assertEquals("AUTH", standIn.server().store.verifyType("10002"));
		verify.performClick();
		standIn.waitIdle();
		assertFalse(verify.isChecked());
		assertEquals("FORBID", standIn.server().store.verifyType("10002"));

		AccountUi.message("10001", "10002", "明天交作业");
		settle();
		// One message from 10001 to the logged-in user 10002 makes one recent chat.
		assertEquals(1, RecentChatManager.getInstance().getRecentChats().size());
		tap(set, R.id.setting_clearchathistory);
		press(DialogInterface.BUTTON_POSITIVE);
		// Confirming the dialog empties the recent chat list.
		assertTrue(RecentChatManager.getInstance().getRecentChats().isEmpty());

		tap(set, R.id.setting_version);
		standIn.waitIdle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("发现新版本 v1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The negative button declines the update offer.
		press(DialogInterface.BUTTON_NEGATIVE);

		tap(set, R.id.btn_logout);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(IMKernel.getInstance().isConnected());
		// Logout starts LoginActivity, finishes main, disconnects chat and clears the can-login
		// state.
		assertFalse(FLApplication.isCanLogin());
	}

	@Test
	public void notificationSwitchesRuleTheStatusBar() throws Exception {
		Activity set = openSettings();
		tap(set, R.id.setting_notification);
		Activity notify = standIn.open(set);
		NotificationManager nm = (NotificationManager) notify.getSystemService(Context.NOTIFICATION_SERVICE);

		// After the sound switch tap, an incoming message's notification has vibrate alone as its
		// defaults.
		tap(notify, R.id.setting_notification_sound);
		AccountUi.message("10001", "10002", "在吗");
		settle();
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(Notification.DEFAULT_VIBRATE, shown.get(0).defaults);

		// cancelAll clears the status bar so the next check sees only new notifications; after the
		// accept switch tap a message shows none.
		nm.cancelAll();
		tap(notify, R.id.setting_notification_accept);
		AccountUi.message("10001", "10002", "在吗？");
		settle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
