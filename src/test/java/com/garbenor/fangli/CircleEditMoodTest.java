/*
 * Robolectric tests of the mood editor, driven from the board and help screens against
 * StandInRule's server. album answers MediaStore queries with a fake provider, picture writes
 * coloured image files for it, board opens the board as in CircleBoardTest, and send taps the 发表
 * button. One test builds a post from text, an emoticon, a camera photo and two album photos. It
 * then deletes one in the full-screen viewer and sends twice, with the first send failing. The
 * other test checks that an empty mood, or a help post without a subject, never reaches the
 * server.
 */
package com.garbenor.fangli;

import static com.garbenor.fangli.FindTabTest.clickText;
import static com.garbenor.fangli.FindTabTest.findTab;
import static com.garbenor.fangli.FindTabTest.next;
import static com.garbenor.fangli.FindTabTest.takePhoto;
import static com.garbenor.fangli.FindTabTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.garbenor.fangli.activity.CircleEditMoodActivity;
import com.garbenor.fangli.activity.FullViewPictureActivity;
import com.garbenor.fangli.activity.TabFindActivity;
import com.garbenor.fangli.modle.Http_FindNew_Item;
import com.garbenor.fanglijy.R;
import com.garbenor.im.ExpressionCoding;
import com.garbenor.standin.StandInRule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CircleEditMoodTest {
	@Rule
	public StandInRule standIn = new StandInRule();

	/** The device's album as MediaStore answers it: one folder holding the given pictures. */
	static void album(final String... paths) {
		// MediaStore URIs use the "media" authority, so the editor's album queries reach this
		// provider instead of the real one.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				// Only the external images URI yields rows; any other URI gets an empty cursor.
				// Each row holds four values (id i+1, the path, "7", "相机"), so the caller must ask
				// for exactly four columns in that order, because MatrixCursor.addRow throws when
				// the counts differ.
				for (int i = 0; uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && i < paths.length; i++) {
					c.addRow(new Object[] { i + 1, paths[i], "7", "相机" });
				}
				return c;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
	}

	/**
	 * Writes an image of the given colour into the app's cache dir through FindTabTest.write and
	 * returns the file, so it can be listed by album.
	 */
	static File picture(String name, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		write(Uri.fromFile(f), color);
		return f;
	}

	/** The 大本营 board, opened from the Find tab of 小明. */
	static Activity board(StandInRule standIn) {
		TabFindActivity find = findTab(standIn, "13800000002");
		next(find);
		find.findViewById(R.id.froum).performClick();
		return standIn.open(find);
	}

	/**
	 * Also used by CircleBoardTest to post into a topic.
	 */
	static void send(Activity edit) {
		clickText(edit.getWindow().getDecorView(), "发表");
	}

	@Test
	public void postTextEmotionAndPhotosPreviewDeleteAndRetry() throws Exception {
		File a = picture("album_a.jpg", 0xffcc3333), b = picture("album_b.jpg", 0xff33cc33);
		album(a.getPath(), b.getPath());
		Activity board = board(standIn);
		board.findViewById(R.id.right).performClick();
		Activity edit = standIn.open(board);
		((EditText) edit.findViewById(R.id.content)).setText("春游");
		edit.findViewById(R.id.pic).performClick();
		// The expression panel appears only after a delay, so the main looper is run 300 ms ahead
		// before the grid is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		GridView faces = (GridView) ((ViewGroup) edit.findViewById(R.id.vpExpression)).getChildAt(0);
		// Clicking face 1 appends its coding to the text. The expected string is built with
		// ExpressionCoding from the same index.
		faces.performItemClick(null, 1, 1);
		String face = ExpressionCoding.getCodingByResId(ExpressionCoding.getExpressionResIds()[1]).toString();
		assertEquals("春游" + face, ((EditText) edit.findViewById(R.id.content)).getText().toString());

		// Dialog item 0 takes a camera photo for slot one, and item 1 goes to the album for slot
		// two. There the first bucket is opened, both cells are picked and 发送 is tapped. That
		// makes 3 pictures and shows the fourth slot.
		edit.findViewById(R.id.user_image_view01).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		takePhoto(edit, 0xff3333cc);
		edit.findViewById(R.id.user_image_view02).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity buckets = standIn.open(edit);
		((GridView) buckets.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Activity grid = standIn.open(buckets);
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		for (int i = 0; i < 2; i++) {
			cells.getAdapter().getView(i, null, cells).performClick();
		}
		clickText(grid.getWindow().getDecorView(), "发送");
		standIn.waitIdle();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.user_image_view04).getVisibility());

		// the first photo is tapped, the viewer swiped to the second, which is deleted
		edit.findViewById(R.id.user_image_view01).performClick();
		// Robolectric only records the started intent, so the viewer is built from it by hand and
		// its result is fed back with receiveResult.
		ShadowActivity.IntentForResult view = shadowOf(edit).getNextStartedActivityForResult();
		Activity viewer = Robolectric.buildActivity(FullViewPictureActivity.class, view.intent).setup().get();
		((android.support.v4.view.ViewPager) viewer.findViewById(R.id.vp)).setCurrentItem(1);
		clickText(viewer.getWindow().getDecorView(), "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(edit).receiveResult(view.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		List<String> left = ReflectionHelpers.getField(edit, "pathArrayList");
		// The order was camera photo, a, b, and the viewer deleted index 1 (a). That leaves 2
		// paths, with b at index 1.
		assertEquals(2, left.size());
		assertEquals(b.getPath(), left.get(1));

		// the network is down for the first send, back for the second
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		send(edit);
		standIn.waitIdle();
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		System.setProperty("http.proxyPort", port);
		send(edit);
		standIn.waitIdle();
		// A successful send finishes the editor, and the last mood in the store carries the text
		// with its face and 2 pictures.
		assertTrue(edit.isFinishing());
		List<JsonObject> moods = standIn.server().store.table("moods");
		JsonObject posted = moods.get(moods.size() - 1);
		assertEquals("春游" + face, posted.get("content").getAsString());
		assertEquals(2, ((JsonArray) posted.get("pics")).size());
			ReflectionHelpers.callInstanceMethod(board, "onResume");
		standIn.waitIdle();
		assertEquals("春游" + face, CircleBoardTest.item(CircleBoardTest.boardList(board), 0).content);
	}

	@Test
	public void emptyMoodAndHelpWithoutCourseAreNotSent() {
		TabFindActivity find = findTab(standIn, "13800000002");
		next(find);
		// The mood count is taken first, so the final check proves neither refused send added a
		// row.
		int moods = standIn.server().store.table("moods").size();
		find.findViewById(R.id.froum).performClick();
		Activity board = standIn.open(find);
		board.findViewById(R.id.right).performClick();
		// Built with an ActivityController, rather than through standIn.open, so the test can
		// drive its pause, stop and destroy.
		ActivityController<CircleEditMoodActivity> mood = Robolectric.buildActivity(CircleEditMoodActivity.class,
				shadowOf(board).getNextStartedActivity()).setup();
		send(mood.get());
		standIn.waitIdle();
		assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
		// a closed screen no longer listens for the photo grid
		mood.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(CircleEditMoodActivity.ACTION_IMAGEMOOD)).isEmpty());
		find.findViewById(R.id.inquisitive).performClick();
		Activity help = standIn.open(find);
		help.findViewById(R.id.right).performClick();
		Activity edit = standIn.open(help);
		((EditText) edit.findViewById(R.id.content)).setText("求助");
		send(edit);
		standIn.waitIdle();
		// The help editor refuses to send a text without a chosen subject.
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		assertEquals(moods, standIn.server().store.table("moods").size());
	}
}
