/*
 * Robolectric tests of the study tab and the homework question-and-answer screens. They cover the
 * entries shown for a student and for a parent, list filters, search and paging, posting a
 * question with a photo and voice, checks on a post and retrying a failed one, reading and
 * replying to comments, marking, saving, tipping, deleting, row reuse, failed actions, and
 * sharing. Static helpers find views by type or text, read adapter rows, answer picker and crop
 * intents, fake a voice take, and read or edit the server store under its lock. Delayed posts run
 * through settle, which moves the main looper's clock before waiting for the app's events.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.MediaRecordManager;
import com.garbenor.fangli.activity.AllProblemActivity;
import com.garbenor.fangli.activity.AllWorkActivity;
import com.garbenor.fangli.activity.EditPostActivity1;
import com.garbenor.fangli.activity.EditPostChooseActivity;
import com.garbenor.fangli.activity.LookPhotoActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.TabStudyActivity;
import com.garbenor.fangli.activity.WorkDetailActivity;
import com.garbenor.fangli.modle.WorkCommentItem;
import com.garbenor.fangli.modle.WorkItem;
import com.garbenor.fangli.view.MAudioView;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.Account;
import com.garbenor.standin.StandInRule;
import com.garbenor.standin.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrolin.xuexibang.util.SettingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyHomeworkTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	// ---- helpers shared with StudyProblemTest

	static MainActivity logIn(StandInRule standIn, String phone) {
		try {
			return (MainActivity) standIn.logIn(phone, "123456");
		} catch (AssertionError e) {
			// LoginActivity pushes HTTP_ChackRFillInfor (:137) before it sets the user id (:138): on a
			// slow first run the request goes out without a user and the server answers 请先登录.
			return (MainActivity) standIn.logIn(phone, "123456");
		}
	}

	static Activity fromStudyTab(StandInRule standIn, String phone, int entry) {
		TabStudyActivity study = standIn.tab(logIn(standIn, phone), TabStudyActivity.class);
		study.findViewById(entry).performClick();
		return standIn.open(study);
	}

	/** Lets delayed posts (filtered queries wait 500 ms) and layout run, then the app's events. */
	static void settle(StandInRule standIn, long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		standIn.waitIdle();
	}

	/**
	 * Searches the tree depth-first in child order and returns the first view of the type, or null
	 * if there is none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Matches the whole text exactly and returns the first match found depth-first, or null.
	 */
	static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = byText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** The list's rows of the given type (headers and footers left out). */
	static <T> List<T> rows(ListView list, Class<T> type) {
		// Reads adapter items, not views, so positions include header items. These are skipped
		// only because they are not of the type.
		List<T> out = new ArrayList<T>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (type.isInstance(o)) {
				out.add(type.cast(o));
			}
		}
		return out;
	}

	static void tapItem(AdapterView<?> list, int position) {
		// Builds a new row view and passes the position as both the position and the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static void tapRow(ListView list, Object item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are compared by identity, so the caller must pass an object taken from this
			// adapter. If none matches, this throws.
			if (list.getAdapter().getItem(i) == item) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no such row");
	}

	static ListView mainList(Activity a) {
		return find(root(a), com.garbenor.view.ScrollBottomLoadListView.class);
	}

	static File picture(String name) throws Exception {
		// Writes a few bytes to a temp file with the given name, replacing any earlier file.
		File f = new File(System.getProperty("java.io.tmpdir"), name);
		FileOutputStream os = new FileOutputStream(f);
		os.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		os.close();
		return f;
	}

	/** Answers the album picker the screen opened with a picture file (no crop asked). */
	static void pickFromAlbum(Activity a, File pic) {
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		// Checks that the screen asked for GET_CONTENT, then returns the file's URI as an OK
		// result.
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
	}

	/** Presses and holds the record button for a second; the test writes what the microphone would. */
	static void recordVoice(Activity a, View recordArea) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MAudioView audio = find(recordArea, MAudioView.class);
		long t = SystemClock.uptimeMillis();
		// Down and up events use the same start time t, 1000 ms apart, and the take file is
		// written between them. The real one-second sleep lets any wall-clock timing agree with
		// those event times.
		audio.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		FileOutputStream os = new FileOutputStream(MediaRecordManager.getInstance(a).getRecordFilePath());
		os.write(new byte[] { '#', '!', 'A', 'M', 'R', '\n', 1, 2, 3 });
		os.close();
		Thread.sleep(1000);
		audio.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static JsonObject row(StandInRule standIn, String table, String id) {
		synchronized (standIn.server().store) {
			// Returns the live row object, or null if there is none. Changes to it change the
			// store.
			return standIn.server().store.row(table, "id", id);
		}
	}

	static void addRow(StandInRule standIn, String table, JsonObject row) {
		synchronized (standIn.server().store) {
			standIn.server().store.table(table).add(row);
		}
	}

	static JsonObject post(String id, String uid, String course, String content, long time) {
		// A homework post with no title, audio or pictures, and nobody marked as knowing it.
		JsonObject w = new JsonObject();
		w.addProperty("id", id);
		w.addProperty("uid", uid);
		w.addProperty("title", "");
		w.addProperty("course_id", course);
		w.addProperty("grade_id", "7");
		w.addProperty("type_id", "3");
		w.addProperty("content", content);
		w.addProperty("audio", "");
		w.addProperty("audiotime", "0");
		w.add("pic_items", new JsonArray());
		w.addProperty("time", time);
		w.add("known_by", new JsonArray());
		return w;
	}

	static PopupWindow popup() {
		// The latest popup window recorded by the application's shadow.
		return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String str(int id) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
	}

	// ---- jobs

	@Test
	public void studyTabShowsStudentEntriesAndHomeworkBadge() {
		synchronized (standIn.server().store) {
			// Two unseen homework notices for user 10002 make the badge on the study tab show.
			Account.news(standIn.server().store, "10002", "seatwork", 2);
		}
		TabStudyActivity study = standIn.tab(logIn(standIn, "13800000002"), TabStudyActivity.class);
		assertEquals(View.VISIBLE, study.findViewById(R.id.study_workguid).getVisibility());
		assertEquals(View.VISIBLE, study.findViewById(R.id.study_lisclass).getVisibility());
		assertEquals(View.GONE, study.findViewById(R.id.study_lisclass1).getVisibility());
		assertEquals(View.VISIBLE, study.findViewById(R.id.work_no).getVisibility());
		study.findViewById(R.id.study_errorproblem).performClick();
		assertTrue(standIn.open(study) instanceof AllProblemActivity);
	}

	@Test
	public void studyTabOfAParentHidesHomeworkAndShowsListenCourses() {
		TabStudyActivity study = standIn.tab(logIn(standIn, "13800000005"), TabStudyActivity.class);
		assertEquals(View.INVISIBLE, study.findViewById(R.id.study_workguid).getVisibility());
		assertEquals(View.VISIBLE, study.findViewById(R.id.study_lisclass1).getVisibility());
		assertEquals(View.GONE, study.findViewById(R.id.iv_lister).getVisibility());
		assertEquals(View.INVISIBLE, study.findViewById(R.id.work_no).getVisibility());
		// the parent's children, when asked for, are kept
		AndroidEventManager.getInstance().pushEvent(FLEventCode.HTTP_GetChildSet);
		standIn.waitIdle();
		assertTrue(SettingUtil.getSetting_Str(study, SettingUtil.KEY_ChildList, "").contains("10002"));
	}

	@Test
	public void homeworkListFiltersSearchesAndLoadsMore() {
		// Six more posts by user 10003 in course 2. With the posts already in the store, the
		// list's first load shows 9.
		for (int i = 0; i < 6; i++) {
			addRow(standIn, "seatworks", post("90" + i, "10003", "2", "数学题" + i, 1441300000L + i));
		}
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		ListView list = mainList(all);
		assertEquals(9, rows(list, WorkItem.class).size());
		// 数学, 不会的
		all.findViewById(R.id.problem_select).performClick();
		// Left-list position 2 and right-list position 1 select maths and "not known". The
		// filtered query waits 500 ms, so settle moves the clock 600 ms.
		tapItem((ListView) all.findViewById(R.id.leftlv), 2);
		tapItem((ListView) all.findViewById(R.id.rightlv), 1);
		settle(standIn, 600);
		assertEquals(5, rows(list, WorkItem.class).size());
		// The footer loads the next page, taking the maths results from 5 to 7. Each one must be
		// maths and not known by the user.
		list.findViewById(R.id.fw_footer_content).performClick();
		standIn.waitIdle();
		List<WorkItem> maths = rows(list, WorkItem.class);
		assertEquals(7, maths.size());
		for (WorkItem w : maths) {
			assertEquals("数学", w.getCourse());
			assertEquals("0", w.getIs_know());
		}
		((EditText) all.findViewById(R.id.search_input)).setText("beautiful");
		all.findViewById(R.id.searchBtn).performClick();
		settle(standIn, 600);
		assertEquals(1, rows(list, WorkItem.class).size());
		((com.garbenor.view.PulldownableListView) list).startRun();
		settle(standIn, 100);
		assertEquals(9, rows(list, WorkItem.class).size());
	}

	@Test
	public void askingAHomeworkQuestionWithPhotoAndVoicePostsItIntoTheList() throws Exception {
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		byText(root(all), str(R.string.askhomework)).performClick();
		EditPostActivity1 edit = (EditPostActivity1) standIn.open(all);
		// Grade 1, subject 1, type 0 give the title checked next.
		chooseCourse(standIn, edit, 1, 1, 0);
		assertEquals("初二-数学-计算题", ((TextView) edit.findViewById(R.id.textview_choose_title)).getText().toString());
		edit.findViewById(R.id.imageView_editcontent).performClick();
		((EditText) edit.findViewById(R.id.editText_content)).setText("鸡兔同笼怎么列方程？");
		edit.findViewById(R.id.imageView_camare).performClick();
		PopupWindow pop = popup();
		pop.getContentView().findViewById(R.id.btn_headpic_select).performClick();
		// The first result answers the album picker. The screen then asks for a crop, whose output
		// file the test writes before returning OK.
		Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
		shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("q.png"))));
		// the crop screen writes its output
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		Uri out = crop.getParcelableExtra("output");
		FileOutputStream os = new FileOutputStream(out.getPath());
		os.write(new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		os.close();
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.relativelayout_show).getVisibility());
		edit.findViewById(R.id.imageView_record).performClick();
		recordVoice(edit, edit.findViewById(R.id.meditview));
		byText(root(edit), str(R.string.response_submit)).performClick();
		standIn.waitIdle();
		assertTrue(edit.isFinishing());
		settle(standIn, 600);
		WorkItem first = rows(mainList(all), WorkItem.class).get(0);
		assertEquals("鸡兔同笼怎么列方程？", first.getContent());
		assertEquals(1, first.getPiclist().size());
		// The saved post has grade 8, type 3 and an uploaded audio URL.
		JsonObject saved = row(standIn, "seatworks", first.getId());
		assertEquals("8", Store.str(saved, "grade_id"));
		assertEquals("3", Store.str(saved, "type_id"));
		assertTrue(Store.str(saved, "audio").startsWith("http"));
	}

	/** Grade, subject and type grids of EditPostChooseActivity; it returns RESULT_OK a second after the type. */
	static void chooseCourse(StandInRule standIn, EditPostActivity1 edit, int grade, int subject, int type)
			throws Exception {
		edit.findViewById(R.id.linearlayout_choose).performClick();
		EditPostChooseActivity choose = (EditPostChooseActivity) standIn.open(edit);
		settle(standIn, 100);
		tapGrid((GridView) choose.findViewById(R.id.gridView_grade), grade);
		settle(standIn, 100);
		tapGrid((GridView) choose.findViewById(R.id.gridView_subject), subject);
		settle(standIn, 100);
		tapGrid((GridView) choose.findViewById(R.id.gridView_type), type);
		// Sleeps in real time before the settle so the choose screen's one-second delayed finish
		// can run.
		Thread.sleep(1100);
		settle(standIn, 10);
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// The choose screen's result is handed to the edit screen by hand.
		shadowOf(edit).receiveResult(new Intent(edit, EditPostChooseActivity.class), Activity.RESULT_OK, null);
	}

	static void tapGrid(GridView grid, int position) {
		// Uses the laid-out child at the position, so the grid must have laid out first; the
		// settle calls before each tap make sure of that.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void postChecksAndRetryAfterAFailedPost() throws Exception {
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		byText(root(all), str(R.string.askhomework)).performClick();
		EditPostActivity1 edit = (EditPostActivity1) standIn.open(all);
		View submit = byText(root(edit), str(R.string.response_submit));
		int before = standIn.server().store.table("seatworks").size();
		// a grade alone, then back: the subject and type chosen before (or none) do not count
		chooseCourse(standIn, edit, 2, 2, 1);
		edit.findViewById(R.id.linearlayout_choose).performClick();
		EditPostChooseActivity choose = (EditPostChooseActivity) standIn.open(edit);
		settle(standIn, 100);
		tapGrid((GridView) choose.findViewById(R.id.gridView_grade), 1);
		choose.onBackPressed();
		submit.performClick();
		assertEquals(str(R.string.pleaseChooseCourse), toast());
		// A full choice with no text, picture or voice is refused with its own toast.
		chooseCourse(standIn, edit, 0, 0, 1);
		submit.performClick();
		assertEquals(str(R.string.notnullPicOraudio), toast());
		((EditText) edit.findViewById(R.id.editText_content)).setText("作文怎么开头？");
		// the type disappears on the server: the post fails and the choice stays for the retry
		JsonObject type = row(standIn, "work_types", "2");
		synchronized (standIn.server().store) {
			// Without type 2 on the server the post fails. The choose screen reopened earlier sets
			// up this type choice.
			standIn.server().store.table("work_types").remove(type);
		}
		submit.performClick();
		// The second tap comes while the first post is still running, so it only shows the posting
		// toast.
		submit.performClick();
		assertEquals(str(R.string.posting), toast());
		standIn.waitIdle();
		assertEquals(str(R.string.postFailed), toast());
		addRow(standIn, "work_types", type);
		// The type is restored, and the retry dialog's positive button posts again. This adds
		// exactly one seatwork row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		standIn.waitIdle();
		assertTrue(edit.isFinishing());
		assertEquals(before + 1, standIn.server().store.table("seatworks").size());
	}

	static WorkDetailActivity openWork(StandInRule standIn, AllWorkActivity all, String id) {
		for (WorkItem w : rows(mainList(all), WorkItem.class)) {
			if (w.getId().equals(id)) {
				// Opens the row by the adapter's own item instance, then waits 100 ms for the
				// detail screen to load.
				tapRow(mainList(all), w);
				WorkDetailActivity d = (WorkDetailActivity) standIn.open(all);
				settle(standIn, 100);
				return d;
			}
		}
		throw new AssertionError("no homework " + id);
	}

	static JsonObject comment(String id, String work, String uid, String content) {
		JsonObject c = new JsonObject();
		c.addProperty("id", id);
		c.addProperty("seatwork_id", work);
		c.addProperty("uid", uid);
		c.addProperty("content", content);
		c.addProperty("audio", "");
		c.addProperty("audiotime", "0");
		c.addProperty("reply_id", "");
		c.add("pic_items", new JsonArray());
		c.addProperty("time", 1441170000L);
		return c;
	}

	@Test
	public void readingAPostPagesItsCommentsAndShowsItsPhotos() {
		// Eight more comments on post 701. The first page shows 10 comments and the footer loads
		// the last 2, ending with the comment already in the store.
		for (int i = 0; i < 8; i++) {
			addRow(standIn, "seatwork_comments", comment("81" + i, "701", "10003", "评论" + i));
		}
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		WorkDetailActivity d = openWork(standIn, all, "701");
		assertEquals("beautiful 这个单词怎么记？", ((TextView) d.findViewById(R.id.info)).getText().toString());
		ListView list = mainList(d);
		assertEquals(10, rows(list, WorkCommentItem.class).size());
		list.findViewById(R.id.fw_footer_content).performClick();
		standIn.waitIdle();
		List<WorkCommentItem> cs = rows(list, WorkCommentItem.class);
		assertEquals(12, cs.size());
		assertEquals("我也想知道", cs.get(11).getContent());
		// The single photo opens in the viewer, which counts it as 1/1.
		d.findViewById(R.id.img1).performClick();
		LookPhotoActivity look = (LookPhotoActivity) standIn.open(d);
		assertNotNull(byText(root(look), "1/1"));
	}

	@Test
	public void replyingWithTextEmotionAndPhotoAddsTheCommentOnTop() throws Exception {
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000003", R.id.study_workguid);
		WorkDetailActivity d = openWork(standIn, all, "701");
		ListView list = mainList(d);
		// Finds the first comment by teacher 10001. The loop relies on one existing; otherwise get
		// throws.
		int teacher = 0;
		while (!"10001".equals(rows(list, WorkCommentItem.class).get(teacher).getUserId())) {
			teacher++;
		}
		View row = list.getAdapter().getView(teacher + list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.more).performClick();
		// Replying from the teacher's comment menu makes the new comment a reply to 10001.
		popup().getContentView().findViewById(R.id.recomment)
				.performClick();
		EditText edit = (EditText) d.findViewById(R.id.edit);
		edit.setText("明白了");
		d.findViewById(R.id.edit_expression).performClick();
		settle(standIn, 100);
		GridView emotions = find(d.findViewById(R.id.meditview), GridView.class);
		// The first emotion is added to the text, so the text gets longer.
		tapItem(emotions, 0);
		String text = edit.getText().toString();
		assertTrue(text.length() > "明白了".length());
		d.findViewById(R.id.edit_photo).performClick();
		d.findViewById(R.id.album).performClick();
		pickFromAlbum(d, picture("a.png"));
		d.findViewById(R.id.send).performClick();
		standIn.waitIdle();
		WorkCommentItem top = rows(list, WorkCommentItem.class).get(0);
		assertEquals(text, top.getContent());
		assertEquals("10001", top.getReplyUserId());
		assertEquals(1, top.getPiclist().size());
		// After sending, the new comment is at the top with one picture, and the input box is
		// empty.
		assertEquals("", edit.getText().toString());
	}

	/** Leaving a homework while its voice still downloads closes the screen without a crash. */
	@Test
	public void leavingAHomeworkWhileItsVoiceDownloads() throws Exception {
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		WorkDetailActivity d = openWork(standIn, all, "703");
		View voice = d.findViewById(R.id.voiceview);
		voice.findViewById(R.id.content_audio).performClick();
		// Pauses and destroys the screen directly while the voice downloads. It then polls for up
		// to about 5 s until the progress bar hides.
		android.app.Instrumentation in = new android.app.Instrumentation();
		in.callActivityOnPause(d);
		in.callActivityOnDestroy(d);
		for (int i = 0; i < 500 && voice.findViewById(R.id.pb).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, voice.findViewById(R.id.pb).getVisibility());
	}

	@Test
	public void emptyCommentAndEmptySearchSendNothing() {
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		// An empty search is refused with a toast and the list keeps its 3 posts.
		all.findViewById(R.id.searchBtn).performClick();
		assertEquals(str(R.string.input_null), toast());
		assertEquals(3, rows(mainList(all), WorkItem.class).size());
		WorkDetailActivity d = openWork(standIn, all, "702");
		((EditText) d.findViewById(R.id.edit)).setText("   ");
		d.findViewById(R.id.send).performClick();
		standIn.waitIdle();
		assertEquals(str(R.string.null_msg), toast());
		assertEquals(1, standIn.server().store.rows("seatwork_comments", "seatwork_id", "702").size());
	}

	@Test
	public void markSaveTipAndDeleteOwnPost() {
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		WorkDetailActivity d = openWork(standIn, all, "701");
		// The list item for 701 is updated in place: marking sets it to known and marking again
		// clears it.
		d.findViewById(R.id.isknow).performClick();
		standIn.waitIdle();
		assertTrue(row(standIn, "seatworks", "701").get("known_by").toString().contains("10002"));
		WorkItem listed = null;
		for (WorkItem w : rows(mainList(all), WorkItem.class)) {
			listed = w.getId().equals("701") ? w : listed;
		}
		assertEquals("1", listed.getIs_know());
		d.findViewById(R.id.isknow).performClick();
		standIn.waitIdle();
		assertEquals("0", listed.getIs_know());

		d.findViewById(R.id.save).performClick();
		standIn.waitIdle();
		assertEquals(str(R.string.stored), toast());
		// Saving adds one collection for the user.
		assertEquals(1, standIn.server().store.rows("collections", "owner", "10002").size());

		ListView list = mainList(d);
		int teacher = 0;
		while (!"10001".equals(rows(list, WorkCommentItem.class).get(teacher).getUserId())) {
			teacher++;
		}
		list.getAdapter().getView(teacher + list.getHeaderViewsCount(), null, list).findViewById(R.id.more)
				.performClick();
		// The tip is confirmed, and the post's row then records the teacher as tipped by this
		// user.
		popup().getContentView().findViewById(R.id.tip).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		standIn.waitIdle();
		assertEquals(str(R.string.tip_success), toast());
		assertTrue(row(standIn, "seatworks", "701").toString().contains("\"uid\":\"10001\",\"by\":\"10002\""));

		// Deleting the user's own post closes the screen and removes the row, leaving 2 posts in
		// the list.
		d.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		standIn.waitIdle();
		assertTrue(d.isFinishing());
		assertNull(row(standIn, "seatworks", "701"));
		assertEquals(2, rows(mainList(all), WorkItem.class).size());
	}

	@Test
	public void aRecycledRowShowsNoTeacherForAQuestionOnlyStudentsAnswered() {
		addRow(standIn, "seatwork_comments", comment("809", "703", "10003", "我也不会"));
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		ListView list = mainList(all);
		List<WorkItem> works = rows(list, WorkItem.class);
		int first = -1, studentsOnly = -1;
		for (int i = 0; i < works.size(); i++) {
			first = works.get(i).getId().equals("701") ? i : first;
			studentsOnly = works.get(i).getId().equals("703") ? i : studentsOnly;
		}
		// The row built for 701 has a teacher name. Reusing it as the convertView for 703, which
		// only students answered, must clear the teacher and time text.
		View row = list.getAdapter().getView(first + list.getHeaderViewsCount(), null, list);
		assertTrue(((TextView) row.findViewById(R.id.work_teacher)).getText().length() > 0);
		row = list.getAdapter().getView(studentsOnly + list.getHeaderViewsCount(), row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.relativelayout).getVisibility());
		assertEquals("", ((TextView) row.findViewById(R.id.work_teacher)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.work_time)).getText().toString());
	}

	@Test
	public void failedSaveMarkAndReplyLeaveTheScreenAsItWas() {
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		WorkDetailActivity d = openWork(standIn, all, "701");
		d.findViewById(R.id.save).performClick();
		standIn.waitIdle();
		// saved already: the second save fails and says so
		d.findViewById(R.id.save).performClick();
		standIn.waitIdle();
		assertEquals("已经收藏过了", toast());
		// the question is deleted meanwhile: marking and replying fail
		JsonObject work = row(standIn, "seatworks", "701");
		// With the post removed from the server, marking it leaves its label unchanged, and the
		// failed reply leaves no dialog showing.
		synchronized (standIn.server().store) {
			standIn.server().store.table("seatworks").remove(work);
		}
		TextView know = (TextView) d.findViewById(R.id.isknow);
		String before = know.getText().toString();
		know.performClick();
		standIn.waitIdle();
		assertEquals(before, know.getText().toString());
		((EditText) d.findViewById(R.id.edit)).setText("明白了");
		d.findViewById(R.id.send).performClick();
		standIn.waitIdle();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sharingAPostGoesThroughTheShareDialog() {
		AllWorkActivity all = (AllWorkActivity) fromStudyTab(standIn, "13800000002", R.id.study_workguid);
		WorkDetailActivity d = openWork(standIn, all, "701");
		d.findViewById(R.id.share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// The share dialog opens, and WeChat shows a further dialog. After 100 ms both are closed.
		assertTrue(share instanceof ShareDialog);
		share.findViewById(R.id.share_wechat).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle(standIn, 100);
		assertTrue(!share.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
	}
}
