/*
 * Shared helpers for the Robolectric tests in this package, plus tests of the Find tab and its
 * bubble page. The helpers log in and open the Find tab, answer camera and crop requests with a
 * small JPEG, and simulate a pull-down gesture. They also find views by text or type, locate list
 * rows by item type, and seed moods into the rule's server store. Tests poll with await when
 * results come from background work and the exact moment is not known. The other test classes call
 * these helpers statically, so changing what one returns or consumes affects those tests too.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.CircleMessagesListActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.TabFindActivity;
import com.garbenor.fangli.activity.TabFindQiPaoActivity;
import com.garbenor.fangli.activity.TopicListActivity;
import com.garbenor.fangli.activity.TopicParticularsListActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;

import com.garbenor.fangli.activity.CircleHomePageActivity;
import com.garbenor.fangli.activity.CircleMoodDetailsActivity;
import com.garbenor.fangli.modle.CircleMessage;
import com.garbenor.fangli.modle.Http_FindNew_Item;
import com.garbenor.fangli.modle.Http_FindQiPao_item;
import com.garbenor.standin.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FindTabTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started activity out of the shadow's queue, so a second call sees the one
	 * after it. Returns null when nothing was started.
	 */
	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Opens the Find tab of a user logged in on the login screen. */
	static TabFindActivity findTab(StandInRule standIn, String phone) {
		// All test users share the password "123456".
		MainActivity main = (MainActivity) standIn.logIn(phone, "123456");
		return standIn.tab(main, TabFindActivity.class);
	}

	/** Answers the camera the screen started (a picture written where it asked), and the crop after it when asked. */
	static void takePhoto(Activity a, int color) throws Exception {
		// The camera must be the next activity started for a result; its picture is written to the
		// file named by EXTRA_OUTPUT before the result is delivered.
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		write((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), color);
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		// A crop is answered only if the screen asked for one after the camera. Any other next
		// request stays consumed here and is not answered.
		org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		if (crop != null && "com.android.camera.action.CROP".equals(crop.intent.getAction())) {
			write((Uri) crop.intent.getParcelableExtra("output"), color);
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		}
	}

	/** A finger pulling the view down from its top and letting go. */
	static void pull(View v) {
		// Events 0 to 3 are sent at times 0, 50, 100 and 150 ms, at x = 10. The finger goes down
		// at y = 10, moves to 40, then to 600 twice, then lifts. The total drag of 590 px is far
		// past what a pull-to-refresh needs.
		int[] ys = { 10, 40, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 10, ys[i], 0));
		}
	}

	/** The number of list items of the type. */
	static int count(ListView lv, Class<?> type) {
		int n = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			n += type.isInstance(lv.getItemAtPosition(i)) ? 1 : 0;
		}
		return n;
	}

	/** Taps the load-more footer at the end of the list. */
	static void loadMore(ListView lv) {
		// Assumes the last adapter item is the footer and its first child is the clickable part.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		((ViewGroup) footer).getChildAt(0).performClick();
	}

	/** Clicks the view under root that shows the text. */
	static void clickText(View root, String text) {
		// Searches depth-first, checking a view before its children, and clicks the first view
		// whose text matches exactly.
		View v = withText(root, text);
		assertTrue("no " + text, v != null);
		v.performClick();
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The instanceof check in the loop condition ends the loop at once for plain views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void write(Uri file, int color) throws Exception {
		// An 8x8 bitmap of one colour is enough to be a readable JPEG.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Uses the URI's path as a file path, so only file URIs can be written here.
		FileOutputStream out = new FileOutputStream(new File(file.getPath()));
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The first list view in the tree under v. */
	static ListView list(View v) {
		// Depth-first: the first ListView found, looking at each view before its children, is
		// returned, and null when the tree has none.
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView lv = list(((ViewGroup) v).getChildAt(i));
			if (lv != null) {
				return lv;
			}
		}
		return null;
	}

	/** The list position of the n-th item (from 0) of the type, behind any header rows; -1 when there is none. */
	static int row(ListView lv, Class<?> type, int n) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// n is decremented only when the type matches, because && skips the right side
			// otherwise. For n = 1, the first match tests 1 == 0 (false) and sets n to 0, and the
			// second match returns its position.
			if (type.isInstance(lv.getItemAtPosition(i)) && n-- == 0) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row at a list position. */
	static View tapRow(ListView lv, int pos) {
		View v = lv.getAdapter().getView(pos, null, lv);
		// The item id comes from the adapter so the list's click listener gets the same arguments
		// as on a real tap.
		lv.performItemClick(v, pos, lv.getAdapter().getItemId(pos));
		return v;
	}

	/** Runs the main looper until the condition holds (at most 5 s). */
	static void await(StandInRule standIn, Callable<Boolean> until) throws Exception {
		// The limit is wall-clock time. Each round sleeps 10 ms to let background threads work,
		// then lets the rule run pending main-thread work before checking again.
		long end = System.currentTimeMillis() + 5000;
		while (!until.call()) {
			assertTrue("waited in vain", System.currentTimeMillis() < end);
			Thread.sleep(10);
			standIn.waitIdle();
		}
	}

	/** Adds n moods of a user to board "1", newest last, as the test's setup; returns their ids. */
	static List<String> addMoods(StandInRule standIn, String userId, int n) {
		List<String> ids = new ArrayList<String>();
		Store st = standIn.server().store;
		// Each mood gets a new store id and a time one second after the last, so the last id added
		// is the newest mood. All are type "1", with empty pics and praises arrays.
		synchronized (st) {
			for (int i = 0; i < n; i++) {
				JsonObject m = new JsonObject();
				m.addProperty("id", st.newId());
				m.addProperty("user_id", userId);
				m.addProperty("type", "1");
				m.addProperty("is_public", "0");
				m.addProperty("content", "心情" + i);
				m.addProperty("time", 1441400000L + i);
				m.add("pics", new JsonArray());
				m.addProperty("topic_id", "");
				m.addProperty("course_id", "");
				m.add("praises", new JsonArray());
				st.table("moods").add(m);
				ids.add(m.get("id").getAsString());
			}
		}
		return ids;
	}

	@Test
	public void findTabShowsHeaderTopicsMessagesAndChangesCover() throws Exception {
		TabFindActivity find = findTab(standIn, "13800000003");
		// Opening the Find tab also starts the bubble page.
		assertEquals(TabFindQiPaoActivity.class.getName(), next(find));
		assertEquals("小红", text(find, R.id.nikname));
		assertEquals(View.VISIBLE, find.findViewById(R.id.layoutMsg).getVisibility());
		assertTrue(text(find, R.id.msg_text).contains("1"));
		assertEquals("读书分享", text(find, R.id.tv1));
		assertEquals("热聊ing~", text(find, R.id.tv4));
		find.findViewById(R.id.tv3).performClick();
		Intent topic = shadowOf(find).getNextStartedActivity();
		assertEquals(TopicListActivity.class.getName(), topic.getComponent().getClassName());
		find.findViewById(R.id.tv4).performClick();
		assertEquals(TopicParticularsListActivity.class.getName(), next(find));
		find.findViewById(R.id.layoutMsg).performClick();
		assertEquals(CircleMessagesListActivity.class.getName(), next(find));

		// The intro is changed in the store behind the screen's back; only the pull-to-refresh can
		// bring it onto the screen.
		standIn.server().store.user("10003").addProperty("intro", "喜欢画画");
		pull(find.findViewById(R.id.tabfind_sc));
		standIn.waitIdle();
		assertEquals("喜欢画画", text(find, R.id.mood));

		find.findViewById(R.id.user_bg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		takePhoto(find, 0xff3366cc);
		standIn.waitIdle();
		String cover = standIn.server().store.user("10003").get("cover").getAsString();
		assertTrue(cover, cover.startsWith("http"));
	}

	@Test
	public void bubblesOpenAMoodAndShowTheNextGroup() throws Exception {
		// Fifteen new moods by user "10001", all newer than the stored ones.
		List<String> first = addMoods(standIn, "10001", 15);
		// standIn.open gives the bubble page that the Find tab started.
		final Activity qipao = standIn.open(findTab(standIn, "13800000002"));
		final ViewGroup wall = (ViewGroup) qipao.findViewById(R.id.qipaodonghua_relativelayout);
		await(standIn, new Callable<Boolean>() {
			public Boolean call() {
				return wall.getChildCount() > 0;
			}
		});
		View bubble = wall.getChildAt(0);
		// The first bubble is the newest of the fifteen, at index 14.
		assertEquals(first.get(14), ((Http_FindQiPao_item) bubble.getTag()).id);
		bubble.performClick();
		Intent details = shadowOf(qipao).getNextStartedActivity();
		assertEquals(CircleMoodDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(first.get(14), details.getStringExtra("moment_id"));

		qipao.findViewById(R.id.qipao_next).performClick();
		await(standIn, new Callable<Boolean>() {
			public Boolean call() {
				return wall.getChildCount() > 0;
			}
		});
		// Waits 1.5 s more so later bubbles of the group are on the wall too before every child is
		// checked.
		Thread.sleep(1500);
		standIn.waitIdle();
		for (int i = 0; i < wall.getChildCount(); i++) {
			// The next group holds only the older stored moods "3", "2" and "1", never the fifteen
			// shown before.
			assertTrue(Arrays.asList("3", "2", "1").contains(((Http_FindQiPao_item) wall.getChildAt(i).getTag()).id));
		}
	}

	@Test
	public void nextShowsBubblesAfterTheFirstLoadFailed() throws Exception {
		addMoods(standIn, "10001", 1);
		// Only create runs before the proxy change, and waitIdle lets its work settle first.
		org.robolectric.android.controller.ActivityController<TabFindQiPaoActivity> c = Robolectric
				.buildActivity(TabFindQiPaoActivity.class, shadowOf(findTab(standIn, "13800000002")).getNextStartedActivity()).create();
		standIn.waitIdle();
		String port = System.getProperty("http.proxyPort");
		// A proxy on port 1 makes the HTTP requests made during start and resume fail. The old
		// port is restored right after, so the retry through the next button can reach the server.
		System.setProperty("http.proxyPort", "1");
		Activity qipao = c.start().resume().visible().get();
		standIn.waitIdle();
		System.setProperty("http.proxyPort", port);
		final ViewGroup wall = (ViewGroup) qipao.findViewById(R.id.qipaodonghua_relativelayout);
		// After the failed load the wall is empty.
		assertEquals(0, wall.getChildCount());
		qipao.findViewById(R.id.qipao_next).performClick();
		await(standIn, new Callable<Boolean>() {
			public Boolean call() {
				return wall.getChildCount() > 0;
			}
		});
	}

	@Test
	public void longPressOnATopicMoodOnlyOffersTheCopy() throws Exception {
		TabFindActivity find = findTab(standIn, "13800000003");
		next(find);
		find.findViewById(R.id.tv1).performClick();
		Activity topic = standIn.open(find);
		ListView lv = list(topic.findViewById(R.id.find_list));
		// getChildAt takes an index among visible children, so the adapter position is offset by
		// the first visible position.
		View text = lv.getChildAt(row(lv, Http_FindNew_Item.class, 0) - lv.getFirstVisiblePosition()).findViewById(R.id.text);
		long t = SystemClock.uptimeMillis();
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The main looper's clock is moved on one second between down and up, longer than the
		// long-press timeout, so the press counts as long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		text.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The long press only shows the copy dialog and starts no activity.
		assertEquals(null, next(topic));
	}

	@Test
	public void newMessagesOpenTheirMoodAndUser() throws Exception {
		TabFindActivity find = findTab(standIn, "13800000003");
		find.findViewById(R.id.layoutMsg).performClick();
		Activity msgs = standIn.open(find);
		ListView lv = list(msgs.findViewById(android.R.id.content));
		// Index 1 is -1, so user "10003" has exactly one new message.
		assertEquals(-1, row(lv, CircleMessage.class, 1));
		int pos = row(lv, CircleMessage.class, 0);
		CircleMessage m = (CircleMessage) lv.getItemAtPosition(pos);
		assertEquals("画得真像！", m.getInfo());
		View v = tapRow(lv, pos);
		Intent details = shadowOf(msgs).getNextStartedActivity();
		assertEquals(CircleMoodDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("moment_id"));
		v.findViewById(R.id.avatar).performClick();
		Intent home = shadowOf(msgs).getNextStartedActivity();
		assertEquals(CircleHomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("10002", home.getStringExtra("userId"));

		// read: the Find tab reloads and hides the bar
		ReflectionHelpers.callInstanceMethod(find, "onResume");
		standIn.waitIdle();
		assertEquals(View.GONE, find.findViewById(R.id.layoutMsg).getVisibility());
	}
}
