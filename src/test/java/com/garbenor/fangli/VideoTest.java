package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.SubjectVideoActivity;
import com.garbenor.fangli.activity.TabStudyActivity;
import com.garbenor.fangli.modle.Http_video_list_more_item;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/** Logs in as 小明 and opens the video area from the study tab. */
	private SubjectVideoActivity videoArea() {
		MainActivity main = (MainActivity) standIn.logIn("13800000002", "123456");
		TabStudyActivity study = standIn.tab(main, TabStudyActivity.class);
		study.findViewById(R.id.study_videoclass).performClick();
		return (SubjectVideoActivity) standIn.open(study);
	}

	/** Pulls the view down by a long drag, as a finger does. */
	private void pull(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int y = 30; y <= 600; y += 90) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
		standIn.waitIdle();
	}

	private static String names(AdapterView<?> list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof Http_video_list_more_item) {
				b.append(b.length() > 0 ? "," : "").append(((Http_video_list_more_item) o).name);
			}
		}
		return b.toString();
	}

	@Test
	public void videoAreaShowsHotNewestAndGradesAndSearches() {
		SubjectVideoActivity area = videoArea();
		AdapterView<?> gallery = (AdapterView<?>) area.findViewById(R.id.gallery);
		AdapterView<?> grid = (AdapterView<?>) area.findViewById(R.id.gridview);
		AdapterView<?> list = (AdapterView<?>) area.findViewById(R.id.list);
		assertEquals(5, gallery.getCount());
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		assertEquals("3", shadowOf(area).getNextStartedActivity().getStringExtra("coursewareid"));
		assertEquals(3, grid.getCount());
		assertEquals("被动语态,《背影》精讲,勾股定理,《春》课文朗读,有理数的加减法,My name's Gina 单词,一般现在时,一元一次方程",
				names(list));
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
		boolean sentNothing = AndroidEventManager.getInstance().isIdle();
		standIn.waitIdle();
		return sentNothing;
	}

	@Test
	public void videoAreaSearchRejectsEmptyOrSpacedKeyword() {
		SubjectVideoActivity area = videoArea();
		assertTrue(search(area, "   "));
		assertEquals(area.getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
		assertTrue(search(area, "一元 方程"));
		assertEquals(area.getString(R.string.Keyword_null), ShadowToast.getTextOfLatestToast());
		assertEquals(8, ((AdapterView<?>) area.findViewById(R.id.list)).getCount());
	}
}
