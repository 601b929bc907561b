/*
 * Covers class notice lists reached from recent chats, collecting a notice, a notice list opened
 * without its id, and the main screen's circle and study badges after pushes. logIn and chatIdle
 * wait up to five seconds for the chat kernel and then drain the app's work, because pushes arrive
 * through the kernel before the UI updates. push seeds unread counts under the store's lock and
 * relays a typed push. badge reads a badge as its number, "new" for its dot, or an empty string.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.NotifyActivity;
import com.garbenor.fangli.activity.NotifyDetailActivity;
import com.garbenor.fangli.activity.TabTalkActivity;
import com.garbenor.fangli.modle.Notify;
import com.garbenor.fanglijy.R;
import com.garbenor.im.IMKernel;
import com.garbenor.standin.Account;
import com.garbenor.standin.Contacts;
import com.garbenor.standin.StandInRule;
import com.garbenor.standin.Store;
import com.garbenor.view.PulldownableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	private MainActivity logIn() throws Exception {
		MainActivity main = (MainActivity) standIn.logIn("13800000002", "123456");
		chatIdle();
		return main;
	}

	private void chatIdle() throws Exception {
		IMKernel.getInstance().waitIdle(5000);
		standIn.waitIdle();
	}

	private int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A pushed notice list opens from the recent chats, pages its notices; one notice is collected and uncollected. */
	@Test
	public void noticeListPagesAndNoticeIsCollected() throws Exception {
		MainActivity main = logIn();
		for (int i = 1; i <= 10; i++) {
			// Publishes ten notices to class 1 with HTML bodies, and the tenth must appear in the
			// recent chats.
			Contacts.publish(standIn.server(), "1", "期中考试通知" + i, "<p>第" + i + "条</p>", null);
		}
		chatIdle();
		TabTalkActivity talk = standIn.tab(main, TabTalkActivity.class);
		assertTrue(Ui.texts(talk).contains("期中考试通知10"));
		Ui.tap(talk, "初一(1)班通知");
		Activity notices = standIn.open(talk);
		assertTrue(notices instanceof NotifyActivity);
		ListView list = Ui.list(notices);
		assertEquals(10, rows(list));
		// The first page holds 10 rows and the footer loads more. The count of 13 depends on
		// notices already in the store besides the ten published here.
		list.findViewById(R.id.fw_footer_content).performClick();
		standIn.waitIdle();
		assertEquals(13, rows(list));
		Contacts.publish(standIn.server(), "1", "期中考试通知11", "<p>第11条</p>", null);
		chatIdle();
		((PulldownableListView) list).startRun();
		standIn.waitIdle();
		assertEquals(10, rows(list));
		assertEquals("期中考试通知11", ((Notify) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());

		Ui.tap(notices, "期中考试通知11");
		Activity notice = standIn.open(notices);
		assertTrue(notice instanceof NotifyDetailActivity);
		assertEquals("期中考试通知11", ((TextView) notice.findViewById(R.id.name)).getText().toString());
		// The title-right button toggles collection: the first tap adds a row of type "5" and the
		// second tap removes it.
		Ui.tapTitleRight(notice);
		standIn.waitIdle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		JsonObject collected;
		synchronized (standIn.server().store) {
			collected = standIn.server().store.rows("collections", "owner", "10002").get(0);
		}
		assertEquals("5", Store.str(collected, "type"));
		Ui.tapTitleRight(notice);
		standIn.waitIdle();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		synchronized (standIn.server().store) {
			assertTrue(standIn.server().store.rows("collections", "owner", "10002").isEmpty());
		}
	}

	/** A notice list opened without its id closes at once. */
	@Test
	public void noticeListWithoutIdCloses() throws Exception {
		logIn();
		// Only create runs, without start or resume, so the test sees what onCreate alone does.
		Activity notices = Robolectric.buildActivity(NotifyActivity.class).create().get();
		// the platform throws after an onCreate that did not call up to Activity.onCreate
		assertTrue((Boolean) ReflectionHelpers.getField(notices, "mCalled"));
		// The screen is finishing once pending work has run.
		standIn.waitIdle();
		assertTrue(notices.isFinishing());
	}

	/**
	 * The news arguments alternate kind and count: push("work_answer", "listenwork", "0",
	 * "seatwork", "3") sets listenwork to 0 and seatwork to 3 before relaying work_answer.
	 */
	private void push(String kind, String... news) throws Exception {
		Store s = standIn.server().store;
		synchronized (s) {
			for (int i = 0; i < news.length; i += 2) {
				Account.news(s, "10002", news[i], Integer.parseInt(news[i + 1]));
			}
		}
		standIn.server().relay.push("10002", kind);
		chatIdle();
	}

	/**
	 * The number takes precedence: a visible number returns its text, otherwise a visible dot
	 * returns "new", otherwise the result is "".
	 */
	private String badge(MainActivity main, int number, int dot) {
		TextView n = (TextView) main.findViewById(number);
		if (n.getVisibility() == View.VISIBLE) {
			return n.getText().toString();
		}
		return main.findViewById(dot).getVisibility() == View.VISIBLE ? "new" : "";
	}

	/** A friend's comment on my mood counts on the circle badge; a friend's new mood shows its dot once read. */
	@Test
	public void circleBadgeFollowsFriendsCommentsAndMoods() throws Exception {
		MainActivity main = logIn();
		int circle = R.id.circle_unreadmsgnumber, circleDot = R.id.circle_unreadmsgnumber_new;
		// A comment by user 10003 on moment 3 makes the circle count 1. The msglist call by 10002
		// at offset 0 reads it, and a new post by 10003 then shows only the dot.
		Ui.api("10003", "moments/addcommon", "moment_id", "3", "content", "加油");
		chatIdle();
		assertEquals("1", badge(main, circle, circleDot));
		Ui.api("10002", "moments/msglist", "offset", "0");
		Ui.api("10003", "moments/post", "type", "2", "content", "周末一起去图书馆");
		chatIdle();
		assertEquals("new", badge(main, circle, circleDot));
	}

	/** Each typed push makes the main screen ask for its badges again. */
	@Test
	public void pushesRefreshTheBadges() throws Exception {
		MainActivity main = logIn();
		int circle = R.id.circle_unreadmsgnumber, circleDot = R.id.circle_unreadmsgnumber_new;
		int study = R.id.study_unreadmsgnumber, studyDot = R.id.study_unreadmsgnumber_new;
		assertEquals("", badge(main, circle, circleDot));
		// A group count of 2 shows as a number, while a zero count with group_flag 1 shows the
		// dot. A nonzero count shows again as a number, even though the flag was set by the
		// previous push.
		push("circle_new", "group", "2");
		assertEquals("2", badge(main, circle, circleDot));
		push("circle_action", "group", "0", "group_flag", "1");
		assertEquals("new", badge(main, circle, circleDot));
		push("praised", "group", "1");
		assertEquals("1", badge(main, circle, circleDot));

		assertEquals("", badge(main, study, studyDot));
		// listenwork 1 shows the dot rather than a number. A seatwork count of 3 shows as a
		// number, and score 1 with a zero seatwork count shows the dot.
		push("listen_work", "listenwork", "1");
		assertEquals("new", badge(main, study, studyDot));
		push("work_answer", "listenwork", "0", "seatwork", "3");
		assertEquals("3", badge(main, study, studyDot));
		push("new_grade", "seatwork", "0", "score", "1");
		assertEquals("new", badge(main, study, studyDot));
	}
}
