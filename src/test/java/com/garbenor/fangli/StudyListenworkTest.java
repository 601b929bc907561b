/*
 * Drives the listen-and-repeat homework screens end to end under Robolectric, against the
 * in-process server and store of the StandInRule. A user logs in, opens the study tab and taps the
 * listenwork entry, and the test follows each started activity through the work list and the
 * detail screen. Tests seed or change rows in the store's tables before logging in. They then
 * check rendered list rows, toasts, view visibility and the rows the app writes back. Recording is
 * fed by swapping ShadowAudioRecord's source, so a source must be set before any record tap, and
 * say() times each take with real sleeps.
 */
package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.ListenworkActivity;
import com.garbenor.fangli.activity.ListenworkDetailActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.TabStudyActivity;
import com.garbenor.fangli.activity.UserInfoActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;
import com.garbenor.view.ScrollBottomLoadListView;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StudyListenworkTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/** The study tab of a logged-in user. */
	TabStudyActivity study(String phone) {
		// Logs in with the shared password and switches the main activity to the study tab; a
		// failed login's AssertionError is rethrown with the latest toast as its message, so the
		// app's own error text shows in the failure.
		try {
			return standIn.tab((MainActivity) standIn.logIn(phone, "123456"), TabStudyActivity.class);
		} catch (AssertionError e) {
			throw new AssertionError(ShadowToast.getTextOfLatestToast(), e);
		}
	}

	/**
	 * Depth-first pre-order search: v itself is tested before its children, so the first match in
	 * layout order wins, and null comes back when nothing under v has the type. For a view that is
	 * not a group, the loop ends at once because the instanceof test is part of its condition.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static ListView list(Activity a) {
		// Matches on the concrete list class, so a plain ListView elsewhere in the window is never
		// returned.
		return find(a.getWindow().getDecorView(), ScrollBottomLoadListView.class);
	}

	/** The text of the view id in each row of the list (headers and footers left out). */
	static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Indices run from the header count up to the count minus the footers: with one header, 20
		// items and one footer, positions 1 to 20 are read. Each row is inflated fresh with a null
		// convertView, and the cast requires id to name a TextView in every row.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Scrolls the list to its end, where it loads the next page. */
	static void loadMore(ListView lv) {
		// Scrolls half a list height at a time until the adapter's last position, the footer
		// included, is visible. The cap of 40 ends the loop if that never happens, for example
		// when the height is 0 and each scroll moves nothing.
		for (int i = 0; i < 40 && lv.getLastVisiblePosition() < lv.getAdapter().getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
	}

	@Test
	public void listenworkListSearchesAndLoadsMore() {
		// The store is locked for every store read and write in this file. The 25 works get rising
		// times, so the last one, i = 24, is the newest.
		synchronized (standIn.server().store) {
			for (int i = 0; i < 25; i++) {
				JsonObject w = new JsonObject();
				w.addProperty("id", "50" + i);
				w.addProperty("class_id", "301");
				w.addProperty("user_id", "10001");
				w.addProperty("title", "跟读第" + i + "课");
				w.addProperty("content", "Lesson " + i);
				w.addProperty("time", 1442000000 + i);
				w.addProperty("audio", "http://www.app-server.example/service/file/hello.wav");
				standIn.server().store.table("listenworks").add(w);
			}
		}
		TabStudyActivity study = study("13800000002");
		study.findViewById(R.id.study_liswork).performClick();
		ListenworkActivity works = (ListenworkActivity) standIn.open(study);
		ListView lv = list(works);
		List<String> titles = rows(lv, R.id.title);
		// The first page holds 20 rows, and the newest (i = 24) comes first.
		assertEquals(20, titles.size());
		assertEquals("跟读第24课", titles.get(0));
		loadMore(lv);
		standIn.waitIdle();
		titles = rows(lv, R.id.title);
		// After the next page there are 27 rows, the 25 added plus two the store already held, and
		// 朗读问候语 sits at index 26.
		assertEquals(27, titles.size());
		assertEquals("跟读第24课", titles.get(0));
		assertEquals("朗读问候语", titles.get(26));

		((EditText) works.findViewById(R.id.search)).setText("自我");
		standIn.waitIdle();
		assertEquals("[朗读自我介绍]", rows(lv, R.id.title).toString());
	}

	@Test
	public void studentWithoutSchoolIsAskedToCompleteTheProfile() {
		synchronized (standIn.server().store) {
			// An empty school id makes the entry tap show a tip dialog instead of starting any
			// activity.
			standIn.server().store.user("10002").addProperty("school_id", "");
		}
		TabStudyActivity study = study("13800000002");
		study.findViewById(R.id.study_liswork).performClick();
		assertNull(shadowOf(study).getNextStartedActivity());
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		List<TextView> texts = new ArrayList<TextView>();
		// collect lists TextViews in depth-first order: index 0 holds the message, and index 2 is
		// the view whose click starts the profile screen.
		collect(tip.getWindow().getDecorView(), texts);
		assertEquals("在个人资料完善学校和班级资料，才能看哦~", texts.get(0).getText().toString());
		texts.get(2).performClick();
		assertEquals(UserInfoActivity.class.getName(),
				shadowOf(study).getNextStartedActivity().getComponent().getClassName());
	}

	/** The microphone hears a steady voice (a 300 Hz tone) from now on. */
	static void voice() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private double phase;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Each read writes 16-bit little-endian samples, low byte first, of a sine with
				// amplitude 8000. The phase step 2π·300/16000 ≈ 0.118 rad gives 300 Hz at a 16000
				// Hz rate, about 53 samples per cycle, and phase carries across reads so the tone
				// never jumps. For an odd size, the last byte is left unwritten but size is still
				// returned.
				for (int i = 0; i + 1 < size; i += 2) {
					short v = (short) (8000 * Math.sin(phase += 2 * Math.PI * 300 / 16000));
					data[offset + i] = (byte) v;
					data[offset + i + 1] = (byte) (v >> 8);
				}
				return size;
			}
		});
	}

	/** Taps the record button, speaks for ms of real time and taps it again. */
	static void say(View record, long ms) throws InterruptedException {
		// The take's length comes from a real sleep, not from idling the looper; callers follow
		// with waitIdle so the work posted by the stop tap runs.
		record.performClick();
		Thread.sleep(ms);
		record.performClick();
	}

	@Test
	public void listenworkIsReadAloudScoredAndHandedIn() throws Exception {
		voice();
		TabStudyActivity study = study("13800000002");
		study.findViewById(R.id.study_liswork).performClick();
		ListenworkActivity works = (ListenworkActivity) standIn.open(study);
		ListView lv = list(works);
		// rows() skips the headers but performItemClick counts them, so the header count is added
		// back to the row index.
		lv.performItemClick(null, rows(lv, R.id.title).indexOf("朗读问候语") + lv.getHeaderViewsCount(), 0);
		ListenworkDetailActivity detail = (ListenworkDetailActivity) standIn.open(works);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.play).getVisibility());
		// The work's audio must already be saved in the audio folder, and it must be longer than
		// the 44-byte canonical WAV header, so it holds sample data.
		assertTrue(new File(FLFilePaths.getAudioFolderPath("http://www.app-server.example/service/file/work1.wav")).length() > 44);
		for (int i = 0; i < 3; i++) {
			// Three takes of 900 ms each; the waitIdle after each one lets its result reach the
			// screen before the next tap.
			say(detail.findViewById(R.id.record), 900);
			standIn.waitIdle();
		}
		assertEquals(View.VISIBLE, detail.findViewById(R.id.upload).getVisibility());
		String shown = ((TextView) detail.findViewById(R.id.score)).getText().toString();
		// The score is shown as a number followed by the fen string; removing that string leaves,
		// for example, "85", which parses to 85.
		int score = Integer.parseInt(shown.replace(detail.getString(R.string.fen), ""));
		assertTrue(shown, score > 0);

		detail.findViewById(R.id.upload).performClick();
		standIn.waitIdle();
		assertEquals(detail.getString(R.string.toast_ListenWorkSocreSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		synchronized (standIn.server().store) {
			// The handed-in row for work 1 records user 10002 and the score shown. Its radio URL's
			// last path segment names a stored file longer than 44 * 3 = 132 bytes.
			JsonObject res = standIn.server().store.rows("listenwork_results", "work_id", "1").get(0);
			assertEquals("10002", res.get("user_id").getAsString());
			assertEquals(score, res.get("score").getAsInt());
			String radio = res.get("radio").getAsString();
			assertTrue(standIn.server().store.file(radio.substring(radio.lastIndexOf('/') + 1)).length > 44 * 3);
		}
	}

	/**
	 * Builds a listenwork row with the class, author and time shared by the failure test; audio
	 * may be empty or may name a file the server does not have.
	 */
	static JsonObject work(String id, String title, String content, String audio) {
		JsonObject w = new JsonObject();
		w.addProperty("id", id);
		w.addProperty("class_id", "301");
		w.addProperty("user_id", "10001");
		w.addProperty("title", title);
		w.addProperty("content", content);
		w.addProperty("time", 1442000000);
		w.addProperty("audio", audio);
		return w;
	}

	@Test
	public void listenworkFailuresShowAndSendNothingFurther() throws Exception {
		voice();
		String file = "http://www.app-server.example/service/file/";
		synchronized (standIn.server().store) {
			// Three works cover the failure paths: 4 has an empty audio URL, 5 points at
			// missing.wav, and 6 already has a result row for user 10002 with score 10.
			standIn.server().store.table("listenworks").add(work("4", "没有音频", "Hi.", ""));
			standIn.server().store.table("listenworks").add(work("5", "音频丢失", "Hi.", file + "missing.wav"));
			standIn.server().store.table("listenworks").add(work("6", "做过的", "Hello!", file + "hello.wav"));
			JsonObject done = new JsonObject();
			done.addProperty("work_id", "6");
			done.addProperty("user_id", "10002");
			done.addProperty("score", 10);
			standIn.server().store.table("listenwork_results").add(done);
		}
		TabStudyActivity study = study("13800000002");
		study.findViewById(R.id.study_liswork).performClick();
		ListenworkActivity works = (ListenworkActivity) standIn.open(study);
		ListView lv = list(works);
		lv.performItemClick(null, rows(lv, R.id.title).indexOf("做过的") + lv.getHeaderViewsCount(), 0);
		ListenworkDetailActivity detail = (ListenworkDetailActivity) standIn.open(works);
		// A source that returns 0 bytes per read makes the take fail, so the failure toast shows
		// and upload stays GONE.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				return 0;
			}
		});
		say(detail.findViewById(R.id.record), 300);
		standIn.waitIdle();
		assertEquals(works.getString(R.string.toast_AIEgineRecordFaile), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.upload).getVisibility());
		// With the tone restored, a 600 ms take succeeds and the upload button shows.
		voice();
		say(detail.findViewById(R.id.record), 600);
		standIn.waitIdle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.upload).getVisibility());
		detail.findViewById(R.id.upload).performClick();
		// Here upload first asks in an alert dialog; the negative button backs out, so nothing is
		// sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		standIn.waitIdle();
		// Tapping work 4 shows the file-missing toast and work 5 the download-failed toast;
		// standIn.open(works) takes the activity each tap starts.
		lv.performItemClick(null, rows(lv, R.id.title).indexOf("没有音频") + lv.getHeaderViewsCount(), 0);
		standIn.open(works);
		assertEquals(works.getString(R.string.toast_listenworkfilenoexit), ShadowToast.getTextOfLatestToast());
		lv.performItemClick(null, rows(lv, R.id.title).indexOf("音频丢失") + lv.getHeaderViewsCount(), 0);
		standIn.open(works);
		assertEquals(works.getString(R.string.toast_listenworkfiledownfaile), ShadowToast.getTextOfLatestToast());

		// With the server stopped, confirming upload shows the upload-failed toast and the detail
		// screen stays open, while work 6's stored score is still 10.
		standIn.server().stop();
		detail.findViewById(R.id.upload).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		standIn.waitIdle();
		assertEquals(works.getString(R.string.toast_ListenWorkUploadFaile), ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		synchronized (standIn.server().store) {
			assertEquals(10, standIn.server().store.rows("listenwork_results", "work_id", "6").get(0).get("score").getAsInt());
		}
	}

	/** The text view under root that shows text. */
	static TextView text(View root, String text) {
		// Returns the first TextView in depth-first order whose text matches exactly; throws
		// rather than returning null.
		List<TextView> all = new ArrayList<TextView>();
		collect(root, all);
		for (TextView t : all) {
			if (text.equals(t.getText().toString())) {
				return t;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/**
	 * Pre-order walk that adds every TextView, hidden ones included, in layout order; callers pick
	 * entries by their position in that order.
	 */
	static void collect(View v, List<TextView> out) {
		if (v instanceof TextView) {
			out.add((TextView) v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
