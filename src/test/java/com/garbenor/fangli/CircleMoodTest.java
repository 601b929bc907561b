/*
 * Robolectric tests that drive the circle mood screens through taps. They cover a mood's details
 * (paging, praise, comments, replies and collecting), photo long-press, row expansion, home pages,
 * full-screen pictures, a picture comment on a help board, and a chat photo. Each test reaches its
 * first screen through a helper of FindTabTest or CircleEditMoodTest and moves to each next screen
 * with standIn.open. Tests call standIn.waitIdle before reading the rule's server store, so
 * background work finishes first. Some tests seed rows into the store under its lock before any
 * screen opens, so the first load already sees them.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.FindTabTest.count;
import static com.garbenor.fangli.FindTabTest.findTab;
import static com.garbenor.fangli.FindTabTest.list;
import static com.garbenor.fangli.FindTabTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.fangli.activity.TabFindActivity;
import com.garbenor.fangli.activity.CircleMessagesListActivity;
import com.garbenor.fangli.activity.ExFullViewPictureActivity;
import com.garbenor.fangli.activity.FullViewPictureActivity;
import com.garbenor.fangli.activity.LookPhotoActivity;
import com.garbenor.fangli.activity.PicNoTitleActivity;
import com.garbenor.fangli.activity.UserDetailinfoActivity;
import com.garbenor.fangli.modle.CircleMood;
import com.garbenor.fangli.modle.CircleReview;
import com.garbenor.fangli.modle.Http_FindNew_Item;
import com.garbenor.fanglijy.R;
import com.garbenor.standin.StandInRule;
import com.garbenor.standin.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CircleMoodTest {
	/**
	 * Each test gets a fresh rule instance, so store changes made by one test do not carry into
	 * the next.
	 */
	@Rule
	public StandInRule standIn = new StandInRule();

	/** The details of mood "1" (小红's), opened from its row on the 大本营 board by 小明. */
	static Activity details(StandInRule standIn) {
		// The board comes from CircleEditMoodTest, so the logged-in user and the board's rows are
		// whatever that helper sets up.
		Activity board = CircleEditMoodTest.board(standIn);
		ListView lv = CircleBoardTest.boardList(board);
		// Row 0 of the board's item type is mood "1"; header rows are skipped by FindTabTest.row.
		int at = FindTabTest.row(lv, Http_FindNew_Item.class, 0);
		// The tap goes to the row's text view, not to the list item, because that view's own click
		// handler opens the details.
		lv.getAdapter().getView(at, null, lv).findViewById(R.id.text).performClick();
		return standIn.open(board);
	}

	/** The mood shown above the comments. */
	static View head(ListView lv) {
		// Only the header row has a praise button, so the first row that has one is taken as the
		// mood header, whatever its position.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v.findViewById(R.id.tvPraise) != null) {
				return v;
			}
		}
		// Fails the test instead of returning null, so a missing header shows up here and not as a
		// later NullPointerException.
		throw new AssertionError("no mood header");
	}

	static void comment(Activity details, String text) {
		((EditText) details.findViewById(R.id.edit)).setText(text);
		// The send button reads the edit box, so the text must be set first; an empty text is sent
		// as is, which the last check of the details test relies on.
		details.findViewById(R.id.send).performClick();
	}

	/** The keyboard of a device: hiding it tells whether it was showing (Robolectric's says yes always). */
	@Implements(InputMethodManager.class)
	public static class Keyboard extends ShadowInputMethodManager {
		@Implementation
		protected boolean hideSoftInputFromWindow(IBinder token, int flags) {
			// Visibility is read before the superclass hides the keyboard, because after that call
			// it would always report hidden.
			boolean shown = isSoftInputVisible();
			super.hideSoftInputFromWindow(token, flags);
			return shown;
		}
	}

	@Test
	@Config(shadows = Keyboard.class)
	public void detailsLoadMoreCommentsPraiseCommentReplyAndCollect() {
		// Twenty comments by user "10003" are added to mood "1" with increasing times. Together
		// with the comment already stored, this gives more than one page.
		Store st = standIn.server().store;
		// Writes are made under the store's lock, the same lock FindTabTest.addMoods and
		// FriendsTest take.
		synchronized (st) {
			for (int i = 0; i < 20; i++) {
				JsonObject c = new JsonObject();
				c.addProperty("common_id", st.newId());
				c.addProperty("moment_id", "1");
				c.addProperty("user_id", "10003");
				c.addProperty("reply_user_id", "");
				c.addProperty("info", "评论" + i);
				c.addProperty("time", 1441160000L + i);
				c.add("pics", new JsonArray());
				st.table("mood_comments").add(c);
			}
		}
		Activity details = details(standIn);
		ListView lv = list(details.findViewById(android.R.id.content));
		// The first page shows 20 reviews even though 21 are stored.
		assertEquals(20, count(lv, CircleReview.class));
		// The last adapter position holds the load-more footer.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.findViewById(R.id.fw_footer_content).performClick();
		standIn.waitIdle();
		// After loading more, the count is 21: the 20 seeded plus one older stored comment, which
		// is review index 20, the last one.
		assertEquals(21, count(lv, CircleReview.class));
		assertEquals("画得真像！", ((CircleReview) lv.getItemAtPosition(FindTabTest.row(lv, CircleReview.class, 20))).getInfo());

		head(lv).findViewById(R.id.tvPraise).performClick();
		standIn.waitIdle();
		// The store row is checked instead of the screen, so the result shows what the server
		// saved.
		assertEquals(0, st.row("moods", "id", "1").getAsJsonArray("praises").size());

		comment(details, "我也想学");
		standIn.waitIdle();
		List<JsonObject> comments = st.rows("mood_comments", "moment_id", "1");
		// The store appends, so the new comment is the last stored row, while on screen it is
		// review index 0, which shows the list puts the newest first.
		assertEquals("我也想学", comments.get(comments.size() - 1).get("info").getAsString());
		assertEquals("我也想学", ((CircleReview) lv.getItemAtPosition(FindTabTest.row(lv, CircleReview.class, 0))).getInfo());

		// Index 1 is the review right after the comment just sent. Tapping it makes the next
		// comment a reply to that review's author.
		int first = FindTabTest.row(lv, CircleReview.class, 1);
		CircleReview to = (CircleReview) lv.getItemAtPosition(first);
		FindTabTest.tapRow(lv, first);
		comment(details, "谢谢");
		standIn.waitIdle();
		comments = st.rows("mood_comments", "moment_id", "1");
		JsonObject reply = comments.get(comments.size() - 1);
		assertEquals("谢谢", reply.get("info").getAsString());
		// The reply carries the tapped review's user id as reply_user_id; plain comments store an
		// empty string there.
		assertEquals(to.getUser_id(), reply.get("reply_user_id").getAsString());

		head(lv).findViewById(R.id.tvContent).performLongClick();
		// Dialog item 1 of the long-press menu on the mood text is the collect action. It stores a
		// collection row owned by user "10002", whose data holds the mood's text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		standIn.waitIdle();
		JsonObject collected = st.row("collections", "owner", "10002");
		assertTrue(collected.get("data").getAsString().contains("画了一只猫"));

		comment(details, "");
		// No waitIdle is needed before reading the toast, because the empty check raises it at
		// once, before anything is sent.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoLongPressOffersThePhotoAndOpensNoViewer() {
		Activity board = CircleEditMoodTest.board(standIn);
		ListView bl = CircleBoardTest.boardList(board);
		// The avatar of mood "1" on the board opens its author's home page.
		bl.getAdapter().getView(FindTabTest.row(bl, Http_FindNew_Item.class, 0), null, bl).findViewById(R.id.avatar).performClick();
		Activity hers = standIn.open(board);
		ListView hl = list(hers.findViewById(android.R.id.content));
		GridView photos = (GridView) hl.getAdapter().getView(FindTabTest.row(hl, CircleMood.class, 0), null, hl).findViewById(R.id.gvPhotos);
		// Passing null as the view and 0 as position and id is enough; the listener must return
		// true, meaning it consumed the long press.
		assertTrue(photos.getOnItemLongClickListener().onItemLongClick(photos, null, 0, 0));
		// Item 0 of the dialog copies the photo's address to the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager cm = (ClipboardManager) hers.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.app-server.example/service/file/mood1.jpg", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aRecycledRowExpandsOnTheFirstTap() {
		// One more mood for user "10002", so that user's home page has at least two mood rows to
		// reuse one view between.
		FindTabTest.addMoods(standIn, "10002", 1);
		TabFindActivity find = findTab(standIn, "13800000002");
		next(find);
		find.findViewById(R.id.user_avatar).performClick();
		Activity mine = standIn.open(find);
		ListView ml = list(mine.findViewById(android.R.id.content));
		// The view built for mood 0 is expanded by a tap, then passed back as convertView for mood
		// 1. This is the same reuse the list does while scrolling.
		View row = ml.getAdapter().getView(FindTabTest.row(ml, CircleMood.class, 0), null, ml);
		row.findViewById(R.id.tvAllText).performClick();
		ml.getAdapter().getView(FindTabTest.row(ml, CircleMood.class, 1), row, ml);
		row.findViewById(R.id.tvAllText).performClick();
		// One tap on the rebound row must show the expanded state. If the row kept mood 0's
		// expanded flag, the first tap would collapse it instead.
		assertEquals("收起", ((TextView) row.findViewById(R.id.tvAllText)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.tvAllContent).getVisibility());
	}

	@Test
	public void homePagesMessagesProfileAndOwnCover() throws Exception {
		TabFindActivity find = findTab(standIn, "13800000002");
		// next consumes the bubble page that the Find tab starts by itself, so later started
		// activities are the ones under test.
		next(find);
		find.findViewById(R.id.froum).performClick();
		Activity board = standIn.open(find);
		ListView bl = CircleBoardTest.boardList(board);
		bl.getAdapter().getView(FindTabTest.row(bl, Http_FindNew_Item.class, 0), null, bl).findViewById(R.id.avatar).performClick();
		Activity hers = standIn.open(board);
		ListView hl = list(hers.findViewById(android.R.id.content));
		// The author's home page lists only mood "1".
		assertEquals(1, count(hl, CircleMood.class));
		assertEquals("1", ((CircleMood) hl.getItemAtPosition(FindTabTest.row(hl, CircleMood.class, 0))).getId());

		find.findViewById(R.id.user_avatar).performClick();
		Activity mine = standIn.open(find);
		ListView ml = list(mine.findViewById(android.R.id.content));
		assertEquals("解方程时移项为什么要变号？", ((CircleMood) ml.getItemAtPosition(FindTabTest.row(ml, CircleMood.class, 0))).getContent());
		// The title bar has no id, so it is read from the activity's private field. Its last child
		// is the button that opens the menu.
		ViewGroup title = ReflectionHelpers.getField(mine, "mRelativeLayoutTitle");
		title.getChildAt(title.getChildCount() - 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent msgs = shadowOf(mine).getNextStartedActivity();
		assertEquals(CircleMessagesListActivity.class.getName(), msgs.getComponent().getClassName());
		// The default of true means the check passes only if the extra is present and set to
		// false.
		assertEquals(false, msgs.getBooleanExtra("isNew", true));
		((View) ReflectionHelpers.getField(ml, "avtarImageView")).performClick();
		Intent profile = shadowOf(mine).getNextStartedActivity();
		assertEquals(UserDetailinfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("10002", profile.getStringExtra("id"));

		((View) ReflectionHelpers.getField(ml, "backgroundImage")).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Dialog item 0 on the cover starts the camera; takePhoto answers it with an 8x8 picture
		// in this colour.
		FindTabTest.takePhoto(mine, 0xff339966);
		standIn.waitIdle();
		// The cover counts as uploaded once the stored user has a cover value starting with
		// "http".
		assertTrue(standIn.server().store.user("10002").get("cover").getAsString().startsWith("http"));
	}

	@Test
	public void picturesFullScreenSaved() throws Exception {
		TabFindActivity find = findTab(standIn, "13800000002");
		next(find);
		find.findViewById(R.id.froum).performClick();
		Activity board = standIn.open(find);
		ListView bl = CircleBoardTest.boardList(board);
		View row = bl.getAdapter().getView(FindTabTest.row(bl, Http_FindNew_Item.class, 0), null, bl);
		((GridView) row.findViewById(R.id.gvimage)).performItemClick(null, 0, 0);
		Activity full = standIn.open(board);
		FindTabTest.clickText(full.getWindow().getDecorView(), "保存");
		// Saving asks for confirmation; the negative button is the one this flow uses to go on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The save finishes in the background, so the toast is polled for up to five seconds
		// instead of read once.
		FindTabTest.await(standIn, new Callable<Boolean>() {
			public Boolean call() {
				return "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		row.findViewById(R.id.avatar).performClick();
		Activity home = standIn.open(board);
		((View) ReflectionHelpers.getField(list(home.findViewById(android.R.id.content)), "avtarImageView")).performClick();
		Activity profile = standIn.open(home);
		profile.findViewById(R.id.head).performClick();
		Activity look = standIn.open(profile);
		// Another user's avatar opens LookPhotoActivity, where saving reports success at once.
		assertEquals(LookPhotoActivity.class, look.getClass());
		FindTabTest.clickText(look.getWindow().getDecorView(), "保存");
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		find.findViewById(R.id.user_avatar).performClick();
		Activity mine = standIn.open(find);
		((View) ReflectionHelpers.getField(list(mine.findViewById(android.R.id.content)), "avtarImageView")).performClick();
		Activity own = standIn.open(mine);
		own.findViewById(R.id.head).performClick();
		Activity pic = standIn.open(own);
		// The user's own avatar opens PicNoTitleActivity instead, and tapping its page closes it.
		assertEquals(PicNoTitleActivity.class, pic.getClass());
		((ViewGroup) pic.findViewById(R.id.vp)).getChildAt(0).performClick();
		assertTrue(pic.isFinishing());
	}

	@Test
	public void helpMoodGetsAPictureComment() throws Exception {
		// This test logs in as "13800000003" and opens the help board, whose row 0 is mood "3".
		TabFindActivity find = findTab(standIn, "13800000003");
		next(find);
		find.findViewById(R.id.inquisitive).performClick();
		Activity help = standIn.open(find);
		ListView hl = CircleBoardTest.boardList(help);
		hl.getAdapter().getView(FindTabTest.row(hl, Http_FindNew_Item.class, 0), null, hl).findViewById(R.id.text).performClick();
		Activity details = standIn.open(help);
		details.findViewById(R.id.edit_photo).performClick();
		// Item 0 of the photo dialog starts the camera, which takePhoto answers before the comment
		// is sent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FindTabTest.takePhoto(details, 0xff996633);
		comment(details, "看图");
		standIn.waitIdle();
		// get(0) requires mood "3" to have no comment in the store before this test.
		JsonObject c = standIn.server().store.rows("mood_comments", "moment_id", "3").get(0);
		assertEquals("看图", c.get("info").getAsString());
		assertEquals(1, c.getAsJsonArray("pics").size());
	}

	@Test
	public void chatPhotoFullScreen() throws Exception {
		Activity board = CircleEditMoodTest.board(standIn);
		ListView bl = CircleBoardTest.boardList(board);
		bl.getAdapter().getView(FindTabTest.row(bl, Http_FindNew_Item.class, 0), null, bl).findViewById(R.id.avatar).performClick();
		Activity home = standIn.open(board);
		((View) ReflectionHelpers.getField(list(home.findViewById(android.R.id.content)), "avtarImageView")).performClick();
		Activity profile = standIn.open(home);
		profile.findViewById(R.id.button).performClick();
		Activity chat = standIn.open(profile);
		chat.findViewById(R.id.btnPhoto).performClick();
		// The photo button starts a picker for a result; its intent is answered with a file URI
		// below.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		java.io.File f = CircleEditMoodTest.picture("chat.jpg", 0xff6633cc);
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
		standIn.waitIdle();
		ListView cl = list(chat.findViewById(android.R.id.content));
		// The last row before any footer views is the message just sent with the photo.
		View row = cl.getAdapter().getView(cl.getAdapter().getCount() - 1 - cl.getFooterViewsCount(), null, cl);
		row.findViewById(R.id.im_content).performClick();
		Activity full = standIn.open(chat);
		assertEquals(ExFullViewPictureActivity.class, full.getClass());
		// saving it goes through ImageDecoder, which this host's graphics lack
		assertEquals(1, ((android.support.v4.view.ViewPager) full.findViewById(R.id.vp)).getAdapter().getCount());
		// the picture viewer's folder launch shows the same folder
		FullViewPictureActivity.launch(chat, full.getIntent().getStringExtra("parentPath"), full.getIntent().getStringExtra("currentName"));
		Activity folder = standIn.open(chat);
		assertEquals(1, ((android.support.v4.view.ViewPager) folder.findViewById(R.id.vp)).getAdapter().getCount());
	}
}
