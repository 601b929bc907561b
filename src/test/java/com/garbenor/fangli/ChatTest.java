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
		InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return new JSONObject(new String(bos.toByteArray(), "UTF-8"));
	}

	private static String phone(String user) throws Exception {
		return relay("login", "user", user, "pwd", "123456").getString("token");
	}

	private static void send(String token, String to, int fromType, String text) throws Exception {
		JSONObject body = new JSONObject().put("id", "m" + System.nanoTime()).put("type", 1).put("content", text);
		relay("send", "token", token, "to", to, "type", String.valueOf(fromType), "body", body.toString());
	}

	/** The texts of the messages the phone has received since its last poll. */
	private static List<String> received(String token) throws Exception {
		List<String> out = new ArrayList<String>();
		JSONArray items = relay("poll", "token", token, "wait", "0").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			if ("msg".equals(items.getJSONObject(i).getString("kind"))) {
				out.add(new JSONObject(items.getJSONObject(i).getString("body")).optString("content"));
			}
		}
		return out;
	}

	private void settle() throws Exception {
		standIn.waitIdle();
		IMKernel.getInstance().waitIdle(10000);
		standIn.waitIdle();
	}

	private MainActivity logIn(String phone) throws Exception {
		MainActivity main;
		try {
			main = (MainActivity) standIn.logIn(phone, "123456");
		} catch (AssertionError e) {
			System.out.println("DEBUG toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
			Thread.sleep(3000);
			standIn.waitIdle();
			System.out.println("DEBUG2 toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
			throw e;
		}
		settle();
		return main;
	}

	/** The row view of the list's first item that is (or is named) what, built as the list shows it. */
	private static View row(ListView lv, Object what) {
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
		return String.valueOf(item);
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
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("张老师", text(row, R.id.im_name));
		assertEquals("记得带书", text(row, R.id.im_content_text));
		assertEquals("2", text(row, R.id.im_unread));
		assertFalse(text(row, R.id.im_time).isEmpty());
		assertEquals("2", text(main, R.id.chat_unreadnum));
		assertEquals(View.VISIBLE, main.findViewById(R.id.chat_unreadnum).getVisibility());

		EditText search = (EditText) talk.findViewById(R.id.search);
		search.setText("zls");
		assertEquals(1, lv.getAdapter().getCount());
		search.setText("小红");
		assertEquals(0, lv.getAdapter().getCount());
		search.setText("");

		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Activity chat = standIn.open(talk);
		assertTrue(chat instanceof FLSingleChatActivity);
		assertEquals("记得带书", lastMessage(chat));
		settle();
		assertEquals(View.INVISIBLE, main.findViewById(R.id.chat_unreadnum).getVisibility());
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
		assertTrue(names.toString(), names.indexOf("小红") < names.indexOf("小明爸爸")
				&& names.indexOf("小明爸爸") < names.indexOf("张老师") && names.indexOf("英语小组") > 0
				&& names.contains("初一(1)班") && names.contains(main.getString(R.string.app_admin)));

		((EditText) contacts.findViewById(R.id.search)).setText("xmbb");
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
		assertEquals("fangli_admin", shadowOf(contacts).getNextStartedActivity().getStringExtra("id"));

		synchronized (standIn.server().store) {
			standIn.server().store.addFriend("10002", "10004");
		}
		((com.garbenor.fangli.view.AutoHideInputMethodPullToRefreshListView) lv).startRun();
		settle();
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

	/** The title bar's right-hand views, the last added first. */
	private static View titleButton(Activity a, int fromRight) throws Exception {
		java.lang.reflect.Field f = com.garbenor.core.BaseActivity.class.getDeclaredField("mRelativeLayoutTitle");
		f.setAccessible(true);
		android.view.ViewGroup title = (android.view.ViewGroup) f.get(a);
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
		assertEquals(pick.getString(R.string.tab_chatselectmember_ensure, 2), text(pick, R.id.ensure));

		// the chat connection is down: the group is not made and the picked friends stay picked
		IMKernel.getInstance().logout();
		pick.findViewById(R.id.ensure).performClick();
		standIn.waitIdle();
		assertNull(shadowOf(pick).getNextStartedActivity());
		assertEquals(pick.getString(R.string.tab_chatselectmember_ensure, 2), text(pick, R.id.ensure));
		row(lv, "小红").findViewById(R.id.check).performClick();
		assertEquals(pick.getString(R.string.tab_chatselectmember_ensure, 1), text(pick, R.id.ensure));
		row(lv, "小红").findViewById(R.id.check).performClick();

		IMKernel.getInstance().loginUserId(new com.garbenor.im.IMLoginInfo("10002", "123456", FLApplication.SEVER,
				FLApplication.IP, FLApplication.PORT), true);
		settle();
		pick.findViewById(R.id.ensure).performClick();
		settle();
		Activity chat = standIn.open(pick);
		assertTrue(chat instanceof FLGroupChatActivity);
		assertEquals("小明,张老师,小红", ((FLGroupChatActivity) chat).getIntent().getStringExtra("name"));
		Relay.Group g = standIn.server().relay.groups.get(chat.getIntent().getStringExtra("id"));
		assertEquals("[10002, 10001, 10003]", g.members.toString());
		assertEquals("10002", g.admin);
	}
}
