package com.garbenor.fangli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garbenor.fangli.activity.CircleMessagesListActivity;
import com.garbenor.fangli.activity.MainActivity;
import com.garbenor.fangli.activity.TabFindActivity;
import com.garbenor.fangli.activity.TabFindQiPaoActivity;
import com.garbenor.fangli.activity.TopicListActivity;
import com.garbenor.fangli.activity.TopicParticularsListActivity;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FindTabTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Opens the Find tab of a user logged in on the login screen (the bubble screen it opens on top is passed by). */
	static TabFindActivity findTab(StandInRule standIn, String phone) {
		MainActivity main = (MainActivity) standIn.logIn(phone, "123456");
		TabFindActivity find = standIn.tab(main, TabFindActivity.class);
		assertEquals(TabFindQiPaoActivity.class.getName(), next(find));
		return find;
	}

	/** Answers the camera the screen started (a picture written where it asked), and the crop after it when asked. */
	static void takePhoto(Activity a, int color) throws Exception {
		Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		write((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT), color);
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		if (crop != null) {
			write((Uri) crop.intent.getParcelableExtra("output"), color);
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
		}
	}

	/** A finger pulling the view down from its top and letting go. */
	static void pull(View v) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
		v.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	static void write(Uri file, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(new File(file.getPath()));
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void findTabShowsHeaderTopicsMessagesAndChangesCover() throws Exception {
		TabFindActivity find = findTab(standIn, "13800000003");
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
}
