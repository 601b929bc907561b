/*
 * Robolectric tests of friend handling through the contacts, search, profile, chat, friend request
 * and blacklist screens. Each test logs in with logIn, which also waits for the IM kernel and the
 * main looper, and then drives screens with the Ui helpers and standIn.open. Results are checked
 * in the rule's server store (friendship and block state), in the relay's pending messages, and in
 * RecentChatManager. Messages from another user are sent through the relay with a token from
 * Ui.relayLogin, and each send waits for both the IM kernel and the main looper before anything is
 * checked.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.fangli.activity.CircleHomePageActivity;
import com.garbenor.fangli.activity.FLSingleChatActivity;
import com.garbenor.fangli.activity.FriendNotifyActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.SettingBlackListActivity;
import com.garbenor.fangli.activity.ShowSearchResult;
import com.garbenor.fangli.activity.SysSettingActivity;
import com.garbenor.fangli.activity.TabConstractActivity;
import com.garbenor.fangli.activity.TabMoreActivity;
import com.garbenor.fangli.activity.TabTalkActivity;
import com.garbenor.fangli.activity.UserDetailinfoActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.im.RecentChatManager;
import com.garbenor.standin.StandInRule;
import com.garbenor.standin.Store;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test runs on a screen 1200dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FriendsTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/**
	 * After login the IM kernel gets up to 5 s to go idle, then the main looper runs, so contacts
	 * and chats are loaded before the caller taps anything.
	 */
	private MainActivity logIn(String phone) throws Exception {
		MainActivity main = (MainActivity) standIn.logIn(phone, "123456");
		IMKernel.getInstance().waitIdle(5000);
		standIn.waitIdle();
		return main;
	}

	private String button(Activity a) {
		return ((Button) a.findViewById(R.id.button)).getText().toString();
	}

	private Store store() {
		return standIn.server().store;
	}

	/** A friend's profile from the contacts: the circle page and a chat open from it. */
	@Test
	public void friendProfileOpensCircleAndChat() throws Exception {
		MainActivity main = logIn("13800000002");
		TabConstractActivity contacts = standIn.tab(main, TabConstractActivity.class);
		// Tapping a contact by its shown name opens that user's profile.
		Ui.tap(contacts, "张老师");
		Activity profile = standIn.open(contacts);
		assertTrue(profile instanceof UserDetailinfoActivity);
		assertEquals("张老师", ((TextView) profile.findViewById(R.id.name)).getText().toString());
		assertEquals("老师", ((TextView) profile.findViewById(R.id.district)).getText().toString());
		assertEquals("发消息", button(profile));

		profile.findViewById(R.id.llhomepage).performClick();
		assertEquals(CircleHomePageActivity.class.getName(),
				shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		profile.findViewById(R.id.button).performClick();
		Activity chat = standIn.open(profile);
		assertTrue(chat instanceof FLSingleChatActivity);
		// Opening the chat from the profile also finishes the profile.
		assertTrue(profile.isFinishing());
	}

	/** Deleting a friend and blocking/unblocking one from the profile's menu; a blocked user's messages stay out. */
	@Test
	public void profileMenuDeletesBlocksAndUnblocks() throws Exception {
		MainActivity main = logIn("13800000002");
		TabConstractActivity contacts = standIn.tab(main, TabConstractActivity.class);
		Ui.tap(contacts, "张老师");
		Activity teacher = standIn.open(contacts);
		Ui.tapTitleRight(teacher);
		// Item 1 of the profile menu deletes the friend; item 0 blocks, or unblocks an already
		// blocked user.
		Ui.pickItem(1);
		Ui.yes();
		assertFalse(store().isFriend("10002", "10001"));
		assertFalse(IMKernel.getInstance().isFriend("10001"));
		// Once deleted, the profile's button offers to add the friend again.
		assertEquals("加为好友", button(teacher));

		Ui.tap(contacts, "小红");
		Activity red = standIn.open(contacts);
		Ui.tapTitleRight(red);
		Ui.pickItem(0);
		Ui.yes();
		assertTrue(store().blocked("10002", "10003"));
		// Blocking a friend also ends the friendship in the store.
		assertFalse(store().isFriend("10002", "10003"));
		assertEquals("移出黑名单", button(red));
		String token = Ui.relayLogin("10003");
		sendText(token, "m1");
		// The message sent while blocked makes no recent chat for "10003".
		assertNull(RecentChatManager.getInstance().getRecentChat("10003"));

		Ui.tapTitleRight(red);
		Ui.pickItem(0);
		Ui.yes();
		assertFalse(store().blocked("10002", "10003"));
		assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
		assertEquals("加为好友", button(red));
		// Distinct message ids "m1" and "m2" keep the second send from being taken for the first.
		sendText(token, "m2");
		// After unblocking, the same text gets through and becomes the recent chat's content.
		assertEquals("在吗", RecentChatManager.getInstance().getRecentChat("10003").getContent());
	}

	private void sendText(String token, String id) throws Exception {
		Ui.relay("send", "token", token, "to", "10002", "type", "1", "body",
				new JSONObject().put("id", id).put("type", 1).put("content", "在吗").toString());
		// Waits for the IM kernel to take in the relayed message, then for the main looper to show
		// it.
		IMKernel.getInstance().waitIdle(5000);
		standIn.waitIdle();
	}

	/** Searching for a user and adding one who lets anyone add him. */
	@Test
	public void searchAndAddFriendAtOnce() throws Exception {
		MainActivity main = logIn("13800000004");
		TabConstractActivity contacts = standIn.tab(main, TabConstractActivity.class);
		Ui.tapTitleRight(contacts);
		Activity add = standIn.open(contacts);
		((EditText) add.findViewById(R.id.search_input)).setText("小明");
		add.findViewById(R.id.searchBtn).performClick();
		Activity results = standIn.open(add);
		assertTrue(results instanceof ShowSearchResult);
		// A search for a name part lists every matching user, not just the one tapped.
		assertTrue(Ui.texts(results).contains("李建国"));
		Ui.tap(results, "李小明");
		Activity profile = standIn.open(results);
		assertEquals("加为好友", button(profile));
		profile.findViewById(R.id.button).performClick();
		standIn.waitIdle();
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		assertTrue(store().isFriend("10004", "10002"));
		assertEquals("发消息", button(profile));
	}

	/** Adding asks for a verification text where the user wants one, is refused where he forbids it; an empty key is refused. */
	@Test
	public void addFriendFollowsTheirPolicy() throws Exception {
		MainActivity main = logIn("13800000004");
		TabConstractActivity contacts = standIn.tab(main, TabConstractActivity.class);
		Ui.tapTitleRight(contacts);
		Activity add = standIn.open(contacts);
		add.findViewById(R.id.searchBtn).performClick();
		// An empty search only shows a toast and opens no result screen.
		assertEquals("请输入要查找的帐号或昵称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());

		((EditText) add.findViewById(R.id.search_input)).setText("10003");
		add.findViewById(R.id.searchBtn).performClick();
		Activity results = standIn.open(add);
		Ui.tap(results, "王小红");
		Activity red = standIn.open(results);
		red.findViewById(R.id.button).performClick();
		standIn.waitIdle();
		// User "10003" forbids being added, so the tap gives a refusal toast and no friendship.
		assertEquals("对方不允许添加好友", ShadowToast.getTextOfLatestToast());
		assertFalse(store().isFriend("10004", "10003"));

		((EditText) add.findViewById(R.id.search_input)).setText("13800000001");
		add.findViewById(R.id.searchBtn).performClick();
		results = standIn.open(add);
		Ui.tap(results, "张明");
		Activity teacher = standIn.open(results);
		teacher.findViewById(R.id.button).performClick();
		standIn.waitIdle();
		// For a user who asks for verification, the dialog's view is the EditText for the request
		// text.
		EditText text = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		text.setText("我是小刚");
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		standIn.waitIdle();
		assertFalse(store().isFriend("10004", "10001"));
		// The request does not make them friends; it waits in the relay's pending queue for user
		// "10001", with kind friendverify and the typed text.
		JSONObject request = new JSONObject(standIn.server().relay.pending("10001").get(0).toString());
		assertEquals("friendverify", request.getString("kind"));
		assertEquals("我是小刚", request.getString("text"));
	}

	/** A friend request reaches the recent chats; it is reviewed, accepted and deleted. */
	@Test
	public void friendRequestIsAcceptedAndDeleted() throws Exception {
		MainActivity main = logIn("13800000001");
		String token = Ui.relayLogin("10004");
		// As user "10004", the test sends an apply and then a verify with a text to user "10001".
		Ui.relay("friend_apply", "token", token, "id", "10001");
		Ui.relay("friend_verify", "token", token, "id", "10001", "text", "我是小刚");
		IMKernel.getInstance().waitIdle(5000);
		standIn.waitIdle();
		TabTalkActivity talk = standIn.tab(main, TabTalkActivity.class);
		Ui.tap(talk, "好友请求");
		Activity requests = standIn.open(talk);
		assertTrue(requests instanceof FriendNotifyActivity);
		assertTrue(Ui.texts(requests).contains("验证信息：我是小刚"));
		assertTrue(Ui.texts(requests).contains("未处理"));
		Ui.tap(requests, "小刚");
		Activity profile = standIn.open(requests);
		// From the request, the profile's button accepts it. Accepting makes them friends, closes
		// the profile and marks the request as added in the list.
		assertEquals("通过验证", button(profile));
		profile.findViewById(R.id.button).performClick();
		standIn.waitIdle();
		assertTrue(store().isFriend("10001", "10004"));
		assertTrue(profile.isFinishing());
		assertTrue(Ui.texts(requests).contains("已添加"));

		Ui.longPress(requests, "小刚");
		// Context item id 1 deletes the request. The row disappears and no recent chat is left
		// under the key "friendverify".
		requests.onContextItemSelected(new RoboMenuItem(1));
		assertFalse(Ui.texts(requests).contains("小刚"));
		assertNull(RecentChatManager.getInstance().getRecentChat("friendverify"));
	}

	/** The blacklist from More > settings: search it, open a blocked user, unblock him. */
	@Test
	public void blacklistSearchOpenAndUnblock() throws Exception {
		Activity black = blacklistOfUser10002();
		assertTrue(Ui.texts(black).contains("小红"));
		assertTrue(Ui.texts(black).contains("小刚"));
		((EditText) black.findViewById(R.id.blacklist_search_input)).setText("xiaohong");
		// The filter text leaves one blocked user listed and hides the other.
		assertTrue(Ui.texts(black).contains("小红"));
		assertFalse(Ui.texts(black).contains("小刚"));

		Ui.tap(black, "小红");
		Activity profile = standIn.open(black);
		assertEquals("移出黑名单", button(profile));
		// Unblocking from the profile removes the block in the store and confirms with a toast.
		profile.findViewById(R.id.button).performClick();
		standIn.waitIdle();
		assertFalse(store().blocked("10002", "10003"));
		assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
	}

	/** Blocking a user who is no friend offers to unblock him. */
	@Test
	public void blockingANonFriendOffersUnblock() throws Exception {
		MainActivity main = logIn("13800000004");
		TabConstractActivity contacts = standIn.tab(main, TabConstractActivity.class);
		Ui.tapTitleRight(contacts);
		Activity add = standIn.open(contacts);
		((EditText) add.findViewById(R.id.search_input)).setText("小明");
		add.findViewById(R.id.searchBtn).performClick();
		Activity results = standIn.open(add);
		Ui.tap(results, "李小明");
		Activity profile = standIn.open(results);
		Ui.tapTitleRight(profile);
		Ui.pickItem(0);
		Ui.yes();
		// Blocking works for a user who was never a friend, and the button then offers to unblock.
		assertTrue(store().blocked("10004", "10002"));
		assertEquals("移出黑名单", button(profile));
	}

	/** Back on the blacklist from a user's page, the list still matches the search text. */
	@Test
	public void blacklistKeepsItsFilterAfterAUserPage() throws Exception {
		Activity black = blacklistOfUser10002();
		((EditText) black.findViewById(R.id.blacklist_search_input)).setText("xiaohong");
		Ui.tap(black, "小红");
		// The user page is opened and closed at once. Restarting the blacklist then imitates
		// coming back to it.
		standIn.open(black).finish();
		new Instrumentation().callActivityOnRestart(black);
		standIn.waitIdle();
		// After the restart the list still shows only what matches the filter text.
		assertTrue(Ui.texts(black).contains("小红"));
		assertFalse(Ui.texts(black).contains("小刚"));
	}

	/** User 10002, who blocked 10003 and 10004, opens the blacklist from More > settings. */
	private Activity blacklistOfUser10002() throws Exception {
		// The blocks are written under the store's lock before login, so the blacklist loads them
		// on its first fetch.
		synchronized (store()) {
			store().block("10002", "10003", true);
			store().block("10002", "10004", true);
		}
		MainActivity main = logIn("13800000002");
		TabMoreActivity more = standIn.tab(main, TabMoreActivity.class);
		more.findViewById(R.id.more_setting).performClick();
		Activity settings = standIn.open(more);
		assertTrue(settings instanceof SysSettingActivity);
		settings.findViewById(R.id.setting_blacklist).performClick();
		Activity black = standIn.open(settings);
		assertTrue(black instanceof SettingBlackListActivity);
		return black;
	}
}
