/*
 * Robolectric tests that drive the listening-course screens as a logged-in student, covering the
 * course list, the course library, level downloads, line-by-line practice, the timed level test
 * with its result and sharing, the leaderboard, and failure cases. Each test logs in through the
 * rule and opens each started screen with standIn.open. It seeds or edits the server's JSON store
 * while holding the store's lock, then runs the main looper with waitIdle, pump or frames until
 * the app's events finish. Practice, test and leaderboard cases must first call downloaded(), so
 * that level 1 of the first course is on disk. Speech-engine state is read through the helper
 * instance for user 10002.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.StudyListenworkTest.list;
import static com.garbenor.fangli.StudyListenworkTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.CourseLibraryActivity;
import com.garbenor.fangli.activity.LevelListActivity;
import com.garbenor.fangli.activity.ListenCourseActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.PractiseActivity;
import com.garbenor.fangli.activity.RankListActivity;
import com.garbenor.fangli.activity.RunActivity;
import com.garbenor.fangli.activity.RunResultActivity;
import com.garbenor.fangli.activity.TabStudyActivity;
import com.aispeech.android.HelloStreamHelper;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.fanglijy.R;
import com.garbenor.utils.Encrypter;
import com.garbenor.standin.StandInRule;
import com.google.gson.JsonObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StudyCourseTest {
	/**
	 * A new test instance is made for each test, so every test gets a fresh rule with its own
	 * login, server and store.
	 */
	@Rule
	public StandInRule standIn = new StandInRule();

	/**
	 * Cached so that a second courses() call in the same test reuses the logged-in study tab. That
	 * call clicks the entry again and gets a new ListenCourseActivity, which is how tests reopen
	 * the list after the server stops.
	 */
	TabStudyActivity study;

	/** My listening courses, opened from the study tab of 小明. */
	ListenCourseActivity courses() {
		if (study == null) {
			study = standIn.tab((MainActivity) standIn.logIn("13800000002", "123456"), TabStudyActivity.class);
		}
		study.findViewById(R.id.study_lisclass).performClick();
		return (ListenCourseActivity) standIn.open(study);
	}

	/** The view of the list's data row i. */
	static View row(ListView lv, int i) {
		// Adapter positions count header views, so data row i sits at headers + i. A null
		// convertView makes a new row view on every call, so a row must be fetched again to see
		// state that changed after a click.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** Taps the row's menu button and the menu's item. */
	void menu(ListView lv, int i, int item) {
		// The tests use menu item 0 to remove a course, item 1 to download all its levels, and
		// item 2 to show its details. Each call waits for the app's events before returning.
		row(lv, i).findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		standIn.waitIdle();
	}

	@Test
	public void myCoursesDetailsDownloadRemoveAndOffline() {
		// The store is shared with the server thread, so every read and write holds its lock.
		synchronized (standIn.server().store) {
			JsonObject m = new JsonObject();
			m.addProperty("user_id", "10002");
			m.addProperty("course_id", "2");
			// Time is given in seconds, like the other rows in the store.
			m.addProperty("time", 1441000000);
			standIn.server().store.table("my_courses").add(m);
		}
		ListenCourseActivity courses = courses();
		ListView lv = list(courses);
		// Adding course 2 to this user's courses makes the list show two rows, in this order.
		assertEquals("[日常问候, 七年级上册 Unit 1]", rows(lv, R.id.name).toString());

		// The details dialog names the course and lists its two levels.
		menu(lv, 0, 2);
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("日常问候", ((TextView) details.findViewById(R.id.name)).getText().toString());
		assertEquals(2, ((ListView) details.findViewById(R.id.lv)).getAdapter().getCount());
		details.dismiss();

		// Downloading the whole first course marks both of its levels as playable (cando shown)
		// once the level list is opened.
		menu(lv, 0, 1);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Activity levels = standIn.open(courses);
		assertTrue(levels instanceof LevelListActivity);
		ListView lvs = (ListView) levels.findViewById(R.id.lv);
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, row(lvs, i).findViewById(R.id.cando).getVisibility());
		}

		// Removing the second course shows a toast, updates the list, and leaves one my_courses
		// row on the server.
		menu(lv, 1, 0);
		assertEquals(courses.getString(R.string.toast_removecourse), ShadowToast.getTextOfLatestToast());
		assertEquals("[日常问候]", rows(lv, R.id.name).toString());
		synchronized (standIn.server().store) {
			assertEquals(1, standIn.server().store.rows("my_courses", "user_id", "10002").size());
		}

		// With the server stopped, the reopened list still shows the remaining course, so the list
		// must come from data kept on the device.
		standIn.server().stop();
		assertEquals("[日常问候]", rows(list(courses()), R.id.name).toString());
	}

	@Test
	public void libraryByClassAndAddACourse() {
		synchronized (standIn.server().store) {
			// Stamps course 1 with the current time in seconds before the library loads.
			standIn.server().store.row("courses", "id", "1").addProperty("time", System.currentTimeMillis() / 1000);
		}
		ListenCourseActivity courses = courses();
		StudyListenworkTest.text(courses.getWindow().getDecorView(), courses.getString(R.string.listencourse_courselibrary))
				.performClick();
		CourseLibraryActivity library = (CourseLibraryActivity) standIn.open(courses);
		ListView lv = list(library);
		assertEquals("[日常问候, 七年级上册 Unit 1]", rows(lv, R.id.name).toString());
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		// The first library course is already one of the user's courses, so its details dialog
		// hides the add button.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.add).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();

		ListView classes = (ListView) library.findViewById(R.id.sublv);
		// The class list has no header, so position 1 is its second class. Picking it filters the
		// library to the textbook course once the query is done.
		classes.performItemClick(null, 1, 0);
		standIn.waitIdle();
		assertEquals("[七年级上册 Unit 1]", rows(lv, R.id.name).toString());
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Dialog details = ShadowDialog.getLatestDialog();
		assertEquals("课本同步", ((TextView) details.findViewById(R.id.classfy)).getText().toString());
		// Adding the course raises the user's my_courses rows from 1 to 2.
		details.findViewById(R.id.add).performClick();
		standIn.waitIdle();
		assertEquals(courses.getString(R.string.toast_addcoursesuccess), ShadowToast.getTextOfLatestToast());
		synchronized (standIn.server().store) {
			assertEquals(2, standIn.server().store.rows("my_courses", "user_id", "10002").size());
		}
	}

	/** The level list of 日常问候, opened from my courses. */
	LevelListActivity levels() {
		ListenCourseActivity courses = courses();
		// Taps the first data row, past any headers.
		list(courses).performItemClick(null, list(courses).getHeaderViewsCount(), 0);
		return (LevelListActivity) standIn.open(courses);
	}

	@Test
	public void levelIsDownloadedAndKept() {
		LevelListActivity levels = levels();
		ListView lv = (ListView) levels.findViewById(R.id.lv);
		assertEquals("[lv1 打招呼, lv2 道谢]", rows(lv, R.id.name).toString());
		row(lv, 0).findViewById(R.id.down).performClick();
		// The download asks for confirmation first, and the positive button starts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		standIn.waitIdle();
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.cando).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.down).getVisibility());

		// Reopening offline still lists both levels. Only the downloaded first level is marked
		// playable, which shows the download is kept on disk.
		standIn.server().stop();
		lv = (ListView) levels().findViewById(R.id.lv);
		assertEquals("[lv1 打招呼, lv2 道谢]", rows(lv, R.id.name).toString());
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.cando).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.cando).getVisibility());
	}

	/** The level list of 日常问候 with its first level downloaded. */
	ListView downloaded() {
		// Downloads level 1 the same way as levelIsDownloadedAndKept and returns that list, whose
		// context is the LevelListActivity.
		ListView lv = (ListView) levels().findViewById(R.id.lv);
		row(lv, 0).findViewById(R.id.down).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		standIn.waitIdle();
		return lv;
	}

	/** Speaks for ms into the record button of a screen, stops, and lets the score arrive. */
	void say(View record, long ms) throws InterruptedException {
		StudyListenworkTest.say(record, ms);
		// Advancing the clock 10 s lets the timed scoring step run, and waitIdle then delivers the
		// score to the screen.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		standIn.waitIdle();
	}

	@Test
	public void levelIsPractisedLineByLine() throws Exception {
		StudyListenworkTest.voice();
		ListView levels = downloaded();
		row(levels, 0).findViewById(R.id.work).performClick();
		PractiseActivity practise = (PractiseActivity) standIn.open((Activity) levels.getContext());
		ListView lv = (ListView) practise.findViewById(R.id.lv);
		assertEquals("[你好！, 早上好。]", rows(lv, R.id.textdown).toString());
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.fluser).getVisibility());
		// A directory is made at the path used for the first line's recording, so writing the take
		// fails and the screen shows the record-failure toast. The directory is removed before the
		// real take.
		File blocked = new File(FLFilePaths.getListenWorkRecordAudioFolderPath(Encrypter.encryptBySHA1("1110Hello!")));
		assertTrue(blocked.mkdirs());
		row(lv, 0).findViewById(R.id.record).performClick();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		standIn.waitIdle();
		assertEquals(practise.getString(R.string.toast_AIEgineRecordFaile), ShadowToast.getTextOfLatestToast());
		assertTrue(blocked.delete());
		say(row(lv, 0).findViewById(R.id.record), 700);
		View line = row(lv, 0);
		assertEquals(View.VISIBLE, line.findViewById(R.id.fluser).getVisibility());
		// A successful take shows the user's score row, with a positive score and one coloured
		// span over the line's words.
		assertTrue(Integer.parseInt(((TextView) line.findViewById(R.id.score)).getText().toString()) > 0);
		CharSequence words = ((TextView) line.findViewById(R.id.textup)).getText();
		assertEquals(1, ((Spanned) words).getSpans(0, words.length(), ForegroundColorSpan.class).length);

		practise.findViewById(R.id.practice).performClick();
		// The practice button starts RunActivity. It is only checked as the next started intent,
		// not opened.
		assertEquals(RunActivity.class.getName(), shadowOf(practise).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void practiseColoursRepeatedWordsAndStopsRecordingOnLeaving() throws Exception {
		synchronized (standIn.server().store) {
			standIn.server().store.row("levels", "level_id", "11").getAsJsonArray("content_list").get(0).getAsJsonObject()
					.addProperty("english", "Go go go!");
		}
		StudyListenworkTest.voice();
		ListView levels = downloaded();
		row(levels, 0).findViewById(R.id.work).performClick();
		PractiseActivity practise = (PractiseActivity) standIn.open((Activity) levels.getContext());
		ListView lv = (ListView) practise.findViewById(R.id.lv);
		say(row(lv, 0).findViewById(R.id.record), 1200);
		Spanned words = (Spanned) ((TextView) row(lv, 0).findViewById(R.id.textup)).getText();
		assertEquals(1, words.getSpans(6, 8, ForegroundColorSpan.class).length);

		row(lv, 0).findViewById(R.id.record).performClick();
		// Starts a new take, then leaves through the practice button while it is still recording.
		assertTrue(HelloStreamHelper.getInstance("10002").isRecording());
		practise.findViewById(R.id.practice).performClick();
		// Recording is read before the clock moves, so the take must stop as part of the click
		// itself and not from a later timed task.
		boolean recording = HelloStreamHelper.getInstance("10002").isRecording();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		assertFalse(recording);
	}

	/**
	 * Base URL of the level audio. Level audio save paths are built from it plus a file name.
	 */
	static final String FILE = "http://www.app-server.example/service/file/";

	/** The player can play the local file for ms. */
	static void playable(String path, int ms) {
		// Robolectric's media player only plays data sources that have media info registered. This
		// sets the length in ms that the player reports.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	/**
	 * Runs the app's main thread frame by frame (16 ms of its clock each) until the engine records or not
	 * and, given a screen, that screen has closed.
	 */
	static void pump(boolean recording, Activity closing) throws InterruptedException {
		// A 30 s wall-clock limit turns a screen that never arrives into a failure instead of a
		// hang.
		long end = System.currentTimeMillis() + 30000;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (HelloStreamHelper.getInstance("10002").isRecording() != recording || !AndroidEventManager.getInstance().isIdle()
				|| closing != null && !closing.isFinishing()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the screen did not get there");
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			// Each frame runs at most 100 ready tasks, then sleeps 2 ms of real time so background
			// threads can post their results.
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			Thread.sleep(2);
		}
	}

	/** Runs n frames of the app's main thread, 16 ms of its clock each. */
	static void frames(int n) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Unlike pump, this runs for a fixed number of frames with no exit condition. For example,
		// 500 frames move the app clock by 8 s.
		for (int f = 0; f < n; f++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			Thread.sleep(2);
		}
	}

	@Test
	public void levelTestIsTakenPostedAndShared() throws Exception {
		StudyListenworkTest.voice();
		ListView levels = downloaded();
		// The two level lines play for 800 and 900 ms and the user's result recording for 1500 ms,
		// so every timed step can finish.
		playable(FLFilePaths.getMyCourseLevleAudioSavePath("1", "11", FILE + "hello.wav"), 800);
		playable(FLFilePaths.getMyCourseLevleAudioSavePath("1", "11", FILE + "morning.wav"), 900);
		playable(FLFilePaths.getListenWorkRecordAudioFolderPath("res"), 1500);
		row(levels, 0).findViewById(R.id.run).performClick();
		RunActivity run = (RunActivity) standIn.open((Activity) levels.getContext());
		// Waits until the engine is recording the first line. The second line's text is already
		// shown by then.
		pump(true, null);
		assertEquals("Good morning.", ((TextView) run.findViewById(R.id.down_contente)).getText().toString());
		StudyListenworkTest.say(run.findViewById(R.id.down_record), 900);
		pump(true, null);
		StudyListenworkTest.say(run.findViewById(R.id.up_record), 600);
		// Waits until recording has stopped, the events are idle, and the test screen is finishing
		// after it starts the result screen.
		pump(false, run);
		RunResultActivity result = (RunResultActivity) standIn.open(run);
		int shown = Integer.parseInt(((TextView) result.findViewById(R.id.score)).getText().toString());
		// The score shown must equal the score passed in the intent and the score posted to
		// level_records.
		assertEquals(shown, result.getIntent().getIntExtra("score", -1));
		synchronized (standIn.server().store) {
			JsonObject rec = standIn.server().store.rows("level_records", "user_id", "10002").get(0);
			assertEquals(shown, rec.get("score").getAsInt());
			String radio = rec.get("radio").getAsString();
			// The uploaded recording must be longer than the 44-byte WAV header, so it holds real
			// audio.
			assertTrue(standIn.server().store.file(radio.substring(radio.lastIndexOf('/') + 1)).length > 44);
		}

		final List<HashMap<String, Object>> shared = new ArrayList<HashMap<String, Object>>();
		// Collects the result of each share that completes, so the shared text and image can be
		// checked.
		ShareUtils.addListener(new PlatformActionListener() {
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				shared.add(res);
			}

			public void onError(Platform platform, int action, Throwable t) {
			}

			public void onCancel(Platform platform, int action) {
			}
		});
		result.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
		standIn.waitIdle();
		// The shared text is the share_runtext string filled in with the shown score, and the
		// shared image file is not empty.
		assertEquals(result.getString(R.string.share_runtext, shown), shared.get(0).get("text"));
		assertTrue(new File((String) shared.get(0).get("imagePath")).length() > 0);

		result.findViewById(R.id.restart).performClick();
		// Restart starts the test again, passing the same level id.
		assertEquals("11", shadowOf(result).getNextStartedActivity().getStringExtra("levelid"));
	}

	@Test
	public void leaderboardPlaysPraisesOpensAUserAndRedoes() throws Exception {
		ListView levels = downloaded();
		playable(FLFilePaths.getAudioFolderPath(FILE + "record1.wav"), 1500);
		// The socre button of level 1 opens the leaderboard for that level.
		row(levels, 0).findViewById(R.id.socre).performClick();
		RankListActivity board = (RankListActivity) standIn.open((Activity) levels.getContext());
		ListView lv = list(board);
		assertEquals(board.getString(R.string.listencourse_createrecord),
				((TextView) board.findViewById(R.id.refreshrecord)).getText().toString());
		// Data rows 1 and 2 are checked for the top two scores, with rank, name and score.
		View first = row(lv, 1), second = row(lv, 2);
		assertEquals("1 小红 86", ((TextView) first.findViewById(R.id.rank)).getText() + " "
				+ ((TextView) first.findViewById(R.id.name)).getText() + " " + ((TextView) first.findViewById(R.id.score)).getText());
		assertEquals("2 小刚 72", ((TextView) second.findViewById(R.id.rank)).getText() + " "
				+ ((TextView) second.findViewById(R.id.name)).getText() + " " + ((TextView) second.findViewById(R.id.score)).getText());

		first.findViewById(R.id.play).performClick();
		standIn.waitIdle();
		// Playing downloads the entry's recording to the audio folder, and the button changes to
		// the stop image.
		assertTrue(new File(FLFilePaths.getAudioFolderPath(FILE + "record1.wav")).length() > 44);
		assertEquals(R.drawable.chart_btn_userstop,
				shadowOf(((ImageView) row(lv, 1).findViewById(R.id.play)).getDrawable()).getCreatedFromResId());

		// Praising the second entry shows a count of 1 and adds this user's id to record 902 on
		// the server.
		second.findViewById(R.id.num).performClick();
		standIn.waitIdle();
		assertEquals("1", ((TextView) row(lv, 2).findViewById(R.id.num)).getText().toString());
		synchronized (standIn.server().store) {
			assertTrue(standIn.server().store.row("level_records", "leveldo_id", "902").toString().contains("10002"));
		}

		// Tapping the second data row opens that user's page for user 10003. Refresh starts the
		// test again.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		assertEquals("10003", shadowOf(board).getNextStartedActivity().getStringExtra("userId"));
		board.findViewById(R.id.refreshrecord).performClick();
		assertEquals(RunActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void courseScreensRefuseAndReportFailures() throws Exception {
		synchronized (standIn.server().store) {
			// Points level 12's first line and record 902 at audio the server doesn't have, so
			// their downloads fail.
			standIn.server().store.row("levels", "level_id", "12").getAsJsonArray("content_list").get(0).getAsJsonObject()
					.addProperty("radio", FILE + "missing.wav");
			standIn.server().store.row("level_records", "leveldo_id", "902").addProperty("radio", FILE + "missing.wav");
		}
		ListenCourseActivity courses = courses();
		ListView lv = list(courses);
		row(lv, 0).findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs one task at a time until the download helper reports course 1 as downloading, with
		// a 10 s limit. This keeps the download in progress for the remove that follows.
		for (long end = System.currentTimeMillis() + 10000; FLDownLevelHelper.getInstance().GetDowningCourseAllLevel("1") == null
				&& System.currentTimeMillis() < end;) {
			if (looper.isIdle()) {
				Thread.sleep(1);
			} else {
				looper.runOneTask();
			}
		}
		// Removing a course while it downloads is refused, and its my_courses row stays.
		menu(lv, 0, 0);
		assertEquals(courses.getString(R.string.toast_downingremovefail), ShadowToast.getTextOfLatestToast());
		synchronized (standIn.server().store) {
			assertEquals(1, standIn.server().store.rows("my_courses", "user_id", "10002").size());
		}

		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		LevelListActivity levels = (LevelListActivity) standIn.open(courses);
		ListView lvs = (ListView) levels.findViewById(R.id.lv);
		assertEquals(View.VISIBLE, row(lvs, 0).findViewById(R.id.cando).getVisibility());
		// Level 2 fails to download; the toast names the level and the download button stays.
		row(lvs, 1).findViewById(R.id.down).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		standIn.waitIdle();
		assertEquals(levels.getString(R.string.toast_downlevelfail, "道谢"), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, row(lvs, 1).findViewById(R.id.down).getVisibility());

		row(lvs, 0).findViewById(R.id.socre).performClick();
		RankListActivity board = (RankListActivity) standIn.open(levels);
		// The second entry's recording points at missing audio, so playing it shows the
		// audio-missing toast.
		row(list(board), 2).findViewById(R.id.play).performClick();
		standIn.waitIdle();
		assertEquals(board.getString(R.string.toast_audionoexit), ShadowToast.getTextOfLatestToast());

		row(lvs, 0).findViewById(R.id.work).performClick();
		PractiseActivity practise = (PractiseActivity) standIn.open(levels);
		// Deleting the second line's local audio makes its play button report an audio error.
		new File(FLFilePaths.getMyCourseLevleAudioSavePath("1", "11", FILE + "morning.wav")).delete();
		row((ListView) practise.findViewById(R.id.lv), 1).findViewById(R.id.play).performClick();
		assertEquals(practise.getString(R.string.toast_audioerror), ShadowToast.getTextOfLatestToast());

		// A directory at the run's recording temp path makes recording fail. Then 500 frames give
		// the run screen time to show its toast and close any dialog.
		File take = new File(FLFilePaths.getListenWorkRecordAudioFolderPath("tem1"));
		take.delete();
		assertTrue(take.mkdirs());
		playable(FLFilePaths.getMyCourseLevleAudioSavePath("1", "11", FILE + "hello.wav"), 800);
		ShadowDialog.reset();
		row(lvs, 0).findViewById(R.id.run).performClick();
		standIn.open(levels);
		frames(500);
		assertEquals(levels.getString(R.string.toast_AIEgineRecordFaile), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(take.delete());

		// a result screen without its level closes; one whose recording can't be read stops waiting
		RunResultActivity.lunch(levels, "", "1", 80);
		// Building the result screen directly from the started intent with an empty level id shows
		// that onCreate called super (mCalled) and then finished.
		Activity none = Robolectric.buildActivity(RunResultActivity.class, shadowOf(levels).getNextStartedActivity()).create().get();
		assertTrue((Boolean) ReflectionHelpers.getField(none, "mCalled"));
		assertTrue(none.isFinishing());
		// The player throws on the result recording, so the result screen must not leave its
		// waiting dialog showing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(FLFilePaths.getListenWorkRecordAudioFolderPath("res")), new IOException());
		RunResultActivity.lunch(levels, "11", "1", 80);
		standIn.open(levels);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Offline, with the first line's audio gone, the run screen closes by itself after the
		// audio-missing toast.
		new File(FLFilePaths.getMyCourseLevleAudioSavePath("1", "11", FILE + "hello.wav")).delete();
		standIn.server().stop();
		ShadowToast.reset();
		row(lvs, 0).findViewById(R.id.run).performClick();
		RunActivity run = (RunActivity) standIn.open(levels);
		pump(false, run);
		assertEquals(run.getString(R.string.toast_audionoexit), ShadowToast.getTextOfLatestToast());
	}
}
