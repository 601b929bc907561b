/*
 * Robolectric tests that drive the app's video screens against the in-process server that
 * StandInRule starts, checking what the lists show, which courseware id each tap starts, and which
 * rows the server's store holds afterwards. Each test logs in through videoArea and may add store
 * rows first. After every click the test runs the main looper, through waitIdle or
 * shadowOf(...).idle, so the app's requests and the UI updates they post finish before the
 * asserts. The helpers names and tap only see list items that are HttpUtil_id_name and match them
 * by their name field, while pull and scrollToEnd fake the gestures that refresh a list or load
 * its next page.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.SubjectVideoActivity;
import com.garbenor.fangli.activity.TabStudyActivity;
import com.garbenor.fangli.modle.HttpUtil_id_name;
import com.garbenor.fangli.modle.Http_video_list_more_item;
import com.garbenor.fangli.view.PullDownListView;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * JUnit needs a public field for a Rule and builds a new test instance for each test method,
	 * so every test gets its own server and store.
	 */
	@Rule
	public StandInRule standIn = new StandInRule();

	/** Logs in as 小明 and opens the video area from the study tab. */
	private SubjectVideoActivity videoArea() {
		// The cast holds only if the login screen's next started activity is MainActivity.
		MainActivity main = (MainActivity) standIn.logIn("13800000002", "123456");
		TabStudyActivity study = standIn.tab(main, TabStudyActivity.class);
		// The click must come before open, which builds the activity from the last started intent
		// and fails with "opened no screen" when there is none.
		study.findViewById(R.id.study_videoclass).performClick();
		return (SubjectVideoActivity) standIn.open(study);
	}

	/** Pulls the view down by a long drag, as a finger does. */
	private void pull(View v) {
		// Every event shares the down time t, and each event time grows with y, so the whole
		// gesture spans 700 ms.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		// y takes 30, 120, 210, 300, 390, 480 and 570, so there are seven moves, and the next
		// step, 660, ends the loop before it reaches 600.
		for (int y = 30; y <= 600; y += 90) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
		// This lets the refresh request that the pull starts finish before the caller reads the
		// list.
		standIn.waitIdle();
	}

	/** The names of the rows a list shows (videos, grades, filters), comma separated. */
	private static String names(AdapterView<?> list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof HttpUtil_id_name) {
				// A comma goes only before the second and later names. Items of other types, such
				// as header or footer rows, are skipped, so split(",") counts named rows only,
				// although an empty result still splits into one empty string.
				b.append(b.length() > 0 ? "," : "").append(((HttpUtil_id_name) o).name);
			}
		}
		return b.toString();
	}

	/** Taps the row of a list that shows the name. */
	private void tap(AdapterView<?> list, String name) {
		// The looper runs first so that adapter changes posted before the tap are shown.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof HttpUtil_id_name && name.equals(((HttpUtil_id_name) o).name)) {
				// getChildAt takes an index among the visible children, so the adapter position is
				// shifted by the first visible position.
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
				standIn.waitIdle();
				return;
			}
		}
		// The message lists the names that were shown, to make a failed match easy to read.
		throw new AssertionError(name + " not in " + names(list));
	}

	/** Adds n videos of a grade, subject and type to the stand-in, older than the seeded ones. */
	private void addVideos(int n, String grade, String course, String type) {
		for (int i = 0; i < n; i++) {
			JsonObject v = new JsonObject();
			// The ids run from "100" up to "99+n", and the names run "课 0", "课 1", and so on.
			v.addProperty("id", String.valueOf(100 + i));
			v.addProperty("name", "课 " + i);
			v.addProperty("school_grade_id", grade);
			v.addProperty("course_id", course);
			v.addProperty("class_id", type);
			// Each later row is one second older: i = 0 gives 1400000000, and i = 11 gives
			// 1399999989.
			v.addProperty("time", 1400000000 - i);
			// The row goes straight into the store, so the screen sees it only on a load after
			// this call, which is why most tests call this before videoArea.
			standIn.server().store.table("videos").add(v);
		}
	}

	/** Scrolls a list to its end, where the next page loads. */
	private void scrollToEnd(AdapterView<?> list) {
		// getCount includes footer rows, so subtracting them selects the last data row.
		list.setSelection(list.getCount() - 1 - ((ListView) list).getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((ListView) list).scrollListBy(list.getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		standIn.waitIdle();
	}

	@Test
	public void videoAreaShowsHotNewestAndGradesAndSearches() {
		SubjectVideoActivity area = videoArea();
		AdapterView<?> gallery = (AdapterView<?>) area.findViewById(R.id.gallery);
		AdapterView<?> grid = (AdapterView<?>) area.findViewById(R.id.gridview);
		AdapterView<?> list = (AdapterView<?>) area.findViewById(R.id.list);
		assertEquals(5, gallery.getCount());
		// The first gallery item is tapped; the detail test below opens the same item and finds
		// courseware 3.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		assertEquals("3", shadowOf(area).getNextStartedActivity().getStringExtra("coursewareid"));
		assertEquals(3, grid.getCount());
		assertEquals("被动语态,《背影》精讲,勾股定理,《春》课文朗读,有理数的加减法,My name's Gina 单词,一般现在时,一元一次方程",
				names(list));
		Ui.tap(area, "勾股定理");
		assertEquals("6", shadowOf(area).getNextStartedActivity().getStringExtra("coursewareid"));
		// This row has only an id, a name and time 1500000000, which is newer than any time
		// addVideos gives.
		JsonObject v = new JsonObject();
		v.addProperty("id", "9");
		v.addProperty("name", "新课");
		v.addProperty("time", 1500000000);
		standIn.server().store.table("videos").add(v);
		pull(area.findViewById(R.id.scrollview));
		assertTrue(names(list).startsWith("新课,被动语态"));
		search(area, "方程");
		assertEquals("一元一次方程", names(list));
	}

	/** Clicks the search button with a keyword; returns whether the click left no request running. */
	private boolean search(Activity a, String key) {
		((EditText) a.findViewById(R.id.search_input)).setText(key);
		a.findViewById(R.id.searchBtn).performClick();
		// This is read before waitIdle, so true means the app's event manager had nothing running
		// just after the click.
		boolean sentNothing = AndroidEventManager.getInstance().isIdle();
		standIn.waitIdle();
		return sentNothing;
	}

	/** Empty or spaced keywords are turned down on each search box of the video screens, sending nothing. */
	@Test
	public void searchBoxesRejectEmptyOrSpacedKeyword() {
		SubjectVideoActivity area = videoArea();
		// This click and the grid click below each start one screen, and open builds it at once,
		// before the next click replaces the last started intent.
		area.findViewById(R.id.title_right_iv).performClick();
		Activity find = standIn.open(area);
		((AdapterView<?>) area.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.subjectName).performClick();
		Activity grade = standIn.open(area);
		// The grade screen's search box is used only after its right button is clicked.
		grade.findViewById(R.id.right).performClick();
		for (Activity a : new Activity[] { area, find, grade }) {
			// A keyword of spaces only gives the search_null toast.
			assertTrue(search(a, "   "));
			assertEquals(a.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
			// A keyword with a space inside gives a different toast, Keyword_null, and must send
			// nothing as well.
			assertTrue(search(a, "一元 方程"));
			assertEquals(a.getString(R.string.Keyword_null), ShadowToast.getTextOfLatestToast());
		}
		// The area list still holds its 8 starting rows, so none of the six searches replaced it.
		assertEquals(8, ((AdapterView<?>) area.findViewById(R.id.list)).getCount());
	}

	@Test
	public void gradeListFiltersSwitchesGradePagesAndSearches() {
		// These are 20 rows for grade "7" with course "1" and type "1".
		addVideos(20, "7", "1", "1");
		SubjectVideoActivity area = videoArea();
		AdapterView<?> grid = (AdapterView<?>) area.findViewById(R.id.gridview);
		grid.getChildAt(0).findViewById(R.id.subjectName).performClick();
		Activity grade = standIn.open(area);
		AdapterView<?> list = (AdapterView<?>) grade.findViewById(R.id.lsit_tv);
		AdapterView<?> type = (AdapterView<?>) grade.findViewById(R.id.type);
		assertEquals("初一", ((TextView) grade.findViewById(R.id.title_tv)).getText().toString());
		// The first page shows 20 names; after scrolling, the next page adds 5 more, for 25.
		assertEquals(20, names(list).split(",").length);
		scrollToEnd(list);
		assertEquals(25, names(list).split(",").length);
		// The added rows are older, so two other rows lead the list.
		assertTrue(names(list).startsWith("《春》课文朗读,有理数的加减法,"));

		grade.findViewById(R.id.default_sort).performClick();
		// The sort tab fills the type list with sort options, and 最多播放 reorders the rows.
		tap(type, "最多播放");
		assertTrue(names(list).startsWith("My name's Gina 单词,《春》课文朗读,一元一次方程,"));
		grade.findViewById(R.id.course).performClick();
		// The course tab puts 全部 ahead of the subjects in the same list.
		assertEquals("全部,语文,数学,英语", names(type));
		tap(type, "数学");
		assertEquals("一元一次方程,有理数的加减法", names(list));
		grade.findViewById(R.id.courseware_type).performClick();
		tap(type, "考点精讲");
		// The result is one of the two 数学 rows, so the subject filter still applies together with
		// the type filter.
		assertEquals("有理数的加减法", names(list));

		grade.findViewById(R.id.title_tv).performClick();
		// The grade chooser is the title list inside title_layout; choosing 初二 renames the title
		// and reloads, so the 20 added grade "7" rows drop out.
		tap((AdapterView<?>) grade.findViewById(R.id.title_layout).findViewById(R.id.title), "初二");
		assertEquals("初二", ((TextView) grade.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("《背影》精讲,勾股定理", names(list));

		grade.findViewById(R.id.right).performClick();
		// The search keeps to the chosen grade and leaves one row.
		search(grade, "数学");
		assertEquals("勾股定理", names(list));
		tap(list, "勾股定理");
		assertEquals("6", shadowOf(grade).getNextStartedActivity().getStringExtra("coursewareid"));
	}

	/** Back from a video, the grade list still loads its next page; opening a filter turns the other tabs gray. */
	@Test
	public void gradeListLoadsMoreAfterAVideoAndGraysTheOtherTabs() {
		addVideos(20, "7", "1", "1");
		SubjectVideoActivity area = videoArea();
		((AdapterView<?>) area.findViewById(R.id.gridview)).getChildAt(0).findViewById(R.id.subjectName).performClick();
		Activity grade = standIn.open(area);
		AdapterView<?> list = (AdapterView<?>) grade.findViewById(R.id.lsit_tv);
		// Tapping a row only starts the detail screen; the test never builds it and keeps using
		// the grade list.
		tap(list, "《春》课文朗读");
		assertEquals("5", shadowOf(grade).getNextStartedActivity().getStringExtra("coursewareid"));
		scrollToEnd(list);
		assertEquals(25, names(list).split(",").length);
		grade.findViewById(R.id.course).performClick();
		// Opening the course tab turns the default_sort tab's text gray.
		assertEquals(grade.getResources().getColor(R.color.gray),
				((TextView) grade.findViewById(R.id.default_sort)).getCurrentTextColor());
	}

	@Test
	public void searchScreenFindsAndPagesVideos() {
		addVideos(12, "8", "1", "1");
		SubjectVideoActivity area = videoArea();
		area.findViewById(R.id.title_right_iv).performClick();
		Activity find = standIn.open(area);
		// The rows live in the mListView field of the PullDownListView, not in the view itself.
		ListView list = ((PullDownListView) find.findViewById(R.id.find_list)).mListView;
		assertEquals(10, names(list).split(",").length);
		search(find, "同步");
		// The first result page holds 10 names: four without the added rows' prefix, then 课 0 to 课
		// 5.
		assertEquals("《背影》精讲,《春》课文朗读,My name's Gina 单词,一元一次方程,课 0,课 1,课 2,课 3,课 4,课 5", names(list));
		Ui.tap(find, "《春》课文朗读");
		assertEquals("5", shadowOf(find).getNextStartedActivity().getStringExtra("coursewareid"));
		scrollToEnd(list);
		// Paging adds the rest: 4 + 12 gives 16 rows, ending with 课 11.
		assertEquals(16, names(list).split(",").length);
		assertTrue(names(list).endsWith(",课 11"));
	}

	/** The first list in a view tree. */
	private static ListView listIn(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		// The ViewGroup check is part of the loop condition, so a leaf view ends the search at
		// once. The search goes depth first in child order and gives null when the tree has no
		// list.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = listIn(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	/** The ids of the users who like a video, in the stand-in. */
	private String likers(String video) {
		// A row without "likers" gives "null" here; otherwise the text is the JSON array, such as
		// ["10002"].
		return String.valueOf(standIn.server().store.row("videos", "id", video).get("likers"));
	}

	@Test
	public void detailLikesCollectsSharesAndPlays() throws Exception {
		SubjectVideoActivity area = videoArea();
		AdapterView<?> gallery = (AdapterView<?>) area.findViewById(R.id.gallery);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		Activity detail = standIn.open(area);
		assertEquals("My name's Gina 单词", ((TextView) detail.findViewById(R.id.video_detail_name)).getText().toString());
		assertEquals("31次播放", ((TextView) detail.findViewById(R.id.video_play_num)).getText().toString());

		detail.findViewById(R.id.video_like_iv).performClick();
		standIn.waitIdle();
		assertEquals("感谢喜欢", ShadowToast.getTextOfLatestToast());
		// 10002 is the logged-in user's id, which is added on the first like and removed on the
		// second.
		assertEquals("[\"10002\"]", likers("3"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img_praise_1).getVisibility());
		assertEquals("1", ((TextView) detail.findViewById(R.id.tex_prices)).getText().toString());
		detail.findViewById(R.id.video_like_iv).performClick();
		standIn.waitIdle();
		assertEquals("取消喜欢", ShadowToast.getTextOfLatestToast());
		assertEquals("[]", likers("3"));
		assertEquals(View.GONE, detail.findViewById(R.id.img_praise_1).getVisibility());

		detail.findViewById(R.id.video_collection_iv).performClick();
		standIn.waitIdle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Each collect click adds or removes one video_stores row for the user.
		assertEquals(1, standIn.server().store.rows("video_stores", "user_id", "10002").size());
		detail.findViewById(R.id.video_collection_iv).performClick();
		standIn.waitIdle();
		assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(0, standIn.server().store.rows("video_stores", "user_id", "10002").size());

		final HashMap<String, Object> shared = new HashMap<String, Object>();
		// The listener copies the result map of a completed share, so the asserts can read the
		// platform, image and text.
		ShareUtils.addListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				shared.putAll(res);
			}

			public void onError(Platform platform, int action, Throwable t) {
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		detail.findViewById(R.id.video_share_iv).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog && share.isShowing());
		share.findViewById(R.id.share_wechat).performClick();
		// Idling the looper runs the share callback before the map is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Wechat", shared.get("platform"));
		assertEquals("http://www.app-server.example/service/file/video3.jpg", shared.get("imageUrl"));
		assertEquals(detail.getString(R.string.videocourseware_share_txt), shared.get("text"));

		detail.findViewById(R.id.video_play_iv).performClick();
		Activity player = standIn.open(detail);
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.vv));
		assertEquals("http://www.app-server.example/service/file/video3.avi", video.getVideoPath());
		// The video starts on its own once the player is set up, and btnPlay switches it to
		// paused.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		player.findViewById(R.id.btnPlay).performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
	}

	@Test
	public void favouritesOpenRemoveInEditModeAndLoadMore() {
		addVideos(12, "8", "1", "1");
		// addVideos runs first, so this loop gives a favourite to every video row, 20 in all.
		for (JsonObject v : standIn.server().store.table("videos")) {
			JsonObject f = new JsonObject();
			f.addProperty("user_id", "10002");
			f.addProperty("courseware_id", v.get("id").getAsString());
			standIn.server().store.table("video_stores").add(f);
		}
		SubjectVideoActivity area = videoArea();
		area.findViewById(R.id.right).performClick();
		Activity favourites = standIn.open(area);
		// listIn finds the favourites list without knowing its view id.
		ListView list = listIn(favourites.getWindow().getDecorView());
		// The first page shows 15 rows, and scrolling loads the last 5, for the 20 names below.
		assertEquals(15, names(list).split(",").length);
		scrollToEnd(list);
		assertEquals("一元一次方程,一般现在时,My name's Gina 单词,有理数的加减法,《春》课文朗读,勾股定理,《背影》精讲,被动语态,课 0,课 1,"
				+ "课 2,课 3,课 4,课 5,课 6,课 7,课 8,课 9,课 10,课 11", names(list));

		tap(list, "勾股定理");
		assertEquals("6", shadowOf(favourites).getNextStartedActivity().getStringExtra("coursewareid"));

		ArrayList<View> edit = new ArrayList<View>();
		// findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains 编辑,
		// ignoring case.
		favourites.getWindow().getDecorView().findViewsWithText(edit, "编辑", View.FIND_VIEWS_WITH_TEXT);
		edit.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The header count plus 1 is the second data row, and subtracting the first visible
		// position turns that into a child index.
		View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		assertEquals("一般现在时", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvDelete).getVisibility());
		row.findViewById(R.id.tvDelete).performClick();
		standIn.waitIdle();
		assertEquals(favourites.getString(R.string.videocourseware_collection_success_q), ShadowToast.getTextOfLatestToast());
		// One favourite is gone: 20 becomes 19.
		assertEquals(19, standIn.server().store.rows("video_stores", "user_id", "10002").size());
		assertTrue(names(list).startsWith("一元一次方程,My name's Gina 单词,有理数的加减法,"));
	}
}
