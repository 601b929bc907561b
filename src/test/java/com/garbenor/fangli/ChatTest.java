/*
 * Robolectric tests of the chat features: recent chats, contacts, single, group and organisation
 * chats, their settings screens, and media and location messages. The app under test logs in
 * through StandInRule and talks to that rule's server. Other seed users act through relay, which
 * posts form fields the way another phone would and returns the JSON reply. send and sendBody
 * speak for those users, while received and bodies poll what they got. After each step that
 * crosses threads, the tests call settle. They then read the app's views, the rule's server store
 * and relay groups, and the intents that shadowOf records.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.FLGroupChatActivity;
import com.garbenor.fangli.activity.FLOrganizeChatActivity;
import com.garbenor.fangli.activity.FLSingleChatActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.SelectMember;
import com.garbenor.fangli.activity.TabConstractActivity;
import com.garbenor.fangli.activity.TabTalkActivity;
import com.garbenor.fangli.activity.UserDetailinfoActivity;
import com.garbenor.fangli.modle.FriendContacter;
import com.garbenor.fangli.modle.GroupContacter;
import com.garbenor.fangli.modle.OrganizeContacter;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.standin.Relay;
import com.garbenor.standin.StandInRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/** A relay call as another phone would make it (through the proxy settings to the stand-in). */
	private static JSONObject relay(String op, String... kv) throws Exception {
		// Joins the pairs as key=value form fields with URL-encoded values. For example, ("user",
		// "10001", "pwd", "123456") gives user=10001&pwd=123456. A trailing key without a value is
		// dropped.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://chat.example/im/" + op).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();
		// For an HTTP status of 400 or more the body comes from the error stream. A refused call
		// then still returns its JSON reply instead of throwing from getInputStream.
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads to the end of the stream, then decodes the whole reply as one UTF-8 JSON object.
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return new JSONObject(new String(bos.toByteArray(), "UTF-8"));
	}

	private static String phone(String user) throws Exception {
		// Every seed user is logged in with password 123456. The token returned names that session
		// in later relay calls.
		return relay("login", "user", user, "pwd", "123456").getString("token");
	}

	/** Sends a text; a group or organisation message names its chat (chatName), as the app's messages do. */
	private static void send(String token, String to, int fromType, String text, String... chatName) throws Exception {
		// nanoTime gives each message a distinct id.
		JSONObject body = new JSONObject().put("id", "m" + System.nanoTime()).put("type", 1).put("content", text);
		if (chatName.length > 0) {
			body.put("chatName", chatName[0]);
		}
		// fromType is sent as the type field. These tests use 1 for a single chat, 2 for a group
		// and 3 for the organisation, passing the chat name with the last two.
		relay("send", "token", token, "to", to, "type", String.valueOf(fromType), "body", body.toString());
	}

	/** The texts of the messages the phone has received since its last poll. */
	private static List<String> received(String token) throws Exception {
		List<String> out = new ArrayList<String>();
		JSONArray items = relay("poll", "token", token, "wait", "0").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			// Only items of kind msg are kept. The content of each body is read with optString, so
			// a body without content gives an empty string.
			if ("msg".equals(items.getJSONObject(i).getString("kind"))) {
				out.add(new JSONObject(items.getJSONObject(i).getString("body")).optString("content"));
			}
		}
		return out;
	}

	private void settle() throws Exception {
		// Idles the rule, then gives the chat kernel up to 10000 ms, then idles the rule again.
		// Work that either side hands to the other in the meantime thus also runs before the test
		// reads the screen.
		standIn.waitIdle();
		IMKernel.getInstance().waitIdle(10000);
		standIn.waitIdle();
	}

	private MainActivity logIn(String phone) throws Exception {
		MainActivity main = (MainActivity) standIn.logIn(phone, "123456");
		settle();
		return main;
	}

	/** The row view of the list's first item that is (or is named) what, built as the list shows it. */
	private static View row(ListView lv, Object what) {
		// A Class matches items of that type; anything else is compared as a string with
		// name(item). The first match's row is built with a null convertView, so it reflects the
		// adapter's current data. The result is null when the filtered adapter has no match, which
		// the search checks rely on.
		Adapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (what instanceof Class ? ((Class<?>) what).isInstance(item) : String.valueOf(what).equals(name(item))) {
				return a.getView(i, null, lv);
			}
		}
		return null;
	}

	private static String name(Object item) {
		if (item instanceof FriendContacter) {
			return ((FriendContacter) item).getNickName();
		} else if (item instanceof GroupContacter) {
			return ((GroupContacter) item).getName();
		} else if (item instanceof OrganizeContacter) {
			return ((OrganizeContacter) item).getName();
		}
		// Items of any other type fall back to their string form.
		return item instanceof com.garbenor.im.RecentChat ? ((com.garbenor.im.RecentChat) item).getName() : String.valueOf(item);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private Activity sendText(Activity chat, String text) throws Exception {
		((EditText) chat.findViewById(R.id.im_edit_text)).setText(text);
		chat.findViewById(R.id.im_btn_send).performClick();
		settle();
		return chat;
	}

	private static String lastMessage(Activity chat) {
		ListView lv = (ListView) chat.findViewById(R.id.im_list);
		// Builds the row of the newest message, so the list must hold at least one.
		View v = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		return text(v, R.id.im_content_text);
	}

	@Test
	public void recentChatsShowUnreadAndFilterAndOpen() throws Exception {
		MainActivity main = logIn("13800000002");
		String teacher = phone("10001");
		send(teacher, "10002", 1, "[微笑]明天交作业");
		send(teacher, "10002", 1, "记得带书");
		settle();
		TabTalkActivity talk = standIn.tab(main, TabTalkActivity.class);
		ListView lv = (ListView) talk.findViewById(R.id.im_list);
		// Two texts from one sender make a single recent-chat row. It shows the later text and an
		// unread count of 2, which the main screen's badge repeats.
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("张老师", text(row, R.id.im_name));
		assertEquals("记得带书", text(row, R.id.im_content_text));
		assertEquals("2", text(row, R.id.im_unread));
		assertFalse(text(row, R.id.im_time).isEmpty());
		assertEquals("2", text(main, R.id.chat_unreadnum));
		assertEquals(View.VISIBLE, main.findViewById(R.id.chat_unreadnum).getVisibility());

		EditText search = (EditText) talk.findViewById(R.id.search);
		// A query in Latin letters still matches the one row, while an unrelated name leaves none.
		// The filter is cleared before the row is opened.
		search.setText("ZhangLao");
		assertEquals(1, lv.getAdapter().getCount());
		search.setText("小红");
		assertEquals(0, lv.getAdapter().getCount());
		search.setText("");

		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Activity chat = standIn.open(talk);
		assertTrue(chat instanceof FLSingleChatActivity);
		assertEquals("记得带书", lastMessage(chat));
		settle();
		// Opening the chat marks its messages read, so the badge is hidden.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.chat_unreadnum).getVisibility());

		// A friend request and a published notice each add a recent row, giving three.
		relay("friend_verify", "token", phone("10004"), "id", "10002", "text", "我是小刚");
		com.garbenor.standin.Contacts.publish(standIn.server(), "1", "春游", "周五春游", null);
		settle();
		talk = standIn.tab(main, TabTalkActivity.class);
		lv = (ListView) talk.findViewById(R.id.im_list);
		assertEquals(3, lv.getAdapter().getCount());
		String opened = "";
		for (int i = 0; i < 3; i++) {
			com.garbenor.im.RecentChat rc = (com.garbenor.im.RecentChat) lv.getAdapter().getItem(i);
			View v = lv.getAdapter().getView(i, null, lv);
			// The row of type 31 is the notice row. It is titled with the organisation's notice
			// name and shows the notice's title.
			if (rc.getActivityType() == 31) {
				assertEquals("初一(1)班通知", text(v, R.id.im_name));
				assertEquals("春游", text(v, R.id.im_content_text));
			}
			lv.performItemClick(v, i, 0);
			// Records each row's type followed by the class its tap started, so the check below
			// does not depend on row order. Type 1 opens the single chat, 4 the friend-request
			// screen and 31 the notice screen.
			opened += rc.getActivityType() + shadowOf(talk).getNextStartedActivity().getComponent().getShortClassName();
		}
		assertTrue(opened, opened.contains("1com.garbenor.fangli.activity.FLSingleChatActivity")
				&& opened.contains("4com.garbenor.fangli.activity.FriendNotifyActivity")
				&& opened.contains("31com.garbenor.fangli.activity.NotifyActivity"));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void contactsListSearchRefreshAndOpen() throws Exception {
		MainActivity main = logIn("13800000002");
		relay("group_create", "token", phone("10001"), "name", "英语小组", "members", "10002,10003");
		settle();
		TabConstractActivity contacts = standIn.tab(main, TabConstractActivity.class);
		ListView lv = findList(contacts);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			names.add(name(lv.getAdapter().getItem(i)));
		}
		// The three friends must come in this fixed order and the new group somewhere after the
		// first row. The organisation and the admin account may be anywhere.
		assertTrue(names.toString(), names.indexOf("小红") < names.indexOf("小明爸爸")
				&& names.indexOf("小明爸爸") < names.indexOf("张老师") && names.indexOf("英语小组") > 0
				&& names.contains("初一(1)班") && names.contains(main.getString(R.string.app_admin)));

		com.garbenor.fangli.view.SectionIndexerView si = find(contacts.findViewById(android.R.id.content),
				com.garbenor.fangli.view.SectionIndexerView.class);
		// A touch halfway down the indexer strip, at 1.5/3 of its height (150 px of 300), must
		// show Z in the prompt view.
		si.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
				si.getWidth() / 2f, si.getHeight() * 1.5f / 3, 0));
		assertEquals("Z", text(contacts, R.id.promt));

		((EditText) contacts.findViewById(R.id.search)).setText("xmbb");
		// The query leaves out the non-matching friend and the group. Tapping the matching
		// friend's row opens the user detail screen.
		assertNull(row(lv, "小红"));
		assertNull(row(lv, "英语小组"));
		row(lv, "小明爸爸").performClick();
		Intent next = shadowOf(contacts).getNextStartedActivity();
		assertEquals(UserDetailinfoActivity.class.getName(), next.getComponent().getClassName());
		((EditText) contacts.findViewById(R.id.search)).setText("");

		row(lv, OrganizeContacter.class).performClick();
		assertEquals(FLOrganizeChatActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
		row(lv, "英语小组").performClick();
		assertEquals(FLGroupChatActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
		row(lv, main.getString(R.string.app_admin)).performClick();
		// The admin row starts a chat whose id extra is fangli_admin.
		assertEquals("fangli_admin", shadowOf(contacts).getNextStartedActivity().getStringExtra("id"));

		// The store is changed under its own lock, as the other direct edits in these tests are.
		synchronized (standIn.server().store) {
			standIn.server().store.addFriend("10002", "10004");
		}
		// The refresh runs with the chat connection logged out, and the friend added straight to
		// the store must still appear.
		IMKernel.getInstance().logout();
		((com.garbenor.fangli.view.AutoHideInputMethodPullToRefreshListView) lv).startRun();
		standIn.waitIdle();
		assertNotNull(row(lv, "小刚"));
	}

	private static ListView findList(Activity a) {
		return find(a.findViewById(android.R.id.content), ListView.class);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	private static String title(Activity a) throws Exception {
		// The title lives in a private field of BaseActivity, so it is read by reflection.
		java.lang.reflect.Field f = com.garbenor.core.BaseActivity.class.getDeclaredField("mTextViewTitle");
		f.setAccessible(true);
		return ((TextView) f.get(a)).getText().toString();
	}

	/** The title bar's right-hand views, the last added first. */
	private static View titleButton(Activity a, int fromRight) throws Exception {
		java.lang.reflect.Field f = com.garbenor.core.BaseActivity.class.getDeclaredField("mRelativeLayoutTitle");
		f.setAccessible(true);
		android.view.ViewGroup title = (android.view.ViewGroup) f.get(a);
		// A fromRight of 0 is the last child, and 1 is the one before it.
		return title.getChildAt(title.getChildCount() - 1 - fromRight);
	}

	@Test
	public void createGroupByPickingFriends() throws Exception {
		MainActivity main = logIn("13800000002");
		TabTalkActivity talk = standIn.tab(main, TabTalkActivity.class);
		titleButton(talk, 0).performClick();
		SelectMember pick = (SelectMember) standIn.open(talk);
		ListView lv = (ListView) pick.findViewById(R.id.lv);
		row(lv, "张老师").findViewById(R.id.check).performClick();
		row(lv, "小红").findViewById(R.id.check).performClick();
		// The confirm label carries the number of picked friends.
		assertEquals(pick.getString(R.string.tab_chatselectmember_ensure, 2), text(pick, R.id.ensure));

		// the chat connection is down: the group is not made and the picked friends stay picked
		IMKernel.getInstance().logout();
		// With the connection down, confirming starts nothing and keeps both picks. Unticking one
		// drops the count to 1, and it is then ticked again.
		pick.findViewById(R.id.ensure).performClick();
		standIn.waitIdle();
		assertNull(shadowOf(pick).getNextStartedActivity());
		assertEquals(pick.getString(R.string.tab_chatselectmember_ensure, 2), text(pick, R.id.ensure));
		row(lv, "小红").findViewById(R.id.check).performClick();
		assertEquals(pick.getString(R.string.tab_chatselectmember_ensure, 1), text(pick, R.id.ensure));
		row(lv, "小红").findViewById(R.id.check).performClick();

		// Logging back in with the seed credentials lets the same picks create the group.
		FLApplication.imLogin("13800000002", "10002", "123456");
		settle();
		pick.findViewById(R.id.ensure).performClick();
		settle();
		Activity chat = standIn.open(pick);
		assertTrue(chat instanceof FLGroupChatActivity);
		assertEquals("小明,张老师,小红", ((FLGroupChatActivity) chat).getIntent().getStringExtra("name"));
		Relay.Group g = standIn.server().relay.groups.get(chat.getIntent().getStringExtra("id"));
		// The creator is listed first, then the picks in list order, and the creator becomes the
		// group's admin. The chat name joins the members' names in the same order.
		assertEquals("[10002, 10001, 10003]", g.members.toString());
		assertEquals("10002", g.admin);
	}

	/** A friend without a nickname is listed in the contacts and in the member picker. */
	@Test
	public void friendWithoutNicknameIsListed() throws Exception {
		synchronized (standIn.server().store) {
			// An empty nickname on one friend must not drop that friend. The contacts still show
			// the other friends, and the picker still lists all three.
			standIn.server().store.user("10003").addProperty("nickname", "");
		}
		MainActivity main = logIn("13800000002");
		assertTrue(Ui.texts(standIn.tab(main, TabConstractActivity.class)).contains("张老师"));
		TabTalkActivity talk = standIn.tab(main, TabTalkActivity.class);
		titleButton(talk, 0).performClick();
		SelectMember pick = (SelectMember) standIn.open(talk);
		assertEquals(3, ((ListView) pick.findViewById(R.id.lv)).getAdapter().getCount());
	}

	/** Opens the chat of the first recent-chat row. */
	private Activity openRecentChat(MainActivity main) throws Exception {
		TabTalkActivity talk = standIn.tab(main, TabTalkActivity.class);
		ListView lv = (ListView) talk.findViewById(R.id.im_list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		return standIn.open(talk);
	}

	/** Long-presses the chat's last message and picks the menu item with that text. */
	private static void longPressLast(Activity chat, String item) {
		ListView lv = (ListView) chat.findViewById(R.id.im_list);
		// populateItems makes the list create its child views; without them there is no last child
		// to long-press.
		shadowOf(lv).populateItems();
		lv.showContextMenuForChild(lv.getChildAt(lv.getChildCount() - 1));
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(d).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Menu items are matched by title, and an AssertionError is thrown when none matches.
			if (item.equals(String.valueOf(((android.view.MenuItem) items.getItem(i)).getTitle()))) {
				shadowOf(d).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void singleChatSendReceiveAnswerAndCollect() throws Exception {
		MainActivity main = logIn("13800000002");
		String teacher = phone("10001");
		send(teacher, "10002", 1, "在吗");
		settle();
		Activity chat = openRecentChat(main);
		assertTrue(chat instanceof FLSingleChatActivity);

		chat.findViewById(R.id.im_btn_expression).performClick();
		android.widget.GridView faces = find(chat.findViewById(R.id.im_expression_area), android.widget.GridView.class);
		// The first face in the expression grid is inserted before the typed text, and both go out
		// as one message.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		((EditText) chat.findViewById(R.id.im_edit_text)).append("在的");
		chat.findViewById(R.id.im_btn_send).performClick();
		settle();
		assertEquals("[[微笑]在的]", received(teacher).toString());

		send(teacher, "10002", 1, "明天见");
		settle();
		assertEquals("明天见", lastMessage(chat));
		longPressLast(chat, chat.getString(R.string.tab_chat_collection));
		standIn.waitIdle();
		assertEquals(chat.getString(R.string.tab_chat_collectionsuccess), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		synchronized (standIn.server().store) {
			// Collecting stores a row owned by the collector, with the message text as data and
			// the sender's id as uid.
			com.google.gson.JsonObject c = standIn.server().store.row("collections", "owner", "10002");
			assertEquals("明天见", c.get("data").getAsString());
			assertEquals("10001", c.get("uid").getAsString());
		}
	}

	@Test
	public void groupAndOrganisationMessagesReachEveryMember() throws Exception {
		MainActivity main = logIn("13800000002");
		String teacher = phone("10001"), red = phone("10003"), dad = phone("10005");
		relay("group_create", "token", teacher, "name", "英语小组", "members", "10002,10003");
		settle();
		TabConstractActivity contacts = standIn.tab(main, TabConstractActivity.class);
		ListView lv = findList(contacts);
		row(lv, "英语小组").performClick();
		Activity group = standIn.open(contacts);
		sendText(group, "我来了");
		// A group message reaches each other member and no one outside the group; 10005 is not a
		// member.
		assertEquals("[我来了]", received(teacher).toString());
		assertEquals("[我来了]", received(red).toString());
		assertEquals("[]", received(dad).toString());
		String groupId = group.getIntent().getStringExtra("id");
		send(red, groupId, 2, "欢迎", "英语小组");
		settle();
		assertEquals("欢迎", lastMessage(group));
		// Polled only to empty the teacher's queue before the organisation messages are checked.
		received(teacher);

		titleButton(group, 0).performClick();
		Activity info = standIn.open(group);
		info.findViewById(R.id.exit).performClick();
		yes();
		// Leaving removes this user from the server's member list and closes the chat.
		assertEquals("[10001, 10003]", standIn.server().relay.groups.get(groupId).members.toString());
		assertTrue(group.isFinishing());

		row(lv, "初一(1)班").performClick();
		Activity org = standIn.open(contacts);
		assertTrue(org instanceof FLOrganizeChatActivity);
		sendText(org, "班会几点");
		// An organisation message reaches all three other phones.
		for (String p : new String[] { teacher, red, dad }) {
			assertEquals("[班会几点]", received(p).toString());
		}
		send(dad, "301", 3, "三点", "初一(1)班");
		settle();
		assertEquals("三点", lastMessage(org));

		ListView chats = (ListView) standIn.tab(main, TabTalkActivity.class).findViewById(R.id.im_list);
		View orgRow = row(chats, "初一(1)班");
		// The organisation's recent row puts the sender's name before the text.
		assertEquals("小明爸爸: 三点", text(orgRow, R.id.im_content_text));
		standIn.waitIdle();
		// Checked after another wait: the recent chat's extra object holds the organisation's
		// picture link.
		assertEquals("http://www.app-server.example/service/file/class.png",
				com.garbenor.im.RecentChatManager.getInstance().getRecentChat("301").getExtraObj());
	}

	/** Presses the positive button of the dialog last shown. */
	private void yes() throws Exception {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Settles afterwards so the confirmed action has finished.
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void groupSettingsRenameAddLookRemoveMuteClearAndDissolve() throws Exception {
		MainActivity main = logIn("13800000002");
		String teacher = phone("10001");
		// This user creates the group and so is its admin. The teacher's message makes it the
		// first recent chat.
		String groupId = relay("group_create", "token", phone("10002"), "name", "英语小组", "members", "10001,10003")
				.getString("id");
		send(teacher, groupId, 2, "大家好");
		settle();
		Activity chat = openRecentChat(main);
		assertTrue(chat instanceof FLGroupChatActivity);
		titleButton(chat, 0).performClick();
		Activity info = standIn.open(chat);
		Relay.Group g = standIn.server().relay.groups.get(groupId);

		info.findViewById(R.id.name).performClick();
		Activity rename = standIn.open(info);
		((EditText) rename.findViewById(R.id.name)).setText("   ");
		// A name made only of spaces hides the save button.
		assertEquals(View.GONE, rename.findViewById(R.id.save).getVisibility());
		((EditText) rename.findViewById(R.id.name)).setText("英语兴趣组");
		rename.findViewById(R.id.save).performClick();
		settle();
		// The rename reaches both the server's group and the open chat's title.
		assertEquals("英语兴趣组", g.name);
		assertEquals("英语兴趣组", title(chat));

		info.findViewById(R.id.add).performClick();
		SelectMember pick = (SelectMember) standIn.open(info);
		ListView picks = (ListView) pick.findViewById(R.id.lv);
		row(picks, "小明爸爸").findViewById(R.id.check).performClick();
		pick.findViewById(R.id.ensure).performClick();
		settle();
		// Added members are appended after the existing ones.
		assertEquals("[10002, 10001, 10003, 10005]", g.members.toString());

		info.findViewById(R.id.look).performClick();
		Activity look = standIn.open(info);
		ListView members = (ListView) look.findViewById(R.id.lv);
		assertEquals(4, members.getAdapter().getCount());
		// The title button is pressed before a member's remove view is used.
		titleButton(look, 0).performClick();
		View red = null;
		for (int i = 0; i < members.getAdapter().getCount(); i++) {
			View v = members.getAdapter().getView(i, null, members);
			if ("小红".equals(text(v, R.id.name))) {
				red = v;
			}
		}
		red.findViewById(R.id.remove).performClick();
		settle();
		assertEquals("[10002, 10001, 10005]", g.members.toString());
		assertEquals(3, members.getAdapter().getCount());

		info.findViewById(R.id.clear).performClick();
		yes();
		assertEquals(0, ((ListView) chat.findViewById(R.id.im_list)).getAdapter().getCount());
		info.findViewById(R.id.notify).performClick();
		// One press on notify turns group notifications off.
		assertFalse(info.findViewById(R.id.notify).isSelected());

		info.findViewById(R.id.exit).performClick();
		yes();
		// Leaving as admin removes the group from the server altogether and closes both screens.
		assertNull(standIn.server().relay.groups.get(groupId));
		assertTrue(chat.isFinishing() && info.isFinishing());
	}

	/** The message bodies the phone has received since its last poll. */
	private static List<JSONObject> bodies(String token) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray items = relay("poll", "token", token, "wait", "0").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if ("msg".equals(items.getJSONObject(i).getString("kind"))) {
				out.add(new JSONObject(items.getJSONObject(i).getString("body")));
			}
		}
		return out;
	}

	private static void sendBody(String token, String to, JSONObject body) throws Exception {
		// Always sent as a single-chat message. A fresh id is put into the given body, overwriting
		// any id it already has.
		relay("send", "token", token, "to", to, "type", "1", "body", body.put("id", "m" + System.nanoTime()).toString());
	}

	private static void write(java.io.File f) throws Exception {
		// Creates missing parent folders, then writes four bytes so the file is not empty.
		f.getParentFile().mkdirs();
		java.io.FileOutputStream fos = new java.io.FileOutputStream(f);
		fos.write(new byte[] { 1, 2, 3, 4 });
		fos.close();
	}

	private static View lastRow(Activity chat) {
		ListView lv = (ListView) chat.findViewById(R.id.im_list);
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	private static com.garbenor.im.XMessage lastItem(Activity chat) {
		ListView lv = (ListView) chat.findViewById(R.id.im_list);
		return (com.garbenor.im.XMessage) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
	}

	@Test
	public void singleChatPhotoVideoVoiceFullScreenAndPlay() throws Exception {
		MainActivity main = logIn("13800000002");
		String teacher = phone("10001");
		send(teacher, "10002", 1, "发张照片");
		settle();
		Activity chat = openRecentChat(main);
		java.io.File pic = new java.io.File(chat.getCacheDir(), "desk.png");
		java.io.FileOutputStream fos = new java.io.FileOutputStream(pic);
		// Writes an 8 by 8 PNG to the cache folder, which is handed back as the picker's result.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		chat.findViewById(R.id.im_btn_more).performClick();
		chat.findViewById(R.id.btnPhoto).performClick();
		// The photo button starts a picker for a result, and its intent is answered with RESULT_OK
		// and the file's Uri.
		Intent pickIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));
		settle();
		JSONObject photo = bodies(teacher).get(0);
		// The teacher receives a message of type 3 with an uploaded photo link.
		assertEquals(3, photo.getInt("type"));
		assertTrue(photo.getString("photoUrl").startsWith("http"));

		lastRow(chat).findViewById(R.id.im_content).performClick();
		Activity full = standIn.open(chat);
		// Tapping the photo opens the full-screen viewer on the only picture, titled 1/1.
		assertEquals("1/1", title(full));

		chat.findViewById(R.id.btnpaishe).performClick();
		// Item 1 of the capture dialog starts video capture. The file is written where
		// EXTRA_OUTPUT points before the result comes back.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent shoot = shadowOf(chat).getNextStartedActivityForResult().intent;
		write(new java.io.File(((android.net.Uri) shoot.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(shoot, Activity.RESULT_OK, null);
		settle();
		// The next message the teacher receives carries an uploaded video link.
		assertTrue(bodies(teacher).get(0).getString("videoUrl").startsWith("http"));

		chat.findViewById(R.id.im_btn_voice).performClick();
		View record = chat.findViewById(R.id.im_btn_record);
		shadowOf(record).getOnTouchListener().onTouch(record, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The recorder's target file is private to ChatEditView, so it is read by reflection and
		// filled before the release.
		java.lang.reflect.Field f = com.garbenor.im.ui.ChatEditView.class.getDeclaredField("mRecordFile");
		f.setAccessible(true);
		write((java.io.File) f.get(chat.findViewById(R.id.im_edit)));
		// About 1.1 s held between press and release gives a voice message of 1 second with an
		// uploaded voice link.
		Thread.sleep(1100);
		shadowOf(record).getOnTouchListener().onTouch(record, android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
		JSONObject said = bodies(teacher).get(0);
		assertEquals(1, said.getInt("voiceSec"));
		assertTrue(said.getString("voiceUrl").startsWith("http"));

		sendBody(teacher, "10002", new JSONObject().put("type", 2).put("voiceSec", 1)
				.put("voiceUrl", "http://www.app-server.example/service/file/hello.wav"));
		settle();
		com.garbenor.im.XMessage voice = lastItem(chat);
		assertEquals(2, voice.getType());
		// ShadowMediaPlayer needs media info for the message's local voice file, here 1000 ms
		// long, before playback can start.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(voice.getVoiceFilePath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		lastRow(chat).findViewById(R.id.im_content).performClick();
		assertTrue(com.garbenor.im.messageprocessor.VoicePlayProcessor.getInstance().isPlaying(voice));
	}

	@Test
	public void singleChatLocations() throws Exception {
		MainActivity main = logIn("13800000002");
		android.location.LocationManager lm = (android.location.LocationManager) main
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The network provider is enabled so that the simulated location is delivered.
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		String teacher = phone("10001");
		send(teacher, "10002", 1, "你在哪");
		settle();
		Activity chat = openRecentChat(main);

		// send mine from the map screen
		chat.findViewById(R.id.im_btn_more).performClick();
		chat.findViewById(R.id.btnLocation).performClick();
		// The map screen is built by hand from the intent the chat started, so the test holds its
		// controller and can destroy it.
		org.robolectric.android.controller.ActivityController<com.garbenor.fangli.activity.AmapActivity> map =
				org.robolectric.Robolectric.buildActivity(com.garbenor.fangli.activity.AmapActivity.class,
						shadowOf(chat).getNextStartedActivity()).setup();
		android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.3);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		standIn.waitIdle();
		titleButton(map.get(), 0).performClick();
		map.destroy();
		settle();
		JSONObject mine = bodies(teacher).get(0);
		assertEquals(6, mine.getInt("type"));
		// The sent location is of type 6 and carries the simulated latitude.
		assertEquals(39.9, mine.getDouble("lat"), 1e-6);

		// ask for the other's
		titleButton(chat, 1).performClick();
		// Confirming the request sends a message of type 11.
		yes();
		assertEquals(11, bodies(teacher).get(0).getInt("type"));

		// answer a request
		sendBody(teacher, "10002", new JSONObject().put("type", 11).put("content", ""));
		settle();
		// The accept view of an incoming type 11 request answers with a type 6 location holding
		// the simulated longitude.
		lastRow(chat).findViewById(R.id.accept).performClick();
		settle();
		JSONObject answer = bodies(teacher).get(0);
		assertEquals(6, answer.getInt("type"));
		assertEquals(116.3, answer.getDouble("lng"), 1e-6);

		// open a location message
		sendBody(teacher, "10002", new JSONObject().put("type", 6).put("lat", 31.2).put("lng", 121.5).put("content", "学校门口"));
		settle();
		lastRow(chat).findViewById(R.id.im_content).performClick();
		Activity shown = standIn.open(chat);
		// Opening a type 6 message shows the sender's name, with the message text as the address.
		assertEquals("张老师", text(shown, R.id.name));
		assertEquals("学校门口", text(shown, R.id.address));
	}

	@Test
	public void singleAndOrganisationChatSettings() throws Exception {
		MainActivity main = logIn("13800000002");
		send(phone("10001"), "10002", 1, "你好");
		settle();
		Activity chat = openRecentChat(main);
		titleButton(chat, 0).performClick();
		Activity info = standIn.open(chat);
		// Clearing from the single chat's info screen empties the open chat's list.
		info.findViewById(R.id.clear).performClick();
		yes();
		assertEquals(0, ((ListView) chat.findViewById(R.id.im_list)).getAdapter().getCount());

		info.findViewById(R.id.add).performClick();
		SelectMember pick = (SelectMember) standIn.open(info);
		ListView picks = (ListView) pick.findViewById(R.id.lv);
		row(picks, "张老师").findViewById(R.id.check).performClick();
		row(picks, "小红").findViewById(R.id.check).performClick();
		// The chat partner's row does not add to the count, so two taps leave 1 picked.
		assertEquals(pick.getString(R.string.tab_chatselectmember_ensure, 1), text(pick, R.id.ensure));
		pick.findViewById(R.id.ensure).performClick();
		settle();
		Activity group = standIn.open(pick);
		// The new group holds this user, the partner and the pick, and both old screens finish.
		assertEquals("[10002, 10001, 10003]",
				standIn.server().relay.groups.get(group.getIntent().getStringExtra("id")).members.toString());
		assertTrue(chat.isFinishing() && info.isFinishing());

		TabConstractActivity contacts = standIn.tab(main, TabConstractActivity.class);
		row(findList(contacts), "初一(1)班").performClick();
		Activity org = standIn.open(contacts);
		titleButton(org, 0).performClick();
		Activity orgInfo = standIn.open(org);
		orgInfo.findViewById(R.id.look).performClick();
		Activity look = standIn.open(orgInfo);
		// The organisation's member list shows four entries.
		assertEquals(4, ((ListView) look.findViewById(R.id.lv)).getAdapter().getCount());
		orgInfo.findViewById(R.id.notify).performClick();
		assertFalse(orgInfo.findViewById(R.id.notify).isSelected());
	}
}
